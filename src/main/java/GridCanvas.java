/*
 * Draws a 21 by 21 grid that fills a full-screen canvas. It colours one cell for each GridCell in
 * the supplied vector according to its type code, marks a fixed group of cells at the bottom, and
 * goes back to the given screen on one mapped key action. Cell size is recalculated on every
 * paint, so fillCell only places cells correctly after paint has set it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GridCanvas extends Canvas {
    private int cellWidth = 0;
    private int cellHeight = 0;
    private Vector items = null;
    private Display display = null;
    private Displayable returnScreen = null;

    public GridCanvas(Display display, Displayable returnScreen, Vector items) {
        this.display = display;
        this.returnScreen = returnScreen;
        this.items = items;
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        setFullScreenMode(true);

        GridCell grid = null;

        int width = getWidth();
        int height = getHeight();

        // Integer division leaves a margin on the right and bottom: a 176 by 208 screen gives 8 by
        // 9 pixel cells and a grid ending at pixel 168 by 189.
        cellWidth = width / 21;
        cellHeight = height / 21;

        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, width, height);

        g.setColor(0x00000000);
        g.drawRect(1, 1, width-2, height-2);

        for (int i = 1; i <= 21; i++) {
            g.drawLine(i*cellWidth, 1, i*cellWidth, 21*cellHeight);
        }
        for (int i = 1; i <= 21; i++) {
            g.drawLine(1, i*cellHeight, 21*cellWidth, i*cellHeight);
        }

        // Every element must be a GridCell or the cast fails; a later cell at the same position
        // paints over an earlier one.
        for(int i = 0; i < items.size(); i++) {
            grid = (GridCell)items.elementAt(i);

            int color = 0x0000FF00; // Green default

            // Type codes outside 0 to 4 keep the green default.
            switch(grid.type()) {
                case 0:
                    color = 0x00FFFF00;
                    break;
                case 1:
                    color = 0x00000000;
                    break;
                case 2:
                    color = 0x0000CC00;
                    break;
                case 3:
                    color = 0x00000099;
                    break;
                case 4:
                    color = 0x00FF0000;
                    break;
            }

            this.fillCell(grid.x(), grid.y(), color, g);
        }

        // Pinpoint anchor's position
        this.fillCell(10, 21, 0x00FF0000, g);
        this.fillCell(12, 21, 0x00FF0000, g);
        this.fillCell(10, 20, 0x00FF0000, g);
        this.fillCell(11, 20, 0x00FF0000, g);
        this.fillCell(12, 20, 0x00FF0000, g);

        g.setColor(0x00000099);
        g.drawString("OK", width/2, height-3, Graphics.HCENTER|Graphics.BASELINE);
    }

    /**
     * Cell coordinates are one-based: cell (1,1) starts at pixel (1,1), and cell (x,y) starts at
     * ((x-1)*cellWidth+1, (y-1)*cellHeight+1).
     */
    private void fillCell(int x, int y, int color, Graphics gx) {
        gx.setColor(color);
        gx.fillRect((x-1) * cellWidth + 1, (y-1) * cellHeight + 1, cellWidth, cellHeight);
    }
    
    /**
     * Raw key codes go through KeyMapper first; only action 225 switches screens, and every other
     * key is ignored.
     */
    public final void keyPressed(int keyCode_) {
        int keyCode =
        KeyMapper.getInstance().getKeyAction(keyCode_);
        if (keyCode == 225) {
            display.setCurrent(returnScreen);
        }
    }
}
