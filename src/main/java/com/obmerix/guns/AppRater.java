/*
 * Counts calls to app_launched in a private preferences file and stores the time of the first
 * counted call. Once both the count and the elapsed time reach their thresholds, each further call
 * shows the rating dialog. This continues until the user picks No thanks, which stores a flag.
 * After that, app_launched returns before it reads or changes the counter. Rate opens the store
 * page for the app's own package name.
 */
package com.obmerix.guns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Rating prompt. Every launch is counted, and once enough launches and enough days since the first
 * launch have passed, a dialog asks the user to rate the app.
 */
public class AppRater
{
    /**
     * The key names are package-visible, so code in the same package, such as the tests, can read
     * and seed these entries.
     */
    static final String PREFS = "apprater";
    static final String DONT_SHOW_AGAIN = "dontshowagain";
    static final String LAUNCH_COUNT = "launch_count";
    static final String DATE_FIRST_LAUNCH = "date_firstlaunch";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
        {
            return;
        }

        long now = System.currentTimeMillis();
        // The count is incremented before the check, so the seventh call sees 7 and meets
        // LAUNCHES_UNTIL_PROMPT.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
        // Zero means nothing is stored yet, so the first call stamps now and later calls keep that
        // stored time.
        if (firstLaunch == 0)
        {
            firstLaunch = now;
        }
        // Both values are written on every call, whether or not a dialog follows.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(DATE_FIRST_LAUNCH, firstLaunch).apply();

        // Three days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms; the 24L makes the product long
        // before it is added to firstLaunch.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && now >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
        {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs)
    {
        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                // Later only closes the dialog, so the next launch asks again.
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only this button stores the flag; Rate and Later store nothing, so the
                        // dialog returns on the next launch after either.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
