// Robolectric host (test side): lets a TabActivity host its tabs as the device does. Robolectric's
// own TabActivity/TabHost shadows keep tabs in a list and its ActivityThread cannot start the
// activities a LocalActivityManager embeds; these shadows run the real TabHost and build each
// embedded activity with Robolectric. Registered in src/test/resources/com/welvolio/robolectric.properties.
package com.welvolio.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

public class HostShadows {

    /** An embedded activity's finish() goes to its host's finishFromChild, as Activity.finish does on a device. */
    @Implements(Activity.class)
    public static class EmbeddedActivityShadow extends ShadowActivity {
        @Implementation
        protected void finish() {
            Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
            if (parent != null) {
                parent.finishFromChild(realActivity);
            } else {
                super.finish();
            }
        }
    }

    /** The real TabActivity (getTabHost is the layout's TabHost). */
    @Implements(TabActivity.class)
    public static class TabActivityShadow extends EmbeddedActivityShadow {
    }

    /** The real TabHost. */
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    /** The real TabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    /** Starts an embedded activity once per id (created, started, resumed; its parent is the host). */
    @Implements(LocalActivityManager.class)
    public static class LocalActivityManagerShadow {
        @RealObject
        private LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> c = started.get(id);
            // An id already started is reused whatever the intent, unlike the real
            // LocalActivityManager, which starts a new activity when the intent differs.
            if (c == null) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    cls = Activity.class; // a screen not in this build yet: an empty page naming it
                }
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                c = Robolectric.buildActivity(cls, intent).create();
                if (cls == Activity.class) {
                    TextView missing = new TextView(c.get());
                    missing.setText("(" + intent.getComponent().getClassName().replaceFirst(".*\\.", "") + " is not built yet)");
                    c.get().setContentView(missing);
                }
                ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
                c.start().postCreate(null).resume();
                started.put(id, c);
            }
            current = id;
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : started.get(current).get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = started.get(id);
            return c == null ? null : c.get();
        }
    }
}
