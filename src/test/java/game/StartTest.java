/*
 * Starts a phone without a ranking server, answers the sound question and checks that main menu
 * page 0 shows with empty history.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theSoundQuestionLeadsToTheMainMenu() throws Exception {
        Phone.start("", false);
        Phone.toMainMenu();
        assertEquals(1, GameCanvas.menuState);
        assertEquals(0, GameCanvas.currentPage);
        assertEquals(-1, Phone.canvas.historyTop);
    }
}
