/*
 * Walks the four-page guide. Each of the three next buttons must hide the current page and show
 * the following one, and the finish button on the last page must start the home activity and
 * finish the guide.
 */
package com.android.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.eosmobi.assistive.touch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void nextButtonsWalkFourPagesAndFinishOpensHome() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        int[] pages = {R.id.yindao1, R.id.yindao2, R.id.yindao3, R.id.yindao4};
        int[] buttons = {R.id.one, R.id.two, R.id.three};
        // Page i must be the only one shown before button i is clicked, so after the third click
        // page index 3 is checked.
        for (int i = 0; i < buttons.length; i++) {
            assertShown(activity, pages, i);
            activity.findViewById(buttons[i]).performClick();
        }
        assertShown(activity, pages, 3);

        activity.findViewById(R.id.iv_wancheng).performClick();

        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void assertShown(GuideActivity activity, int[] pages, int shown) {
        for (int i = 0; i < pages.length; i++) {
            // Pages that are not current must be GONE, not INVISIBLE, so exactly one page takes up
            // space.
            assertEquals(i == shown ? View.VISIBLE : View.GONE,
                    activity.findViewById(pages[i]).getVisibility());
        }
    }
}
