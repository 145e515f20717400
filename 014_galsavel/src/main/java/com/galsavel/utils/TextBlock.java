/*
 * Cuts one image into a grid of equal cells and draws a single cell by clipping to a cell-sized
 * rectangle at the target point and shifting the whole image so the wanted cell lands inside it.
 * Instances come only from the two factories, which return null when no image is available.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite image bank.
 */
public final class TextBlock {

   private Image image;
   private int imageWidth;
   private int imageHeight;
   private int columns;
   private int frameWidth;
   private int frameHeight;

   public final int cellWidth() {
      return this.frameWidth;
   }

   public final int cellHeight() {
      return this.frameHeight;
   }

   public static TextBlock create(String path, int columns, int rows) {
      Image image = ResourceLoader.loadImage(path);
      return image != null ? new TextBlock(image, columns, rows) : null;
   }

   public static TextBlock split(Image image, int columns, int rows) {
      return image != null ? new TextBlock(image, columns, rows) : null;
   }

   private TextBlock(Image image, int columns, int rows) {
      this.image = image;
      this.imageWidth = image.getWidth();
      this.imageHeight = image.getHeight();
      this.columns = columns;
      // Integer division, so a 100-pixel-wide image in 3 columns gives 33-pixel cells and the
      // rightmost pixel column is never drawn; zero columns or rows throws ArithmeticException.
      this.frameWidth = this.imageWidth / columns;
      this.frameHeight = this.imageHeight / rows;
   }

   public final void draw(Graphics g, int x, int y, int c, int r) {
      // The clip saved here is put back after drawing, so later painting is not confined to this
      // cell.
      final long oldRect = ResourceLoader.getClipRect(g);
      g.clipRect(x, y, this.frameWidth, this.frameHeight);
      // For cell (2,1) with 16x16 cells the image is drawn at (x-32, y-16).
      g.drawImage(this.image, x - c * this.frameWidth, y - r * this.frameHeight, Graphics.LEFT | Graphics.TOP);
      ResourceLoader.setClipRect(g, oldRect);
   }

   public final void draw(Graphics g, int x, int y, int c, int r, int anchor) {
      x = ResourceLoader.anchorX(x, anchor, this.frameWidth);
      y = ResourceLoader.anchorY(y, anchor, this.frameHeight);
      this.draw(g, x, y, c, r);
   }

   public final void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
      x = ResourceLoader.anchorX(x, anchor, this.frameWidth);
      y = ResourceLoader.anchorY(y, anchor, this.frameHeight);
      // Frames count row by row: frame 7 with 3 columns is column 1, row 2.
      this.draw(g, x, y, frame % this.columns, frame / this.columns);
   }

   public final void paintFrame(Graphics g, int x, int y, int frame) {
      this.draw(g, x, y, frame % this.columns, frame / this.columns);
   }
}
