package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Random numbers, box overlap, small array helpers and the resource loaders. Loaded resources are
 * kept by path, so units of one type share them, until clear() drops them.
 */
public final class CollisionUtil {

	private static Random random = new Random();
	/**
	 * One table for every kind of resource, keyed by path alone. A path cached as one kind fails
	 * its cast when it is later loaded as another.
	 */
	private static Hashtable loaded = new Hashtable();

	/**
	 * Returns 0 to n - 1.
	 */
	public static int randomInt(int n) {
		// 0, 1 or less gives 0 rather than reaching nextInt, which rejects n <= 0.
		if (n <= 1) {
			return 0;
		}
		return random.nextInt(n);
	}

	/**
	 * Returns min to max, both included.
	 */
	public static int randomInt(int min, int max) {
		// For example, (3, 5) gives 3 + randomInt(3), so 3, 4 or 5. When max < min it gives min.
		return min + randomInt(max - min + 1);
	}

	/**
	 * True when the box x1, y1, x2, y2 overlaps the box bx1, by1, bx2, by2 by some area.
	 */
	public static boolean intersects(int x1, int y1, int x2, int y2, int bx1, int by1, int bx2, int by2) {
		// Strict tests: boxes that only share an edge (x2 == bx1) do not overlap.
		return x1 < bx2 && bx1 < x2 && y1 < by2 && by1 < y2;
	}

	public static byte[] append(byte b, byte[] array) {
		// A new array on every call; the array passed in is left as it was.
		byte[] longer = new byte[array.length + 1];
		System.arraycopy(array, 0, longer, 0, array.length);
		longer[array.length] = b;
		return longer;
	}

	public static Image loadImage(String path) {
		Image image = (Image) loaded.get(path);
		if (image == null) {
			try {
				// open gives null for a missing path, so the load fails into the catch. Nothing is
				// cached then, and the next call tries again.
				InputStream in = open(path);
				image = Image.createImage(in);
				in.close();
				loaded.put(path, image);
			} catch (Exception e) {
				System.out.println("load image error: " + path);
			}
		}
		return image;
	}

	/**
	 * Loads prefix0.png to prefix(count - 1).png.
	 */
	public static Image[] loadImages(String prefix, int count) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			images[i] = loadImage(new StringBuffer().append(prefix).append(i).append(".png").toString());
		}
		return images;
	}

	/**
	 * Reads count rows of width big-endian shorts.
	 */
	public static short[][] loadShortGrid(int count, int width, String path) {
		short[][] grid = (short[][]) loaded.get(path);
		if (grid == null) {
			// On a failed read the grid is returned zeroed or partly filled, but not cached.
			grid = new short[count][width];
			try {
				DataInputStream in = open(path);
				for (int i = 0; i < count; i++) {
					for (int j = 0; j < width; j++) {
						grid[i][j] = in.readShort();
					}
				}
				in.close();
				loaded.put(path, grid);
			} catch (Exception e) {
				System.out.println("load data error: " + path);
			}
		}
		return grid;
	}

	/**
	 * Reads count poses. The counts file holds one byte a pose, its number of parts; the values
	 * file holds for each pose its two boxes and then its parts, width shorts each.
	 */
	public static short[][][] loadFrameData(int count, int width, String countsPath, String valuesPath) {
		// Keyed by valuesPath only: a second call with the same values file but other counts gets
		// the first result.
		short[][][] poses = (short[][][]) loaded.get(valuesPath);
		if (poses == null) {
			poses = new short[count][][];
			try {
				DataInputStream counts = open(countsPath);
				DataInputStream values = open(valuesPath);
				for (int i = 0; i < count; i++) {
					// Two box rows plus the parts. For example, a counts byte of 3 gives 5 rows.
					poses[i] = new short[2 + counts.readUnsignedByte()][width];
					for (int j = 0; j < poses[i].length; j++) {
						for (int k = 0; k < width; k++) {
							poses[i][j][k] = values.readShort();
						}
					}
				}
				counts.close();
				values.close();
				loaded.put(valuesPath, poses);
			} catch (Exception e) {
				System.out.println("load data error: " + valuesPath);
			}
		}
		return poses;
	}

	public static DataInputStream open(String path) {
		InputStream in = CollisionUtil.class.getResourceAsStream(path);
		return in == null ? null : new DataInputStream(in);
	}

	/**
	 * Drops everything the loaders keep.
	 */
	public static void clear() {
		loaded.clear();
		// Asks for a collection at once so the dropped images can be freed before the next level
		// loads.
		System.gc();
	}
}
