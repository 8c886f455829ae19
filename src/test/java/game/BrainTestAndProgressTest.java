package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The brain test, its chart, and the progress saved in the record store "cm" (kept in files over a second start). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrainTestAndProgressTest {
    private static short[] firstProfile;

    @BeforeClass
    public static void start() throws Exception {
        File home = File.createTempFile("phone", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        Phone.rms = "file";
        Phone.start("", false);
        Phone.toMainMenu();
    }

    /** Plays the four stages with the game's test key ('3': ten right answers, '7': five right, five wrong). */
    private static short[] playBrainTest(char answers) throws Exception {
        Phone.canvas.attemptFailed = true;
        Phone.choose(17);
        Phone.choose(76);
        short[] played = new short[4];
        for (int stage = 0; stage < 4; stage++) {
            Phone.waitFor(() -> Phone.canvas.activeScreen != null && GameCanvas.menuState == 2);
            played[stage] = GameCanvas.level;
            assertEquals(stage, GameCanvas.level >> 1);
            assertEquals(GameCanvas.dataBytes[GameCanvas.level], GameCanvas.difficulty);
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor(() -> GameCanvas.gameState >= 4);
            if (stage == 0) {
                Phone.press(Phone.RIGHT_SOFT);
                assertEquals(10, GameCanvas.menuIndex2);
                Phone.choose(39);
            }
            Phone.press(answers);
            final int next = stage + 1;
            // close the result dialogs until the next stage or the chart
            while (!(GameCanvas.menuState == 5 || GameCanvas.menuState == 2 && GameCanvas.level >> 1 == next)) {
                Phone.press(Phone.LEFT_SOFT);
            }
        }
        Phone.waitFor(() -> GameCanvas.menuState == 5 && GameCanvas.gameState >= 2);
        return played;
    }

    @Test
    public void a_startWithNoRecordHasTheDefaults() {
        for (int i = 0; i < 24; i++) {
            assertEquals(i % 6 == 0, GameCanvas.flags[i]);
        }
        assertTrue(GameCanvas.defaultsUsed);
        assertArrayEquals(new short[16], GameCanvas.bestScores);
        assertArrayEquals(new byte[8], GameCanvas.dataBytes);
    }

    @Test
    public void b_firstBrainTestCopiesItsResultsIntoTheProfile() throws Exception {
        short[] played = playBrainTest('3');
        Phone.waitFor(() -> GameCanvas.gameState == 4);
        short[] gold = {200, 200, 200, 200};
        assertArrayEquals(gold, GameCanvas.bestTimes);
        assertArrayEquals(gold, GameCanvas.livePoints);
        assertFalse(GameCanvas.defaultsUsed);
        for (int area = 0; area < 4; area++) {
            assertEquals(1, GameCanvas.dataBytes[played[area]]);
            assertTrue(GameCanvas.flags[3 * (2 * area + 1)]);
        }
        firstProfile = (short[]) GameCanvas.livePoints.clone();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.menuIndex2 == 0);
    }

    @Test
    public void c_laterBrainTestAveragesWithTheProfile() throws Exception {
        playBrainTest('7');
        Phone.waitFor(() -> GameCanvas.gameState == 2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 4);
        for (int area = 0; area < 4; area++) {
            assertEquals((firstProfile[area] + GameCanvas.bestTimes[area]) >> 1, GameCanvas.livePoints[area]);
            assertEquals(GameCanvas.livePoints[area], GameCanvas.cells[8 + area]);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.menuIndex2 == 0);
    }

    @Test
    public void d_secondStartReadsBackTheSavedProgress() throws Exception {
        short[] scores = (short[]) GameCanvas.bestScores.clone();
        short[] medals = (short[]) GameCanvas.itemCodes.clone();
        boolean[] unlocked = (boolean[]) GameCanvas.flags.clone();
        short[] profile = (short[]) GameCanvas.livePoints.clone();
        byte[] difficulties = (byte[]) GameCanvas.dataBytes.clone();
        byte[] streaks = (byte[]) GameCanvas.completed.clone();
        Phone.choose(23);
        Phone.waitFor(() -> Phone.canvas.activeScreen != null);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !GameCanvas.running);
        assertEquals(8, GameCanvas.menuState);
        Phone.start("", false);
        assertArrayEquals(scores, GameCanvas.bestScores);
        assertArrayEquals(medals, GameCanvas.itemCodes);
        assertArrayEquals(unlocked, GameCanvas.flags);
        assertArrayEquals(profile, GameCanvas.livePoints);
        assertArrayEquals(difficulties, GameCanvas.dataBytes);
        assertArrayEquals(streaks, GameCanvas.completed);
        assertFalse(GameCanvas.defaultsUsed);
    }
}
