package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: starts the menu shell and ends the application.
 */
public class HoneyBeeMidlet extends MIDlet {

    // Ads stay on unless these two strings are equal.
    static String isRFWP = "";
    static String pasString;

    Display display;
    int screenState;
    // Load counter, raised by the canvas and the game as they load their parts.
    int count;
    private HoneyBeeCanvas canvas;

    protected void startApp() throws MIDletStateChangeException {
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new HoneyBeeCanvas(this);
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Ends the application.
     */
    void midpStop() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Hands the URL to the phone, which opens it.
     */
    void iOpenUrl(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
