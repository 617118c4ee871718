/*
 * Keeps one shared set of f name and version pairs behind a static instance, and hands out
 * snapshots of it taken under the set's own lock.
 */
package com.google.firebase.q;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Holds the library versions registered at run time. Nothing registers any yet. */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private final Set<f> versions = new HashSet<>();

    public static d_2 a() {
        return INSTANCE;
    }

    /** A copy of the registered versions. */
    public Set<f> b() {
        synchronized (versions) {
            // The copy is made while the lock is held and is then wrapped as read-only, so callers
            // can neither change the set nor see later changes.
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
