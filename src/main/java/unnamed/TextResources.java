/*
 * Holds the help text as one constant string. Each '\n' ends a heading or a control line, and the
 * doubled '\n' leaves an empty line between the rules and the controls.
 */
package unnamed;

/**
 * Texts shown by the game.
 */
final class TextResources {

    static final String helpText = "Game Rules\n"
            + "To win the game, you must have the most pieces at the end. You may make the move in a row, "
            + "column or diagonal and across the opponent pieces only. You must pass the move to the "
            + "opponent if you can not make the move. The game result may be a draw also.\n"
            + "\n"
            + "Game Controls\n"
            + "LEFT/Key 4: move left\n"
            + "RIGHT/Key 6: move right\n"
            + "UP/Key 2: move up\n"
            + "DOWN/Key 8: move down\n"
            + "SELECT/Key 5: place a piece";
}
