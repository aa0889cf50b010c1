/*
 * Drives the running MIDlet through Phone's shared emulator, with checks on menu navigation, game
 * setup, moves, the computer's turn, pause, results, high scores, help, about, options, ads and
 * touch. All tests share one MIDlet, canvas and game, so each first resets state with menu or
 * newGame. It then presses keys or taps and checks screens, fields, painted strings and drawn
 * images.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Phone.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job of the game, each through the running MIDlet's keys and taps.
 */
public class JobsTest {

    /**
     * The human has 54 pieces and the computer 9; playing (0,0) turns (0,1), bracketed by (0,2),
     * so the game ends 56 to 8.
     */
    static final String[] WON = {".CHHHHHH", "HHHHHHHH", "HHHHHHHH", "HHHHHHHH", "HHHHHHHH", "HHHHHHHH",
        "HHHHHHHH", "CCCCCCCC"};
    /**
     * The human has 1 piece; playing (0,0) turns only (0,1), so the game ends 3 to 61.
     */
    static final String[] LOST = {".CHCCCCC", "CCCCCCCC", "CCCCCCCC", "CCCCCCCC", "CCCCCCCC", "CCCCCCCC",
        "CCCCCCCC", "CCCCCCCC"};

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    /** Plays the last cell of a full board: (0,0). */
    static Shot lastMove(String[] rows) throws Exception {
        // newGame stops the tick, so the computer cannot move between setting the position and the
        // select press.
        newGame(false, false);
        position(1, rows);
        cursor(0, 0);
        key(-5);
        return result();
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        assertSame(c, midlet.display.getCurrent());
        menu();
        Shot menu = shot();
        Field keypad = HoneyBeeCanvas.class.getDeclaredField("keypadImages");
        keypad.setAccessible(true);
        assertEquals(1, menu.count(c.background));
        assertEquals(1, menu.count(c.menuImages[0]));
        // keypadImages is a private static array, so it is read by reflection with a null
        // instance.
        assertEquals(1, menu.count(((Image[]) keypad.get(null))[4]));
        assertEquals(1, menu.count(HoneyBeeCanvas.topAdImage));
    }

    @Test
    public void menuCyclesAndSelects() throws Exception {
        menu();
        // From Play, -4 steps forward and -3 steps back, wrapping: one step forward reaches help
        // (3), two reach high scores (6), three reach about (5), and one back reaches options (4);
        // both -5 and -6 select.
        key(-4, -6);
        assertEquals(3, c.screen);
        menu();
        key(-4, -4, -5);
        assertEquals(6, c.screen);
        menu();
        key(-4, -4, -4, -5);
        assertEquals(5, c.screen);
        menu();
        key(-3, -5);
        assertEquals(4, c.screen);
    }

    @Test
    public void setupChoosesModeThenHints() throws Exception {
        menu();
        key(-5);
        assertEquals(2, g.screenState);
        set(g, "modeOption", 12);
        // modeOption is set to 12 above so that the keys start from a known option; -4 then -3
        // returns to it, so the game stays timed.
        key(-4, -3, -5);
        assertEquals(3, g.screenState);
        key(-2, -5);
        assertEquals(4, g.screenState);
        assertEquals(Boolean.TRUE, get(g, "timed"));
        assertEquals(Boolean.FALSE, get(g, "showHints"));

        menu();
        key(-6, -4, 53);
        assertEquals("a later theme is chosen", 2, g.screenState);
    }

    @Test
    public void yourMovePlacesAndTurnsOnlyWhereLegal() throws Exception {
        newGame(false, true);
        assertEquals(4, shot().count(get(g, "humanHintImage")));
        // KEY_NUM5 (53) at the starting cursor places nothing: the score stays 2 and the turn
        // stays with the human (1).
        key(53);
        assertEquals(2, g.playerScore);
        assertEquals(1, get(g, "turn"));
        // KEY_NUM4 (52) and -1 bring the cursor to (2,3); select places a piece there and turns
        // (3,3), giving 4 to 1 and passing the turn to the computer (2).
        key(52, -1, -5);
        assertEquals('H', at(2, 3));
        assertEquals('H', at(3, 3));
        assertEquals(4, g.playerScore);
        assertEquals(1, g.computerScore);
        assertEquals(2, get(g, "turn"));
    }

