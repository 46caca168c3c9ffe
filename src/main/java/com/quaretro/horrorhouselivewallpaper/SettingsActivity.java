/*
 * Shows the wallpaper's preference screen, inflated from the settings XML resource.
 */
package com.quaretro.horrorhouselivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends PreferenceActivity{
	private InterstitialAd interstitial;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
    }
}
