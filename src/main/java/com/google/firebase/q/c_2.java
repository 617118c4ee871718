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
   * controller's entries after it.
   */
  private final String a;
  private final d_2 b;

  c_2(Set<f> heartbeats, d_2 heartbeatController) {
    a = d(heartbeats);
    this.b = heartbeatController;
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
  private static String d(Set<f> heartbeats) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<f> iterator = heartbeats.iterator(); iterator.hasNext();) {
      f heartbeat = iterator.next();
      builder.append(heartbeat.b()).append('/').append(heartbeat.c());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String a() {
    Set<f> heartbeats = b.b();
    // Returning the fixed part alone keeps a trailing space off the result.
    if (heartbeats.isEmpty()) {
      return a;
    }
    return a + ' ' + d(b.b());
  }
}
