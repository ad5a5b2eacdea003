/*
 * Launches GunsActivity through the package's launcher intent. One test checks the full-screen
 * flag, the wake lock following pause and resume, and the menu sound pool's release on destroy.
 * The other drives the AppRater prompt over repeated launches, seeding its preferences directly,
 * and clicks each dialog button in turn.
 */
package com.obmerix.guns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GunsActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Asserts that the launcher intent targets GunsActivity, so the tests run the manifest's
     * launcher entry; setup runs create, start and resume.
     */
    private ActivityController<GunsActivity> launch()
    {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GunsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GunsActivity.class, intent).setup();
    }

    /**
     * Idling the main looper runs what the click posted there, such as the dialog's dismissal,
     * before the caller asserts.
     */
    private static void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensFullScreenMenuThatKeepsScreenOnWhileInFront() throws Exception
    {
        ActivityController<GunsActivity> menu = launch();
        int flags = menu.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The most recent wake lock created is taken to be the one the activity holds.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        menu.pause();
        assertFalse(lock.isHeld());
        menu.resume();
        assertTrue(lock.isHeld());

        // PlayerBase.mState is 0 (PLAYER_STATE_RELEASED) once the menu's sound pool is released
        Field state = Class.forName("android.media.PlayerBase").getDeclaredField("mState");
        state.setAccessible(true);
        menu.pause().stop().destroy();
        // The sound pool field is read from the destroyed activity, after the full pause, stop,
        // destroy sequence has run.
        assertEquals(0, state.getInt(menu.get().spMenu));
    }

    @Test
    public void ratingPromptWaitsForLaunchesAndDaysAndStopsAfterNoThanks()
    {
        SharedPreferences prefs = app.getSharedPreferences(AppRater.PREFS, 0);
        // Four days passes the three-day threshold; the trailing L makes the product long.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L;

        // enough launches, but the first one was today
        for (int i = 0; i < 7; i++)
        {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // enough days, but one launch short
        prefs.edit().clear().putLong(AppRater.DATE_FIRST_LAUNCH, fourDaysAgo).commit();
        for (int i = 0; i < 6; i++)
        {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This launch makes the count 7 with a four-day-old first launch, so both conditions hold.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obmerix.guns", store.getDataString());

        // Rate stored no flag, so this launch (count 8) shows the dialog again.
        launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // reset forgets the last recorded dialog, so the null that follows proves this launch
        // created none.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
