/*
 * Tests the score table on the emulated phone: a high score saved under a name in the file record
 * store and read back after a restart, a store with incomplete records, and the online chart
 * fetched over HTTP from a local ScoreServer. Each online test points the http.proxyHost and
 * http.proxyPort properties at a port before the MIDlet starts, either the server's or one with
 * nothing listening. stop shuts the server down after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Jobs 6 and 7: a high score saved under a name, and the online scores through the stand-in server. */
public class ScoreTest {
    ScoreServer server;

    @After
    public void stop() {
        if (server != null) {
            server.server.stop(0);
        }
    }

    ScoreServer serve() throws Exception {
        // start(0) takes a free port, which is then read back from the server's address.
        server = new ScoreServer().start(0);
        proxy(server.server.getAddress().getPort());
        return server;
    }

    static void proxy(int port) {
        // These properties are JVM-wide and outlive a test, so each online test sets them again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static Displayable openTable() throws Exception {
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen().equals("ScoreCanvas"));
        return Phone.current();
    }

    static void saveName(Displayable table, Form form, String name) throws Exception {
        ((TextField) Phone.get(table, "name")).setString(name);
        // Calling commandAction with the table's save command acts like choosing that command on
        // the form.
        Phone.display.commandAction(Phone.get(table, "save"), form);
    }

    @Test
    public void aHighScoreAsksForAValidNameAndStaysInTheTableAfterARestart() throws Exception {
        File store = new File(System.getProperty("user.home"), ".microemulator");
        // Empties the emulator's file store in the home directory so that no earlier table exists;
        // listFiles gives null when the directory is missing.
        Arrays.stream(store.listFiles() == null ? new File[0] : store.listFiles()).forEach(ScoreTest::delete);
        Phone.start("file");
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen().equals("GameCanvas"));
        // FIRE shoots the enemy below, and then UP, held, walks the player into the other enemy
        // until energy is gone, for a score of 100.
        Phone.key(Phone.FIRE);
        Phone.display.keyPressed(Phone.UP);
        Phone.waitFor(() -> Phone.screen().equals("ScoreCanvas"));
        Phone.display.keyReleased(Phone.UP);
        Displayable table = Phone.current();
        assertEquals(1, (int) Phone.get(table, "rlevel"));

        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof Form);
        Form form = (Form) Phone.current();
        // An empty name and one containing '!' each bring up an alert, after which the form
        // returns.
        for (String wrong : new String[] {"", "bob!"}) {
            saveName(table, form, wrong);
            Phone.waitFor(() -> Phone.current() instanceof Alert);
            Phone.waitFor(() -> Phone.current() == form);
        }
        saveName(table, form, "bob7");
        Phone.waitFor(() -> Phone.current() == table);
        Phone.key(Phone.SOFT1);
        Phone.waitFor(() -> (int) Phone.get(table, "rlevel") == 0);

        // A restart on the same file store must show the saved name and score 100 in slot 0, with
        // slot 1 still empty.
        Phone.start("file");
        Displayable again = openTable();
        assertEquals("bob7", Phone.get(again, "myName"));
        assertEquals("bob7", ((String[]) Phone.get(again, "myNames"))[0]);
        assertEquals("100", ((String[]) Phone.get(again, "myScores"))[0]);
        assertEquals("empty", ((String[]) Phone.get(again, "myNames"))[1]);
    }

    @Test
    public void aStoreWithMissingRecordsOpensAnEmptyTable() throws Exception {
        Phone.start("memory");
        // A store with a single record, written before the table opens, must give the defaults:
        // "empty" names and "0" scores, here checked in the fifth slot.
        RecordStore store = RecordStore.openRecordStore("score_send", true);
        store.addRecord("bob7".getBytes(), 0, 4);
        store.closeRecordStore();
        Displayable table = openTable();
        assertEquals("empty", ((String[]) Phone.get(table, "myNames"))[0]);
        assertEquals("0", ((String[]) Phone.get(table, "myScores"))[4]);
    }

    static void delete(File file) {
        File[] inside = file.listFiles();
        if (inside != null) {
            Arrays.stream(inside).forEach(ScoreTest::delete);
        }
        file.delete();
    }

    @Test
    public void uploadSignsUpSendsTheScoreAndShowsTheChartWithTheRank() throws Exception {
        // Preloads game "1" with one player, al, at 500; the HashMap keeps the map mutable for the
        // server.
        serve().scores.put("1", new java.util.HashMap<>(Map.of("al", 500)));
        Phone.start("memory");
        Displayable table = openTable();
        Phone.key(Phone.SOFT1);
        Phone.waitFor(() -> (int) Phone.get(table, "rlevel") == 4);
        assertTrue(Phone.get(table, "isGetScore"));
        assertTrue(server.players.contains("YourName"));
        String[] shown = Phone.get(table, "dataString");
        // Each entry is shown as rank, name and score, then a blank line, the rank label and "第
        // 2", since 0 is below al's 500.
        assertArrayEquals(new String[] {"1", "al", "500", "2", "YourName", "0", "", "您的排名：", "第 2"}, Arrays.copyOf(shown, 9));
        assertEquals(2, (int) Phone.get(table, "scores"));
        // After a successful upload canUpload is false, so the next SOFT1 only fetches the chart.
        assertFalse(Phone.get(table, "canUpload"));
    }

    @Test
    public void afterAnUploadTheKeyOnlyFetchesTheChartAndAnEmptyChartSaysSo() throws Exception {
        serve();
        Phone.start("memory");
        Displayable table = openTable();
        Phone.key(Phone.SOFT1);
        Phone.waitFor(() -> (int) Phone.get(table, "rlevel") == 4);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> (int) Phone.get(table, "rlevel") == 0);
        // A fresh server with no players shows that the second SOFT1 signs no one up, and its
        // empty chart yields the no-players message.
        server.server.stop(0);
        ScoreServer fresh = serve();
        Phone.key(Phone.SOFT1);
        Phone.waitFor(() -> (int) Phone.get(table, "rlevel") == 4);
        assertTrue(fresh.players.isEmpty());
        assertTrue(Phone.get(table, "isGetScore"));
        assertEquals("目前没有玩家", ((String[]) Phone.get(table, "dataString"))[1]);
    }

    @Test
    public void withNoServerTheFailureMessageShows() throws Exception {
        int closed;
        // Opening and closing a ServerSocket yields a port with nothing listening, so the
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxy(closed);
        Phone.start("memory");
        Displayable table = openTable();
        Phone.key(Phone.SOFT1);
        Phone.waitFor(() -> (int) Phone.get(table, "rlevel") == 4);
        assertFalse(Phone.get(table, "isGetScore"));
        assertEquals("网络连接失败", ((String[]) Phone.get(table, "dataString"))[0]);
        // After a failed upload canUpload stays true, so the upload can be tried again.
        assertTrue(Phone.get(table, "canUpload"));
    }
}
