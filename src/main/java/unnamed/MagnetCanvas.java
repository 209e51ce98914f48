/*
 * Runs a block-matching puzzle game on a 176 by 208 full-screen canvas as one state machine
 * stepped from paint. Each paint call runs drawState, which reads the key flags set by keyPressed,
 * advances the current state and draws into an off-screen back buffer, then copies that buffer to
 * the screen. A Timer with a 10 ms period runs a RepaintTask built around this canvas, and run
 * re-queues itself through Display.callSerially after each repaint. The play state ties together
 * the board, the pulled block, the gauge, the fail bar and the magnet cursor, which are created
 * fresh whenever a stage starts and are shared through static fields. Menus, password entry,
 * credits, help, character selection, stage intro, loss and win screens are other values of the
 * same state field, and many transitions call resetKeys so one press is not read again by the next
 * state.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import framework.AppHost;

/**
 * State values used by drawState: 0 logo, 1 title, 2 main and options menu, 3 password entry, 4
 * credits, 5 help, 6 character select, 7 stage intro, 8 play, 9 stage advance, 10 lost, 11 won.
 * States 0, 1, 7 and 8 are tested by separate if statements, so a move into one of them from an
 * earlier state is processed in the same paint call.
 */
public final class MagnetCanvas extends FullCanvas implements Runnable {

    /**
     * Created in the constructor and started there with no delay and a 10 ms period.
     */
    public Timer timer;

    /**
     * Built with this canvas as its argument; it is the task the timer runs every 10 ms.
     */
    public RepaintTask tickTask;

    /**
     * Used only by the main menu's Exit item, which calls midlet.exit(); it is not assigned in
     * this class, so it has to be set from outside before that item is chosen.
     */
    public Main midlet;

    // used to schedule serial repaints
    private Display display = null;

    // shared random number generator
    public static Random random = new Random();

    // both of these variables are required to be able to draw in the
    // back buffer. the first is an image to draw on, and the second
    // is the graphics object for that image.
    public Graphics backBufferGraphics;
    /**
     * Fixed at 176 by 208 pixels, the size every full-screen fill and clip in drawState assumes;
     * paint copies it to the screen at (0,0) after each state update.
     */
    public Image backBuffer;

    // the finite state machine is coded directly into the paint method.
    // the following variable is the state for the 
    // finite state machine.
    public static int state;

    // counts frames on the logo and title screens
    public int frameCounter;

    // index of the password digit being edited
    public int digitIndex;

    // keypress flags. when the keypress happens, the keyPressed method
    // flips some of these booleans. in the paint
    // methods, those booleans trigger certain functions.
    public static boolean upPressed, downPressed, leftPressed, rightPressed, firePressed, restartRequested;
    /**
     * Holds the result of board.pushItems after the last failed match; false sends play to the
     * lost screen at the end of that same frame. Leaving the lost or won screen and a restart from
     * the pause menu all set it back to true.
     */
    public static boolean moveAllowed = true;

    /**
     * Rebuilt for each stage in state 7 from stageSetups; state 8 also queries columns through the
     * static ColumnStack.isColumnFilled for magnet moves and the stage-clear test.
     */
    public static ColumnStack board;
    /**
     * Recreated with each stage; while it is active no new block can be pulled and the stage
     * cannot count as cleared.
     */
    public static SlidingBlock pulledBlock;

    /**
     * Starts as a no-argument instance and is replaced in state 7 by one built from stageSetups;
     * its full flag, values and allEqual test are read statically through BlockStack.
     */
    public static BlockStack gauge = new BlockStack();

    // counts failed matches; when it is full the game is lost
    public static ProgressBar failBar;

    // cursor that selects the column to pull a block from
    public static Scroller magnet;

    // main menu and options menu selections, and the current menu level
    public static int menuIndex = 0;
    /**
     * The options submenu uses 0 (sound) and 1 (exit); the pause menu also uses -1 for Continue,
     * and state 7 sets -1 so the pause menu opens with Continue highlighted.
     */
    public static int optionIndex = 0;
    /**
     * 0 shows the main menu and 1 the options submenu; up, down and fire in state 2 act on
     * menuIndex or optionIndex according to this value.
     */
    public static int menuLevel = 0;

    // scroll offset for the credits, help and transition screens
    public static int creditsY;

    /**
     * The logo is drawn only in state 0; the title image is the backdrop for the title, menu and
     * password screens.
     */
    public Image logoImage;
    public Image titleImage;

    public boolean hasHint = true;
    /**
     * Toggled from the options menu and the pause menu; it is checked before each Sound is
     * created, so turning it off skips building the effect as well as playing it.
     */
    public boolean soundOn = true;
    /**
     * Set only by key 0 while state is 8; while true, state 8 skips every game update but still
     * draws the board, runs the win and loss checks, and draws the pause menu on top.
     */
    public boolean pauseMenuOpen = false;

    // interface frames and backgrounds for both worlds
    public Image interfaceDayImage;
    /**
     * Frame overlays drawn last over the play screen; worldIndex 0 picks the day image of each
     * pair and 1 the night image.
     */
    public Image interfaceNightImage;

    public Image backgroundDayImage;
    public Image backgroundNightImage;

    public static Image elementsImage;

    /**
     * Flipped each time the title screen's frameCounter passes 50, so the prompt turns on or off
     * every 51 paint calls.
     */
    public boolean blinkOn = true;

    // current stage and sub-stage
    public static int stageX = 0;
    public static int stageY = 0;

    /**
     * Sprite sheets for drawAnimation, cut into 45 by 34 pixel cells: animPosition picks the
     * column and phase picks the row.
     */
    public Image animDayImage;
    public Image animNightImage;

    /**
     * Frame column of the side animation, moving between 0 and 3.
     */
    public int animPosition = 0;
    /**
     * Row of the side animation: 3 is idle with a wait between plays, 2 plays after a successful
     * match, 1 after a failed match, and 0 loops while the board or the fail bar is nearly full.
     */
    public int phase = 3;
    /**
     * Step direction of animPosition, +1 going forward and -1 coming back.
     */
    public int animDirection;

    /**
     * Counts drawAnimation calls between frame steps; a step happens when it has reached 2, so the
     * frame moves once every three calls.
     */
    public int phaseTicks = 0;
    /**
     * Idle wait counter for phase 3; frames only start moving once it reaches 100.
     */
    public int pauseTicks = 0;

    /**
     * Set when the animation comes back to frame 0 while moving backward, marking the end of one
     * forward-and-back play.
     */
    public boolean turnAround = false;

