/*
 * Drives every front-end screen from one frame counter. A background thread calls repaint and
 * serviceRepaints every interval milliseconds, and paint hands the Graphics to the draw method for
 * the current state. Draw methods move on by calling changeState once count0 reaches a set frame,
 * while key presses change menu and help selections directly or call changeState. changeState
 * resets count0, stops the current tune and prepares the next screen, including its music, wrapped
 * text and, for a new game, a fresh GameCanvas. A save is one record, written by saveRecord and
 * read back through GameCanvas.loadState during the game-loading screen.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs the front end as a byte state machine on its own thread. In state 5
 * it passes ticks, paint and keys to GameCanvas.
 */
public class GameCanvas2 extends FullCanvas implements Runnable {

    /**
     * Null until the new-game story or the load menu item creates one. State 5, drawBK and
     * changeState(4) all dereference it, so those states must be entered only after it exists.
     */
    private GameCanvas gameCanvas;

    /**
     * Set by the load menu item so the next game-loading screen reads the saved record at frame
     * 24; cleared right after that read.
     */
    boolean binput = false;
    /**
     * Font.getFont(0, 0, 8) asks for the MIDP system face, plain style, size code 8 (SIZE_SMALL).
     * paint sets it on every frame, and its height sets all text line spacing.
     */
    protected Font largeSystemFont = Font.getFont(0, 0, 8);
    // Loading progress step
    private int acking;
    /**
     * Evaluated after largeSystemFont because field initializers run in order; text rows are
     * spaced headerHeight + 2 pixels apart throughout.
     */
    private int headerHeight = largeSystemFont.getHeight();
    /**
     * Frames drawn since the last changeState: changeState zeroes it and paint adds one after each
     * draw, wrapping to 0 at 32767. Draw methods time their screens against it, e.g. 30 frames for
     * the logo.
     */
    private int count0;
    /**
     * Current screen number; drawState and keyPressed switch on the literal numbers that the
     * constants below name.
     */
    private byte state;
    /**
     * The code goes by behaviour, not these names: 11 runs the opening story and 13 the ending
     * text.
     */
    private final byte CLOGO;
    private final byte CTITLE;
    private final byte CLOADING;
    private final byte CMAINMENU;
    private final byte CSAVEGET;
    private final byte CGAMEBG;
    private final byte CCREDITS;
    private final byte CENDING;

    private final byte CHELP;
    private final byte CSOUND;
    private final byte CPAUSE;
    private final byte CSCORE;
    private final byte CGAMECUT;
    private final byte CGAMESTORY;
    /**
     * Six tunes filled by updateLoading at steps 31 and 32: 0 title, 1 ending, 2 to 5 the four
     * background tracks. An entry stays null if its resource fails to load.
     */
    private Sound[] snd;
    /**
     * Index into snd of the tune last asked for, or -1 after pausemusic stopped one; stepmusic
     * compares against it so the same tune is not restarted.
     */
    private int muid;
    int count;
    int logo_count;
    /**
     * Screen size read once in init; every layout in this class is computed from these two values.
     */
    protected int canvas_width;
    protected int canvas_height;
    private Thread mainthread;
    /**
     * Milliseconds the run loop sleeps after each frame: 10 normally and 8 while the credits
     * scroll.
     */
    private long interval;
    /**
     * Gate for the run loop: false after hideNotify or pause stops ticks and repaints. The next
     * key press sets it back to true and does nothing else.
     */
    private boolean bruntime;
    /**
     * Shared selection index: main menu item (0 to 5), help topic, or settings row, depending on
     * state. changeState resets it to 0 when entering the menu, help or settings.
     */
    private int mainmenu;
    private String[] credits;
    /**
     * Y of the first credit line, moving up one pixel per frame from canvas_height.
     */
    private int creditsY;
    /**
     * Total height of the credit block, (headerHeight + 2) per line. Once creditsY drops to minus
     * this value the block has left the top and scrolling restarts.
     */
    private int credcount;
    private int margin;
    private String[] ending;
    /**
     * First help line on the current page; pages start at multiples of linesPerPage.
     */
    private int firstLine;
    /**
     * One past the last help line drawn, so the page covers firstLine to index - 1; capped at
     * helpLines.length on the last page.
     */
    private int index;
    // Lines of help text shown per page
    private int linesPerPage;
    /**
     * Wrapped text of the selected help topic, built when the topic is opened.
     */
    private String[] helpLines;
    /**
     * Y of the first help row: 10 in the topic list, recomputed to center a full page when a topic
     * is opened.
     */
    private int textTop;
    // 0 = help topic list, 1 = reading a topic
    private int helpView;
    /**
     * Frames 0, 1 and 2 are drawn by the logo, cover and loading screens; updateLoading clears
     * them at step 34.
     */
    private ImageSequence regsprites;
    /**
     * Frame 0 is the main menu background. It is cleared when leaving the menu for a game and
     * reloaded by updateLoading at step 0.
     */
    private ImageSequence backgrounds;
    /**
     * Six items; mainmenu indexes this array, and the select key maps each index to a screen.
     */
    String[] menus = new String[]{"新游戏", "读  取", "设  定", "帮  助", "关  于", "退  出"};
    /**
     * A label plus the two sound values, on and off; drawSound picks the value with mso[0] + 1.
     */
    private String[][] regso = new String[][]{{"音效:  ", "开启", "关闭"}};
    /**
     * Settings values. mso[0] is 0 for sound on and 1 for off, and stepmusic plays nothing unless
     * it is 0.
     */
    private int[] mso = new int[]{0, 0, 0};
    /**
     * Help topic titles. regs holds the matching text at the same index, so both arrays must stay
     * the same length.
     */
    private String[] regh;
    private String[] regs;
    /**
     * Opening story lines, wrapped to the full screen width when the story starts.
     */
    private String[] lloc;
    /**
     * Tells drawBK where its loading screen leads at frame 30. True sends it to the main menu, as
     * after the ending or a failed load; false sends it into the game.
     */
    protected boolean initGame;
    /**
     * True once the game has been entered since the last main menu. It lets the right soft key in
     * help return to the game instead of the menu.
     */
    private boolean bSaved;
    /**
     * Ending lines, wrapped when state 13 starts.
     */
    private String[] endText;
    /**
     * Set when loadRecord found no usable save; drawBK then shows the notice in place of the bar.
     */
    private boolean error_menu;

