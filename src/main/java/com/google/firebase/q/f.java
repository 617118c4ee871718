/*
 * An immutable name and version pair, made only through the static factory a. Equality and hashing
 * cover both fields, so a set keeps one entry for equal pairs.
 */
package com.google.firebase.q;

import java.util.Objects;

/** One library's name and version. Equal pairs count once in a set. */
public class f {
    private final String name;
    private final String version;

    private f(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static f a(String name, String version) {
        return new f(name, version);
    }

    /** The library name. */
    public String b() {
        return name;
    }

    /** The library version. */
    public String c() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof f)) {
            return false;
        }
        f other = (f) o;
        // Objects.equals lets either field be null: two pairs with null names and equal versions
        // are equal.
        return Objects.equals(name, other.name) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pairs always give equal hash
        // codes.
        return Objects.hash(name, version);
    }
}
