/*
 * Timer task that asks the given canvas to repaint each time it runs.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {
	
	public Canvas canvas;

	public RepaintTask (Canvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		canvas.repaint();
	}
}
