package framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds one sheet of tiles, the sprites built from those tiles and the animations over those
 * sprites. The palettes, pack mode, pixel format, palette size and transparency flag are static,
 * so loading another instance replaces them for every instance.
 */
public final class AnimatedSprite {
	/** The tile count. */
	private int tileCount, 
	/** The sprite count. */
	spriteCount, 
	/** The animation count. */
	animationCount;

	/** Whether the sprites carry anchor data. */
	private boolean hasAnchors = false;

	/** The tile images, per palette. */
	private Image[][] frames;

	/** Whether a palette contains the transparent colour. */
	private static boolean hasTransparency = false;

	/** The tile widths. */
	private int[] tileWidths;

	/** The tile heights. */
	private int[] tileHeights;

	/** The part count of each sprite. */
	private int[] partCounts;

	/** The tile index of each sprite part. */
	private int[][] partTiles;

	/** The x offset of each sprite part. */
	private int[][] partDx;

	/** The y offset of each sprite part. */
	private int[][] partDy;

	/** The anchor x of each sprite. */
	private int[] anchorX;

	/** The anchor y of each sprite. */
	private int[] anchorY;

	/** The anchor width of each sprite. */
	private int[] anchorWidth;

	/** The anchor height of each sprite. */
	private int[] anchorHeight;

	/** The frame count of each animation. */
	private int[] frameCounts;

	/** The sprite index of each animation frame. */
	private int[][] frameTiles;

	/** The x offset of each animation frame. */
	private int[][] frameDx;

	/** The y offset of each animation frame. */
	private int[][] frameDy;

	/** The packing mode of the tile data. */
	private static int packMode;

	/** The palette colour format. */
	private static int pixelFormat;

	/** The palettes. */
	private static int[][] palettes = new int[256][];

	/** The number of colours in each palette. */
	private static int paletteSize;

	/** The flip flags of each sprite part. */
	private byte[][] partFlags;

	/** The flip flags of each animation frame. */
	private byte[][] frameFlags;

	/** The tick delay of each animation frame. */
	private byte[][] frameDelays;

	/** The tick counter of each animation frame. */
	private int[][][] frameCounters;

	/** The palette indices of the tile being decoded. */
	private byte[] indexBuffer;

	/** The packed tile data. */
	private byte[] pixelData;

	/** The packed data length of each tile. */
	private int[] tileDataLengths;

	/** The palette count. */
	private int paletteCount = 0;

	private int spareIndex = 0;

	/** The current frame of each animation. */
	private int[][] currentFrames;

	private String label = "";

	private int spareCount = 0;

	/** The height of the tallest tile. */
	private int maxHeight = 0;

	private static int defaultStep = 1;

	private static int screenLimit = 140;

