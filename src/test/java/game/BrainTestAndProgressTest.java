/*
 * Checks the brain test on a phone whose record store is kept in files under a fresh temporary
 * home directory, so progress survives a second start in the same JVM. The tests run in name order
 * and depend on each other. b saves the first profile in firstProfile. c plays again with
 * different answers and checks the averaging against that profile. d quits, starts the MIDlet
 * again and expects every saved array to read back unchanged. playBrainTest drives all four stages
 * and returns the level that each stage played.
 */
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
    /**
     * Copy of brainScores taken right after the first brain test; c averages against it, so it
     * stays null unless b has run first.
     */
    private static short[] firstProfile;

    @BeforeClass
    public static void start() throws Exception {
        // createTempFile only provides a unique name: the file is deleted and a directory is made
        // in its place, so the home starts empty and a sees no saved record.
        File home = File.createTempFile("phone", "");
        home.delete();
        home.mkdirs();
        // Both the home directory and the "file" store are set before start, because test a reads
        // the defaults straight after starting.
        System.setProperty("user.home", home.getPath());
        Phone.rms = "file";
        Phone.start("", false);
        Phone.toMainMenu();
    }

    /** Plays the four stages with the game's test key ('3': ten right answers, '7': five right, five wrong). */
    private static short[] playBrainTest(char answers) throws Exception {
        // cheatMode makes the answer key end a stage with the fixed counts described above, so no
        // question needs to be solved.
        Phone.canvas.cheatMode = true;
        Phone.choose(17);
        Phone.choose(76);
        short[] played = new short[4];
        // Each pass waits for a stage to be in play, records its level and checks that the level
        // belongs to this stage (level >> 1 == stage, so stage 2 plays level 4 or 5) and that the
        // difficulty comes from testDifficulty for that level.
        for (int stage = 0; stage < 4; stage++) {
            Phone.waitFor(() -> Phone.canvas.activeScreen != null && GameCanvas.menuState == 2);
            played[stage] = GameCanvas.level;
            assertEquals(stage, GameCanvas.level >> 1);
            assertEquals(GameCanvas.testDifficulty[GameCanvas.level], GameCanvas.difficulty);
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor(() -> GameCanvas.gameState >= 4);
            // Only in the first stage, the right soft key opens page 10 and command 39 returns to
            // play before answering.
            if (stage == 0) {
                Phone.press(Phone.RIGHT_SOFT);
                assertEquals(10, GameCanvas.currentPage);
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
        // Of the 24 games only every sixth one (0, 6, 12, 18) starts unlocked.
        for (int i = 0; i < 24; i++) {
            assertEquals(i % 6 == 0, GameCanvas.unlockedGames[i]);
        }
        assertTrue(GameCanvas.firstTest);
        // An all-zero array of the right length means no best score and no test difficulty yet.
        assertArrayEquals(new short[16], GameCanvas.bestScores);
        assertArrayEquals(new byte[8], GameCanvas.testDifficulty);
    }

    @Test
    public void b_firstBrainTestCopiesItsResultsIntoTheProfile() throws Exception {
        short[] played = playBrainTest('3');
        Phone.waitFor(() -> GameCanvas.gameState == 4);
        short[] gold = {200, 200, 200, 200};
        assertArrayEquals(gold, GameCanvas.testScores);
        assertArrayEquals(gold, GameCanvas.brainScores);
        assertFalse(GameCanvas.firstTest);
        // For each area, the level played in that stage gets difficulty 1 and game 3 * (2 * area +
        // 1) unlocks, which is games 3, 9, 15 and 21.
        for (int area = 0; area < 4; area++) {
            assertEquals(1, GameCanvas.testDifficulty[played[area]]);
            assertTrue(GameCanvas.unlockedGames[3 * (2 * area + 1)]);
        }
        // Cloned because c changes brainScores in place.
        firstProfile = (short[]) GameCanvas.brainScores.clone();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.currentPage == 0);
    }

    @Test
    public void c_laterBrainTestAveragesWithTheProfile() throws Exception {
        // '7' gives five right and five wrong per stage, so these scores differ from the first
        // run.
        playBrainTest('7');
        Phone.waitFor(() -> GameCanvas.gameState == 2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 4);
        for (int area = 0; area < 4; area++) {
            // The new profile is the old one plus the new result, halved by the shift and rounded
            // down: an old 200 and a new 101 give 150. The same value must also appear in cells 8
            // to 11.
            assertEquals((firstProfile[area] + GameCanvas.testScores[area]) >> 1, GameCanvas.brainScores[area]);
            assertEquals(GameCanvas.brainScores[area], GameCanvas.cells[8 + area]);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.currentPage == 0);
    }

    @Test
    public void d_secondStartReadsBackTheSavedProgress() throws Exception {
        // Snapshot of every saved array, to be compared after the MIDlet has ended and started
        // again.
        short[] scores = (short[]) GameCanvas.bestScores.clone();
        short[] medals = (short[]) GameCanvas.medalCounts.clone();
        boolean[] unlocked = (boolean[]) GameCanvas.unlockedGames.clone();
        short[] profile = (short[]) GameCanvas.brainScores.clone();
        byte[] difficulties = (byte[]) GameCanvas.testDifficulty.clone();
        byte[] streaks = (byte[]) GameCanvas.levelTrend.clone();
        // Command 23 asks the exit question; the left soft key answers yes, which stops the game
        // loop and leaves menuState 8.
        Phone.choose(23);
        Phone.waitFor(() -> Phone.canvas.activeScreen != null);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !GameCanvas.running);
        assertEquals(8, GameCanvas.menuState);
        Phone.start("", false);
        assertArrayEquals(scores, GameCanvas.bestScores);
        assertArrayEquals(medals, GameCanvas.medalCounts);
        assertArrayEquals(unlocked, GameCanvas.unlockedGames);
        assertArrayEquals(profile, GameCanvas.brainScores);
        assertArrayEquals(difficulties, GameCanvas.testDifficulty);
        assertArrayEquals(streaks, GameCanvas.levelTrend);
        assertFalse(GameCanvas.firstTest);
    }
}
