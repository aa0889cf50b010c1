package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public final class HoneyBeeCanvas extends Canvas implements AdListener,
        CommandListener, RecordComparator, RecordFilter {

    // High score storage
    private RecordStore recordStore;
    // Text input components for high score
    private Form nameForm;
    private TextField nameField;
    private Command okCommand;
    private Command cancelCommand;
    private String playerName = "";
    private int qualifyingScore; // Qualifying score for high score
    private String separator = "#";
    private Ticker highScoreTicker = new Ticker("You have a high score!");
    private boolean active = true;
    // Set once a menu item has been chosen with the fire key.
    private boolean selectionMade = false;
    private int soundOption = 0;
    private int keyLatch = 0;
    int screen = 1;
    private Timer timer;
    HoneyBeeMidlet midlet;
    private int optionIndex = 0;
    private ReversiScreen game;
    private Image logoImage;
    Image background;
    public Image[] menuImages = new Image[14];
    private String[] optionLabels = new String[]{"Sound", "Reset Scores", "Back"};
    public static int HEIGHT = 320;
    public static int WIDTH = 240;
    // Index of the currently selected main menu item.
    private int menuIndex = 0;
    private int optionImage = 6;
    Image mainScreenImage;
    private Image pauseImage;
    private int helpOffset = 0;
    public static boolean topAdHighlighted;
    public static boolean bottomAdHighlighted;
    public static Image topAdImage;
    public static Image bottomAdImage;
    public static String topAdUrl = "";
    public static String bottomAdUrl = "";
    private int adAreaHeight = 0;
    private int keySize;
    private int bottomOffset;
    /**
     * The top-ad highlight color.
     */
    private int adHighlightColor = 0x008000;
    // Vertical position of the bottom ad.
    private int bottomAdY;
    private int fontHeight;
    private static Image[] keypadImages = new Image[5];
    private Font font;
    private boolean adsLoaded = false;
    AdManager adManager = null;
    private int bottomMargin;
    private int softKeyHeight;
    private int softKeyWidth;
    private int adCounter = 1;
    int adSlots = 2;
    private int bottomAdPosition;
    // Half height of the result band that the game draws at a game's end.
    int overlayHalfHeight;

    /**
     * Constructor: Initializes the screen dimensions, loads media, and creates the game.
     */
    public HoneyBeeCanvas(final HoneyBeeMidlet midlet) {
        this.midlet = midlet;

        // Full-screen mode is set before reading the size, so WIDTH and HEIGHT reflect the
        // full-screen canvas.
        this.setFullScreenMode(true);
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        this.fontHeight = this.font.getHeight();
        // These statics are fixed here and used by the static draw helpers. sizeChanged does not
        // update them.
        WIDTH = this.getWidth();
        HEIGHT = this.getHeight();

        // Compute UI element dimensions based on screen size
        this.bottomMargin = ImageUtil.percent(HEIGHT, 9);
        this.softKeyWidth = ImageUtil.percent(WIDTH, 40);
        this.softKeyHeight = ImageUtil.percent(HEIGHT, 6);
        this.overlayHalfHeight = ImageUtil.percent(HEIGHT, 28);

        // Create the game screen
        this.game = new ReversiScreen(this);

        this.adManager = new AdManager(midlet, AppInfo.adAppId, WIDTH, HEIGHT, AppInfo.adType, this);

        // Allocate ad area height
        this.adAreaHeight = ImageUtil.percent(HEIGHT, 20);
        System.out.println("add Area " + this.adAreaHeight);

        recordStore = null;

        midlet.screenState = 1;

        // A failure here skips every later step in this block, including game.loadSounds. The
        // exception is only printed.
        try {
            // Load main images
            this.logoImage = Image.createImage("/logo.png");
            this.mainScreenImage = Image.createImage("/mainscrn.png");
            this.mainScreenImage = ImageUtil.scale(this.mainScreenImage, WIDTH, HEIGHT);
            this.pauseImage = Image.createImage("/pause_scrn.png");
            this.midlet.count++;
            this.loadSoundImage();
            this.game.loadImages();
            this.loadMenuImages();
            this.game.loadSounds();
        } catch (Exception e) {
            System.out.println(e);
        }

        // keypadImages is static and shared by every instance; each construction reloads and
        // rescales it.
        try {
            // Load keypad images for on-screen controls
            HoneyBeeCanvas.keypadImages[0] = Image.createImage("/keypad/up.png");
            HoneyBeeCanvas.keypadImages[1] = Image.createImage("/keypad/down.png");
            HoneyBeeCanvas.keypadImages[2] = Image.createImage("/keypad/left.png");
            HoneyBeeCanvas.keypadImages[3] = Image.createImage("/keypad/right.png");
            HoneyBeeCanvas.keypadImages[4] = Image.createImage("/keypad/ok.png");

            this.keySize = ImageUtil.percent(this.getWidth(), 25);

            // Resize images for the keypad overlay
            HoneyBeeCanvas.keypadImages[0] = ImageUtil.scale(HoneyBeeCanvas.keypadImages[0], this.keySize, this.keySize);
            HoneyBeeCanvas.keypadImages[1] = ImageUtil.scale(HoneyBeeCanvas.keypadImages[1], this.keySize, this.keySize);
            HoneyBeeCanvas.keypadImages[2] = ImageUtil.scale(HoneyBeeCanvas.keypadImages[2], this.keySize, this.keySize);
            HoneyBeeCanvas.keypadImages[3] = ImageUtil.scale(HoneyBeeCanvas.keypadImages[3], this.keySize, this.keySize);
            HoneyBeeCanvas.keypadImages[4] = ImageUtil.scale(HoneyBeeCanvas.keypadImages[4], this.keySize, this.keySize);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        loadAds();
        final Thread loader = new Thread(new LoaderTask(this));
        loader.start();
    }

    protected final void sizeChanged(int w, int h) {
    }

    /**
     * Loads advertisement data: if a special flag (isRFWP) is set, disables ads; otherwise, starts a thread to fetch ads.
     */
    private void loadAds() {
        // When the two strings match, ads are turned off and nothing is fetched. Otherwise
        // fetching runs on its own thread so construction does not wait for the network.
        if (HoneyBeeMidlet.isRFWP.equalsIgnoreCase(HoneyBeeMidlet.pasString)) {
            adManager.setActive(false);
        } else {
            final Thread fetcher = new Thread(new AdFetchTask(this));
            fetcher.start();
        }
    }

    /**
     * Callback for receiving ad data.
     * Expects a Vector with two elements: the ad image and the ad URL.
     * Depending on ad order (top or bottom) and device screen size, assigns the ad.
     */
    public final void onAdsReceived(final Vector ads) {
        try {
            System.out.println("adsReceived " + ads);
            if (ads != null && ads.size() >= 2) {
                // Replies alternate between slots, starting with the top one because adCounter
                // begins at 1: call 1 top, call 2 bottom, call 3 top. Screens 320 pixels tall or
                // less have no bottom ad, so even replies replace the top ad.
                if ((this.adCounter % 2) != 0) {
                    topAdImage = (Image) ads.elementAt(0);
                    topAdUrl = (String) ads.elementAt(1);
                    System.out.println("topAddURL recive " + topAdUrl);
                } else {
                    if (HEIGHT > 320) {
                        bottomAdImage = (Image) ads.elementAt(0);
                        bottomAdUrl = (String) ads.elementAt(1);
                        System.out.println("bottomAddURL recive " + bottomAdUrl);
                    } else {
                        topAdImage = (Image) ads.elementAt(0);
                        topAdUrl = (String) ads.elementAt(1);
                    }
                }
            }
            // Trigger a repaint to display new ad content.
            this.repaint();
            // Counts replies even when the Vector is null or too short. An exception skips the
            // count and is swallowed.
            this.adCounter++;
        } catch (Exception e) {
        }
    }

    /**
     * Ad event callback; not used.
     */
    public final void onEvent(int eventCode) {
    }

    /**
     * Called when the canvas loses visibility.
     * Pauses the game if in game mode, otherwise stops the repaint timer.
     */
    protected final void hideNotify() {
        // In the game the game's own timer is stopped and the paused overlay is painted at once.
        // Play only resumes through the right soft key.
        if (screen == 2) {
            game.paused = true;
            game.stopTimer();
            this.refresh();
        } else {
            stopTimer();
        }
    }

    /**
     * Called when the canvas becomes visible.
     * Restarts the repaint timer if not in game mode.
     */
    protected final void showNotify() {
        // The game screen keeps its own timer and is not restarted here.
        if (screen != 2) {
            if (timer == null) {
                this.startTimer();
            }
        }
    }

    /**
     * Loads the sound icon image.
     */
    private void loadSoundImage() {
        try {
            menuImages[5] = Image.createImage("/sound.png");
            midlet.count++;
        } catch (Exception e) {
            System.out.println("error in loadmenu");
        }
    }

    /**
     * Loads background and various UI images used in the main menu and help screens.
     */
    private void loadMenuImages() {
        try {
            // Load background and various images.
            background = Image.createImage("/NewMenu/bg.png");
            background = ImageUtil.scale(background, WIDTH, HEIGHT); // Scale background

            Image.createImage("/NewMenu/logo.png");

            // Load images for menu icons and sound toggles.
            menuImages[0] = Image.createImage("/NewMenu/play.png");
            menuImages[1] = Image.createImage("/NewMenu/help.png");
            menuImages[2] = Image.createImage("/NewMenu/score.png");
            menuImages[3] = Image.createImage("/NewMenu/about.png");
            menuImages[4] = Image.createImage("/NewMenu/exit.png");
            menuImages[6] = Image.createImage("/NewMenu/sound_on.png");
            menuImages[7] = Image.createImage("/NewMenu/sound_off.png");
            menuImages[8] = Image.createImage("/Reset.png");
            menuImages[9] = Image.createImage("/NewMenu/helpBackground.png");
            menuImages[10] = Image.createImage("/paused.png");
            menuImages[11] = Image.createImage("/NewMenu/back.png");
            menuImages[12] = Image.createImage("/timezone.png");
            menuImages[13] = Image.createImage("/normalzone.png");

            // Adjust the help background image size.
            menuImages[9] = ImageUtil.scale(menuImages[9], WIDTH, HEIGHT);

            // Scale other icons.
            for (int i = 0; i < menuImages.length; i++) {
                // Indexes 9 and 10 keep their own sizes; empty slots are skipped.
                if ((menuImages[i] != null) && !(i == 9 || i == 10)) {
                    menuImages[i] = ImageUtil.scale(menuImages[i], ImageUtil.percent(WIDTH, 56), ImageUtil.percent(HEIGHT, 8));
                }
            }
            midlet.count++;
        } catch (Exception e) {
            System.out.println("error in loadmenu");
        }
    }

    /**
     * Draws a label on the menu screen.
     */
    private static void drawMenuLabel(final Graphics g, final String label) {
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(label, 1, HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
    }
    /**
     * Helper method for drawing "soft" (menu) keys.
     */
    public static void drawSoftKeys(final Graphics g, final String left, final String right) {
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(left, 1, HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, WIDTH, HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
    }
    /**
     * Draws the left label for the menu.
     */
    public static void drawLeftLabel(final Graphics g, final String label) {
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(label, 1, HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
    }
    /**
     * Draws a bottom bar across the screen.
     */
    public static void drawBottomBar(final Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, HEIGHT - 15, WIDTH, 20);
    }
    /**
     * Starts a new timer for repainting the canvas at a fixed interval.
     */
    private void startTimer() {
        this.timer = new Timer();
        final RepaintTask task = new RepaintTask(this);
        // The first repaint runs at once, then every 100 ms.
        this.timer.schedule(task, 0L, 100L);
    }
    /**
     * Stops the active timer.
     */
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is nulled and startTimer
            // builds a new one.
            this.timer = null;
        }
    }
    /**
     * Draws the main menu screen.
     * Also draws on-screen control keys when enabled, and the selected menu item icon.
     */
    final void drawMainMenu(final Graphics g) {
        // Draw background.
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        try {
            // Draw the on-screen keypad when enabled.
            if (SoundSettings.enabled && ((this.screen == 1) || (this.screen == 2 && this.game.screenState <= 3))) {
                // In game stage 3 the keypad shows up and down with OK between them; otherwise it
                // shows left and right beside OK.
                if ((this.screen == 2) && (this.game.screenState == 3)) {
                    g.drawImage(HoneyBeeCanvas.keypadImages[1], WIDTH / 2,
                               (HEIGHT - (this.bottomOffset + this.fontHeight)), Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(HoneyBeeCanvas.keypadImages[0], WIDTH / 2,
                               (HEIGHT - (this.bottomOffset + this.fontHeight + (HoneyBeeCanvas.keypadImages[1].getHeight() << 1))),
                               Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawImage(HoneyBeeCanvas.keypadImages[2], (WIDTH / 2) - HoneyBeeCanvas.keypadImages[0].getWidth(),
                               (HEIGHT - (this.bottomOffset + this.font.getHeight() + HoneyBeeCanvas.keypadImages[1].getHeight())),
                               Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(HoneyBeeCanvas.keypadImages[3], (WIDTH / 2) + HoneyBeeCanvas.keypadImages[0].getWidth(),
                               (HEIGHT - (this.bottomOffset + this.font.getHeight() + HoneyBeeCanvas.keypadImages[1].getHeight())),
                               Graphics.BOTTOM | Graphics.HCENTER);
                }
                g.drawImage(HoneyBeeCanvas.keypadImages[4], WIDTH / 2,
                           (HEIGHT - (this.bottomOffset + this.fontHeight + HoneyBeeCanvas.keypadImages[1].getHeight())),
                           Graphics.BOTTOM | Graphics.HCENTER);
            }
        } catch (Exception ex) {
            // Ignore any exception when drawing keypad.
        }

        // Draw the selected menu icon.
        if (this.menuImages[this.menuIndex] != null) {
            g.drawImage(this.menuImages[this.menuIndex], WIDTH / 2,
                       HEIGHT - this.menuImages[this.menuIndex].getHeight() + ImageUtil.percent(HEIGHT, 1), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws the background for menu screens.
     */
    private void drawMenuBackground(final Graphics g) {
        g.drawImage(this.menuImages[9], WIDTH / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Custom paint method for the canvas.
     * Draws either the logo, main menu, game screen, help screen, options screen,
     * about screen or high score screen based on the current state.
     */
    public final void paint(final Graphics g) {
        // Calculate the position for a bottom ad if an image is available.
        if (bottomAdImage != null) {
            // Places the bottom ad bottomMargin above the screen edge. It is only recomputed while
            // an image exists.
            bottomAdPosition = HEIGHT - (bottomAdImage.getHeight() + this.bottomMargin);
        }
        // Start the repaint timer if not in game mode.
        if (timer == null && this.screen != 2) {
            // Restarts the 100 ms repaint timer whenever a non-game screen paints with none
            // running, for example after leaving the game.
            startTimer();
        }

        // Logo screen.
        if (this.screen == -1) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.drawImage(this.logoImage, WIDTH / 2, 70,
                       Graphics.TOP | Graphics.HCENTER);
            return;
        }

        if (this.screen == 0) {
            drawMainMenu(g);
            return;
        }
        if (this.screen == 1) { // Main menu state

            if (menuIndex == 0) {
                // Clears the FIRE guard whenever the menu is painted with the first item selected.
                selectionMade = false;
            }

            // The menu is drawn before the ads, so the keypad uses the bottomOffset left by the
            // previous paint. The very first paint uses 0.
            drawMainMenu(g);
            drawTopAd(g, 0);
            drawBottomAd(g, bottomAdPosition);
            return;
        }
        // If in game state, draw the game board and pause screen if necessary.
        if (this.screen == 2) { // Game screen
            this.game.paint(g);
            if (this.game.paused) {
                g.drawImage(this.pauseImage, WIDTH / 2, HEIGHT / 2,
                           Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(menuImages[10], WIDTH / 2, HEIGHT / 2,
                           Graphics.HCENTER | Graphics.VCENTER);
                drawBottomBar(g);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Quit", 1, HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("Resume", WIDTH, HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);

            } else {
                if (SoundSettings.enabled && !this.game.overlayShown) {
                    g.setColor(0xFFFFFF);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.drawString("Pause", 1, HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("Pause", WIDTH, HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            if (this.game.screenState == 2 || this.game.screenState == 3) {
                drawTopAd(g, 0);
                drawBottomAd(g, bottomAdPosition);
                return;
            } else {
                drawTopAd(g, 0);
                // Outside stages 2 and 3 the bottom ad uses its default position, and only on
                // screens at least 400 pixels tall.
                if (HEIGHT >= 400) {
                    drawBottomAd(g, 0);
                    return;
                }
            }
        } else if (this.screen == 3) { // Help screen
            drawMenuBackground(g);
            this.game.paintPanel(g, helpOffset);
            drawBottomBar(g);
            drawMenuLabel(g, "Menu");
        } else if (this.screen == 4) { // Options screen
            drawMenuBackground(g);
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.menuImages[optionImage], WIDTH / 2, HEIGHT - 30, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(menuImages[optionImage], WIDTH / 2, HEIGHT - 30, Graphics.TOP | Graphics.HCENTER);

            g.drawImage(menuImages[optionImage], WIDTH / 2, HEIGHT - 30, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(menuImages[optionImage], WIDTH / 2, HEIGHT - 30, Graphics.TOP | Graphics.HCENTER);
        } else if (this.screen == 5) { // About screen
            drawMenuBackground(g);
            // Four lines spaced one font height plus 5, starting two font heights above the
            // middle. With a 12-pixel font on a 320-pixel screen the lines start at 136, 153, 170
            // and 187.
            final int top = HEIGHT / 2 - (this.font.getHeight() << 1);
            g.drawString(AppInfo.gameName, WIDTH / 2, top, Graphics.TOP | Graphics.HCENTER);
            g.drawString(AppInfo.gameVersion, WIDTH / 2, top + this.font.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Developed By", WIDTH / 2, top + 2 * (this.font.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);
            g.drawString(AppInfo.developer, WIDTH / 2, top + 3 * (this.font.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);
            drawBottomBar(g);
            drawMenuLabel(g, "Menu");
            drawTopAd(g, 0);
            drawBottomAd(g, bottomAdPosition);
        } else if (this.screen == 6) { // High Score screen
            drawMenuBackground(g);
            // Rows start below the header and step 20 pixels. On a 320-pixel screen they sit at
            // 120, 140, 160 and so on.
            int displayY = HEIGHT / 4 + 40;
            // Display high score text.
            g.drawString("Name ", WIDTH / 6, HEIGHT / 4 - 5,
                       Graphics.TOP | Graphics.LEFT);
            g.drawString("Score ", WIDTH - (WIDTH / 6), HEIGHT / 4 - 5,
                       Graphics.TOP | Graphics.RIGHT);

            g.setColor(0, 0, 0);
            // Set bold font for high score records
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

            try {
                // Open the record store for high scores.
                recordStore = RecordStore.openRecordStore("HighScoreList", true);

                final int numRecords = recordStore.getNumRecords();
                // Enumerate and display each high score record.
                final RecordEnumeration enumeration = recordStore.enumerateRecords(null, this, false);

                while (enumeration.hasNextElement()) {
                    final byte[] rec = enumeration.nextRecord();
                    final String recStr = new String(rec);
                    // Splits on the first three separators; the name is everything after the
                    // third.
                    final int sep1Index = recStr.indexOf(separator);
                    final int sep2Index = recStr.indexOf(separator, sep1Index + 1);
                    final int sep3Index = recStr.indexOf(separator, sep2Index + 1);

                    final String playerScore = recStr.substring(sep1Index + 1, sep2Index);
                    final String computerScore = recStr.substring(sep2Index + 1, sep3Index);

                    g.drawString(recStr.substring(sep3Index + 1), 75, displayY, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawString(playerScore, 173, displayY, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawString("-", 185, displayY, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawString(computerScore, 179, displayY, Graphics.BOTTOM | Graphics.LEFT);
                    displayY += 20;
                }
                // Pads the table to five rows. With 3 records, rows 4 and 5 show placeholders;
                // with 5 or more, none are drawn.
                for (int i = numRecords + 1; i <= 5; i++) {
                    g.drawString("*** ", 75, displayY, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawString(" - ", 185, displayY, Graphics.BOTTOM | Graphics.RIGHT);
                    displayY += 20;
                }

                recordStore.closeRecordStore();
                enumeration.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            drawBottomBar(g);
            drawMenuLabel(g, "Menu");
            drawTopAd(g, 0);
            drawBottomAd(g, bottomAdPosition);
        }
    }

    private void drawTopAd(final Graphics g, final int cy) {
        if (topAdImage != null) {
            // A short ad is drawn from y = 1 with a strip 5 pixels taller than the image. A taller
            // one is bottom-anchored at adAreaHeight, so its top runs off the screen.
            if (topAdImage.getHeight() < this.adAreaHeight) {
                if (topAdHighlighted) {
                    g.setColor(this.adHighlightColor);
                    g.fillRect(0, 0, WIDTH, topAdImage.getHeight() + 5);
                }
                g.drawImage(topAdImage, WIDTH / 2, 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                if (topAdHighlighted) {
                    g.setColor(this.adHighlightColor);
                    g.fillRect(0, 0, WIDTH, this.adAreaHeight);
                }
                g.drawImage(topAdImage, WIDTH / 2, this.adAreaHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    private void drawBottomAd(final Graphics g, final int cy) {
        if (bottomAdImage != null && HEIGHT > 320) {
            // A cy of 0 means "sit just above the soft-key text line." bottomAdPosition is 0 until
            // a bottom ad image has arrived.
            final int y = cy == 0 ? (HEIGHT - (bottomAdImage.getHeight() + this.fontHeight)) : cy;
            bottomAdY = y;
            if (bottomAdImage.getHeight() < this.adAreaHeight) {
                if (bottomAdHighlighted) {
                    g.setColor(150, 200, 0);
                    g.fillRect(0, y - 2, WIDTH, bottomAdImage.getHeight() + 4);
                }
                g.drawImage(bottomAdImage, WIDTH / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                if (bottomAdHighlighted) {
                    g.setColor(150, 200, 0);
                    g.fillRect(0, (HEIGHT - (this.adAreaHeight + 2)), WIDTH, bottomAdImage.getHeight() + 4);
                }
                g.drawImage(bottomAdImage, WIDTH / 2, HEIGHT - this.adAreaHeight, Graphics.TOP
                           | Graphics.HCENTER);
            }
            // bottomOffset is read by drawMainMenu and pointerPressed to place the keypad above
            // the bottom ad. Without a bottom ad it drops to 5.
            this.bottomOffset = this.adAreaHeight;
        } else {
            this.bottomOffset = 5;
        }
    }
    /**
     * Refreshes the canvas by calling repaint() and then service repaints to force synchronous paint.
     */
    public final void refresh() {
        this.repaint();
        this.serviceRepaints();
    }
    /**
     * Handles key release events by resetting the key latch.
     */
    public final void keyReleased(final int keyCode) {
        // During an unfinished game the latch stays at 1 after release. Outside the game a release
        // clears it, so the latch-guarded screens act once per press.
        this.keyLatch = 0;
        if (this.screen == 2 && !this.game.overlayShown && keyLatch == 0) {
            this.keyLatch = 1;
        }
    }
    /**
     * Handles key repeat events by passing them to the game while it is running.
     */
    public final void keyRepeated(final int keyCode) {
        if (this.screen == 2 && !this.game.overlayShown) {
            this.game.handleKeyIfActive(keyCode);
        }
    }

    /**
     * pointerReleased: Called when a touch release event occurs.
     */
    protected final void pointerReleased(final int x, final int y) {
        keyLatch = 0;
    }

    /**
     * pointerPressed: Called when a touch press event occurs.
     * Maps touches on the on-screen keypad, ads and soft keys to the matching actions.
     */
    protected final void pointerPressed(final int x, final int y) {
        // On-screen keypad.
        if (screen == 1 || (screen == 2 && this.game.screenState <= 3)) {
            // These bands mirror drawMainMenu's placement: down is lowest, then OK one key height
            // up, left and right beside OK, and up two to three key heights up. All five bands are
            // tested whichever arrows are drawn for the current stage.
            if (x > WIDTH / 2 - this.keySize / 2 && x < WIDTH / 2 + this.keySize / 2
                && y < HEIGHT - (bottomOffset + font.getHeight()) && y > HEIGHT - (bottomOffset + font.getHeight() + this.keySize)) {
                System.out.println("click on down");
                keyPressed(-2);
                return;

            } else if (x > WIDTH / 2 - this.keySize / 2 && x < WIDTH / 2 + this.keySize / 2
                && y < HEIGHT - (bottomOffset + font.getHeight() + HoneyBeeCanvas.keypadImages[1].getHeight())
                && y > HEIGHT - (bottomOffset + font.getHeight() + (HoneyBeeCanvas.keypadImages[1].getHeight()) + this.keySize)) {
                keyPressed(-5);
                System.out.println("click on ok");
                return;
            } else if (x > WIDTH / 2 - (this.keySize / 2 + this.keySize)
                && x < WIDTH / 2 - this.keySize / 2
                && y < HEIGHT - (bottomOffset + font.getHeight() + HoneyBeeCanvas.keypadImages[1].getHeight())
                && y > HEIGHT - (bottomOffset + font.getHeight() + (HoneyBeeCanvas.keypadImages[1].getHeight()) + this.keySize)) {
                keyPressed(-3);
                return;
            } else if (x > WIDTH / 2 + this.keySize / 2
                && x < WIDTH / 2 + this.keySize / 2 + this.keySize
                && y < HEIGHT - (bottomOffset + font.getHeight() + HoneyBeeCanvas.keypadImages[1].getHeight())
                && y > HEIGHT - (bottomOffset + font.getHeight() + (HoneyBeeCanvas.keypadImages[1].getHeight()) + this.keySize)) {
                keyPressed(-4);
                return;
            } else if (x > WIDTH / 2 - this.keySize / 2 && x < WIDTH / 2 + this.keySize / 2
                && y < HEIGHT - (bottomOffset + font.getHeight() + (HoneyBeeCanvas.keypadImages[1].getHeight() << 1))
                && y > HEIGHT - (bottomOffset + font.getHeight() + ((HoneyBeeCanvas.keypadImages[1].getHeight()) * 3))) {
                keyPressed(-1);
                return;
            }
        }
        // The game and the ad checks below also see a tap that missed the keypad. A tap can
        // therefore reach the game and a soft key in the same press.
        if (screen == 2) {
            game.handlePointer(x, y);
        }
        if (topAdImage != null) {
            if (y > 1
                && y < topAdImage.getHeight()
                && x > WIDTH / 2 - topAdImage.getWidth() / 2
                && x < WIDTH / 2 + topAdImage.getWidth()
                / 2) {
                midlet.iOpenUrl(topAdUrl);
            }
        }
        System.out.println(" HH = " + HEIGHT);
        if (bottomAdImage != null && HEIGHT > 320) {
            System.out.println(" bottomAdd.getHeight() = 1 " + bottomAdImage.getHeight() + " cord1 " + bottomAdY + " y " + y);
            // bottomAdY comes from the last drawBottomAd call. The rightmost 50 pixels are not
            // part of the tap area.
            if (y > bottomAdY
                && y < bottomAdY + bottomAdImage.getHeight()
                && x < (WIDTH - 50)) {
                System.out.println(" HH 2= " + HEIGHT);
                midlet.iOpenUrl(bottomAdUrl);
            }
        }

        // Soft key areas at the bottom of the screen.
        if (y > HEIGHT - softKeyHeight && y < HEIGHT) {
            System.out.println("inside y");
            if (x > 0 && x < softKeyWidth) {
                System.out.println("click on -6");
                if (screen != 2)
                    returnToMenu();
                else
                    keyPressed(-6);
                refresh();
                return;
            } else if (x > WIDTH - softKeyWidth && x < WIDTH) {
                keyPressed(-7);
                return;
            }

        }
        repaint();
    }
    /**
     * Handles key presses for every screen.
     */
    public final void keyPressed(int keyCode) {
        System.out.println("keyPressed " + keyCode + " whichS "
                           + this.screen);
        // Menu indexes wrap over 0..5: play, help, high score, about, exit, options, in the
        // order selectMenuItem uses.
        if (keyCode == -4) {
            if (screen == 1) {
                if (menuIndex == 5) {
                    menuIndex = 0;
                } else {
                    menuIndex += 1;
                }
            }
            if (screen == 4) {
                // The options cycle is sound (6 or 7) → reset (8) → back (11) → sound going right,
                // and the reverse going left. Returning to sound shows 7 only when soundOption is
                // 1.
                if (optionImage == 11) {
                    if (soundOption == 1) {
                        this.optionImage = 7;
                    } else if (soundOption == 2) {
                        this.optionImage = 6;
                    } else {
                        this.optionImage = 6;
                    }
                } else if (optionImage == 6 || optionImage == 7) {
                    this.optionImage = 8;
                } else if (optionImage == 8) {
                    this.optionImage = 11;
                }
            }
            // Moving along the menu drops any ad highlight, so FIRE then selects instead of
            // opening an ad.
            bottomAdHighlighted = false;
            topAdHighlighted = false;
        }
        if (keyCode == -3) {
            if (screen == 1) {
                if (menuIndex == 0) {
                    menuIndex = 5;
                } else {
                    menuIndex -= 1;
                }
            }
            if (screen == 4) {
                if (optionImage == 8) {
                    if (soundOption == 1) {
                        this.optionImage = 7;
                    } else if (soundOption == 2) {
                        this.optionImage = 6;
                    } else {
                        this.optionImage = 6;
                    }
                } else if (optionImage == 6 || optionImage == 7) {
                    this.optionImage = 11;
                } else if (optionImage == 11) {
                    this.optionImage = 8;
                }
            }
            bottomAdHighlighted = false;
            topAdHighlighted = false;
        }
        // Any key the device maps to FIRE, except the numeric 5 key, becomes internal code 32.
        // Code 32 is the select code checked by the screen handlers below.
        if (keyCode != Canvas.KEY_NUM5 && this.getGameAction(keyCode) == Canvas.FIRE) {
            keyCode = 32;
            // A highlighted ad takes FIRE alone: its link opens and nothing else is selected.
            if (topAdHighlighted) {
                this.midlet.iOpenUrl(topAdUrl);
                refresh();
                return;
            } else if (bottomAdHighlighted && HEIGHT > 320) {
                this.midlet.iOpenUrl(bottomAdUrl);
                refresh();
                return;
            }
            // selectionMade blocks a second selection until returnToMenu, or the menu paint at
            // index 0, clears it. Without it, FIRE during play would reopen the chosen menu item.
            final boolean selectedBefore = selectionMade;
            if (!selectionMade) {
                topAdHighlighted = false;
                bottomAdHighlighted = false;
                selectMenuItem();
            }
            selectionMade = true;
            // In the game, or just after Play starts the game, FIRE falls through. The screen-2
            // block then passes code 32 to game.handleKey. Help, options, about and high scores,
            // opened by an earlier press, take code 32 in their own blocks below.
            if (this.screen != 2 && (this.screen == 1 || !selectedBefore)) {
                refresh();
                return;
            }

        }
        if ((screen == 1) &&
            (keyCode == -1 || keyCode == -2 || keyCode == 32 || keyCode == -6)) {
            // Up and down only highlight an ad here; selecting is done by code 32 or the left soft
            // key.
            if (this.keyLatch == 0) {
                this.keyLatch = 1;
                if (keyCode == -1) {
                    if (topAdImage != null) {
                        topAdHighlighted = true;
                        bottomAdHighlighted = false;
                    }
                } else if (keyCode == -2) {
                    if (bottomAdImage != null) {
                        bottomAdHighlighted = true;
                        topAdHighlighted = false;
                    }
                } else if (keyCode == 32 || keyCode == -6) {
                    selectMenuItem();
                }
            }
            refresh();
            return;
        }
        if ((screen == 2)) {
            // Game over with a high score: ask for the player's name.
            if (keyCode == -6 && game.highScore && game.overlayShown) {
                if (game.timer != null)
                    game.stopTimer();
                this.nameForm = new Form("");
                // Accepts up to 15 characters with constraint 0 (TextField.ANY). The game timer is
                // stopped first because the form replaces this canvas.
                this.nameField = new TextField("Enter your name: ", "", 15, 0);

                this.nameForm.setTicker(this.highScoreTicker);
                this.nameForm.append(this.nameField);
                this.okCommand = new Command("Ok", Command.OK, 2);
                this.cancelCommand = new Command("Cancel", Command.CANCEL, 2);
                this.nameForm.addCommand(this.okCommand);
                this.nameForm.addCommand(this.cancelCommand);
                this.nameForm.setCommandListener(this);
                this.midlet.display.setCurrent(this.nameForm);
                return;

            } else if (game.overlayShown && keyCode == -6) {
                if (game.timer != null) {
                    game.stopTimer();
                }
                screen = 1;
                refresh();
                return;
            }
            // Either soft key pauses, but only while the game is not already paused, over or
            // transitioning. Once paused, the left key quits to the menu and the right key
            // resumes, matching the "Quit"/"Resume" labels.
            if ((keyCode == -6 || keyCode == -7) && !game.paused && !game.overlayShown && !game.ended) {
                game.paused = true;
                game.stopTimer();
                refresh();
                return;
            } else if (keyCode == -6 && game.paused) {
                game.paused = false;
                screen = 1;
                refresh();
                return;
            } else if (keyCode == -7 && game.paused) {
                game.paused = false;
                game.startTimer();
                return;
            } else if (keyCode == -7 && game.overlayShown && !game.highScore) {
                // selectMenuItem acts on menuIndex: the Exit item ends the MIDlet.
                menuIndex = 4;
                selectMenuItem();
                return;
            }

            if (!game.overlayShown) {
                game.handleKey(keyCode);
                return;
            } else {
                // After game over, up and down only choose which ad FIRE will open.
                if (keyCode == -1) {
                    topAdHighlighted = true;
                    bottomAdHighlighted = false;
                    return;
                } else if (keyCode == -2) {
                    topAdHighlighted = false;
                    bottomAdHighlighted = true;
                    return;
                }
            }
        } else if (screen == 3 && keyCode == -2) {
            // helpOffset has no bounds applied here; leaving help resets it to 0.
            helpOffset += 1;
            this.refresh();
            return;
        } else if ((screen == 6 || screen == 5) && keyCode == -2) {
            if (bottomAdImage != null) {
                bottomAdHighlighted = true;
                topAdHighlighted = false;
                return;
            }
        } else if ((screen == 6 || screen == 5) && keyCode == -1) {
            if (topAdImage != null) {
                topAdHighlighted = true;
                bottomAdHighlighted = false;
                return;
            }
        } else if (screen == 3 && keyCode == -1) {
            helpOffset -= 1;
            this.refresh();
            return;
        } else if (screen == 3) {
            if (this.keyLatch == 0) {
                this.keyLatch = 1;
                if (keyCode == 32 || keyCode == -6) {
                    returnToMenu();
                    helpOffset = 0;
                    return;
                }
            }
        } else if (screen == 4) {
            if (this.keyLatch == 0) {
                this.keyLatch = 1;
                // Image 6 toggles to 7 with soundEnabled 0; image 7 toggles back to 6 with
                // soundEnabled 1.
                if ((keyCode == 32 || keyCode == -6) && optionImage == 6) {
                    this.optionImage = 7;
                    soundOption = 1;
                    this.game.soundEnabled = 0;
                } else if ((keyCode == 32 || keyCode == -6) && optionImage == 7) {
                    this.optionImage = 6;
                    soundOption = 2;
                    this.game.soundEnabled = 1;
                } else if ((keyCode == 32 || keyCode == -7) && optionImage == 8) {
                    // Reset High Score
                    try {
                        // The store is deleted only if an earlier open left recordStore non-null.
                        // The high score screen shown next reopens the store, so an empty list
                        // shows five placeholder rows.
                        if (this.recordStore != null) {
                            RecordStore.deleteRecordStore("HighScoreList");
                            this.recordStore = null;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    screen = 6;
                } else if ((keyCode == 32 || keyCode == -6) && optionImage == 11) {
                    returnToMenu();
                    optionIndex = 2;
                } else if (keyCode == -1) {
                    optionIndex -= 1;
                    if (optionIndex < 0) {
                        optionIndex = 2;
                    }
                } else if (keyCode == -2) {
                    optionIndex += 1;
                    if (optionIndex > 2) {
                        optionIndex = 0;
                    }
                }
            }
            refresh();
            return;
        }
        // About screen: return to the main menu.
        else if (screen == 5) {
            if (this.keyLatch == 0) {
                this.keyLatch = 1;
                if (keyCode == 32 || keyCode == -6) {
                    returnToMenu();
                    return;
                }
            }
        } else if (this.screen == 6 && this.keyLatch == 0) {
            this.keyLatch = 1;
            if (keyCode == 32 || keyCode == -6) {
                optionIndex = 4;
                returnToMenu();
            }
        }

    }
    /**
     * Resets the main menu state.
     */
    private void returnToMenu() {
        screen = 1;
        selectionMade = false;
        this.refresh();
        topAdHighlighted = false;
        bottomAdHighlighted = false;
    }

    private void selectMenuItem() {

        System.out.println("imageno " + menuIndex);
        if (menuIndex == 0) {
            this.screen = 2;
            this.stopTimer();
            this.game.resetGame();
            this.refresh();
        } else if (menuIndex == 1) {
            // Menu index 2 leads to the high score screen 6, index 3 to the about screen 5 and
            // index 5 to the options screen 4.
            this.screen = 3; // Help screen
            this.refresh();
        } else if (menuIndex == 2) {
            this.screen = 6; // High Score screen
            this.refresh();
        } else if (menuIndex == 3) {
            this.screen = 5; // About screen
            this.refresh();
        } else if (menuIndex == 4) {
            midlet.midpStop(); // Exit the application
        } else if (menuIndex == 5) {
            this.screen = 4; // Options screen
            this.refresh();
        }
    }

    /**
     * Compare two high score records.
     */
    public final int compare(final byte[] rec1, final byte[] rec2) {
        final int UNDEFINED = 0;
        final int PRECEDES = -1;
        int retVal;
        final int rec1Score = parseScore(rec1);
        final int rec2Score = parseScore(rec2);

        // Higher scores come first, so every enumeration using this comparator lists scores in
        // descending order. Equal scores are EQUIVALENT and keep no set order.
        if (rec1Score > rec2Score)
            retVal = PRECEDES;
        else if (rec2Score > rec1Score)
            retVal = 1;
        else
            retVal = UNDEFINED;

        if (retVal == UNDEFINED)
            return RecordComparator.EQUIVALENT;
        else if (retVal == PRECEDES)
            return RecordComparator.PRECEDES;
        else
            return RecordComparator.FOLLOWS;
    }
    /**
     * Matches records whose score is below the qualifying score.
     */
    public final boolean matches(final byte[] rec) {
        final int recScore = parseScore(rec);
        // Strictly below: a stored score equal to the new one is never a candidate for
        // replacement.
        if (recScore < qualifyingScore)
            return true;
        else
            return false;
    }

    /**
     * The sort score is the text before the first separator. A record with no "#" makes
     * substring(0, -1) throw, and non-digits make parseInt throw.
     */
    private int parseScore(final byte[] recb) {
        final String rec = new String(recb);
        final int sep1Index = rec.indexOf(separator);
        final String score = rec.substring(0, sep1Index);
        return Integer.parseInt(score);
    }
    /**
     * Handles command actions for the high score name entry form.
     */
    public final void commandAction(final Command cmd, final Displayable dis) {
        if (cmd == okCommand) {
            playerName = nameField.getString();
            // qualifyingScore is both the stored sort key and, through matches(), the threshold
            // saveScore uses to choose which record to replace.
            saveScore(qualifyingScore, game.playerScore, game.computerScore, playerName);
        } else if (cmd == cancelCommand) {
            // Cancel still stores the score, under the name "****".
            saveScore(qualifyingScore, game.playerScore, game.computerScore, "****");
        }
        // Both buttons return to the main menu, and the form is dropped for the next game.
        screen = 1;
        this.optionIndex = 0;
        // Switch back to the game canvas after processing.
        this.midlet.display.setCurrent(this);
        nameField = null;
        nameForm = null;
    }

    private void saveScore(final int score, final int playerScore, final int computerScore, final String name) {
        final String scoreStr = String.valueOf(score);
        final String playerScoreStr = String.valueOf(playerScore);
        final String computerScoreStr = String.valueOf(computerScore);
        // Record layout is score#playerScore#computerScore#name. The paint code reads the fields by
        // the first three separators, so a name may itself contain "#".
        final String record = scoreStr + separator + playerScoreStr + separator + computerScoreStr + separator + name;
        final byte[] recBytes = record.getBytes();
        RecordEnumeration re;
        int recId = -1;

        try {
            // Open the High Score record store.
            recordStore = RecordStore.openRecordStore("HighScoreList", true);
            // If there are fewer than 5 records, simply add the new record.
            if (recordStore.getNumRecords() < 5) {
                recordStore.addRecord(recBytes, 0, recBytes.length);

            } else {
                // Walks only records below qualifyingScore, highest first, so the last id reached
                // is the lowest such score. Example: stored 50, 40, 30, 20, 10 with qualifying 35
                // yields 30, 20, 10, and the record holding 10 is overwritten. If no stored score
                // is below it, nothing is saved.
                re = recordStore.enumerateRecords(this, this, false);
                final int numRecs = re.numRecords();
                if (numRecs > 0) {
                    while (re.hasNextElement()) {
                        // Only the final id is kept; the earlier ones are skipped on purpose.
                        recId = re.nextRecordId();
                    }
                    // Overwrite the lowest stored score that is below the new one.
                    recordStore.setRecord(recId, recBytes, 0, recBytes.length);
                }
            }

            recordStore.closeRecordStore();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the qualifying score for high score detection.
     */
    public final void setQualifyingScore(final int score) {
        qualifyingScore = score;
        try {
            recordStore = RecordStore.openRecordStore("HighScoreList", true);
            // A free slot or any stored score below this one marks a high score. This method only
            // ever sets game.highScore to true and never clears it.
            if (recordStore.getNumRecords() < 5) {
                // Not enough records: set a high-score flag.
                game.highScore = true;
            } else {
                // A stored score below this one can be replaced.
                final RecordEnumeration re = recordStore.enumerateRecords(this, this, false);
                final int numRecs = re.numRecords();
                if (numRecs > 0) {
                    game.highScore = true;
                }
            }
            recordStore.closeRecordStore();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Static accessor method for triggering ad loading.
     */
    static void triggerAdLoad(final HoneyBeeCanvas canvas) {
        canvas.loadAds();
    }
}