    /**
     * Fills in the state constants and defaults, then calls init last, so the frame thread starts
     * only after every field above has its value.
     */
    public GameCanvas2() {
        super();
        this.state = 0;
        this.CLOGO = 0;
        this.CTITLE = 1;
        this.CLOADING = 2;
        this.CMAINMENU = 3;
        this.CSAVEGET = 4;
        this.CGAMEBG = 5;
        this.CCREDITS = 6;
        this.CENDING = 7;
        this.CHELP = 8;
        this.CSOUND = 9;
        this.CPAUSE = 10;
        this.CSCORE = 11;
        this.CGAMECUT = 12;
        this.CGAMESTORY = 13;
        this.logo_count = 0;
        this.mainthread = null;
        this.interval = 0L;
        this.bruntime = false;
        this.mainmenu = 0;
        this.credits = null;
        this.creditsY = 0;
        this.credcount = 0;
        this.margin = 5;
        this.ending = null;
        this.linesPerPage = 0;
        this.helpLines = null;
        this.textTop = 0;
        // Topic 0 is the key list and topic 1 the service contacts.
        this.regh = new String[]{"按键响应", "客服"};
        this.regs = new String[]{"左功能键：弹出系统菜单/确认\n右功能键：弹出人物菜单/取消\n数字键5： 主魔法攻击/确认\n数字键9： 副魔法攻击\n数字键0： 地图开关\n按键*：   背包栏与其他装备交易栏的切换\n方向键上、数字键2:\n光标上移或人物上移\n方向键下、数字键8:\n光标下移或人物下移\n方向键左、数字键4:\n光标左移或人物左移\n方向键右、数字键6:\n光标右移或人物右移\n\n",
                "客服电话:\n客服邮件:\n"};
        this.error_menu = false;
        this.init();
    }

    /**
     * Sets the screen size, sound slots and a 10 ms interval, enters the loading screen, then
     * starts the frame thread. bruntime is raised before start so the first loop pass draws.
     */
    private void init() {
        this.regsprites = new ImageSequence("logo", 3, 1);
        this.backgrounds = new ImageSequence("title", 1, 1);
        this.count0 = 0;
        this.canvas_width = this.getWidth();
        this.canvas_height = this.getHeight();
        this.snd = new Sound[6];
        this.muid = -1;
        this.initGame = false;
        this.bSaved = false;
        this.interval = 10L;
        this.helpView = 0;
        // Starts at the loading screen, skipping logo and cover; changeState(2) loads the logo
        // sheet so drawLoading can find frame 2.
        this.changeState((byte) 2);
        this.mainthread = new Thread(this);
        this.bruntime = true;
        this.mainthread.start();
    }

    private void logo_init() {
        this.regsprites.load();
    }

    /**
     * Draws the current screen, then counts the frame. Because counting comes after drawing, a
     * draw method that calls changeState leaves count0 at 1 on the next frame rather than 0.
     */
    protected void paint(final Graphics graphics) {
        graphics.setFont(this.largeSystemFont);
        this.drawState(graphics);
        ++this.count0;
        if (this.count0 >= 32767) {
            this.count0 = 0;
        }
    }

