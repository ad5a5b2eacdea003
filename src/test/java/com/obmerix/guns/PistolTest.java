/*
 * Runs the same tests against each pistol screen, one parameter row per screen: class, menu button
 * id, round count, shot sound and reload sound. open goes through the real menu and resolves the
 * started intent through the manifest. Whether an accelerometer is added to the shared sensor
 * shadow before open decides whether the screen registers a listener. That in turn decides whether
 * shake or tap fires. Each test checks bullet views by visibility and counts playbacks on the
 * screen's own SoundPool fields.
 */
package com.obmerix.guns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

/** Each pistol screen, opened from the menu as the manifest resolves it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PistolTest
{
    /**
     * The {0} pattern names each run after the screen class; each row's order matches the
     * constructor's parameters.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> pistols()
    {
        return Arrays.asList(new Object[][] {
                { Glock34.class, R.id.ibGlock34, 18, R.raw.glock_34, R.raw.reload_type_1 },
                { Magnum357.class, R.id.ibMagnum357, 6, R.raw.dan_wesson_357_magnum, R.raw.drum } });
    }

    private final Class<? extends Activity> screenClass;
    private final int menuButton, rounds, shotSound, reloadSound;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sensors added to this shadow before open are the ones the screen finds when it starts.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public PistolTest(Class<? extends Activity> screenClass, int menuButton, int rounds, int shotSound, int reloadSound)
    {
        this.screenClass = screenClass;
        this.menuButton = menuButton;
        this.rounds = rounds;
        this.shotSound = shotSound;
        this.reloadSound = reloadSound;
    }

    /** Taps the pistol's menu button and starts the screen that the manifest resolves its intent to. */
    private void open() throws Exception
    {
        // With checkActivities on, starting an intent that no manifest activity resolves throws
        // instead of silently passing.
        shadowOf(app).checkActivities(true);
        GunsActivity menu = Robolectric.buildActivity(GunsActivity.class).setup().get();
        menu.findViewById(menuButton).performClick();
        assertTrue(shadowOf(menu.spMenu).wasResourcePlayed(R.raw.menu));

        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The class comes from resolving the intent through the package manager, so the assertion
        // checks the manifest mapping rather than only the intent's component.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(screenClass.getName(), name);
        controller = Robolectric.buildActivity(screenClass, intent).setup();
        screen = controller.get();
    }

    private View bullet(int number)
    {
        // Bullet views are looked up by the name ivBullet_ plus a number from 1 to rounds.
        return screen.findViewById(screen.getResources().getIdentifier("ivBullet_" + number, "id", app.getPackageName()));
    }

    private ShadowSoundPool pool(String field) throws Exception
    {
        // getDeclaredField is used without setAccessible, so this works only while the field is
        // not private.
        return shadowOf((SoundPool) screenClass.getDeclaredField(field).get(screen));
    }

    private void tap(int id)
    {
        screen.findViewById(id).performClick();
    }

    /** One accelerometer reading, over the 100 ms that the screen waits between readings. */
    private void shake(float x) throws InterruptedException
    {
        // The sleep is on the real clock, 20 ms past the wait described above, so each reading
        // lands after it.
        Thread.sleep(120);
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        // Only the x axis carries a value; y and z stay 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
    }

    @Test
    public void tapsFireEachRoundThenClickEmpty() throws Exception
    {
        open(); // with no accelerometer, so taps alone fire
        assertTrue(sensors.getListeners().isEmpty());
        ShadowVibrator vibrator = shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE));
        // Counting down means the highest-numbered bullet disappears first, and the one below it
        // must still be shown.
        for (int i = rounds; i >= 1; i--)
        {
            tap(R.id.mainFrameClick);
            assertEquals(View.INVISIBLE, bullet(i).getVisibility());
            if (i > 1)
            {
                assertEquals(View.VISIBLE, bullet(i - 1).getVisibility());
            }
            assertTrue(vibrator.isVibrating());
            assertEquals(50, vibrator.getMilliseconds());
            // Advancing the looper clock by the 50 ms vibration lets it end. The check after the
            // empty taps then shows that those taps did not vibrate.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Two taps with no rounds left play the empty sound twice on its separate pool and add no
        // shot playbacks.
        tap(R.id.mainFrameClick);
        tap(R.id.mainFrameClick);

        assertFalse(vibrator.isVibrating());
        assertEquals(rounds, pool("sp").getResourcePlaybacks(shotSound).size());
        assertEquals(2, pool("spEmpty").getResourcePlaybacks(R.raw.empty_gun).size());
    }

    @Test
    public void shakeFiresOnceEvery400Milliseconds() throws Exception
    {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open();
        assertFalse(sensors.getListeners().isEmpty());

        // The reading of 0 sets a baseline, and the jump to 30 fires one round.
        shake(0);
        shake(30);
        assertEquals(View.INVISIBLE, bullet(rounds).getVisibility());
        // A reading soon after the shot fires nothing, so bullet rounds - 1 is still shown.
        shake(0);
        assertEquals(View.VISIBLE, bullet(rounds - 1).getVisibility());

        // Moves the looper clock past the 400 ms gap before the next jump to 30, which fires the
        // second round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shake(30);
        assertEquals(View.INVISIBLE, bullet(rounds - 1).getVisibility());
        assertEquals(2, pool("sp").getResourcePlaybacks(shotSound).size());
    }

    @Test
    public void reloadShowsEveryRoundAgain() throws Exception
    {
        open();
        // Two taps fire rounds and rounds - 1 before reloading.
        tap(R.id.mainFrameClick);
        tap(R.id.mainFrameClick);
        tap(R.id.bReload);

        assertTrue(pool("spReload").wasResourcePlayed(reloadSound));
        for (int i = 1; i <= rounds; i++)
        {
            assertEquals(View.VISIBLE, bullet(i).getVisibility());
        }
        // After reload, the top-numbered round is fired first again.
        tap(R.id.mainFrameClick);
        assertEquals(View.INVISIBLE, bullet(rounds).getVisibility());
    }

    @Test
    public void backLeavesTheScreen() throws Exception
    {
        open();
        tap(R.id.ibBack);
        assertTrue(screen.isFinishing());
        // Finishes the lifecycle so the activity is torn down after the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void pauseStopsShakeAndEndsTheScreen() throws Exception
    {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open();
        assertFalse(sensors.getListeners().isEmpty());

        controller.pause();
        // Pausing both unregisters the shake listener and finishes the screen.
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(screen.isFinishing());
        controller.stop().destroy();
    }
}
