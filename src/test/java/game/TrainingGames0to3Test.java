/*
 * Plays training games 0 to 3 on one phone by key presses. Where a test needs a known question,
 * count or time, it writes directly into GameCanvas.cells, correctCount, playTime or
 * unlockedGames. The tests share GameCanvas's static state, so each one unlocks the games it
 * needs. quit, closeDialogs and backToMainMenu all bring the phone back to main menu page 0.
 * finishRomanGame recomputes the score, time bonus and medal from the game's own tables and
 * compares them with the results held in cells 0, 3 and 5.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.brain.Mid;

/** Training games 0-3 answered through the MIDlet's keys, their results screen and their time-out. */
public class TrainingGames0to3Test {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("", false);
        Phone.toMainMenu();
    }

    /** After a test that failed half-way: closes dialogs and quits the game, so the next test starts on the main menu. */
    @After
    public void backToMainMenu() throws Exception {
        // Tries at most 30 steps, 300 ms apart. An open dialog is closed with the left soft key.
        // The pause page 9 gets quit command 40, whose yes dialog the next step answers. Anything
        // else gets the right soft key.
        for (int i = 0; i < 30 && !onMainMenu(); i++) {
            if (Phone.canvas.activeScreen != null) {
                Phone.press(Phone.LEFT_SOFT);
            } else if (GameCanvas.menuState == 1 && GameCanvas.currentPage == 9) {
                Phone.choose(40);
            } else {
                Phone.press(Phone.RIGHT_SOFT);
            }
            Thread.sleep(300);
        }
    }

    @Test
    public void cardOrderCountsCardsOpenedFromTheLowestUpAsRightAndAWrongCardAsWrong() throws Exception {
        // Opening ranks 0, 1 and 2 in order counts one right answer. On the next question, opening
        // rank 1 first counts one wrong answer.
        Phone.startTraining(0, 0);
        waitForTurnedCards();
        for (int rank = 0; rank < 3; rank++) {
            openCard(rank);
        }
        waitForCounts(1, 0);
        waitForTurnedCards();
        openCard(1);
        waitForCounts(1, 1);
        quit();
    }

    @Test
    public void romanNumberCountsTheTypedValueAndStarDeletesADigit() throws Exception {
        // Indices 3 and 4 are unlocked so that startTraining can open level 1 at difficulty 1.
        GameCanvas.unlockedGames[3] = GameCanvas.unlockedGames[4] = true;
        Phone.startTraining(1, 1);
        // cells[2] holds the value to type. A first digit that cannot start it is typed, removed
        // with '*', and then the answer follows.
        String answer = String.valueOf(GameCanvas.cells[2]);
        type(answer.charAt(0) == '1' ? "2" : "1");
        Phone.press('*');
        type(answer);
        waitForCounts(1, 0);
        // The next question is answered with "10" or "11", whichever differs from its value.
        Phone.waitFor(() -> GameCanvas.gameState == 6 && GameCanvas.cells[1] == 0);
        type(GameCanvas.cells[2] == 10 ? "11" : "10");
        waitForCounts(1, 1);
        quit();
    }

    @Test
    public void clocksCountTheTypedTimeFromTheFirstClockToTheSecond() throws Exception {
        Phone.startTraining(2, 0);
        Phone.waitFor(() -> GameCanvas.gameState == 6);
        // The answer is typed as four digits, hours then minutes: 125 minutes is "0205". cells[11]
        // holds the value that was counted.
        int forward = clockDifference();
        type(String.format("%02d%02d", forward / 60, forward % 60));
        waitForCounts(1, 0);
        assertEquals(forward, GameCanvas.cells[11]);
        Phone.waitFor(() -> GameCanvas.gameState == 6);
        // One hour added on the 720-minute dial makes the answer wrong.
        int wrong = (clockDifference() + 60) % 720;
        type(String.format("%02d%02d", wrong / 60, wrong % 60));
        waitForCounts(1, 1);
        quit();
    }

    @Test
    public void clocksRunForwardPastTheSecondClocksMinuteAndRoundTheDial() throws Exception {
        Phone.startTraining(2, 0);
        // Each row holds {first minute, first hour, second minute, second hour} for cells 0, 1, 4
        // and 5. 0:15 to 0:00 is (0 - 15 + 720) % 720 = 705, and 0:00 to 11:45 is 45 + 660 = 705.
        // Both are 11:45, typed as "1145".
        int[][] questions = {{15, 0, 0, 0}, {0, 0, 45, 11}}; // 0:15 -> 0:00 and 0:00 -> 11:45, both 11:45 forward
        for (int i = 0; i < 2; i++) {
            final int right = i + 1;
            Phone.waitFor(() -> GameCanvas.gameState == 6 && GameCanvas.cells[10] == 0);
            GameCanvas.cells[0] = (short) questions[i][0];
            GameCanvas.cells[1] = (short) questions[i][1];
            GameCanvas.cells[4] = (short) questions[i][2];
            GameCanvas.cells[5] = (short) questions[i][3];
            type("1145");
            waitForCounts(right, 0);
            assertEquals(705, GameCanvas.cells[11]);
        }
        quit();
    }

    @Test
    public void shoppingCountsTheTypedChange() throws Exception {
        GameCanvas.unlockedGames[9] = true;
        Phone.startTraining(3, 0);
        // The change is cells[14] - cells[13] as four digits; one more is typed for the wrong
        // answer.
        type(String.format("%04d", GameCanvas.cells[14] - GameCanvas.cells[13]));
        waitForCounts(1, 0);
        Phone.waitFor(() -> GameCanvas.gameState == 6 && GameCanvas.cells[15] == 0);
        type(String.format("%04d", GameCanvas.cells[14] - GameCanvas.cells[13] + 1));
        waitForCounts(1, 1);
        quit();
    }

    @Test
    public void aFinishedGameGetsTheScoreAndMedalOfItsCountsAndTimeAndSavesTheBestScore() throws Exception {
        // bestScores[2] and [3] are game 1's score and time; they are zeroed so this result
        // becomes the best.
        GameCanvas.bestScores[2] = GameCanvas.bestScores[3] = 0;
        short[] medals = GameCanvas.medalCounts.clone();
        int[] result = finishRomanGame(false);
        assertEquals("9 right, 1 wrong at a 95-99 % time bonus", 2, result[2]);
        // Game 1's medal counters start at index 3, one for each medal 0 to 2.
        medals[3 + result[2]]++;
        assertEquals(Arrays.toString(medals), Arrays.toString(GameCanvas.medalCounts));
        assertFalse("bronze unlocks nothing", GameCanvas.unlockedGames[4]);
        assertEquals(result[0], GameCanvas.bestScores[2]);
        assertEquals(result[1], GameCanvas.bestScores[3]);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Mid.loadRecord("cm")));
        // Skips the 4 bytes that precede game 1's score and time in the "cm" record.
        saved.skipBytes(4);
        assertEquals(result[0], saved.readShort());
        assertEquals(result[1], saved.readShort());
    }

    @Test
    public void silverUnlocksTheNextDifficulty() throws Exception {
        assertEquals("10 right at a 95-99 % time bonus", 1, finishRomanGame(true)[2]);
        assertTrue(GameCanvas.unlockedGames[4]);
    }

    @Test
    public void runningOutOfTimeEndsTheGameWithoutPointsOrMedal() throws Exception {
        GameCanvas.unlockedGames[3] = true;
        short[] medals = GameCanvas.medalCounts.clone();
        Phone.startTraining(1, 0);
        // Sets the time 400 ms short of full plus span, so the clock runs out through states 11
        // and 12. Results then show 0 for the bonus and the score, and medal -1.
        setTime(GameCanvas.playTimeLimits[2] + GameCanvas.playTimeLimits[3] - 400);
        Phone.waitFor(() -> GameCanvas.gameState == 11);
        Phone.waitFor(() -> GameCanvas.gameState == 12);
        Phone.waitFor(() -> GameCanvas.menuState == 3 && Phone.canvas.activeScreen != null);
        assertEquals(0, GameCanvas.cells[0]);
        assertEquals(0, GameCanvas.cells[3]);
        assertEquals(-1, GameCanvas.cells[5]);
        closeDialogs();
        assertEquals(Arrays.toString(medals), Arrays.toString(GameCanvas.medalCounts));
    }

    /**
     * Plays game 1 (easy) with nine answers counted right and the tenth given by key, checks the results screen
     * against the rule and returns {score, time in s, medal}.
     */
    private static int[] finishRomanGame(boolean rightTenth) throws Exception {
        GameCanvas.unlockedGames[3] = true;
        GameCanvas.unlockedGames[4] = false;
        Phone.startTraining(1, 0);
        // Nine right answers are set by hand, so the single typed answer finishes the game.
        GameCanvas.correctCount = 9;
        int full = GameCanvas.playTimeLimits[2];
        int span = GameCanvas.playTimeLimits[3];
        setTime(full - 1800);
        int answer = GameCanvas.cells[2];
        // answer % 9 + 1 is a single digit that never equals a non-negative answer: 9 gives 1, and
        // 4 gives 5.
        type(String.valueOf(rightTenth ? answer : answer % 9 + 1));
        Phone.waitFor(() -> GameCanvas.menuState == 3 && Phone.canvas.activeScreen != null);
        int right = rightTenth ? 10 : 9;
        assertEquals(right, GameCanvas.correctCount);
        assertEquals(10 - right, GameCanvas.wrongCount);
        int time = GameCanvas.playTime;
        // The bonus is 100 up to the full time, then drops linearly to 0 over span. With full
        // 60000, span 20000 and time 61000, it is 100 - 1000 * 100 / 20000 = 95.
        int timeBonus = Math.max(0, Math.min(100, 100 - (time - full) * 100 / span));
        // The points for right answers and the penalties for wrong ones are scaled by the bonus; a
        // negative total is raised to 0.
        int score = Math.max(0, (right * GameCanvas.pointsPerAnswer[0] + (10 - right) * GameCanvas.penalties[0]) * timeBonus / 100);
        int[] limits = GameCanvas.rankScores;
        // Medal 0 needs rankScores[0], 1 needs [1] and 2 needs [2]; a lower score gets -1.
        int medal = score >= limits[0] ? 0 : score >= limits[1] ? 1 : score >= limits[2] ? 2 : -1;
        assertEquals(timeBonus, GameCanvas.cells[0]);
        assertEquals(score, GameCanvas.cells[3]);
        assertEquals(medal, GameCanvas.cells[5]);
        closeDialogs();
        return new int[] {score, time / 1000, medal};
    }

    /** Sets the time the dial has run (ms), again if the game's own tick overwrote it. */
    private static void setTime(int ms) throws Exception {
        // The value is written, then checked 200 ms later. It is written again while the game's
        // tick has put back a smaller one, and the loop stops once playTime is at least ms.
        do {
            GameCanvas.playTime = ms;
            Thread.sleep(200);
        } while (GameCanvas.playTime < ms);
    }

    /** Minutes from the first clock forward to the second. */
    private static int clockDifference() {
        short[] c = GameCanvas.cells;
        // Works on a 12-hour dial in minutes, with cells 0/1 as the first clock's minute/hour and
        // 4/5 as the second's. 10:50 to 1:20 gives (20 + 60) - (50 + 600) + 720 = 150.
        return ((c[4] + c[5] * 60) - (c[0] + c[1] * 60) + 720) % 720;
    }

    /** Moves the cursor onto the card of the given rank and opens it. */
    private static void openCard(int rank) throws Exception {
        int card = 0;
        // Each card uses four cells, and the one at 4 * card + 1 is its rank. Cards lie in rows of
        // three: '6' steps the column in cells[39] and '8' the row in cells[40].
        while (GameCanvas.cells[4 * card + 1] != rank) {
            card++;
        }
        while (GameCanvas.cells[39] != card % 3) {
            Phone.press('6');
        }
        while (GameCanvas.cells[40] != card / 3) {
            Phone.press('8');
        }
        Phone.press('5');
    }

    /** The cards of a new question have turned face down and wait for the player. */
    private static void waitForTurnedCards() throws Exception {
        Phone.waitFor(() -> {
            short[] c = GameCanvas.cells;
            // A cells array of length 44 belongs to the card game. Zeros in cells 43, 2, 6 and 10
            // mean the new question's cards are face down.
            return GameCanvas.gameState == 6 && c.length == 44 && c[43] == 0 && c[2] == 0 && c[6] == 0 && c[10] == 0;
        });
    }

    private static void type(String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            Phone.press(digit);
        }
    }

    private static void waitForCounts(int right, int wrong) throws Exception {
        // A time-out is caught so that the asserts below report which count is wrong.
        try {
            Phone.waitFor(() -> GameCanvas.correctCount == right && GameCanvas.wrongCount == wrong);
            Thread.sleep(300);
        } catch (AssertionError timedOut) {
            // the asserts below tell which count is off
        }
        assertEquals("right answers", right, GameCanvas.correctCount);
        assertEquals("wrong answers", wrong, GameCanvas.wrongCount);
    }

    /** Leaves the game through the pause page: quit, yes. */
    private static void quit() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.menuState == 1 && GameCanvas.currentPage == 9);
        Phone.choose(40);
        Phone.waitFor(() -> Phone.canvas.activeScreen != null);
        Phone.press(Phone.LEFT_SOFT);
        atMainMenu();
    }

    /** Closes the dialogs of the results screen until the main menu is back. */
    private static void closeDialogs() throws Exception {
        // The condition itself presses the left soft key on each poll while a dialog is open, so
        // every results dialog is closed inside the wait.
        Phone.waitFor(() -> {
            if (Phone.canvas.activeScreen != null) {
                Phone.press(Phone.LEFT_SOFT);
            }
            return GameCanvas.menuState == 1 && Phone.canvas.activeScreen == null;
        });
        atMainMenu();
    }

    private static void atMainMenu() throws Exception {
        Phone.waitFor(TrainingGames0to3Test::onMainMenu);
    }

    private static boolean onMainMenu() {
        return GameCanvas.menuState == 1 && GameCanvas.currentPage == 0 && Phone.canvas.activeScreen == null;
    }
}
