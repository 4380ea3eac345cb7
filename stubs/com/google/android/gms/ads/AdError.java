// Stand-in for the ad service's error report.
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the SDK's.
 */
public class AdError {
}
