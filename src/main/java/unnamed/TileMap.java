package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Holds the parsed data of one map, one entry per layer file, plus the tileset images and per-map
 * draw offsets.
 */
public final class TileMap {
	
	private InputStream streamIn;
	private ByteArrayInputStream byteStream;
	private DataInputStream dataStream;
	public short[][] layerTiles; 
	public int[] backgroundColors;
	public short[][][] regions;
	public byte[][][][] layerCommands;
	public short[][][][][] commandRects;
	public short[][][] hitBoxes;
	public Image[] tileImages;
	private GameState gameState;
	public byte mapType;
	public byte currentMap;
	private byte[][][] mapConfig;
	private byte[] xOffsets;
	private byte[] yOffsets;
	private int stepX;
	private int stepY;

	public TileMap() {
		@SuppressWarnings("unused")
		int[] sizes = {11929, 9497, 11265, 2512, 10783, 5621, 8524, 3296, 249};
		// Each entry is {layer file numbers, tileset image numbers}, indexed by map index; the
		// layer count comes from the first array's length.
		mapConfig = new byte[][][] {
				{{0x00}, {0x00, 0x07}},
				{{0x01}, {0x00, 0x07, 0x04, 0x08}},
				{{0x00, 0x01}, {0x00, 0x07, 0x04, 0x08}},
				{{0x02}, {0x07, 0x06}},
				{{0x03}, {0x07, 0x06, 0x04, 0x08}},
				{{0x02, 0x03}, {0x07, 0x06, 0x04, 0x08}},
				{{0x04}, {0x03, 0x02}},
				{{0x05}, {0x03, 0x02, 0x08, 0x04}},
				{{0x04, 0x05}, {0x03, 0x02, 0x08, 0x04}},
				{{0x06}, {0x07, 0x05}},
				{{0x07}, {0x07, 0x01}},
				{{0x08}, {0x00, 0x07}},
				{{0x09}, {0x00, 0x07}},
				{{0x0A}, {0x00, 0x07}},
				{{0x0B}, {0x07, 0x01, 0x00}},
				{{0x0C}, {0x03, 0x02, 0x06}},
				{{0x0D}, {0x00, 0x07, 0x06, 0x05, 0x03}}
		};
		// Indexed by map index, so this table and yOffsets must keep exactly as many entries as
		// mapConfig (17).
		xOffsets = new byte[] {
				(byte) -14, (byte) -14, (byte) -14,
				(byte) -15, (byte) -15, (byte) -15,
				(byte) -15, (byte) -15, (byte) -15,
				(byte) -14, (byte) -15, (byte) -14,
				(byte) -14, (byte) -14, (byte) -16,
				(byte) -16, (byte) -16
		};
		yOffsets = new byte[] {
				(byte) 1,  (byte) 1,  (byte) 1,
				(byte) 1,  (byte) 1,  (byte) 1,
				(byte) -31, (byte) -31, (byte) -31,
				(byte) 14, (byte) 1,  (byte) 1,
				(byte) 1,  (byte) 1,  (byte) 1,
				(byte) 1,  (byte) 4
		};
	}
	
