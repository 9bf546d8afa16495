/*
 * newGame calls setUp before constructing GameState, so the emulator device exists when the game
 * loads images and fonts. setUp clears the game's statics on every call, but it builds the device
 * only on the first call, which is guarded by ready.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's device without a window, so that images, fonts and canvases work in
 * the tests; resets the game's statics between tests.
 */
final class Device {

	private static boolean ready;

	/** A new game at its first level. */
	static GameState newGame() throws Exception {
		setUp();
		GameState game = new GameState();
		game.startGame();
		return game;
	}

	static synchronized void setUp() throws Exception {
		KeyInput.pressed = 0;
		GameState.state = 0;
		GameState.phase = 0;
		Stage.player = null;
		for (int i = 0; i < Stage.leftUnits.length; i++) {
			Stage.leftUnits[i] = null;
		}
		for (int i = 0; i < Stage.rightUnits.length; i++) {
			Stage.rightUnits[i] = null;
		}
		if (ready) {
			return;
		}
		// Headless mode is set before the emulator's J2SE display and font manager are created, so
		// no window system is needed.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();
			private final InputMethod input = new J2SEInputMethod();

			// There is no window, so no display component is returned.
			public DisplayComponent getDisplayComponent() {
				return null;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			// Resources load from the test classpath, relative to Device.
			public InputStream getResourceAsStream(String name) {
				return Device.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, Device.class.getClassLoader(),
				DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
		ready = true;
	}
}
