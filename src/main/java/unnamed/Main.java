/*
 * The MIDlet entry point registers itself with AppHost in its constructor and hands startApp() to
 * AppHost.instance.start(). startGame() builds the Display and MagnetCanvas only on its first
 * call, guarded by started, and shows the canvas on every call. destroyApp() and exit() both
 * report state 4 to AppHost.
 */
package unnamed;

import framework.AppHost;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements CommandListener {
	
	private Display display;
	
	private MagnetCanvas canvas;
	
	public void initDisplay() {
		display = Display.getDisplay (this);
		
		canvas = new MagnetCanvas (display);
		canvas.midlet=this;
	}
	
	public void startGame() throws MIDletStateChangeException {
		
		if (!started) {
			started = true;
			
			initDisplay(); 
			
		}
		canvas.show();
		
	}
	
	private boolean started;

	
	public void pauseApp() {
		canvas.repaint();
	}
	
	
	public void destroyApp (boolean unconditional) throws MIDletStateChangeException {
		AppHost.setState(4);
	}
	

	public void commandAction (Command c, Displayable d) {
	}



	public final void exit() {
		try {
			destroyApp(false);
			AppHost.setState(4);
		} catch (MIDletStateChangeException ex) {
		}
	}

	public void startApp() {
		AppHost.instance.start();
	}


	public Main() {
		AppHost.midlet = this;
	}
}
