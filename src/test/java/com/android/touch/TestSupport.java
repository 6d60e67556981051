/*
 * Test helpers. freshProcess clears the static singletons and static flags that would otherwise
 * survive from one test to the next, and field reads a private field of an object by reflection.
 */
package com.android.touch;

import com.android.client.AndroidSdk;
import com.android.touch.activity.MainActivity;
import com.android.touch.favor.FavorDbHelper;
import com.android.touch.util.FloatWindowController;
import com.android.touch.util.SystemToggles;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a fresh application, but the app's singletons are static: each
 * test that reaches them starts from none, as a fresh process would.
 */
public final class TestSupport {

    /**
     * Read when this class is loaded, so it holds the extraData value from before any test changes
     * it; freshProcess restores it.
     */
    public static final String DEFAULT_EXTRA_DATA = AndroidSdk.extraData;

    private TestSupport() {
    }

    public static void freshProcess() {
        try {
            for (Class<?> singleton : new Class<?>[]{FavorDbHelper.class, FloatWindowController.class,
                    SystemToggles.class}) {
                // Each listed class must declare a static field named instance, or the lookup
                // throws. Nulling it leaves each singleton unbuilt, as in a new process.
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field torch = MainActivity.class.getDeclaredField("flashOn");
            torch.setAccessible(true);
            torch.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AndroidSdk.extraData = DEFAULT_EXTRA_DATA;
        AndroidSdk.activity = null;
    }

    /** Reads a private field of the app, where the system would hold the thing itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Looks only at the object's runtime class, not at its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
