/*
 * Runs an 18-round pistol screen. A tap on the main frame or a shake of the phone spends one round
 * through shoot(), which hides one bullet image, plays a shot and vibrates briefly. The reload
 * button refills the count and shows every image again. The bullets counter is the state that both
 * the click path and the accelerometer path change. The oneShot flag, reset by a delayed Runnable,
 * spaces shake shots at least 400 ms apart. onCreate builds three sound pools, the sensor listener
 * and an ad view. onPause tears these down and finishes the activity, so the screen is not kept
 * for a later resume.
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

public class Glock34 extends Activity implements OnClickListener, SensorListener
{

    /*
     * Minimum shake speed that fires a shot.
     */
    private static final int SHAKE_THRESHOLD = 800;

    /**
     * Banner loaded at the end of onCreate and passed the pause, resume and destroy lifecycle
     * calls.
     */
    private AdView adView;

    /**
     * The shot pool allows three streams, so rapid shots can overlap. The empty and reload pools
     * hold one stream each.
     */
    SoundPool sp, spEmpty, spReload;

    /**
     * Bullet images in firing order reversed: the first shot from full hides bullet_18 and the
     * eighteenth hides bullet_1.
     */
    ImageView bullet_1, bullet_2, bullet_3, bullet_4, bullet_5, bullet_6, bullet_7, bullet_8, bullet_9, bullet_10, bullet_11, bullet_12, bullet_13, bullet_14, bullet_15, bullet_16,
            bullet_17, bullet_18;

    Button reload;

    /**
     * The sound IDs stay 0 until SoundPool.load assigns them, and the play helpers skip a zero ID.
     * bullets runs from 18 after a reload down to -1, the empty state.
     */
    int gunSound = 0, reloadSound = 0, emptySound = 0, bullets = 18;
    /**
     * Only the shake path reads this flag, so taps are not rate limited by it.
     */
    boolean oneShot = true;

    private SensorManager sensorMgr;
    /**
     * Previous accepted accelerometer reading; the next accepted event compares its axis sum
     * against these.
     */
    private float last_x;
    private float last_y;
    private float last_z;
    /**
     * Starting at -1 makes the first gap about the whole current epoch time in milliseconds, so
     * the first event's speed comes out near zero and cannot fire.
     */
    private long lastUpdate = -1;
    private Vibrator vibr;
    private float x, y, z;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws. Together
        // with the full-screen flag it removes the title bar and status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.glock_34);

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
        bullet_7 = findViewById(R.id.ivBullet_7);
        bullet_8 = findViewById(R.id.ivBullet_8);
        bullet_9 = findViewById(R.id.ivBullet_9);
        bullet_10 = findViewById(R.id.ivBullet_10);
        bullet_11 = findViewById(R.id.ivBullet_11);
        bullet_12 = findViewById(R.id.ivBullet_12);
        bullet_13 = findViewById(R.id.ivBullet_13);
        bullet_14 = findViewById(R.id.ivBullet_14);
        bullet_15 = findViewById(R.id.ivBullet_15);
        bullet_16 = findViewById(R.id.ivBullet_16);
        bullet_17 = findViewById(R.id.ivBullet_17);
        bullet_18 = findViewById(R.id.ivBullet_18);
        reload = findViewById(R.id.bReload);

        // The whole main frame is the tap target. Any click that is not reload or back reaches the
        // shoot branch of onClick.
        LinearLayout mainFrame = findViewById(R.id.mainFrameClick);
        ImageView btnBack = findViewById(R.id.ibBack);

        // load returns an ID at once but decodes in the background, so a play call made before
        // decoding ends may stay silent.
        spEmpty = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        emptySound = spEmpty.load(this, R.raw.empty_gun, 1);

        spReload = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        reloadSound = spReload.load(this, R.raw.reload_type_1, 1);

        sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        gunSound = sp.load(this, R.raw.glock_34, 1);

        /*
         * Set OnClick listeners.
         */
        mainFrame.setOnClickListener(this);
        reload.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The legacy registerListener returns false when there is no accelerometer. The listener
        // is then removed, and taps are the only way to fire.
        boolean accelSupported = sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);

        if (!accelSupported)
        {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
        }

        // The two test device IDs make those devices receive test ads instead of live ones.
        adView = findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("EC0E256C2EBC572D449B1E5991423A5A")
                .addTestDevice("D56077E286177E1D48F7FE0731AA0347").build();
        adView.loadAd(adRequest);
    }

    /**
     * Called from the back button and from onPause. Both paths also finish the activity, so the
     * pools are not played again afterwards.
     */
    private void releaseSounds()
    {
        sp.release();
        spReload.release();
        spEmpty.release();
    }

    /**
     * Dispatches on view ID. Only the main frame, reload and back have this listener, so the
     * default branch here means a tap on the main frame.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bReload:
                soundReload();
                // The count goes back to 18 and all eighteen images are shown, matching the full
                // state that shoot counts down from. The reload sound plays even if the magazine
                // is already full.
                bullets = 18;
                bullet_1.setVisibility(ImageView.VISIBLE);
                bullet_2.setVisibility(ImageView.VISIBLE);
                bullet_3.setVisibility(ImageView.VISIBLE);
                bullet_4.setVisibility(ImageView.VISIBLE);
                bullet_5.setVisibility(ImageView.VISIBLE);
                bullet_6.setVisibility(ImageView.VISIBLE);
                bullet_7.setVisibility(ImageView.VISIBLE);
                bullet_8.setVisibility(ImageView.VISIBLE);
                bullet_9.setVisibility(ImageView.VISIBLE);
                bullet_10.setVisibility(ImageView.VISIBLE);
                bullet_11.setVisibility(ImageView.VISIBLE);
                bullet_12.setVisibility(ImageView.VISIBLE);
                bullet_13.setVisibility(ImageView.VISIBLE);
                bullet_14.setVisibility(ImageView.VISIBLE);
                bullet_15.setVisibility(ImageView.VISIBLE);
                bullet_16.setVisibility(ImageView.VISIBLE);
                bullet_17.setVisibility(ImageView.VISIBLE);
                bullet_18.setVisibility(ImageView.VISIBLE);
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
     * sound when the magazine is empty.
     */
    private void shoot()
    {
        // The decrement stops at -1. From 0 the count becomes -1, and from -1 it stays there, so
        // repeated taps on an empty magazine never push it lower.
        if (bullets >= 0)
        {
            bullets--;
        }

        // After the decrement, a count of n hides bullet_(n+1). For example, from full the count
        // becomes 17 and bullet_18 disappears. The eighteenth shot leaves 0 and hides bullet_1.
        // The next shot gives -1, which hits default and hides nothing.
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
            case 6:
                bullet_7.setVisibility(ImageView.INVISIBLE);
                break;
            case 7:
                bullet_8.setVisibility(ImageView.INVISIBLE);
                break;
            case 8:
                bullet_9.setVisibility(ImageView.INVISIBLE);
                break;
            case 9:
                bullet_10.setVisibility(ImageView.INVISIBLE);
                break;
            case 10:
                bullet_11.setVisibility(ImageView.INVISIBLE);
                break;
            case 11:
                bullet_12.setVisibility(ImageView.INVISIBLE);
                break;
            case 12:
                bullet_13.setVisibility(ImageView.INVISIBLE);
                break;
            case 13:
                bullet_14.setVisibility(ImageView.INVISIBLE);
                break;
            case 14:
                bullet_15.setVisibility(ImageView.INVISIBLE);
                break;
            case 15:
                bullet_16.setVisibility(ImageView.INVISIBLE);
                break;
            case 16:
                bullet_17.setVisibility(ImageView.INVISIBLE);
                break;
            case 17:
                bullet_18.setVisibility(ImageView.INVISIBLE);
                break;
            default:
                break;
        }

        // A count of 0 still plays a shot, because the last round was just fired. Only -1 plays
        // the empty click, and it does so without vibrating.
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
     * Each play helper uses full left and right volume, priority 0, no loop and normal rate.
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
     * Required by SensorListener; accuracy changes are ignored.
     */
    public void onAccuracyChanged(int sensor, int accuracy)
    {
    }

    public void onSensorChanged(int sensor, float[] values)
    {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER)
        {
            // Events less than 100 ms after the last accepted one are dropped without touching the
            // stored reading. The next accepted event therefore measures change over the whole
            // longer gap.
            long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100)
            {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];
                // Speed is the change in the sum of the three axes, divided by the gap in ms and
                // scaled by 10000. For example, a sum rising by 12 over 120 ms gives 12 / 120 *
                // 10000 = 1000, which is above 800, so a shot fires. A change of 9 gives 750 and
                // does not. Equal and opposite changes on two axes cancel out in the sum.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
                // While oneShot is false, readings above the threshold are ignored, so one long
                // shake fires a single round.
                if (speed > SHAKE_THRESHOLD && oneShot)
                {
                    oneShot = false;
                    shoot();
                    // allow the next shake shot after 400 ms
                    // The Handler is created on the thread that delivers sensor events, so oneShot
                    // is reset on that same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            oneShot = true;
                        }
                    }, 400);
                }
                // The reading is stored whether or not a shot fired, so each accepted event is
                // measured against the one just before it.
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
        // The ad view is destroyed before the superclass tears the activity down.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Unregistering stops sensor events, and with them shake shots, once the screen pauses.
        // Clearing the field makes the null check skip this step on any later call.
        if (sensorMgr != null)
        {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorMgr = null;
        }
        releaseSounds();
        adView.pause();
        // Finishing here ends the activity whenever it leaves the foreground. onResume does not
        // set up the sensor or the pools again.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Only the ad view is resumed here; sounds and the sensor are set up only in onCreate.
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
