/*
 * Animates a one-line banner whose lower edge slides between topY and bottomY, in hundredths of a
 * pixel, revealing text as it moves down and hiding it as it moves up. show starts or queues a
 * text, update moves the edge one step per call, and paint draws the band, the text and an edge
 * image at the current position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBox {
    private boolean expanding;
    private boolean active;
    private int currentY;
    private String currentText = "";
    private String pendingText = "";
    private Image arrowImage;
    private int topY;
    private int bottomY;
    private int visibleHeight;
    private int scrollSpeed;

    public ScrollBox() {
        this.active = false;
        this.expanding = false;
        // The strip is 13 - 6 + 9 = 16 pixels tall, so scrollSpeed is 160 hundredths, 1.6 pixels
        // per update, and a full travel takes 10 updates.
        int top = 4 + 2 * MenuScreen.edgeImage.getHeight() + MenuScreen.titleImage.getHeight() + 20;
        this.topY = top;
        this.bottomY = top + 13 - 6 + 9;
        this.visibleHeight = this.bottomY - this.topY;
        this.scrollSpeed = 100 * this.visibleHeight / 10;
        this.currentY = 100 * this.topY;
    }

    public final String getCurrentText() {
        return this.currentText;
    }

    public final int getBottomY() {
        return this.bottomY;
    }

    /**
     * A new text while one is shown or descending turns the edge upward and is swapped in at the
     * top; an empty text hides the banner once it has retracted.
     */
    public final void show(String text) {
        if(!this.active) {
            if(this.expanding) {
                this.pendingText = text;
            } else {
                this.currentText = text;
            }
        } else if(this.expanding) {
            this.pendingText = text;
        } else {
            this.expanding = true;
            this.pendingText = text;
        }

        this.arrowImage = null;
        this.active = true;
    }

    public final void update() {
        if(this.active) {
            // While expanding is true the edge moves up; at the top it goes inactive for an empty
            // pending text or swaps the new one in and heads down.
            if(this.expanding) {
                this.currentY -= this.scrollSpeed;
                if(this.currentY <= 100 * this.topY) {
                    this.currentY = 100 * this.topY;
                    this.expanding = false;
                    if(this.pendingText.length() == 0) {
                        this.active = false;
                    } else {
                        this.currentText = this.pendingText;
                    }
                }
            } else {
                this.currentY += this.scrollSpeed;
                if(this.currentY >= 100 * this.bottomY) {
                    this.currentY = 100 * this.bottomY;
                    this.expanding = true;
                    if(this.currentText.length() > 0) {
                        this.active = false;
                    }
                }
            }
        }

    }

    public final boolean isActive() {
        return this.active;
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, this.topY + 4, 240, this.visibleHeight);
        if(this.currentY / 100 - this.topY - 1 > 0) {
            MenuScreen.drawBand(graphics, 0, this.topY + 4, 240, this.currentY / 100 - this.topY - 1, true);
        }

        TextRenderer.bindGraphics(graphics);
        // The text sits just above the moving edge, so it comes into view with the band.
        TextRenderer.drawTextLine(this.currentText, 120 - (TextRenderer.textWidth(this.currentText)) / 2, this.currentY / 100 + 1 - TextRenderer.lineHeight() - 2);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 17 is HCENTER | TOP, hanging the image centred from the edge.
        graphics.drawImage(MenuScreen.spareImage, 120, this.currentY / 100 - 1, 17);
    }
}
