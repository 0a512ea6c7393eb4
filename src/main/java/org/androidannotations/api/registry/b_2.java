package org.androidannotations.api.registry;

/**
 * Told by the registry once the content view is set, to bind its views.
 */
public interface b_2 {

    void a(a_2 hasViews);
}
