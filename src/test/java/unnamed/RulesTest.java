/*
 * Checks the game rules through the same shared emulator: which pieces a move turns, how the
 * computer picks its move, passing, how a full board or the clock ends a game, and the five-entry
 * high score table. Each case builds a position and plays one move or one computer turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the game's jobs rest on, through the running MIDlet.
 */
public class RulesTest {

    static final String EMPTY = "........";

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void moveTurnsExactlyTheBracketedPiecesInEachDirection() throws Exception {
        newGame(false, false);
        // Placing at (3,3) brackets all eight neighbours. (6,3) lies beyond the human piece at
        // (5,3) and stays, so the score becomes 8 + 1 + 8 = 17 to 1.
        position(1, EMPTY, ".H.H.H..", "..CCC...", ".HC.CH..", "..CCC...", ".H.H.H..", "...C....", EMPTY);
        cursor(3, 3);
        key(-5);
        for (int row = 2; row <= 4; row++) {
            for (int col = 2; col <= 4; col++) {
                assertEquals(row + "," + col, 'H', at(row, col));
            }
        }
        assertEquals('C', at(6, 3));
        assertEquals(17, g.playerScore);
        assertEquals(1, g.computerScore);

        newGame(false, false);
        // To the right, the two computer pieces run into an empty cell and stay; downward, (1,0)
        // is bracketed by (2,0) and turns.
        position(1, ".CC.....", "C.......", "H.......", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY);
        cursor(0, 0);
        key(-5);
        assertEquals("an open line turns nothing", 'C', at(0, 1));
        assertEquals('C', at(0, 2));
        assertEquals('H', at(1, 0));
    }

    @Test
    public void computerPlaysTheMostTurningMoveCornersFirstAndCellsNextToThemLast() throws Exception {
        newGame(false, false);
        // (6,5) turns two pieces, while (3,3) turns one, or four if the open line upward were
        // counted.
        position(2, "...H....", "...H....", "...H....", EMPTY, "...H....", "...C....", "..CHH...", EMPTY);
        g.computerMove();
        assertEquals("an open line turns nothing in the scoring", 'C', at(6, 5));
        assertEquals('.', at(3, 3));

        newGame(false, false);
        // The corner (0,0) turns one piece and (4,4) turns three; the corner wins.
        position(2, ".HC.....", EMPTY, EMPTY, EMPTY, "CHHH....", EMPTY, EMPTY, EMPTY);
        g.computerMove();
        assertEquals('C', at(0, 0));
        assertEquals('.', at(4, 4));

        newGame(false, false);
        // (1,1), next to a corner, would turn two; (6,2), turning one, is chosen.
        position(2, EMPTY, EMPTY, "..H.....", "...H....", "....C...", EMPTY, "CH......", EMPTY);
        g.computerMove();
        assertEquals('.', at(1, 1));
        assertEquals('C', at(6, 1));
    }

    @Test
    public void sideWithNoMovePassesAndTwoPassesEndTheGame() throws Exception {
        newGame(false, false);
        // The computer plays (7,3) and turns two. The human is then left with no move, while the
        // computer still has (0,2).
        position(2, "CH......", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, "CHH.....");
        g.computerMove();
        assertEquals('C', at(7, 2));
        assertTrue(shot().text.toString().contains("|You have no legal|moves.You must PASS.|"));
        assertEquals(2, get(g, "turn"));
        assertFalse(g.ended);

        newGame(false, false);
        // Neither side can bracket anything, so both pass and the game ends 1 to 1.
        position(2, "C.H.....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY);
        g.computerMove();
        set(g, "passMessageTime", 0L);
        assertTrue(result().text.toString().contains("|Both players passed.|It's a draw.|"));
    }

    @Test
    public void fullBoardEndsLostOrDrawnByCount() throws Exception {
        assertTrue(JobsTest.lastMove(JobsTest.LOST).text.toString().contains("|Sorry, you lost.|"));
        // The position stands at 30 to 33; playing (0,0) turns (0,1), giving 32 to 32.
        String[] draw = {".CHHHHHH", "HHHHHHHH", "HHHHHHHH", "HHHHHHHH", "CCCCCCCC", "CCCCCCCC", "CCCCCCCC",
            "CCCCCCCC"};
        assertTrue(JobsTest.lastMove(draw).text.toString().contains("|It's a draw.|32|32|"));
    }

    @Test
    public void timedGameIsLostWhenTheClockRunsOut() throws Exception {
        newGame(true, false);
        position(1, "HHC.....", EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY);
        set(g, "timeLeft", 1);
        set(g, "tickDivider", 0);
        assertTrue(result().text.toString().contains("|Sorry, you lost.|"));
        assertSame(get(g, "timeUpImage"), get(g, "resultImage"));
    }

    @Test
    public void highScoreTableKeepsTheBestFive() throws Exception {
        clearScores();
        for (int margin = 10; margin <= 50; margin += 10) {
            assertTrue(submit(margin, "P" + margin));
        }
        // 35 beats the lowest margin, 10, and pushes it out; 20 only ties the new lowest and is
        // refused.
        assertTrue(submit(35, "New"));
        assertFalse(submit(20, "Tie"));
        // Removing each #... tail leaves the margins in stored order.
        assertEquals("50 40 35 30 20", scores().replaceAll("#[^ ]*", ""));
    }
}
