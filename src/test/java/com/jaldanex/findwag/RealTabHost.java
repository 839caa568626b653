/*
 * Shadows TabHost and TabSpec without overriding any of their methods. Robolectric's own shadows
 * of them are therefore replaced, and the framework code runs.
 */
package com.jaldanex.findwag;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost and TabSpec run in place of Robolectric's fakes of them. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
