import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/**
 * Level 11 of the test resources: a corridor of steel from the enemy's spawn point down to the
 * player, and a queue of one basic enemy.
 */
public class BattleTest {
    @Test
    public void thePlayerMovesAndFiresEnemiesSpawnMoveAndFireAndTheNextLevelLoads() {
        final GameCanvas battle = Phone.startAtLevel(11);
        assertTrue(Phone.paint().contains("LEVEL 11"));
        Phone.dismissBanner(battle);
        Sprite[] tanks = (Sprite[]) Phone.field(battle, "tanks");
        final Sprite player = tanks[0];
        final Sprite enemy = tanks[1];
        final Sprite enemyBullet = ((Sprite[]) Phone.field(battle, "bullets"))[2];
        assertTrue(enemy.isVisible());
        assertEquals(1, ((int[]) Phone.field(battle, "tankTypes"))[1]);

        Phone.hold(50, 200);
        assertTrue(player.getY() < 180);
        Phone.hold(-4, 200);
        assertEquals(72, player.getX());
        Phone.waitUntil(() -> enemy.getY() > 0 && enemyBullet.isVisible());

        Phone.hold(-1, 60);
        Phone.fireUntil(() -> (Integer) Phone.field(battle, "score") > 0);
        assertEquals(30, Phone.field(battle, "score"));
        Phone.waitUntil(() -> Phone.paint().contains("LEVEL 12"));
    }
}
