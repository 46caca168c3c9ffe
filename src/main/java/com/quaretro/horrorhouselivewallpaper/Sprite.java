/*
 * An animated sprite strip that moves and draws itself on a wallpaper canvas. The constructor
 * reads per-layer settings from string arrays indexed by layerID: movement power and direction,
 * frame delay, frame count and type. Each render call advances the frame when its delay has
 * passed, moves the sprite in fixed 40 ms steps, then draws the current frame with optional
 * scaling and rotation. The Point passed in is kept as is and changed in place, and the setters
 * let other code redirect the sprite between calls.
 */
package com.quaretro.horrorhouselivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite {

		/**
		 * Time in ms of the last frame change.
		 */
		private long timer = 0;
		private long frameLifeTime = 0;

		/**
		 * While tempCounter is above zero, movement uses these directions at double speed, and
		 * tempCounter drops by one each step.
		 */
		private int tempYDirection = 0;
		private int tempXDirection = 0;
		private int tempCounter  = 0;

		private int layerID;
		
		private int frameCount = 1;
		private int frameCurrent = 0;
		private int spriteWidth = 0;
		private int spriteHeight = 0;

		private int yDirection;
		private int xDirection;
		private int yDelta;
		private int xDelta;
		private Point position;
		private boolean rotate;
		private Rect drawRect;
		private Bitmap spriteBitmap;
		private float angleCurrent;
		private int displayHeight;
		private boolean pendulum;
		private int angleRatio;
		private long moveTimer;
		private Random randomGenerator = new Random();
		private boolean trajectoryRandom = false;
		
		/**
		 * Drawing scale for random-trajectory sprites, from 0.5 to 1.0.
		 */
		private float scaleRatio;
		
		private int[] directions = {-1,1,};



		public Sprite(Context context, int layerID, Bitmap spriteBitmap, Point position, float scale, int deviceWidth, int deviceHeight) {

			this.layerID = layerID;
			this.displayHeight = deviceHeight;
			this.scaleRatio = 1;
			moveTimer = 0;
			// A non-empty position entry gives fixed settings. Without one, only random-trajectory
			// layers read settings, and the rest keep zero movement and zero frame delay.
			if (context.getResources().getStringArray(R.array.spritePosition)[layerID].length()>0)
			{
				try {
					yDelta = Integer.valueOf(context.getResources().getStringArray(R.array.gravityPower)[layerID]);
				} catch (Exception e) {
					yDelta = 0;
				}
				try {
					xDelta = Integer.valueOf(context.getResources().getStringArray(R.array.windPower)[layerID]);
				} catch (Exception e) {
					xDelta = 0;
				}
				try {
					frameLifeTime = Integer.valueOf(context.getResources().getStringArray(R.array.frameDelay)[layerID]);
				} catch (Exception e) {
				}
			}
			else
			{
				if (Boolean.valueOf(context.getResources().getStringArray(R.array.trajectoryRandom)[layerID]))
				{
					trajectoryRandom = true;
					// nextInt(6)+5 gives 5 to 10, so the scale is 0.5 to 1.0.
					scaleRatio = ((float)(randomGenerator.nextInt(6)+5)/10);
					try {
						yDelta = Integer.valueOf(context.getResources().getStringArray(R.array.gravityPower)[layerID]);
					} catch (Exception e) {
						yDelta = 0;
					}
					try {
						xDelta = Integer.valueOf(context.getResources().getStringArray(R.array.windPower)[layerID]);
					} catch (Exception e) {
						xDelta = 0;
					}
					// Only nonzero powers get the random extra 0 or 1.
					if (yDelta != 0)
						yDelta += randomGenerator.nextInt(2);
					if (xDelta != 0)
						xDelta += randomGenerator.nextInt(2);
					
					try {
						// Adds 0 to 99 ms so sprites of the same layer do not change frame in
						// step.
						frameLifeTime = Integer.valueOf(context.getResources().getStringArray(R.array.frameDelay)[layerID]) + randomGenerator.nextInt(100);
					} catch (Exception e) {
					}
				}
			}
			
			angleRatio = 1;
			if (context.getResources().getStringArray(R.array.spriteType)[layerID].equals("rotate"))
			{
				rotate = true;
			}
			else
				if (context.getResources().getStringArray(R.array.spriteType)[layerID].equals("pendulum"))
				{
					pendulum = true;
				}
			try {
				xDirection = Integer.valueOf(context.getResources().getStringArray(R.array.windDirection)[layerID]);
			} catch (Exception e) {
				xDirection = 0;
			}
			
			try {
				yDirection = Integer.valueOf(context.getResources().getStringArray(R.array.gravityDirection)[layerID]);
			} catch (Exception e) {
				yDirection = 0;
			}
			try {
				frameCount = Integer.valueOf(context.getResources().getStringArray(R.array.spriteFrames)[layerID]);
			} catch (Exception e) {
			}
			
			this.position = position;
			this.spriteBitmap = spriteBitmap;
			spriteHeight = spriteBitmap.getHeight();
			// Rounds half up, so a 798-pixel strip with 3 frames gives 266-pixel frames.
			this.spriteWidth = round((double) spriteBitmap.getWidth() / frameCount);
			drawRect = new Rect(0, 0, spriteWidth, spriteHeight);

		}

		/**
		 * Heading in degrees from the movement vector, taken to 0..359 and then shifted by 90.
		 * Moving right gives 90 and moving down gives 180.
		 */
		private int getAngle()
		{
			int angleD;
			if (tempCounter>0)
				angleD = (int) Math.toDegrees(Math.atan2(yDelta*tempYDirection, xDelta*tempXDirection));
			else
				angleD = (int) Math.toDegrees(Math.atan2(yDelta*yDirection, xDelta*xDirection));

		    if(angleD < 0){
		    	angleD += 360;
		    }
		    return angleD + 90;
		}

		/**
		 * Rounds half up for non-negative values.
		 */
		private int round(double value) {
		    int intPart = (int)value;
		    return (value - intPart < 0.5)? intPart : intPart+1;
		    }

		public void render(Canvas canvas, int xPixelOffset) {
			
			long now = System.currentTimeMillis();
			// The frame advances at most once per call, whatever the time gap.
			if (now > (timer + frameLifeTime)) {
				timer = now;
				// updating current frame
				frameCurrent++;
				if (frameCurrent >= frameCount) {
					frameCurrent = 0;
				}
			}

			// Selects the current frame's slice of the horizontal strip.
			drawRect.left = frameCurrent * spriteWidth;
			drawRect.right = drawRect.left + spriteWidth;
			
			now = System.currentTimeMillis();
			// Steps are not made up, so a long gap still moves the sprite only once.
			if (now > (moveTimer + 40)) {
				moveTimer = now;
				if (tempCounter>0)
				{
					position.x += tempXDirection*xDelta*2;
					position.y += tempYDirection*yDelta*2;
					tempCounter--;
				}
				else
				{
					position.x += xDirection*xDelta;
					position.y += yDirection*yDelta;
				}
				// A pendulum swings between -90 and 90 by flipping angleRatio, and a rotating
				// sprite wraps back to 0 at ±360.
				if (pendulum)
				{
					if (angleCurrent >= 90)
						angleRatio = -1;
						else
						{
							if (angleCurrent <= -90)
								angleRatio= 1;
						}
				}
				else
					if (rotate)
					{
						if (angleCurrent >= 360 || angleCurrent <= -360)
							angleCurrent = 0;
					}
				// Layer 0 never changes direction at random.
				if (layerID !=0)
					trajectoryRandom();
			}
			
			// xPixelOffset shifts only the drawing, not the stored position.
			Rect destRect = new Rect(position.x+xPixelOffset, position.y, position.x+xPixelOffset+spriteWidth, position.y+spriteHeight);
			canvas.save();
			if (trajectoryRandom)
				canvas.scale(scaleRatio, scaleRatio, position.x+xPixelOffset, position.y + spriteHeight / 2);
			if (pendulum || rotate)
			{
				// The angle changes by 1 or 2 degrees on each render call rather than each
				// movement step, so turning speed follows the frame rate.
				angleCurrent += angleRatio*(randomGenerator.nextInt(2)+1);
				canvas.rotate(angleCurrent, position.x+xPixelOffset + spriteWidth / 2, position.y + spriteHeight / 2);
			}
			canvas.drawBitmap(spriteBitmap, drawRect, destRect, null);
			// Undoes the scale and rotation so later draws on this canvas are not affected.
			canvas.restore();
		}

		private void trajectoryRandom() {
			// There is a 1-in-50 chance per step, and only for layer IDs below 50. The new
			// direction is -1 or 1.
			if (trajectoryRandom && randomGenerator.nextInt(50) == layerID)
			{
				xDirection = directions[randomGenerator.nextInt(2)];
			}
		}
		
		/**
		 * There is a 1-in-20 chance, and only for layer IDs below 20. When xDirection comes out 0,
		 * yDirection is forced to ±1 so the sprite keeps moving.
		 */
		private void trajectoryButterfly() {
			if (randomGenerator.nextInt(20) == layerID)
			{
				xDirection = randomGenerator.nextInt(3)-1;
				if (xDirection == 0)
				{
					yDirection = directions[randomGenerator.nextInt(2)];
				}
				else
					yDirection = randomGenerator.nextInt(3)-1;
			}
		}

		public int getLayerID() {
			return layerID;
		}
		
		public Point getPosition() {
			return position;
		}
		
		/**
		 * Replaces the Point, while the X and Y setters below change the current one in place.
		 */
		public void setPosition(Point p) {
			position = p;
		}
		
		public int getYPosition() {
			return position.y;
		}
		public int getXPosition() {
			return position.x;
		}
		public void setYPosition(int y) {
			position.y = y;
		}
		public void setXPosition(int x) {
			position.x = x;
		}
		
		public int getWidth() {
			return spriteWidth;
		}
		
		public int getHeight() {
			return spriteHeight;
		}

		public void setTempYDirection(int tempYDirection) {
			this.tempYDirection = tempYDirection;
		}
		
		public int getYDirection() {
			return yDirection;
		}
		
		public void setYDirection(int y) {
			yDirection = y;
		}

		public void setTempXDirection(int tempXDirection) {
			this.tempXDirection = tempXDirection;
		}

		/**
		 * The number of 40 ms steps the temporary directions last.
		 */
		public void setTempCounter(int tempCounter) {
			this.tempCounter = tempCounter;
		}

		public boolean isTrajectoryRandom() {
			return trajectoryRandom;
		}

		public int getXDirection() {
			return xDirection;
		}

		public void setXDirection(int xDirection) {
			this.xDirection = xDirection;
		}

		public int getYDelta() {
			return yDelta;
		}

		public void setYDelta(int yDelta) {
			this.yDelta = yDelta;
		}

		public void setXDelta(int xDelta) {
			this.xDelta = xDelta;
		}
}
