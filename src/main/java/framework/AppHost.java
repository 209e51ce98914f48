package framework;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Main;

/**
 * Joins the MIDlet to its screens. startApp starts the game through AppHost.instance, the
 * canvas shows itself through setCurrent, and state 4 ends the MIDlet.
 */
public final class AppHost {

	public static Main midlet;

	public static AppHost instance = new AppHost();

	private static int state;

	// runs on every startApp; startGame builds the canvas once and shows it each time
	public final void start() {
		try {
			midlet.startGame();
		} catch (MIDletStateChangeException ex) {
		}
	}

	public static void setCurrent(Displayable d) {
		Display.getDisplay(midlet).setCurrent(d);
	}

	// Main.exit sets state 4 twice; the MIDlet ends on the first
	public static void setState(int newState) {
		if (newState == 4 && state != 4) {
			midlet.notifyDestroyed();
		}
		state = newState;
	}
}
