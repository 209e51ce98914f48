/*
 * Drives the real game in the emulator and checks it only through its static fields. Each key goes
 * through the display's queue and is then polled until the canvas has read it. press, serially and
 * waitFor carry every step. The menu, password and play helpers string presses together, and
 * writeBoard, waitIdle, moveMagnetTo and pick set up and play boards. MagnetCanvas, ColumnStack
 * and BlockStack hold static state that outlives each test, so every test has to leave the game
 * where the next one expects it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mid.sound.Sound;

import framework.AppHost;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Plays the MIDlet in MicroEmulator's headless runner, one test a job of shared/jobs.md. The game
 * state is static and the emulator boots once, so each test starts and ends on the main menu, and
 * Exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	/**
	 * The number keys the canvas reads; flagOf maps each one back to the static flag it sets.
	 */
	static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, PAUSE = Canvas.KEY_NUM0;

	static Display display;
	/**
	 * Set once in boot and shared by every test, since the emulator boots only once.
	 */
	static MagnetCanvas canvas;

	@BeforeClass
	public static void boot() {
		System.setProperty("java.awt.headless", "true");
		// The system class loader loads the MIDlet, so the MagnetCanvas statics these tests read
		// are the same ones the game writes.
		Headless.main(new String[] {"--appclassloader", "system", "unnamed.Main"});
		display = Display.getDisplay(AppHost.midlet);
		// The display has no current screen until startGame shows the canvas.
		waitFor("the canvas to be current", () -> display.getCurrent() != null);
		canvas = (MagnetCanvas) display.getCurrent();
	}

	/**
	 * Polls every millisecond for up to 20 seconds; fail throws an AssertionError, which ends the
	 * loop.
	 */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	// Keys go through the display's queue, between two paints, as the emulator sends them; each
	// press waits until a paint has read its flag.
	static void press(int... keys) {
		for (int key : keys) {
			serially(() -> canvas.keyPressed(key));
			// For PAUSE the wait ends once the pause menu is open, so pressing PAUSE while it is
			// already open returns at once.
			waitFor("key " + key + " to be read", () -> !flagOf(key));
		}
	}

	// runs the change between two paints and waits until it has run
	static void serially(Runnable change) {
		// A one-element array lets the lambda, which runs on the display's thread, report back,
		// since lambdas capture only effectively final locals.
		boolean[] done = {false};
		display.callSerially(() -> {
			change.run();
			done[0] = true;
		});
		waitFor("the display's queue", () -> done[0]);
	}

	static boolean flagOf(int key) {
		switch (key) {
			case UP: return MagnetCanvas.upPressed;
			case DOWN: return MagnetCanvas.downPressed;
			case LEFT: return MagnetCanvas.leftPressed;
			case RIGHT: return MagnetCanvas.rightPressed;
			case FIRE: return MagnetCanvas.firePressed;
			// Only PAUSE reaches this branch in these tests, and it counts as read once the pause
			// menu is open.
			default: return !canvas.pauseMenuOpen;
		}
	}

	static void pressTimes(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	static void openMenuEntry(int index) {
		assertEquals(2, MagnetCanvas.state);
		// Job02 shows that UP stops at entry 0, so five presses reach the top from any of the six
		// entries. Then DOWN counts to the index; for index 3 that is five UPs and three DOWNs.
		pressTimes(UP, 5);
		pressTimes(DOWN, index);
		press(FIRE);
	}

	static void enterPassword(int... digits) {
		openMenuEntry(1);
		for (int i = 0; i < 4; i++) {
			// This is how many UP presses turn the shown digit into the wanted one. Adding 10
			// keeps the result non-negative, since Java's % keeps the sign of the dividend: from 9
			// to 1 it is (1 - 9 + 10) % 10 = 2.
			pressTimes(UP, (digits[i] - MagnetCanvas.passwordDigits[i] + 10) % 10);
			if (i < 3) {
				press(RIGHT);
			}
		}
		press(FIRE);
	}

	// from play: the pause menu's Exit leads to the title, Fire to the main menu
	static void quitToMenu() {
		// The two DOWNs go past Sound to Exit.
		press(PAUSE, DOWN, DOWN, FIRE);
		assertEquals(1, MagnetCanvas.state);
		press(FIRE);
		assertEquals(2, MagnetCanvas.state);
	}

	static void startStage11() {
		openMenuEntry(0);
		// Confirms the character shown first; job07 shows that FIRE on the character screen goes
		// straight to play.
		press(FIRE);
		assertEquals(8, MagnetCanvas.state);
	}

	// replaces the built board by the given rows, between two paints
	static void writeBoard(int[]... rows) {
		serially(() -> {
			for (int i = 0; i < ColumnStack.columnCount; i++) {
				// Columns past the given rows are emptied; a row longer than its column's array
				// makes arraycopy throw.
				int[] row = i < rows.length ? rows[i] : new int[0];
				// A fresh array has every cell at 0, so no block from the built board is left past
				// the row's end.
				ColumnStack.cells[i] = new int[ColumnStack.cells[i].length];
				System.arraycopy(row, 0, ColumnStack.cells[i], 0, row.length);
				ColumnStack.columnFill[i] = row.length;
			}
		});
	}

	static void waitIdle() {
		// All five motions must be over before the next key has a known effect.
		waitFor("the board to be still", () -> !MagnetCanvas.magnet.moving
				&& !MagnetCanvas.board.animating && !MagnetCanvas.gauge.moving
				&& !MagnetCanvas.gauge.animating && !MagnetCanvas.pulledBlock.active);
	}

	static void moveMagnetTo(int level) {
		while (MagnetCanvas.magnet.level != level) {
			waitIdle();
			// One press per loop, each from a still board, until the level matches.
			press(MagnetCanvas.magnet.level < level ? UP : DOWN);
		}
	}

	static void pick(int times) {
		for (int i = 0; i < times; i++) {
			waitIdle();
			int size = BlockStack.size;
			press(FIRE);
			// Leaving play also ends the wait, because the last pick of a stage or a loss may
			// never change the gauge in play.
			waitFor("the block to land", () -> BlockStack.size != size || MagnetCanvas.state != 8);
		}
	}

	@Test
	public void job01_startShowsLogoThenTitle() {
		// The logo shows only on the first boot, so this holds only because job01 sorts first.
		assertEquals(0, MagnetCanvas.state);
		waitFor("the title", () -> MagnetCanvas.state == 1);
		boolean blink = canvas.blinkOn;
		// A change of blinkOn shows that the title's timer is running.
		waitFor("Press 5/Fire to blink", () -> canvas.blinkOn != blink);
		press(FIRE);
		assertEquals(2, MagnetCanvas.state);
	}

	@Test
	public void job02_menuMovesBetweenItsEndsAndOpens() {
		press(UP);
		assertEquals(0, MagnetCanvas.menuIndex);
		// Six DOWNs from 0 stop at 5, so both ends of the menu clamp.
		pressTimes(DOWN, 6);
		assertEquals(5, MagnetCanvas.menuIndex);
		pressTimes(UP, 4);
		assertEquals(1, MagnetCanvas.menuIndex);
		press(FIRE);
		assertEquals(3, MagnetCanvas.state);
		// LEFT on the first digit locks it (see job06), and FIRE then leaves the password screen.
		press(LEFT, FIRE);
		assertEquals(2, MagnetCanvas.state);
	}

	@Test
	public void job03_optionsToggleSound() {
		boolean sound = canvas.soundOn;
		openMenuEntry(2);
		assertEquals(1, MagnetCanvas.menuLevel);
		press(UP, FIRE);
		assertEquals(!sound, canvas.soundOn);
		press(FIRE);
		assertEquals(sound, canvas.soundOn);
		press(DOWN, FIRE);
		assertEquals(0, MagnetCanvas.menuLevel);
	}

	@Test
	public void job04_creditsAndHelpSlideInAndReturn() {
		for (int entry = 3; entry <= 4; entry++) {
			openMenuEntry(entry);
			assertEquals(entry + 1, MagnetCanvas.state);
			waitFor("the panel", () -> MagnetCanvas.creditsY == 208);
			press(FIRE);
			assertEquals(2, MagnetCanvas.state);
		}
	}

	@Test
	public void job06_passwordDigitsWrongCodeExitAndRightCode() {
		openMenuEntry(1);
		press(LEFT);
		assertTrue(MagnetCanvas.digitLocked);
		// Digits wrap both ways: DOWN from 0 gives 9, and UP from 9 gives 0.
		press(LEFT, DOWN);
		assertEquals(9, MagnetCanvas.passwordDigits[0]);
		press(UP);
		assertEquals(0, MagnetCanvas.passwordDigits[0]);
		// Digit 0 goes to 1 and digit 1 to 2; a wrong code keeps the screen open.
		press(UP, RIGHT, UP, UP, FIRE);
		assertEquals(3, MagnetCanvas.state);
		assertArrayEquals(new int[] {1, 2, 0, 0}, MagnetCanvas.passwordDigits);
		// RIGHT past the last digit locks it, and FIRE then leaves and clears every digit.
		press(RIGHT, RIGHT, RIGHT);
		assertTrue(MagnetCanvas.digitLocked);
		press(FIRE);
		assertEquals(2, MagnetCanvas.state);
		assertArrayEquals(new int[] {0, 0, 0, 0}, MagnetCanvas.passwordDigits);

		enterPassword(7, 4, 8, 5);
		assertEquals(7, MagnetCanvas.state);
		assertEquals(1, canvas.worldIndex);
		assertEquals(3, MagnetCanvas.stageX);
		assertEquals(0, MagnetCanvas.stageY);
		press(FIRE);
		quitToMenu();
	}

	@Test
	public void job07_characterSelectSetsTheWorld() {
		openMenuEntry(0);
		assertEquals(6, MagnetCanvas.state);
		press(RIGHT);
		assertEquals(1, canvas.worldIndex);
		press(LEFT);
		assertEquals(0, canvas.worldIndex);
		press(RIGHT, FIRE);
		assertEquals(8, MagnetCanvas.state);
		assertEquals(1, canvas.worldIndex);
		quitToMenu();
	}

	@Test
	public void job08_stageIntroBuildsTheBoardOfItsStage() {
		enterPassword(1, 9, 8, 1);
		waitFor("the intro to slide in", () -> MagnetCanvas.creditsY == 208);
		assertEquals(7, MagnetCanvas.state);
		press(FIRE);
		assertEquals(8, MagnetCanvas.state);
		// Four columns of four blocks, with four of each of the kinds 1 to 4 and no empty cell
		// among them.
		assertArrayEquals(new int[] {4, 4, 4, 4, 0, 0, 0, 0, 0, 0, 0}, ColumnStack.columnFill);
		assertEquals(4, BlockStack.capacity);
		int[] kinds = new int[5];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				kinds[ColumnStack.cells[i][j]]++;
			}
		}
		assertArrayEquals(new int[] {0, 4, 4, 4, 4}, kinds);
		quitToMenu();
	}

	@Test
	public void job09_playPicksMatchesAndPushesBack() {
		startStage11();
		// Column 0 holds three kinds and column 1 three 2s, so column 1 matches and column 0
		// fails.
		writeBoard(new int[] {1, 2, 3}, new int[] {2, 2, 2});
		moveMagnetTo(1);
		waitIdle();
		press(UP);
		assertEquals(1, MagnetCanvas.magnet.level);
		pick(1);
		// The gauge fills from the right (see RulesTest), so the first block picked lands at index
		// 2.
		assertEquals(2, BlockStack.values[2]);
		pick(2);
		waitFor("the success animation", () -> MagnetCanvas.gauge.animating);
		waitFor("the gauge to empty", () -> BlockStack.size == 0);
		assertEquals(0, MagnetCanvas.failBar.hits);
		assertEquals(0, ColumnStack.columnFill[1]);

		moveMagnetTo(0);
		// Picking 1, 2, 3 fills the gauge with unequal blocks; they come back as column 0 in
		// reverse order and score one hit.
		pick(3);
		waitFor("the push-back", () -> MagnetCanvas.failBar.hits == 1);
		assertEquals(0, BlockStack.size);
		assertArrayEquals(new int[] {3, 2, 1}, ColumnStack.cells[0]);
		assertEquals(3, ColumnStack.columnFill[0]);
		quitToMenu();
	}

	@Test
	public void job10_emptiedBoardGoesToTheNextSubStage() {
		startStage11();
		writeBoard(new int[] {1, 1, 1});
		// Three equal blocks clear the only column, which empties the board.
		pick(3);
		waitFor("the next intro", () -> MagnetCanvas.state == 7);
		assertEquals(0, MagnetCanvas.stageX);
		assertEquals(1, MagnetCanvas.stageY);
		press(FIRE);
		// The next sub-stage has four columns of three.
		assertArrayEquals(new int[] {3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0}, ColumnStack.columnFill);
		quitToMenu();
	}

	@Test
	public void job11_fullBarOrNoRoomLoses() {
		startStage11();
		writeBoard(new int[] {1, 2, 3});
		// isFull holds only past maxCount, so the failure that follows is the one that loses.
		serially(() -> MagnetCanvas.failBar.hits = ProgressBar.maxCount);
		pick(3);
		waitFor("the lost screen", () -> MagnetCanvas.state == 10);
		press(FIRE);
		assertEquals(2, MagnetCanvas.state);

		startStage11();
		// All eleven columns hold blocks, and pushItems refuses while the last one is filled, so
		// the failed row has no room.
		int[][] rows = new int[11][];
		rows[0] = new int[] {1, 2, 3};
		for (int i = 1; i < 10; i++) {
			rows[i] = new int[] {1, 1, 1};
		}
		rows[10] = new int[] {1};
		writeBoard(rows);
		pick(3);
		waitFor("the lost screen", () -> MagnetCanvas.state == 10);
		// The last column still holds its single block, so nothing was pushed.
		assertEquals(1, ColumnStack.columnFill[10]);
		press(FIRE);
		assertEquals(2, MagnetCanvas.state);
		assertTrue(MagnetCanvas.moveAllowed);
	}

	@Test
	public void job12_clearingStage63Wins() {
		enterPassword(1, 1, 1, 1);
		assertEquals(5, MagnetCanvas.stageX);
		for (int stage = 0; stage < 3; stage++) {
			assertEquals(stage, MagnetCanvas.stageY);
			press(FIRE);
			writeBoard(new int[] {1, 1, 1, 1, 1, 1, 1, 1});
			pick(8);
			// After each sub-stage comes either the next intro (7) or the win screen (11).
			waitFor("the stage to end", () -> MagnetCanvas.state == 7 || MagnetCanvas.state == 11);
		}
		assertEquals(11, MagnetCanvas.state);
		press(FIRE);
		assertEquals(2, MagnetCanvas.state);
	}

	@Test
	public void job13_pauseMenuContinuesTogglesSoundAndExits() {
		enterPassword(7, 4, 8, 5);
		press(FIRE, PAUSE);
		// The pause menu opens with no entry chosen, at -1, and FIRE there continues play.
		assertEquals(-1, MagnetCanvas.optionIndex);
		press(FIRE);
		assertFalse(canvas.pauseMenuOpen);
		assertEquals(8, MagnetCanvas.state);
		boolean sound = canvas.soundOn;
		press(PAUSE, DOWN, FIRE);
		assertEquals(!sound, canvas.soundOn);
		// This FIRE toggles sound a second time; DOWN then reaches Exit.
		press(FIRE, DOWN, FIRE);
		assertEquals(1, MagnetCanvas.state);
		assertEquals(0, MagnetCanvas.stageX);
		// Exiting from play resets the stage and the password.
		assertArrayEquals(new int[] {0, 0, 0, 0}, MagnetCanvas.passwordDigits);
		press(FIRE);
		assertEquals(2, MagnetCanvas.state);
	}

	// row 1 fails and is pushed back as row 0, which moves the matching row up under the magnet
	static Sound[] failureThenMatch() {
		writeBoard(new int[] {1, 1, 1}, new int[] {1, 2, 3});
		moveMagnetTo(1);
		// Sounds are compared by identity, so a new object means the game made a sound for that
		// event.
		Sound before = canvas.sound;
		int hits = MagnetCanvas.failBar.hits;
		pick(3);
		waitFor("the push-back", () -> MagnetCanvas.failBar.hits == hits + 1);
		Sound failure = canvas.sound;
		pick(3);
		waitFor("the match to end", () -> BlockStack.size == 0);
		return new Sound[] {before, failure, canvas.sound};
	}

	@Test
	public void job14_soundPlaysOnlyWhenOn() {
		assertTrue(canvas.soundOn);
		startStage11();
		Sound[] on = failureThenMatch();
		assertNotSame(on[0], on[1]);
		assertNotSame(on[1], on[2]);

		// Sound goes off, UP goes back to continue at -1, and FIRE closes the menu.
		press(PAUSE, DOWN, FIRE, UP, FIRE);
		assertFalse(canvas.soundOn);
		Sound[] off = failureThenMatch();
		assertSame(off[0], off[1]);
		assertSame(off[1], off[2]);
		press(PAUSE, DOWN, FIRE);
		assertTrue(canvas.soundOn);
		quitToMenu();
	}

	@Test
	public void last_job05_exitEndsTheMidlet() {
		// Entry 5 is Exit; the last_ prefix sorts after every job name, so this test runs last.
		openMenuEntry(5);
		waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
