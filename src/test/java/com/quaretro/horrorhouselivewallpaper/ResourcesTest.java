/*
 * Tests Resources' loading for portrait and landscape screens, writing each loaded bitmap list as
 * a "WxH" string so that counts, order and sizes are checked in one comparison.
 */
package com.quaretro.horrorhouselivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources resources = Resources.getAnInstance();

	/**
	 * Joins the sizes in list order, for example "1080x1920 2160x1080".
	 */
	private static String sizes(List<Bitmap> bitmaps) {
		StringBuilder s = new StringBuilder();
		for (Bitmap b : bitmaps)
			s.append(b.getWidth()).append('x').append(b.getHeight()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void portraitKeepsItsBackgroundsAndScalesSpritesByHeight() {
		resources.loadResources(context, 1080, 1920);
		// Both sounds are counted after a portrait load of 1080x1920.
		assertEquals(2, resources.soundsIDs.length);
		// background1 is landscape only; background3 is twice the screen width.
		assertEquals("1080x1920 1080x1920 2160x1080", sizes(resources.grounds));
		// Heights are percents of 1920; widths are narrowed until they divide by the frame count.
		assertEquals("1024x384 306x153 216x576 115x115", sizes(resources.sprites));
	}

	@Test
	public void landscapeKeepsOtherBackgroundsAndRefillsTheLists() {
		resources.loadResources(context, 1080, 1920);
		// Loading landscape after portrait checks that the second load replaces the lists: still
		// three grounds and four sprites.
		resources.loadResources(context, 1920, 1080);
		// background2 is portrait only; background3 is the screen's width.
		assertEquals("1920x1080 1920x1080 1920x960", sizes(resources.grounds));
		assertEquals("576x216 172x86 121x324 64x64", sizes(resources.sprites));
	}

	@Test
	public void chosenBackgroundAndOverlayFillTheScreen() {
		// These tests call getBackground and getOverlay without a prior loadResources in the same
		// test.
		assertEquals("1080x1920", sizes(List.of(resources.getBackground(1, context, 1080, 1920))));
		assertEquals("1920x1080", sizes(List.of(resources.getOverlay(context, 1, 1920, 1080))));
	}

	@Test
	public void missingBackgroundOrOverlayIsNull() {
		// Asset position 4 is no background.
		assertNull(resources.getBackground(4, context, 1080, 1920));
		// Overlay index 2 gives null as well.
		assertNull(resources.getOverlay(context, 2, 1080, 1920));
	}
}
