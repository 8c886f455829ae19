/*
 * Plays training games 4 to 7 through Phone, a harness that starts the MIDlet and presses its
 * keys, and judges each answer by GameCanvas's static correctCount and wrongCount. Most tests call
 * play(), read the right answer out of GameCanvas.cells, type a right or deliberately wrong one,
 * and wait for one counter to move. The other tests call GameCanvas methods through reflection on
 * hand-built state, and restore the static fields they replace in finally blocks. The phone starts
 * once for the class, and after each test quitToMainMenu brings it back to the main menu that
 * play() starts from.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Games 4 to 7 of the training, answered right and wrong through the keys of the MIDlet. */
public class TrainingGames4to7Test {
    private static final int RIGHT = -4;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("", false);
        Phone.toMainMenu();
        // These work out to indexes 15 and 21. They are set once because unlockedGames is static,
        // so the entries stay set for every test in the class.
        GameCanvas.unlockedGames[3 * 5] = true;
        GameCanvas.unlockedGames[3 * 7] = true;
    }

    @After
    public void quitToMainMenu() throws Exception {
        // Each press is followed by a wait for the state it should lead to, so the next key does
        // not arrive before the canvas is ready for it.
        if (GameCanvas.menuState == 2) {
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.currentPage == 9);
            Phone.choose(40);
            Phone.waitFor(() -> Phone.canvas.activeScreen != null);
            Phone.press(Phone.LEFT_SOFT);
        }
        // This wait runs whether or not the branch ran, so every test ends on menu page 0 with no
        // active screen.
        Phone.waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.currentPage == 0 && Phone.canvas.activeScreen == null);
    }

    @Test
    public void cups_openingTheMarkedCupCountsRight() throws Exception {
        play(4);
        int cup = findCup(true);
        // Cup 7, for example, takes one RIGHT press and two DOWN presses.
        moveTo(cup, RIGHT, Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertCounts(1, 0);
    }

    @Test
    public void cups_openingAnEmptyCupCountsWrong() throws Exception {
        play(4);
        int cup = findCup(false);
        // This test moves with digit keys and confirms with '5' instead of FIRE, so it covers the
        // keypad path.
        moveTo(cup, '4', '2');
        Phone.press('5');
        assertCounts(0, 1);
    }

    @Test
    public void headCount_theCountOfEachLaneCountsRight() throws Exception {
        play(5);
        // This relies on each count being one digit. Counts 3, 0 and 7, for example, are typed as
        // "307".
        type("" + GameCanvas.cells[0] + GameCanvas.cells[1] + GameCanvas.cells[2]);
        assertCounts(1, 0);
    }

    @Test
    public void headCount_aWrongLaneCountCountsWrong() throws Exception {
        play(5);
        // Adding one modulo 10 keeps the first digit single, with 9 becoming 0, while making it
        // wrong.
        type("" + (GameCanvas.cells[0] + 1) % 10 + GameCanvas.cells[1] + GameCanvas.cells[2]);
        assertCounts(0, 1);
    }

    /** Many questions at Normal and Hard, each played to its end: every kind's count stays one digit, 0 to 9. */
    @Test
    public void headCount_everyFinalCountIsOneDigit() throws Exception {
        byte difficulty = GameCanvas.difficulty;
        byte gameState = GameCanvas.gameState;
        short[] saved = GameCanvas.cells;
        GameCanvas.sprites[11] = new Sprite("s11");
        try {
            for (int question = 0; question < 400; question++) {
                // Even questions run at difficulty 1 and odd ones at 2, so each level gets 200
                // questions.
                GameCanvas.difficulty = (byte) (1 + question % 2);
                method("initHeadCountLevel").invoke(null);
                GameCanvas.gameState = 5;
                // advanceFigures is called directly until it moves gameState from 5 to 6, the
                // state play() waits for before an answer.
                while (GameCanvas.gameState != 6) {
                    method("advanceFigures").invoke(null);
                }
                for (int kind = 0; kind < 3; kind++) {
                    assertTrue("count " + GameCanvas.cells[kind], GameCanvas.cells[kind] >= 0 && GameCanvas.cells[kind] <= 9);
                }
            }
        } finally {
            GameCanvas.difficulty = difficulty;
            GameCanvas.gameState = gameState;
            GameCanvas.cells = saved;
            GameCanvas.sprites[11] = null;
        }
    }

    @Test
    public void squares_theNumberOfSquaresCountsRight() throws Exception {
        play(6);
        type(twoDigits(countSquares()));
        assertCounts(1, 0);
    }

    @Test
    public void squares_anotherNumberCountsWrong() throws Exception {
        play(6);
        type(twoDigits(countSquares() + 1));
        assertCounts(0, 1);
    }

    /** A 4x4 frame with two 2x2 squares that overlap in one cell: the frame, the two, and the overlap. */
    @Test
    public void squares_countPlacementsCountsTheSquaresOfAFigure() throws Exception {
        short[] saved = GameCanvas.cells;
        try {
            // A zeroed array replaces the live figure, so only the three marked squares count.
            GameCanvas.cells = new short[18];
            markSquare(0, 0, 4);
            markSquare(0, 0, 2);
            markSquare(1, 1, 2);
            assertEquals(4, countSquares());
        } finally {
            GameCanvas.cells = saved;
        }
    }

    @Test
    public void cubes_theNumberOfCubesCountsRight() throws Exception {
        play(7);
        type(twoDigits(GameCanvas.cells[1]));
        assertCounts(1, 0);
    }

    @Test
    public void cubes_anotherNumberCountsWrong() throws Exception {
        play(7);
        type(twoDigits(GameCanvas.cells[1] + 1));
        assertCounts(0, 1);
    }

    /** A cube after an empty cell of its row stands in its own column, not in the gap. */
    @Test
    public void cubes_aCubeAfterAnEmptyCellIsDrawnInItsColumn() throws Exception {
        play(7);
        boolean[][][] saved = GameCanvas.cubeGrid;
        try {
            GameCanvas.cubeGrid = new boolean[4][4][4];
            // The empty grid is drawn first as a baseline. Setting one cube that follows an empty
            // cell in its row must then change the same pixel.
            int empty = pixelOfCubeLevel(200, 120);
            GameCanvas.cubeGrid[0][2][0] = true;
            assertNotEquals(empty, pixelOfCubeLevel(200, 120));
        } finally {
            GameCanvas.cubeGrid = saved;
        }
    }

    private static int pixelOfCubeLevel(int x, int y) throws Exception {
        // The level is drawn off screen at 320x240, and a single ARGB pixel is read back through
        // getRGB.
        Image screen = Image.createImage(320, 240);
        method("drawCubeLevel", Graphics.class).invoke(null, screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0];
    }

    /** Starts a game at difficulty 0 and waits until it takes the answer. */
    private static void play(int level) throws Exception {
        Phone.startTraining(level, 0);
        Phone.waitFor(() -> GameCanvas.gameState == 6);
        // These checks confirm that the requested game started and that no answer has been counted
        // yet.
        assertEquals(level, GameCanvas.level);
        assertCounts(0, 0);
    }

    private static void assertCounts(int right, int wrong) throws Exception {
        // The wait ends when either counter moves, so a wrong answer also stops it and then fails
        // the "right" check. For (1, 0), it waits until the sum is 1.
        Phone.waitFor(() -> GameCanvas.correctCount + GameCanvas.wrongCount == right + wrong);
        assertEquals("right", right, GameCanvas.correctCount);
        assertEquals("wrong", wrong, GameCanvas.wrongCount);
    }

    private static int findCup(boolean marked) {
        int cup = 0;
        // Cup i's flag is at cells[5 * i + 4], so cup 0 uses cells[4] and cup 2 uses cells[14].
        while ((GameCanvas.cells[5 * cup + 4] == 1) != marked) {
            cup++;
        }
        return cup;
    }

    /** Moves the cursor from the first cup to the given one (cups are 3 columns by 4 rows). */
    private static void moveTo(int cup, int right, int down) throws Exception {
        // Both entries must be 0, because the press counts below are measured from cup 0.
        assertEquals(0, GameCanvas.cells[60]);
        assertEquals(0, GameCanvas.cells[61]);
        // The column is cup % 3 and the row is cup / 3. Cup 11, for example, gives two presses
        // right and three down.
        for (int i = 0; i < cup % 3; i++) {
            Phone.press(right);
        }
        for (int i = 0; i < cup / 3; i++) {
            Phone.press(down);
        }
    }

    private static void type(String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            // The char is widened to its character code as the key code, so '3' is pressed as 51.
            Phone.press(digit);
        }
    }

    private static String twoDigits(int value) {
        // The answer is always typed as two keys: 7 gives "07" and 23 gives "23".
        return value < 10 ? "0" + value : "" + value % 100;
    }

    private static int countSquares() throws Exception {
        return (Integer) method("countSquares").invoke(null);
    }

    private static void markSquare(int column, int row, int size) throws Exception {
        method("markSquare", int.class, int.class, int.class).invoke(null, column, row, size);
    }

    private static Method method(String name, Class<?>... types) throws Exception {
        // setAccessible lets non-public members be called. Every call passes a null target, which
        // works only for static methods.
        Method method = GameCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
    }
}
