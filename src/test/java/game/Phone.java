package game;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import z.playw.brain.Mid;

/** Runs the MIDlet in MicroEmulator's Headless phone, in the test's own JVM, and presses its keys. */
final class Phone {
    /**
     * Key codes as the MIDlet receives them: soft keys -6 and -7, UP -1, DOWN -2, FIRE -5.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;

    static GameCanvas canvas;

    /** The record store of the phone: "memory", or "file" to keep it over a second start in the same JVM. */
    static String rms = "memory";

    /** Starts the MIDlet with the given ranking server ("" for none) and waits for its sound question. */
    static GameCanvas start(String serverUrl, boolean online) throws Exception {
        File jad = File.createTempFile("program", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // Product-Code must match the data that OnlineRankingTest.f expects in the server URL.
        out.write("MIDlet-1: Program, , z.playw.brain.Mid\nMIDlet-Name: Program\nMIDlet-Vendor: z.playw\n"
                + "MIDlet-Version: 1.0.0\nProduct-Code: 0011A2B3C4D\nServer-URL: " + serverUrl + "\nOnline: " + online + "\n");
        out.close();
        // The system class loader makes the MIDlet use the same GameCanvas statics that the tests
        // read and set.
        final String[] args = {"--appclassloader", "system", "--rms", rms, "--resizableDevice", "320", "240",
                "z.playw.brain.Mid", "--propertiesjad", jad.getPath()};
        Thread phone = new Thread(() -> Headless.main(args));
        // A daemon thread, so the phone does not keep the JVM alive after the tests.
        phone.setDaemon(true);
        phone.start();
        Field current = Mid.class.getDeclaredField("canvas");
        current.setAccessible(true);
        // On a second start, the canvas of the first run must not be taken as the new one.
        GameCanvas last = canvas;
        waitFor(() -> current.get(null) != null && current.get(null) != last);
        canvas = (GameCanvas) current.get(null);
        waitFor(() -> GameCanvas.bootStep >= 1);
        // After boot, '5' leads on to the sound question (page 4).
        press('5');
        waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.currentPage == 4);
        return canvas;
    }

    /** From the sound question to the main menu, with the sound off. */
    static void toMainMenu() throws Exception {
        // DOWN selects the second row, sound off.
        press(DOWN);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.menuState == 4 && GameCanvas.gameState == 1);
        press(LEFT_SOFT);
        waitFor(() -> canvas.activeScreen != null);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.currentPage == 0 && canvas.activeScreen == null);
    }

    /** Moves the cursor of the menu page onto the row of a command and opens it with FIRE. */
    static void choose(int command) throws Exception {
        // A command not on the page runs past pageRows and throws.
        int row = 0;
        while (canvas.pageRows[row] != command) {
            row++;
        }
        while (cursor() != row) {
            press(cursor() < row ? DOWN : UP);
        }
        press(FIRE);
    }

    static int cursor() throws Exception {
        return ((Integer) field("cursorIndex")).intValue();
    }

    static Object field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    /** From the main menu into a training game, past its instructions, up to its first question. */
    static void startTraining(int level, int difficulty) throws Exception {
        choose(17);
        choose(77);
        // Levels 0 and 1 share group command 12, levels 2 and 3 share 13, and so on.
        choose(12 + level / 2);
        choose(49 + level);
        choose(57 + difficulty);
        waitFor(() -> canvas.activeScreen != null);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.menuState == 2 && GameCanvas.gameState >= 5);
    }

    /** Presses and releases a key, given as a key code or as the char of a number key. */
    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        // 200 ms lets the game loop handle the key before the next step.
        Thread.sleep(200);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 30 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
