package com.google.firebase.q;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Publishes a user agent string built from the registered library versions.
 */
public class c_2 implements i {

  /**
   * This string is built once, from the set passed in at construction. Later calls add only the
   * registrar's entries after it.
   */
  private final String a;
  private final d_2 b;

  c_2(Set<f> libraryVersions, d_2 versionRegistrar) {
    a = d(libraryVersions);
    this.b = versionRegistrar;
  }

  public static Component<i> b() {
    Component.Builder builder = Component.builder(i.class);
    builder.add(Dependency.setOf(f.class));
    builder.factory(container -> new c_2(container.setOf(f.class), d_2.a()));
    return builder.build();
  }

  /**
   * Each entry becomes its two values joined by "/", with one space between entries. For example,
   * ("x","1") and ("y","2") give "x/1 y/2".
   */
  private static String d(Set<f> libraryVersions) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<f> iterator = libraryVersions.iterator(); iterator.hasNext();) {
      f libraryVersion = iterator.next();
      builder.append(libraryVersion.b()).append('/').append(libraryVersion.c());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String a() {
    Set<f> libraryVersions = b.b();
    // Returning the fixed part alone keeps a trailing space off the result.
    if (libraryVersions.isEmpty()) {
      return a;
    }
    return a + ' ' + d(b.b());
  }
}
