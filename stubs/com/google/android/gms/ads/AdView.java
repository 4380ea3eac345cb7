// Stand-in for the ad service's banner view: no ads are shown, so pause, resume and destroy do nothing.
package com.google.android.gms.ads;

/**
 * Not a View, unlike the SDK's.
 */
public class AdView {

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
