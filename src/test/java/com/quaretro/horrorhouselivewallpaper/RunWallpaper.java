package com.quaretro.horrorhouselivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The start: does Android's part for the wallpaper under Robolectric, and no more. Run it with
 * "mvn -q test -Dtest=RunWallpaper -Dwidth=1080 -Dheight=1920"; it saves the last frame as
 * target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {

	/** The screen's surface: its canvas draws into a bitmap of the screen's size. */
	static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap bitmap;

		Screen(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}
	}

	/** Creates the service and its engine, hands the engine the screen and makes it visible. */
	static WallpaperService.Engine show(Screen screen) {
		WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
		engine.onSurfaceCreated(screen);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, screen.bitmap.getWidth(), screen.bitmap.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Lets frames run in real time, since Sprite times itself by the clock. */
	static void runFrames(long millis) throws InterruptedException {
		for (long time = 0; time < millis; time += 40) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		}
	}

	static void tap(WallpaperService.Engine engine, int x, int y) {
		engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
	}

	@Test
	public void start() throws InterruptedException, IOException, IllegalAccessException {
		Screen screen = new Screen(Integer.getInteger("width", 1080), Integer.getInteger("height", 1920));
		WallpaperService.Engine engine = show(screen);
		Resources resources = Resources.getAnInstance();
		System.out.println("sprites: " + resources.sprites.size() + ", grounds: " + resources.grounds.size()
				+ ", sounds loaded: " + resources.soundsIDs.length);
		runFrames(1000);
		tap(engine, screen.bitmap.getWidth() / 2, screen.bitmap.getHeight() / 2);
		for (Field sound : R.raw.class.getFields())
			if (shadowOf(resources.soundPool).wasResourcePlayed(sound.getInt(null)))
				System.out.println("sound played on the tap: " + sound.getName());
		runFrames(1000);
		try (FileOutputStream png = new FileOutputStream("target/wallpaper.png")) {
			screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("last frame saved as target/wallpaper.png");
	}
}
