// Stand-in for the ad SDK's banner view, which no registry here serves. It loads and shows no ad:
// it is a plain view with the members that the app calls, so that the screens run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Empty here. The SDK's AdView requests and shows an ad.
     */
    public void loadAd(AdRequest request)
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
    }
}
