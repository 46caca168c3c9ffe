/*
 * Tests Sprite's frame timing and movement by rendering onto a 100x100 bitmap canvas. The tests
 * sleep between renders, so changes that depend on elapsed time happen before the next check.
 */
package com.quaretro.horrorhouselivewallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(screen);

	@Test
	public void framesAdvanceByTheFrameDelay() throws InterruptedException {
		// Layer 0 has 4 frames and a 200 ms frame delay: one colour per frame.
		int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
		// Columns 0-9 are red, 10-19 green, 20-29 blue and 30-39 white, because x/10 picks the
		// colour.
		Bitmap strip = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 10; y++)
				strip.setPixel(x, y, colours[x / 10]);
		Sprite sprite = new Sprite(context, 0, strip, new Point(20, 30), 1, 100, 100);
		sprite.render(canvas, 5);
		// The expected colour at x 30 means the 10-pixel frame is drawn shifted right by the
		// offset of 5, from x 25, so pixel (30,35) falls inside it.
		assertEquals(Color.GREEN, screen.getPixel(30, 35));
		// 250 ms is past the 200 ms delay, so the next render shows one frame later.
		Thread.sleep(250);
		sprite.render(canvas, 5);
		assertEquals(Color.BLUE, screen.getPixel(30, 35));
		// The frame changes while layer 0 stays where it was placed.
		assertEquals(new Point(20, 30), sprite.getPosition());
	}

	@Test
	public void layerMovesByWindAndGravityOnItsTicks() throws InterruptedException {
		// Layer 3 falls by 3 and drifts by 1 a tick; a tap's temporary directions double that.
		Sprite sprite = new Sprite(context, 3, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), new Point(50, 50), 1, 100, 100);
		sprite.render(canvas, 0);
		// The first render moves (50,50) by wind 1 and gravity 3 to (51,53).
		assertEquals(new Point(51, 53), sprite.getPosition());
		sprite.setTempXDirection(-1);
		sprite.setTempYDirection(-1);
		sprite.setTempCounter(1);
		Thread.sleep(50);
		sprite.render(canvas, 0);
		// With both temporary directions -1, the tick moves by twice the usual amounts the
		// opposite way: (51-2, 53-6) = (49,47).
		assertEquals(new Point(49, 47), sprite.getPosition());
		// The counter of 1 is spent, so this tick is normal again: (49+1, 47+3) = (50,50).
		Thread.sleep(50);
		sprite.render(canvas, 0);
		assertEquals(new Point(50, 50), sprite.getPosition());
	}
}
