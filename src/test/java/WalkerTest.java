/*
 * Checks Walker movement on a 240-pixel map with one wall cell: modes 1 to 3 reacting to a target
 * in and out of range, a slide draining energy and knocking back, and the Collision and TileMap
 * checks beneath them. In the expectations direction 1 is down, 2 up, 3 left and 4 right, and one
 * step is 4 pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules play rests on: walker modes and reactions, knock-back through Collision, the map. */
public class WalkerTest {
    Board board = new Board();

    /** A 10 x 10 map of 24-pixel cells with one wall cell at column 5, row 2. */
    @Before
    public void map() {
        // Indexed [row][column], this marks the wall at column 5, row 2, which covers x 120 to 144
        // and y 48 to 72.
        byte[][][] grid = new byte[10][10][2];
        grid[2][5][0] = 1;
        // The object is not kept, so the static TileMap and Collision calls in the tests rely on
        // the map this constructor sets up.
        new TileMap(null, new TileSet[] {new TileSet(new int[][] {{0, 0, 24, 24}})}, new SceneData((byte) 10, (byte) 10, grid));
        board.energy = board.maxEnergy = 100;
        board.speed = 50;
        board.waitLimit = 10;
    }

    static AnimationPlayer frames() {
        FrameAnimation[] animations = new FrameAnimation[8];
        for (int i = 0; i < 8; i++) {
            animations[i] = new FrameAnimation(2, 0, new int[2][5]);
        }
        return new AnimationPlayer(0, 0, animations, new FrameTable[0], new Bounds[0]);
    }

    Walker walker(int mode, boolean... passable) {
        Walker walker = new Walker(100, 100, 16, 16, mode, frames(), board, 1, 0);
        Walker.setLimits(240, 240);
        // Only a full set of four flags is applied, with flag i covering direction i + 1, as the
        // tests below show.
        if (passable.length == 4) {
            walker.setPassable(passable);
        }
        return walker;
    }

    @Test
    public void aChaserStepsStraightOnlyWhereThatDirectionIsPassable() {
        Walker up = walker(1, true, true, false, true);
        up.update(100, 60);
        assertEquals(96, up.posY);
        assertEquals(2, up.direction);
        Walker upBlocked = walker(1, true, false, true, true);
        upBlocked.update(100, 60);
        assertFalse(upBlocked.posY == 96 && upBlocked.direction == 2);

        Walker left = walker(1, true, false, true, true);
        left.update(60, 100);
        assertEquals(96, left.posX);
        assertEquals(3, left.direction);
        Walker leftBlocked = walker(1, true, true, false, true);
        leftBlocked.update(60, 100);
        assertFalse(leftBlocked.posX == 96 && leftBlocked.direction == 3);
    }

    @Test
    public void outOfRangeModesOneAndTwoWanderAndModeThreeStays() {
        // (500, 500) is out of range, so a chaser with default flags drifts down, a lookout with
        // down blocked turns up, and a guard stays where it is.
        Walker chaser = walker(1);
        chaser.update(500, 500);
        assertEquals(104, chaser.posY);
        Walker turned = walker(2, false, true, true, true);
        turned.update(500, 500);
        assertEquals(96, turned.posY);
        assertEquals(2, turned.direction);
        Walker guard = walker(3);
        guard.update(500, 500);
        assertEquals(100, guard.posY);
    }

    @Test
    public void inRangeAnAlignedWalkerFacesTheTargetAndOnlyChasersMove() {
        Walker lookout = walker(2);
        lookout.update(140, 100);
        assertEquals(4, lookout.direction);
        assertEquals(100, lookout.posX);
        lookout.update(140, 130);
        assertEquals(104, lookout.posY);

        Walker guard = walker(3);
        guard.direction = 2;
        // Being two pixels off the column still counts as below, so the guard faces down; a target
        // that lines up with neither its row nor its column then leaves it in place.
        guard.update(102, 140);
        assertEquals(1, guard.direction);
        guard.update(140, 130);
        assertEquals(100, guard.posX);
        assertEquals(100, guard.posY);
    }

    @Test
    public void slideTakesEnergyScaledBySpeedAndKnocksBackWhereCollisionAllows() {
        Walker player = walker(0);
        // At speed 200 a slide of 30 costs 15 energy; at speed 50 below, a slide of 90 drains the
        // remaining 85.
        board.speed = 200;
        player.slide(30, 4);
        assertEquals(85, board.energy);
        // After three moves the knock-back has carried the player 4 pixels right in all, and the
        // animation has stopped.
        for (int i = 0; i < 3; i++) {
            player.applyMove(1, false, false);
        }
        assertEquals(104, player.posX);
        assertFalse(player.animating);

        player.setPosition(104, 48); // one step right would reach the wall cell at x 120
        board.speed = 50;
        player.slide(90, 4);
        player.applyMove(1, false, false);
        player.applyMove(1, false, false);
        assertEquals(104, player.posX);
        assertEquals(0, board.energy);
        assertFalse(player.visible);
    }

    @Test
    public void canMoveKeepsTheBoxInsideTheMapAndOffWalls() {
        // Each rejected box already reaches past the map's 0 to 240 range or overlaps the wall at
        // x 120 to 144, y 48 to 72, while the box spanning x 96 to 120 only touches the wall and
        // passes.
        assertTrue(Collision.canMove(0, 0, 1, 24, 24, false));
        assertTrue(Collision.canMove(96, 48, 4, 24, 24, false));
        assertFalse(Collision.canMove(100, 48, 4, 24, 24, false));
        assertFalse(Collision.canMove(120, 70, 2, 8, 8, false));
        assertFalse(Collision.canMove(-4, 0, 3, 16, 16, false));
        assertFalse(Collision.canMove(228, 0, 4, 16, 16, false));
        assertFalse(Collision.canMove(0, 228, 1, 16, 16, false));
        assertEquals(1, TileMap.getTileId(5, 2));
        try {
            TileMap.getTileId(10, 0);
            throw new AssertionError("a column past the map");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
