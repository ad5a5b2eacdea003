/*
 * Runs a six-shot revolver screen. A tap on the main frame or a shake spends a round through
 * shoot(), hiding one chamber image, playing the shot and vibrating. The reload button refills the
 * drum and shows every image. The click and sensor paths share the bullets counter. The oneShot
 * flag, cleared on a shake and restored 400 ms later by a posted Runnable, limits shake shots.
 * onPause unregisters the sensor, releases the three sound pools and finishes the activity.
 */
package com.obmerix.guns;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Magnum357 extends Activity implements OnClickListener, SensorListener
{
    /*
     * Minimum shake speed that fires a shot.
     */
    private static final int SHAKE_THRESHOLD = 800;

    private AdView adView;

    SoundPool sp, spEmpty, spReload;

    /**
     * Chamber images: a shot that leaves n rounds hides bullet_(n+1), so the first shot hides
     * bullet_6 and the sixth hides bullet_1.
     */
    ImageView bullet_1, bullet_2, bullet_3, bullet_4, bullet_5, bullet_6;

    Button reload;

    /**
     * bullets is 6 after a reload and stops at -1, the empty state that plays the click. A sound
     * ID of 0 means load has not assigned one, and that sound is skipped.
     */
    int gunSound = 0, reloadSound = 0, emptySound = 0, bullets = 6;
    boolean oneShot = true;

    private SensorManager sensorMgr;
    private float last_x;
    private float last_y;
    private float last_z;
    /**
     * -1 makes the first measured gap enormous, so the first event gives a speed near zero and
     * never fires.
     */
    private long lastUpdate = -1;
    private Vibrator vibr;
    private float x, y, z;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must precede setContentView. With the full-screen flag, it leaves
        // only the layout on screen.
        setContentView(R.layout.magnum_357);

        /*
         * Get Vibrator handler from OS.
         */
        vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        /*
         * Get the handlers for every single object from XML file (layout).
         */
        bullet_1 = findViewById(R.id.ivBullet_1);
        bullet_2 = findViewById(R.id.ivBullet_2);
        bullet_3 = findViewById(R.id.ivBullet_3);
        bullet_4 = findViewById(R.id.ivBullet_4);
        bullet_5 = findViewById(R.id.ivBullet_5);
        bullet_6 = findViewById(R.id.ivBullet_6);
        reload = findViewById(R.id.bReload);

        LinearLayout mainFrame = findViewById(R.id.mainFrameClick);
        ImageView btnBack = findViewById(R.id.ibBack);

        spEmpty = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        emptySound = spEmpty.load(this, R.raw.empty_gun, 1);

        spReload = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        reloadSound = spReload.load(this, R.raw.drum, 1);

        // Three streams let quick successive shots overlap. The empty and reload pools use one
        // stream each.
        sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        gunSound = sp.load(this, R.raw.dan_wesson_357_magnum, 1);

        /*
         * Set OnClick listeners.
         */
        mainFrame.setOnClickListener(this);
        reload.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Returns false without an accelerometer. The listener is then removed, and only taps can
        // fire.
        boolean accelSupported = sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);

        if (!accelSupported)
        {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
        }

        adView = findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EC0E256C2EBC572D449B1E5991423A5A")
                .addTestDevice("D56077E286177E1D48F7FE0731AA0347").build();
        adView.loadAd(adRequest);
    }

    /**
     * Reached from the back button and from onPause. Both paths finish the activity afterwards, so
     * the released pools are not used again.
     */
    private void releaseSounds()
    {
        sp.release();
        spReload.release();
        spEmpty.release();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Refills to 6 and shows all six images, restoring the full state that shoot counts
            // down from.
            case R.id.bReload:
                soundReload();
                bullets = 6;
                bullet_1.setVisibility(ImageView.VISIBLE);
                bullet_2.setVisibility(ImageView.VISIBLE);
                bullet_3.setVisibility(ImageView.VISIBLE);
                bullet_4.setVisibility(ImageView.VISIBLE);
                bullet_5.setVisibility(ImageView.VISIBLE);
                bullet_6.setVisibility(ImageView.VISIBLE);
                break;
            case R.id.ibBack:
                releaseSounds();
                finish();
                break;
            default:
                shoot();
                break;
        }
    }

    /*
     * Spends one bullet, hides its image and plays the shot, or the empty
     * sound when the drum is empty.
     */
    private void shoot()
    {
        // The decrement happens only while the count is 0 or more, so it bottoms out at -1 however
        // often an empty drum is tapped.
        if (bullets >= 0)
        {
            bullets--;
        }

        // For example, from a full drum the count becomes 5 and bullet_6 is hidden. At -1, no case
        // matches and nothing changes.
        switch(bullets)
        {
            case 0:
                bullet_1.setVisibility(ImageView.INVISIBLE);
                break;
            case 1:
                bullet_2.setVisibility(ImageView.INVISIBLE);
                break;
            case 2:
                bullet_3.setVisibility(ImageView.INVISIBLE);
                break;
            case 3:
                bullet_4.setVisibility(ImageView.INVISIBLE);
                break;
            case 4:
                bullet_5.setVisibility(ImageView.INVISIBLE);
                break;
            case 5:
                bullet_6.setVisibility(ImageView.INVISIBLE);
                break;
            default:
                break;
        }

        // A count of 0 means the sixth round was just fired, so it still gets a shot and
        // vibration. Only -1 plays the empty sound.
        if (bullets >= 0)
        {
            playShot();
            vibr.vibrate(50);
        }
        else
        {
            soundEmpty();
        }
    }

    /**
     * play uses volume 1 on both channels, priority 0, no loop and rate 1.
     */
    private void soundEmpty()
    {
        if (emptySound != 0)
        {
            spEmpty.play(emptySound, 1, 1, 0, 0, 1);
        }
    }

    private void soundReload()
    {
        if (reloadSound != 0)
        {
            spReload.play(reloadSound, 1, 1, 0, 0, 1);
        }
    }

    private void playShot()
    {
        if (gunSound != 0)
        {
            sp.play(gunSound, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Part of SensorListener; this screen has nothing to do on accuracy changes.
     */
    public void onAccuracyChanged(int sensor, int accuracy)
    {
    }

    public void onSensorChanged(int sensor, float[] values)
    {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER)
        {
            long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100)
            {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];
                // Scaled change of the axis sum per millisecond. For example, a sum that drops by
                // 15 over 150 ms gives 15 / 150 * 10000 = 1000, which is above 800 and fires. A
                // drop of 10 over 150 ms gives about 667 and does not.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
                if (speed > SHAKE_THRESHOLD && oneShot)
                {
                	oneShot = false;
                    shoot();
                    // allow the next shake shot after 400 ms
                    // oneShot stays false for 400 ms, so a single long shake fires only one round.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            oneShot = true;
                        }
                    }, 400);
                }
                // The reading is saved even when no shot fired, so the next accepted event
                // compares against this one.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy()
    {
        // Releases the ad view before the superclass destroys the activity.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Stops shake events once paused. The field is cleared so a later call skips the
        // unregister.
        if (sensorMgr != null)
        {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorMgr = null;
        }
        releaseSounds();
        adView.pause();
        // The activity ends whenever it is paused, because the sensor and sound pools are not
        // rebuilt on resume.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        adView.resume();
        super.onResume();
    }

    @Override
    protected void onStart()
    {

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
