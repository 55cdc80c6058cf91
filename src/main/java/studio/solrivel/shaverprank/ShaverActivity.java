/*
 * Shows a full-screen shaver picture with one button that toggles it on and off, driving a looping
 * sound, continuous vibration and, for one model, a jitter animation. onCreate reads the saved
 * model, background colour and the vibrate and click-sound switches from Prefs, then picks the
 * images, sound samples and button position for that model. onClick flips shaverOn and starts or
 * stops the effects, with playSound and stopSound sharing the stream ID of the running loop.
 * onDestroy ends vibration and the loop and frees both sound pools.
 */
package studio.solrivel.shaverprank;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import studio.solrivel.shaverprank.util.Prefs;

public class ShaverActivity extends AppCompatActivity {
    private ImageView shaverImage;
    private ImageView shaverTopImage;
    /**
     * Flipped at the end of each onClick; true while the loop, vibration and any animation are
     * running.
     */
    private boolean shaverOn = false;
    private int shaverType;
    private int shaverOnResource;
    private int shaverOffResource;
    private boolean vibrate = true;
    private boolean clickSound = true;
    private int shaverSoundResource;
    private SoundPool shaverSound;
    private SoundPool shaverButtonSound;
    /**
     * Stream ID from the latest loop start, which stopSound needs to end that playback.
     */
    private int shaverSoundStreamId;
    private Vibrator vibrator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title removal and
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_shaver);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        shaverImage = findViewById(R.id.shaver_image);
        shaverTopImage = findViewById(R.id.shaver_top_image);
        Button button = findViewById(R.id.shaver_button);

        shaverType = Prefs.getShaverType(this);
        View mainLayout = findViewById(R.id.main_layout);
        mainLayout.setBackgroundColor(Prefs.getBackgroundColor(this));
        vibrate = Prefs.getVibrate(this);
        clickSound = Prefs.getClickSound(this);

        // Volume keys then adjust the music stream, the same stream both pools play on and
        // playSound reads its level from.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Two pools, one sample each, so the click sound plays independently of the shaver loop.
        shaverSound = new SoundPool(7, AudioManager.STREAM_MUSIC, 100);
        shaverButtonSound = new SoundPool(7, AudioManager.STREAM_MUSIC, 100);

        // Each model sets its loop sample, its on and off images and the button's vertical bias so
        // the button sits over the drawn switch; models 2 and 4 reuse model 1's click sample.
        switch (shaverType) {
            case 1:
                shaverSoundResource = R.raw.shaver1sound;
                shaverButtonSound.load(this, R.raw.shaver1button, 1);
                shaverOnResource = R.drawable.shaver1on;
                shaverOffResource = R.drawable.shaver1;
                ((ConstraintLayout.LayoutParams) button.getLayoutParams()).verticalBias = 0.74f;
                break;
            case 2:
                shaverSoundResource = R.raw.shaver2sound;
                shaverButtonSound.load(this, R.raw.shaver1button, 1);
                shaverOnResource = R.drawable.shaver2on;
                shaverOffResource = R.drawable.shaver2;
                ((ConstraintLayout.LayoutParams) button.getLayoutParams()).verticalBias = 0.565f;
                break;
            case 3:
                shaverSoundResource = R.raw.shaver3sound;
                shaverButtonSound.load(this, R.raw.shaver3button, 1);
                shaverOnResource = R.drawable.shaver3on;
                shaverOffResource = R.drawable.shaver3;
                ((ConstraintLayout.LayoutParams) button.getLayoutParams()).verticalBias = 0.33f;
                break;
            case 4:
                shaverSoundResource = R.raw.shaver4sound;
                shaverButtonSound.load(this, R.raw.shaver1button, 1);
                shaverOnResource = R.drawable.shaver4on;
                shaverOffResource = R.drawable.shaver4;
                ((ConstraintLayout.LayoutParams) button.getLayoutParams()).verticalBias = 0.51f;
                break;
        }
        // Loaded after the switch because the loop sample is only known once the model is chosen.
        shaverSound.load(this, shaverSoundResource, 1);

        shaverImage.setImageResource(shaverOffResource);
        // Returning false leaves the touch unconsumed so normal click handling still follows; the
        // click sound fires on finger down, before release.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && clickSound) {
                    playSound(1);
                }
                return false;
            }
        });

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void onClick(View view) {
        if (shaverOn) {
            shaverImage.setImageResource(shaverOffResource);
            stopSound(0);
            vibrator.cancel();
            shaverTopImage.clearAnimation();
            shaverTopImage.setVisibility(View.INVISIBLE);

        } else {
            shaverImage.setImageResource(shaverOnResource);
            playSound(0);
            // Starts at once, vibrates 5000 ms, pauses 0 ms; repeat index 0 restarts the pattern,
            // so vibration runs until cancel is called.
            long[] pattern = {0, 5000, 0};
            if (vibrate) vibrator.vibrate(pattern, 0);
            if (shaverType == 1) {
                // Moves the top image horizontally from -12% to +12% of its own width and back
                // every 15 ms, forever, which makes it jitter; only model 1 gets this.
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.12f, Animation.RELATIVE_TO_SELF, 0.12f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(15);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                shaverTopImage.startAnimation(animation);
                shaverTopImage.setVisibility(View.VISIBLE);
            }
        }
        shaverOn = !shaverOn;

    }

    public void playSound(int code) {
        float currentVolume;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Current music volume as a fraction of its maximum, e.g. level 5 of 15 gives about
            // 0.33, used for both left and right channels.
            currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            switch (code) {
                case 0:
                    // Sound ID 1 is the single sample loaded into this pool; loop -1 repeats until
                    // stopped, and the returned stream ID is kept for stopSound.
                    shaverSoundStreamId = shaverSound.play(1, currentVolume, currentVolume, 1, -1, 1);
                    break;
                case 1:
                    // Loop 0 plays the click once, so no stream ID needs keeping.
                    shaverButtonSound.play(1, currentVolume, currentVolume, 1, 0, 1);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Vibration and the loop are stopped before the pools are released, since stopping needs a
        // live pool.
        vibrator.cancel();
        stopSound(0);
        shaverSound.release();
        shaverButtonSound.release();
        super.onDestroy();
    }

    /**
     * Only code 0, the shaver loop, is handled; any other code does nothing.
     */
    public void stopSound(int code) {
        switch (code) {
            case 0:
                shaverSound.stop(shaverSoundStreamId);
                break;
        }
    }
}
