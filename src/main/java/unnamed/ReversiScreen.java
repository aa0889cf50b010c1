/*
 * Plays Reversi on an 8x8 board between the user and a computer opponent, drawing onto an MIDP
 * Graphics supplied by the host canvas. Key and pointer input first walk three setup screens
 * (piece theme, timed or untimed mode, move hints) and then move a cursor and place pieces. Each
 * placement flips the bracketed pieces, recounts the score and precomputes the other side's legal
 * moves into validMoves, so validMoves holds marks for the side to move. computerMove acts only on
 * the computer's turn after a delay: it scores every legal computer move on a scratch board, plays
 * one of the best at random, and then either hands the turn back or announces a pass. paint
 * advances the flip animations, countdown and pass messages one step per call and, once ended is
 * set, draws the result overlay and stops the timer.
 */
package unnamed;

import java.util.Random;
import java.util.Stack;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One instance serves the whole game; the constructor does layout and loads icons and sounds,
 * loadImages loads the board graphics, and resetGame returns everything to the opening position
 * and the first setup screen.
 */
final class ReversiScreen {

    /**
     * Read by the result overlay: when true it shows the high-score entry label instead of the
     * Menu and Exit soft keys; resetGame clears it.
     */
    boolean highScore;
    private HoneyBeeMidlet midlet;
    private int screenWidth = 240;
    private int screenHeight = 320;
    Timer timer;
    private Random random = new Random();
    /**
     * Piece difference of a win, handed to host.setQualifyingScore; stays 0 after a draw, a loss
     * or a time-out.
     */
    private int winMargin;
    /**
     * barTicks counts paints that fall on a second divisible by 4; every sixth such paint widens
     * the red time bar by timeBarWidth's one pixel.
     */
    private int barTicks = 0;
    private int timeBarWidth = 0;
    boolean paused;
    /**
     * Set once the result overlay has been drawn.
     */
    boolean overlayShown;
    /**
     * Once true, handleKey ignores all input and paint counts frames toward the result overlay.
     */
    boolean ended;
    private HoneyBeeCanvas host;
    private Image tileImage;
    private Image humanPiece;
    private Image computerPiece;
    private Image humanHintImage;
    private Image computerHintImage;
    private Image flipFrame1;
    private Image flipFrame2;
    private Image flipFrame3;
    private Image humanBlinkImage;
    private Image computerBlinkImage;
    private Image[] comboImages;
    private Image baseImage;
    private Image headerImage;
    private Image timeBarImage;
    private Image gameOverImage;
    private Image wellDoneImage;
    private Image timeUpImage;
    private Image resultImage;
    private Image innerBackImage;
    private Image humanIcon;
    private Image computerIcon;
    private String resultText;
    private String computerPassLine1;
    private String computerPassLine2;
    private String playerPassLine1;
    private String playerPassLine2;
    private String passNote = null;
    private int cellWidth;
    private int cellHeight;
    /**
     * Height of the header band above the board inside the translated board area; the constructor
     * sets it to the smaller of 33 percent of the screen height and 80.
     */
    private int topOffset = 80;
    /**
     * Animation frame counters, each cycling 1 to 3, one step per paint while the matching
     * flipping flag is set.
     */
    private int playerFlipFrame;
    private int computerFlipFrame;
    /**
     * Half the height of the result overlay band, copied from the host in resetGame.
     */
    private int overlayHalfHeight;
    /**
     * Paints since the game ended; the overlay appears only from the seventh one.
     */
    private int endFrameCount;
    private int cursorCol;
    private int cursorRow;
    /**
     * 1 means the user moves, 2 the computer; turn % 2 + 1 swaps them.
     */
    private int turn;
    /**
     * 12 selects the timed game and 13 the untimed one; left and right toggle between them on the
     * mode screen.
     */
    private int modeOption = 12;
    // cell values: -1 empty, 2 human piece, 3 computer piece
    private short[][] board = new short[8][8];
    /**
     * 0 means idle; 2 or 3 marks a cell just flipped to that owner, whose piece is replaced by
     * animation frames until the last frame resets the mark to 0.
     */
    private short[][] flipMarks = new short[8][8];
    // 0 marks a legal human move, 1 a legal computer move, -1 none
    private short[][] validMoves = new short[8][8];
    private boolean computerFlipping;
    private boolean playerFlipping;
    /**
     * Setup ends in three steps: the last select sets setupDone, the next paint sets inGame, and
     * the first paint of the board sets playing, which switches handleKey from setup handling to
     * play.
     */
    private boolean inGame;
    private boolean setupDone;
    private boolean playing;
    private boolean timed;
    private boolean showHints;
    /**
     * The Shown flags keep a pass message on screen; the Passed flags record a pass that the other
     * side has not yet answered with a move, so a Shown flag of one side plus the Passed flag of
     * the other means both passed in a row.
     */
    private boolean playerPassShown;
    private boolean computerPassShown;
    private boolean playerPassed;
    private boolean computerPassed;
    private int boardColor;
    private int cursorColor;
    int playerScore = 0;       // player score
    int computerScore = 0;     // computer score
    /**
     * Starts at 60 (64 cells minus the four opening pieces); countPieces recomputes it, and
     * reaching 0 ends the game after the flip animation.
     */
    private int emptyCells = 60;
    /**
     * timeLeft counts seconds of the timed game; tickDivider counts paints so that every fifth
     * paint takes one second off.
     */
    private int timeLeft;
    private int tickDivider;
    /**
     * Theme index 0 to 3, used for the image folder in loadImages and for boardColors and
     * cursorColors.
     */
    private int comboIndex;
    private int selectorX;
    private int selectorY;
    /**
     * Time of the user's last move or of a forced user pass; computerMove waits 1400 ms past it.
     */
    private long lastMoveTime;
    /**
     * Start of the current pass message, which stays up for 1500 ms.
     */
    private long passMessageTime;
    private int[] boardColors = {0x663300, 0x006633, 0x003399, 0x990000};
    private int[] cursorColors = {0x00FFFF, 0x99FF66, 0x00FFFF, 0x00FFFF};
    public int screenState;
    private int hintOption;
    /**
     * Shared by both bonus blinks, so each paint that draws either blink steps it.
     */
    private int blinkCounter;
    /**
     * A move flipping six or more pieces makes that side's icon blink for one second from the
     * stored time.
     */
    private long computerBonusTime;
    private long playerBonusTime;
    private boolean computerBonus;
    private boolean playerBonus;
    /**
     * Origin that paint translates to before drawing the board; handlePointer uses the same origin
     * to map touches to cells.
     */
    private int boardX;
    private int boardY;
    private int humanIconX;
    private int humanScoreX;
    private int computerIconX;
    private int computerScoreX;
    private int timerTextY;
    private int timeBarY;
    private int keypadIconSize;
    /**
     * Static, so every instance shares the array and each constructor reloads and rescales all
     * five images.
     */
    private static Image[] keypadImages = new Image[5];
    private TextPanel helpPanel;
    /**
     * Shared work stack of scanDirection, countDirection and computerMove; each of them empties it
     * before moving on, and each expects it to be empty on entry.
     */
    private Stack cellStack;
    private int minutes;
    private int seconds;
    /**
     * scratchBoard is a copy of board on which computerMove tries one candidate move at a time;
     * moveScores holds the score of each cell, -50000 for cells that are not legal computer moves.
     */
    private short[][] scratchBoard;
    private int[][] moveScores;
    private Player ammoSound;
    private Player boneSound;
    /**
     * 1 plays sounds; any other value mutes playSound.
     */
    public int soundEnabled;

