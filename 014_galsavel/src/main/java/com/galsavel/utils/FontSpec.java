/*
 * Renders text either through a platform Font or through a bitmap font cut from a PNG glyph sheet,
 * and which one is used depends on whether font is null. getDefault and createFromFont wrap a
 * system font with a color, while create loads the sheet plus a .def charset and a .font metrics
 * file. Width, height and drawing calls all branch on that mode. Anchors are resolved through
 * ResourceLoader first, and bitmap drawing clips to each glyph cell and then restores the caller's
 * clip.
 */
package com.galsavel.utils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontSpec {
    private final Font font;
    private final int color;
    private Image sheet;
    private int sheetWidth;
    /**
     * Per-glyph position in the sheet, packed as row * sheetWidth + x, where row counts cells of
     * cellHeight pixels; drawChar unpacks it.
     */
    private short[] glyphOffsets;
    /**
     * Subtracted from the anchored y before bitmap drawing, so glyphs are shifted up by this many
     * pixels.
     */
    private byte baseline;
    private byte[] glyphWidths;
    private byte cellHeight;
    /**
     * Extra pixels added after every glyph and space; half of it is also added before the first
     * glyph.
     */
    private byte spacing;
    byte spaceWidth;
    private String charset;
    private static FontSpec defaultInstance = null;

    /**
     * Builds a shared system-font instance with color 0 on the first call and returns that same
     * object afterward.
     */
    public static FontSpec getDefault() {
        if (defaultInstance == null) {
            defaultInstance = createDefault(0);
        }

        return defaultInstance;
    }

    private static FontSpec createDefault(int color) {
        return new FontSpec(Font.getDefaultFont(), color);
    }

    /**
     * Returns null when Font.getFont rejects the face, style or size combination.
     */
    public static FontSpec createFromFont(int face, int style, int size, int color) {
        Font systemFont;
        try {
            systemFont = Font.getFont(face, style, size);
        }
        catch (Exception e) {
            return null;
        }

        return new FontSpec(systemFont, color);
    }

    /**
     * Returns null if the sheet image or either data file cannot be read. A negative override
     * keeps the value read from the file.
     */
    public static FontSpec create(String name, int spacingOverride, int spaceWidthOverride) {
        FontSpec bitmapFont = new FontSpec(null, 0);
        if (bitmapFont.loadResources(name, spacingOverride, spaceWidthOverride)) {
            return bitmapFont;
        }

        return null;
    }

    private FontSpec(Font font, int color) {
        super();
        this.font = font;
        this.color = color;
    }

    private boolean loadResources(String name, int spacingOverride, int spaceWidthOverride) {
        this.sheet = ResourceLoader.loadImage(name);
        if (this.sheet == null) {
            return false;
        }

        // Cached so glyph offsets can be split into column and row without querying the image on
        // each draw.
        this.sheetWidth = this.sheet.getWidth();

        DataInputStream stream = null;
        try {
            // The .def resource holds one UTF string whose character positions give glyph indices
            // for characters outside the direct ranges.
            stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(name).append(".def").toString()));
            this.charset = stream.readUTF();
            stream.close();
            stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(name).append(".font").toString()));
            // Field order in .font: offset count, baseline, width count, cell height, spacing,
            // space width, two skipped bytes, then one short per offset and one byte per width.
            // Counts are masked with 255 so they read as 0 to 255, not negative.
            this.glyphOffsets = new short[stream.readByte() & 255];
            this.baseline = stream.readByte();
            this.glyphWidths = new byte[stream.readByte() & 255];
            this.cellHeight = stream.readByte();
            this.spacing = stream.readByte();
            if (spacingOverride >= 0) {
                this.spacing = ((byte) spacingOverride);
            }

            this.spaceWidth = stream.readByte();
            if (spaceWidthOverride >= 0) {
                this.spaceWidth = ((byte) spaceWidthOverride);
            }

            stream.skipBytes(2);
            for (int i = 0; i < this.glyphOffsets.length; ++i) {
                this.glyphOffsets[i] = stream.readShort();
            }

            stream.readFully(this.glyphWidths);
            stream.close();
            return true;
        }
        catch (Exception e) {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Exception closeError) {
            }

            return false;
        }
    }

    // '!'..'`' map directly, lowercase letters share the uppercase glyphs, the rest comes from the charset
    private int indexOfGlyph(char ch) {
        // Example: '!' (33) gives 0 and 'A' (65) gives 32, as does 'a' (97).
        if ((ch >= 33) && (ch <= 96)) {
            return ch - 33;
        }

        if ((ch >= 97) && (ch <= 122)) {
            return ch - 32 - 33;
        }

        // Charset positions are returned as they are, so they share index space with the direct
        // range. A character found nowhere falls back to glyph 30.
        int index = this.charset.indexOf(ch);
        if (index >= 0) {
            return index;
        }

        return 30;
    }

    public final int height() {
        return this.font == null ? this.cellHeight : this.font.getHeight();
    }

    public final int charWidth(char ch) {
        if (this.font != null) {
            return this.font.charWidth(ch);
        }

        // Space has no glyph; its advance is spaceWidth plus spacing.
        if (ch == 32) {
            return this.spaceWidth + this.spacing;
        }

        int glyph = this.indexOfGlyph(ch);
        if (glyph >= 0) {
            return this.glyphWidths[glyph] + this.spacing;
        }

        return 0;
    }

    public final int getStringWidth(String text) {
        if (text == null) {
            return 0;
        }

        if (this.font != null) {
            return this.font.stringWidth(text);
        }

        // Bitmap width sums charWidth over every character, including the spacing after the last
        // one. Example with spacing 1 and glyph widths 5 and 6: 6 + 7 = 13.
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += this.charWidth(text.charAt(i));
        }

        return width;
    }

    public final void drawChar(Graphics g, char ch, int x, int y, int anchor) {
        if (g == null) {
            return;
        }

        // A space draws nothing and returns before anchoring.
        if (ch == 32) {
            return;
        }

        x = ResourceLoader.anchorX(x, anchor, this.charWidth(ch));
        y = ResourceLoader.anchorY(y, anchor, this.height());
        if (this.font != null) {
            int oldColor = g.getColor();
            g.setColor(this.color);
            g.setFont(this.font);
            // 20 is Graphics.TOP | LEFT, so the already-anchored x, y is used as the top-left
            // corner. Only the color is restored; the Graphics keeps this font.
            g.drawChar(ch, x, y, 20);
            g.setColor(oldColor);
            return;
        }

        int glyph = this.indexOfGlyph(ch);
        if (glyph < 0) {
            return;
        }

        // Half the spacing goes before the glyph, so spacing 3 shifts it right by 1.
        x += this.spacing >> 1;
        y -= this.baseline;
        long savedClip = ResourceLoader.getClipRect(g);
        g.setClip(x, y, this.glyphWidths[glyph], this.cellHeight);
        // The clip limits output to one cell while the whole sheet is drawn offset so that cell
        // lands at x, y. Example: sheetWidth 128 and offset 300 give source x 300 % 128 = 44 and
        // row 300 / 128 = 2, so the sheet is drawn at x - 44, y - 2 * cellHeight.
        g.drawImage(this.sheet, x - (this.glyphOffsets[glyph] % this.sheetWidth), y - (this.glyphOffsets[glyph] / this.sheetWidth * this.cellHeight), 20);
        ResourceLoader.setClipRect(g, savedClip);
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (((g == null ? 1 : 0) | (text == null ? 1 : 0)) != 0) {
            return;
        }

        x = ResourceLoader.anchorX(x, anchor, this.getStringWidth(text));
        y = ResourceLoader.anchorY(y, anchor, this.height());
        if (this.font != null) {
            int oldColor = g.getColor();
            g.setColor(this.color);
            g.setFont(this.font);
            g.drawString(text, x, y, 20);
            g.setColor(oldColor);
            return;
        }

        x += this.spacing >> 1;
        y -= this.baseline;
        long savedClip = ResourceLoader.getClipRect(g);
        // x advances by glyph width plus spacing, matching getStringWidth so anchored strings line
        // up. The saved clip is restored once, after the loop.
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (ch == 32) {
                x += this.spaceWidth + this.spacing;
            }
            else {
                int glyph = this.indexOfGlyph(ch);
                if (glyph >= 0) {
                    g.setClip(x, y, this.glyphWidths[glyph], this.cellHeight);
                    g.drawImage(this.sheet, x - (this.glyphOffsets[glyph] % this.sheetWidth), y - (this.glyphOffsets[glyph] / this.sheetWidth * this.cellHeight), 20);
                    x += this.glyphWidths[glyph] + this.spacing;
                }
            }
        }

        ResourceLoader.setClipRect(g, savedClip);
    }

    // Each character is shifted vertically by an entry of the offset table, stepping through it cyclically.
    public final void draw(Graphics g, String text, int x, int y, int anchor, int[] offsets, int phase, int step) {
        // phase must be below offsets.length, or nothing is drawn.
        if (g == null || text == null || offsets == null || phase >= offsets.length) {
            return;
        }

        x = ResourceLoader.anchorX(x, anchor, this.getStringWidth(text));
        y = ResourceLoader.anchorY(y, anchor, this.height());
        if (this.font != null) {
            int oldColor = g.getColor();
            g.setColor(this.color);
            g.setFont(this.font);
            // Every character moves the offset index by step, and it wraps by modulo once it
            // reaches the table length. Example with 4 offsets, phase 3 and step 2: indices 3, 1,
            // 3, 1.
            int offsetIndex = phase;
            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                g.drawChar(ch, x, y + offsets[offsetIndex], 20);
                x += this.font.charWidth(ch);
                offsetIndex += step;
                if (offsetIndex >= offsets.length) {
                    offsetIndex %= offsets.length;
                }
            }

            g.setColor(oldColor);
            return;
        }

        x += this.spacing >> 1;
        y -= this.baseline;
        int offsetIndex = phase;
        long savedClip = ResourceLoader.getClipRect(g);
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            // Spaces advance both x and the offset index although nothing is drawn, so the wave
            // stays aligned with character positions.
            if (ch == 32) {
                x += this.spaceWidth + this.spacing;
                offsetIndex += step;
                if (offsetIndex >= offsets.length) {
                    offsetIndex %= offsets.length;
                }
            }
            else {
                int glyph = this.indexOfGlyph(ch);
                if (glyph >= 0) {
                    // The clip and the sheet position both move by the per-character offset, so
                    // the whole cell shifts vertically.
                    int glyphY = y + offsets[offsetIndex];
                    g.setClip(x, glyphY, this.glyphWidths[glyph], this.cellHeight);
                    g.drawImage(this.sheet, x - (this.glyphOffsets[glyph] % this.sheetWidth), glyphY - (this.glyphOffsets[glyph] / this.sheetWidth * this.cellHeight), 20);
                    x += this.glyphWidths[glyph] + this.spacing;
                    offsetIndex += step;
                    if (offsetIndex >= offsets.length) {
                        offsetIndex %= offsets.length;
                    }
                }
            }
        }

        ResourceLoader.setClipRect(g, savedClip);
    }
}