    /**
     * States 10 and 12 have no case and draw nothing.
     */
    private void drawState(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                this.drawLogo(graphics);
                break;
            }
            case 1: {
                this.drawCover(graphics);
                break;
            }
            case 2: {
                this.drawLoading(graphics);
                break;
            }
            case 3: {
                this.drawMainMenu(graphics);
                break;
            }
            case 4: {
                this.drawBK(graphics);
                break;
            }
            case 5: {
                this.drawGameBG(graphics);
                break;
            }
            case 6: {
                this.drawCredits(graphics);
                break;
            }
            case 7: {
                this.drawEnding(graphics);
                break;
            }
            case 8: {
                this.drawHelp(graphics);
                break;
            }
            case 9: {
                this.drawSound(graphics);
                break;
            }
            case 11: {
                this.drawStory(graphics);
                break;
            }
            case 13: {
                this.drawGameEnd(graphics);
                break;
            }
        }
    }

    /**
     * Painting of the game screen is left entirely to GameCanvas.
     */
    private void drawGameBG(final Graphics graphics) {
        this.gameCanvas.paint(graphics);
    }

    /**
     * Loading screen between the front end and the game, shown for 30 frames. When initGame is
     * false, each frame runs the GameCanvas.loadStep numbered by count0.
     */
    private void drawBK(final Graphics graphics) {
        // After a failed load, the no-record notice stays up until count0 34. The screen then
        // reloads with initGame set, so it ends at the main menu. error_menu is set at frame 24,
        // so this branch returns before the frame-30 switch into the game.
        if (this.error_menu && this.count0 <= 34) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
            graphics.setColor(16777215);
            graphics.drawString("没有记录", this.canvas_width / 2, this.canvas_height / 2 - this.largeSystemFont.getHeight() / 2, 17);
            if (this.count0 == 34) {
                this.initGame = true;
                this.changeState((byte) 4);
                this.error_menu = false;
            }
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        graphics.setColor(170);
        // On the initGame path the front-end loader runs instead. Because the screen switches at
        // frame 30, only its early steps run: step 0 reloads the menu background, but the tunes
        // are not reloaded and regsprites is not cleared.
        if (this.initGame) {
            this.updateLoading();
        } else {
            this.gameCanvas.loadStep(this.count0);
        }
        // The save is read once, after loadStep 23 (whose resetGame leaves the map to it), and only
        // when entered from the load menu item.
        if (this.binput && this.count0 == 24) {
            this.error_menu = this.loadRecord();
            this.binput = false;
        }
        // The figure cycles sprite frames 4, 5 and 6 and walks 3 px per frame, so at frame 30 it
        // is 90 px from the bar's left edge, the bar's full width.
        this.gameCanvas.manSprite.drawFrame(graphics, 4 + this.count0 % 3, (this.canvas_width - 90) / 2 + 3 * this.count0, this.canvas_height / 2);
        graphics.setClip(0, 0, this.canvas_width, this.canvas_height);
        // The outer bar grows 3 px per frame to 90 px. The inner strip is 4 px narrower, and at
        // count0 0 or 1 its width is not positive, so MIDP draws nothing.
        graphics.fillRect((this.canvas_width - 90) / 2, this.canvas_height / 2 + 20, 3 * this.count0, 8);
        graphics.setColor(255);
        graphics.fillRect((this.canvas_width - 90) / 2 + 2, this.canvas_height / 2 + 20 + 2, 3 * this.count0 - 4, 4);
        // The switch happens in the same paint as the last draw, after loadStep 30 has run.
        if (this.count0 == 30 && !this.initGame) {
            this.changeState((byte) 5);
        } else if (this.count0 == 30 && this.initGame) {
            this.initGame = false;
            this.changeState((byte) 3);
        }
    }

    /**
     * Central state switch: it stops the current tune, prepares the target screen, then stores the
     * new state and zeroes count0.
     */
    protected void changeState(final byte byte0) {
        this.pausemusic();
        switch (byte0) {
            case 2: {
                // Loads the logo sheet and restarts the step counter that drives updateLoading and
                // the loading bar.
                this.logo_init();
                this.acking = 0;
                break;
            }
            case 3: {
                // Track 0 is the title tune. bSaved is cleared so help can no longer return to a
                // game.
                this.stepmusic(0, 0);
                this.bSaved = false;
                this.count = 0;
                Runtime.getRuntime().gc();
                this.mainmenu = 0;
                break;
            }
            case 4: {
                System.out.println("do over  ");
                Runtime.getRuntime().gc();
                this.acking = 0;
                // The walking figure on the next loading screen comes from the game's manSprite,
                // so gameCanvas must exist before this state.
                this.gameCanvas.manSprite.load();
                break;
            }
            case 5: {
                // Picks the background tune from the map the game is on: map 0 plays snd[2], maps
                // 1 to 3 snd[3], 6 to 8 snd[4], and 9 and 10 snd[5]. Any other map number leaves
                // the music stopped, since pausemusic just ran. Example: currentMap 7 falls in 6
                // to 8 and plays snd[4].
                final int hero_currentinfo = this.gameCanvas.currentMap;
                this.pausemusic();
                if (hero_currentinfo == 0) {
                    this.stepmusic(2, 0);
                } else if ((hero_currentinfo == 1) | (hero_currentinfo == 2) | (hero_currentinfo == 3)) {
                    this.stepmusic(3, 0);
                } else if (((hero_currentinfo >= 6) & (hero_currentinfo <= 8))) {
                    this.stepmusic(4, 0);
                } else if (hero_currentinfo == 9 | hero_currentinfo == 10) {
                    this.stepmusic(5, 0);
                }
                // Marks a game in progress for the help screen's right soft key.
                this.bSaved = true;
                if (this.gameCanvas.battle_success) {
                    this.gameCanvas.battle_success = false;
                    break;
                }
                break;
            }
            case 6: {
                // The credits text is wrapped to the screen width minus both margins, and the
                // block starts just below the bottom edge.
                this.credits = SealOfDark.instance.wrapText("制作\n示例工作室\nwww.studio.example\n\n设计：rowan\n\n开发：tallis\n\n美工: quill", this.canvas_width - this.margin * 2, this.largeSystemFont);
                // Example: 9 wrapped lines with a 16 px font give credcount 9 × 18 = 162.
                this.credcount = (this.headerHeight + 2) * this.credits.length;
                this.creditsY = this.canvas_height;
                break;
            }
            case 7: {
                // Exit: the backlight is turned off, then the MIDlet is destroyed.
                DeviceControl.setLights(0, 0);
                SealOfDark.instance.destroyApp(true);
                break;
            }
            case 8: {
                this.mainmenu = 0;
                this.helpView = 0;
                // Help opens on the topic list at y 10.
                this.textTop = 10;
                break;
            }
            case 9: {
                this.mainmenu = 0;
                break;
            }
            case 13: {
                this.stepmusic(1, 0);
                // The ending tune (snd[1]) starts, and the ending text wraps to the screen width
                // minus 2.
                this.endText = SealOfDark.instance.wrapText("地狱魔王路西非尔终于\n死在光明圣龙骑士的宝\n剑之下。新的封印再次\n出现在这个大地之上。\n为了和平，光明圣龙骑\n士将永远存在于我们的\n身边。几百年来的封魔\n之战将一直延续下去。", this.canvas_width - 2, this.largeSystemFont);
                break;
            }
            case 11: {
                this.stepmusic(0, 0);
                Runtime.getRuntime().gc();
                System.out.println("gm=story");
                this.lloc = SealOfDark.instance.wrapText("地狱魔王路西非尔想要\n打开地狱与人间交汇点\n的那道封印占领人间。\n光明一方来了一个叫圣\n骑士的人。为了将魔王\n赶回了地狱，并再度封\n印交汇点，我们的勇士\n开始了他的封印之战。", this.canvas_width, this.largeSystemFont);
                // A new game gets a fresh GameCanvas here, while the story plays.
                this.gameCanvas = new GameCanvas(this);
                break;
            }
        }
        // State is assigned after the preparation, so a paint that reads the new state finds its
        // text and sprites already set up.
        this.state = byte0;
        this.count0 = 0;
    }

    /**
     * Shows the logo on white for 30 frames, then the cover. The image is skipped if it is
     * missing, but the timer still runs.
     */
    private void drawLogo(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        if (this.regsprites.frames[0] != null) {
            this.regsprites.drawFrame(graphics, 0, this.canvas_width / 2 - this.regsprites.frames[0].getWidth() / 2, (this.canvas_height - this.regsprites.frames[0].getHeight()) / 2);
        }
        if (this.count0 >= 30) {
            this.changeState((byte) 1);
        }
    }

    /**
     * Shows the cover on black for 30 frames, then the loading screen.
     */
    private void drawCover(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        if (this.regsprites.frames[1] != null) {
            this.regsprites.drawFrame(graphics, 1, this.canvas_width / 2 - this.regsprites.frames[1].getWidth() / 2, (this.canvas_height - this.regsprites.frames[1].getHeight()) / 2);
        }
        if (this.count0 >= 30) {
            this.changeState((byte) 2);
        }
    }

    /**
     * Front-end loading screen: logo, rule, site text, caption and a bar that fills over 34 loader
     * steps. updateLoading runs only from inside this draw, after logo frame 2 is checked.
     */
    private void drawLoading(final Graphics graphics) {
        if (this.regsprites.frames[2] == null) {
            return;
        }
        // Top of the logo: the screen height minus the logo, two text rows and 31 px of fixed
        // spacing, halved. Example: height 208, font 16 and logo 100 give (208 - 32 - 31 - 100) /
        // 2 = 22.
        final int n = (this.canvas_height - 2 * this.headerHeight - 31 - this.regsprites.frames[2].getHeight()) / 2;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        graphics.setColor(29372);
        this.regsprites.drawFrame(graphics, 2, this.canvas_width / 2 - this.regsprites.frames[2].getWidth() / 2, n);
        graphics.setClip(0, 0, this.canvas_width, this.canvas_height);
        final int n2 = n + (this.regsprites.frames[2].getHeight() + 3);
        graphics.fillRect(20, n2, this.canvas_width - 40, 2);
        final int n3 = n2 + 4;
        graphics.setColor(0);
        graphics.drawString("www.studio.example", this.canvas_width / 2, n3, 17);
        final int n4 = n3 + (this.headerHeight + 6);
        // Advanced in the middle of drawing. At step 34 it clears regsprites and moves to the
        // menu, but the logo has already been drawn this frame, so the remaining strings and bar
        // still draw.
        this.updateLoading();
        graphics.drawString("加载中", this.canvas_width / 2, n4, 17);
        final int n5 = n4 + (this.headerHeight + 4);
        graphics.setColor(16777215);
        graphics.fillRect(23, n5, this.canvas_width - 46, 7);
        graphics.setColor(29372);
        // The fill is acking / 34 of the track. Example: width 176 gives a 130 px track, and at
        // step 17 the fill is 17 × 130 / 34 = 65 px.
        graphics.fillRect(24, n5, this.acking * (this.canvas_width - 46) / 34, 7);
        graphics.setColor(0);
        graphics.drawRect(23, n5 - 1, this.canvas_width - 46, 8);
    }

    private void drawMainMenu(final Graphics graphics) {
        if (this.backgrounds.frames[0] != null) {
            this.backgrounds.drawFrame(graphics, 0, 0, 0);
        }
        // Only the selected item is shown, centered where the first label would sit left-aligned
        // at x 4. It is drawn with a one-pixel white outline and a black face; anchor 17 is
        // HCENTER | TOP.
        this.drawOutlineText(graphics, this.menus[this.mainmenu], 4 + this.largeSystemFont.stringWidth("新游戏") / 2, this.canvas_height - this.largeSystemFont.getHeight() - 3, 17, 16777215, 0);
        graphics.setColor(16777215);
        // The arrows blink on for 5 of every 7 frames. Up shows when an item lies above, down when
        // one lies below (5 is the last index).
        if (this.mainmenu > 0 && this.count0 % 7 < 5) {
            this.drawUpArrow(graphics, 4 + this.largeSystemFont.stringWidth(this.menus[0]) + 5, this.canvas_height - this.largeSystemFont.getHeight() + 1);
        }
        if (this.mainmenu < 5 && this.count0 % 7 < 5) {
            this.drawDownArrow(graphics, 4 + this.largeSystemFont.stringWidth(this.menus[0]) + 5, this.canvas_height - this.largeSystemFont.getHeight() + 6);
        }
    }

    private void drawCredits(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        graphics.setColor(16777215);
        for (int i = 0; i < this.credits.length; ++i) {
            graphics.drawString(this.credits[i], this.canvas_width / 2, this.creditsY + i * (this.headerHeight + 2), 17);
        }
        // Scrolls one pixel per frame. Example: with canvas height 208 and credcount 162, one pass
        // lasts 208 + 162 frames before restarting.
        if (this.creditsY > -this.credcount) {
            --this.creditsY;
        } else {
            this.creditsY = this.canvas_height;
        }
    }

    /**
     * Topic list: the selected title is white, the others gray, centered from textTop. Reading
     * view: lines firstLine to index - 1, left-aligned at margin (anchor 20 is LEFT | TOP).
     */
    private void drawHelp(final Graphics graphics) {
        if (this.helpView == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
            for (int i = 0; i < this.regh.length; ++i) {
                if (this.mainmenu == i) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(12303291);
                }
                graphics.drawString(this.regh[i], this.canvas_width / 2, this.textTop + i * (this.headerHeight + 2), 17);
            }
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        graphics.setColor(16777215);
        for (int j = this.firstLine; j < this.index; ++j) {
            graphics.drawString(this.helpLines[j], this.margin, this.textTop + (j - this.firstLine) * (this.headerHeight + 2), 20);
        }
    }

    private void drawEnding(final Graphics graphics) {
        // Centers the block vertically and exits the application once count0 passes 32.
        int n = (this.canvas_height - this.ending.length * (this.headerHeight + 2)) / 2;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        graphics.setColor(16777215);
        for (int i = 0; i < this.ending.length; ++i) {
            graphics.drawString(this.ending[i], this.canvas_width / 2, n, 17);
            n += this.headerHeight + 2;
        }
        if (this.count0 > 32) {
            DeviceControl.setLights(0, 0);
            SealOfDark.instance.destroyApp(true);
        }
    }

    private void drawSound(final Graphics graphics) {
        // The label starts one three-character width left of screen center; the marker square sits
        // 12 px left of it.
        final int n = this.canvas_width / 2 - this.largeSystemFont.stringWidth("设定音");
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        graphics.setColor(16777215);
        // mso[0] + 1 picks on (index 1) for 0 and off (index 2) for 1.
        graphics.drawString(String.valueOf(new String(this.regso[0][0])) + new String(this.regso[0][this.mso[0] + 1]), n, this.canvas_height / 2, 20);
        // The marker square takes a fresh random colour each frame.
        graphics.setColor(Math.abs(new Random().nextInt() * 16777215));
        graphics.fillRect(n - 12, this.canvas_height / 2 + 2, 7, 7);
    }

    /**
     * Shows the opening story over about 65 frames with a fade-out. Leaving it goes to the
     * game-loading screen, which runs loadStep into the GameCanvas made when the story began.
     */
    private void drawStory(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        int n = (this.canvas_height - (this.headerHeight + 2) * this.lloc.length) / 2;
        int j = 0;
        // Timeline: white until frame 9, then fading 5 grey levels per frame from frame 10 to 59,
        // black at 61 to 64, and exit once count0 passes 65. Example: frame 30 gives 255 - 100 =
        // 155. At frames 60 and 65 no branch applies, and the text keeps the black set for the
        // fill.
        if (this.count0 < 10) {
            graphics.setColor(16777215);
        } else if (this.count0 < 60) {
            final int n2 = (this.count0 - 10) * 5;
            graphics.setColor(255 - n2, 255 - n2, 255 - n2);
        } else if (this.count0 > 60 && this.count0 < 65) {
            graphics.setColor(0);
        } else if (this.count0 > 65) {
            this.count0 = 0;
            this.changeState((byte) 4);
            this.count0 = 0;
            return;
        }
        // Every line starts at the x that centers the first line, so the block is left-aligned on
        // that line.
        final int n3 = this.canvas_width / 2 - this.largeSystemFont.stringWidth(this.lloc[0]) / 2;
        for (int i = 0; i < this.lloc.length; ++i) {
            graphics.drawString(this.lloc[i], n3, n, 20);
            n += this.headerHeight + 2;
        }
    }

    /**
     * Uses the same fade timeline as drawStory for the ending text, but sets initGame first so the
     * loading screen that follows ends at the main menu.
     */
    private void drawGameEnd(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.canvas_width, this.canvas_height);
        int n = (this.canvas_height - (this.headerHeight + 2) * this.endText.length) / 2;
        int j = 0;
        if (this.count0 < 10) {
            graphics.setColor(16777215);
        } else if (this.count0 < 60) {
            final int n2 = (this.count0 - 10) * 5;
            graphics.setColor(255 - n2, 255 - n2, 255 - n2);
        } else if (this.count0 > 60 && this.count0 < 65) {
            graphics.setColor(0);
        } else if (this.count0 > 65) {
            this.count0 = 0;
            this.initGame = true;
            this.changeState((byte) 4);
            this.count0 = 0;
            return;
        }
        final int n3 = this.canvas_width / 2 - this.largeSystemFont.stringWidth(this.endText[0]) / 2;
        for (int i = 0; i < this.endText.length; ++i) {
            graphics.drawString(this.endText[i], n3, n, 20);
            n += this.headerHeight + 2;
        }
    }

    /**
     * Draws a 3-row triangle pointing up; drawDownArrow draws the same shape pointing down.
     */
    private void drawUpArrow(final Graphics graphics, final int n, final int n2) {
        graphics.drawLine(n, n2, n, n2);
        graphics.drawLine(n - 1, n2 + 1, n + 1, n2 + 1);
        graphics.drawLine(n - 2, n2 + 2, n + 2, n2 + 2);
    }

    private void drawDownArrow(final Graphics graphics, final int n, final int n2) {
        graphics.drawLine(n - 2, n2, n + 2, n2);
        graphics.drawLine(n - 1, n2 + 1, n + 1, n2 + 1);
        graphics.drawLine(n, n2 + 2, n, n2 + 2);
    }

    /**
     * One loader step per call, counted in acking. Step 0 loads the menu background and pauses 200
     * ms, steps 31 and 32 load the six tunes, and the call at step 34 clears the logo frames and
     * opens the main menu without counting further.
     */
    private void updateLoading() {
        if (this.acking == 34) {
            this.regsprites.clearFrames();
            this.changeState((byte) 3);
            return;
        }
        // The sleep shares the load's catch, so a failed background load is logged and the steps
        // carry on.
        if (this.acking == 0) {
            try {
                this.backgrounds.load();
                Thread.sleep(200L);
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
        // The tunes load across two steps, three per frame.
        if (this.acking == 31) {
            this.snd[0] = this.loadSound("/title.ott", 1);
            this.snd[1] = this.loadSound("/ending.ott", 1);
            this.snd[2] = this.loadSound("/bg1.ott", 1);
        }
        if (this.acking == 32) {
            this.snd[3] = this.loadSound("/bg2.ott", 1);
            this.snd[4] = this.loadSound("/bg3.ott", 1);
            this.snd[5] = this.loadSound("/bg4.ott", 1);
        }
        ++this.acking;
    }

    /**
     * Routes keys by state. -6 and -7 are the left and right soft keys of the Nokia full canvas;
     * other keys are read as game actions: 1 up, 6 down, 8 fire.
     */
    protected void keyPressed(final int n) {
        // After hideNotify or pause, the first key only resumes the frame loop and is consumed.
        if (!this.bruntime) {
            this.bruntime = true;
            return;
        }
        if (this.state == 5) {
            this.gameCanvas.keyPressed(n);
            return;
        }
        // Any key skips the logo or cover: the pre-increment turns 0 into 1 and 1 into 2 before
        // changeState sees it.
        if (this.state == 0 || this.state == 1) {
            this.changeState(++this.state);
            return;
        }
        final int gameAction = this.getGameAction(n);
        if (n == -6) {
            switch (this.state) {
                case 3: {
                    // On the main menu the left soft key re-enters keyPressed with the fire key's
                    // code, so it selects like fire.
                    this.keyPressed(this.getKeyCode(8));
                    break;
                }
                case 6: {
                    this.changeState((byte) 3);
                    // Leaving credits restores the normal 10 ms frame interval, which was set to 8
                    // on entry.
                    this.interval = 10L;
                    break;
                }
                case 8: {
                    if (this.helpView == 0) {
                        // Opening a topic wraps its text, fits as many rows as the screen minus 10
                        // px holds, and centers that page. Example: height 208 and font 16 give
                        // linesPerPage 198 / 18 = 11 and textTop (208 - 198) / 2 + 1 = 6.
                        this.helpView = 1;
                        this.helpLines = SealOfDark.instance.wrapText(this.regs[this.mainmenu], this.canvas_width - this.margin * 2, this.largeSystemFont);
                        this.firstLine = 0;
                        this.linesPerPage = (this.canvas_height - 10) / (this.headerHeight + 2);
                        this.textTop = (this.canvas_height - this.linesPerPage * (this.headerHeight + 2)) / 2 + 1;
                        if (this.linesPerPage >= this.helpLines.length) {
                            this.index = this.helpLines.length;
                            break;
                        }
                        this.index = this.firstLine + this.linesPerPage;
                        break;
                    } else {
                        // Inside a topic the left soft key pages forward; on the last page it
                        // returns to the topic list.
                        if (this.helpLines.length <= this.firstLine + this.linesPerPage) {
                            this.helpView = 0;
                            this.textTop = 10;
                            break;
                        }
                        this.firstLine += this.linesPerPage;
                        if (this.helpLines.length > this.firstLine + this.linesPerPage) {
                            this.index = this.firstLine + this.linesPerPage;
                            break;
                        }
                        this.index = this.helpLines.length;
                        break;
                    }
                }
                case 9: {
                    switch (this.mainmenu) {
                        case 0: {
                            // Toggles sound. Turning it on calls stepmusic(0, -1), whose nonzero
                            // second argument makes it play even if index 0 is already recorded;
                            // turning it off stops the current tune.
                            if (this.mso[0] == 1) {
                                this.mso[0] = 0;
                                this.stepmusic(0, -1);
                                break;
                            }
                            this.mso[0] = 1;
                            this.pausemusic();
                            break;
                        }
                    }
                    break;
                }
            }
            return;
        }
        if (n == -7) {
            switch (this.state) {
                case 6: {
                    this.changeState((byte) 3);
                    this.interval = 10L;
                    return;
                }
                case 8: {
                    // While a game is in progress the right soft key leaves help straight back to
                    // the game, clearing its inMessage flag; otherwise it backs out one level.
                    if (this.gameCanvas != null && this.bSaved) {
                        this.gameCanvas.inMessage = false;
                        this.changeState((byte) 5);
                        return;
                    }
                    if (this.helpView == 0) {
                        this.changeState((byte) 3);
                        return;
                    }
                    this.helpView = 0;
                    this.textTop = 10;
                    return;
                }
                case 9: {
                    this.changeState((byte) 3);
                    return;
                }
                case 11: {
                    this.changeState((byte) 4);
                    return;
                }
            }
            return;
        }
        if (gameAction == 1 || gameAction == 50) {
            switch (this.state) {
                case 3: {
                    if (this.mainmenu > 0) {
                        this.mainmenu--;
                        return;
                    }
                    return;
                }
                case 8: {
                    if (this.helpView == 1) {
                        // Up pages back only when a previous page exists. Earlier pages are always
                        // full, so index becomes firstLine + linesPerPage.
                        if (this.firstLine >= this.linesPerPage) {
                            this.firstLine -= this.linesPerPage;
                            this.index = this.firstLine + this.linesPerPage;
                            return;
                        }
                        return;
                    } else {
                        if (this.mainmenu > 0) {
                            this.mainmenu--;
                            return;
                        }
                        return;
                    }
                }
                case 9: {
                    if (this.mainmenu > 0) {
                        this.mainmenu--;
                        return;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        } else if (gameAction == 6 || gameAction == 56) {
            switch (this.state) {
                case 3: {
                    if (this.mainmenu < 5) {
                        this.mainmenu++;
                        return;
                    }
                    return;
                }
                case 8: {
                    if (this.helpView == 1) {
                        // Down pages forward only if lines remain past this page; the new page
                        // ends at the text's end or a full page later.
                        if (this.helpLines.length > this.firstLine + this.linesPerPage) {
                            this.firstLine += this.linesPerPage;
                            if (this.helpLines.length > this.firstLine + this.linesPerPage) {
                                this.index = this.firstLine + this.linesPerPage;
                                return;
                            }
                            this.index = this.helpLines.length;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        if (this.mainmenu < this.regh.length - 1) {
                            this.mainmenu++;
                            return;
                        }
                        return;
                    }
                }
                case 9: {
                    if (this.mainmenu < 2) {
                        this.mainmenu++;
                        return;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        } else {
            if (gameAction == 8 || gameAction == 53) {
                switch (this.state) {
                    case 3: {
                        // Select on the main menu: 0 starts the story, which creates the new
                        // GameCanvas. 1 creates a GameCanvas and goes to loading with binput set
                        // so the save is read. 2 opens settings, 3 help, 4 credits at an 8 ms
                        // interval, and any other index exits.
                        if (this.mainmenu == 0) {
                            this.backgrounds.clearFrames();
                            System.out.println("go to story");
                            this.changeState((byte) 11);
                            return;
                        }
                        if (this.mainmenu == 1) {
                            this.backgrounds.clearFrames();
                            this.gameCanvas = new GameCanvas(this);
                            this.binput = true;
                            this.changeState((byte) 4);
                            return;
                        }
                        if (this.mainmenu == 2) {
                            this.changeState((byte) 9);
                            return;
                        }
                        if (this.mainmenu == 3) {
                            this.changeState((byte) 8);
                            return;
                        }
                        if (this.mainmenu == 4) {
                            this.changeState((byte) 6);
                            this.interval = 8L;
                            return;
                        }
                        this.changeState((byte) 7);
                        break;
                    }
                    case 6:
                    case 8:
                    case 9: {
                        // Fire in credits, help and settings acts as the left soft key.
                        this.keyPressed(-6);
                        break;
                    }
                    case 11: {
                        // Fire skips the rest of the story.
                        this.changeState((byte) 4);
                        break;
                    }
                }
            }
            return;
        }
    }

    /**
     * Releases matter only to the game; the other screens act on presses.
     */
    public void keyReleased(final int n) {
        if (this.state == 5) {
            this.gameCanvas.keyReleased(n);
        }
    }

    /**
     * Stops ticks and repaints while the canvas is hidden. showNotify does not restart them, so
     * the loop resumes on the next key press.
     */
    protected void hideNotify() {
        this.bruntime = false;
    }

    protected void showNotify() {
    }

    /**
     * The game tick runs before the repaint, and serviceRepaints waits for the pending paint, so
     * the frame is drawn before the sleep.
     */
    public void run() {
        while (true) {
            if (this.bruntime) {
                if (this.state == 5) {
                    this.gameCanvas.onTick();
                }
                this.repaint();
                this.serviceRepaints();
                this.sleep(this.interval);
            }
        }
    }

    /**
     * An interruption is ignored, and the loop continues with the next frame.
     */
    private void sleep(final long n) {
        try {
            Thread.sleep(n);
        } catch (Exception ex) {
        }
    }

    /**
     * Same effect as hideNotify; the next key press resumes.
     */
    public void pause() {
        this.bruntime = false;
    }

    /**
     * Stores the caller's array itself, so later toggles in settings write into that same array.
     */
    public void setSoundSetting(final int[] mso) {
        this.mso = mso;
    }

    /**
     * Draws s eight times, offset by one pixel in every direction, in color, then once on top in
     * color2, giving an outlined label.
     */
    protected void drawOutlineText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int color, final int color2) {
        graphics.setColor(color);
        graphics.drawString(s, n - 1, n2 - 1, n3);
        graphics.drawString(s, n - 1, n2 + 1, n3);
        graphics.drawString(s, n - 1, n2, n3);
        graphics.drawString(s, n, n2 - 1, n3);
        graphics.drawString(s, n, n2 + 1, n3);
        graphics.drawString(s, n + 1, n2 - 1, n3);
        graphics.drawString(s, n + 1, n2 + 1, n3);
        graphics.drawString(s, n + 1, n2, n3);
        graphics.setColor(color2);
        graphics.drawString(s, n, n2, n3);
    }

    /**
     * Returns true when no usable save was read; drawBK stores this in error_menu. The store is
     * opened without being created, so a missing store throws, is logged and counts as no save;
     * otherwise record 1 is read when the store is not empty.
     */
    private boolean loadRecord() {
        try {
            Runtime.getRuntime().gc();
            Thread.sleep(300L);
        } catch (Exception ex) {
        }
        byte[] record = null;
        try {
            final RecordStore open = RecordStore.openRecordStore("gladsave", false);
            if (open.getNumRecords() != 0) {
                record = open.getRecord(1);
            }
            System.out.println(open.getNumRecords());
            open.closeRecordStore();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        if (record != null) {
            try {
                // A save that fails to parse also counts as a failure.
                this.gameCanvas.loadState(new DataInputStream(new ByteArrayInputStream(record)));
                return false;
            } catch (Exception ex3) {
                ex3.printStackTrace();
                return true;
            }
        }
        return true;
    }

    /**
     * Serializes the game through GameCanvas.saveState into memory first, then writes it as record
     * 1, creating the store if needed. Failures are only logged, so callers get no signal.
     */
    void saveRecord() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            this.gameCanvas.saveState(new DataOutputStream(byteArrayOutputStream));
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final RecordStore open = RecordStore.openRecordStore("gladsave", true);
            try {
                // In a newly created store the first addRecord gets ID 1, the ID that loadRecord
                // reads and later saves overwrite.
                if (open.getNumRecords() == 0) {
                    open.addRecord(byteArray, 0, byteArray.length);
                } else {
                    open.setRecord(1, byteArray, 0, byteArray.length);
                }
                System.out.println(open.getNumRecords());
            } finally {
                open.closeRecordStore();
            }
            System.out.println("writeData success");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays snd[muid] only when sound is on and either a different tune is asked for or n is
     * nonzero, stopping the current tune first. muid is recorded whether or not anything played,
     * including when sound is off.
     */
    protected void stepmusic(final int muid, final int n) {
        if (this.mso[0] == 0 && (this.muid != muid || n != 0)) {
            if (this.muid != -1) {
                this.pausemusic();
            }
            if (this.snd[muid] != null) {
                // Sets full gain before playing; n goes to Sound.play as its loop argument.
                this.snd[muid].setGain(100);
                this.snd[muid].play(n);
            }
        }
        this.muid = muid;
    }

    /**
     * Stops the recorded tune only when its getState() reports 0, then forgets it. If that slot is
     * null, muid stays as it was.
     */
    protected void pausemusic() {
        if (this.muid != -1 && this.snd[this.muid] != null) {
            if (this.snd[this.muid].getState() == 0) {
                this.snd[this.muid].stop();
            }
            this.muid = -1;
        }
    }

    /**
     * Reads the whole resource into memory in 1 KB chunks and builds a Sound with format code n.
     * Any failure, including a missing resource, is logged and yields null, which stepmusic and
     * pausemusic skip.
     */
    private Sound loadSound(final String s, final int n) {
        Sound sound = null;
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] b = new byte[1024];
            int read = -1;
            while ((read = resourceAsStream.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, read);
            }
            resourceAsStream.close();
            sound = new Sound(byteArrayOutputStream.toByteArray(), n);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sound;
    }
}
