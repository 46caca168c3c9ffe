/*
 * Runs an animated wallpaper: onCreate seeds the settings defaults, and each engine, on every
 * surface change, loads bitmaps and sounds sized to that surface and builds one Sprite per loaded
 * sprite bitmap. The surface and visibility callbacks and onDestroy all go through restart(),
 * which cancels any pending frame and, only when visible with a surface, rereads the chosen
 * background and overlay and draws. draw() paints the background or the layered grounds, renders
 * and wraps each sprite, paints the overlay, then reposts itself 40 ms later on the main looper. A
 * tap changes the sprites' temporary directions and may play a sound.
 */
package com.quaretro.horrorhouselivewallpaper;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * The wallpaper service that Android starts. Its engine loads Resources for the surface's size,
 * creates one Sprite per loaded sprite and, while visible, draws a frame every 40 ms.
 */
public class LiveWallpaper extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
		// Fills in the settings defaults, so restart's Integer.parseInt of "background" and
		// "overlay" finds a value rather than parsing null.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine {
		private final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * One Runnable instance is kept so that removeCallbacks in restart cancels exactly what
		 * postDelayed scheduled.
		 */
		private final Runnable drawRunner = this::draw;
		private final Random random = new Random();
		private final ArrayList<Sprite> sprites = new ArrayList<Sprite>();
		private final Resources resources = Resources.getAnInstance();
		private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LiveWallpaper.this);
		private SurfaceHolder holder;
		private boolean visible;
		private int width;
		private int height;
		/**
		 * The launcher's scroll offset; it shifts wide grounds, is passed to each sprite's render,
		 * and moves sprite positions into screen coordinates for taps.
		 */
		private int xPixelOffset;
		private Bitmap background;
		private Bitmap overlay;

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.holder = holder;
			this.width = width;
			this.height = height;
			resources.loadResources(LiveWallpaper.this, width, height);
			String[] positions = getResources().getStringArray(R.array.spritePosition);
			// Cleared first so that a second surface change replaces the sprites instead of adding
			// to them.
			sprites.clear();
			// positions is indexed by sprite index, so spritePosition needs at least as many
			// entries as there are loaded sprites.
			for (int i = 0; i < resources.sprites.size(); i++) {
				// "x,y" in percent of the screen; an empty position starts anywhere on it.
				String[] xy = positions[i].split(",");
				// For example, "50,25" on a 360x640 surface gives (360*50/100, 640*25/100) = (180,
				// 160).
				Point position = positions[i].isEmpty() ? new Point(random.nextInt(width), random.nextInt(height))
						: new Point(width * Integer.parseInt(xy[0]) / 100, height * Integer.parseInt(xy[1]) / 100);
				sprites.add(new Sprite(LiveWallpaper.this, i, resources.sprites.get(i), position, 1, width, height));
			}
			// Redraws at once with the new size and resets the frame loop.
			restart();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			restart();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With the holder gone, restart only cancels the pending frame, so draw never runs on
			// a null holder.
			this.holder = null;
			restart();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Marked hidden so restart just cancels the loop.
			visible = false;
			restart();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			xPixelOffset = xPixels;
		}

		/**
		 * A tap plays one of the loaded sounds when "sound" is on, and sends every sprite away from
		 * the tap at double speed for a second.
		 */
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (WallpaperManager.COMMAND_TAP.equals(action)) {
				// The length check also keeps random.nextInt from being called with 0, which would
				// throw.
				if (preferences.getBoolean("sound", true) && resources.soundsIDs.length > 0)
					resources.soundPool.play(resources.soundsIDs[random.nextInt(resources.soundsIDs.length)], 1, 1, 0, 0, 1);
				for (Sprite sprite : sprites) {
					// The sign of sprite centre minus tap per axis points away from the tap:
					// sprite x 100, width 40, offset 0 and tap x 150 give 100+20-150 = -30, so -1
					// (left); a centre exactly on the tap gives 0.
					sprite.setTempXDirection(Integer.signum(sprite.getXPosition() + xPixelOffset + sprite.getWidth() / 2 - x));
					sprite.setTempYDirection(Integer.signum(sprite.getYPosition() + sprite.getHeight() / 2 - y));
					sprite.setTempCounter(25);
				}
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		/**
		 * Reads the settings and draws while the surface is there and the wallpaper is visible.
		 */
		private void restart() {
			// Cancelling first stops repeated calls from running two frame loops at once.
			handler.removeCallbacks(drawRunner);
			if (visible && holder != null) {
				// "-1" means none; any value that is not an integer makes parseInt throw.
				int ground = Integer.parseInt(preferences.getString("background", null));
				background = ground == -1 ? null : resources.getBackground(ground, LiveWallpaper.this, width, height);
				int over = Integer.parseInt(preferences.getString("overlay", null));
				// getOverlay takes the context before the index, unlike getBackground.
				overlay = over == -1 ? null : resources.getOverlay(LiveWallpaper.this, over, width, height);
				draw();
			}
		}

		private void draw() {
			// A null canvas skips this frame, but the loop is still reposted below.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				if (background != null)
					canvas.drawBitmap(background, 0, 0, null);
				else
					for (Bitmap ground : resources.grounds)
						canvas.drawBitmap(ground, ground.getWidth() > width ? xPixelOffset : 0, 0, null);
				for (Sprite sprite : sprites) {
					sprite.render(canvas, xPixelOffset);
					// A sprite that has left the screen comes back at the opposite edge.
					if (sprite.getXPosition() > width)
						sprite.setXPosition(-sprite.getWidth());
					else if (sprite.getXPosition() < -sprite.getWidth())
						sprite.setXPosition(width);
					if (sprite.getYPosition() > height)
						sprite.setYPosition(-sprite.getHeight());
					else if (sprite.getYPosition() < -sprite.getHeight())
						sprite.setYPosition(height);
				}
				// Drawn last so it covers the sprites.
				if (overlay != null)
					canvas.drawBitmap(overlay, 0, 0, null);
				holder.unlockCanvasAndPost(canvas);
			}
			handler.postDelayed(drawRunner, 40);
		}
	}
}
