/*
 * Keeps one shared row of numbered blocks that fills from the right, and draws it at the bottom of
 * the screen. The array, size, capacity and block size are static, so every instance and reset()
 * act on the same row. Each instance keeps its own slide-in and blink state. push() stores a value
 * and starts its slide, update() advances the slide each tick, and paint() draws the settled
 * blocks, the sliding block and a frame row beneath them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlockStack {
	/**
	 * Slots fill from index capacity - 1 down toward 0, and -1 marks an empty slot.
	 */
	public static int[] values;
	
	public static int size;
	public static int capacity;
	
	public static boolean full = false;
	
	public int slot, offset;
	public boolean moving;
	public boolean animating;
	
	public boolean ended = false;
		
	public static int blockWidth;
	public static int blockHeight;
	
	public static int speed = 6;
	public int frame;
	public static int frameLimit = 20;
	
	/**
	 * Leaves values and capacity untouched, so the shared array must already have been allocated
	 * by the capacity constructor before push() or paint() runs.
	 */
	public BlockStack () {
		full = false;
		size = 0;
		blockWidth = 19;
		blockHeight = 13;
		speed = 6;
	}
	
	public BlockStack (int capacity) {
		blockWidth = 19;
		blockHeight = 13;
		this.capacity = capacity;
		values = new int [capacity];
		speed = 6;
		
		for (int i = 0; i < capacity; i++)
			values[i] = -1;
		
		size = 0;
		full = false;
	}
	
	public static void reset() {		
		for (int i = 0; i < capacity; i++)
			values[i] = -1;
		
		size = 0;
		full = false;
	}
	
	/**
	 * The newest value goes left of the earlier ones: with capacity 5 the first push fills index 4
	 * and the second fills index 3. Zeroing slot and offset starts the new block's slide at the
	 * left edge.
	 */
	public final void push(int value) {
		slot = 0;
		offset = 0;
		moving = true;
		
		values[capacity - size - 1] = value;
		size++;
		
		full = size >= capacity;
	}
	
	/**
	 * Empty slots take part in the comparison, so a row that is entirely empty also returns true.
	 */
	public static boolean allEqual () {
		for (int i = 1; i < values.length; i++)
			if (values[i] - values[i - 1] != 0) return false;
		
		return true;
	}
	
	/**
	 * The target slot is capacity - size, which is the new block's index. Once offset passes
	 * blockWidth the block moves one slot and keeps the overshoot (24 - 19 = 5 with speed 6).
	 * Passing blockWidth while already at the target stops the slide, and paint() then draws the
	 * block settled.
	 */
	public final void update() {
		if (moving) {
			offset += speed;
			
			if (offset > blockWidth) {
				offset = slot > capacity - size ? 0 : offset - blockWidth;
				
				if (slot < capacity - size) {
					slot ++; 
				} else {
					moving = false;
				}
			}
		}
	}
    
	/**
	 * Each cell is drawn by clipping to one block-sized rectangle and shifting the whole sprite
	 * sheet so the wanted cell lands inside it. The clip is then reset to the full 176x208 screen,
	 * because clipRect only narrows the current clip.
	 */
	public final void paint(Graphics g) {
		// values below 6 use the first sprite row, the others the second row
		int spriteRow = 0;
		int rowStart = 0;
		
		int blockOffsetX = 0;
		
		int i = 0;
		g.setClip (0, 0, 176, 208);
		
		if (!animating) {
			if (!moving) {
				for (i = capacity - 1; i > capacity - size - 1; i--) {
					spriteRow = values[i] < 6 ? 0 : 1;
					rowStart = values[i] < 6 ? 1 : 6;
					// Value 3 gives row 0, column 2, and value 7 gives row 1, column 1. The image
					// is shifted left by that many block widths.
					blockOffsetX = values[i] - rowStart;
					
					g.clipRect(blockWidth * (i + 1), 156 - blockHeight, blockWidth, blockHeight);
					
					g.drawImage(MagnetCanvas.elementsImage, 
							blockWidth * (i + 1) - blockWidth * blockOffsetX, 
							156 - blockHeight - blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
					
					
					g.setClip (0, 0, 176, 208);
				}
			} else {
				// Stops one index short so the newest block is not drawn settled. The loop leaves
				// i at capacity - size, which the sliding draw below uses.
				for (i = capacity - 1; i > capacity - size; i--) {
					spriteRow = values[i] < 6 ? 0 : 1;
					rowStart = values[i] < 6 ? 1 : 6;
					blockOffsetX = values[i] - rowStart;
					
					g.clipRect(blockWidth * (i + 1), 156 - blockHeight, blockWidth, blockHeight);					
					g.drawImage(MagnetCanvas.elementsImage, 
							blockWidth * (i + 1) - blockWidth * blockOffsetX, 
							156 - blockHeight - blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
					
					
					g.setClip (0, 0, 176, 208);
				}
				
				// the block that is still sliding in
				spriteRow = values[i] < 6 ? 0 : 1;
				rowStart = values[i] < 6 ? 1 : 6;
				blockOffsetX = values[i] - rowStart;
				
				g.clipRect(blockWidth * slot + offset, 156 - blockHeight, blockWidth, blockHeight);
				
				g.drawImage(MagnetCanvas.elementsImage, 
						blockWidth * slot + offset - blockWidth * blockOffsetX, 
						156 - blockHeight - blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
				
				
				g.setClip (0, 0, 176, 208);
			}
		} else {
			// Blinks the settled blocks by drawing them only on odd frames, until frame reaches
			// frameLimit.
			if (frame % 2 != 0) {
				for (i = capacity - 1; i > capacity - size - 1; i--) {
					spriteRow = values[i] < 6 ? 0 : 1;
					rowStart = values[i] < 6 ? 1 : 6;
					blockOffsetX = values[i] - rowStart;
					
					g.clipRect(blockWidth * (i + 1), 156 - blockHeight, blockWidth, blockHeight);
					
					g.drawImage(MagnetCanvas.elementsImage, 
							blockWidth * (i + 1) - blockWidth * blockOffsetX, 
							156 - blockHeight - blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
					
					
					g.setClip (0, 0, 176, 208);
				}
			}
			
			frame ++;
			if (frame >= frameLimit)
				animating = false;
		}
		
		// frame row beneath the blocks
		g.clipRect(blockWidth, 156 - blockHeight, blockWidth, blockHeight);	
		// The frame uses three cells of the sheet's third row: the left cap at column 0, the
		// middle piece at column 1 for slots 1 to capacity - 2, and the right cap at column 2 for
		// the last slot.
		g.drawImage(MagnetCanvas.elementsImage, blockWidth, 156 - blockHeight * 3, Graphics.TOP | Graphics.LEFT);
		g.setClip (0, 0, 176, 208);

		for (i = 1; i < capacity - 1; i++) {
			g.clipRect(blockWidth + blockWidth * i, 156 - blockHeight, blockWidth, blockHeight);
			g.drawImage(MagnetCanvas.elementsImage, 0 + i * blockWidth, 156 - blockHeight * 3, Graphics.TOP | Graphics.LEFT);
			g.setClip (0, 0, 176, 208);
		}

		g.clipRect(blockWidth + blockWidth * (capacity - 1), 156 - blockHeight, blockWidth, blockHeight);	
		g.drawImage(MagnetCanvas.elementsImage, blockWidth + blockWidth * (capacity - 1) - blockWidth * 2, 156 - blockHeight * 3, Graphics.TOP | Graphics.LEFT);
		g.setClip (0, 0, 176, 208);
	}	
	
	/**
	 * Digits are 21 px apart starting at x 90.
	 */
	public static void drawNumbers (Graphics g, int[] values) {
		int i;
		for (i = 0; i < values.length; i++) {
			g.drawString(values[i] + "" , 
				90 + i * (blockWidth + 2), 
				MagnetCanvas.creditsY - 33, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	/**
	 * The menu values are spaced 24 px apart. The cursor underline is hidden while
	 * MagnetCanvas.digitLocked is set, and Exit turns yellow in that case.
	 */
	public static void drawMenu (Graphics g, int[] menu, int cursor) {
		g.setColor (0, 0, 0);
		g.fillRect (38, 100, 100, blockHeight + 60);
		
		g.setColor (255, 255, 255);		
		g.drawRect (38, 100, 100, blockHeight + 60);
		
		for (int i = 0; i < menu.length; i++) {
			g.drawString(menu[i] + "" , 
					52 + i * (blockWidth + 5), 
					100 + 4, Graphics.TOP | Graphics.HCENTER);
			}
		
		if (!MagnetCanvas.digitLocked) {
			g.setColor (255, 255, 255);
			g.fillRect (42 + cursor * (blockWidth + 5), 100 + blockHeight + 10, blockWidth, 5);
		}
		
		if (MagnetCanvas.digitLocked) {
			g.setColor (255, 255, 0);
		} else {
			g.setColor (255, 255, 255);
		}
		
		g.drawString("Exit" , 
				88, 
				160, Graphics.BASELINE | Graphics.HCENTER);
	}
}