    /**
     * Schedules TickTask on a fresh Timer with no initial delay and a 170 ms period.
     */
    public final void startTimer() {
        timer = new Timer();
        timer.schedule(new TickTask(this), 0L, 170L);
    }

    /**
     * The null check makes repeated calls harmless, and clearing the field lets startTimer create
     * a new Timer later.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the game to the opening position with the user to move and the setup flow back at
     * screenState 1, then restarts the timer.
     */
    public final void resetGame() {
        highScore = false;
        paused = false;
        overlayShown = false;
        ended = false;
        computerFlipping = false;
        playerFlipping = false;
        computerBonus = false;
        playerBonus = false;
        playerPassShown = false;
        computerPassShown = false;
        playerPassed = false;
        computerPassed = false;
        winMargin = 0;
        barTicks = 0;
        timeBarWidth = 0;

        // Every cell becomes empty with no legal-move mark and no flip animation pending.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                board[row][col] = -1;
                validMoves[row][col] = -1;
                flipMarks[row][col] = 0;
            }

        }

        turn = 1;
        // The opening position is set directly: computer pieces on one diagonal, user pieces on
        // the other.
        board[3][3] = board[4][4] = 3;
        board[3][4] = board[4][3] = 2;
        // The user's four opening moves are marked by hand instead of through countValidMoves; for
        // example (2,3) reaches the computer piece at (3,3) going down and is closed by the user's
        // piece at (4,3).
        validMoves[2][3] = validMoves[3][2] = validMoves[4][5] = validMoves[5][4] = 0;
        cursorCol = 4;
        cursorRow = 3;
        playerScore = 2;
        computerScore = 2;
        emptyCells = 60;
        timeLeft = 0;
        tickDivider = 0;
        playerFlipFrame = 1;
        computerFlipFrame = 1;
        comboIndex = 0;
        inGame = false;
        setupDone = false;
        playing = false;
        timed = false;
        showHints = false;
        overlayHalfHeight = host.overlayHalfHeight;
        screenState = 1;
        hintOption = 0;
        tickDivider = 0;
        endFrameCount = 0;
        // Overrides the earlier 0, giving a timed game of 60 seconds.
        timeLeft = 60;
        resultText = "";
        computerPassLine1 = "";
        computerPassLine2 = "";
        playerPassLine1 = "";
        playerPassLine2 = "";
        passNote = null;
        // Started last, so that the timer begins only after every field has its opening value.
        startTimer();
    }

    /**
     * Computes the header positions as ImageUtil.percent of the screen size, lays out the help
     * panel, and loads the score icons, keypad images and sounds; the board images wait for
     * loadImages.
     */
    public ReversiScreen(HoneyBeeCanvas host) {
        blinkCounter = 0;
        boardX = 0;
        boardY = 0;
        cellStack = new Stack();
        scratchBoard = new short[8][8];
        moveScores = new int[8][8];
        this.host = host;
        screenWidth = HoneyBeeCanvas.WIDTH;
        screenHeight = HoneyBeeCanvas.HEIGHT;
        humanIconX = ImageUtil.percent(screenWidth, 8);
        humanScoreX = ImageUtil.percent(screenHeight, 14);
        computerIconX = ImageUtil.percent(screenWidth, 89);
        computerScoreX = ImageUtil.percent(screenHeight, 61);
        timerTextY = ImageUtil.percent(screenHeight, 21);
        timeBarY = ImageUtil.percent(screenHeight, 22);
        midlet = host.midlet;
        midlet.count++;
        comboImages = new Image[32];
        // Sound is on by default.
        soundEnabled = 1;
        int headerHeight = ImageUtil.percent(screenHeight, 33);
        helpPanel = new TextPanel();
        int panelWidth = screenWidth - ImageUtil.percent(screenWidth, 16);
        int panelHeight = ImageUtil.percent(screenHeight, 70);
        helpPanel.width = panelWidth;
        helpPanel.height = panelHeight;
        // The text width leaves room for margin and padding on both sides and for the scroll bar.
        helpPanel.innerWidth = panelWidth - 2 * helpPanel.margin - 2 * helpPanel.padding
                - helpPanel.scrollBarWidth;
        helpPanel.innerHeight = panelHeight - 2 * helpPanel.margin - 2 * helpPanel.padding;
        helpPanel.setPosition(ImageUtil.percent(screenWidth, 15), ImageUtil.percent(screenHeight, 15));
        helpPanel.lines = TextPanel.wrapText(TextResources.helpText, helpPanel.font, helpPanel.innerWidth);
        // The content height is the line count times the line pitch; for example 30 lines at 2
        // pixels spacing with a 14 pixel font give 480.
        helpPanel.contentHeight = helpPanel.lines.length
                * (helpPanel.lineSpacing + helpPanel.font.getHeight());
        // The scroll thumb is the inner height scaled by the visible share of the content, capped
        // at the full inner height; an inner height of 200 with 480 of content gives 200 * 200 /
        // 480 = 83.
        helpPanel.thumbHeight = Math.min(helpPanel.innerHeight,
                helpPanel.innerHeight * helpPanel.innerHeight / helpPanel.contentHeight);
        helpPanel.thumbY = 0;
        helpPanel.scrollY = 0;
        // Caps the header band at 80 pixels on tall screens.
        topOffset = (headerHeight < 80) ? headerHeight : 80;
        // A single try covers all loads, so one failing resource skips every load after it and the
        // exception is discarded; the fields not reached keep their earlier values.
        try {
            humanIcon = Image.createImage("/combo0/human.png");
            humanIcon = ImageUtil.scale(humanIcon, ImageUtil.percent(screenWidth, 9), ImageUtil.percent(screenHeight, 6));
            computerIcon = Image.createImage("/combo0/computer.png");
            computerIcon = ImageUtil.scale(computerIcon, ImageUtil.percent(screenWidth, 9), ImageUtil.percent(screenHeight, 6));
            keypadImages[0] = Image.createImage("/res/keypad/up.png");
            keypadImages[1] = Image.createImage("/res/keypad/down.png");
            keypadImages[2] = Image.createImage("/res/keypad/left.png");
            keypadImages[3] = Image.createImage("/res/keypad/right.png");
            keypadImages[4] = Image.createImage("/res/keypad/ok.png");
            keypadIconSize = ImageUtil.percent(screenWidth, 15);
            keypadImages[0] = ImageUtil.scale(keypadImages[0], keypadIconSize, keypadIconSize);
            keypadImages[1] = ImageUtil.scale(keypadImages[1], keypadIconSize, keypadIconSize);
            keypadImages[2] = ImageUtil.scale(keypadImages[2], keypadIconSize, keypadIconSize);
            keypadImages[3] = ImageUtil.scale(keypadImages[3], keypadIconSize, keypadIconSize);
            keypadImages[4] = ImageUtil.scale(keypadImages[4], keypadIconSize, keypadIconSize);
        } catch (Exception exception) {
        }
        // Runs whether or not the images loaded.
        loadSounds();
    }

    /**
     * Loads the tile, pieces and flip frames of the folder chosen by comboIndex into comboImages
     * slots 0 to 7, works out the tile size and board origin, and loads the overlay, hint and
     * header images; the theme select on setup screen 1 reads those slots, so this must have run
     * before it.
     */
    public final void loadImages() {
        try {
            midlet.count++;
            baseImage = Image.createImage("/base.png");
            comboImages[0] = Image.createImage("/combo" + comboIndex + "/block.png");
            // Tiles are 12 percent of the width, 10 percent on screens under 320 high, and exactly
            // 30 on 240-wide screens, which overrides both, so 8 tiles fill a 240-wide screen.
            int tileSize = ImageUtil.percent(screenWidth, 12);
            if (screenHeight < 320) {
                tileSize = ImageUtil.percent(screenWidth, 10);
            }
            if (screenWidth == 240) {
                tileSize = 30;
            }

            // Centres the 8 tiles horizontally; tiles of 40 on a 360-wide screen give (360 - 320)
            // / 2 = 20.
            boardX = (screenWidth - (tileSize << 3)) / 2;
            // Up to 320 high, the space left after the header band and the board is split evenly
            // and clamped at 0; 320 high with tile 30 and topOffset 80 gives (320 - 320) / 2 = 0.
            if (screenHeight <= 320) {
                int space = (screenHeight - ((tileSize << 3) + topOffset)) / 2;
                if (space < 0) {
                    space = 0;
                }
                boardY = space;
            } else if (screenHeight <= 400) {
                boardY = 10;
            } else {
                // paint adds topOffset below boardY, so the board's top lands at screenHeight / 2
                // - 4 tiles and the board is centred vertically; 480 high with tile 40 gives
                // boardY 0 and a board from 80 to 400.
                boardY = screenHeight / 2 - (tileSize << 2) - topOffset;
            }
            System.out.println(" imgW  " + tileSize);
            System.out.println(" ySpaceJuggad " + boardY);
            comboImages[0] = ImageUtil.scale(comboImages[0], tileSize, tileSize);
            comboImages[1] = Image.createImage("/combo" + comboIndex + "/human1.png");
            comboImages[2] = Image.createImage("/combo" + comboIndex + "/human.png");
            comboImages[3] = Image.createImage("/combo" + comboIndex + "/computer.png");
            comboImages[4] = Image.createImage("/combo" + comboIndex + "/computer1.png");
            comboImages[5] = Image.createImage("/combo" + comboIndex + "/1.png");
            comboImages[6] = Image.createImage("/combo" + comboIndex + "/2.png");
            comboImages[7] = Image.createImage("/combo" + comboIndex + "/3.png");
            // Pieces and flip frames are scaled to 73 percent of the tile, except on 240x320 where
            // the resource sizes are used unchanged.
            if (screenWidth != 240 || screenHeight != 320) {
                int pieceSize = ImageUtil.percent(tileSize, 73);
                comboImages[1] = ImageUtil.scale(comboImages[1], pieceSize, pieceSize);
                comboImages[2] = ImageUtil.scale(comboImages[2], pieceSize, pieceSize);
                comboImages[3] = ImageUtil.scale(comboImages[3], pieceSize, pieceSize);
                comboImages[4] = ImageUtil.scale(comboImages[4], pieceSize, pieceSize);
                comboImages[5] = ImageUtil.scale(comboImages[5], pieceSize, pieceSize);
                comboImages[6] = ImageUtil.scale(comboImages[6], pieceSize, pieceSize);
                comboImages[7] = ImageUtil.scale(comboImages[7], pieceSize, pieceSize);
            }
            midlet.count++;
            wellDoneImage = Image.createImage("/welldone.png");
            timeUpImage = Image.createImage("/timeup.png");
            gameOverImage = Image.createImage("/gameover.png");
            humanHintImage = Image.createImage("/posibls_move.png");
            computerHintImage = Image.createImage("/posibls_move.png");
            headerImage = Image.createImage("/header.png");
            // The header is stretched to full width and topOffset height except on 320-high
            // screens.
            if (screenHeight != 320) {
                headerImage = ImageUtil.scale(headerImage,
                        screenWidth, topOffset);
            }

            timeBarImage = Image.createImage("/time_bar.png");
            innerBackImage = Image.createImage("/InnerBack.png");
            System.out.println("scale main game screen WW " + screenWidth + " HH " + screenHeight);
            innerBackImage = ImageUtil.scale(innerBackImage, screenWidth,
                    screenHeight);
            midlet.count++;
            // Returning here skips the message below, which is only reached after an exception.
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.out.println("Images not loaded in line no 282");
    }

    /**
     * Turns a pixel value laid out for a reference size into a whole percentage of that size and
     * hands it to ImageUtil.percent with the actual size; (30, w, 240) gives 30 * 100 / 240 = 12,
     * and (50, h, 320) truncates 15.6 to 15.
     */
    private static int scaledPercent(int value, int base, int total) {
        return ImageUtil.percent(base, value * 100 / total);
    }

    /**
     * Draws the setup screens until setup is done, then the board and header, then the result
     * overlay once ended is set; each call also advances the flip animations, the countdown and
     * the pass messages, so the number of paints rather than elapsed time drives them.
     */
    public final void paint(Graphics graphics) {
        // The first paint after setupDone only sets inGame, so the board is drawn from the
        // following paint.
        if (!inGame) {
            if (!setupDone) {
                host.drawMainMenu(graphics);
                switch (screenState) {
                    case 2:
                        // modeOption also serves as the index into host.menuImages for the mode
                        // picture.
                        if (modeOption == 12) {
                            graphics.drawImage(host.menuImages[12], screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (modeOption == 13) {
                            graphics.drawImage(host.menuImages[13], screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                        }
                        // Fixed selector positions for the two mode choices.
                        switch (modeOption) {
                            case 12:
                                selectorX = 40;
                                selectorY = 100;
                                break;
                            case 13:
                                selectorX = 25;
                                selectorY = 76;
                                break;

                        }
                        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        break;
                    case 3:

                        // Hint prompt: a band over the inner background with YES and NO lines.
                        graphics.drawImage(innerBackImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        graphics.setColor(255, 230, 109);
                        graphics.fillRect(0, screenHeight / 4 + 15, screenWidth, screenHeight / 2 - 1);
                        graphics.setColor(255, 0, 0);
                        // The rectangle uses the selector values stored by the previous paint; the
                        // switch below refreshes them for the next one.
                        graphics.drawRect(selectorX - 25, selectorY, 50, 15);
                        graphics.setColor(0, 0, 0);
                        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        graphics.drawString("Do you want to see ", screenWidth / 2, screenHeight / 2 - 20, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawString("possible moves?", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
                        graphics.drawString("YES", screenWidth / 2 + 1, screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("NO", screenWidth / 2 + 1, screenHeight / 2 + 21, Graphics.TOP | Graphics.HCENTER);
                        switch (hintOption) {
                            case 0:
                                selectorX = screenWidth / 2 + 1;
                                selectorY = screenHeight / 2 + 1;
                                break;
                            case 1:
                                selectorX = screenWidth / 2 + 1;
                                selectorY = screenHeight / 2 + 21;
                                break;

                        }
                        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        break;
                }
            } else {
                inGame = true;
            }
        } else {
            // After filling the background, drawing moves to board coordinates relative to
            // (boardX, boardY); the opposite translate after the flip animations restores screen
            // coordinates for the header.
            graphics.setColor(boardColor);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.translate(boardX, boardY);
            int x = 0;
            // Tiles are drawn column by column, each column starting at topOffset.
            for (int col = 0; col < 8; col++) {
                int y = topOffset;
                for (int row = 0; row < 8; row++) {
                    graphics.drawImage(tileImage, x, y, 0);
                    y += cellHeight;
                }

                x += cellWidth;
            }

            // Cells whose flip animation is running are skipped here; their animation frames are
            // drawn instead.
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    if (flipMarks[row][col] == 0) {
                        if (showHints) {
                            if (validMoves[row][col] == 0) {
                                // Centres are computed as col * cellHeight and row * cellWidth,
                                // which match the tile grid as long as cells are square.
                                graphics.drawImage(humanHintImage, col * cellHeight + cellHeight / 2, row * cellWidth + cellWidth / 2 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (validMoves[row][col] == 1) {
                                graphics.drawImage(computerHintImage, col * cellHeight + cellHeight / 2, row * cellWidth + cellWidth / 2 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        if (board[row][col] == 2) {
                            graphics.drawImage(humanPiece, col * cellHeight + cellHeight / 2, row * cellWidth + cellWidth / 2 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (board[row][col] == 3) {
                            graphics.drawImage(computerPiece, col * cellHeight + cellHeight / 2, row * cellWidth + cellWidth / 2 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }

            }

            // The cursor is drawn only on the user's turn, as two nested outlines giving a
            // two-pixel border.
            if (turn == 1) {
                graphics.setColor(cursorColor);
                graphics.drawRect(cursorCol * cellWidth, cursorRow * cellHeight + topOffset, cellWidth - 1, cellHeight - 1);
                graphics.drawRect(cursorCol * cellWidth + 1, cursorRow * cellHeight + topOffset + 1, cellWidth - 3, cellHeight - 3);
            }
            // Computer flips show flipFrame1, 2 and 3 on three successive paints; the third frame
            // clears the mark so the real piece is drawn from the next paint on.
            if (computerFlipping) {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        if (flipMarks[row][col] == 3) {
                            if (computerFlipFrame == 1) {
                                graphics.drawImage(flipFrame1, col * cellHeight + 11, row * cellWidth + 11 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (computerFlipFrame == 2) {
                                graphics.drawImage(flipFrame2, col * cellHeight + 11, row * cellWidth + 11 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                graphics.drawImage(flipFrame3, col * cellHeight + 11, row * cellWidth + 11 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                                flipMarks[row][col] = 0;
                            }
                        }
                    }

                }

                computerFlipFrame++;
                if (computerFlipFrame > 3) {
                    computerFlipFrame = 1;
                    computerFlipping = false;
                    // A full board ends the game only after the last flip animation has finished.
                    if (emptyCells <= 0) {
                        endGame(0);
                    }
                }
            }

            // User flips run the same three frames in reverse order, 3 then 2 then 1.
            if (playerFlipping) {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        if (flipMarks[row][col] == 2) {
                            if (playerFlipFrame == 1) {
                                graphics.drawImage(flipFrame3, col * cellHeight + 11, row * cellWidth + 11 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (playerFlipFrame == 2) {
                                graphics.drawImage(flipFrame2, col * cellHeight + 11, row * cellWidth + 11 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                graphics.drawImage(flipFrame1, col * cellHeight + 11, row * cellWidth + 11 + topOffset, Graphics.HCENTER | Graphics.VCENTER);
                                flipMarks[row][col] = 0;
                            }
                        }
                    }

                }

                playerFlipFrame++;
                if (playerFlipFrame > 3) {
                    playerFlipFrame = 1;
                    playerFlipping = false;
                    if (emptyCells <= 0) {
                        endGame(0);
                    }
                }
            }
            graphics.translate(-boardX, -boardY);
            // The first board paint sets playing, after which keys move the cursor and place
            // pieces.
            if (!playing) {
                playing = true;
            }
            graphics.drawImage(baseImage, 146, 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(baseImage, 2, 2, Graphics.TOP | Graphics.LEFT);
            // For 1000 ms after a bonus move, each paint alternates the blink image and the plain
            // piece; after that the flag is cleared and the plain piece stays.
            if (playerBonus) {
                if (System.currentTimeMillis() < playerBonusTime + 1000L) {
                    if (++blinkCounter % 2 != 0) {
                        graphics.drawImage(humanBlinkImage, 6, 6, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(humanPiece, 6, 6, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    playerBonus = false;
                    graphics.drawImage(humanPiece, 6, 6, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.drawImage(humanPiece, 6, 6, Graphics.TOP | Graphics.LEFT);
            }
            if (computerBonus) {
                if (System.currentTimeMillis() < computerBonusTime + 1000L) {
                    if (++blinkCounter % 2 != 0) {
                        graphics.drawImage(computerBlinkImage, 150, 6, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(computerPiece, 150, 6, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    computerBonus = false;
                    graphics.drawImage(computerPiece, 150, 6, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.drawImage(computerPiece, 150, 6, Graphics.TOP | Graphics.LEFT);
            }
            graphics.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // Icons and scores sit with their bottoms on the topOffset line.
            graphics.drawImage(humanIcon, humanIconX, topOffset, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString("" + playerScore, humanScoreX, topOffset, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(computerIcon, computerIconX, topOffset, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString("" + computerScore, computerScoreX, topOffset, Graphics.BOTTOM | Graphics.RIGHT);
            // When both pass messages are set, the computer's is the one shown.
            if (playerPassShown || computerPassShown) {
                graphics.setColor(255, 153, 0);
                graphics.fillRect(35, 150, 171, 54);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(35, 150, 171, 55);
                graphics.drawRect(36, 149, 171, 55);
                graphics.setColor(0xFFFFFF);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (computerPassShown) {
                    graphics.drawString(computerPassLine1, 120, 155, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(computerPassLine2, 120, 170, Graphics.TOP | Graphics.HCENTER);
                } else if (playerPassShown) {
                    graphics.drawString(playerPassLine1, 120, 155, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(playerPassLine2, 120, 170, Graphics.TOP | Graphics.HCENTER);
                }
                // After 1.5 s, a message of one side while the other side's pass flag is set means
                // both passed, and the game ends; for example the computer passes and then the
                // user has no moves, so playerPassShown and computerPassed are both true.
                if (System.currentTimeMillis() >= passMessageTime + 1500L) {
                    if ((playerPassShown && computerPassed) || (playerPassed && computerPassShown)) {
                        endGame(2);
                    }
                    // Only one message is hidden per expiry, the user's first; passMessageTime is
                    // not reset, so a remaining computer message goes on the next paint.
                    if (playerPassShown) {
                        playerPassShown = false;
                    } else if (computerPassShown) {
                        computerPassShown = false;
                    }
                }
            }
            // Every fifth paint takes one second off timeLeft, so the countdown speed follows the
            // paint rate; timeLeft 65 shows as 1 : 05.
            if (timed) {
                graphics.drawImage(timeBarImage, screenWidth / 2, timeBarY, Graphics.TOP | Graphics.HCENTER);
                tickDivider++;
                if (tickDivider == 5) {
                    tickDivider = 0;
                    timeLeft--;
                }
                minutes = timeLeft / 60;
                seconds = timeLeft % 60;
                // A second divisible by 4 lasts five paints, so for example second 56 adds 5 to
                // barTicks.
                if (seconds % 4 == 0) {
                    barTicks++;
                    if (barTicks % 6 == 0) {
                        timeBarWidth++;
                    }
                }
                graphics.setColor(255, 0, 0);
                graphics.fillRect(screenWidth / 2 - 30, timeBarY, timeBarWidth, 7);
                graphics.setColor(0xFFFFFF);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (seconds < 10) {
                    graphics.drawString(minutes + " : 0" + seconds, screenWidth / 2, timerTextY, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    graphics.drawString(minutes + " : " + seconds, screenWidth / 2, timerTextY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                // The check is for exactly zero, on the paint that reaches it.
                if (timeLeft == 0) {
                    endGame(1);
                }
            }
            graphics.setColor(255, 255, 255);
            // The turn label disappears once the game has ended.
            if (turn == 1 && !ended) {
                graphics.drawString("UR TURN..", screenWidth / 2, topOffset, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (turn == 2 && !ended) {
                graphics.drawString("SYSTEM . . .", screenWidth / 2, topOffset, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        // The board stays on screen for the first six paints after the end; the sixth returns
        // early and the overlay is drawn from the seventh on.
        if (ended) {
            if (timed) {
                graphics.setColor(255, 0, 0);
                // Shows a full 60-pixel red bar at the top of a timed game.
                graphics.fillRect(screenWidth / 2 - 30, 2, 60, 7);
            }
            if (++endFrameCount > 5) {
                if (endFrameCount == 6) {
                    System.out.println("faltu");
                    return;
                }
                graphics.drawImage(host.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(255, 153, 0);
                // overlayHalfHeight is copied from host.overlayHalfHeight in resetGame.
                graphics.fillRect(0, screenHeight / 2 - overlayHalfHeight, screenWidth, overlayHalfHeight << 1);
                graphics.setColor(204, 0, 0);
                graphics.fillRect(0, screenHeight / 2 - overlayHalfHeight, screenWidth, 6);
                graphics.fillRect(0, screenHeight / 2 + overlayHalfHeight - 6, screenWidth, 6);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, screenHeight / 2 - overlayHalfHeight, screenWidth, 2);
                graphics.fillRect(0, screenHeight / 2 + overlayHalfHeight, screenWidth, 2);
                graphics.drawImage(resultImage, screenWidth / 2, screenHeight / 2 - 60, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(255, 255, 255);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // With a pass note the note and result take two lines; otherwise the result alone
                // sits a little lower.
                if (passNote != null) {
                    graphics.drawString(passNote, screenWidth / 2, screenHeight / 2
                            - scaledPercent(50, screenHeight, 320), Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(resultText, screenWidth / 2, screenHeight / 2
                            - scaledPercent(30, screenHeight, 320), Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawString(resultText, screenWidth / 2, screenHeight / 2
                            - scaledPercent(25, screenHeight, 320), Graphics.TOP | Graphics.HCENTER);
                }
                // Base images, pieces, icons and final scores are placed with scaledPercent from a
                // 240x320 layout.
                graphics.drawImage(baseImage, scaledPercent(30, screenWidth, 240), screenHeight / 2 + 6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(baseImage, screenWidth - scaledPercent(60, screenWidth, 240), screenHeight / 2 + 6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(humanPiece, scaledPercent(34, screenWidth, 240), screenHeight / 2 + 10, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(computerPiece, screenWidth - scaledPercent(56, screenWidth, 240), screenHeight / 2 + 10, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(255, 255, 255);
                graphics.drawImage(humanIcon, 15, screenHeight / 2 + scaledPercent(39, screenHeight, 320), Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("" + playerScore, 45, screenHeight / 2 + scaledPercent(39, screenHeight, 320), Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(computerIcon, screenWidth - 14, screenHeight / 2 + scaledPercent(39, screenHeight, 320), Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("" + computerScore, screenWidth - 44, screenHeight / 2 + scaledPercent(39, screenHeight, 320), Graphics.TOP | Graphics.HCENTER);
                HoneyBeeCanvas.drawBottomBar(graphics);
                // The timer stops once the overlay has been drawn, and overlayShown reports that
                // it is on screen.
                stopTimer();
                overlayShown = true;
                if (highScore) {
                    HoneyBeeCanvas.drawLeftLabel(graphics, "Enter High Score");
                    return;
                } else {
                    HoneyBeeCanvas.drawSoftKeys(graphics, "Menu", "Exit");
                    return;
                }
            }
        }
    }

    /**
     * offset counts lines, so scrollY is offset times the line pitch; offset 3 with a pitch of 16
     * gives 48. The full-screen clip is set again afterwards so later drawing is not confined by
     * whatever clip the panel leaves.
     */
    public final void paintPanel(Graphics graphics, int offset) {
        helpPanel.scrollY = offset * (helpPanel.lineSpacing + helpPanel.font.getHeight());
        helpPanel.paint(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Maps a touch to a cell with the same origin paint uses, boardX across and boardY + topOffset
     * down, then acts as the select key on that cell.
     */
    public final void handlePointer(int x, int y) {
        int cellX = boardX;
        for (int column = 0; column < 8; column++) {
            int cellY = boardY + topOffset;
            for (int row = 0; row < 8; row++) {
                // Comparisons are strict, so a touch exactly on a cell border hits no cell; before
                // a theme is chosen cellWidth and cellHeight are 0, so no touch matches.
                if (x > cellX && x < cellX + cellWidth && y > cellY && y < cellY + cellHeight) {
                    System.out.println("x " + cellX + " y " + cellY + " xCord " + x + " yCord " + y);
                    System.out.println("Touch on x1  " + column + " y1 " + row);
                    cursorCol = column;
                    cursorRow = row;
                    // Goes through the select handling, so while playing is false a touch in the
                    // grid area advances the setup screens instead of placing a piece, and after
                    // the end nothing happens.
                    handleKey(-5);
                    System.out.println("Touch on x  " + cursorCol + " y " + cursorRow);
                    return;
                }
                cellY += cellHeight;
            }

            cellX += cellWidth;
        }

    }

    /**
     * Ignores every key once the game has ended; playing decides between setup handling and board
     * play.
     */
    public final void handleKey(int key) {
        System.out.println(" whichS " + screenState);

        if (!ended) {
            switch (key) {
                case -1: // UP
                case Canvas.KEY_NUM2:
                    if (!playing) {
                        if (screenState == 3) {
                            // hintOption stays between 0 and 1; pressing up at 0 sets
                            // HoneyBeeCanvas.topAdHighlighted instead.
                            if (hintOption > 0) {
                                hintOption--;
                                HoneyBeeCanvas.topAdHighlighted = false;
                                HoneyBeeCanvas.bottomAdHighlighted = false;
                            } else {
                                HoneyBeeCanvas.topAdHighlighted = true;
                                HoneyBeeCanvas.bottomAdHighlighted = false;
                            }
                        } else if (screenState == 2) {
                            HoneyBeeCanvas.topAdHighlighted = true;
                            HoneyBeeCanvas.bottomAdHighlighted = false;
                        }
                    } else if (turn == 1) {
                        // The cursor stays within rows 0 to 7; pressing up on row 0 sets
                        // HoneyBeeCanvas.topAdHighlighted.
                        if (cursorRow > 0) {
                            cursorRow--;
                            HoneyBeeCanvas.topAdHighlighted = false;
                            HoneyBeeCanvas.bottomAdHighlighted = false;
                        } else {
                            HoneyBeeCanvas.topAdHighlighted = true;
                            HoneyBeeCanvas.bottomAdHighlighted = false;
                        }
                    }
                    break;

                case -2: // DOWN
                case Canvas.KEY_NUM8:
                    if (!playing) {
                        if (screenState == 3) {
                            if (hintOption <= 0) {
                                hintOption++;
                                HoneyBeeCanvas.topAdHighlighted = false;
                                HoneyBeeCanvas.bottomAdHighlighted = false;
                            } else {
                                HoneyBeeCanvas.topAdHighlighted = false;
                                HoneyBeeCanvas.bottomAdHighlighted = true;
                            }
                        } else if (screenState == 2) {
                            HoneyBeeCanvas.topAdHighlighted = false;
                            HoneyBeeCanvas.bottomAdHighlighted = true;
                        }
                    } else if (turn == 1) {
                        // Pressing down on row 7 sets HoneyBeeCanvas.bottomAdHighlighted instead
                        // of moving.
                        if (cursorRow < 7) {
                            cursorRow++;
                            HoneyBeeCanvas.topAdHighlighted = false;
                            HoneyBeeCanvas.bottomAdHighlighted = false;
                        } else {
                            HoneyBeeCanvas.topAdHighlighted = false;
                            HoneyBeeCanvas.bottomAdHighlighted = true;
                        }
                    }
                    break;

                case -3: // LEFT
                    // Both LEFT and RIGHT toggle between 12 and 13; NUM4 and NUM6 enter below the
                    // toggle, so they leave the mode unchanged.
                    if (screenState == 2) {
                        if (modeOption == 12) {
                            modeOption = 13;
                        } else if (modeOption == 13) {
                            modeOption = 12;
                        }
                    }
                    HoneyBeeCanvas.topAdHighlighted = false;
                    HoneyBeeCanvas.bottomAdHighlighted = false;
                    // fall through

                case Canvas.KEY_NUM4:
                    if (!playing) {
                        // The theme index stays between 0 and 3, matching the four-entry colour
                        // arrays.
                        if (screenState == 1 && comboIndex > 0) {
                            comboIndex--;
                        }
                    } else if (turn == 1 && cursorCol > 0) {
                        cursorCol--;
                    }
                    break;

                case 32: // the canvas's select code
                case Canvas.KEY_NUM5:
                case -5:
                    if (!playing) {
                        // Setup runs through screenState 1 (theme), 2 (mode: 12 timed, 13
                        // untimed), 3 (hints: hintOption 0 yes, 1 no) and then 4.
                        if (screenState == 1) {
                            // loadImages fills only the first combo's 8 slots, which every
                            // theme draws with; the theme picks the board and cursor colours.
                            int imageIndex = 0;
                            // Slots 0 to 7 become tile, user blink, user piece, computer piece,
                            // computer blink and the three flip frames, in the order loadImages
                            // filled them.
                            tileImage = comboImages[imageIndex++];
                            humanBlinkImage = comboImages[imageIndex++];
                            humanPiece = comboImages[imageIndex++];
                            computerPiece = comboImages[imageIndex++];
                            computerBlinkImage = comboImages[imageIndex++];
                            flipFrame1 = comboImages[imageIndex++];
                            flipFrame2 = comboImages[imageIndex++];
                            flipFrame3 = comboImages[imageIndex];
                            boardColor = boardColors[comboIndex];
                            cursorColor = cursorColors[comboIndex];
                            // The cell size taken from the tile is what paint and handlePointer
                            // use for the grid.
                            cellWidth = tileImage.getWidth();
                            cellHeight = tileImage.getHeight();
                            screenState = 2;
                        } else if (screenState == 2) {
                            // Mode 13 leaves timed false.
                            if (modeOption == 12) {
                                timed = true;
                            }
                            screenState = 3;
                            hintOption = 0;
                        } else if (screenState == 3) {
                            if (hintOption == 0) {
                                showHints = true;
                            }
                            setupDone = true;
                            playSound(1, boneSound);
                            screenState = 4;
                        }
                    } else if (turn == 1 && !ended) {
                        // A legal user move needs the mark 0 at the cursor; the new piece is 2
                        // (turn + 1) and countFlips turns the bracketed computer pieces to 2.
                        if (isValidMove(turn, cursorRow, cursorCol)) {
                            System.out.println("inside condition valid move true");
                            board[cursorRow][cursorCol] = (short) (turn + 1);
                            int flips = countFlips(cursorRow, cursorCol, 3, 2);
                            System.out.println("  ncoin  " + flips);
                            if (flips > 0) {
                                countPieces();
                                playerFlipping = true;
                                playSound(1, boneSound);
                                if (flips >= 6) {
                                    playerBonus = true;
                                    playerBonusTime = System.currentTimeMillis();
                                }
                            }
                            // A user move answers the computer's pass, so a later pass by the user
                            // no longer counts as both passing.
                            if (computerPassed) {
                                computerPassed = false;
                            }
                            // The user's marks are dropped and the computer's replies marked, and
                            // lastMoveTime starts the computer's 1400 ms delay.
                            clearMoves(1);
                            countValidMoves(2, 3);
                            turn = turn % 2 + 1;
                            lastMoveTime = System.currentTimeMillis();
                        } else {
                            // An illegal cell only plays the ammo sound; no state changes.
                            playSound(1, ammoSound);
                        }
                    }
                    break;

                case -4: // RIGHT
                    if (screenState == 2) {
                        if (modeOption == 12) {
                            modeOption = 13;
                        } else if (modeOption == 13) {
                            modeOption = 12;
                        }
                    }
                    HoneyBeeCanvas.topAdHighlighted = false;
                    HoneyBeeCanvas.bottomAdHighlighted = false;
                    // fall through

                case Canvas.KEY_NUM6:
                    if (!playing) {
                        // Theme index capped at 3.
                        if (screenState == 1 && comboIndex < 3) {
                            comboIndex++;
                        }
                    } else if (turn == 1 && cursorCol < 7) {
                        cursorCol++;
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing unless it is the computer's turn, 1400 ms have passed since lastMoveTime, the
     * game has not ended and no user pass message is showing; host.refresh is called in every
     * case.
     */
    final void computerMove() {
        switch (turn) {
            case 2:
                if (System.currentTimeMillis() > lastMoveTime + 1400L && !ended && !playerPassShown) {
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 8; col++) {
                            scratchBoard[row][col] = board[row][col];
                        }

                    }

                    // score every legal computer move on a scratch copy of the board
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 8; col++) {
                            moveScores[row][col] = -50000;
                            // Only cells marked 1 are tried; every other cell keeps the -50000
                            // score.
                            if (validMoves[row][col] == 1) {
                                scratchBoard[row][col] = 3;
                                int opponent = 2;
                                int own = 3;
                                // Directions 1 to 8 step up, down, left, right, up-left, up-right,
                                // down-left and down-right, the same numbering scanDirection and
                                // countDirection use.
                                int direction = 1;
                                int r = row;
                                int c = col;
                                while (direction <= 8) {
                                    do {
                                        if (r < 0 || c < 0 || r >= 8 || c >= 8) {
                                            break;
                                        }
                                        switch (direction) {
                                            case 1:
                                                r--;
                                                break;

                                            case 2:
                                                r++;
                                                break;

                                            case 3:
                                                c--;
                                                break;

                                            case 4:
                                                c++;
                                                break;

                                            case 5:
                                                c--;
                                                r--;
                                                break;

                                            case 6:
                                                c++;
                                                r--;
                                                break;

                                            case 7:
                                                c--;
                                                r++;
                                                break;

                                            case 8:
                                                c++;
                                                r++;
                                                break;
                                        }
                                        if (r < 0 || c < 0 || r >= 8 || c >= 8 || scratchBoard[r][c] == -1) {
                                            break;
                                        }
                                        // User pieces on the line are collected; the line closes
                                        // only at a computer piece on the real board, and then the
                                        // collected cells become computer pieces on the scratch
                                        // copy.
                                        if (scratchBoard[r][c] == opponent) {
                                            cellStack.push(new Cell(r, c));
                                        } else if (board[r][c] == own) {
                                            while (!cellStack.empty()) {
                                                Cell cell = (Cell) cellStack.pop();
                                                scratchBoard[cell.row][cell.col] = (short) own;
                                            }
                                            break;
                                        }
                                    } while (true);
                                    // Cells stacked on a line that ended open are dropped before
                                    // the next direction. cellStack is shared with scanDirection
                                    // and countDirection, which expect it to be empty.
                                    while (!cellStack.empty()) {
                                        cellStack.pop();
                                    }
                                    direction++;
                                    r = row;
                                    c = col;
                                }
                                // A computer cell adds 1 and then subtracts 1, a user cell
                                // subtracts 1 and an empty cell counts nothing, so the score is
                                // minus the user's piece count after the move; a move leaving the
                                // user 7 pieces scores -7.
                                int score = 0;
                                for (int scanRow = 0; scanRow < 8; scanRow++) {
                                    for (int scanCol = 0; scanCol < 8; scanCol++) {
                                        if (scratchBoard[scanRow][scanCol] == 3) {
                                            score++;
                                        }
                                        if (scratchBoard[scanRow][scanCol] > 1) {
                                            score--;
                                        }
                                    }

                                }

                                // corners are favoured, cells next to corners avoided
                                if (row == 0 && (col == 0 || col == 7) || row == 7 && (col == 0 || col == 7)) {
                                    score += 500;
                                }
                                // Edge cells next to a corner are penalised here, and the diagonal
                                // neighbours of corners below.
                                if (row == 0 && (col == 1 || col == 6) || row == 1 && (col == 0 || col == 7) || row == 6 && (col == 0 || col == 7) || row == 7 && (col == 1 || col == 6)) {
                                    score -= 500;
                                }
                                if (row == 1 && (col == 1 || col == 6) || row == 6 && (col == 1 || col == 6)) {
                                    score -= 500;
                                }
                                moveScores[row][col] = score;
                                // Restores the scratch copy so the next candidate starts from the
                                // real board.
                                for (int copyRow = 0; copyRow < 8; copyRow++) {
                                    for (int copyCol = 0; copyCol < 8; copyCol++) {
                                        scratchBoard[copyRow][copyCol] = board[copyRow][copyCol];
                                    }

                                }

                            }
                        }

                    }

                    // Starting best at the (0,0) score with a count of 0 works because the loop
                    // visits (0,0) again and counts it as the first tie; three moves tied at -5
                    // give bestCount 3, and best stays -50000 only when no cell was legal.
                    int best = moveScores[0][0];
                    int bestCount = 0;
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 8; col++) {
                            if (best < moveScores[row][col]) {
                                best = moveScores[row][col];
                                bestCount = 1;
                            } else if (best == moveScores[row][col]) {
                                bestCount++;
                            }
                        }

                    }

                    boolean found = false;
                    if (best != -50000) {
                        // pick one of the equally best moves at random
                        int pick = Math.abs(random.nextInt()) % bestCount + 1;
                    loop:
                        for (int row = 0; row < 8; row++) {
                            for (int col = 0; col < 8; col++) {
                                if (moveScores[row][col] != best || --pick > 0) {
                                    continue;
                                }
                                cursorRow = row;
                                cursorCol = col;
                                found = true;
                                break loop;
                            }

                        }

                    }
                    if (found) {
                        // The chosen cell is checked against the mark 1 before the piece is placed
                        // and the user pieces flipped.
                        if (isValidMove(turn, cursorRow, cursorCol)) {
                            board[cursorRow][cursorCol] = 3;
                            int flips = countFlips(cursorRow, cursorCol, 2, 3);
                            if (flips > 0) {
                                countPieces();
                                computerFlipping = true;
                                playSound(1, boneSound);
                                if (flips >= 6) {
                                    computerBonus = true;
                                    computerBonusTime = System.currentTimeMillis();
                                }
                            }
                            // The computer's move answers the user's pass.
                            if (playerPassed) {
                                playerPassed = false;
                            }
                        }
                    } else if (emptyCells > 0) {
                        passMessageTime = System.currentTimeMillis();
                        computerPassLine1 = "I pass.";
                        computerPassLine2 = "It's your turn.";
                        computerPassShown = true;
                        computerPassed = true;
                    }
                    // The computer's marks are dropped and the user's replies marked; the returned
                    // count decides whose turn follows.
                    clearMoves(2);
                    // With no user move the turn stays 2, so the computer plays again;
                    // lastMoveTime is pushed 1300 ms past the message, so that move comes at least
                    // 2700 ms after it and also waits for the message to clear.
                    if (countValidMoves(3, 2) <= 0) {
                        if (emptyCells > 0) {
                            playerPassLine1 = "You have no legal";
                            playerPassLine2 = "moves.You must PASS.";
                            playerPassShown = true;
                            playerPassed = true;
                            passMessageTime = System.currentTimeMillis();
                            lastMoveTime = passMessageTime + 1300L;
                        }
                    } else {
                        turn = turn % 2 + 1;
                    }
                }
                break;
        }
        host.refresh();
    }

    /**
     * Recounts all three tallies from the whole board, so the scores and emptyCells always match
     * the board after a move.
     */
    private void countPieces() {
        int human = 0;
        int computer = 0;
        int empty = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (board[row][col] == 3) {
                    computer++;
                } else if (board[row][col] == 2) {
                    human++;
                } else if (board[row][col] == -1) {
                    empty++;
                }
            }

        }

        computerScore = computer;
        playerScore = human;
        emptyCells = empty;
    }

    /**
     * Removes only marks equal to player - 1: player 1 removes the user's 0 marks, player 2 the
     * computer's 1 marks, leaving the other side's untouched.
     */
    private void clearMoves(int player) {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (validMoves[row][col] == player - 1) {
                    validMoves[row][col] = -1;
                }
            }

        }

    }

    /**
     * Reads only the precomputed marks: player 1 needs a 0 at the cell, player 2 a 1.
     */
    private boolean isValidMove(int player, int row, int col) {
        if (validMoves[row][col] == player - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * From each own piece, scans all eight directions and marks each empty cell reached past at
     * least one opponent piece with own - 2 (0 for the user, 1 for the computer), then counts the
     * marked cells, so a cell reachable several ways counts once. It adds to existing marks; the
     * play paths clear the mover's marks before each call, so at most one side's marks are
     * present.
     */
    private int countValidMoves(int opponent, int own) {
        int count = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (board[row][col] == own) {
                    scanDirection(row, col, opponent, own, (short) 1);
                    scanDirection(row, col, opponent, own, (short) 2);
                    scanDirection(row, col, opponent, own, (short) 3);
                    scanDirection(row, col, opponent, own, (short) 4);
                    scanDirection(row, col, opponent, own, (short) 6);
                    scanDirection(row, col, opponent, own, (short) 8);
                    scanDirection(row, col, opponent, own, (short) 5);
                    scanDirection(row, col, opponent, own, (short) 7);
                }
            }

        }

        short moveMark = (short) (own - 2);
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (validMoves[row][col] == moveMark) {
                    count++;
                }
            }

        }

        return count;
    }

    /**
     * The stack only counts opponent pieces passed, so the same placeholder Cell is pushed each
     * time; an empty cell after at least one of them is marked as a move, while the edge, an own
     * piece or an empty cell right next to the start ends the scan with no mark. The stack is
     * emptied before returning, and the result tells whether a cell was marked.
     */
    private boolean scanDirection(int row, int col, int opponent, int own, short direction) {
        boolean found = false;
        Cell cell = new Cell();
        int r = row;
        int c = col;
        do {
            if (r < 0 || c < 0 || r >= 8 || c >= 8) {
                break;
            }
            switch (direction) {
                case 1:
                    r--;
                    break;

                case 2:
                    r++;
                    break;

                case 3:
                    c--;
                    break;

                case 4:
                    c++;
                    break;

                case 5:
                    c--;
                    r--;
                    break;

                case 6:
                    c++;
                    r--;
                    break;

                case 7:
                    c--;
                    r++;
                    break;

                case 8:
                    c++;
                    r++;
                    break;
            }
            if (r < 0 || c < 0 || r >= 8 || c >= 8) {
                break;
            }
            if (board[r][c] == -1) {
                if (!cellStack.empty()) {
                    found = true;
                    validMoves[r][c] = (short) (own - 2);
                }
                break;
            }
            if (board[r][c] == opponent) {
                cellStack.push(cell);
            } else if (board[r][c] == own) {
                break;
            }
        } while (true);
        while (!cellStack.empty()) {
            cellStack.pop();
        }
        return found;
    }

    /**
     * Sums the flips of all eight directions; from the opening, a user piece at (2,3) flips only
     * (3,3) going down, so it returns 1.
     */
    private int countFlips(int row, int col, int opponent, int own) {
        return countDirection(row, col, opponent, own, (short) 1) + countDirection(row, col, opponent, own, (short) 2) + countDirection(row, col, opponent, own, (short) 3) + countDirection(row, col, opponent, own, (short) 4) + countDirection(row, col, opponent, own, (short) 6) + countDirection(row, col, opponent, own, (short) 8) + countDirection(row, col, opponent, own, (short) 5) + countDirection(row, col, opponent, own, (short) 7);
    }

    /**
     * Collects opponent cells along the line; reaching an own piece turns each of them to own on
     * board, marks it in flipMarks for the animation and counts it, while reaching the edge or an
     * empty cell flips nothing and returns 0.
     */
    private int countDirection(int row, int col, int opponent, int own, short direction) {
        int r = row;
        int c = col;
        int count = 0;
        while (r >= 0 && c >= 0 && r < 8 && c < 8) {
            switch (direction) {
                case 1:
                    r--;
                    break;

                case 2:
                    r++;
                    break;

                case 3:
                    c--;
                    break;

                case 4:
                    c++;
                    break;

                case 5:
                    c--;
                    r--;
                    break;

                case 6:
                    c++;
                    r--;
                    break;

                case 7:
                    c--;
                    r++;
                    break;

                case 8:
                    c++;
                    r++;
                    break;
            }
            if (r < 0 || c < 0 || r >= 8 || c >= 8 || board[r][c] == -1) {
                break;
            }
            if (board[r][c] == opponent) {
                cellStack.push(new Cell(r, c));
            } else if (board[r][c] == own) {
                while (!cellStack.empty()) {
                    Cell cell = (Cell) cellStack.pop();
                    flipMarks[cell.row][cell.col] = (short) own;
                    board[cell.row][cell.col] = (short) own;
                    count++;
                }
                break;
            }
        }
        while (!cellStack.empty()) {
            cellStack.pop();
        }
        return count;
    }

    /**
     * Forwards the key only while the game has not ended.
     */
    public final void handleKeyIfActive(int key) {
        if (!ended) {
            handleKey(key);
        }
    }

    /**
     * Both MIDI players are realized and prefetched up front so later starts have their resources
     * ready; a failure on the first skips the second, and a player left null makes its playSound
     * call throw inside that method's try, where it is only printed.
     */
    final void loadSounds() {
        try {
            ammoSound = Manager.createPlayer(getClass().getResourceAsStream("/ammo.mid"), "audio/midi");
            ammoSound.setLoopCount(1);
            ammoSound.realize();
            ammoSound.prefetch();
            boneSound = Manager.createPlayer(getClass().getResourceAsStream("/bone.mid"), "audio/midi");
            boneSound.setLoopCount(1);
            boneSound.realize();
            boneSound.prefetch();
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("MediaException in my sound ==>" + exception);
        }
    }

    /**
     * Stops, rewinds to the start and plays once, so a sound triggered again while playing
     * restarts from the beginning.
     */
    private void playSound(int mode, Player player) {
        if (soundEnabled == 1) {
            try {
                player.stop();
                player.setMediaTime(0L);
                player.setLoopCount(1);
                player.start();
            } catch (Exception exception) {
                System.out.println("play ex ==> " + exception);
            }
        }
    }

    /**
     * Reason 0 is a full board, 1 the end of time and 2 both sides passing; case 2 sets the note
     * and falls through to the score comparison. A win of 40 to 24 sends a margin of 16 to the
     * host, while time running out always counts as a loss whatever the score.
     */
    private void endGame(int reason) {
        switch (reason) {
            case 2:
                passNote = "Both players passed.";

            case 0:
                if (playerScore == computerScore) {
                    resultImage = gameOverImage;
                    resultText = "It's a draw.";
                } else if (playerScore < computerScore) {
                    resultImage = gameOverImage;
                    resultText = "Sorry, you lost.";
                } else {
                    resultImage = wellDoneImage;
                    resultText = "You won the game.";
                    winMargin = playerScore - computerScore;
                    host.setQualifyingScore(winMargin);
                }
                break;

            case 1:
                resultImage = timeUpImage;
                resultText = "Sorry, you lost.";
                break;
        }
        // ended blocks further key input and starts the overlay frame count in paint.
        ended = true;
        playing = true;
    }

}
