/*
 * Walks the menu pages and the screens around play on one phone started without a ranking server
 * and with the sound question answered "off". Every test drives the MIDlet only through key
 * presses and choose, and reads the static state of GameCanvas. backToMainMenu brings each test
 * back to main menu page 0, so no test relies on another's end state.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.brain.Mid;

/** The menus and the screens around play, from the main menu. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("", false);
        Phone.toMainMenu();
    }

    /** Each test ends on the main menu. */
    @After
    public void backToMainMenu() throws Exception {
        // Backs out with the right soft key, one page at a time; the loop is skipped when the page
        // is already 0.
        Phone.waitFor(() -> Phone.canvas.activeScreen == null && GameCanvas.menuState == 1);
        while (GameCanvas.currentPage != 0) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    /**
     * Waits for a dialog and returns its text, which the tests compare against entries of
     * GameCanvas.labels.
     */
    private static String dialogText() throws Exception {
        Phone.waitFor(() -> Phone.canvas.activeScreen != null);
        return new String(Phone.canvas.activeScreen.text);
    }

    @Test
    public void cursorMovesAndBackReturnsToTheRowThatWasOpened() throws Exception {
        // DOWN and then '8' leave the cursor on row 2; '2' and DOWN then bring it back there
        // before that row is opened as page 16.
        Phone.press(Phone.DOWN);
        Phone.press('8');
        assertEquals(2, Phone.cursor());
        Phone.press('2');
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(16, GameCanvas.currentPage);
        assertEquals(5, GameCanvas.pageSoftKeys);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.currentPage);
        assertEquals(2, Phone.cursor());
        // After returning, the page history is empty again, as it is at start.
        assertEquals(-1, Phone.canvas.historyTop);
    }

    @Test
    public void backOnTheMainMenuStaysThere() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.currentPage);
        assertEquals(1, GameCanvas.menuState);
    }

    @Test
    public void heldKeyRepeatsUntilReleased() throws Exception {
        // The key is held directly on the canvas for 1.2 s instead of through press, so it
        // repeats. After the release, the row must stay put for another 600 ms.
        Phone.canvas.keyPressed(Phone.DOWN);
        Thread.sleep(1200);
        Phone.canvas.keyReleased(Phone.DOWN);
        Thread.sleep(200);
        int row = Phone.cursor();
        assertTrue(row >= 3);
        Thread.sleep(600);
        assertEquals(row, Phone.cursor());
        // choose finds the command in pageRows wherever the repeat left the cursor, so command 17
        // still opens page 7.
        Phone.choose(17);
        assertEquals(7, GameCanvas.currentPage);
    }

    @Test
    public void soundOnAndOff() throws Exception {
        // Command 27 opens page 4, the same page the sound question uses at start. Commands 29 and
        // 30 set the sound on and off, and each returns to page 0.
        Phone.choose(27);
        assertEquals(4, GameCanvas.currentPage);
        Phone.choose(29);
        assertTrue(Mid.soundEnabled);
        assertEquals(0, GameCanvas.currentPage);
        Phone.choose(27);
        Phone.choose(30);
        assertFalse(Mid.soundEnabled);
        assertEquals(0, GameCanvas.currentPage);
    }

    @Test
    public void helpShowsEachGameAndHowToPlay() throws Exception {
        // Page 17 lists help entries. Command 53 shows labels[65], and two right soft presses
        // close it and go back a page. Command 34 shows the long labels[36], which must scroll
        // when DOWN is pressed.
        Phone.choose(21);
        Phone.choose(33);
        assertEquals(17, GameCanvas.currentPage);
        Phone.choose(53);
        assertEquals(GameCanvas.labels[65], dialogText());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(34);
        assertEquals(GameCanvas.labels[36], dialogText());
        assertTrue(Phone.canvas.activeScreen.scrollable);
        Phone.press(Phone.DOWN);
        assertTrue(Phone.canvas.activeScreen.scrollOffset > 0);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Phone.choose(22);
        // indexOf > 0 requires the version text to appear after at least one other character.
        assertTrue(dialogText().indexOf("V.1.0.0") > 0);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void exitAnsweredNoStaysInTheMenu() throws Exception {
        // The exit question; the right soft key answers no, and the game loop keeps running.
        Phone.choose(23);
        assertEquals(GameCanvas.labels[48], dialogText());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas.activeScreen == null);
        assertEquals(1, GameCanvas.menuState);
        assertTrue(GameCanvas.running);
    }

    @Test
    public void recordsShowMedalsScoresAndTheChart() throws Exception {
        // Commands 78 and 79 open list screens in menuState 6 of kinds 1 and 2. DOWN on the second
        // one lowers contentTop. Command 89 opens the chart in menuState 5.
        Phone.choose(16);
        Phone.choose(78);
        Phone.waitFor(() -> GameCanvas.menuState == 6 && GameCanvas.gameState == 3);
        assertEquals(1, Phone.field("listKind"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(16, GameCanvas.currentPage);
        Phone.choose(79);
        Phone.waitFor(() -> GameCanvas.menuState == 6 && GameCanvas.gameState == 3);
        assertEquals(2, Phone.field("listKind"));
        int top = (Integer) Phone.field("contentTop");
        Phone.press(Phone.DOWN);
        assertTrue((Integer) Phone.field("contentTop") < top);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(89);
        Phone.waitFor(() -> GameCanvas.menuState == 5 && GameCanvas.gameState == 4);
        // The chart opened from the records shows the stored profile, so testScores is filled from
        // brainScores.
        assertArrayEquals(GameCanvas.brainScores, GameCanvas.testScores);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1);
        assertEquals(16, GameCanvas.currentPage);
    }

    @Test
    public void lockedGameAndDifficultyAnswerWithTheirMessage() throws Exception {
        // Follows the same command path as startTraining. Command 50 is level 1, which answers
        // with the message labels[91]. Command 49 (level 0) with 58 (difficulty 1) answers with
        // labels[90]. Neither message leaves page 8.
        Phone.choose(17);
        Phone.choose(77);
        Phone.choose(12);
        Phone.choose(50);
        assertEquals(GameCanvas.labels[91], dialogText());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas.activeScreen == null);
        Phone.choose(49);
        Phone.choose(58);
        assertEquals(GameCanvas.labels[90], dialogText());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas.activeScreen == null);
        assertEquals(8, GameCanvas.currentPage);
        assertEquals(1, GameCanvas.menuState);
    }

    @Test
    public void pauseContinuesRestartsAndQuits() throws Exception {
        // The right soft key pauses play on page 9, and command 39 resumes without moving
        // gameState back.
        Phone.startTraining(0, 0);
        byte playing = GameCanvas.gameState;
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, GameCanvas.menuState);
        assertEquals(9, GameCanvas.currentPage);
        Phone.choose(39);
        assertEquals(2, GameCanvas.menuState);
        assertTrue(GameCanvas.gameState >= playing);
        // correctCount is set by hand so that the restart by command 104 can be seen resetting it
        // to 0 before the instructions dialog shows again.
        GameCanvas.correctCount = 3;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(104);
        Phone.waitFor(() -> Phone.canvas.activeScreen != null);
        assertEquals(0, GameCanvas.correctCount);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState >= 5);
        Phone.press(Phone.RIGHT_SOFT);
        // Command 40 asks labels[88], and the left soft key confirms the quit back to page 0.
        Phone.choose(40);
        assertEquals(GameCanvas.labels[88], dialogText());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas.activeScreen == null && GameCanvas.currentPage == 0);
        assertEquals(1, GameCanvas.menuState);
    }
}
