package unnamed;

/**
 * Asks the ad manager for one ad, away from the caller's thread.
 */
final class AdFetchTask implements Runnable {

    private final HoneyBeeCanvas canvas;

    AdFetchTask(HoneyBeeCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.adManager.requestAd();
    }
}