    /**
     * Character images are drawn through 62 by 90 pixel clip windows; the screens choose a cell by
     * offsetting the image by multiples of 62 across and 90 down.
     */
    public Image dogImage;
    public Image catImage;
    public Image charSelectImage;

    /**
     * 0 or 1; picks the dog or cat, the day or night images, the play background colour and the
     * first index of passwordTable.
     */
    public int worldIndex = 0;

    /**
     * True when the password cursor has moved off either end of the four digits; up and down then
     * do nothing and fire returns to the main menu.
     */
    public static boolean digitLocked = false;

    // setup values for each stage and sub-stage, passed to the board
    public static final int[][][] stageSetups
            = {
                {{3, 3}, {4, 3}, {5, 3}},
                {{4, 4}, {5, 4}, {6, 4}},
                {{5, 5}, {6, 5}, {7, 5}},
                {{6, 6}, {7, 6}, {8, 6}},
                {{7, 7}, {8, 7}, {9, 7}},
                {{8, 8}, {9, 8}, {10, 8}}
            };

    /**
     * Indexed [worldIndex][stageX] to give four digits; state 3 compares the entered digits
     * against every entry, and stage intros with stageY 0 show the entry for the stage being
     * started. Each world row has six entries, matching the six stageX rows of stageSetups.
     */
    public static final int[][][] passwordTable
            = {
                {{1, 1, 3, 8}, {1, 9, 8, 1}, {9, 0, 0, 0}, {7, 4, 7, 5}, {4, 2, 0, 1}, {1, 1, 1, 1}},
                {{1, 1, 4, 8}, {1, 9, 7, 1}, {9, 0, 1, 0}, {7, 4, 8, 5}, {4, 2, 1, 1}, {1, 1, 5, 1}}
            };

    /**
     * Digits entered on the password screen, each kept between 0 and 9 by the wrap-around in state
     * 3.
     */
    public static int[] passwordDigits = {0, 0, 0, 0};

    // sound effect data for a match and for a failed match
    public byte[] successSoundData
            = {2, 74, 58, 64, 4, 0, 13, 36, 69, -120, 52, -60, -106, 96, 0};

    /**
     * Passed with a format argument of 1 to the Nokia Sound constructor and played once on a
     * failed match; the success array is used the same way when a full gauge matches.
     */
    public byte[] failSoundData
            = {2, 74, 58, 64, 4, 0, 9, 36, -126, -52, 44, -64, 0};

    /**
     * Replaced by a new Sound object each time an effect plays.
     */
    public Sound sound;

    /**
     * Builds the back buffer, loads every image, puts the machine on the logo screen and starts
     * the timer; nothing is drawn until the first paint call.
     */
    public MagnetCanvas(Display dis) {
        display = dis;
        backBuffer = Image.createImage(176, 208);
        backBufferGraphics = backBuffer.getGraphics();

        // load all the images
        try {
            // An IOException on any load skips the rest of this block and only prints the message,
            // leaving that image and every later one in the list null.
            logoImage = Image.createImage("/orama.png");
            interfaceDayImage = Image.createImage("/interface_d.png");
            interfaceNightImage = Image.createImage("/interface_c.png");

            animDayImage = Image.createImage("/ani_d.png");
            animNightImage = Image.createImage("/ani_c.png");

            backgroundDayImage = Image.createImage("/background_d.png");
            backgroundNightImage = Image.createImage("/background_c.png");
            elementsImage = Image.createImage("/elements.png");
            titleImage = Image.createImage("/title.png");

            dogImage = Image.createImage("/dog.png");
            catImage = Image.createImage("/cat.png");
            charSelectImage = Image.createImage("/char_sel.png");

        } catch (IOException ex) {
            System.out.println("oops: " + ex.toString());
        }

        // start on the logo screen
        state = 0;
        // Both counters start at zero so the logo runs its full count and the password cursor
        // starts on the first digit.
        frameCounter = 0;

        digitIndex = 0;

        timer = new Timer();
        // The timer starts the task at once, so it can run before the constructor returns.
        tickTask = new RepaintTask(this);

        // tick every 10 ms
        timer.schedule(tickTask, 0, 10);


    }

    // run the state machine into the back buffer, then draw the
    // back buffer to the screen.

