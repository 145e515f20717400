/*
 * Builds and keeps the scene's terrain as an off-screen image: a two-colour gradient band with
 * random discs, sky-coloured circles and sprites painted into it, plus five clouds that drift with
 * the wind above it. Whether a point is solid is decided by comparing buffer pixels with a sampled
 * sky colour, and findHit walks a line through those tests. On a connected host every drawing call
 * is also stored as a 13-byte record. writeInitial and writeDelta send these records, and a peer
 * calls readInitial and then readDelta to rebuild the same picture by replaying them. Drawing
 * methods and the writers are synchronized on the scene, so records are not added while the lists
 * are being written and replaced.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.galsavel.net.SyncObject;
import com.galsavel.utils.ResourceHelper;
import com.galsavel.utils.StreamPersistable;
import com.galsavel.utils.TileSheet;

public final class BackdropScene extends SyncObject
{
	/**
	 * Holds the colour as the buffer stores it after painting one pixel in the theme's sky colour.
	 * isOpaque treats any pixel equal to it as empty, and paintGradient fills every row above topY
	 * with it.
	 */
	private int backgroundPixel;
	/**
	 * Off-screen terrain, width by bottomY pixels. drawDisc, drawSprite and drawColoredLine paint
	 * into it through bufferGraphics, and paint draws it last, over the clouds and tiles.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Set to 300 in initialize; readInitial rejects any other value because pixelRow and the
	 * getRGB scan length depend on it.
	 */
	public int width;
	/**
	 * Buffer height, always 128 more than topY, so the gradient band between topY and bottomY is
	 * 128 rows tall.
	 */
	public int bottomY;
	public int topY;
	/**
	 * Set on the host in update and on peers by a replayed wind record. Clouds move one pixel per
	 * update in its direction whatever its size, and zero stops them.
	 */
	public int windSpeed;
	/**
	 * Scratch space for getRGB; sized to width because isOpaque passes width as the scan length
	 * even when reading one pixel.
	 */
	private int[] pixelRow;
	/**
	 * Every disc, sprite and line record since the scene was built, sent whole by writeDelta after
	 * writeInitial; only created on a connected host.
	 */
	protected Vector persistentEvents;
	/**
	 * Records added since the last writeEvents, wind changes included. It is null unless the scene
	 * was built on a connected host, and that null is what stops the draw methods from recording.
	 */
	protected Vector pendingEvents;
	/**
	 * Picks a row of gradientColors and solidColors and the digit in the sprite sheet names;
	 * readInitial checks it against both arrays.
	 */
	protected int themeIndex;
	/**
	 * Per theme, the RGB triple at the top of the band and the one at its bottom; the speckle
	 * passes pick each channel between these two ends.
	 */
	public static final int[][][] gradientColors = { { { 144, 112, 0 }, { 0, 0, 0 } }, { { 132, 123, 70 }, { 228, 193, 0 } }, { { 255, 156, 0 }, { 176, 75, 45 } }, { { 239, 239, 239 }, { 255, 255, 255 } } };
	/**
	 * One sky colour per theme, used to clear the view, fill the cloud images and paint the
	 * circles and lines that isOpaque then reads as empty.
	 */
	public static final int[][] solidColors = { { 13958136 }, { 16447967 }, { 15921649 }, { 8451327 } };
	/**
	 * Chooses the three cloud colours in pickPalette; readInitial does not range-check it, and a
	 * value outside 0 to 3 leaves the palette as it was.
	 */
	private int themeVariant;
	/**
	 * Set by writeInitial so the next writeDelta sends persistentEvents instead of only the
	 * pending records.
	 */
	boolean eventsDirty;
	/**
	 * Static, so shared by every instance; pickPalette fills it during buildBuffer and drawHills
	 * reads it during layoutClouds, which must come later.
	 */
	private static final int[] palette = new int[3];
	/**
	 * Three cloud images, each half the width and a third of the band height, built in
	 * layoutClouds.
	 */
	private Image[] cloudImages;
	// Four ints per cloud: x, y, a flag and the index of its image
	private int[] cloudPositions;
	/**
	 * Tiled along the bottom edge of the buffer in paint, cycling through four frames.
	 */
	TileSheet sprite1;
	TileSheet sprite2;

	/**
	 * The 20-int position array holds five clouds. Event lists are created only when hosting over
	 * a connection, so only that case records drawing calls.
	 */
	public BackdropScene()
	{
		cloudImages = new Image[3];
		cloudPositions = new int[20];
		pixelRow = new int[300];
		if (GameSession.instance.connection != null && GameSession.instance.isHost)
		{
			persistentEvents = new Vector();
			pendingEvents = new Vector();
		}
	}

	/**
	 * Sets up a new scene locally: fixed width, random theme and variant, the base image, the
	 * random features and then the clouds. readInitial rebuilds the same base on a peer but skips
	 * populateScene, because a peer gets the features as replayed records.
	 */
	public final void initialize()
	{
		width = 300;
		// For example, with images[3].rows of 20 the buffer is 148 rows tall and the band runs
		// from row 20 to 147.
		bottomY = 128 + GameSession.instance.app.images[3].rows;
		topY = GameSession.instance.app.images[3].rows;
		themeIndex = ResourceHelper.nextRandom(4);
		themeVariant = ResourceHelper.nextRandom(4);
		buildBuffer();
		populateScene();
		layoutClouds();
	}

	/**
	 * Palette first, because layoutClouds later reads it. The sky pixel is sampled before
	 * paintGradient, which needs backgroundPixel for the rows above topY.
	 */
	protected final void buildBuffer()
	{
		pickPalette();
		buffer = Image.createImage(width, bottomY);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, width, bottomY);
		// The drift area is 13/7 of the width and twice the height. With width 300, scrollWidth is
		// 557, offsetX is (557 - 300) / 2 = 128 and offsetY is half of bottomY; cloud placement
		// and wrapping are measured from these.
		scrollWidth = 13 * width / 7;
		scrollHeight = 2 * bottomY;
		offsetX = (scrollWidth - width) / 2;
		offsetY = (scrollHeight - bottomY) / 2;
		// Painting one pixel and reading it back gives the colour exactly as getRGB returns it,
		// which may differ from the value passed to setColor, so later pixel comparisons match.
		bufferGraphics.setColor(solidColors[themeIndex][0]);
		bufferGraphics.drawLine(0, 0, 0, 0);
		buffer.getRGB(pixelRow, 0, 1, 0, 0, 1, 1);
		backgroundPixel = pixelRow[0];
		paintGradient();
		loadSprites();
	}

	/**
	 * Bubbles first, then one of the two speckle passes, then one feature pass. Floaters come last
	 * so they sit on top of the rest.
	 */
	protected final void populateScene()
	{
		drawBubbles();
		switch (ResourceHelper.nextRandom(2))
		{
		case 0:
			drawSpecklesA();
			break;
		case 1:
			drawSpecklesB();
			break;
		default:
			break;
		}
		// Three of the seven handled cases pick drawSnow, so it is three times as likely as each
		// other pass.
		switch (ResourceHelper.nextRandom(7))
		{
		case 4:
			drawRidges();
			break;
		case 5:
			drawStripes();
			break;
		case 6:
			drawMesh();
			break;
		case 3:
			drawWaves();
			break;
		case 0:
		case 1:
		case 2:
			drawSnow();
			break;
		default:
			break;
		}
		drawFloaters();
	}

	public final void loadSprites()
	{
		// Sheet names follow the theme; theme 2 loads "ug2" and "sw2".
		sprite1 = TileSheet.load(new StringBuffer().append("ug").append(themeIndex).toString(), 4, 1);
		sprite2 = TileSheet.load(new StringBuffer().append("sw").append(themeIndex).toString(), 2, 1);
	}

	/**
	 * Paints in the sky colour, the same RGB that backgroundPixel was sampled from, so the covered
	 * area reads as empty to isOpaque and the circle cuts a hole.
	 */
	public final void drawCircle(int x, int y, int radius)
	{
		drawDisc(x, y, radius, 0xff000000 | solidColors[themeIndex][0]);
	}

	/**
	 * Like drawCircle, this leaves a one-pixel gap in the sky colour that isOpaque reports as
	 * empty.
	 */
	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		drawColoredLine(x1, y1, x2, y2, 0xff000000 | solidColors[themeIndex][0]);
	}

	public final void update()
	{
		// Only the host changes the wind, every 150 ticks and only while no shot is in flight.
		// Peers take the new value from the replayed record.
		if (GameSession.instance.isHost && GameSession.instance.tickCount % 150 == 0 && GameSession.instance.shot == null)
		{
			// The speed is nextRandom(21) offset by -10, centred on zero.
			windSpeed = -10 + ResourceHelper.nextRandom(21);
			// Records a drawing call so that other players can replay it
			class WindEvent implements StreamPersistable
			{
				/**
				 * One layout for every kind: 0 disc, 1 sprite, 2 line, 3 wind. A record is 1 byte,
				 * four shorts and an int, 13 bytes in all, and coordinates are cut down to short.
				 */
				byte kind;
				short x;
				short y;
				short size;
				short extra;
				int color;
				/**
				 * The enclosing scene, whose draw methods and windSpeed replay updates.
				 */
				private final BackdropScene outer;

				public final void recordDisc(short newX, short newY, short newSize, int newColor)
				{
					kind = 0;
					x = newX;
					y = newY;
					size = newSize;
					color = newColor;
				}

				public final void recordSprite(short newX, short newY, short newSize)
				{
					kind = 1;
					x = newX;
					y = newY;
					size = newSize;
				}

				/**
				 * size and extra hold the end point x2 and y2.
				 */
				public final void recordLine(short newX, short newY, short newSize, short newExtra, int newColor)
				{
					kind = 2;
					x = newX;
					y = newY;
					size = newSize;
					extra = newExtra;
					color = newColor;
				}

				/**
				 * Only x carries the speed; the other fields stay zero but are still written.
				 */
				public final void recordWind(short speed)
				{
					kind = 3;
					x = speed;
				}

				/**
				 * Unknown kinds do nothing. Replay goes through the scene's own draw methods,
				 * which record again only where pendingEvents exists.
				 */
				public final void replay()
				{
					switch (kind)
					{
					case 0x00:
						outer.drawDisc(x, y, size, color);
						break;
					case 0x01:
						outer.drawSprite(x, y, size);
						break;
					case 0x02: 
						outer.drawColoredLine(x, y, size, extra, color);
						break;
					case 0x03: 
						outer.windSpeed = x;
						break;
					}
				}

				/**
				 * Reads the fields in the same order that writeTo writes them.
				 */
				public final void readFrom(DataInputStream datainputstream) throws IOException
				{
					kind = datainputstream.readByte();
					x = datainputstream.readShort();
					y = datainputstream.readShort();
					size = datainputstream.readShort();
					extra = datainputstream.readShort();
					color = datainputstream.readInt();
				}

				public final void writeTo(DataOutputStream dataoutputstream) throws IOException
				{
					dataoutputstream.writeByte(kind);
					dataoutputstream.writeShort(x);
					dataoutputstream.writeShort(y);
					dataoutputstream.writeShort(size);
					dataoutputstream.writeShort(extra);
					dataoutputstream.writeInt(color);
				}

				WindEvent()
				{
					super();
					outer = BackdropScene.this;
				}
			}

			WindEvent event;
			(event = new WindEvent()).recordWind((short) windSpeed);
			// The wind record goes only to pendingEvents. A full send covers the current wind
			// through the windSpeed value in writeInitial instead.
			if (pendingEvents != null)
			{
				pendingEvents.addElement(event);
			}
			markDirty();
		}
		if (windSpeed != 0)
		{
			for (int i = 0; i < cloudPositions.length; i += 4)
			{
				if (windSpeed > 0)
				{
					cloudPositions[i]++;
				}
				else
				{
					cloudPositions[i]--;
				}
				// With width 300 the right limit is (300 + 557) / 2 = 428, and a cloud past it
				// restarts at -128 minus its 150-pixel width, -278. That equals the left limit
				// (300 - 557) / 2 - 150 under Java's truncating division, so clouds wrap between
				// the same two points in either direction.
				if (cloudPositions[i] > (width + scrollWidth) / 2)
				{
					cloudPositions[i] = -offsetX - cloudImages[cloudPositions[i + 3]].getWidth();
					// The new height is -offsetY plus half of nextRandom(offsetY), which puts the
					// cloud above the buffer's top edge.
					cloudPositions[i + 1] = -offsetY + ResourceHelper.nextRandom(offsetY) / 2;
				}
				else
				{
					if (cloudPositions[i] < (width - scrollWidth) / 2 - cloudImages[cloudPositions[i + 3]].getWidth())
					{
						cloudPositions[i] = (width + scrollWidth) / 2;
						cloudPositions[i + 1] = -offsetY + ResourceHelper.nextRandom(offsetY) / 2;
					}
				}
			}
		}
	}

	/**
	 * Scene coordinates map to the screen by adding centerX - camX and centerY - camY, and cloud
	 * positions are relative to the buffer's top-left corner. Anchor 20 is Graphics.TOP | LEFT.
	 */
	public final void paint(Graphics graphics, MapView mapview)
	{
		graphics.setColor(solidColors[themeIndex][0]);
		graphics.fillRect(mapview.left, mapview.top, mapview.width, mapview.height);
		for (int i = 0; i < cloudPositions.length; i += 4)
		{
			graphics.drawImage(cloudImages[cloudPositions[i + 3]], cloudPositions[i + 0] + mapview.centerX - mapview.camX, cloudPositions[i + 1] + mapview.centerY - mapview.camY, 20);
		}
		// Tiles are drawn only when the buffer's bottom edge lies inside the view. They run from
		// the buffer's left edge to the view's right edge in steps of the tile width, and the
		// frame changes every 10 ticks through four frames.
		if (mapview.centerY - mapview.camY + bottomY < mapview.height)
		{
			int step = sprite1.columns;
			for (int tileX = mapview.centerX - mapview.camX; tileX < mapview.width; tileX += step)
			{
				sprite1.draw(graphics, tileX, mapview.centerY - mapview.camY + bottomY, GameSession.instance.tickCount / 10 % 4, 0);
			}
		}
		graphics.drawImage(buffer, mapview.centerX - mapview.camX, mapview.centerY - mapview.camY, 20);
	}

	/**
	 * Needs scrollWidth, offsetY and the palette from buildBuffer. With width 300: 150-pixel
	 * clouds, five slots, spacing (557 + 150) / 5 = 141, and starting x values -278, -137, 4, 145
	 * and 286, each moved left by nextRandom(557 / 20).
	 */
	private void layoutClouds()
	{
		int cloudWidth = width / 2;
		int cloudHeight = (bottomY - topY) / 3;
		for (int k = 0; k < cloudImages.length; k++)
		{
			cloudImages[k] = Image.createImage(cloudWidth, cloudHeight);
			Graphics graphics;
			(graphics = cloudImages[k].getGraphics()).setColor(solidColors[themeIndex][0]);
			graphics.fillRect(0, 0, cloudWidth, cloudHeight);
			drawHills(graphics, cloudImages[k].getWidth(), cloudImages[k].getHeight());
		}
		int cloudCount = cloudPositions.length / 4;
		// The first slot starts one cloud width to the left of the drift area's left edge.
		int nextX = (width / 2 - scrollWidth / 2) - cloudWidth;
		int spacing = (scrollWidth + cloudWidth) / cloudCount;
		for (int index = 0; index < cloudPositions.length; index += 4)
		{
			cloudPositions[index] = nextX - ResourceHelper.nextRandom(scrollWidth / (4 * cloudCount));
			cloudPositions[index + 1] = -offsetY + ResourceHelper.nextRandom(offsetY) / 2;
			// Index 2 is always set to 1 here.
			cloudPositions[index + 2] = 1;
			cloudPositions[index + 3] = ResourceHelper.nextRandom(cloudImages.length);
			nextX += spacing;
		}
	}

	/**
	 * Lays puffs left to right: each starts where the previous one ended, plus a quarter of its
	 * own size. Its size follows Geometry.sine, whose argument runs from 0 at the left edge to 180
	 * at the right, scaled by areaHeight / 381 and jittered by about a sixteenth either way. A
	 * puff that would reach the right edge is not kept; 1000 goes in its x slot instead.
	 */
	private void drawHills(Graphics graphics, int areaWidth, int areaHeight)
	{
		// Three ints per puff: x, y and size; 1000 marks the end of the list
		int puffs[] = new int[60];
		int puffX = 0;
		int puffSize = 0;
		for (int index = 0; index < puffs.length; index += 3)
		{
			int start = puffX + puffSize;
			int baseSize;
			puffSize = (baseSize = areaHeight * Geometry.sine(180 * start / areaWidth) / 381 + 1) - (-baseSize / 16 + ResourceHelper.nextRandom(baseSize / 8 + 1));
			if ((puffX = start + puffSize / 4) + puffSize >= areaWidth)
			{
				puffs[index] = 1000;
				break;
			}
			puffs[index] = puffX;
			puffs[index + 1] = areaHeight / 2 - areaHeight / 8 + ResourceHelper.nextRandom(areaHeight / 4);
			puffs[index + 2] = puffSize;
		}
		// Three passes in palette order, each painting over the last: the base puffs, then a copy
		// shifted up and left by 1 plus nextRandom(2), then a copy shifted by -2 plus
		// nextRandom(3) and shrunk by 2 plus nextRandom(4).
		for (int layer = 0; layer < palette.length; layer++)
		{
			graphics.setColor(palette[layer]);
			for (int puff = 0; puff < puffs.length; puff += 3)
			{
				int shiftX = 0;
				int shiftY = 0;
				int shiftSize = 0;
				switch (layer)
				{
				default:
					break;
				case 1:
					shiftX = -1 - ResourceHelper.nextRandom(2);
					shiftY = -1 - ResourceHelper.nextRandom(2);
					shiftSize = 0;
					break;
				case 2:
					shiftX = -2 + ResourceHelper.nextRandom(3);
					shiftY = -2 + ResourceHelper.nextRandom(3);
					shiftSize = -2 - ResourceHelper.nextRandom(4);
					break;
				}
				Geometry.drawPoint3D(graphics, puffs[puff + 0] + shiftX, puffs[puff + 1] + shiftY, puffs[puff + 2] + shiftSize);
			}
		}
	}

	/**
	 * Anything outside the buffer counts as empty. Inside it, one pixel is read into pixelRow[0]
	 * and compared with backgroundPixel.
	 */
	final boolean isOpaque(int x, int y)
	{
		if (x < 0 || y < 0 || x >= width || y >= bottomY)
		{
			return false;
		}
		else
		{
			buffer.getRGB(pixelRow, 0, width, x, y, 1, 1);
			if (pixelRow[0] == backgroundPixel)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * box is {left, top, right, bottom} with strict comparisons, so points on its edges are
	 * outside. A null box falls back to the terrain test.
	 */
	final boolean isInsideBox(int x, int y, int[] box)
	{
		if (box != null)
		{
			if (x > box[0] && x < box[2] && y > box[1] && y < box[3])
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return isOpaque(x, y);
		}
	}

	// Walks a Bresenham line from (x0, y0) towards (x1, y1) and stores the first solid point in hit
	final boolean findHit(int x0, int y0, int x1, int y1, int[] box, int hit[])
	{
		if (box != null)
		{
			if (isInsideBox(x0, y0, box))
			{
				hit[0] = x0;
				hit[1] = y0;
				return true;
			}
		}
		else
		{
			if (isOpaque(x0, y0))
			{
				hit[0] = x0;
				hit[1] = y0;
				return true;
			}
		}
		int dx = x1 - x0;
		int dy = y1 - y0;
		int stepY = 1;
		if (dy < 0)
		{
			dy *= -1;
			stepY = -1;
		}
		// When y changes more than x, dx becomes |dy| and dy becomes the signed original dx, so
		// the later branches step y on every pass and x only now and then.
		byte swapped = 0;
		if (Math.abs(dx) < Math.abs(dy))
		{
			int temp = dx;
			dx = dy;
			dy = temp;
			swapped = 1;
		}
		int offX = 0;
		int offY = 0;
		if (swapped == 0)
		{
			// Here x is the main axis and grows. From (0,0) to (5,2): error starts at -1,
			// increments are 4 and -6, and the points tested are (1,0), (2,1), (3,1), (4,2) and
			// (5,2).
			if (0 < dx)
			{
				int lineOffY = 0;
				int incStraight = 2 * dy;
				int incDiagonal = 2 * (dy - dx);
				int error = 2 * dy - dx;
				do
				{
					if (offX >= dx)
					{
						return false;
					}
					if (error > 0)
					{
						lineOffY += stepY;
						error += incDiagonal;
					}
					else
					{
						error += incStraight;
					}
					offX++;
				} while (!isInsideBox(x0 + offX, y0 + lineOffY, box));
				hit[0] = x0 + offX;
				hit[1] = y0 + lineOffY;
				return true;
			}
			// Here x is the main axis and shrinks. dx is zero only when both deltas are zero, in
			// which case the first pass returns false.
			int absDx = Math.abs(dx);
			int absDy = Math.abs(dy);
			int incStraight = 2 * absDy;
			int incDiagonal = 2 * (absDy - absDx);
			int error = 2 * absDy - absDx;
			do
			{
				if (offX >= absDx)
				{
					return false;
				}
				if (error > 0)
				{
					offY += stepY;
					error += incDiagonal;
				}
				else
				{
					error += incStraight;
				}
				offX++;
			} while (!isInsideBox(x0 - offX, y0 + offY, box));
			hit[0] = x0 - offX;
			hit[1] = y0 + offY;
			return true;
		}
		// Here y is the main axis and x grows; stepY gives the direction of y.
		if (dy > 0)
		{
			int incStraight = 2 * dy;
			int incDiagonal = 2 * (dy - dx);
			int error = 2 * dy - dx;
			do
			{
				if (Math.abs(offY) >= dx)
				{
					return false;
				}
				if (error > 0)
				{
					offX++;
					error += incDiagonal;
				}
				else
				{
					error += incStraight;
				}
				offY += stepY;
			} while (!isInsideBox(x0 + offX, y0 + offY, box));
			hit[0] = x0 + offX;
			hit[1] = y0 + offY;
			return true;
		}
		// Here y is the main axis and x shrinks or stays put.
		int absDx = Math.abs(dx);
		int absDy = Math.abs(dy);
		int incStraight = 2 * absDy;
		int incDiagonal = 2 * (absDy - absDx);
		int error = 2 * absDy - absDx;
		do
		{
			if (Math.abs(offY) >= absDx)
			{
				return false;
			}
			if (error > 0)
			{
				offX++;
				error += incDiagonal;
			}
			else
			{
				error += incStraight;
			}
			offY += stepY;
		} while (!isInsideBox(x0 - offX, y0 + offY, box));
		hit[0] = x0 - offX;
		hit[1] = y0 + offY;
		return true;
	}

	private void setPoint(int[] target, int first, int second, int third)
	{
		target[0] = first;
		target[1] = second;
		target[2] = third;
	}

	/**
	 * Four variants fill the three shared palette slots. Any other value falls through to default
	 * and keeps the colours already stored in the static array.
	 */
	private void pickPalette()
	{
		switch (themeVariant)
		{
		default:
			break;
		case 0:
			setPoint(palette, -1, -16728077, -9447437);
			break;
		case 1:
			setPoint(palette, -197460, -3815285, -2565212);
			break;
		case 2:
			setPoint(palette, -1, -5985875, -6572335);
			break;
		case 3:
			setPoint(palette, -197460, -1149116, -2250104);
			break;
		}
	}

	/**
	 * fillArc takes the bounding square, so the disc spans 2 × radius each way around (x, y). On a
	 * connected host the record goes to both lists, so it survives the next delta and is in every
	 * full send.
	 */
	public final synchronized void drawDisc(int x, int y, int radius, int color)
	{
		bufferGraphics.setColor(color);
		bufferGraphics.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
		if (pendingEvents != null)
		{
			class DiscEvent implements StreamPersistable
			{
				byte kind;
				short x;
				short y;
				short size;
				short extra;
				int color;
				private final BackdropScene outer;

				public final void recordDisc(short newX, short newY, short newSize, int newColor)
				{
					kind = 0;
					x = newX;
					y = newY;
					size = newSize;
					color = newColor;
				}

				public final void recordSprite(short newX, short newY, short newSize)
				{
					kind = 1;
					x = newX;
					y = newY;
					size = newSize;
				}

				public final void recordLine(short newX, short newY, short newSize, short newExtra, int newColor)
				{
					kind = 2;
					x = newX;
					y = newY;
					size = newSize;
					extra = newExtra;
					color = newColor;
				}

				public final void recordWind(short speed)
				{
					kind = 3;
					x = speed;
				}

				public final void replay()
				{
					switch (kind)
					{
					case 0x00:
						outer.drawDisc(x, y, size, color);
						break;
					case 0x01:
						outer.drawSprite(x, y, size);
						break;
					case 0x02: 
						outer.drawColoredLine(x, y, size, extra, color);
						break;
					case 0x03: 
						outer.windSpeed = x;
						break;
					}
				}

				public final void readFrom(DataInputStream datainputstream) throws IOException
				{
					kind = datainputstream.readByte();
					x = datainputstream.readShort();
					y = datainputstream.readShort();
					size = datainputstream.readShort();
					extra = datainputstream.readShort();
					color = datainputstream.readInt();
				}

				public final void writeTo(DataOutputStream dataoutputstream) throws IOException
				{
					dataoutputstream.writeByte(kind);
					dataoutputstream.writeShort(x);
					dataoutputstream.writeShort(y);
					dataoutputstream.writeShort(size);
					dataoutputstream.writeShort(extra);
					dataoutputstream.writeInt(color);
				}

				DiscEvent()
				{
					super();
					outer = BackdropScene.this;
				}
			}

			DiscEvent event;
			(event = new DiscEvent()).recordDisc((short) x, (short) y, (short) radius, color);
			pendingEvents.addElement(event);
			persistentEvents.addElement(event);
			markDirty();
		}
	}

	/**
	 * The sprite is offset left by half of images[3].columns and up by its rows, so (x, y) is its
	 * bottom-centre point. The frame number travels in the record's size field.
	 */
	public final synchronized void drawSprite(int x, int y, int frame)
	{
		GameSession.instance.app.images[3].draw(bufferGraphics, x - (GameSession.instance.app.images[3].columns >> 1), y - GameSession.instance.app.images[3].rows, frame, 0);
		if (pendingEvents != null)
		{
			class SpriteEvent implements StreamPersistable
			{
				byte kind;
				short x;
				short y;
				short size;
				short extra;
				int color;
				private final BackdropScene outer;

				public final void recordDisc(short newX, short newY, short newSize, int newColor)
				{
					kind = 0;
					x = newX;
					y = newY;
					size = newSize;
					color = newColor;
				}

				public final void recordSprite(short newX, short newY, short newSize)
				{
					kind = 1;
					x = newX;
					y = newY;
					size = newSize;
				}

				public final void recordLine(short newX, short newY, short newSize, short newExtra, int newColor)
				{
					kind = 2;
					x = newX;
					y = newY;
					size = newSize;
					extra = newExtra;
					color = newColor;
				}

				public final void recordWind(short speed)
				{
					kind = 3;
					x = speed;
				}

				public final void replay()
				{
					switch (kind)
					{
					case 0x00:
						outer.drawDisc(x, y, size, color);
						break;
					case 0x01:
						outer.drawSprite(x, y, size);
						break;
					case 0x02: 
						outer.drawColoredLine(x, y, size, extra, color);
						break;
					case 0x03: 
						outer.windSpeed = x;
						break;
					}
				}

				public final void readFrom(DataInputStream datainputstream) throws IOException
				{
					kind = datainputstream.readByte();
					x = datainputstream.readShort();
					y = datainputstream.readShort();
					size = datainputstream.readShort();
					extra = datainputstream.readShort();
					color = datainputstream.readInt();
				}

				public final void writeTo(DataOutputStream dataoutputstream) throws IOException
				{
					dataoutputstream.writeByte(kind);
					dataoutputstream.writeShort(x);
					dataoutputstream.writeShort(y);
					dataoutputstream.writeShort(size);
					dataoutputstream.writeShort(extra);
					dataoutputstream.writeInt(color);
				}

				SpriteEvent()
				{
					super();
					outer = BackdropScene.this;
				}
			}

			SpriteEvent event;
			(event = new SpriteEvent()).recordSprite((short) x, (short) y, (short) frame);
			pendingEvents.addElement(event);
			persistentEvents.addElement(event);
			markDirty();
		}
	}

	/**
	 * The end point travels in the size and extra fields of the record.
	 */
	public final synchronized void drawColoredLine(int x1, int y1, int x2, int y2, int color)
	{
		bufferGraphics.setColor(color);
		bufferGraphics.drawLine(x1, y1, x2, y2);
		if (pendingEvents != null)
		{
			class LineEvent implements StreamPersistable
			{
				byte kind;
				short x;
				short y;
				short size;
				short extra;
				int color;
				private final BackdropScene outer;

				public final void recordDisc(short newX, short newY, short newSize, int newColor)
				{
					kind = 0;
					x = newX;
					y = newY;
					size = newSize;
					color = newColor;
				}

				public final void recordSprite(short newX, short newY, short newSize)
				{
					kind = 1;
					x = newX;
					y = newY;
					size = newSize;
				}

				public final void recordLine(short newX, short newY, short newSize, short newExtra, int newColor)
				{
					kind = 2;
					x = newX;
					y = newY;
					size = newSize;
					extra = newExtra;
					color = newColor;
				}

				public final void recordWind(short speed)
				{
					kind = 3;
					x = speed;
				}

				public final void replay()
				{
					switch (kind)
					{
					case 0x00:
						outer.drawDisc(x, y, size, color);
						break;
					case 0x01:
						outer.drawSprite(x, y, size);
						break;
					case 0x02: 
						outer.drawColoredLine(x, y, size, extra, color);
						break;
					case 0x03: 
						outer.windSpeed = x;
						break;
					}
				}

				public final void readFrom(DataInputStream datainputstream) throws IOException
				{
					kind = datainputstream.readByte();
					x = datainputstream.readShort();
					y = datainputstream.readShort();
					size = datainputstream.readShort();
					extra = datainputstream.readShort();
					color = datainputstream.readInt();
				}

				public final void writeTo(DataOutputStream dataoutputstream) throws IOException
				{
					dataoutputstream.writeByte(kind);
					dataoutputstream.writeShort(x);
					dataoutputstream.writeShort(y);
					dataoutputstream.writeShort(size);
					dataoutputstream.writeShort(extra);
					dataoutputstream.writeInt(color);
				}

				LineEvent()
				{
					super();
					outer = BackdropScene.this;
				}
			}

			LineEvent event;
			(event = new LineEvent()).recordLine((short) x1, (short) y1, (short) x2, (short) y2, color);
			pendingEvents.addElement(event);
			persistentEvents.addElement(event);
			markDirty();
		}
	}

	/**
	 * Sends the full history once after writeInitial, and otherwise only what was added since the
	 * previous send.
	 */
	public final synchronized void writeDelta(DataOutputStream dataoutputstream) throws IOException
	{
		writeEvents(dataoutputstream, eventsDirty);
		eventsDirty = false;
	}

	/**
	 * Format: an int count, then 13 bytes per record, so three records take 4 + 39 = 43 bytes.
	 * pendingEvents is replaced even after a full send, because the full list already holds every
	 * drawing record.
	 */
	public final synchronized void writeEvents(DataOutputStream dataoutputstream, boolean flag) throws IOException
	{
		Vector vector = flag ? persistentEvents : pendingEvents;
		dataoutputstream.writeInt(vector.size());
		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements())
		{
			StreamPersistable streampersistable;
			(streampersistable = (StreamPersistable) enumeration.nextElement()).writeTo(dataoutputstream);
		}
		pendingEvents = new Vector();
	}

	/**
	 * Reuses one record object and replays each record as soon as it is read, so drawing happens
	 * in the host's order. On a peer pendingEvents is null, so replays are not recorded again.
	 */
	public final void readDelta(DataInputStream datainputstream) throws IOException
	{
		int count = datainputstream.readInt();
		class ReceivedEvent
			implements StreamPersistable
		{
			byte kind;
			short x;
			short y;
			short size;
			short extra;
			int color;
			private final BackdropScene outer;

			public final void recordDisc(short newX, short newY, short newSize, int newColor)
			{
				kind = 0;
				x = newX;
				y = newY;
				size = newSize;
				color = newColor;
			}

			public final void recordSprite(short newX, short newY, short newSize)
			{
				kind = 1;
				x = newX;
				y = newY;
				size = newSize;
			}

			public final void recordLine(short newX, short newY, short newSize, short newExtra, int newColor)
			{
				kind = 2;
				x = newX;
				y = newY;
				size = newSize;
				extra = newExtra;
				color = newColor;
			}

			public final void recordWind(short speed)
			{
				kind = 3;
				x = speed;
			}

			public final void replay()
			{
				switch (kind)
				{
				case 0x00:
					outer.drawDisc(x, y, size, color);
					break;
				case 0x01:
					outer.drawSprite(x, y, size);
					break;
				case 0x02: 
					outer.drawColoredLine(x, y, size, extra, color);
					break;
				case 0x03: 
					outer.windSpeed = x;
					break;
				}
			}

			public final void readFrom(DataInputStream datainputstream) throws IOException
			{
				kind = datainputstream.readByte();
				x = datainputstream.readShort();
				y = datainputstream.readShort();
				size = datainputstream.readShort();
				extra = datainputstream.readShort();
				color = datainputstream.readInt();
			}

			public final void writeTo(DataOutputStream dataoutputstream) throws IOException
			{
				dataoutputstream.writeByte(kind);
				dataoutputstream.writeShort(x);
				dataoutputstream.writeShort(y);
				dataoutputstream.writeShort(size);
				dataoutputstream.writeShort(extra);
				dataoutputstream.writeInt(color);
			}

			ReceivedEvent()
			{
				super();
				outer = BackdropScene.this;
			}
		}

		ReceivedEvent event = new ReceivedEvent();
		for (int i = 0; i < count; i++)
		{
			event.readFrom(datainputstream);
			event.replay();
		}
	}

	/**
	 * Paints 25 discs in colours picked between the gradient's two ends, each with a second disc
	 * offset by up to 3 pixels and shrunk by nextRandom(5). For theme 1, red lies between 132 and
	 * 228.
	 */
	private void drawSpecklesA()
	{
		int minRed = Math.min(gradientColors[themeIndex][0][0],
				gradientColors[themeIndex][1][0]);
		int minGreen = Math.min(gradientColors[themeIndex][0][1],
				gradientColors[themeIndex][1][1]);
		int minBlue = Math.min(gradientColors[themeIndex][0][2],
				gradientColors[themeIndex][1][2]);
		int rangeRed = Math.abs(gradientColors[themeIndex][0][0]
				- gradientColors[themeIndex][1][0]);
		int rangeGreen = Math.abs(gradientColors[themeIndex][0][1]
				- gradientColors[themeIndex][1][1]);
		int rangeBlue = Math.abs(gradientColors[themeIndex][0][2]
				- gradientColors[themeIndex][1][2]);
		for (int i = 0; i < 25; i++)
		{
			int dotX = ResourceHelper.nextRandom(width);
			int dotY = topY + ResourceHelper.nextRandom(bottomY - topY);
			int radius = 5 + ResourceHelper.nextRandom(10);
			int color = (minRed + ResourceHelper.nextRandom(rangeRed) << 16)
					+ (minGreen + ResourceHelper.nextRandom(rangeGreen) << 8)
					+ (minBlue + ResourceHelper.nextRandom(rangeBlue));
			drawDisc(dotX, dotY, radius, color);
			dotX += ResourceHelper.nextRandom(4);
			dotY += ResourceHelper.nextRandom(4);
			if ((radius -= ResourceHelper.nextRandom(5)) > 0)
			{
				drawDisc(dotX, dotY, radius, color);
			}
		}
	}

	/**
	 * Performs the same steps as drawSpecklesA.
	 */
	private void drawSpecklesB()
	{
		int minRed = Math.min(gradientColors[themeIndex][0][0],
				gradientColors[themeIndex][1][0]);
		int minGreen = Math.min(gradientColors[themeIndex][0][1],
				gradientColors[themeIndex][1][1]);
		int minBlue = Math.min(gradientColors[themeIndex][0][2],
				gradientColors[themeIndex][1][2]);
		int rangeRed = Math.abs(gradientColors[themeIndex][0][0]
				- gradientColors[themeIndex][1][0]);
		int rangeGreen = Math.abs(gradientColors[themeIndex][0][1]
				- gradientColors[themeIndex][1][1]);
		int rangeBlue = Math.abs(gradientColors[themeIndex][0][2]
				- gradientColors[themeIndex][1][2]);
		for (int i = 0; i < 25; i++)
		{
			int dotX = ResourceHelper.nextRandom(width);
			int dotY = topY + ResourceHelper.nextRandom(bottomY - topY);
			int radius = 5 + ResourceHelper.nextRandom(10);
			int color = (minRed + ResourceHelper.nextRandom(rangeRed) << 16)
					+ (minGreen + ResourceHelper.nextRandom(rangeGreen) << 8)
					+ (minBlue + ResourceHelper.nextRandom(rangeBlue));
			drawDisc(dotX, dotY, radius, color);
			dotX += ResourceHelper.nextRandom(4);
			dotY += ResourceHelper.nextRandom(4);
			if ((radius -= ResourceHelper.nextRandom(5)) > 0)
			{
				drawDisc(dotX, dotY, radius, color);
			}
		}
	}

	/**
	 * Cuts 30 circles of radius 10 plus nextRandom(10) in the top sixth of the band, then 20
	 * smaller ones along the left edge from x = -5 and 20 along the right edge up to width + 5.
	 */
	private void drawSnow()
	{
		for (int i = 0; i < 30; i++)
		{
			drawCircle(ResourceHelper.nextRandom(width),
					topY + ResourceHelper.nextRandom((bottomY - topY) / 6),
					10 + ResourceHelper.nextRandom(10));
		}
		for (int j = 0; j < 20; j++)
		{
			drawCircle(ResourceHelper.nextRandom(width / 8) - 5, topY + ResourceHelper.nextRandom(2 * (bottomY - topY) / 3),
					5 + ResourceHelper.nextRandom(5));
		}
		for (int k = 0; k < 20; k++)
		{
			drawCircle((width - ResourceHelper.nextRandom(width / 8)) + 5,
					topY + ResourceHelper.nextRandom(2 * (bottomY - topY) / 3),
					5 + ResourceHelper.nextRandom(5));
		}
	}

	/**
	 * Cuts a grid of circles with columns every width / 8, which is 37 pixels, giving 9 columns
	 * from 0 to 296. Rows start at topY and step by an eighth of the band height while y stays
	 * below three quarters of the band height.
	 */
	private void drawWaves()
	{
		for (int i = topY; i < 3 * (bottomY - topY) / 4; i += (bottomY - topY) / 8)
		{
			for (int j = 0; j <= width; j += width / 8)
			{
				drawCircle(j, i, ResourceHelper.nextRandom(width / 35) + 3);
			}
		}
	}

	/**
	 * Cuts 50 circles of radius 3 plus nextRandom(12) at random points in the upper three quarters
	 * of the band.
	 */
	private void drawRidges()
	{
		for (int i = 0; i < 50; i++)
		{
			drawCircle(ResourceHelper.nextRandom(width), topY + ResourceHelper.nextRandom(3 * (bottomY - topY) / 4), ResourceHelper.nextRandom(width / 25) + 3);
		}
	}

	/**
	 * Cuts circles in rows a sixth of the band height apart, with columns at 0, 100, 200 and 300.
	 */
	private void drawStripes()
	{
		for (int i = topY; i < 3 * (bottomY - topY) / 4; i += (bottomY - topY) / 6)
		{
			for (int j = 0; j <= width; j += width / 3)
			{
				drawCircle(j, i, ResourceHelper.nextRandom(width / 35) + 3);
			}
		}
	}

	/**
	 * Cuts circles every 10 pixels across, giving 31 columns from 0 to 300, in rows a fifth of the
	 * band height apart. Each circle is moved down by Geometry.sine(3 × x) / 30, so the rows wave.
	 */
	private void drawMesh()
	{
		for (int i = topY; i < 3 * (bottomY - topY) / 4; i += (bottomY - topY) / 5)
		{
			for (int j = 0; j <= width; j += width / 30)
			{
				drawCircle(j, i + Geometry.sine(j * 3) / 30, ResourceHelper.nextRandom(width / 50) + 2);
			}
		}
	}

	/**
	 * Paints nextRandom(20) clusters of 3 plus nextRandom(10) dark discs, each channel between 20
	 * and 59. Each disc moves one pixel down and right per step and uses half of a random size
	 * minus the step, so a cluster fans out. These colours are not the sky colour, so the discs
	 * count as solid.
	 */
	private void drawBubbles()
	{
		int clusterCount = ResourceHelper.nextRandom(20);
		for (int j = 0; j < clusterCount; j++)
		{
			int clusterX = ResourceHelper.nextRandom(width);
			int clusterY = topY + ResourceHelper.nextRandom(bottomY - topY);
			int bubbleCount = 3 + ResourceHelper.nextRandom(10);
			for (int step = 0; step < bubbleCount; step++)
			{
				int size = ResourceHelper.nextRandom(width / 5);
				int color = (20 + ResourceHelper.nextRandom(40) << 16)
						+ (20 + ResourceHelper.nextRandom(40) << 8)
						+ (20 + ResourceHelper.nextRandom(40));
				drawDisc(clusterX + step, clusterY + step, (size - step) / 2, color);
			}
		}
	}

	/**
	 * Rows above topY become backgroundPixel, so they count as empty. Band rows blend the two
	 * theme colours with 8-bit weights while keeping each pixel's alpha. With a 128-row band, row
	 * 64 weighs both ends at 128, so theme 2 red is (255 × 128 >> 8) + (176 × 128 >> 8) = 127 + 88
	 * = 215.
	 */
	private void paintGradient()
	{
		int row[] = new int[width];
		for (int y = 0; y < topY; y++)
		{
			buffer.getRGB(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++)
			{
				row[x] = backgroundPixel;
			}
			bufferGraphics.drawRGB(row, 0, width, 0, y, width, 1, true);
		}
		for (int line = 0; line < bottomY - topY; line++)
		{
			buffer.getRGB(row, 0, width, 0, topY + line, width, 1);
			int topWeight = (bottomY - topY - line << 8) / (bottomY - topY);
			int bottomWeight = (line << 8) / (bottomY - topY);
			for (int x = 0; x < width; x++)
			{
				int alpha = row[x] >> 24 & 0xff;
				row[x] = alpha << 24 | (gradientColors[themeIndex][0][0] * topWeight >> 8)
						+ (gradientColors[themeIndex][1][0] * bottomWeight >> 8) << 16
						| (gradientColors[themeIndex][0][1] * topWeight >> 8)
						+ (gradientColors[themeIndex][1][1] * bottomWeight >> 8) << 8
						| (gradientColors[themeIndex][0][2] * topWeight >> 8)
						+ (gradientColors[themeIndex][1][2] * bottomWeight >> 8);
			}
			bufferGraphics.drawRGB(row, 0, width, 0, topY + line, width, 1, true);
			// Yields the thread after every 30 rows so other threads can run during the long loop.
			if (line % 30 == 29)
			{
				Thread.yield();
			}
		}
	}

	/**
	 * Paints 5 plus nextRandom(5) images[3] sprites at random points in the band. Each uses the
	 * frame given by nextRandom of that sheet's frameWidth.
	 */
	protected final void drawFloaters()
	{
		int count = 5 + ResourceHelper.nextRandom(5);
		for (int j = 0; j < count; j++)
		{
			drawSprite(ResourceHelper.nextRandom(width),
					topY + ResourceHelper.nextRandom(bottomY - topY),
					ResourceHelper.nextRandom(GameSession.instance.app.images[3].frameWidth));
		}
	}

	/**
	 * Reads the six ints in the order writeInitial writes them and checks them before assigning
	 * any, so a rejected message leaves the scene unchanged. It then rebuilds the buffer and
	 * clouds, but not the features, which arrive through readDelta.
	 */
	public final void readInitial(DataInputStream datainputstream) throws IOException
	{
		int newWidth = datainputstream.readInt();
		int newBottomY = datainputstream.readInt();
		int newThemeIndex = datainputstream.readInt();
		int newThemeVariant = datainputstream.readInt();
		int newWindSpeed = datainputstream.readInt();
		int newTopY = datainputstream.readInt();
		// The dimensions must match this device's: width equal to the pixelRow length, topY equal
		// to the local images[3].rows, and bottomY 128 below it. The theme index must also be
		// valid in both colour tables.
		if (newWidth != pixelRow.length
				|| newThemeIndex < 0 || newThemeIndex >= solidColors.length || newThemeIndex >= gradientColors.length
				|| newTopY != GameSession.instance.app.images[3].rows
				|| newBottomY != 128 + newTopY)
		{
			throw new IOException("Invalid backdrop dimensions");
		}
		width = newWidth;
		bottomY = newBottomY;
		themeIndex = newThemeIndex;
		themeVariant = newThemeVariant;
		windSpeed = newWindSpeed;
		topY = newTopY;
		sprite2 = sprite1 = null;
		buffer = null;
		buildBuffer();
		layoutClouds();
	}

	/**
	 * Writes six ints, 24 bytes. Setting eventsDirty makes the next writeDelta send the full
	 * drawing history, so a receiver can replay everything onto the rebuilt base.
	 */
	public final synchronized void writeInitial(DataOutputStream dataoutputstream) throws IOException
	{
		dataoutputstream.writeInt(width);
		dataoutputstream.writeInt(bottomY);
		dataoutputstream.writeInt(themeIndex);
		dataoutputstream.writeInt(themeVariant);
		dataoutputstream.writeInt(windSpeed);
		dataoutputstream.writeInt(topY);
		eventsDirty = true;
	}

	/**
	 * Size of the area clouds drift through, set in buildBuffer; offsetX and offsetY are half of
	 * how far it extends past the buffer.
	 */
	public int scrollWidth;
	public int scrollHeight;
	private int offsetX;
	private int offsetY;
}
