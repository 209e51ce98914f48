/*
 * Checks the game's objects outside the emulator by calling their constructors and methods
 * directly. Each moving part is stepped with tick, update or step until its flag clears.
 * Constructors fill static arrays, and Scroller.stopped is static too, so each test builds its own
 * objects and sets the flags it depends on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: the board, the gauge, the failure bar, the magnet and the falling
 * block, each driven tick by tick.
 */
public class RulesTest {

	@Before
	public void newGauge() {
		// SlidingBlock lands its block in this gauge, so every test starts with an empty one of
		// three slots.
		MagnetCanvas.gauge = new BlockStack(3);
	}

	@Test
	public void boardStartsWithInnerLenOfEachKind() {
		// MagnetCanvas.random is static and shared, so the real generator is kept and put back in
		// finally.
		Random plain = MagnetCanvas.random;
		// the second board is built from the largest int alone, the top of the range
		Random[] draws = {plain, new Random() {
			public int nextInt() {
				return Integer.MAX_VALUE;
			}
		}};
		try {
			for (Random random : draws) {
				MagnetCanvas.random = random;
				new ColumnStack(3, 11, 3);
				assertArrayEquals(new int[] {3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0}, ColumnStack.columnFill);
				int[] kinds = new int[4];
				for (int i = 0; i < 11; i++) {
					for (int j = 0; j < 3; j++) {
						kinds[ColumnStack.cells[i][j]]++;
					}
				}
				// Of 11 × 3 = 33 cells, nine hold blocks (three of each kind), and the other 24
				// are 0.
				assertArrayEquals(new int[] {24, 3, 3, 3}, kinds);
			}
		} finally {
			MagnetCanvas.random = plain;
		}
	}

	@Test
	public void pickRemovesTheFirstBlockAndALongerNextRowSlidesDown() {
		ColumnStack board = new ColumnStack(3, 11, 3);
		ColumnStack.cells[0] = new int[] {1, 2, 3};
		ColumnStack.cells[1] = new int[] {4, 5, 6};
		ColumnStack.cells[2] = new int[] {7, 8, 0};
		ColumnStack.columnFill[2] = 2;
		// Picking returns column 0's first block, 1; column 0 then closes up to {2, 3}. Because
		// column 1 (three blocks) is longer than column 2 (two), column 1's last block, 6, slides
		// down into it.
		assertEquals(1, board.pickTop(0));
		while (board.animating) {
			board.tick();
		}
		assertArrayEquals(new int[] {2, 3, 6}, ColumnStack.cells[0]);
		assertArrayEquals(new int[] {4, 5, 0}, ColumnStack.cells[1]);
		assertArrayEquals(new int[] {7, 8, 0}, ColumnStack.cells[2]);
		assertArrayEquals(new int[] {3, 2, 2}, new int[] {ColumnStack.columnFill[0],
				ColumnStack.columnFill[1], ColumnStack.columnFill[2]});
	}

	@Test
	public void pushItemsRefusesWhileTheLastRowHoldsBlocks() {
		ColumnStack board = new ColumnStack(3, 11, 2);
		int[] first = ColumnStack.cells[0].clone();
		// With a block in the last column, pushItems returns false and leaves every cell as it
		// was.
		ColumnStack.columnFill[10] = 1;
		assertFalse(board.pushItems(new int[] {1, 2, 3}));
		assertArrayEquals(first, ColumnStack.cells[0]);

		ColumnStack.columnFill[10] = 0;
		// The new row becomes column 0 and the existing columns move up one, so three columns are
		// filled instead of two.
		assertTrue(board.pushItems(new int[] {1, 2, 3}));
		assertArrayEquals(new int[] {1, 2, 3}, ColumnStack.cells[0]);
		assertArrayEquals(first, ColumnStack.cells[1]);
		assertArrayEquals(new int[] {3, 3, 3, 0}, new int[] {ColumnStack.columnFill[0],
				ColumnStack.columnFill[1], ColumnStack.columnFill[2], ColumnStack.columnFill[3]});

		// a shorter row leaves no block of the row that moved up
		assertTrue(board.pushItems(new int[] {4}));
		assertArrayEquals(new int[] {4, 0, 0}, ColumnStack.cells[0]);
		assertArrayEquals(new int[] {1, 2, 3}, ColumnStack.cells[1]);
		assertEquals(1, ColumnStack.columnFill[0]);
	}

	@Test
	public void gaugeFillsFromTheRightAndMatchesOnlyEqualBlocks() {
		BlockStack gauge = MagnetCanvas.gauge;
		gauge.push(2);
		// The first block goes into the rightmost slot, and empty slots hold -1.
		assertArrayEquals(new int[] {-1, -1, 2}, BlockStack.values);
		while (gauge.moving) {
			gauge.update();
		}
		assertEquals(2, gauge.slot);
		gauge.push(2);
		assertFalse(BlockStack.full);
		gauge.push(2);
		assertTrue(BlockStack.full);
		assertTrue(BlockStack.allEqual());

		// reset empties the gauge for a second fill.
		BlockStack.reset();
		gauge.push(2);
		gauge.push(7);
		gauge.push(2);
		assertTrue(BlockStack.full);
		assertFalse(BlockStack.allEqual());
	}

	@Test
	public void barIsFullOnlyPastMaxCount() {
		ProgressBar bar = new ProgressBar();
		for (int i = 0; i < ProgressBar.maxCount; i++) {
			bar.increment();
		}
		assertFalse(bar.isFull());
		bar.increment();
		assertTrue(bar.isFull());
	}

	@Test
	public void magnetRisesAndSlidesBackOnlyOnceStopped() {
		Scroller magnet = new Scroller();
		magnet.raise();
		assertEquals(1, magnet.level);
		while (magnet.moving) {
			magnet.step();
		}
		// raise adds one level at once; when the motion is over, the vertical offset is back at 0.
		assertEquals(0, magnet.offsetY);

		magnet.enter();
		for (int i = 0; i < 20; i++) {
			magnet.step();
		}
		// Twenty steps are enough for the magnet to reach mode 3 at one block's width, where it
		// waits until stopped is set.
		assertEquals(3, magnet.mode);
		assertEquals(BlockStack.blockWidth, magnet.offsetX);
		Scroller.stopped = true;
		while (magnet.moving) {
			magnet.step();
		}
		assertEquals(0, magnet.offsetX);
		assertFalse(magnet.visible);
	}

	@Test
	public void fallingBlockLandsInTheGaugeOnce() {
		SlidingBlock block = new SlidingBlock();
		// Clears the shared flag that the magnet test left set.
		Scroller.stopped = false;
		block.start(4, 2);
		while (block.active) {
			block.update();
		}
		// A block started with value 4 and slot 2 ends at x 0 with the count past zero, sets
		// stopped, and lands in slot 2.
		assertEquals(0, block.x);
		assertEquals(-1, block.stepsLeft);
		assertTrue(Scroller.stopped);
		assertArrayEquals(new int[] {-1, -1, 4}, BlockStack.values);
		block.update();
		// A further update after landing adds nothing, so the gauge still holds one block.
		assertEquals(1, BlockStack.size);
	}
}