	/**
	 * Loads the sprite data and creates the tile images.
	 * 
	 * @param content
	 *            the content
	 * @param isFileName
	 *            the is file name
	 */
	public final void load(byte[] content, boolean isFileName) {
		// The header is, in order: one skipped byte, pixel format, pack mode, palette count,
		// anchor flag, palette size. The sections that follow come back to back with no lengths,
		// so every read below must stay in this order. An exception is printed and ends parsing,
		// and image creation below still runs.
		try {
			// Read the file header
			int counter = 0;
			counter++;
			pixelFormat = content[counter++]; // pixel format byte
			packMode = content[counter++]; // pack mode byte
			// This is read as a signed byte, so at most 127 palettes fill the 256 static slots. A
			// count of 0 is treated as one palette.
			paletteCount = content[counter++];
			if ((content[counter++] & 0xff) != 0)
				hasAnchors = true;
			else
				hasAnchors = false;
			paletteSize = content[counter++] & 0xff;

			// Read the palettes
			paletteCount = (paletteCount == 0) ? 1 : paletteCount;
			// One flag covers all palettes. If any palette has the pink key, every image is
			// created with alpha.
			hasTransparency = false;
			for (int palette = 0; palette < paletteCount; palette++) {
				palettes[palette] = new int[paletteSize];
				for (int pixelIndex = 0; pixelIndex < paletteSize; pixelIndex++) {
					if (pixelFormat == 0) {
						// Format 0 stores four bytes per colour and format 1 stores three, low
						// byte first. The fourth byte is masked off below.
						palettes[palette][pixelIndex] = (content[counter++] & 0xff)
								+ ((content[counter++] & 0xff) << 8)
								+ ((content[counter++] & 0xff) << 16)
								+ ((content[counter++] & 0xff) << 24);
						// Black is changed to 1 so that only the pink key becomes 0, the fully
						// transparent value.
						if (palettes[palette][pixelIndex] == 0)
							palettes[palette][pixelIndex] = 1;
						// magic pink marks the transparent colour
						if (palettes[palette][pixelIndex] == 0xff00ff) {
							palettes[palette][pixelIndex] = 0x0;
							hasTransparency = true;
						} else {
							palettes[palette][pixelIndex] = -palettes[palette][pixelIndex];
						}
						// Negating, masking and negating again sets alpha to 0xff and keeps the
						// RGB. 0x123456 becomes 0xFF123456, 1 becomes 0xFF000001, and the
						// transparent 0 stays 0.
						palettes[palette][pixelIndex] = -(palettes[palette][pixelIndex] & 0xffffff);
					} else if (pixelFormat == 1) {
						palettes[palette][pixelIndex] = ((content[counter++] & 0xff))
								+ ((content[counter++] & 0xff) << 8)
								+ ((content[counter++] & 0xff) << 16);
						if (palettes[palette][pixelIndex] == 0)
							palettes[palette][pixelIndex] = 1;
						// magic pink marks the transparent colour
						if (palettes[palette][pixelIndex] == 0xff00ff) {
							palettes[palette][pixelIndex] = 0x0;
							hasTransparency = true;
						} else {
							palettes[palette][pixelIndex] = -palettes[palette][pixelIndex];
						}
						palettes[palette][pixelIndex] = -(palettes[palette][pixelIndex] & 0xffffff);
					}
				}
			}

			// Read the sprite tiles
			tileCount = (content[counter++] & 0xff);
			tileWidths = new int[tileCount];
			tileHeights = new int[tileCount];

			for (int tile = 0; tile < tileCount; tile++) {
				tileWidths[tile] = content[counter++] & 0xff;
				tileHeights[tile] = content[counter++] & 0xff;
			}

			// load sprites mapping
			spriteCount = content[counter++] & 0xff;
			partCounts = new int[spriteCount];
			partTiles = new int[spriteCount][];
			partDx = new int[spriteCount][];
			partDy = new int[spriteCount][];

			anchorX = new int[spriteCount];
			anchorY = new int[spriteCount];
			anchorWidth = new int[spriteCount];
			anchorHeight = new int[spriteCount];
			partFlags = new byte[spriteCount][];
			for (int count = 0; count < spriteCount; count++) {
				partCounts[count] = content[counter++] & 0xff;
				partTiles[count] = new int[partCounts[count]];
				partDx[count] = new int[partCounts[count]];
				partDy[count] = new int[partCounts[count]];
				partFlags[count] = new byte[partCounts[count]];
				for (int i = 0; i < partCounts[count]; i++) {
					partTiles[count][i] = content[counter++] & 0xff;
					// Offsets are sign-magnitude bytes, not two's complement.
					partDx[count][i] = toSignedMagnitude(content[counter++]);
					partDy[count][i] = toSignedMagnitude(content[counter++]);
					partFlags[count][i] = content[counter++];
				}

				if (hasAnchors) {
					anchorX[count] = toSignedMagnitude(content[counter++]);
					anchorY[count] = toSignedMagnitude(content[counter++]);
					anchorWidth[count] = (content[counter++] & 0xff);
					anchorHeight[count] = (content[counter++] & 0xff);
				} else {
					// Without the anchor flag, the anchor arrays end up null.
					anchorX = anchorY = anchorWidth = anchorHeight = null;
				}
			}

			// load anims
			animationCount = content[counter++] & 0xff;

			frameCounts = new int[animationCount];
			frameTiles = new int[animationCount][];
			frameDx = new int[animationCount][];
			frameDy = new int[animationCount][];
			frameFlags = new byte[animationCount][];
			frameDelays = new byte[animationCount][];

			// Each animation is a frame count followed by five bytes per frame: sprite index, dx,
			// dy, flags and delay.
			for (int mapping = 0; mapping < animationCount; mapping++) {
				frameCounts[mapping] = content[counter++] & 0xff;

				frameDx[mapping] = new int[frameCounts[mapping]];
				frameDy[mapping] = new int[frameCounts[mapping]];
				frameTiles[mapping] = new int[frameCounts[mapping]];
				frameFlags[mapping] = new byte[frameCounts[mapping]];
				frameDelays[mapping] = new byte[frameCounts[mapping]];
				for (int count = 0; count < frameCounts[mapping]; count++) {
					frameTiles[mapping][count] = content[counter++] & 0xff;
					frameDx[mapping][count] = toSignedMagnitude(content[counter++]);
					frameDy[mapping][count] = toSignedMagnitude(content[counter++]);
					frameFlags[mapping][count] = content[counter++];
					frameDelays[mapping][count] = content[counter++];
				}
			}

			// Read the pixel data's
			frames = new Image[paletteCount][tileCount];

			int n2 = 0;
			int size = 0;
			tileDataLengths = new int[tileCount];

			// This is the packed length per tile, rounded up to whole bytes. Modes 1, 2 and 3 use
			// 1, 2 or 4 bits per pixel, and any other mode uses one byte. A 5x3 tile in mode 3 has
			// 15 pixels and takes 8 bytes.
			for (int tile = 0; tile < tileCount; tile++) {
				size = tileWidths[tile] * tileHeights[tile];
				if (packMode == 1) {
					size = size >> 3;
					if ((tileWidths[tile] * tileHeights[tile]) % 8 != 0)
						size++;
				} else if (packMode == 2) {
					size = size >> 2;
					if ((tileWidths[tile] * tileHeights[tile]) % 4 != 0)
						size++;
				} else if (packMode == 3) {
					size >>= 1;
					if ((tileWidths[tile] * tileHeights[tile]) % 2 != 0)
						size++;
				}
				tileDataLengths[tile] = size;
				n2 += size;
			}

			// Tile pixel data follows the animations directly, one tile after another in index
			// order.
			pixelData = new byte[n2];

			for (int i = 0; i < n2; i++)
				pixelData[i] = content[counter++];

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Create images
		for (int palette = 0; palette < paletteCount; palette++) {
			for (int tile = 0; tile < tileCount; tile++) {
				frames[palette][tile] = Image.createRGBImage(decodeTilePixels(palette,
						tile, 0), tileWidths[tile], tileHeights[tile], hasTransparency);
				// Track the tallest tile
				if (frames[palette][tile].getHeight() > maxHeight) {
					maxHeight = frames[palette][tile].getHeight();
				}
			}
		}

		// Free unused resources
		indexBuffer = null;
		pixelData = null;
		tileDataLengths = null;

		System.gc();
		// Initialize the current frame and tick counters of each animation
		currentFrames = new int[animationCount][1];
		frameCounters = new int[animationCount][][];
		for (int anim = 0; anim < animationCount; anim++) {
			currentFrames[anim][0] = 0;
			frameCounters[anim] = new int[frameCounts[anim]][1];
			for (int frame = 0; frame < frameCounts[anim]; frame++)
				frameCounters[anim][frame][0] = 0;
		}
	}

	/**
	 * Decodes a tile into ARGB pixels.
	 * 
	 * @param palette
	 *            the palette index
	 * @param tileIndex
	 *            the tile index
	 * @param flip
	 *            the flip flags (1: horizontal, 2: vertical)
	 * @return the int[]
	 */
	private int[] decodeTilePixels(int palette, int tileIndex, int flip) {
		// Expands a tile's palette indices to ARGB. The tile's byte offset is the sum of the
		// packed lengths of all lower tiles.
		indexBuffer = new byte[tileWidths[tileIndex] * tileHeights[tileIndex]];
		int pixelCount = tileWidths[tileIndex] * tileHeights[tileIndex];
		int byteOffset = 0;
		for (int prevTile = 0; prevTile < tileIndex; prevTile++) {
			byteOffset += tileDataLengths[prevTile];
		}

		// 1 bit per pixel, 8 pixels per byte
		if (packMode == 1) {
			// Pixels are taken from the low bit upward, and each pass consumes one byte. The last
			// write skips the increment because the for loop adds it. The guards stop at a partial
			// last byte.
			for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++) {
				byte nextByte = pixelData[byteOffset++];
				indexBuffer[pixelIndex++] = (byte) (nextByte & 0x1);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) ((nextByte >> 1) & 0x1);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) ((nextByte >> 2) & 0x1);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) ((nextByte >> 3) & 0x1);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) ((nextByte >> 4) & 0x1);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) ((nextByte >> 5) & 0x1);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) ((nextByte >> 6) & 0x1);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex] = (byte) ((nextByte >> 7) & 0x1);
			}
		}
		// 2 bits per pixel, 4 pixels per byte
		else if (packMode == 2) {
			for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++) {
				byte nextByte = pixelData[byteOffset++];
				indexBuffer[pixelIndex++] = (byte) ((nextByte & 0xff) & 0x3);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) (((nextByte & 0xff) >> 2) & 0x3);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex++] = (byte) (((nextByte & 0xff) >> 4) & 0x3);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex] = (byte) (((nextByte & 0xff) >> 6) & 0x3);
			}
		}
		// 4 bits per pixel, 2 pixels per byte
		else if (packMode == 3) {
			for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++) {
				byte nextByte = pixelData[byteOffset++];
				indexBuffer[pixelIndex++] = (byte) (nextByte & 0xf);
				if ((pixelIndex) < pixelCount)
					indexBuffer[pixelIndex] = (byte) ((nextByte >> 4) & 0x0f);
			}
		}

		// One palette index per byte
		else if (packMode == 4) {
			for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++) {
				indexBuffer[pixelIndex] = pixelData[byteOffset++];
			}
		}

		// Create the pixel array
		int pixels[] = new int[tileWidths[tileIndex] * tileHeights[tileIndex]];
		// Indices are read unsigned and must be below paletteSize. For a pack mode outside 1 to 4,
		// every index stays 0.
		for (int pixel = 0; pixel < pixels.length; pixel++) {
			pixels[pixel] = palettes[palette][indexBuffer[pixel] & 0xff];
		}

		indexBuffer = null;

		// flip horizontally
		if ((flip & 1) != 0) {
			// Swaps pixels within each row. For an odd width, the middle column stays in place.
			int size = tileWidths[tileIndex] * tileHeights[tileIndex];
			int mid = tileWidths[tileIndex] >> 1;
			for (int j = 0; j < size; j += tileWidths[tileIndex]) {
				for (int i = 0, k = tileWidths[tileIndex] - 1; i < mid; i++, k--) {
					int t = pixels[j + i];
					pixels[j + i] = pixels[j + k];
					pixels[j + k] = t;
				}
			}
		}
		// flip vertically
		if ((flip & 2) != 0) {
			// Swaps row k from the top with row j from the bottom, moving inward. For an odd
			// height, the middle row stays in place.
			int i = 0, k = 0, j = tileWidths[tileIndex] * (tileHeights[tileIndex] - 1);
			while (i < tileHeights[tileIndex] >> 1) {
				for (int x = 0; x < tileWidths[tileIndex]; x++) {
					int t = pixels[k + x];
					pixels[k + x] = pixels[j + x];
					pixels[j + x] = t;
				}
				i++;
				k += tileWidths[tileIndex];
				j -= tileWidths[tileIndex];
			}
		}
		return pixels;
	}

	/**
	 * To signed magnitude.
	 * 
	 * @param a
	 *            the a
	 * @return the int
	 */
	private static int toSignedMagnitude(byte a) {
		// Bit 7 is the sign and bits 0-6 are the magnitude. 0x03 gives 3, 0x83 gives -3 and 0x80
		// gives 0, so the range is -127 to 127.
		int sign = (a & 0x80) >> 7;
		byte value = (byte) (a & 0x7f);
		int valueInt;
		if (sign == 1)
			valueInt = -value;
		else
			valueInt = value;

		return valueInt;
	}

	/**
	 * Reset.
	 * 
	 * @param groupID
	 *            the group id
	 */
	final void reset(int groupID) {
		// Only the first animation's frame goes back to 0. Its tick counter keeps its value.
		currentFrames[0][0] = 0;
	}

	/**
	 * Draws the current frame of the first animation and advances it.
	 * 
	 * @param g
	 *            the g
	 * @param frameIndex
	 *            the frame id
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param flip
	 *            the flip
	 * @param mirrorLoop
	 *            the flag
	 */
	final void drawFrame(Graphics g, int frameIndex, int x, int y, int flip,
			boolean mirrorLoop) {
		// Only animation 0 is played. Flip bit 1 mirrors horizontally and bit 2 vertically, and
		// mirroring subtracts the frame offset instead of adding it.
		if (frameCounts[0] == 0)
			return;
		// Draw all parts of the sprite shown by the current frame
		int frameDelay;
		int tile = 0;
		// tile is still 0 here and serves as the animation index. A frame with delay 0 is not
		// drawn, and the counter check below moves past it in the same call.
		if ((frameDelay = frameDelays[0][currentFrames[0][tile]]) != 0) {
			int frm = currentFrames[tile][0], flp = flip;
			int anim = tile;
			tile = frameTiles[anim][frm];
			if ((flp & 1) != 0)
				x -= frameDx[anim][frm];
			else
				x += frameDx[anim][frm];
			if ((flp & 2) != 0)
				y -= frameDy[anim][frm];
			else
				y += frameDy[anim][frm];
			// The frame's own flag bits toggle the caller's flip rather than replace it.
			int frameFlip = flp ^ (frameFlags[anim][frm] & 0xf);
			for (int part = 0; part < partCounts[tile]; part++) {
				drawPart(g, tile, part, x, y, frameFlip);
			}
		}
		// Increase frame delay
		frameCounters[0][currentFrames[0][0]][0]++;
		// Change frame
		if (frameCounters[0][currentFrames[0][0]][0] >= frameDelay) {
			// A frame is drawn delay times before moving on. With delay 3, the third call raises
			// its counter to 3 and advances. After the last frame the index wraps to 0.
			if ((currentFrames[0][0]) + 1 <= frameCounts[0]) {
				currentFrames[0][0]++;
			}

			// loop back to the first frame
			if (currentFrames[0][0] == frameCounts[0]) {
				currentFrames[0][0] = 0;
			}
			// Make sure there is a tick counter for every frame
			if (frameCounters[0].length < frameCounts[0])
				frameCounters[0] = new int[frameCounts[0]][1];

			// reset tick counter to 0 for this frame..
			frameCounters[0][currentFrames[0][0]][0] = 0;
		}
	}

	/**
	 * Draws one part of a sprite.
	 *
	 * @param g            the g
	 * @param sprite            the sprite index
	 * @param part            the part index
	 * @param x            the x
	 * @param y            the y
	 * @param flip            the flip flags
	 */
	private void drawPart(Graphics g, int sprite, int part,
			int x, int y, int flip) {
		// Only palette 0 images are drawn.
		int tile = partTiles[sprite][part];

		if ((flip & 1) != 0)
			x -= partDx[sprite][part];
		else
			x += partDx[sprite][part];
		if ((flip & 2) != 0)
			y -= partDy[sprite][part];
		else
			y += partDy[sprite][part];

		// Mirroring also shifts by the tile size so the tile lands on the far side of the offset.
		// With dx 4 and width 8, the tile spans x-12 to x-4 instead of x+4 to x+12.
		if ((flip & 1) != 0)
			x -= tileWidths[tile] & 0xff;

		if ((flip & 2) != 0)
			y -= tileHeights[tile] & 0xff;

		// The part's own flags then toggle the flip.
		flip ^= (partFlags[sprite][part] & 0xf);

		int width = (tileWidths[tile] & 0xff);
		int height = (tileHeights[tile] & 0xff);
		Image img;
		// Without an image, decode the tile and draw its pixels directly
		if ((img = frames[0][tile]) == null) {
			g.drawRGB(decodeTilePixels(0, tile, flip), 0, width, x, y, width,
					height, hasTransparency);
			return;
		}

		// Draw the tile
		if ((flip & 1) != 0) {
			// Flip bits map to transforms: 1 to TRANS_MIRROR, 2 to TRANS_MIRROR_ROT180 (a vertical
			// flip), and both to TRANS_ROT180. Anchor 0 means top-left.
			if ((flip & 2) != 0) {
				g.drawRegion(img, 0, 0, width, height, Sprite.TRANS_ROT180, x, y, 0);
				return;
			} else {
				g.drawRegion(img, 0, 0, width, height, Sprite.TRANS_MIRROR, x, y, 0);
				return;
			}
		} else {
			if ((flip & 2) != 0) {
				g.drawRegion(img, 0, 0, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
				return;
			} else {
				g.drawRegion(img, 0, 0, width, height, Sprite.TRANS_NONE, x, y, 0);
				return;
			}
		}
	}

	/**
	 * Reads the resource.
	 * 
	 * @param name
	 *            the filename
	 * @return byte[]
	 */
	public static byte[] readResource(String name) {
		// Returns the whole resource, or an empty array if the resource is missing or reading
		// fails. A missing name gives a null stream, which ends in the catch. available() only
		// sizes the initial buffer.
		int filesize = 0;
		byte buffer[] = new byte[filesize];
		try {
			InputStream is = AnimatedSprite.class.getResourceAsStream(name);
			filesize = is.available();
			ByteArrayOutputStream out = new ByteArrayOutputStream(filesize);
			for (int b = is.read(); b != -1; b = is.read())
				out.write(b);
			is.close();
			buffer = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
