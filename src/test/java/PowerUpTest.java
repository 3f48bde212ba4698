import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/**
 * Each power-up laid on the player's tank in level 11 of the test resources, where the player
 * holds down against the map's bottom edge so that every frame checks for a pickup.
 */
public class PowerUpTest {
    private static GameCanvas battle;

    @Test
    public void powerUpsActWhenThePlayerPicksThemUp() {
        battle = Phone.startAtLevel(11);
        Phone.dismissBanner(battle);
        // The player is held against the map's bottom edge for the whole test, so every frame
        // checks for a pickup.
        Phone.display().keyPressed(-2);

        pickUp(4);
        assertTrue(((Sprite) Phone.field(battle, "shield")).isVisible());
        pickUp(5);
        assertEquals(4, Phone.field(battle, "lives"));
        pickUp(2);
        assertTrue((Integer) Phone.field(battle, "freezeTimer") < 250);

        // The damage array is read once; later pickups change it in place, so this reference shows
        // their effect.
        int[] damage = (int[]) Phone.field(battle, "damage");
        pickUp(0);
        pickUp(0);
        assertEquals(2, damage[0]);
        int[] health = (int[]) Phone.field(battle, "tankHealth");
        // Health is taken as it stands after the earlier pickups, so the check after the next two
        // is relative.
        int before = health[0];
        pickUp(3);
        pickUp(0);
        assertEquals(before + 2, health[0]);
        pickUp(0);
        pickUp(3);
        assertEquals(5, Phone.field(battle, "lives"));
        BattleMapLayer map = (BattleMapLayer) Phone.field(battle, "map");
        // The cell is cleared first, so only the two kind-3 pickups can leave steel (22) there.
        map.setCell(10, 19, 0);
        pickUp(3);
        pickUp(3);
        assertEquals(22, map.getCell(10, 19));

        Sprite enemy = ((Sprite[]) Phone.field(battle, "tanks"))[1];
        // The bomb needs an enemy on the field to take.
        Phone.waitUntil(enemy::isVisible);
        pickUp(1);
        Phone.display().keyReleased(-2);
        // The bomb took the only enemy of the queue, so the next level loads.
        Phone.waitUntil(() -> Phone.paint().contains("LEVEL 12"));
    }

    /**
     * The game hides the power-up when it is picked up, so waiting for that marks the pickup as
     * done.
     */
    private static void pickUp(int kind) {
        Sprite player = ((Sprite[]) Phone.field(battle, "tanks"))[0];
        Sprite powerup = (Sprite) Phone.field(battle, "powerup");
        powerup.setFrame(kind);
        powerup.setPosition(player.getX(), player.getY());
        powerup.setVisible(true);
        Phone.waitUntil(() -> !powerup.isVisible());
    }
}
