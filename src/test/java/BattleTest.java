import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.DisplayAccess;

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
        // tanks[0] is the player and tanks[1] the level's one enemy; bullets[2] is taken as that
        // enemy's shot.
        Sprite[] tanks = (Sprite[]) Phone.field(battle, "tanks");
        final Sprite player = tanks[0];
        final Sprite enemy = tanks[1];
        final Sprite enemyBullet = ((Sprite[]) Phone.field(battle, "bullets"))[2];
        assertTrue(enemy.isVisible());
        assertEquals(1, ((int[]) Phone.field(battle, "tankTypes"))[1]);

        // 50 is the raw '2' key, which moves up.
        Phone.hold(50, 200);
        assertTrue(player.getY() < 180);
        // -4 is right, and with the steel corridor the player ends at x = 72.
        Phone.hold(-4, 200);
        assertEquals(72, player.getX());
        Phone.waitUntil(() -> enemy.getY() > 0 && enemyBullet.isVisible());

        Phone.hold(-1, 60);
        // Releasing a direction key that is no longer the current one keeps the tank going the new
        // way and the fire key held.
        DisplayAccess keys = Phone.display();
        keys.keyPressed(-5);
        keys.keyPressed(-1);
        keys.keyPressed(-2);
        keys.keyReleased(-1);
        Phone.sync();
        // moveDirection follows the direction pressed last: down gives 2 and up gives 0.
        assertEquals(2, Phone.field(battle, "moveDirection"));
        keys.keyPressed(-1);
        keys.keyReleased(-2);
        Phone.sync();
        assertEquals(0, Phone.field(battle, "moveDirection"));
        assertTrue(((boolean[]) Phone.field(battle, "firePressed"))[0]);
        keys.keyReleased(-1);
        keys.keyReleased(-5);
        // Fire goes one shot at a time, until the enemy's 30 points land.
        Phone.fireUntil(() -> (Integer) Phone.field(battle, "score") > 0);
        assertEquals(30, Phone.field(battle, "score"));
        // With its only enemy gone, the level ends and the next one loads.
        Phone.waitUntil(() -> Phone.paint().contains("LEVEL 12"));
    }
}
