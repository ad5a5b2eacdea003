// Stand-in for the ad SDK's request, which no registry here serves. It carries nothing to any
// ad service: it only has the members that the app calls.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        /**
         * Drops the id, unlike the SDK.
         */
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
