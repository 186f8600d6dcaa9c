/*
 * Drives the start menu on a headless emulated phone through Phone, starting a fresh MIDlet on an
 * in-memory record store before each test and keeping the menu screen shown first. The tests cover
 * key and tap selection, the help pages and about text read from text.dat, the score item that
 * opens the local table for game 1, the exit item, and that pausing and resuming the MIDlet
 * restores whichever screen was current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 1 to 4 and the way into job 6: the start, the menu, help, about and the local table. */
public class MenuTest {
    Displayable menu;

    @Before
    public void start() throws Exception {
        Phone.start("memory");
        menu = Phone.current();
    }

    int state() throws Exception {
        return Phone.<Integer>get(menu, "state");
    }

    @Test
    public void startShowsTheMenuAndResumeShowsTheOpenScoreTable() throws Exception {
        assertEquals("Resources", Phone.screen());
        // Three DOWNs from item 0 select item 3, the score table.
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen().equals("ScoreCanvas"));
        Displayable table = Phone.current();
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        // The app is paused and covered by a form, so startApp itself must bring the table back.
        midlet.pauseApp();
        Phone.display.setCurrent(new Form("paused"));
        Phone.waitFor(() -> Phone.current() instanceof Form);
        midlet.startApp();
        Phone.waitFor(() -> Phone.current() == table);

        // SOFT2 leaves the table for the menu, and a second pause and resume must then restore the
        // menu instead.
        Phone.key(Phone.SOFT2);
        Phone.waitFor(() -> Phone.current() == menu);
        midlet.pauseApp();
        Phone.display.setCurrent(new Form("paused"));
        Phone.waitFor(() -> Phone.current() instanceof Form);
        midlet.startApp();
        Phone.waitFor(() -> Phone.current() == menu);
    }

    @Test
    public void keysMoveTheHighlightAndFireOpensTheItem() throws Exception {
        // UP from 0 wraps to 4, and two DOWNs go 4 to 0 to 1.
        Phone.key(Phone.UP);
        assertEquals(4, (int) Phone.get(menu, "selected"));
        Phone.key(Phone.DOWN, Phone.DOWN);
        assertEquals(1, (int) Phone.get(menu, "selected"));
        assertEquals(0, state());
        Phone.key(Phone.FIRE);
        assertEquals(1, state());
    }

    @Test
    public void aTapOpensTheItemUnderIt() throws Exception {
        // (120, 70) lies above the first row, which starts at y 80, and (30, 170) lies left of the
        // rows, which start at x 40, so neither opens anything; (120, 170) falls in row 2, which
        // spans y 160..192.
        Phone.tap(120, 70);
        Phone.tap(30, 170);
        assertEquals(0, state());
        Phone.tap(120, 170);
        assertEquals(2, state());
        assertEquals(2, (int) Phone.get(menu, "selected"));
    }

    @Test
    public void helpShowsSectionHPageByPageAndReturns() throws Exception {
        Phone.key(Phone.DOWN, Phone.FIRE);
        Object layout = Phone.get(menu, "layout");
        String text = new String((char[]) Phone.get(layout, "text"));
        // Help must be the help section: it starts with its title, explains the direction keys and
        // lacks the version text that about carries.
        assertTrue(text, text.startsWith("游戏帮助") && text.contains("方向键") && !text.contains("版本"));
        int pages = Phone.get(layout, "pageCount");
        assertTrue(pages > 1);
        // UP on page 1 stays at 1, and pages + 1 DOWNs stop at the last page.
        Phone.key(Phone.UP);
        assertEquals(1, (int) Phone.get(menu, "page"));
        for (int i = 0; i <= pages; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(pages, (int) Phone.get(menu, "page"));
        Phone.key(Phone.LEFT);
        assertEquals(pages - 1, (int) Phone.get(menu, "page"));
        Phone.key(Phone.SOFT2);
        assertEquals(0, state());
        // The first FIRE opens help again and the second closes it, so state ends at 0.
        Phone.key(Phone.FIRE, Phone.FIRE);
        assertEquals(0, state());
    }

    @Test
    public void aboutRollsSectionAUpwardUntilFireSkipsToItsEnd() throws Exception {
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object layout = Phone.get(menu, "layout");
        String text = new String((char[]) Phone.get(layout, "text"));
        assertTrue(text, text.startsWith("关于") && text.contains("版本"));
        // While about shows, scrollPos must grow; 300 ms covers about seven 40 ms ticks.
        int rolled = Phone.get(layout, "scrollPos");
        Thread.sleep(300);
        assertTrue((int) Phone.get(layout, "scrollPos") > rolled);
        assertEquals(2, state());
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> state() == 0);
    }

    @Test
    public void scoreItemOpensTheLocalTableForTheGameAndBack() throws Exception {
        // (120, 210) lies in row 3 (y 200..232), the score item; a fresh store shows "empty" in
        // the first slot.
        Phone.tap(120, 210);
        Phone.waitFor(() -> Phone.screen().equals("ScoreCanvas"));
        Object table = Phone.current();
        assertEquals(1, (int) Phone.get(table, "gid"));
        assertEquals(0, (int) Phone.get(table, "rlevel"));
        assertEquals("empty", ((String[]) Phone.get(table, "myNames"))[0]);
        Phone.key(Phone.SOFT2);
        Phone.waitFor(() -> Phone.current() == menu);
    }

    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        assertEquals("KTMobileMain", MIDletBridge.getCurrentMIDlet().getClass().getName());
        // UP from item 0 wraps to the exit item.
        Phone.key(Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("KTMobileMain"));
    }
}
