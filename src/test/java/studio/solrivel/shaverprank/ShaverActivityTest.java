/*
 * Drives ShaverActivity under Robolectric and checks what the user sees, hears and feels for each
 * stored shaver type. Each test writes Prefs first, then builds the activity, because the activity
 * picks up type, colour, vibrate and click settings as it starts. Presses come either from a real
 * touch-plus-click on the button or from calling onClick directly. The SoundPool fields are read
 * by name and unwrapped into RecordingSoundPool shadows, which also log stop and release calls.
 */
package studio.solrivel.shaverprank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import studio.solrivel.shaverprank.util.Prefs;

/**
 * The Config entry puts RecordingSoundPool behind every SoundPool the activity creates, which is
 * what lets pool() cast the extracted shadow to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShaverActivityTest.RecordingSoundPool.class)
public class ShaverActivityTest {
    /** Robolectric's SoundPool keeps no record of stop and release: this one does. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Stream ids in call order; the tests expect exactly one stop, for stream id 1.
         */
        final List<Integer> stopped = new ArrayList<>();
        /**
         * Set by release and never reset, so it stays true once either pool is released.
         */
        boolean released;

        /**
         * Does not call super, so the stop is only recorded.
         */
        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }

        @Implementation
        protected void release() {
            released = true;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The type must be stored before setup, since setup drives the activity through create, start
     * and resume and the artwork depends on the type.
     */
    private ActivityController<ShaverActivity> start(int type) {
        Prefs.setShaverType(context, type);
        return Robolectric.buildActivity(ShaverActivity.class).setup();
    }

    /**
     * A down event with zero time and coordinates reaches any touch listener on the button, then
     * performClick reaches its click listener, so a press hits both.
     */
    private static void press(ShaverActivity activity) {
        View button = activity.findViewById(R.id.shaver_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.performClick();
    }

    private static RecordingSoundPool pool(ShaverActivity activity, String name) {
        // The field must hold a SoundPool built while the Config shadow is active, or the cast to
        // RecordingSoundPool fails.
        return Shadow.extract(ReflectionHelpers.<SoundPool>getField(activity, name));
    }

    private static int artwork(ShaverActivity activity) {
        // Needs a drawable on the image, so the out-of-range type test checks getDrawable for null
        // directly instead.
        return shadowOf(((ImageView) activity.findViewById(R.id.shaver_image)).getDrawable()).getCreatedFromResId();
    }

    private static float buttonBias(ShaverActivity activity) {
        // Tests compare this with a delta of 0, so the bias must match exactly.
        return ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.shaver_button).getLayoutParams()).verticalBias;
    }

    private Vibrator vibrator() {
        // The shadow vibrator belongs to the application, so its state reflects what the activity
        // did through the same service.
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void launchIntentOpensStoredTypeWithItsArtSoundsAndButtonHeight() {
        Prefs.setShaverType(context, 3);
        Prefs.setBackgroundColor(context, Color.BLUE);
        // Resolving the launcher intent proves ShaverActivity is the app's entry point, and
        // building with that intent opens it the way a launcher would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ShaverActivity.class.getName(), launch.getComponent().getClassName());
        ShaverActivity activity = Robolectric.buildActivity(ShaverActivity.class, launch).setup().get();

        assertEquals(R.drawable.shaver3, artwork(activity));
        assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
        // Masks out just the full-screen bit from the window flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Setting the title through the support action bar and reading it off the toolbar view
        // shows the toolbar was installed as the action bar.
        activity.getSupportActionBar().setTitle("bar");
        assertEquals("bar", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertEquals(0.33f, buttonBias(activity), 0f);

        // For type 3 one press switches to the "on" artwork and plays both the loop and the click
        // resource of that type.
        press(activity);
        assertEquals(R.drawable.shaver3on, artwork(activity));
        assertTrue(pool(activity, "shaverSound").wasResourcePlayed(R.raw.shaver3sound));
        assertTrue(pool(activity, "shaverButtonSound").wasResourcePlayed(R.raw.shaver3button));
    }

    @Test
    public void typeOneSwitchesOnWithLoopVibrationAndJitteringHeadThenOff() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume is set before the activity starts so the loop's left volume can be checked as 6
        // over the stream maximum; with a maximum of 15 that is 0.4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ShaverActivity activity = start(1).get();
        View head = activity.findViewById(R.id.shaver_top_image);
        assertEquals(0.74f, buttonBias(activity), 0f);

        // Calling onClick directly skips the touch event; each call toggles the shaver.
        activity.onClick(null);
        assertEquals(R.drawable.shaver1on, artwork(activity));
        ShadowSoundPool.Playback loop = pool(activity, "shaverSound").getResourcePlaybacks(R.raw.shaver1sound).get(0);
        // A loop count of -1 makes SoundPool repeat the sound until stopped.
        assertEquals(-1, loop.loop);
        assertEquals(6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), loop.leftVolume, 1e-6);
        assertTrue(shadowOf(vibrator()).isVibrating());
        // The pattern waits 0 ms, vibrates 5000 ms and pauses 0 ms, and repeat index 0 jumps back
        // to the start, so vibration runs until cancelled.
        assertArrayEquals(new long[] {0, 5000, 0}, shadowOf(vibrator()).getPattern());
        assertEquals(0, shadowOf(vibrator()).getRepeat());
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals(Animation.INFINITE, head.getAnimation().getRepeatCount());

        // The second call reverses everything: artwork back to off, stream 1 stopped, vibration
        // cancelled, head animation cleared and head hidden.
        activity.onClick(null);
        assertEquals(R.drawable.shaver1, artwork(activity));
        assertEquals(List.of(1), pool(activity, "shaverSound").stopped);
        assertTrue(shadowOf(vibrator()).isCancelled());
        assertNull(head.getAnimation());
        assertEquals(View.INVISIBLE, head.getVisibility());
    }

    @Test
    public void typeOutsideOneToFourHasNoArtOrButtonHeight() {
        // Type 0 is below the range; the press must still complete without an exception.
        ShaverActivity activity = start(0).get();
        press(activity);
        assertNull(((ImageView) activity.findViewById(R.id.shaver_image)).getDrawable());
        // 0.5 is ConstraintLayout's default bias, so no type-specific height was applied.
        assertEquals(0.5f, buttonBias(activity), 0f);
        assertFalse(pool(activity, "shaverSound").wasResourcePlayed(R.raw.shaver1sound));
        assertFalse(pool(activity, "shaverButtonSound").wasResourcePlayed(R.raw.shaver1button));
    }

    @Test
    public void vibrateAndClickSoundOffKeepThemSilent() {
        Prefs.setVibrate(context, false);
        Prefs.setClickSound(context, false);
        ShaverActivity activity = start(2).get();
        press(activity);
        assertEquals(R.drawable.shaver2on, artwork(activity));
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertFalse(pool(activity, "shaverButtonSound").wasResourcePlayed(R.raw.shaver1button));
    }

    @Test
    public void destroyStopsVibrationAndLoopAndReleasesPools() {
        ActivityController<ShaverActivity> controller = start(4);
        ShaverActivity activity = controller.get();
        press(activity);
        // Both shadows are taken before destroy so the checks afterward read the pools that were
        // in use.
        RecordingSoundPool loop = pool(activity, "shaverSound");
        RecordingSoundPool click = pool(activity, "shaverButtonSound");
        controller.destroy();
        assertTrue(shadowOf(vibrator()).isCancelled());
        assertEquals(List.of(1), loop.stopped);
        assertTrue(loop.released);
        assertTrue(click.released);
    }
}
