/*
 * Draws a two-item menu on a white screen with the ad banner at the bottom, and turns a key or a
 * tap into playing or leaving. startMenu puts the selection back on the first item and shows the
 * canvas. paint, keyPressed and pointerReleased share the geometry from itemTop, boxHeight and
 * boxWidth, so a tap is tested against exactly the boxes that were drawn. Item 0 calls the
 * Midlet's callToGame; any other index calls destroyApp(true).
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.garnetor.primary.Midlet;

/**
 * The menu: PLAY starts the game, EXIT leaves the MIDlet.
 */
public final class MenuCanvas extends Canvas {

    private static final String[] ITEMS = {"PLAY", "EXIT"};

    private Midlet midlet;
    private int selected = 0;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public MenuCanvas(Midlet parent) {
        this.setFullScreenMode(true);
        this.midlet = parent;
    }

    public void startMenu() {
        selected = 0;
        Display.getDisplay(midlet).setCurrent(this);
        repaint();
    }

    // Item i's box: centred, one box height apart, around the middle of the screen.
    private int itemTop(int i) {
        // The stack is ITEMS.length boxes with one-box gaps, (2n-1) box heights tall, centred
        // vertically; e.g. a 30-pixel box on a 320-pixel screen gives item 0 a top of 160 - 3*30/2
        // = 115 and item 1 a top of 175.
        return getHeight() / 2 - (ITEMS.length * 2 - 1) * boxHeight() / 2 + i * 2 * boxHeight();
    }

    private int boxHeight() {
        return font.getHeight() + 10;
    }

    private int boxWidth() {
        // Both items share one width, twice that of "PLAY" plus two spaces, whatever the label.
        return font.stringWidth("PLAY  ") * 2;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, getHeight());
        g.setFont(font);
        for (int i = 0; i < ITEMS.length; i++) {
            if (i == selected) {
                g.setColor(128, 128, 128);
                // The grey halo is 3 pixels larger on each side and is drawn before the black box,
                // so only its rim stays visible.
                g.fillRoundRect(width / 2 - boxWidth() / 2 - 3, itemTop(i) - 3, boxWidth() + 6, boxHeight() + 6, 10, 10);
            }
            g.setColor(0, 0, 0);
            g.fillRoundRect(width / 2 - boxWidth() / 2, itemTop(i), boxWidth(), boxHeight(), 10, 10);
            g.setColor(255, 255, 255);
            g.drawString(ITEMS[i], width / 2, itemTop(i) + 5, Graphics.HCENTER | Graphics.TOP);
        }
        // The banner row sits one company_Banner height above the bottom, so that image must be
        // non-null before the first paint.
        midlet.paintAdBanner(g, width / 2, getHeight() - Midlet.company_Banner.getHeight(), false, 0);
    }

    private void pick(int item) {
        if (item == 0) {
            midlet.callToGame();
        } else {
            midlet.destroyApp(true);
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -1 || keyCode == -2) {
            // Both codes step forward and wrap, so with two items either one toggles between PLAY
            // and EXIT.
            selected = (selected + 1) % ITEMS.length;
            repaint();
        } else if (keyCode == -5) {
            pick(selected);
        }
    }

    protected void pointerReleased(int x, int y) {
        for (int i = 0; i < ITEMS.length; i++) {
            // A tap counts when it is within half a box width of the centre and inside the box's
            // vertical span; the halo rim is not included, and because the boxes don't overlap, at
            // most one item is picked.
            if (Math.abs(x - getWidth() / 2) <= boxWidth() / 2 && y >= itemTop(i) && y <= itemTop(i) + boxHeight()) {
                pick(i);
            }
        }
    }
}
