/*
 * Animates one block that slides left into the first column, then drops row by row and finally
 * pushes its value onto MagnetCanvas.gauge. start() sets the value and the number of rows,
 * update() moves the block each tick, and paint() draws it. While it falls it sets the shared
 * Scroller.stopped flag, which lets a waiting Scroller slide back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlidingBlock {	
	public boolean active;
	
	public int stepsLeft;
	public int blockValue;
	public int progress;
	public int x;
	public int state;
	public static int landedState = 1;
	public static int slidingState = 0;
	
	public static int stepSpeed, slideSpeed;	
	
	public SlidingBlock () {
		slideSpeed = 6;
		stepSpeed = 6;
		active = false;
		stepsLeft = 0;
		blockValue = 0;
	}
	
	public final void start (int blockValue, int steps) {
		active = true;
		this.stepsLeft = steps;
		this.blockValue = blockValue;
		progress = 0;
		x = BlockStack.blockWidth;
		
		state = slidingState;
	}
	
	public final void update () {
		if (active) {
			if (state == slidingState) {
				// From x 19 with speed 6 the block moves to 13, 7 and 1, then -5 clamps to 0, so
				// it lands on the fourth update.
				x -= slideSpeed;
				
				if (x <= 0) {
					x = 0;
					state = landedState;
				}
			} else {
				progress += stepSpeed;
				
				// With speed 6 the block crosses a row every 3 updates. It needs steps + 1
				// crossings: the last one leaves stepsLeft at -1, pushes the block value onto
				// the gauge and deactivates.
				if (progress > BlockStack.blockHeight) {
					// On the last row the leftover progress is dropped rather than carried.
					if (stepsLeft == 0) {
						progress = 0;
						if (!Scroller.stopped)
							Scroller.stopped = true;
					} else {
						progress -= BlockStack.blockHeight;
					}
					
					if (stepsLeft > 0) {
						stepsLeft--;
						
						if (!Scroller.stopped)
							Scroller.stopped = true;
					} else {
						stepsLeft--;
						
						MagnetCanvas.gauge.push (blockValue);
						active = false;
					}
				}
			}
		} 
	}
	
	public final void paint (Graphics g) {
		if (active) {		
			
			int spriteRow = 0;
			int rowStart = 0;
			int blockOffsetX = 0;
			
			
			spriteRow = blockValue < 6 ? 0 : 1;
			rowStart = blockValue < 6 ? 1 : 6;
			blockOffsetX = blockValue - rowStart;
			
			// The y adds the remaining rows and progress, so the block descends smoothly. The
			// sprite cell is chosen as in BlockStack.paint().
			g.clipRect(x, 156 - BlockStack.blockHeight * 2 - stepsLeft * BlockStack.blockHeight + progress, BlockStack.blockWidth, BlockStack.blockHeight);
			
			g.drawImage(MagnetCanvas.elementsImage, 
					x - BlockStack.blockWidth * blockOffsetX, 
					156 - BlockStack.blockHeight * 2 - stepsLeft * BlockStack.blockHeight + progress - BlockStack.blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
			
			
			g.setClip (0, 0, 176, 208);
		}
	}
}
