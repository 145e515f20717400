/*
 * Static drawing helpers for a 240 by 320 screen that share images which must be set before any
 * call: bracket arrows, a soft-key bar along the bottom and a tiled background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Overlay {
    public static Image arrowImage;
    public static Sprite arrowSprite;
    public static Image tileImage;

    public static void drawArrow(Graphics graphics, boolean isLeft, int x, int y) {
        // Transform 2 mirrors the sprite; the left arrow ends 3 pixels left of x and the right one
        // starts 3 pixels right of it, so x marks the edge of what they bracket.
        if (isLeft) {
            arrowSprite.setTransform(0);
            arrowSprite.setPosition(x - arrowSprite.getWidth() - 3, y - 2);
        } else {
            arrowSprite.setTransform(2);
            arrowSprite.setPosition(x + 3, y - 2);
        }

        arrowSprite.paint(graphics);
    }

    public static void drawSoftKeys(Graphics graphics, String leftKey, String centerKey, String rightKey) {
        graphics.setColor(921102);
        // The bar covers the bottom 20 rows, y 300 to 319.
        graphics.fillRect(0, 300, 240, 20);
        TextRenderer.setFontSize(0);
        if(leftKey != null) {
            TextRenderer.drawText(leftKey, 5, 315 - 2 - TextRenderer.lineHeight(), 1);
        }

        if(rightKey != null) {
            TextRenderer.drawText(rightKey, 240 - 5, 315 - 2 - TextRenderer.lineHeight(), 2);
        }

        if(centerKey != null) {
            // The marker string "drawArrows()" draws arrowImage centred in the bar instead of
            // text; a 10-pixel-high image lands at y 320 - 5 - 10 = 305.
            if(centerKey.equals("drawArrows()")) {
                graphics.drawImage(arrowImage, 120 - arrowImage.getWidth() / 2, 320 - (20 - arrowImage.getHeight()) / 2 - arrowImage.getHeight(), 0);
            } else {
                TextRenderer.drawText(centerKey, 240 >> 1, 315 - 2 - TextRenderer.lineHeight(), 4);
            }
        }

    }

    public static void drawBackground(Graphics graphics) {
        int tileWidth = Overlay.tileImage.getWidth();

        // Tiles from the origin; the last row and column can run past the screen edge.
        for(int repeatX = 0; repeatX < 240; repeatX += tileWidth) {
            for(int repeatY = 0; repeatY < 320; repeatY += tileWidth) {
                graphics.drawImage(Overlay.tileImage, repeatX, repeatY, 0);
            }
        }

    }
}
