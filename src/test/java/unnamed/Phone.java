/*
 * Boots the MIDlet once in a headless MicroEmulator and gives tests helpers that act on it as a
 * user would, or reach into its private state. start wraps the emulator so that URL requests land
 * in urls and the MIDlet's end throws Exit. key, shot and the form helpers run on the event thread
 * through serially. field, get, set and call use reflection, and menu, newGame and position reset
 * the shared game before a test's own steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a window, as a user's phone would, and presses its
 * keys. The emulator's platform requests are recorded, and the MIDlet's end is thrown as Exit.
 */
final class Phone {

    /**
     * Thrown in place of notifyDestroyed; when that happens inside key, serially rethrows it to
     * the test.
     */
    static class Exit extends RuntimeException {
    }

    interface Cond {
        boolean ok() throws Exception;
    }

    /** Records what a paint draws: strings, joined by '|', and images. */
    static class Shot extends Graphics {
        final StringBuffer text = new StringBuffer("|");
        final Vector images = new Vector();

        /**
         * Only strings and images are recorded; the other drawing calls do nothing, so a paint
         * runs without a surface.
         */
        public void drawString(String s, int x, int y, int a) { text.append(s).append('|'); }
        public void drawImage(Image i, int x, int y, int a) { images.addElement(i); }
        public void setColor(int rgb) { }
        public void setColor(int r, int g, int b) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void setFont(Font f) { }
        public void translate(int x, int y) { }
        public void setClip(int x, int y, int w, int h) { }

        /**
         * Counts by identity, so the caller must pass the same Image instance that the paint drew.
         */
        int count(Object image) {
            int n = 0;
            for (int i = 0; i < images.size(); i++) {
                n += images.elementAt(i) == image ? 1 : 0;
            }
            return n;
        }
    }

    static HoneyBeeMidlet midlet;
    static HoneyBeeCanvas c;
    static ReversiScreen g;
    static final Vector urls = new Vector();

