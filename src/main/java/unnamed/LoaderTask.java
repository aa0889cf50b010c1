package unnamed;

/**
 * Loads the ads of the slots after the first.
 */
final class LoaderTask implements Runnable {

    private final HoneyBeeCanvas canvas;

    LoaderTask(HoneyBeeCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        for (int slot = 1; slot < canvas.adSlots; slot++) {
            HoneyBeeCanvas.triggerAdLoad(canvas);
        }
    }
}
