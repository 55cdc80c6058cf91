/*
 * Runs the app end to end as a launcher would and prints its state at start and after each of two
 * button presses. Optional system properties are written into Prefs first, so the activity starts
 * with them. The launch class is resolved from the launcher intent, not named, and before each
 * press the pools' played-sound lists are cleared so each printed line shows only that press's
 * sounds.
 */
package studio.solrivel.shaverprank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import studio.solrivel.shaverprank.util.Prefs;

/**
 * The start: runs the app as a phone's launcher does and presses the shaver button twice.
 * mvn -q test -Dtest=ShaverRun [-Dshaver.type=1] [-Dshaver.vibrate=false] [-Dshaver.click=false] [-Dshaver.color=#ff336699]
 */
@RunWith(RobolectricTestRunner.class)
public class ShaverRun {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each property is optional and leaves the stored default in place when unset; a
        // non-numeric type makes parseInt throw NumberFormatException and an unknown colour makes
        // parseColor throw IllegalArgumentException, failing the run before launch.
        String type = System.getProperty("shaver.type");
        String vibrate = System.getProperty("shaver.vibrate");
        String click = System.getProperty("shaver.click");
        String color = System.getProperty("shaver.color");
        if (type != null) Prefs.setShaverType(context, Integer.parseInt(type));
        if (vibrate != null) Prefs.setVibrate(context, Boolean.parseBoolean(vibrate));
        if (click != null) Prefs.setClickSound(context, Boolean.parseBoolean(click));
        if (color != null) Prefs.setBackgroundColor(context, Color.parseColor(color));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry is not an Activity.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        View button = activity.findViewById(R.id.shaver_button);
        print("start", activity);
        for (int press = 1; press <= 2; press++) {
            // getField returns the shadow's own list, so clearing it here resets what the shadow
            // records.
            played(activity, "shaverSound").clear();
            played(activity, "shaverButtonSound").clear();
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.performClick();
            print("press " + press, activity);
        }
    }

    private static List<?> played(Activity activity, String pool) {
        SoundPool soundPool = ReflectionHelpers.getField(activity, pool);
        // Reads the shadow's private playedSounds field by reflection.
        return ReflectionHelpers.getField(shadowOf(soundPool), "playedSounds");
    }

    private static void print(String when, Activity activity) {
        Drawable art = ((ImageView) activity.findViewById(R.id.shaver_image)).getDrawable();
        // 0 marks a missing drawable and is printed as "none".
        int artId = art == null ? 0 : shadowOf(art).getCreatedFromResId();
        // Assumes the layout background is a ColorDrawable; any other drawable makes the cast
        // throw.
        int background = ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // %08x prints the colour as eight hex digits of ARGB, so Color.WHITE shows as #ffffffff.
        System.out.printf("%s: artwork=%s background=#%08x loop=%s click=%s vibrating=%s head=%s%n", when,
                artId == 0 ? "none" : activity.getResources().getResourceEntryName(artId), background,
                played(activity, "shaverSound").isEmpty() ? "-" : "played",
                played(activity, "shaverButtonSound").isEmpty() ? "-" : "played",
                shadowOf(vibrator).isVibrating(),
                activity.findViewById(R.id.shaver_top_image).getVisibility() == View.VISIBLE ? "shown" : "hidden");
    }
}