    static synchronized void start() throws Exception {
        // Later calls return at once, so the @BeforeClass of each test class reuses the same
        // running MIDlet.
        if (midlet != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        // Records live in memory and the screen is 240 by 320. The MIDlet's classes come from the
        // system loader, so its static fields are the ones the tests read.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
            "unnamed.HoneyBeeMidlet"});
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        // Every emulator call goes through this proxy. platformRequest is recorded and answered
        // false, notifyDestroyed throws Exit on the calling thread, and all other calls reach the
        // real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (method.getName().equals("platformRequest")) {
                    urls.addElement(args[0]);
                    return Boolean.FALSE;
                }
                if (method.getName().equals("notifyDestroyed")) {
                    throw new Exit();
                }
                return method.invoke(real, args);
            }));
        midlet = (HoneyBeeMidlet) MIDletBridge.getCurrentMIDlet();
        // Also waits for the top ad, so the ad tests find a banner.
        waitFor(() -> midlet.display.getCurrent() instanceof HoneyBeeCanvas && HoneyBeeCanvas.topAdImage != null);
        c = (HoneyBeeCanvas) midlet.display.getCurrent();
        g = (ReversiScreen) get(c, "game");
    }

    static void waitFor(Cond cond) throws Exception {
        // Checks the condition first, then polls every 20 ms for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; !cond.ok(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** Runs r on the emulator's event thread, where the phone delivers keys and paints, and waits. */
    static void serially(Runnable r) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final variables.
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        // Blocks until the event thread has run r, so any state read afterwards reflects it.
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
        // Only unchecked throwables are rethrown, which covers everything that Runnable.run can
        // throw.
        if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException) thrown[0];
        }
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
    }

    static void key(int... codes) throws Exception {
        serially(() -> {
            // Each code is pressed and released within the same event-thread run, so nothing else
            // on that thread runs between them.
            for (int code : codes) {
                c.keyPressed(code);
                c.keyReleased(code);
            }
        });
    }

    static Shot shot() throws Exception {
        Shot shot = new Shot();
        // Calls paint directly. Because paint can change state, such as TextPanel's clamped
        // scroll, tests also use shot to apply it.
        serially(() -> c.paint(shot));
        return shot;
    }

    static Field field(Object o, String name) throws Exception {
        // Finds only fields declared in the object's own class, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    static Object call(Object o, String name, int... args) throws Exception {
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        // Finds a declared method whose parameters are all int, one for each argument.
        Method m = o.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(o, values);
    }

    /** Back to the main menu with Play selected, whatever the last test left. */
    static void menu() throws Exception {
        // Stops the game's timer, so nothing from a previous test runs on.
        g.stopTimer();
        g.paused = false;
        c.screen = 1;
        set(c, "menuIndex", 0);
        set(c, "selectionMade", false);
        set(c, "keyLatch", 0);
        HoneyBeeCanvas.topAdHighlighted = false;
        // Waits until the display reports the canvas as current again.
        if (midlet.display.getCurrent() != c) {
            midlet.display.setCurrent(c);
            waitFor(() -> midlet.display.getCurrent() == c);
        }
    }

    /** Plays through the setup screens to the board, then stops the tick so a test moves alone. */
    static void newGame(boolean timed, boolean hints) throws Exception {
        menu();
        key(-5);
        set(g, "modeOption", 12);
        // With modeOption set to 12, one -4 switches to untimed; the next -5 confirms the mode.
        if (!timed) {
            key(-4);
        }
        key(-5);
        if (!hints) {
            key(-2);
        }
        key(-5);
        waitFor(() -> (Boolean) get(g, "playing"));
        // The timer is stopped so the computer moves only when a test calls computerMove or starts
        // the timer.
        g.stopTimer();
    }

    /** Sets up a position: rows of '.', 'H' (human) and 'C' (computer), turn 1 human, 2 computer. */
    static void position(int turn, String... rows) throws Exception {
        // The game's own arrays are written in place, not replaced.
        short[][] board = (short[][]) get(g, "board");
        short[][] moves = (short[][]) get(g, "validMoves");
        short[][] flips = (short[][]) get(g, "flipMarks");
        for (int r = 0; r < 8; r++) {
            for (int col = 0; col < 8; col++) {
                char ch = rows[r].charAt(col);
                board[r][col] = (short) (ch == 'H' ? 2 : ch == 'C' ? 3 : -1);
                // validMoves and flipMarks are reset so that no marks from the last position
                // survive.
                moves[r][col] = -1;
                flips[r][col] = 0;
            }
        }
        set(g, "turn", turn);
        set(g, "lastMoveTime", 0L);
        call(g, "countPieces");
        // Turn 1 passes (3, 2) and turn 2 passes (2, 3): the waiting side's piece code first, then
        // the mover's.
        call(g, "countValidMoves", 4 - turn, turn + 1);
    }

    static char at(int row, int col) throws Exception {
        short piece = ((short[][]) get(g, "board"))[row][col];
        return piece == 2 ? 'H' : piece == 3 ? 'C' : '.';
    }

    static void cursor(int row, int col) throws Exception {
        set(g, "cursorRow", row);
        set(g, "cursorCol", col);
    }

    /** Paints until the result screen is up. */
    static Shot result() throws Exception {
        // Paints at most 20 times until overlayShown is set, then once more. That last shot holds
        // the result screen, or whatever is showing if the result never came.
        for (int i = 0; i < 20 && !g.overlayShown; i++) {
            shot();
        }
        return shot();
    }

    /**
     * Ends a game won by the given margin and, if it makes the table, enters name (Cancel when
     * null) as the player does. Returns whether it made the table.
     */
    static boolean submit(int margin, String name) throws Exception {
        // Puts the game on screen with the result shown and highScore cleared, so that
        // setQualifyingScore alone decides whether the margin qualifies.
        c.screen = 2;
        g.overlayShown = true;
        g.highScore = false;
        c.setQualifyingScore(margin);
        if (!g.highScore) {
            return false;
        }
        key(-6);
        enterName(name);
        return true;
    }

    /** Answers the high score form with Ok and name, or Cancel when name is null. */
    static void enterName(String name) throws Exception {
        waitFor(() -> midlet.display.getCurrent() instanceof Form);
        if (name != null) {
            ((TextField) get(c, "nameField")).setString(name);
        }
        // Presses the command by calling commandAction directly, with a null Displayable.
        c.commandAction((Command) get(c, name == null ? "cancelCommand" : "okCommand"), null);
        assertEquals(1, c.screen);
        waitFor(() -> midlet.display.getCurrent() == c);
    }

    static String scores() throws Exception {
        // Opening with create true makes a cleared store read as an empty string.
        RecordStore store = RecordStore.openRecordStore("HighScoreList", true);
        // The canvas serves as the RecordComparator, so records come out in its order, which the
        // tests show is best margin first.
        RecordEnumeration e = store.enumerateRecords(null, c, false);
        StringBuffer s = new StringBuffer();
        while (e.hasNextElement()) {
            s.append(new String(e.nextRecord())).append(' ');
        }
        store.closeRecordStore();
        return s.toString().trim();
    }

    static void clearScores() throws Exception {
        // deleteRecordStore throws when no store exists; that exception is ignored, so clearing an
        // already empty table succeeds.
        try {
            RecordStore.deleteRecordStore("HighScoreList");
        } catch (Exception none) {
        }
    }
}
