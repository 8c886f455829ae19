/*
 * Runs the stubs/RankServer source file as a separate Java process and reads its port from the
 * first line it prints. The phone is then started against that port with online enabled. The tests
 * run in name order and build on each other: a signs up and stores the activation key, and b sends
 * a brain test result under that key. c, d and e change the key, the server URL or the online flag
 * and restore them in finally. f ends the MIDlet. Helpers read dialogs and private members of
 * GameCanvas through reflection.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import z.playw.brain.Mid;

/** Sign-up, ranking, sending a brain test result, errors and "go online", against stubs/RankServer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineRankingTest {
    /**
     * The stub's process, destroyed after all tests.
     */
    static Process server;
    static String url;

    @BeforeClass
    public static void startServerAndPhone() throws Exception {
        // The port the phone uses comes from the stub's first output line, not from this argument;
        // stderr is merged so any error output also reaches that reader.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankServer.java", "0")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // readLine runs on its own thread inside a FutureTask, so get can give up after 60 s
        // instead of blocking if the stub never prints.
        FutureTask<String> first = new FutureTask<>(out::readLine);
        new Thread(first).start();
        String line = first.get(60, TimeUnit.SECONDS);
        assertTrue(line, line != null && line.startsWith("listening on "));
        // substring(13) skips the 13 characters of "listening on ".
        url = "http://127.0.0.1:" + line.substring(13).trim() + "/";
        Phone.start(url, true);
        Phone.toMainMenu();
    }

    @AfterClass
    public static void stopServer() {
        // server is still null if ProcessBuilder.start threw.
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Gives "" rather than null when no dialog is open, so wait conditions can call equals and
     * startsWith on it.
     */
    static String dialog() {
        TextDialog d = Phone.canvas.activeScreen;
        return d == null ? "" : new String(d.text);
    }

    static TextDialog waitDialog(String text) throws Exception {
        Phone.waitFor(() -> dialog().equals(text));
        Thread.sleep(100); // the dialog's loop clears the key queue when it starts
        return Phone.canvas.activeScreen;
    }

    /**
     * Command 19 must reach page 6 before command 31 can be found in its rows.
     */
    static void openRanking() throws Exception {
        Phone.choose(19);
        Phone.waitFor(() -> GameCanvas.currentPage == 6);
        Phone.choose(31);
    }

    static void toFirstPage() throws Exception {
        while (GameCanvas.currentPage != 0) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    /** GameCanvas.entries (its Entry class is private). */
    static Object[] rows() throws Exception {
        // Read through reflection because the array's element type is private; each element is
        // handled as a plain Object.
        return (Object[]) GameCanvas.class.getField("entries").get(null);
    }

    /** A field of ranking row 0. */
    static Object row(String name) throws Exception {
        // The field is looked up on the row's own class and opened with setAccessible; rows() is
        // read again for the value.
        java.lang.reflect.Field field = rows()[0].getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(rows()[0]);
    }

    /** Colour of the top line of ranking row 0, as drawRankingRow draws it. */
    static int rowLineColour() throws Exception {
        // drawRankingRow is private and static (invoked with a null receiver) and draws into a 320
        // x 40 off-screen image. One pixel is read back and its alpha byte masked off so it
        // compares as 0xRRGGBB.
        Image image = Image.createImage(320, 40);
        Method draw = GameCanvas.class.getDeclaredMethod("drawRankingRow",
                javax.microedition.lcdui.Graphics.class, int.class, int.class);
        draw.setAccessible(true);
        draw.invoke(null, image.getGraphics(), 0, 10);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 100, 10, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void a_signUpSavesTheKeyAndShowsTheRankingWithTheOwnRowBlinking() throws Exception {
        // Sign-up runs through three dialogs: the question networkTexts[2], the offered key after
        // networkTexts[11] and a space, then name entry with networkTexts[5].
        openRanking();
        waitDialog(GameCanvas.networkTexts[2]);
        Phone.press(Phone.LEFT_SOFT);
        String offer = GameCanvas.networkTexts[11] + " ";
        Phone.waitFor(() -> dialog().startsWith(offer));
        String key = dialog().substring(offer.length());
        Thread.sleep(100);
        Phone.press(Phone.RIGHT_SOFT);
        waitDialog(GameCanvas.networkTexts[5]);
        // '4' typed once after "2233" adds G, giving "BEG".
        for (char c : "2233".toCharArray()) {
            Phone.press(c); // multi-tap: 2 2 = B, 3 3 = E
        }
        Phone.press(Phone.LEFT_SOFT); // OK stays off below 3 letters
        // Mode 3 is still the name entry, so OK did nothing with two letters.
        assertEquals(3, Phone.canvas.activeScreen.mode);
        Phone.press('4');
        assertEquals("BEG", GameCanvas.keyQueue.buffer.toString());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 7 && GameCanvas.gameState == 1);

        assertTrue(key.length() > 0);
        assertEquals(key, Mid.activationKey);
        // The "settings" record begins with the key written by writeUTF, so readUTF gives it back.
        assertEquals(key, new DataInputStream(new ByteArrayInputStream(Mid.loadRecord("settings"))).readUTF());
        assertEquals(1, rows().length);
        assertEquals("BEG", row("name"));
        assertEquals(1, GameCanvas.playerRank);
        assertEquals(1, row("rank"));
        // Thirty samples 50 ms apart catch both blink colours of the player's own row: white and
        // 0x0071BD.
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            colours.add(rowLineColour());
            Thread.sleep(50);
        }
        assertTrue(colours.toString(), colours.contains(0xFFFFFF) && colours.contains(0x0071BD));

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1);
    }

    @Test
    public void b_aBrainTestResultIsSentAndRanked() throws Exception {
        // The test code is typed on page 0, before commands 17 and 76 start the brain test.
        toFirstPage();
        for (char c : "97103".toCharArray()) {
            Phone.press(c); // test code: '3' in play ends a game with 10 right answers
        }
        Phone.choose(17);
        Phone.choose(76);
        String send = GameCanvas.networkTexts[0];
        // The loop has its own 90 s limit, because it spans four stages rather than the one
        // condition that waitFor's 30 s covers.
        long end = System.currentTimeMillis() + 90000;
        while (!dialog().equals(send)) {
            assertTrue("brain test did not end", System.currentTimeMillis() < end);
            // Dialogs and the chart are closed with the left soft key, and '3' answers whenever a
            // stage is in play, until the send question networkTexts[0] appears.
            if (Phone.canvas.activeScreen != null || GameCanvas.menuState == 5) {
                Phone.press(Phone.LEFT_SOFT);
            } else if (GameCanvas.menuState == 2 && GameCanvas.gameState >= 5) {
                Phone.press('3');
            } else {
                Thread.sleep(100);
            }
        }
        Thread.sleep(100);
        // Confirms the send, then waits for the ranking screen (menuState 7, gameState 1).
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 7 && GameCanvas.gameState == 1);

        // The score sent is the sum of the four area scores of this test.
        int sum = 0;
        for (short s : GameCanvas.testScores) {
            sum += s;
        }
        assertTrue(sum > 0);
        assertEquals(1, rows().length);
        // The sum is cast to long so the value is boxed as a Long; assertEquals(Object, Object)
        // would not find an Integer equal to the row's Long field.
        assertEquals((long) sum, row("score"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1);
    }

    @Test
    public void c_aServerStatusShowsItsMessage() throws Exception {
        // An unknown key makes the stub answer status 1, shown as networkTexts[9]. The real key is
        // restored in finally so later tests keep it.
        String key = Mid.activationKey;
        Mid.activationKey = "NOBODY";
        try {
            toFirstPage();
            openRanking();
            waitDialog(GameCanvas.networkTexts[9]); // status 1: unknown player
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor(() -> Phone.canvas.activeScreen == null && GameCanvas.menuState == 1);
        } finally {
            Mid.activationKey = key;
        }
    }

    @Test
    public void d_withTheServerDownTheErrorOffersRetryAndAbort() throws Exception {
        // Nothing listens on port 1, so the request fails and shows networkTexts[7] and
        // networkTexts[14] joined by ". ".
        Mid.serverUrl = "http://127.0.0.1:1/";
        try {
            toFirstPage();
            openRanking();
            String error = GameCanvas.networkTexts[7] + ". " + GameCanvas.networkTexts[14];
            TextDialog first = waitDialog(error);
            Phone.press(Phone.LEFT_SOFT); // retry: a new attempt, the same error
            // A retry builds a new dialog object with the same text, so it is told apart by
            // identity from first.
            Phone.waitFor(() -> Phone.canvas.activeScreen != first && dialog().equals(error));
            Thread.sleep(100);
            Phone.press(Phone.RIGHT_SOFT); // abort
            Phone.waitFor(() -> Phone.canvas.activeScreen == null && GameCanvas.menuState == 1);
        } finally {
            Mid.serverUrl = url;
        }
    }

    @Test
    public void e_goOnlineWhenOffSaysNotAvailable() throws Exception {
        // With online off, the command shows labels[47] and the MIDlet keeps running; the flag is
        // switched back in finally.
        Mid.onlineEnabled = false;
        try {
            toFirstPage();
            Phone.choose(20);
            waitDialog(GameCanvas.labels[47]);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitFor(() -> Phone.canvas.activeScreen == null);
            assertTrue(GameCanvas.running);
        } finally {
            Mid.onlineEnabled = true;
        }
    }

    @Test
    public void f_goOnlineOpensTheServerPageAndEnds() throws Exception {
        String[] shown = new String[1];
        // Headless reports the opened URL through Message, so a listener captures its text.
        Message.addListener((level, title, text, error) -> shown[0] = text);
        toFirstPage();
        Phone.choose(20);
        waitDialog(GameCanvas.labels[46]);
        // The left soft key confirms labels[46]; the MIDlet then ends, and the wait also needs the
        // captured text.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !GameCanvas.running && shown[0] != null);
        // product code 0011A2B3C4D: short 1, bytes 1A 2B 3C 4D, 0x84, 0x01, int 1001; Headless only logs the URL, platformRequest gives false
        assertTrue(shown[0], shown[0].endsWith(" " + url + "?dat=00011a2b3c4d8401000003e9"));
    }
}
