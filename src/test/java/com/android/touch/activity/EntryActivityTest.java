/*
 * Runs the splash activity under Robolectric and reports which screen it opens after its delay.
 * Each run checks that both loading labels use the bundled font and that nothing is started before
 * simulated time passes. The first test runs the splash twice in one process, so the "first" flag
 * that the first run writes to the "touch" preferences sends the second run elsewhere. The second
 * test destroys the activity before any time passes, to show that a destroyed splash never starts
 * another screen.
 */
package com.android.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eosmobi.assistive.touch.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTypeface;

/** The splash job, and the README's start command: boots MyApplication and EntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * Returns the intent the splash started once its delay ran, after asserting that it finished
     * itself.
     */
    private Intent runSplash() {
        ActivityController<EntryActivity> controller =
                Robolectric.buildActivity(EntryActivity.class).setup();
        EntryActivity activity = controller.get();
        for (int id : new int[]{R.id.load_text_1, R.id.load_text_2}) {
            TextView text = (TextView) activity.findViewById(id);
            ShadowTypeface font = shadowOf(text.getTypeface());
            // The shadow typeface keeps the font description, and its family name ends with the
            // asset file name, so this passes only when the label got the custom typeface.
            assertTrue(font.getFontDescription().getFamilyName().endsWith("ROBOTO-MEDIUM.TTF"));
        }
        // peek leaves the queue untouched, so the getNextStartedActivity call below still reads
        // the same pending start.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Moves the main looper clock two seconds ahead and runs the work posted within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void firstLaunchOpensGuideThenLaterLaunchesOpenHome() {
        assertEquals(GuideActivity.class.getName(), runSplash().getComponent().getClassName());
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The default of true makes this fail when the key was never written, so the first run
        // must have stored false.
        assertFalse(app.getSharedPreferences("touch", Context.MODE_PRIVATE).getBoolean("first", true));

        // Same process and same preferences, so the second splash sees the flag the first run
        // wrote.
        assertEquals(HomeActivity.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void destroyedSplashOpensNothing() {
        ActivityController<EntryActivity> controller =
                Robolectric.buildActivity(EntryActivity.class).setup();
        controller.pause().stop().destroy();
        // Three seconds is longer than the two that were enough above, so any start still pending
        // would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
