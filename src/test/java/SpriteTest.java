/*
 * Checks MovingSprite, SpriteList and FrameAnimation directly, without the phone. shot builds a
 * 6x6 sprite that moves 8 pixels per update with 20 pixels of travel, using WalkerTest's frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of shots and animations: sprite behaviour 1, the list's flags, frame cycling. */
public class SpriteTest {
    static MovingSprite shot(int x, int y, int moveType) {
        return new MovingSprite(x, y, 6, 6, 1, moveType, 8, 20, WalkerTest.frames(), 0, 0);
    }

    @Test
    public void aShotMovesItsWayUntilItsTravelIsUsedUp() {
        // Move type 1 goes down: 50 becomes 58, and after three updates 74, where 24 pixels exceed
        // the 20 of travel and the shot is hidden; move type 3 goes left, 50 to 42.
        MovingSprite down = shot(50, 50, 1);
        down.update();
        assertEquals(58, down.posY);
        down.update();
        down.update();
        assertEquals(74, down.posY);
        assertFalse(down.visible);
        MovingSprite left = shot(50, 50, 3);
        left.update();
        assertEquals(42, left.posX);
        assertTrue(left.visible);
    }

    @Test
    public void collidesWithNeedsOverlapNotATouchingEdge() {
        Walker enemy = new Walker(100, 100, 16, 16, 3, WalkerTest.frames(), new Board(), 1, 0);
        // The enemy spans x 100..116; a shot at 95 spans 95..101 and overlaps it, one at 94 ends
        // at 100 and only touches; a hidden enemy never collides.
        assertTrue(shot(95, 100, 1).collidesWith(enemy));
        assertFalse(shot(94, 100, 1).collidesWith(enemy));
        enemy.visible = false;
        assertFalse(shot(100, 100, 1).collidesWith(enemy));
    }

    @Test
    public void updateAllGivesTheFlagsToTheVisibleShotsInOrderAndAFalseFlagHidesIt() {
        SpriteList shots = new SpriteList();
        MovingSprite spent = shot(0, 0, 1);
        MovingSprite hit = shot(0, 0, 1);
        MovingSprite flying = shot(0, 0, 1);
        shots.add(spent);
        shots.add(hit);
        shots.add(flying);
        spent.visible = false;
        // Flags go only to visible shots, in order: hit gets false and is hidden, flying gets true
        // and moves 0 to 8, and spent gets no flag and stays put.
        shots.updateAll(new boolean[] {false, true});
        assertFalse(hit.visible);
        assertTrue(flying.visible);
        assertEquals(8, flying.posY);
        assertEquals(0, spent.posY);

        MovingSprite next = shot(0, 0, 1);
        // The new shot takes the hidden slot at index 0, so count stays 3.
        shots.add(next);
        assertEquals(3, shots.count);
        assertEquals(next, shots.get(0));
    }

    @Test
    public void framesCycleOnlyWhenEnabled() {
        // With three frames, advance(false) keeps frame 0, two advance(true) calls reach the last
        // frame and one more wraps to 0.
        FrameAnimation animation = new FrameAnimation(3, 0, new int[3][5]);
        animation.advance(false);
        assertTrue(animation.isFirstFrame());
        animation.advance(true);
        animation.advance(true);
        assertTrue(animation.isLastFrame());
        animation.advance(true);
        assertEquals(0, animation.frameIndex);
    }
}
