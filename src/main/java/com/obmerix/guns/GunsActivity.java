/*
 * Shows a menu of eight image buttons. Each button plays a short menu sound and then starts
 * another screen through an implicit Intent built from an action string. A full wake lock is
 * created in onCreate, acquired in onResume and released in onPause, so it is held only while the
 * menu is in the foreground. The menu sound pool lives as long as the activity and is released in
 * onDestroy.
 */
package com.obmerix.guns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

public class GunsActivity extends Activity implements OnClickListener
{

    /**
     * A full wake lock keeps the screen on while held. Every acquire in onResume is matched by a
     * release in onPause.
     */
    private PowerManager.WakeLock wakeLock;
    SoundPool spMenu;
    /**
     * The ID from SoundPool.load. soundMenu skips playing while it is still 0.
     */
    int menuSound = 0;

    public void onCreate(Bundle savedInstanceState)
    {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock must exist before onResume, which acquires it without checking.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "waketag");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        // One stream is enough, because the sound plays once per button press, just before the
        // next screen opens.
        spMenu = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        menuSound = spMenu.load(this, R.raw.menu, 1);

        ImageButton btnBeretta92 = findViewById(R.id.ibBeretta92Fs);
        ImageButton btnMagnum357 = findViewById(R.id.ibMagnum357);
        ImageButton btnGlock34 = findViewById(R.id.ibGlock34);
        ImageButton btnSmithWessonModel36 = findViewById(R.id.ibSmithWessonModel36);
        ImageButton btnClaridgeHiTec = findViewById(R.id.ibClaridgeHiTec);
        ImageButton btnSmithWessonModel10 = findViewById(R.id.ibSmithWessonModel10);
        ImageButton btnWaltherPpk = findViewById(R.id.ibWaltherPpk);
        ImageButton btnWaltherP99 = findViewById(R.id.ibWaltherP99);

        btnBeretta92.setOnClickListener(this);
        btnMagnum357.setOnClickListener(this);
        btnGlock34.setOnClickListener(this);
        btnSmithWessonModel36.setOnClickListener(this);
        btnClaridgeHiTec.setOnClickListener(this);
        btnSmithWessonModel10.setOnClickListener(this);
        btnWaltherPpk.setOnClickListener(this);
        btnWaltherP99.setOnClickListener(this);
        AppRater.app_launched(this);
    }

    /**
     * Each branch plays the menu sound, then starts an activity by action string. An action that
     * no installed activity declares makes startActivity throw ActivityNotFoundException. Clicks
     * from any other view fall to default and do nothing.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibBeretta92Fs:
                soundMenu();
                Intent beretta92 = new Intent("com.obmerix.guns.BERETTA92");
                startActivity(beretta92);
                break;

            case R.id.ibMagnum357:
                soundMenu();
                Intent magnum357 = new Intent("com.obmerix.guns.MAGNUM357");
                startActivity(magnum357);
                break;

            case R.id.ibGlock34:
                soundMenu();
                Intent glock34 = new Intent("com.obmerix.guns.GLOCK34");
                startActivity(glock34);
                break;

            case R.id.ibSmithWessonModel36:
                soundMenu();
                Intent smithwessonmodel36 = new Intent("com.obmerix.guns.SMITHWESSONMODEL36");
                startActivity(smithwessonmodel36);
                break;

            case R.id.ibClaridgeHiTec:
                soundMenu();
                Intent claridgehitec = new Intent("com.obmerix.guns.CLARIDGEHITEC");
                startActivity(claridgehitec);
                break;

            case R.id.ibSmithWessonModel10:
                soundMenu();
                Intent smithwessonmodel10 = new Intent("com.obmerix.guns.SMITHWESSONMODEL10");
                startActivity(smithwessonmodel10);
                break;

            case R.id.ibWaltherPpk:
                soundMenu();
                Intent waltherppk = new Intent("com.obmerix.guns.WALTHERPPK");
                startActivity(waltherppk);
                break;

            case R.id.ibWaltherP99:
                soundMenu();
                Intent waltherp99 = new Intent("com.obmerix.guns.WALTHERP99");
                startActivity(waltherp99);
                break;

            default:
                break;
        }

    }

    /**
     * Plays the sound once at full volume with no loop, and only after load has returned a nonzero
     * ID.
     */
    private void soundMenu()
    {
        if (menuSound != 0)
        {
            spMenu.play(menuSound, 1, 1, 0, 0, 1);
        }
    }

    protected void onResume()
    {
        super.onResume();
        wakeLock.acquire();
    }

    protected void onPause()
    {
        super.onPause();
        // Releasing on every pause balances the acquire in onResume. Without it the screen would
        // stay on after the menu leaves the foreground, for example while a weapon screen is
        // shown.
        wakeLock.release();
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

    @Override
    protected void onDestroy()
    {
        // The pool is released only here, so it stays usable when the menu returns from a screen
        // it started.
        spMenu.release();
        super.onDestroy();
    }

}
