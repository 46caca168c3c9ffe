/*
 * Holds the wallpaper's sounds and bitmaps in one shared instance, returned by getAnInstance.
 * loadResources clears and refills all of them: it loads every raw resource into a SoundPool, then
 * scans the asset root for names containing "sprite" or "background" and scales each image to the
 * screen. getBackground and getOverlay each decode one image on request and scale and crop it to
 * fill the screen. Every decode runs twice on the same stream: a bounds-only pass through
 * bitmapOptions reads the size, then a full pass through options reads the pixels.
 */
package com.quaretro.horrorhouselivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Resources {
	private static Resources resources = null;
	/**
	 * One sound ID per R.raw field, in the order getFields returns them.
	 */
	public int[] soundsIDs ;
	private InputStream is;
	public SoundPool soundPool;
	public ArrayList<Bitmap> sprites = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> grounds = new ArrayList<Bitmap>();
	/**
	 * Used for the full pixel decode.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Bounds-only once set, so a decode through it returns no bitmap and only fills outWidth and
	 * outHeight.
	 */
	private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

	
	private Resources(){
	    this.soundPool=null;
	}

	public static Resources getAnInstance() {
		if (resources == null) {
			resources = new Resources();
		}
		return resources;
	}
	
	/**
	 * Returns true at the end. IO and reflection errors are printed and loading goes on without
	 * that item.
	 */
	public boolean loadResources(Context context,int width, int height)
	{
		System.gc();
		options.inPurgeable = true;
		System.gc();
		bitmapOptions.inJustDecodeBounds = true;
		System.gc();
		sprites.clear();
		System.gc();
		grounds.clear();
		System.gc();
		// Releases the earlier pool so a reload does not keep the old one alive.
		if (soundPool != null)
			soundPool.release();
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		Field[] fields = R.raw.class.getFields();
		soundsIDs = new int[fields.length];
		for(int i=0; i < fields.length; i++)
		{
	 		try {
				// The fields are static, so getInt ignores its object argument and returns the
				// resource ID.
				soundsIDs[i] = soundPool.load(context,fields[i].getInt(fields[i]), 1);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		
		
		// loading sprites
		try {
			String list[] = context.getAssets().list("");
			int spriteId = 0;
			for(int i = 0; i<list.length; i++)
			{
				System.gc();
				if (list[i].contains("sprite"))
				{
					is = context.getAssets().open(list[i]);
					BitmapFactory.decodeStream(is, null, bitmapOptions);
					// Rewinds so the full decode below starts again at the first byte.
					is.reset();
					// spriteId counts only sprites that were added, and indexes spriteSize and
					// spriteFrames in asset-list order.
					int size = Integer.parseInt(context.getResources().getStringArray(R.array.spriteSize)[spriteId]);
					int framesCount = Integer.parseInt(context.getResources().getStringArray(R.array.spriteFrames)[spriteId]);
					// Lowers the target width by j pixels until it divides evenly by the frame
					// count, so each frame is a whole number of pixels wide. With height 1000,
					// size 20 and a 400x100 image, the width is 800; for 3 frames j=2 gives 798.
					// If no j up to 100 fits, the sprite is not added and spriteId stays the same.
					for (int j = 0; j < 101; j++){
							if (isInt((double) (height*size/100*bitmapOptions.outWidth/bitmapOptions.outHeight-j)/framesCount))
							{
								Bitmap bitmap = BitmapFactory.decodeStream(is,null,options);
								// The target height is size percent of the screen height, and the
								// width keeps the image's aspect ratio.
								bitmap = Bitmap.createScaledBitmap(bitmap, height*size/100*bitmapOptions.outWidth/bitmapOptions.outHeight-j, height*size/100, true);
								sprites.add(bitmap);
								spriteId++;
								break;
							}
					}
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        // loading grounds
        try {
			System.gc();
			float bitmapRatio = 0;
			int offsetX = 0;
			int counter = 0;
			String list[] = context.getAssets().list("");
			float screenRatio = (float)width/height;
			Bitmap bitmapX;
			for(int i = 0; i<list.length; i++)
			{
				System.gc();
				if (list[i].contains("background"))
				{
					// counter is the background slot that indexes the background arrays. Slot 1 is
					// skipped in portrait and slot 2 in landscape, and a square screen keeps both.
					if (!((counter == 1 && width<height)||(counter == 2 && width>height)))
					{
						is = context.getAssets().open(list[i]);
						// Stub images are added at their native size with no scaling.
						if (list[i].contains("blank_stub"))
						{
							bitmapX = BitmapFactory.decodeStream(is,null,null);
							grounds.add(bitmapX);
							counter++;			
							is.close();
						}
						else
						{
							BitmapFactory.decodeStream(is, null, bitmapOptions);
							is.reset();
							bitmapRatio = (float) bitmapOptions.outWidth/bitmapOptions.outHeight;
							// Only backgrounds that are static, not tailing and not pendulum are
							// cropped to exactly the screen size.
							if (context.getResources().getStringArray(R.array.backgroundStatic)[counter].equals("true") && context.getResources().getStringArray(R.array.backgroundTailing)[counter].equals("false") && context.getResources().getStringArray(R.array.backgroundPendulum)[counter].equals("false"))
							{
								// The screen is wider than the image, so the image is fitted to
								// the width and cropped at the vertical centre.
								if (screenRatio > bitmapRatio)
								{
									bitmapX = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), width, (int) (width/bitmapRatio), true);
									bitmapX = Bitmap.createBitmap(bitmapX, 0, (int)((width/bitmapRatio-height)/2), width, height);
								}
								else
								{
									// For a 1080x1920 screen and a square image, the image is
									// scaled to 1920x1920 and cropped from x=420.
									bitmapX = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), (int) (bitmapRatio*height), height, true);
									offsetX = (int) ((bitmapRatio*height-width)/2);
									bitmapX = Bitmap.createBitmap(bitmapX, offsetX, 0, width, height);
								}
								grounds.add(bitmapX);
								System.gc();
							}
							else
							{
								// Slot 3 is not cropped. It is twice the screen width in portrait
								// and one screen width in landscape.
								if (counter == 3)
								{
									if (width<height)
									{
										bitmapX = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), width*2, (int) (width*2/bitmapRatio), true);
									}
									else
									{
										bitmapX = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), width, (int) (width/bitmapRatio), true);
									}
									grounds.add(bitmapX);
								}
								else
									if (screenRatio > bitmapRatio)
									{
										bitmapX = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), width, (int) (width/bitmapRatio), true);
										bitmapX = Bitmap.createBitmap(bitmapX, 0, (int)((width/bitmapRatio-height)/2), width, height);
										grounds.add(bitmapX);
									}
									else{
										// Fitted to the screen height, keeping any width beyond
										// the screen.
										bitmapX = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), (int) (bitmapRatio*height), height, true);
										grounds.add(bitmapX);
									}
							System.gc();
							}
							
							// Advances for every background handled, so the slots stay in line
							// with the config arrays.
							counter++;
							is.close();
						}
					}
					else
						// background not meant for the current orientation is skipped
						counter++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();
		return true;
	}
	
	/**
	 * Returns true when the value has no fractional part. The cast truncates toward zero, so
	 * negative values such as -2.0 also pass.
	 */
	private static boolean isInt(double s)
	{
		int x=(int)s;
		return ((s-x)==0);
	}
	
	/**
	 * pos_ground is an index into the full asset list, not into grounds. Names containing
	 * "background" also match "ground". Returns null when nothing matches or reading fails.
	 */
	public Bitmap getBackground(Integer pos_ground, Context context, int width, int height) {
		Bitmap bitmap = null;
		// loading grounds
		try {
			String list[] = context.getAssets().list("");
			float bitmapRatio = 0;
			int offsetX = 0;
			float screenRatio = (float)width/height;
			for(int i = 0; i<list.length; i++)
			{
				if (list[i].contains("ground") && i==pos_ground)
				{
					is = context.getAssets().open(list[i]);
					BitmapFactory.decodeStream(is, null, bitmapOptions);
					is.reset();
					bitmapRatio = (float) bitmapOptions.outWidth/bitmapOptions.outHeight;				
						if (screenRatio > bitmapRatio)
						{
							bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), width, (int) (width/bitmapRatio), true);
							bitmap = Bitmap.createBitmap(bitmap, 0, (int)((width/bitmapRatio-height)/2), width, height);
						}
						else
						{
							bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), (int) (bitmapRatio*height), height, true);
							offsetX = (int) ((bitmapRatio*height-width)/2);
							bitmap = Bitmap.createBitmap(bitmap, offsetX, 0, width, height);
						}
					is.close();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
		
	}
	
	/**
	 * pos counts only drawable fields whose names contain "overlay", in getFields order. Returns
	 * null when there are not enough matches.
	 */
	public Bitmap getOverlay(Context context, int pos, int width, int height) {
		Bitmap bitmap = null;
		int counter = 0;
		{
			// Set here as well, so the first decode reads only the size even if loadResources has
			// not run.
			bitmapOptions.inJustDecodeBounds = true;
			String name = "";
			Field[] fields = R.drawable.class.getFields();
			for(int i=0; i < fields.length; i++)
			{
				if (fields[i].getName().contains("overlay"))
				{
		 			if (counter == pos)
		 			{
		 				name = fields[i].getName();
		 				break;
		 			}
		 			else
		 				counter++;
				}
				
			}
			if (name.isEmpty())
				return bitmap;
			is = context.getResources().openRawResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
			BitmapFactory.decodeStream(is, null, bitmapOptions);
			try {
				is.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
			float screenRatio = (float)width/height;
			float bitmapRatio =(float) bitmapOptions.outWidth/bitmapOptions.outHeight;

			if (screenRatio > bitmapRatio)
			{
				bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), width, (int) (width/bitmapRatio), true);
				bitmap = Bitmap.createBitmap(bitmap, 0, (int)((width/bitmapRatio-height)/2), width, height);
			}
			else{
					bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is,null,options), (int) (bitmapRatio*height), height, true);
					// Fitted to the height and cropped at the horizontal centre.
					bitmap = Bitmap.createBitmap(bitmap, (int) (bitmapRatio*height-width)/2, 0, width, height);
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
