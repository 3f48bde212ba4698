/*
 * Checks the battle rules through the game's own classes and static fields, next to one battle
 * started for the whole class. The level test reads each level file twice: once as text to learn
 * what to expect, and once through BattleMapLayer.loadMap to compare tiles, spawn points and the
 * enemy queue. The map tests work on a fresh layer with 9-pixel cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the battle rests on: level files, the map's blocking and hits, the key codes and the
 * score records. A battle runs so that a hit on the base has a game to end.
 */
public class RulesTest {
    private static GameCanvas battle;

    @BeforeClass
    public static void startBattle() {
        Phone.startAtMenu();
        Phone.press(-5);
        battle = Phone.await(GameCanvas.class);
    }

    @Test
    public void levelFilesHoldTheTankCountTheMapTheSpawnPointsAndTheEnemyQueue() throws Exception {
        for (int n = 1; n <= 7; n++) {
            String name = "/Levels/" + n + ".txt";
            BufferedReader in = new BufferedReader(new InputStreamReader(RulesTest.class.getResourceAsStream(name)));
            int tankCount = Integer.parseInt(in.readLine());
            assertTrue(name, tankCount >= 2 && tankCount <= 7);
            String[] rows = new String[21];
            for (int row = 0; row < 21; row++) {
                rows[row] = in.readLine();
                assertTrue(name + " row " + row, rows[row].matches("[.!+#*~@$ ]{21}"));
            }
            String queue = in.readLine();
            assertTrue(name, queue.matches("[sSHf]+"));
            assertNull(name, in.readLine());

            InputStream stream = RulesTest.class.getResourceAsStream(name);
            // Skips the header byte by byte so loadMap starts at the first map row.
            while (stream.read() != '\n') {
                // The header, as GameCanvas reads it.
            }
            BattleMapLayer map = new BattleMapLayer(0);
            map.loadMap(stream);
            // loadMap keeps the queue and spawn points in static GameCanvas fields, so they are
            // read from the class.
            assertEquals(queue, Phone.field(GameCanvas.class, "levelData"));
            int[] spawnX = (int[]) Phone.field(GameCanvas.class, "spawnX");
            int[] spawnY = (int[]) Phone.field(GameCanvas.class, "spawnY");
            // Spawn slots are counted from 1, so a tank count of 4 needs three '$' cells filling
            // slots 1 to 3, as the check after the loops demands.
            int spawn = 1;
            for (int row = 0; row < 21; row++) {
                for (int col = 0; col < 21; col++) {
                    int cell = map.getCell(col, row);
                    switch (rows[row].charAt(col)) {
                        case '+':
                            assertEquals(21, cell);
                            break;
                        case '#':
                            assertEquals(22, cell);
                            break;
                        case '*':
                            assertEquals(29, cell);
                            break;
                        case '~':
                            assertTrue(cell < 0);
                            break;
                        case '@':
                            assertEquals(33, cell);
                            break;
                        case '$':
                            // A spawn point is its cell's pixel corner at 9 pixels a cell: column
                            // 2, row 3 gives x 18, y 27.
                            assertEquals(col * 9, spawnX[spawn]);
                            assertEquals(row * 9, spawnY[spawn++]);
                            assertEquals(0, cell);
                            break;
                        default:
                            assertEquals(0, cell);
                    }
                }
            }
            assertEquals(name, tankCount, spawn);
        }
    }

    @Test
    public void theMapBordersAndBlockingTilesStopTanks() {
        BattleMapLayer map = new BattleMapLayer(0);
        // The first four areas each reach 2 pixels past one edge of the 189-pixel map (21 cells of
        // 9), and the last fills the final cell exactly.
        assertTrue(map.collidesWithArea(-2, 90, 2, 9));
        assertTrue(map.collidesWithArea(90, -2, 9, 2));
        assertTrue(map.collidesWithArea(189, 90, 2, 9));
        assertTrue(map.collidesWithArea(90, 189, 9, 2));
        assertFalse(map.collidesWithArea(180, 180, 9, 9));
        // Brick, steel, damaged brick and both water tiles block; bushes and free cells do not.
        int[] tiles = {21, 22, 37, -1, -2, 29, 0};
        for (int i = 0; i < tiles.length; i++) {
            map.setCell(5, 5, tiles[i]);
            // The area covers x 44 and 45, so only its right column of pixels enters column 5,
            // which spans 45 to 53.
            assertEquals("tile " + tiles[i], i < 5, map.collidesWithArea(44, 45, 2, 9));
        }
    }

    @Test
    public void hitsBreakBricksInTwoStepsSteelOnlyToStrongShotsAndTheBaseEndsTheGame() {
        BattleMapLayer map = new BattleMapLayer(0);
        // {tile, damage, hit, tile after}
        int[][] hits = {{21, 0, 0, 21}, {21, 1, 1, 37}, {37, 1, 1, 0}, {21, 2, 1, 0}, {22, 1, 1, 22}, {22, 2, 1, 0},
                {0, 2, 0, 0}, {29, 2, 0, 29}, {-1, 2, 0, -1}, {33, 0, 1, 33}};
        // hitCell takes pixels, so (30, 40) lands in cell (3, 4); damage 1 steps brick 21 to 37 to
        // free, damage 2 clears brick or steel at once, and the base counts as hit at damage 0 but
        // stays.
        for (int[] hit : hits) {
            map.setCell(3, 4, hit[0]);
            assertEquals(hit[0] + " hit by " + hit[1], hit[2] == 1, map.hitCell(30, 40, hit[1]));
            assertEquals(hit[0] + " hit by " + hit[1], hit[3], map.getCell(3, 4));
        }
        assertFalse((Boolean) Phone.field(battle, "gameOver"));
        map.setCell(3, 4, 33);
        assertTrue(map.hitCell(30, 40, 1));
        // Damage 1 turns the base into 36, and that hit sets gameOver and leaves "1" in record 3.
        assertEquals(36, map.getCell(3, 4));
        assertTrue((Boolean) Phone.field(battle, "gameOver"));
        assertEquals("1", Phone.midlet.rc.readRecord(3));
    }

    @Test
    public void deviceKeysTurnIntoTheGameCodes() {
        // The codes -1 to -5 become 220 minus the code, so -3 gives 223, and the digits 48, 53 and
        // 57 gain 152; 35 is passed through unchanged.
        int[][] keys = {{-1, 221}, {-2, 222}, {-3, 223}, {-4, 224}, {-5, 225}, {-6, -201}, {-7, -202}, {48, 200},
                {53, 205}, {57, 209}, {35, 35}};
        for (int[] key : keys) {
            assertEquals(key[1], KeyMapper.getInstance().getKeyAction(key[0]));
        }
    }

    @Test
    public void scoresKeepTheTwoBestWithTheBestInRecordTwo() {
        RecordController rc = new RecordController("Scores");
        // Each row is {added, record 2, record 1}: 50 pushes out 30, and 10, below both, changes
        // nothing.
        String[][] steps = {{"30", "30", null}, {"80", "80", "30"}, {"50", "80", "50"}, {"10", "80", "50"}};
        for (String[] step : steps) {
            rc.addScore(step[0]);
            assertEquals(step[1], rc.readRecord(2));
            assertEquals(step[2], rc.readRecord(1));
        }
    }
}
