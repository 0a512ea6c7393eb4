package org.androidannotations.api.registry;

import java.util.LinkedHashSet;
import java.util.Set;

public class c {

    /**
     * This is the process-wide current registry. While it is null, a(b_2) drops listeners.
     */
    private static c a;
    /**
     * The LinkedHashSet keeps registration order for notifications and ignores a listener added
     * twice.
     */
    private final Set<b_2> b = new LinkedHashSet<b_2>();

    /**
     * Makes the given registry the current one and returns the previous one.
     */
    public static c a(c registry) {

        // Callers restore the returned registry afterwards, so registrations land here only while
        // it is current.
        c previous = a;
        a = registry;
        return previous;
    }

    /**
     * Adds the listener to the current registry, if there is one.
     */
    public static void a(b_2 listener) {

        if (a != null) {
            a.b.add(listener);
        }
    }

    /**
     * Listeners stay registered after a call, so each later call notifies all of them again.
     */
    public void a(a_2 hasViews) {

        for (b_2 listener : b) {
            listener.a(hasViews);
        }
    }
}