    public final void paint(Graphics g) {

        // drawState writes only to backBufferGraphics, never to g, so the state must be fully
        // advanced and drawn before the copy below puts the result on screen.
        drawState(g);

        // this draws the back buffer to the screen.
        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    // this is the switch board for my main game loop.  The program flips the
    // integer value for state when various flags are set.
    private void drawState(Graphics g) {

        //----- display logo before main screen -------
        if (state == 0) {

            // draws the logo
            backBufferGraphics.drawImage(logoImage, 0,
                    0, Graphics.TOP | Graphics.LEFT);

            // The logo lasts 101 paint calls unless fire is pressed, so its duration follows the
            // repaint rate rather than a clock.
            frameCounter++;

            // State 1 is tested by a separate if just below, so the title screen is drawn in this
            // same call right after the switch.
            if (frameCounter > 100 || firePressed) {
                state = 1;
                frameCounter = 0;

                // Starting from stage 1-1 makes state 7 skip its intro when Start Game is chosen.
                stageX = 0;
                stageY = 0;

                resetKeys();
            }


        }


        // this is the main title screen.  its only function is to
        // draw blinking text that says 'Press 5'.
        if (state == 1) {

            backBufferGraphics.drawImage(titleImage, 0,
                    0, Graphics.TOP | Graphics.LEFT);

            //------ animate the blinking on and off -----------
            frameCounter++;

            // When the counter reaches 51 it resets and the prompt flips, giving equal on and off
            // spans of 51 calls each.
            if (frameCounter > 50) {
                frameCounter = 0;
                blinkOn = !blinkOn;
            }

            // only draw the text while blinkOn is set
            if (blinkOn) {
                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("Press 5/Fire", 5,
                        180, Graphics.BASELINE | Graphics.LEFT);

            }

            // State 2 is another separate if, so the menu draws in this same call; resetKeys stops
            // this press from also selecting Start Game.
            if (firePressed) {
                state = 2;
                resetKeys();

            }
        }


        // draw the main menu and the options submenu
        if (state == 2) {

            //---- draw the title background -----		
            backBufferGraphics.drawImage(titleImage, 0,
                    0, Graphics.TOP | Graphics.LEFT);

            // first level menu
            if (menuLevel == 0) {

                // menu box
                backBufferGraphics.setColor(0, 0, 0);
                // The box covers the six rows drawn below.
                backBufferGraphics.fillRect(20, 60, 136, 130);
                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawRect(20, 60, 136, 130);

                // highlight the main menu item the player currently has
                // selected. this means, the player would see this and hit
                // fire to select it.
                if (menuIndex == 0) {
                    backBufferGraphics.setColor(255, 255, 0);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                }
                backBufferGraphics.drawString("Start Game", 88,
                        80, Graphics.BASELINE | Graphics.HCENTER);

                // Rows sit 20 pixels apart from baseline 80 to 180 in the order of menuIndex 0 to
                // 5; a new item needs a new row, a larger bound for down and a fire branch.
                if (menuIndex == 1) {
                    backBufferGraphics.setColor(255, 255, 0);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                }
                backBufferGraphics.drawString("Password", 88,
                        100, Graphics.BASELINE | Graphics.HCENTER);

                if (menuIndex == 2) {
                    backBufferGraphics.setColor(255, 255, 0);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                }
                backBufferGraphics.drawString("Options", 88,
                        120, Graphics.BASELINE | Graphics.HCENTER);

                if (menuIndex == 3) {
                    backBufferGraphics.setColor(255, 255, 0);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                }
                backBufferGraphics.drawString("Credits", 88,
                        140, Graphics.BASELINE | Graphics.HCENTER);

                if (menuIndex == 4) {
                    backBufferGraphics.setColor(255, 255, 0);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                }
                backBufferGraphics.drawString("Help", 88,
                        160, Graphics.BASELINE | Graphics.HCENTER);

                if (menuIndex == 5) {
                    backBufferGraphics.setColor(255, 255, 0);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                }
                backBufferGraphics.drawString("Exit", 88,
                        180, Graphics.BASELINE | Graphics.HCENTER);

            }


            if (menuLevel == 1) {



                backBufferGraphics.setColor(0, 0, 0);
                // Smaller box for the two options rows.
                backBufferGraphics.fillRect(20, 70, 136, 70);
                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawRect(20, 70, 136, 70);


                // The first option's label shows the current sound setting; both branches
                // highlight it the same way when optionIndex is 0.
                if (soundOn == true) {

                    if (optionIndex == 0) {
                        backBufferGraphics.setColor(255, 255, 0);
                    } else {
                        backBufferGraphics.setColor(255, 255, 255);
                    }

                    backBufferGraphics.drawString("Sound On", 88,
                            100, Graphics.BASELINE | Graphics.HCENTER);
                } else {
                    if (optionIndex == 0) {
                        backBufferGraphics.setColor(255, 255, 0);
                    } else {
                        backBufferGraphics.setColor(255, 255, 255);
                    }

                    backBufferGraphics.drawString("Sound Off", 88,
                            100, Graphics.BASELINE | Graphics.HCENTER);
                }

                if (optionIndex == 1) {
                    backBufferGraphics.setColor(255, 255, 0);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                }

                backBufferGraphics.drawString("Exit", 88,
                        120, Graphics.BASELINE | Graphics.HCENTER);

            }



            // Up stops at index 0 in either menu; the flag is cleared here so one press moves one
            // row.
            if (upPressed) {
                if (menuLevel == 0) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    }
                } else {
                    if (optionIndex > 0) {
                        optionIndex--;
                    }
                }

                upPressed = false;
            }

            if (downPressed) {
                if (menuLevel == 0) {
                    // Bound 5 matches the six main menu rows; the options submenu stops at 1.
                    if (menuIndex < 5) {
                        menuIndex++;
                    }
                } else {
                    if (optionIndex < 1) {
                        optionIndex++;
                    }
                }
                downPressed = false;
            }

            // Fire acts on the highlighted row of whichever menu level is showing and is cleared
            // afterwards.
            if (firePressed) {
                if (menuLevel == 0) {
                    // this is the main menu
                    if (menuIndex == 0) {
                        // State 6 sits in the same else-if chain as state 2, so character
                        // selection first draws on the next paint call.
                        state = 6;
                    }
                    if (menuIndex == 1) {
                        state = 3;
                    }
                    if (menuIndex == 2) {
                        // options go to the next menu level
                        menuLevel = 1;
                    }
                    if (menuIndex == 3) {
                        state = 4;  // credits
                        // creditsY drives the curtain scroll of the credits and help screens, so
                        // it restarts at 0 on entry.
                        creditsY = 0;
                    }

                    if (menuIndex == 4) {
                        state = 5;  // help
                        creditsY = 0;
                    }

                    if (menuIndex == 5) {
                        // Exits through the midlet reference; it must have been set for this to
                        // work.
                        midlet.exit();
                    }

                } else {
                    // options menu
                    if (optionIndex == 0) {
                        // Only the flag changes; the label above reflects it on the next draw.
                        soundOn = !soundOn;
                    }

                    if (optionIndex == 1) {
                        // Returns to the main menu without changing menuIndex, so Options stays
                        // highlighted.
                        menuLevel = 0;
                    }
                }

                firePressed = false;
            }


            } 
            else if (state == 3) {
                // password screen

                backBufferGraphics.drawImage(titleImage, 0,
                        0, Graphics.TOP | Graphics.LEFT);
                
                // Example: from digit 0, left makes digitIndex -1 and locks the cursor; left again
                // unlocks it on digit 0. From digit 3, right makes 4 and locks; right again
                // returns to 3. A left press while locked off the right end also lands on digit 0.
                if (leftPressed) {


                    if (digitLocked == false) {
                        digitIndex--;
                        if (digitIndex < 0) {
                            digitLocked = true;
                        }
                    } else {
                        digitLocked = false;
                        digitIndex = 0;
                    }

                    leftPressed = false;

                }

                // Right only locks when the index reaches exactly 4, the count of password digits.
                if (rightPressed) {

                    if (digitLocked == false) {
                        digitIndex++;
                        if (digitIndex == 4) {
                            digitLocked = true;
                        }
                    } else {
                        digitLocked = false;
                        digitIndex = 3;
                    }

                    rightPressed = false;
                }

                // Up wraps 9 to 0 on the selected digit; it is ignored while locked so digitIndex,
                // then -1 or 4, never indexes the array.
                if (upPressed) {
                    if (digitLocked == false) {
                        passwordDigits[digitIndex]++;
                        if (passwordDigits[digitIndex] == 10) {
                            passwordDigits[digitIndex] = 0;
                        }
                    }

                    upPressed = false;
                }

                if (downPressed) {
                    if (digitLocked == false) {
                        // Down wraps 0 to 9 on the selected digit.
                        passwordDigits[digitIndex]--;
                        if (passwordDigits[digitIndex] < 0) {
                            passwordDigits[digitIndex] = 9;
                        }
                    }

                    downPressed = false;
                }

                // on fire, check the entered password, or, when the cursor
                // has left the digits, return to the main menu.


                if (firePressed == true) {

                    // An unlocked fire checks the four digits against every world and stage; a
                    // locked fire leaves for the main menu.
                    if (digitLocked == false) {


                        // mismatch is reset after each entry that fails, so every entry is judged
                        // on its own four digits.
                        boolean mismatch = false;
                        boolean matchOccurred = false;

                        // iterate across each row in the password array, and check
                        // if all of the digits in there match.
                        for (int world = 0; world < 2; world++) {
                            // passwordTable[0].length bounds both worlds, so both rows must hold
                            // the same number of stages. The stageX found here later indexes
                            // stageSetups, which needs at least that many rows (6 now).
                            for (int stage = 0; stage < passwordTable[0].length; stage++) {
                                // All four digits are compared even after one differs; one
                                // difference is enough to mark the entry as not matching.
                                for (int i = 0;
                                        i < 4; i++) {
                                    if (passwordDigits[i] != passwordTable[world][stage][i]) {
                                        mismatch = true;
                                    }
                                }

                                if (mismatch == false) {
                                    matchOccurred = true;
                                } else {
                                    mismatch = false;
                                }

                                // On a match, world and stage are pushed past their bounds so both
                                // loops stop at once. Example: digits equal to passwordTable[1][2]
                                // give worldIndex 1, stageX 2 and stage 3-1. When nothing matches,
                                // no field changes and the digits stay on screen for editing.
                                if (matchOccurred) {
                                    worldIndex = world;
                                    state = 7;
                                    stageX = stage;
                                    stageY = 0;
                                    world = 2;
                                    stage = passwordTable[0].length;

                                    // Clears the back buffer to black so the intro curtain of
                                    // state 7 starts from a blank screen.
                                    this.backBufferGraphics.setColor(0, 0, 0);
                                    this.backBufferGraphics.fillRect(0, 0, 176,
                                            208);

                                }


                            }

                        }

                    } else {
                        // Leaving clears the digits and the cursor so the next visit starts at
                        // 0000 on the first digit.
                        digitLocked = false;
                        state = 2;
                        // clear the entries and return to main menu
                        passwordDigits[0] = 0;
                        passwordDigits[1] = 0;
                        passwordDigits[2] = 0;
                        passwordDigits[3] = 0;
                        digitIndex = 0;
                    }

                    // This runs before the separate state 7 test below, so the intro does not see
                    // the fire press that entered the password.
                    firePressed = false;

                } else {

                    // The digits are drawn only on calls without a fire press, so the screen keeps
                    // the previous drawing for that call.
                    BlockStack.drawMenu(backBufferGraphics, passwordDigits, digitIndex);
                }



            }
            // credits
            else if (state == 4) {

                // Grows the curtain 5 pixels per call: 0, 5, ..., 205, then 210 for one call,
                // after which it stays at 208.
                creditsY = creditsY < 208 ? creditsY + 5 : 208;

                backBufferGraphics.fillRect(0, 0, 176, creditsY);
                backBufferGraphics.setColor(0, 0, 0);
                // Black fill from the top down to creditsY; every text baseline is offset by
                // creditsY, so the lines slide down with the curtain edge and settle between
                // baseline 13 for the heading and 203 for the last line.
                backBufferGraphics.fillRect(0, 0, 176, creditsY);

                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("C R E D I T S", 88,
                        -195 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("Game Design", 88,
                        -165 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.drawString("and", 88,
                        -145 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.drawString("Programming", 88,
                        -125 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("Alex Ward", 88,
                        -105 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("Graphics", 88,
                        -75 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("Jamie Cole", 88,
                        -55 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("Sounds", 88,
                        -25 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("Robin Hale", 88,
                        -5 + creditsY, Graphics.BASELINE | Graphics.HCENTER);




                // Fire returns to the main menu and resets the scroll so the next visit slides in
                // again.
                if (firePressed) {
                    state = 2;
                    firePressed = false;
                    creditsY = 0;
                }

            } else if (state == 5) {

                // help
                creditsY = creditsY < 208 ? creditsY + 5 : 208;

                // Same curtain and sliding text as the credits screen, with left-aligned lines at
                // x 5.
                backBufferGraphics.fillRect(0, 0, 176, creditsY);
                backBufferGraphics.setColor(0, 0, 0);
                backBufferGraphics.fillRect(0, 0, 176, creditsY);

                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("H E L P", 88,
                        -195 + creditsY, Graphics.BASELINE | Graphics.HCENTER);


                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("Keys", 5,
                        -165 + creditsY, Graphics.BASELINE | Graphics.LEFT);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("Up/Down - Move magnet", 5,
                        -145 + creditsY, Graphics.BASELINE | Graphics.LEFT);

                backBufferGraphics.drawString("Fire/5 - Pull block", 5,
                        -125 + creditsY, Graphics.BASELINE | Graphics.LEFT);


                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("Problems?", 5,
                        -95 + creditsY, Graphics.BASELINE | Graphics.LEFT);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("support@", 5,
                        -75 + creditsY, Graphics.BASELINE | Graphics.LEFT);


                backBufferGraphics.drawString("gamestudio.example", 5,
                        -65 + creditsY, Graphics.BASELINE | Graphics.LEFT);


                backBufferGraphics.setColor(255, 255, 0);
                backBufferGraphics.drawString("Version", 5,
                        -35 + creditsY, Graphics.BASELINE | Graphics.LEFT);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("1.0", 5,
                        -15 + creditsY, Graphics.BASELINE | Graphics.LEFT);

                // Fire returns to the main menu with the scroll reset.
                if (firePressed) {
                    state = 2;
                    firePressed = false;
                    creditsY = 0;
                }


            } else if (state == 6) {

                // Left picks the dog world and right the cat world; the choice holds until
                // changed.
                if (leftPressed) {
                    worldIndex = 0;
                }

                if (rightPressed) {
                    worldIndex = 1;
                }

                // State 7 is a separate if below, so the intro logic runs in this same call.
                if (firePressed) {
                    state = 7;
                }

                backBufferGraphics.setClip(0, 0, 176, 208);
                backBufferGraphics.drawImage(charSelectImage, 0, 0, Graphics.LEFT | Graphics.TOP);

                // The dog is seen through a 62 by 90 window at (15,65).
                backBufferGraphics.clipRect(15, 65, 62, 90);

                if (worldIndex == 0) {
                    backBufferGraphics.drawImage(dogImage, 15, 65, Graphics.LEFT | Graphics.TOP);
                } else {
                    // Shifting the image 62 pixels left shows its second cell instead of the first
                    // in the same window, marking the unselected character.
                    backBufferGraphics.drawImage(dogImage, 15 - 62, 65, Graphics.LEFT | Graphics.TOP);
                }

                backBufferGraphics.setClip(0, 0, 176, 208);
                // The clip is reset first because clipRect only narrows the current clip; the cat
                // uses its own window at (105,75).
                backBufferGraphics.clipRect(105, 75, 62, 90);
                if (worldIndex == 1) {
                    backBufferGraphics.drawImage(catImage, 105, 75, Graphics.LEFT | Graphics.TOP);
                } else {
                    backBufferGraphics.drawImage(catImage, 105 - 62, 75, Graphics.LEFT | Graphics.TOP);
                }

                backBufferGraphics.setClip(0, 0, 176, 208);

                // Clears every flag on each call, including fire after it set state 7, so state 7
                // below does not see that press.
                resetKeys();
            }


            // stage intro
            if (state == 7) {

                // Makes the pause menu open on Continue for the coming stage.
                optionIndex = -1;

                // the very first stage starts at once; otherwise the
                // character slides in.
                if (stageX == 0 && stageY == 0) {
                    // Stage 1-1 has no intro: fire is forced on so the setup below runs in this
                    // same call.
                    firePressed = true;
                } else {

                    // Grows 4 pixels per call, reaching 208 exactly after 52 calls.
                    creditsY = creditsY < 208 ? creditsY + 4 : 208;


                    backBufferGraphics.setColor(0, 0, 0);
                    backBufferGraphics.fillRect(0, 0, 176, creditsY);

                    backBufferGraphics.setClip(0, 0, 176, 208);

                    // The 62 by 90 window slides down with the curtain, reaching y 36 at full
                    // height; the image is drawn 90 pixels above it, so its second row of cells
                    // shows.
                    backBufferGraphics.clipRect(57, -172 + creditsY, 62, 90);
                    if (worldIndex == 0) {
                        backBufferGraphics.drawImage(dogImage, 57, -172 + creditsY - 90, Graphics.LEFT | Graphics.TOP);

                    } else {
                        backBufferGraphics.drawImage(catImage, 57, -172 + creditsY - 90, Graphics.LEFT | Graphics.TOP);
                    }
                    backBufferGraphics.setClip(0, 0, 176, 208);

                }



                // Only the first sub-stage of each stage shows the password, which is the stageX
                // entry for the current world.
                if (stageY == 0) {
                    backBufferGraphics.setColor(255, 255, 255);
                    backBufferGraphics.drawString("Great job!", 88,
                            -48 + creditsY, Graphics.BASELINE | Graphics.HCENTER);
                    backBufferGraphics.drawString("Password:", 5,
                            -20 + creditsY, Graphics.BASELINE | Graphics.LEFT);


                    BlockStack.drawNumbers(backBufferGraphics, passwordTable[worldIndex][stageX]);
                } else {
                    backBufferGraphics.setColor(255, 255, 255);
                    backBufferGraphics.drawString("Great job!", 88,
                            -48 + creditsY, Graphics.BASELINE | Graphics.HCENTER);
                }

                if (firePressed) {

                    // Example: stageX 1 and stageY 2 read {6, 4}, giving ColumnStack(4, 11, 6) and
                    // a gauge built with 4.
                    board = new ColumnStack(
                            stageSetups[stageX][stageY][1],
                            11,
                            stageSetups[stageX][stageY][0]);

                    pulledBlock = new SlidingBlock();

                    gauge = new BlockStack(stageSetups[stageX][stageY][1]);

                    failBar = new ProgressBar();


                    magnet = new Scroller();

                    // Play starts with clear keys and the idle animation at frame 0, waiting its
                    // full 100 calls.
                    resetKeys();
                    state = 8;
                    animDirection = 1;
                    animPosition = 0;
                    phase = 3;
                    pauseTicks = 0;
                    phaseTicks = 0;
                    turnAround = false;

                }

            }

            // main action game state...basically, this is where player plays
            // the game the actual level of play.
            if (state == 8) {

                // while the pause menu is open the game logic is skipped.

                if (pauseMenuOpen == false) {
                    // update the nearly-full flags
                    MagnetCanvas.board.checkNearFull();
                    // Both near-full flags are refreshed first so the phase choice and the phase
                    // guards in the match code see this frame's values.
                    MagnetCanvas.failBar.updateNearFull();

                    // switch the side animation when something is nearly full,
                    // and back to the idle animation when nothing is.
                    if (phase != 0) {
                        // Phase 0 takes over whenever the board or the fail bar is nearly full.
                        // Below, phase 3 returns only when neither is.
                        if (MagnetCanvas.board.nearFull == true
                                || MagnetCanvas.failBar.nearFull) {
                            // The nearly-full animation takes over from any other phase and
                            // restarts at frame 0.
                            phase = 0;
                            animDirection = 1;
                            turnAround = false;
                            animPosition = 0;
                            phaseTicks = 0;
                        }
                    }
                    if (phase == 0) {
                        if (MagnetCanvas.board.nearFull == false
                                && MagnetCanvas.failBar.nearFull == false) {
                            // Leaving phase 0 goes back to idle only once neither the board nor
                            // the fail bar is nearly full.
                            animDirection = 1;
                            animPosition = 0;
                            phase = 3;
                            pauseTicks = 0;
                            phaseTicks = 0;
                            turnAround = false;
                        }
                    }




                    // when the gauge is full, a full match plays the success
                    // animation; otherwise the blocks are pushed back onto
                    // the board and a failed match is counted.
                    if (BlockStack.full && gauge.moving == false) {
                        // A full gauge is judged only when it is not moving; equal values count as
                        // a match, anything else as a failed match.
                        if (BlockStack.allEqual() == true) {

                            // ended keeps one full gauge from starting the success animation and
                            // sound more than once.
                            if (gauge.ended == false) {
                                gauge.animating = true;
                                gauge.ended = true;
                                gauge.frame = 0;
                                // Phase 2 is chosen only when nothing is nearly full, so phase 0
                                // keeps priority; the frame still restarts at 0 either way.
                                if (board.nearFull == false
                                        && failBar.nearFull == false) {
                                    phase = 2;
                                }
                                animDirection = 1;
                                turnAround = false;
                                animPosition = 0;
                                phaseTicks = 0;

                                if (soundOn == true) {
                                    sound = new Sound(successSoundData, 1);
                                    sound.play(1);
                                }
                            }

                        } else {
                            // The gauge's values go back onto the board; a false result leaves
                            // moveAllowed false, which ends the game below in this frame.
                            moveAllowed = board.pushItems(BlockStack.values);

                            // clear out the gauge so it can receive more items
                            BlockStack.reset();

                            // count a failed match
                            failBar.increment();

                            if (soundOn == true) {
                                sound = new Sound(failSoundData, 1);
                                sound.play(1);
                            }
                            
                            if (board.nearFull == false
                                    && failBar.nearFull == false) {
                                // Phase 1 replaces the current animation only when nothing is
                                // nearly full.
                                phase = 1;
                                animDirection = 1;
                                turnAround = false;
                                animPosition = 0;
                                phaseTicks = 0;
                            }
                        }

                        // once the success animation has ended, clear the gauge

                        if (gauge.ended == true && gauge.animating == false) {
                            // Runs once the gauge has cleared animating after ended was set above,
                            // so the gauge is emptied only after the success animation has
                            // finished.
                            BlockStack.reset();
                            gauge.ended = false;
                        }

                    }




                    // the cursor only takes input while it is not moving
                    if (magnet.moving == false) {
                        // raise the magnet one level

                        if (upPressed) {
                            // Raising needs the column one level up to be filled, so the magnet
                            // never points past the last filled column.
                            if (ColumnStack.isColumnFilled(magnet.level + 1)) {
                                magnet.raise();
                            }
                        }

                        // lower the magnet if there is row directly below
                        if (downPressed) {

                            // Lowering needs the column one level down to be filled; level 0 is
                            // the lowest that can pass this test if isColumnFilled reports
                            // negative levels as unfilled.
                            if (ColumnStack.isColumnFilled(magnet.level - 1)) {
                                magnet.lower();
                            }
                        }

                        // pull the block in the column pointed to by the magnet, as long
                        // as none of the other parts are busy.
                        if (firePressed && magnet.moving == false
                                && board.animating == false
                                && gauge.moving == false
                                && gauge.animating == false
                                && pulledBlock.active == false) {
                            // pick top for column located at level
                            if (ColumnStack.isColumnFilled(magnet.level)) {
                                // The top block of the column at the magnet's level is taken from
                                // the board and starts sliding; the magnet starts its own move,
                                // which blocks further input until it stops.
                                pulledBlock.start(board.pickTop(magnet.level), magnet.level);
                                magnet.enter();
                            }
                        }
                    }





                    // Every part advances once per unpaused frame, after input has been applied.
                    pulledBlock.update();
                    magnet.step();
                    gauge.update();

                    failBar.decay();



                    board.tick();

                    // flush out all the flags so that the next key presses can register.

                    upPressed = false;
                    // Flags clear only on unpaused frames; while paused, the pause menu below
                    // clears the up, down and fire flags it uses.
                    downPressed = false;
                    leftPressed = false;
                    rightPressed = false;
                    firePressed = false;


                }  // drawing happens whether paused or not

                // Resets any clip left by earlier drawing before the full-screen fill.
                backBufferGraphics.setClip(0, 0, 176, 208);

                // background colour of the current world
                if (worldIndex == 0) {
                    // Solid backdrop colour for world 0, with a lighter one for world 1.
                    backBufferGraphics.setColor(73, 75, 196);
                } else {
                    backBufferGraphics.setColor(112, 199, 244);
                }
                backBufferGraphics.fillRect(0, 0, 176, 208);


                // background image
                if (worldIndex == 0) {
                    // The background sits at (3,50), the same origin used for the play area below.
                    backBufferGraphics.drawImage(backgroundDayImage, 3, 50, Graphics.LEFT | Graphics.TOP);
                } else {
                    backBufferGraphics.drawImage(backgroundNightImage, 3, 50, Graphics.LEFT | Graphics.TOP);
                }

                // board elements are drawn relative to the play area
                failBar.paint(backBufferGraphics);
                // The fail bar draws in screen coordinates; the other four parts draw relative to
                // the play area at (3,50).
                backBufferGraphics.translate(3, 50);
                pulledBlock.paint(backBufferGraphics);
                board.render(backBufferGraphics);
                gauge.paint(backBufferGraphics);
                magnet.paint(backBufferGraphics);
                // translate adds to the current origin, so it must be undone exactly before the
                // screen-space drawing that follows.
                backBufferGraphics.translate(-3, -50);

                drawAnimation(backBufferGraphics);
                drawStage(backBufferGraphics);

                backBufferGraphics.setClip(0, 0, 176, 208);

                //frame
                if (worldIndex == 0) {
                    // The frame is drawn last so it covers the edges of everything drawn before
                    // it.
                    backBufferGraphics.drawImage(interfaceDayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    backBufferGraphics.drawImage(interfaceNightImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                }




                // These checks run on every state 8 call, paused or not, and a full fail bar is
                // tested before a cleared board.
                if (moveAllowed == true) {
                    // A full fail bar is checked before a cleared board, so losing takes priority
                    // within the same frame.
                    if (failBar.isFull()) {
                        // the fail bar is full: the game is lost
                        creditsY = 0;
                        state = 10;
                        if (hasHint == true && worldIndex == 0) {
                        }


                    } else {
                        // The next stage starts only when column 0 is not filled, the pulled block
                        // is inactive and the gauge is not full.
                        if (ColumnStack.isColumnFilled(0)
                                || pulledBlock.active
                                || BlockStack.full) {
                            // don't do anything.
                        } else {
                            // the board is cleared: go to the next stage
                            state = 9;
                            // State 9 is in the same else-if chain as state 8, so the advance
                            // happens on the next call.
                            creditsY = 0;
                        }
                    }
                } else {
                    // the blocks could not be pushed back: the game is lost
                    creditsY = 0;
                    // creditsY restarts so the lost screen's curtain begins at the top.
                    state = 10;
                    if (hasHint == true && worldIndex == 0) {
                    }

                }



                // Drawn over the play screen after everything else.
                if (pauseMenuOpen == true) {


                    backBufferGraphics.setColor(0, 0, 0);
                    backBufferGraphics.fillRect(20, 80, 136, 70);

                    backBufferGraphics.setColor(255, 255, 255);
                    backBufferGraphics.drawRect(20, 80, 136, 70);
                    // Continue is highlighted when optionIndex is -1, the value set at each stage
                    // start.
                    if (optionIndex == -1) {
                        backBufferGraphics.setColor(255, 255, 0);
                    } else {
                        backBufferGraphics.setColor(255, 255, 255);
                    }
                    backBufferGraphics.drawString("Continue", 88, 100, Graphics.BASELINE | Graphics.HCENTER);

                    if (soundOn == true) {

                        if (optionIndex == 0) {
                            backBufferGraphics.setColor(255, 255, 0);
                        } else {
                            backBufferGraphics.setColor(255, 255, 255);
                        }

                        backBufferGraphics.drawString("Sound On", 88,
                                120, Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        if (optionIndex == 0) {
                            backBufferGraphics.setColor(255, 255, 0);
                        } else {
                            backBufferGraphics.setColor(255, 255, 255);
                        }

                        backBufferGraphics.drawString("Sound Off", 88, 120, Graphics.BASELINE | Graphics.HCENTER);
                    }



                    if (optionIndex == 1) {
                        backBufferGraphics.setColor(255, 255, 0);
                    } else {
                        backBufferGraphics.setColor(255, 255, 255);
                    }

                    backBufferGraphics.drawString("Exit", 88, 140, Graphics.BASELINE | Graphics.HCENTER);









                    // The pause menu moves between -1 and 1, one row per press.
                    if (upPressed) {

                        if (optionIndex > -1) {
                            optionIndex--;
                        }

                        upPressed = false;
                    }

                    if (downPressed) {

                        if (optionIndex < 1) {
                            optionIndex++;
                        }
                        downPressed = false;
                    }

                    if (firePressed == true) {


                        // Sound toggles without closing the menu.
                        if (optionIndex == 0) {
                            soundOn = !soundOn;
                        }


                        // quit to the title screen
                        if (optionIndex == 1) {

                            // Exit requests the restart handled just below in this same call.
                            restartRequested = true;
                            pauseMenuOpen = false;
                            optionIndex = 0;

                        }

                        // return to gameplay
                        if (optionIndex == -1) {
                            // Closing the menu lets the next call run game updates again.
                            pauseMenuOpen = false;
                        }

                        firePressed = false;

                    }

                }


                // back to the title screen with the progress reset
                if (restartRequested == true) {


                    // State 1 is tested earlier in drawState, so the title appears on the next
                    // call; stage progress, menu position, cursor and password digits are cleared,
                    // and the board parts are rebuilt when a stage next starts.
                    state = 1;
                    resetKeys();

                    stageX = 0;
                    stageY = 0;

                    menuIndex = 0;

                    digitIndex = 0;

                    moveAllowed = true;

                    restartRequested = false;

                    creditsY = 0;

                    passwordDigits[0] = 0;
                    passwordDigits[1] = 0;
                    passwordDigits[2] = 0;
                    passwordDigits[3] = 0;

                }
            } else if (state == 9) {
                // advance to the next stage
                if (stageX < 5 || stageY < 2) {
                    // Stages run 1-1 to 6-3: stageY counts 0 to 2 within each stageX from 0 to 5.
                    // Example: stageX 1, stageY 2 becomes stageX 2, stageY 0, shown as stage 3-1.
                    // At stageX 5 and stageY 2 the game is won.
                    stageY++;
                    if (stageY >= 3) {
                        stageY = 0;
                        stageX++;
                    }

                    // The intro is next; stageY 0 there shows the password for the new stageX.
                    state = 7;

                    if (hasHint == true && worldIndex == 0) {
                    }
                } else {
                    // player has solved the final level.
                    state = 11;
                }
            } else if (state == 10) {

                // lost screen

                creditsY = creditsY < 208 ? creditsY + 4 : 208;


                // Same 4-pixel curtain as the intro, settling at 208.
                backBufferGraphics.setColor(0, 0, 0);
                backBufferGraphics.fillRect(0, 0, 176, creditsY);


                backBufferGraphics.setClip(0, 0, 176, 208);

                // The window is 124 pixels wide and the image is drawn 180 above it, so two cells
                // from the third row of the character image show.
                backBufferGraphics.clipRect(57, -172 + creditsY, 124, 90);
                if (worldIndex == 0) {
                    backBufferGraphics.drawImage(dogImage, 57, -172 + creditsY - 180, Graphics.LEFT | Graphics.TOP);
                } else {
                    backBufferGraphics.drawImage(catImage, 57, -172 + creditsY - 180, Graphics.LEFT | Graphics.TOP);
                }
                backBufferGraphics.setClip(0, 0, 176, 208);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("Oh no!", 88,
                        -48 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.drawString("You've lost!", 88,
                        -28 + creditsY, Graphics.BASELINE | Graphics.HCENTER);




                // Fire returns to the main menu with stage progress and menu positions reset; the
                // password digits are left as they were.
                if (firePressed) {
                    // fire returns to the main menu
                    state = 2;
                    resetKeys();

                    stageX = 0;
                    stageY = 0;

                    menuIndex = 0;
                    optionIndex = 0;

                    digitIndex = 0;

                    moveAllowed = true;

                    if (hasHint == true && worldIndex == 0) {
                    }
                }

            } else if (state == 11) {

                // The won screen uses the same curtain as the lost screen.
                creditsY = creditsY < 208 ? creditsY + 4 : 208;


                backBufferGraphics.setColor(0, 0, 0);
                backBufferGraphics.fillRect(0, 0, 176, creditsY);

                backBufferGraphics.setClip(0, 0, 176, 208);

                backBufferGraphics.clipRect(57, -172 + creditsY, 62, 90);
                if (worldIndex == 0) {
                    // The image is drawn at x -5 while the window starts at 57, so columns 62 to
                    // 123 of the image show, one cell across and 90 down.
                    backBufferGraphics.drawImage(dogImage, -5, -172 + creditsY - 90, Graphics.LEFT | Graphics.TOP);
                } else {
                    backBufferGraphics.drawImage(catImage, -5, -172 + creditsY - 90, Graphics.LEFT | Graphics.TOP);
                }
                backBufferGraphics.setClip(0, 0, 176, 208);

                backBufferGraphics.setColor(255, 255, 255);
                backBufferGraphics.drawString("Congratulations!", 88,
                        -48 + creditsY, Graphics.BASELINE | Graphics.HCENTER);

                backBufferGraphics.drawString("You've won!", 88,
                        -28 + creditsY, Graphics.BASELINE | Graphics.HCENTER);




                // Fire returns to the main menu with stage progress and menu positions reset.
                if (firePressed) {
                    // fire returns to the main menu
                    state = 2;
                    resetKeys();

                    stageX = 0;
                    stageY = 0;

                    menuIndex = 0;
                    optionIndex = 0;

                    digitIndex = 0;

                    moveAllowed = true;
                }




            }


        }	///---end draw state---


        /**
         * Makes this canvas current through AppHost and asks for a first repaint.
         */
        public final void show() {
            AppHost.setCurrent(this);
            repaint();
        }

        /**
         * callSerially queues run after pending repaints, so each run asks for one more repaint
         * and queues itself again for as long as the display keeps running it.
         */
        public final void run() {

            repaint();

            display.callSerially(this);
        }

        // number keys and game actions set the key press flags;
        // 0 opens the pause menu during play.
        public final void keyPressed(int n) {

            // Number keys and game actions are both checked, so one press may set the same flag
            // twice; the flags stay set until a state uses or clears them.
            switch (n) {


                case Canvas.KEY_NUM2:
                    upPressed = true;
                    break;
                case Canvas.KEY_NUM4:
                    leftPressed = true;
                    break;
                case Canvas.KEY_NUM5:
                    firePressed = true;
                    break;
                case Canvas.KEY_NUM6:
                    rightPressed = true;
                    break;
                case Canvas.KEY_NUM8:
                    downPressed = true;
                    break;
                case Canvas.KEY_NUM0:
                    // Key 0 opens the pause menu only during play.
                    if (state == 8)
                    {
                        pauseMenuOpen = true;
                    }    
                    break;
                default:
                    break;
            }

            // Maps the device's game keys onto the same flags as the number keys.
            switch (getGameAction(n)) {


                case Canvas.UP:
                    upPressed = true;
                    break;

                case Canvas.DOWN:
                    downPressed = true;


                    break;
                case Canvas.LEFT:
                    leftPressed = true;

                    break;
                case Canvas.RIGHT:
                    rightPressed = true;
                    break;
                case Canvas.FIRE:
                    firePressed = true;


                default:
                    break;
            }



        }

        // resets the global key press flags
        private static void resetKeys() {

            // restartRequested is not touched here; only the restart block clears it.
            leftPressed = false;
            rightPressed = false;
            upPressed = false;
            downPressed = false;
            firePressed = false;
        }

        // side animation: phase selects the row, animPosition the frame
        private void drawAnimation(Graphics g) {

            // Clipping to the 45 by 34 window at (128,8) shows one cell of the sheet.
            g.setClip(0, 0, 176, 208);
            g.clipRect(128, 8, 45, 34);
            if (worldIndex == 0) {
                // Example: animPosition 2 and phase 1 draw the sheet at (38,-26), so the window
                // shows the cell whose top left is at sheet pixel (90,34).
                g.drawImage(animDayImage, 128 - animPosition * 45,
                        8 - phase * 34, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(animNightImage, 128 - animPosition * 45,
                        8 - phase * 34, Graphics.LEFT | Graphics.TOP);
            }

            g.setClip(0, 0, 176, 208);

            // Idle waits 100 calls, then plays the frames once forward and back before waiting
            // again.
            if (phase == 3) {

                // idle: wait 100 ticks, then play the frames forward and back
                if (pauseTicks >= 100) {
                    // Steps once every three calls, as phaseTicks goes 0, 1, 2 and resets.
                    if (phaseTicks >= 2) {

                        // Position runs 0, 1, 2, 3, 2, 1, 0; the step that finds frame 0 while
                        // moving backward sets turnAround and does not move, so one play takes
                        // seven steps, or 21 calls.
                        if (animPosition == 3) {
                            animDirection = -1;
                        } else if (animPosition == 0) {
                            if (animDirection == -1) {
                                turnAround = true;
                            }
                            animDirection = 1;
                        }
                        if (turnAround == false) {
                            animPosition += animDirection;
                        }
                        phaseTicks = 0;
                    } else {
                        phaseTicks++;
                    }
                } else {
                    pauseTicks++;
                }


                // The end of a play restarts the 100-call wait.
                if (turnAround == true) {
                    pauseTicks = 0;
                    turnAround = false;
                }
            }

            // Phase 2 plays once with the same stepping as idle but no wait, then returns to idle
            // at frame 0.
            if (phase == 2) {
                if (phaseTicks >= 2) {
                    if (animPosition == 3) {
                        animDirection = -1;
                    } else if (animPosition == 0) {
                        if (animDirection == -1) {
                            turnAround = true;
                        }
                        animDirection = 1;
                    }
                    if (turnAround == false) {
                        animPosition += animDirection;
                    }
                    phaseTicks = 0;
                } else {
                    phaseTicks++;
                }

                if (turnAround == true) {
                    animPosition = 0;
                    phaseTicks = 0;
                    pauseTicks = 0;
                    // once the animation has played back, return to the
                    // idle phase.
                    phase = 3;
                    turnAround = false;

                }
            }

            // Phase 1 plays once the same way, then returns to idle.
            if (phase == 1) {
                if (phaseTicks >= 2) {
                    if (animPosition == 3) {
                        animDirection = -1;
                    } else if (animPosition == 0) {
                        if (animDirection == -1) {
                            turnAround = true;
                        }
                        animDirection = 1;
                    }
                    if (turnAround == false) {
                        animPosition += animDirection;
                    }
                    phaseTicks = 0;
                } else {
                    phaseTicks++;
                }

                if (turnAround == true) {
                    animPosition = 0;
                    phaseTicks = 0;
                    pauseTicks = 0;
                    // once the animation has played back, return to the
                    // idle phase.
                    phase = 3;
                    turnAround = false;

                }
            }


            // Phase 0 repeats the play with no wait and never leaves by itself; only state 8
            // switches it back to idle once nothing is nearly full.
            if (phase == 0) {
                if (phaseTicks >= 2) {
                    if (animPosition == 3) {
                        animDirection = -1;
                    } else if (animPosition == 0) {
                        if (animDirection == -1) {
                            turnAround = true;
                        }
                        animDirection = 1;
                    }
                    if (turnAround == false) {
                        animPosition += animDirection;
                    }
                    phaseTicks = 0;
                } else {
                    phaseTicks++;
                }

                if (turnAround == true) {
                    animPosition = 0;
                    phaseTicks = 0;
                    pauseTicks = 0;
                    turnAround = false;

                }
            }

        }



        // this displays a white stage counter near the top left corner of the
        // screen. 
        private static void drawStage(Graphics g) {
            // Shows stage numbers counted from 1, so stageX 2 and stageY 0 read "Stage 3-1",
            // centred on x 43.
            g.setColor(254, 254, 254);
            g.drawString("Stage " + (stageX + 1) + "-" + (stageY + 1), 43,
                    17, Graphics.BASELINE | Graphics.HCENTER);
        }
    }
