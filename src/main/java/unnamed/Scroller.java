/*
 * Animates one block-sized sprite at the left edge that moves between rows and slides sideways.
 * raise() and lower() change level and start offsetY one row away, so step() eases the sprite back
 * to 0. enter() starts a slide out that waits at full width until the shared stopped flag, which
 * SlidingBlock sets, lets the sprite slide back and hide. paint() places the sprite from level,
 * offsetX and offsetY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Scroller {
	public int level; //up/down scrolling units
	
	public int offsetX, offsetY; //actual offsets. nonzero if scrolling.
	public int mode; // 0 raise, 1 lower, 2 slide out, 3 slide back
	
	public boolean moving; //if is scrolling, add some increase to progress.
	public boolean visible;
	
	
	public static boolean stopped;
	
	public static int stepSize = 0;
	
	public Scroller() {
		level = 0;		
		offsetY = 0;
		moving = false;
		visible = false;
		
		// With blockWidth 19 this gives 3 px. If no BlockStack has yet set blockWidth, the step is
		// 0.
		stepSize = BlockStack.blockWidth / 5;
	}
	
	public final void raise() {
		level++;
		mode = 0;
	
		moving = true;
		offsetY = BlockStack.blockHeight;
	}
	
	public final void lower() {
		level--;
		mode = 1;
		
		moving = true;
		offsetY = -BlockStack.blockHeight;
	}
	
	public final void enter () {
		moving = true;
		offsetX = 0;
		mode = 2;
		stopped = false;
		visible = true;
	}
	
	/**
	 * After raise(), offsetY goes 13, 10, 7, 4, 1, then -2 clamps to 0 and stops. The mode checks
	 * run in sequence, so mode 2 can become mode 3 and start returning within the same call.
	 */
	public final void step() {
		if (moving) {
			if (mode == 0) {
				offsetY -= stepSize;
				
				if (offsetY <= 0) {
					offsetY = 0;
					moving = false;
				}
			}
			
			if (mode == 1) {
				offsetY += stepSize;
				
				if (offsetY >= 0) {
					offsetY = 0;
					moving = false;
				}
			}
			
			if (mode == 2) {
				offsetX += stepSize;
				
				if (offsetX >= BlockStack.blockWidth) {
					offsetX = BlockStack.blockWidth;
					mode = 3;
				}
			}
			
			if (mode == 3 && stopped) {
				offsetX -= stepSize;
				
				if (offsetX <= 0) {
					offsetX = 0;
					moving = false;
					visible = false;
				}
			}
		}
	}
	
	public final void paint(Graphics g) {
		// The hidden and visible states draw different cells of the sheet's third row, at columns
		// 3 and 4.
		if (!visible) {
			g.clipRect(-offsetX, 156 - BlockStack.blockHeight * 2 - level * BlockStack.blockHeight + offsetY, BlockStack.blockWidth, BlockStack.blockHeight);	
			g.drawImage(MagnetCanvas.elementsImage, -offsetX - BlockStack.blockWidth * 3, 156 - BlockStack.blockHeight * 2 - level * BlockStack.blockHeight + offsetY - BlockStack.blockHeight * 2, Graphics.TOP | Graphics.LEFT);
			g.setClip (0, 0, 176, 208);
		} else {
			g.clipRect(-offsetX, 156 - BlockStack.blockHeight * 2 - level * BlockStack.blockHeight + offsetY, BlockStack.blockWidth, BlockStack.blockHeight);	
			g.drawImage(MagnetCanvas.elementsImage, -offsetX - BlockStack.blockWidth * 4, 156 - BlockStack.blockHeight * 2 - level * BlockStack.blockHeight + offsetY - BlockStack.blockHeight * 2, Graphics.TOP | Graphics.LEFT);
			g.setClip (0, 0, 176, 208);
		}
	}
}
