/*
 * Stand-in for the ad network SDK, which is not available: it serves a blank banner with a click
 * URL on localhost, one request at a time, and fetches nothing from a network.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AdManager {

    private final String appId;
    private final int width;
    private final int height;
    private final AdListener listener;
    private boolean active = true;
    private int requests;

    public AdManager(MIDlet midlet, String appId, int width, int height, String adType, AdListener listener) {
        this.appId = appId;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * While active, hands the listener one banner and its click URL.
     */
    public synchronized void requestAd() {
        if (!active) {
            return;
        }
        requests++;
        Image banner = Image.createImage(width, height / 10);
        Graphics g = banner.getGraphics();
        g.setColor(192, 192, 192);
        g.fillRect(0, 0, banner.getWidth(), banner.getHeight());
        Vector ads = new Vector();
        ads.addElement(banner);
        ads.addElement("http://localhost/ad?app=" + appId + "&request=" + requests);
        listener.onAdsReceived(ads);
    }
}
