/*
 * A TimerTask that asks the canvas to repaint each time its timer fires it.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Repaints the menu screens.
 */
final class RepaintTask extends TimerTask {

    private final HoneyBeeCanvas canvas;

    RepaintTask(HoneyBeeCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.repaint();
    }
}
