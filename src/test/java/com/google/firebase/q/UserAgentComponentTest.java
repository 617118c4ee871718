/*
 * Runs c_2.b() inside a real ComponentRuntime, together with a Context component and the
 * components each test passes in, then reads the string from the i instance. The expected string
 * is rebuilt from the runtime's set of f pairs. The tests therefore check both the format and that
 * every registered pair appears.
 */
package com.google.firebase.q;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user agent component, run in firebase-components' runtime as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class UserAgentComponentTest {

    /** A runtime holding the host's Context, the user agent component and the given ones. */
    private static ComponentRuntime runtime(Component<?>... libraries) {
        Component<?>[] all = new Component<?>[libraries.length + 2];
        all[0] = Component.of(RuntimeEnvironment.getApplication(), Context.class);
        // Slot 0 holds the application Context and slot 1 holds c_2.b(). The caller's components
        // fill the array from slot 2 on.
        all[1] = c_2.b();
        System.arraycopy(libraries, 0, all, 2, libraries.length);
        // Runnable::run makes the runtime's executor run work on the calling thread, and the empty
        // list means no registrars add components.
        return new ComponentRuntime(Runnable::run, Collections.emptyList(), all);
    }

    @Test
    public void publishesEachLibraryAsNameSlashVersion() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = runtime(h.a("x", "1"),
                h.b("y", context -> context == app ? "2" : "not the host's context"));
        StringJoiner expected = new StringJoiner(" ");
        // Each pair becomes name/version, and the pairs are joined by single spaces in the set's
        // iteration order.
        for (f library : runtime.setOf(f.class)) {
            expected.add(library.b() + "/" + library.c());
        }
        String agent = runtime.get(i.class).a();
        assertEquals(expected.toString(), agent);
        // The set has no fixed order, so either order is accepted.
        assertTrue(agent, agent.equals("x/1 y/2") || agent.equals("y/2 x/1"));
    }

    @Test
    public void oneOrNoLibraryLeavesNoStraySpace() {
        assertEquals("x/1", runtime(h.a("x", "1")).get(i.class).a());
        // With no pairs the agent is the empty string, and a single pair has no space on either
        // side.
        assertEquals("", runtime().get(i.class).a());
    }
}