    @Test
    public void computerMovesAfterItsPause() throws Exception {
        newGame(false, false);
        cursor(2, 3);
        key(-5);
        g.startTimer();
        // After 700 ms the computer has not yet moved. Once the turn returns, it has placed one
        // piece and turned one, making 3 to 3.
        Thread.sleep(700);
        assertEquals(1, g.computerScore);
        waitFor(() -> get(g, "turn").equals(1));
        assertEquals(3, g.computerScore);
        assertEquals(3, g.playerScore);
    }

    @Test
    public void computerWithNoMovePasses() throws Exception {
        newGame(false, false);
        // The lone human piece sits in a corner, so the computer can bracket nothing and must
        // pass.
        position(2, "HC......", "........", "........", "........", "........", "........", "........",
            "........");
        g.computerMove();
        assertTrue(shot().text.toString().contains("|I pass.|It's your turn.|"));
        assertEquals(1, get(g, "turn"));
        assertEquals('.', at(0, 2));
    }

    @Test
    public void fullBoardShowsTheResult() throws Exception {
        String text = lastMove(WON).text.toString();
        assertTrue(text, text.contains("|You won the game.|"));
        assertTrue(text, text.contains("|56|") && text.contains("|8|"));
    }

    @Test
    public void softKeyPausesResumesAndQuits() throws Exception {
        newGame(false, false);
        g.startTimer();
        // -7 both pauses and resumes; pausing drops the timer and resuming creates one.
        key(-7);
        assertTrue(g.paused);
        assertNull(g.timer);
        assertTrue(shot().text.toString().contains("|Quit|Resume|"));
        key(-7);
        assertFalse(g.paused);
        assertNotNull(g.timer);
        // Showing another screen over the canvas must pause the game too.
        midlet.display.setCurrent(new Form(""));
        waitFor(() -> g.paused && g.timer == null);
        midlet.display.setCurrent(c);
        key(-6);
        assertEquals(1, c.screen);
    }

    @Test
    public void winThatMakesTheTableAsksForTheName() throws Exception {
        clearScores();
        // WON's margin of 56 - 8 = 48 qualifies for the empty table.
        assertTrue(lastMove(WON).text.toString().contains("|Enter High Score|"));
        key(-6);
        enterName("Ann");
        submit(5, null);
        // Records read margin#player#computer#name, best first. The cancelled entry keeps the 56
        // to 8 scores still held by the game and stores **** as its name.
        assertEquals("48#56#8#Ann 5#56#8#****", scores());
    }

    @Test
    public void highScoreTableListsBestFirst() throws Exception {
        clearScores();
        g.playerScore = 20;
        g.computerScore = 8;
        // Al's margin of 30 ranks above Bo's 12, although both rows show the same 20 and 8.
        submit(12, "Bo");
        submit(30, "Al");
        c.screen = 6;
        assertTrue(shot().text.toString().startsWith("|Name |Score |Al|20|-|8|Bo|20|-|8|*** | - |*** | - |*** | - |"));
        key(-6);
        assertEquals(1, c.screen);
    }

