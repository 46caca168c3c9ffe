/*
 * Stand-in for the ad service's interstitial ad class, which is not rebuilt here. SettingsActivity
 * only declares a field of this type, so it has no members.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
