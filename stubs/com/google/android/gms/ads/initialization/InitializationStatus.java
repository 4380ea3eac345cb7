// Stand-in for the ad service's start-up status.
package com.google.android.gms.ads.initialization;

/**
 * No adapter status map, unlike the SDK's.
 */
public interface InitializationStatus {
}