    @Test
    public void helpScrollsWithinTheText() throws Exception {
        menu();
        key(-4, -5);
        assertEquals(3, c.screen);
        TextPanel panel = (TextPanel) get(g, "helpPanel");
        // Two steps down and one up leave one line of scroll. shot is needed because paint applies
        // the clamp and places the thumb.
        key(-2, -2, -1);
        shot();
        assertEquals(panel.lineSpacing + panel.font.getHeight(), panel.scrollY);
        assertTrue(panel.thumbY > 0);
        // Fifty presses overshoot, so paint clamps scrollY to maxScroll, where thumbY = maxScroll
        // * (innerHeight - thumbHeight) / maxScroll = innerHeight - thumbHeight.
        for (int i = 0; i < 50; i++) {
            key(-2);
        }
        shot();
        assertEquals(panel.contentHeight - panel.innerHeight, panel.scrollY);
        assertEquals(panel.innerHeight - panel.thumbHeight, panel.thumbY);
        key(-6);
        assertEquals(1, c.screen);
    }

    @Test
    public void aboutNamesTheGame() throws Exception {
        menu();
        key(-4, -4, -4, -5);
        String text = shot().text.toString();
        assertTrue(text.contains("|" + AppInfo.gameName + "|" + AppInfo.gameVersion + "|Developed By|"
            + AppInfo.developer + "|"));
        key(-6);
        assertEquals(1, c.screen);
    }

    @Test
    public void optionsSwitchSoundAndResetScores() throws Exception {
        clearScores();
        submit(9, "Cy");
        menu();
        key(-3, -5);
        assertEquals(4, c.screen);
        // -6 toggles the sound off, which draws menu image 7, and then back on.
        key(-6);
        assertEquals(0, g.soundEnabled);
        assertTrue(shot().count(c.menuImages[7]) > 0);
        key(-6);
        assertEquals(1, g.soundEnabled);
        // -4 then -7 resets the scores and opens the empty high score table (6).
        key(-4, -7);
        assertEquals(6, c.screen);
        assertEquals("", scores());
    }

    @Test
    public void adsShowAndOpenTheirLink() throws Exception {
        menu();
        assertTrue(HoneyBeeCanvas.topAdUrl.startsWith("http://localhost/"));
        urls.clear();
        // -1 from the menu highlights the top ad, and select then opens its URL instead of acting
        // on the menu.
        key(-1);
        assertTrue(HoneyBeeCanvas.topAdHighlighted);
        key(-5);
        assertEquals("the ad alone takes select", 1, c.screen);
        menu();
        // A tap at the top opens the URL again, so two requests are recorded, both for the same
        // URL.
        c.pointerPressed(120, 5);
        assertEquals(2, urls.size());
        assertEquals(HoneyBeeCanvas.topAdUrl, urls.elementAt(0));
        assertEquals(HoneyBeeCanvas.topAdUrl, urls.elementAt(1));
    }

    @Test
    public void touchActsAsKeys() throws Exception {
        menu();
        shot();
        int okY = HoneyBeeCanvas.HEIGHT - 95 - Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // Tapping x 180 and then x 120 on this row reaches help, as -4 followed by select does.
        c.pointerPressed(180, okY);
        c.pointerPressed(120, okY);
        assertEquals(3, c.screen);
        newGame(false, false);
        // (105, 155) is the middle of row 2, column 3 on a grid of 30-pixel cells that starts at y
        // 80.
        c.pointerPressed(3 * 30 + 15, 80 + 2 * 30 + 15);
        assertEquals('H', at(2, 3));
        c.pointerPressed(230, 315);
        assertTrue(g.paused);
    }

    @Test
    public void afterAGameSoftKeysGoToMenuOrExit() throws Exception {
        lastMove(LOST);
        assertFalse(g.highScore);
        key(-6);
        assertEquals(1, c.screen);
        lastMove(LOST);
        try {
            // -7 after a game ends the MIDlet, which Phone turns into Exit.
            key(-7);
            fail("the MIDlet did not end");
        } catch (Exit ended) {
        }
    }

    @Test
    public void exitFromTheMenuEndsTheMidlet() throws Exception {
        menu();
        key(-3, -3);
        try {
            key(-5);
            fail("the MIDlet did not end");
        } catch (Exit ended) {
        }
    }
}
