/*
 * Robolectric tests that drive the engine through RunWallpaper on a 360x640 Screen and judge each
 * frame by the exact pixel colours it contains. Every test first shows the wallpaper, then checks
 * colours or the yellow sprite's centroid after a tap, a settings change, hiding, or losing the
 * surface. The colour constants are the solid colours the tests look for in the frame.
 */
package com.quaretro.horrorhouselivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
	private static final int GREEN_GROUND = Color.rgb(10, 50, 20);
	private static final int BLUE_GROUND = Color.rgb(20, 20, 70);
	private static final int GREY_LAYER = Color.rgb(40, 40, 40);
	private static final int MOON_OVERLAY = Color.rgb(0, 220, 220);
	private static final int YELLOW_SPRITE = Color.rgb(255, 220, 0);

	private final RunWallpaper.Screen screen = new RunWallpaper.Screen(360, 640);

	/**
	 * Collects the distinct pixel values of the whole frame; the tests check only that a colour is
	 * present, not where it is.
	 */
	private Set<Integer> colours() {
		int[] pixels = new int[360 * 640];
		screen.bitmap.getPixels(pixels, 0, 360, 0, 0, 360, 640);
		Set<Integer> colours = new HashSet<Integer>();
		for (int pixel : pixels)
			colours.add(pixel);
		return colours;
	}

	/** The centre of the yellow falling sprite, as {x, y}. */
	private int[] yellowCentre() {
		// Averages the coordinates of every yellow pixel, so pixels at (10,20) and (12,22) give
		// (11,21); if none is on screen, the long division by zero count throws.
		long x = 0, y = 0, count = 0;
		for (int i = 0; i < 360; i++)
			for (int j = 0; j < 640; j++)
				if (screen.bitmap.getPixel(i, j) == YELLOW_SPRITE) {
					x += i;
					y += j;
					count++;
				}
		return new int[] {(int) (x / count), (int) (y / count)};
	}

	@Test
	public void frameShowsGroundsSpritesAndOverlay() {
		RunWallpaper.show(screen);
		Set<Integer> colours = colours();
		// Portrait keeps background2 over background0, and the grey layer of background3.
		assertTrue(colours.contains(GREEN_GROUND));
		assertFalse(colours.contains(BLUE_GROUND));
		assertTrue(colours.contains(GREY_LAYER));
		// The sprites that start at a set position; the orange flyer starts anywhere.
		for (int sprite : new int[] {Color.rgb(240, 240, 240), Color.rgb(200, 0, 0), YELLOW_SPRITE})
			assertTrue(colours.contains(sprite));
		assertTrue(colours.contains(MOON_OVERLAY));
	}

	@Test
	public void tapPlaysASoundWhenOnAndSendsSpritesAway() throws InterruptedException {
		WallpaperService.Engine engine = RunWallpaper.show(screen);
		ShadowSoundPool soundPool = shadowOf(Resources.getAnInstance().soundPool);
		int[] before = yellowCentre();
		// The tap is 50 pixels right of and below the centre, so centre minus tap is negative on
		// both axes and both directions become -1.
		RunWallpaper.tap(engine, before[0] + 50, before[1] + 50);
		assertTrue(soundPool.wasResourcePlayed(R.raw.tone_low) || soundPool.wasResourcePlayed(R.raw.tone_high));
		// The falling sprite goes up and left, away from the tap, instead of down and right.
		RunWallpaper.runFrames(200);
		int[] after = yellowCentre();
		assertTrue(after[0] < before[0] && after[1] < before[1]);

		// Forgets earlier plays, so only the next tap is judged.
		soundPool.clearPlayed();
		// commit returns after the write, so the "sound" setting is already off when the tap reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sound", false).commit();
		RunWallpaper.tap(engine, 0, 0);
		assertFalse(soundPool.wasResourcePlayed(R.raw.tone_low) || soundPool.wasResourcePlayed(R.raw.tone_high));
	}

	@Test
	public void backgroundAndOverlayPickedInSettingsShowInTheNextFrame() {
		WallpaperService.Engine engine = RunWallpaper.show(screen);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		((ListPreference) settings.get().findPreference("background")).setValue("0");
		((ListPreference) settings.get().findPreference("overlay")).setValue("-1");
		// Only restart reads the settings, so hiding and showing again is what makes the engine
		// pick up the new choices.
		engine.onVisibilityChanged(false);
		settings.pause().stop().destroy();
		engine.onVisibilityChanged(true);
		Set<Integer> colours = colours();
		assertTrue(colours.contains(BLUE_GROUND));
		assertFalse(colours.contains(GREEN_GROUND));
		assertFalse(colours.contains(GREY_LAYER));
		assertFalse(colours.contains(MOON_OVERLAY));
	}

	@Test
	public void noFramesWhileHiddenOrWithoutASurface() throws InterruptedException {
		WallpaperService.Engine engine = RunWallpaper.show(screen);
		engine.onVisibilityChanged(false);
		// Any frame drawn after this would paint a ground over pixel (0,0), so black there shows
		// that no frame ran.
		screen.bitmap.eraseColor(Color.BLACK);
		RunWallpaper.runFrames(100);
		assertEquals(Color.BLACK, screen.bitmap.getPixel(0, 0));
		engine.onVisibilityChanged(true);
		// Visible again but with no surface, so restart must still keep the loop stopped.
		engine.onSurfaceDestroyed(screen);
		screen.bitmap.eraseColor(Color.BLACK);
		RunWallpaper.runFrames(100);
		assertEquals(Color.BLACK, screen.bitmap.getPixel(0, 0));
	}
}
