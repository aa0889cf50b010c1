package unnamed;

import java.util.TimerTask;

/**
 * The game's tick: lets the computer move and repaints.
 */
final class TickTask extends TimerTask {

    private final ReversiScreen game;

    TickTask(ReversiScreen game) {
        this.game = game;
    }

    public void run() {
        game.computerMove();
    }
}