	/**
	 * Loads binary map data from an external .data file and parses
	 * tile layouts, image regions, animated commands, and the
	 * trailing rectangle table into the map arrays for a single map layer.
	 *
	 * @param filePath resource path to the map data file
	 * @param layerIndex the zero-based map layer index to populate
	 */
	private void loadMapFile(String filePath, byte layerIndex) {
		byte[] lengthBytes;
		byte[] dataBytes;
		int dataLength = 0;
		try {
			// The first four bytes of the resource hold a big-endian int giving the length of the
			// data that follows.
			streamIn = TileMap.class.getResourceAsStream(filePath);
			lengthBytes = new byte[4];
			new DataInputStream(streamIn).readFully(lengthBytes);
			this.openStream(lengthBytes);
			dataLength = this.dataStream.readInt();
			this.closeStream();
			dataBytes = new byte[dataLength];
			new DataInputStream(streamIn).readFully(dataBytes);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		try {
			this.openStream(dataBytes);
			// Tile list is a short count followed by that many shorts.
			this.layerTiles[layerIndex] = new short[this.dataStream.readShort()];
			for (int i = 0; i < this.layerTiles[layerIndex].length; i++) {
				this.layerTiles[layerIndex][i] = this.dataStream.readShort();
			}
			this.backgroundColors[layerIndex] = this.dataStream.readInt();
			this.regions[layerIndex] = new short[this.dataStream.readShort()][];
			for (int i = 0; i < this.regions[layerIndex].length; i++) {
				// Every region is five shorts: image index, source x, source y, width, height, as
				// used by drawTile.
				this.regions[layerIndex][i] = new short[5];
				for (int j = 0; j < this.regions[layerIndex][i].length; j++) {
					this.regions[layerIndex][i][j] = this.dataStream.readShort();
				}
			}
			this.layerCommands[layerIndex] = new byte[this.dataStream.readShort()][][];
			for (int i = 0; i < this.layerCommands[layerIndex].length; i++) {
				this.layerCommands[layerIndex][i] = new byte[this.dataStream.readShort()][];
				for (int j = 0; j < this.layerCommands[layerIndex][i].length; j++) {
					// The command type byte decides the array length: type 0 has no arguments,
					// type 1 gets two zeroed state bytes, type 2 reads two argument bytes and type
					// 3 reads three. An unknown type leaves the slot null.
					switch (this.dataStream.readByte()) {
					case 0x00: 
						this.layerCommands[layerIndex][i][j] = new byte[1];
						this.layerCommands[layerIndex][i][j][0] = 0x00;
						continue;
					case 0x01: 
						this.layerCommands[layerIndex][i][j] = new byte[3];
						this.layerCommands[layerIndex][i][j][0] = 0x01;
						this.layerCommands[layerIndex][i][j][1] = 0x00;
						this.layerCommands[layerIndex][i][j][2] = 0x00;
						continue;
					case 0x02: 
						this.layerCommands[layerIndex][i][j] = new byte[3];
						this.layerCommands[layerIndex][i][j][0] = 0x02;
						for (int k = 1; k < this.layerCommands[layerIndex][i][j].length; k++) {
							this.layerCommands[layerIndex][i][j][k] = this.dataStream.readByte();
						}
						continue;
					case 0x03: 
						this.layerCommands[layerIndex][i][j] = new byte[4];
						this.layerCommands[layerIndex][i][j][0] = 0x03;
						for (int k = 1; k < this.layerCommands[layerIndex][i][j].length; k++) {
							this.layerCommands[layerIndex][i][j][k] = this.dataStream.readByte();
						}
						continue;	
					}
				}
			}
			// Rectangle lists follow all commands and are read in the same order, so their shape
			// mirrors layerCommands exactly.
			this.commandRects[layerIndex] = new short[this.layerCommands[layerIndex].length][][][];
			for (int i = 0; i < this.commandRects[layerIndex].length; i++) {
				this.commandRects[layerIndex][i] = new short[this.layerCommands[layerIndex][i].length][][];
				for (int j = 0; j < this.commandRects[layerIndex][i].length; j++) {
					this.commandRects[layerIndex][i][j] = new short[this.dataStream.readShort()][];
					for (int k = 0; k < this.commandRects[layerIndex][i][j].length; k++) {
						// Animated entries (type 1) carry a fifth short, the frame duration; all
						// other types use four.
						switch (this.layerCommands[layerIndex][i][j][0]) {
						case 0x00: 
							this.commandRects[layerIndex][i][j][k] = new short[4];
							break;
						case 0x01: 
							this.commandRects[layerIndex][i][j][k] = new short[5];
							break;
						case 0x02: 
							this.commandRects[layerIndex][i][j][k] = new short[4];
							break;
						case 0x03: 
							this.commandRects[layerIndex][i][j][k] = new short[4];
							break;
						}
						for (int l = 0; l < this.commandRects[layerIndex][i][j][k].length; l++) {
							this.commandRects[layerIndex][i][j][k][l] = this.dataStream.readShort();
						}
					}
				}
			}
			// Trailing hitbox table, four shorts per box.
			this.hitBoxes[layerIndex] = new short[this.dataStream.readShort()][4];
			for (int i = 0; i < this.hitBoxes[layerIndex].length; i++) {
				for (int j = 0; j < this.hitBoxes[layerIndex][i].length; j++) {
					this.hitBoxes[layerIndex][i][j] = this.dataStream.readShort();
				}
			}
			this.closeStream();
			streamIn.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Loads all map layer data and tileset images for the
	 * selected map from binary .data files. Initializes all
	 * per-layer arrays and loads the shared tileset images.
	 *
	 * @param mapIndex index of the map configuration to load
	 * @param host the GameState used for drawing the tiles
	 */
	public final void loadMap(byte mapIndex, GameState host) {
		this.gameState = host;
		// All per-layer arrays are sized from the same count so a layer index is valid in every
		// one of them.
		this.layerTiles = new short[this.mapConfig[mapIndex][0].length][];
		this.backgroundColors = new int[this.layerTiles.length];
		this.regions = new short[this.layerTiles.length][][];
		this.layerCommands = new byte[this.layerTiles.length][][][];
		this.commandRects = new short[this.layerTiles.length][][][][];
		this.hitBoxes = new short[this.layerTiles.length][][];
		for (byte i = 0; i < this.layerTiles.length; i++) {
			this.loadMapFile(new StringBuffer().append("/map/").append(this.mapConfig[mapIndex][0][i]).append(".data").toString(), i);
		}
		// mapType picks the xOffsets and yOffsets entries for every tile drawn afterwards.
		this.mapType = mapIndex;
		this.tileImages = null;
		this.tileImages = new Image[this.mapConfig[mapIndex][1].length];
		for (byte j = 0; j < this.tileImages.length; j++) {
			this.tileImages[j] = CollisionUtil.loadImage(new StringBuffer().append("/map/").append(this.mapConfig[mapIndex][1][j]).append(".png").toString());
		}
	}

	/**
	 * Releases all loaded tileset images, layer tile data,
	 * region definitions, commands, rectangles, and hitboxes
	 * to free memory, then calls CollisionUtil.clear().
	 */
	public final void unload() {
		if (this.tileImages != null) {
			for (short i = 0; i < this.tileImages.length; i++) {
				this.tileImages[i] = null;
			}
			this.tileImages = null;
		}
		this.layerTiles = null;
		this.regions = null;
		this.layerCommands = null;
		this.commandRects = null;
		this.hitBoxes = null;
		CollisionUtil.clear();
	}

	/**
	 * Selects which map layer is currently active,
	 * if the index is valid.
	 *
	 * @param mapIndex zero-based map layer index
	 */
	public final void selectMap(byte mapIndex) {
		if (mapIndex >= 0 && mapIndex < this.layerTiles.length) {
			this.currentMap = mapIndex;
		}
	}

	/**
	 * Opens a byte array input stream and wraps it in a
	 * DataInputStream for reading binary tile data.
	 *
	 * @param data raw byte array to read from
	 */
	private void openStream(byte[] data) {
		this.byteStream = new ByteArrayInputStream(data);
		this.dataStream = new DataInputStream(byteStream);
	}

	/**
	 * Closes the data stream and byte stream used for
	 * reading tile map binary data, releasing resources.
	 */
	private void closeStream() {
		try {
			this.dataStream.close();
			this.byteStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Renders all tile commands for the specified layer,
	 * optionally clearing the back buffer with the layer's
	 * background color first. Dispatches to static, animated,
	 * tiled, or scrolling render methods based on command type.
	 *
	 * @param layer zero-based layer index to render
	 * @param clearBackground if true, fill screen with background color
	 */
	public final void drawLayer(byte layer, boolean clearBackground) {
		// Fills a fixed 240x320 area, the screen size this code draws for.
		if (clearBackground) {
			Canvas.graphics.setColor(this.backgroundColors[this.currentMap]);
			Canvas.graphics.fillRect(0, 0, 240, 320);
		}
		// The layer argument indexes the command groups of the selected map layer, not the map
		// layer itself.
		for (int i = 0; i < this.layerCommands[this.currentMap][layer].length; i++) {
			switch (this.layerCommands[this.currentMap][layer][i][0]) {
			case 0x00: 
				this.drawStatic(this.commandRects[this.currentMap][layer][i]);
				break;
			case 0x01: 
				this.drawAnimated(this.layerCommands[this.currentMap][layer][i], this.commandRects[this.currentMap][layer][i]);
				break;
			case 0x02: 
				this.drawTiled(this.layerCommands[this.currentMap][layer][i], this.commandRects[this.currentMap][layer][i]);
				break;
			case 0x03: 
				this.drawScrolling(this.layerCommands[this.currentMap][layer][i], this.commandRects[this.currentMap][layer][i]);
				break;
			}
		}
	}

	/**
	 * Draws statically placed tiles at their defined
	 * screen positions using the top-left anchor.
	 *
	 * @param tileRects tile rectangle entries (regionIndex, transform, x, y)
	 */
	private void drawStatic(short[][] tileRects) {
		for (int i = 0; i < tileRects.length; i++) {
			this.drawTile(tileRects[i][0], tileRects[i][2], tileRects[i][3], 20, tileRects[i][1]);
		}
	}

	/**
	 * Draws animated tiles by cycling through frames using
	 * the animation state data. Advances the per-frame delay
	 * counter and wraps around when all frames have been shown.
	 *
	 * @param animState animation state array (state, frameIndex, frameDelay)
	 * @param tileRects tile rectangle entries (regionIndex, transform, x, y, duration)
	 */
	private void drawAnimated(byte[] animState, short[][] tileRects) {
		this.drawTile(tileRects[animState[1]][0], tileRects[animState[1]][2], tileRects[animState[1]][3], 20, tileRects[animState[1]][1]);
		// A duration of 0 or less is never matched by the pre-incremented counter, so that frame
		// stays until the byte counter wraps around.
		if (++animState[2] == tileRects[animState[1]][4]) {
			animState[2] = 0;
			if (++animState[1] > tileRects.length - 1) {
				animState[1] = 0;
			}
		}
	}

	/**
	 * Draws a tiled pattern of tiles repeated both
	 * horizontally and vertically based on region dimensions.
	 *
	 * @param args command data (type, columns, rows)
	 * @param tileRects tile rectangle entries (regionIndex, transform, x, y)
	 */
	private void drawTiled(byte[] args, short[][] tileRects) {
		for (int i = 0; i < tileRects.length; i++) {
			this.stepX = chooseFlipped(tileRects[i][1], this.regions[this.currentMap][tileRects[i][0]][3], this.regions[this.currentMap][tileRects[i][0]][4]);
			this.stepY = chooseUnflipped(tileRects[i][1], this.regions[this.currentMap][tileRects[i][0]][3], this.regions[this.currentMap][tileRects[i][0]][4]);
			for (int rowIdx = 0; rowIdx < args[2]; rowIdx++) {
				for (int colIdx = 0; colIdx < args[1]; colIdx++) {
					this.drawTile(tileRects[i][0], tileRects[i][2] + colIdx * this.stepX, tileRects[i][3] + rowIdx * this.stepY, 20, tileRects[i][1]);
				}
			}
		}
	}

	/**
	 * Draws horizontally scrolling tiles by shifting the
	 * X position each frame and wrapping when the tile
	 * exceeds the repeat span.
	 *
	 * @param args command data (type, columns, rows, horizontal speed)
	 * @param tileRects tile rectangle entries (regionIndex, transform, x, y)
	 */
	private void drawScrolling(byte[] args, short[][] tileRects) {
		for (int i = 0; i < tileRects.length; i++) {
			this.stepX = chooseFlipped(tileRects[i][1], this.regions[this.currentMap][tileRects[i][0]][3], this.regions[this.currentMap][tileRects[i][0]][4]);
			this.stepY = chooseUnflipped(tileRects[i][1], this.regions[this.currentMap][tileRects[i][0]][3], this.regions[this.currentMap][tileRects[i][0]][4]);
			// The x offset is stored back into the rectangle, so the shift accumulates across
			// frames. With speed -2 and a step of 16, x runs 0, -2, ... -14, then reaches -16 and
			// resets to 0.
			tileRects[i][2] += args[3];
			if (args[3] < 0) {
				// Resetting after one full step keeps the repeated strip seamless, since columns
				// are exactly one step apart.
				tileRects[i][2] = (tileRects[i][2] <= -this.stepX) ? 0 : tileRects[i][2];
			} else if (args[3] > 0) {
				tileRects[i][2] = (tileRects[i][2] >= this.stepX) ? 0 : tileRects[i][2];
			}
			for (int rowIdx = 0; rowIdx < args[2]; rowIdx++) {
				for (int colIdx = 0; colIdx < args[1]; colIdx++) {
					this.drawTile(tileRects[i][0], tileRects[i][2] + colIdx * this.stepX, tileRects[i][3] + rowIdx * this.stepY, 20, tileRects[i][1]);
				}
			}
		}
	}

	/**
	 * Returns the horizontal step of a region on screen:
	 * its height for transforms 4 to 7 (rotated), its width otherwise.
	 *
	 * @param transform sprite transform constant
	 * @param horzCount region width
	 * @param vertCount region height
	 * @return the appropriate dimension for the given transform
	 */
	private static short chooseFlipped(int transform, short horzCount, short vertCount) {
		switch (transform) {
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x07:
			return vertCount;
		default:
			return horzCount;
		}
	}

	/**
	 * Returns the vertical step of a region on screen:
	 * its width for transforms 4 to 7 (rotated), its height otherwise.
	 *
	 * @param transform sprite transform constant
	 * @param horzCount region width
	 * @param vertCount region height
	 * @return the appropriate dimension for the given transform
	 */
	private static short chooseUnflipped(int transform, short horzCount, short vertCount) {
		switch (transform) {
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x07:
			return horzCount;
		default:
			return vertCount;
		}
	}

	/**
	 * Draws a single region with the map-specific offset
	 * applied to its screen position.
	 *
	 * @param regionIdx index into the current map's region table
	 * @param screenX X screen position to draw at
	 * @param screenY Y screen position to draw at
	 * @param anchorPoint anchor for positioning
	 * @param transform sprite transform flag
	 */
	private void drawTile(int regionIdx, int screenX, int screenY, int anchorPoint, int transform) {
		int offsetX = screenX + this.xOffsets[this.mapType];
		// Both offsets come from the map type, not from the selected layer.
		int offsetY = screenY + this.yOffsets[this.mapType];
		this.gameState.stage.renderer.drawSpriteIfVisible(this.tileImages[this.regions[this.currentMap][regionIdx][0]], this.regions[this.currentMap][regionIdx][1], this.regions[this.currentMap][regionIdx][2], this.regions[this.currentMap][regionIdx][3], this.regions[this.currentMap][regionIdx][4], transform, offsetX, offsetY, anchorPoint);
	}
}
