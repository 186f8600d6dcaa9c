/*
 * Plays the level in /level.dat on the emulated phone: each test starts a fresh MIDlet and presses
 * FIRE on the menu to open GameCanvas. The expected positions and colours depend on that level's
 * layout. The tests check a shot hit, knock-back ending the game at zero energy with the score
 * passed on, walls stopping the held keys, the view following the player, pausing, and that each
 * tile set is drawn from its own image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Job 5: play, from 开始游戏 into the score table. */
public class PlayTest {
    Displayable game;

    @Before
    public void startAGame() throws Exception {
        Phone.start("memory");
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen().equals("GameCanvas"));
        game = Phone.current();
    }

    int player(String field) throws Exception {
        return Phone.<Integer>get(Phone.get(game, "player"), field);
    }

    int score() throws Exception {
        return Phone.<Integer>get(game, "score");
    }

    @Test
    public void aShotHitsAnEnemyAndTheGameEndsInTheScoreTableWithTheScore() throws Exception {
        Object[] enemies = Phone.get(game, "enemies");
        // The player starts facing down, over an enemy that stays where it is.
        Phone.key(Phone.FIRE);
        // One hit is worth 100.
        Phone.waitFor(() -> score() == 100);
        assertFalse((boolean) Phone.get(enemies[1], "visible"));
        // Up into the enemy above: each touch knocks the player back and takes energy.
        Phone.display.keyPressed(Phone.UP);
        Phone.waitFor(() -> Phone.screen().equals("ScoreCanvas"));
        Phone.display.keyReleased(Phone.UP);
        // The game ended at zero energy, and the table opened for game 1 with the score of 100 and
        // rlevel 1.
        assertEquals(0, (int) Phone.get(Phone.get(game, "board"), "energy"));
        Object table = Phone.current();
        assertEquals(100, (int) Phone.get(table, "score"));
        assertEquals(1, (int) Phone.get(table, "gid"));
        assertEquals(1, (int) Phone.get(table, "rlevel"));
    }

    @Test
    public void heldKeysMoveThePlayerUntilAWallAndTheViewFollows() throws Exception {
        Phone.display.keyPressed(Phone.RIGHT);
        // Waits for the wall to stop the player at x 200; the extra 300 ms shows it stays there.
        Phone.waitFor(() -> player("posX") == 200);
        Thread.sleep(300);
        Phone.display.keyReleased(Phone.RIGHT);
        assertEquals(200, player("posX"));
        assertEquals(4, player("direction"));
        Phone.display.keyPressed(Phone.DOWN);
        Phone.waitFor(() -> player("posY") == 272);
        Thread.sleep(300);
        Phone.display.keyReleased(Phone.DOWN);
        assertEquals(272, player("posY"));
        int scroll = Phone.get(Phone.get(game, "board"), "scrollPos");
        // Scroll = posY + height / 2 - viewSize / 2 = 272 + 8 - 160 = 120, and the map is drawn
        // shifted up by the same 120.
        assertEquals(272 + 8 - 160, scroll);
        assertEquals(-scroll, (int) Phone.get(Phone.get(game, "map"), "posY"));
    }

    @Test
    public void whilePausedNothingMoves() throws Exception {
        Object wanderer = ((Object[]) Phone.get(game, "enemies"))[2];
        // Covering the game with a form calls hideNotify, which sets the static paused flag.
        Phone.display.setCurrent(new Form("paused"));
        Phone.waitFor(() -> Phone.current() instanceof Form);
        assertTrue((boolean) Phone.get(game.getClass(), "paused"));
        int y = Phone.get(wanderer, "posY");
        Thread.sleep(400);
        assertEquals(y, (int) Phone.get(wanderer, "posY"));
        Phone.display.setCurrent(game);
        // Showing the game again clears paused, and the moving enemy at index 2 starts moving
        // again.
        Phone.waitFor(() -> (int) Phone.get(wanderer, "posY") != y);
        assertFalse((boolean) Phone.get(game.getClass(), "paused"));
    }

    @Test
    public void eachTileSetIsDrawnFromItsOwnImage() throws Exception {
        Image screen = Image.createImage(240, 320);
        // paint is called directly on an off-screen image, and one pixel is sampled from a wall
        // cell and one from a floor cell.
        game.getClass().getMethod("paint", Graphics.class).invoke(game, screen.getGraphics());
        int[] pixel = new int[2];
        screen.getRGB(pixel, 0, 1, 5, 100, 1, 1);  // a wall cell
        screen.getRGB(pixel, 1, 1, 50, 100, 1, 1); // a floor cell
        assertEquals(0x784828, pixel[0] & 0xffffff);
        assertEquals(0x608050, pixel[1] & 0xffffff);
    }
}
