/*
 * Checks Prefs defaults, that values written through one Context read back through another, the
 * one-time first-launch flag, and the spacing of promotion calls. Each test starts from an empty
 * store, which the default and first-launch assertions rely on.
 */
package studio.solrivel.shaverprank.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsHaveDefaultsAndReadBackThroughAnotherContext() {
        assertEquals(0, Prefs.getShaverType(context));
        assertTrue(Prefs.getVibrate(context));
        assertTrue(Prefs.getClickSound(context));
        assertEquals(Color.WHITE, Prefs.getBackgroundColor(context));

        // Writing through a separate activity and reading through the application context shows
        // the settings are shared, not held per Context.
        Activity other = Robolectric.buildActivity(Activity.class).get();
        Prefs.setShaverType(other, 3);
        Prefs.setVibrate(other, false);
        Prefs.setClickSound(other, false);
        Prefs.setBackgroundColor(other, Color.RED);
        assertEquals(3, Prefs.getShaverType(context));
        assertFalse(Prefs.getVibrate(context));
        assertFalse(Prefs.getClickSound(context));
        assertEquals(Color.RED, Prefs.getBackgroundColor(context));
    }

    @Test
    public void firstLaunchIsTrueOnceAndRecordsVersionCodeOne() {
        // The first call reports true and consumes the flag, so the second reports false.
        assertTrue(Prefs.isFirstLaunch(context));
        assertFalse(Prefs.isFirstLaunch(context));
        assertEquals(1, Prefs.getInstallVersionCode(context));
    }

    @Test
    public void promotionShowsOnEvenThenThirdThenFourthCalls() {
        List<Integer> shown = new ArrayList<>();
        for (int call = 0; call <= 20; call++) {
            if (Prefs.showPromotion(context)) shown.add(call);
        }
        // Gaps widen as the run goes on: every 2nd call from 0 to 6, every 3rd through 12, then
        // every 4th through 20.
        assertEquals(List.of(0, 2, 4, 6, 9, 12, 16, 20), shown);
    }
}
