/*
 * Opens the map view from a level 1 battle with the left soft key and checks its cell list and the
 * colours it paints for the player, the base walls and empty ground. Select then returns to the
 * same battle object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class MapViewTest {
    @Test
    public void leftSoftKeyShowsThePlayerTheEnemiesAndTheBaseAndSelectReturns() {
        Phone.startAtMenu();
        Phone.press(-5);
        GameCanvas battle = Phone.await(GameCanvas.class);
        Phone.dismissBanner(battle);
        Phone.press(-6);
        GridCanvas grid = Phone.await(GridCanvas.class);
        Vector<?> cells = (Vector<?>) Phone.field(grid, "items");
        // Cell 0 is the player, type 0, at 1-based grid cell (9, 21).
        GridCell player = (GridCell) cells.get(0);
        assertEquals(9, player.x());
        assertEquals(21, player.y());
        assertEquals(0, player.type());
        // Level 1 keeps three basic enemies on the field.
        assertEquals(4, cells.size());
        assertEquals(1, ((GridCell) cells.get(3)).type());

        assertTrue(Phone.paint().contains("OK"));
        // The grid is 21 cells each way, so cell and row are one cell's pixel size; 1-based (9,
        // 21) is painted at 0-based column 8, row 20, and sampling half a cell in lands inside it.
        int cell = grid.getWidth() / 21;
        int row = grid.getHeight() / 21;
        // The player's cell is yellow and the walls round the base red, on the white grid.
        assertEquals(0xffff00, pixel(8 * cell + cell / 2, 20 * row + row / 2));
        assertEquals(0xff0000, pixel(9 * cell + cell / 2, 20 * row + row / 2));
        assertEquals(0xffffff, pixel(cell / 2, 10 * row + row / 2));

        Phone.press(-5);
        assertSame(battle, Phone.await(GameCanvas.class));
    }

    private static int pixel(int x, int y) {
        // Reads from the image the last paint drew into; masking drops alpha so plain RGB values
        // compare.
        return Phone.image.getData()[y * Phone.image.getWidth() + x] & 0xffffff;
    }
}
