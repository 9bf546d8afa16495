/*
 * Builds a full-screen game canvas and makes it current when constructed, marks it paused and
 * stops its music on pause, and shuts it down when destroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {
	
	public GameCanvas canvas;
	
	public GameMIDlet() {
		canvas = new GameCanvas(this);
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void startApp() {
	}

	public void pauseApp() {
		canvas.paused = true;
		canvas.gameState.music.stopMusic();
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.shutdown();
		}
		// Reports the destroyed state to the platform only after the canvas has been shut down.
		notifyDestroyed();
	}
}
