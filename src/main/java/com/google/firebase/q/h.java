package com.google.firebase.q;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/** Builds components that register library versions. */
public class h {
    /** Creates a component for a fixed library name and version. */
    public static Component<?> a(String libraryName, String version) {
        // The value is fixed when the component is built and is registered under f.class.
        return Component.intoSet(f.a(libraryName, version), f.class);
    }

    /**
     * Creates a component whose version is extracted from the application Context by the
     * given {@link a_2}.
     */
    public static Component<?> b(String library,
                                 a_2<Context> extractor) {
        Component.Builder builder = Component.intoSetBuilder(f.class);
        builder.add(Dependency.required(Context.class));
        // The extractor runs inside the factory, so it gets the Context that the container
        // supplies for the declared dependency.
        builder.factory(container -> f.a(library, extractor.a((Context) container.get(Context.class))));
        return builder.build();
    }

    /** Extracts a version string from a given object. */
    public interface a_2<T> {
        String a(T context);
    }
}
