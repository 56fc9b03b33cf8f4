/*
 * Runs a tile-map action game on a FullCanvas. paint picks one screen per frame from a set of
 * flags and the static mode, the key handlers either steer the hero or move through menus, and
 * onTick advances the world. World objects are kept in per-row linked lists in cellLists, and
 * those for which isMover holds are also chained from activeHead through parentLink. moveWorld
 * walks that chain: updateAi sets velocities, tryMove checks tiles and nearby objects, and
 * resolveInteraction settles each contact. A map change is only recorded by requestMap; paint
 * carries it out during a 30-paint transition, calling changeMap and loadMap on the 20th paint.
 * Dialogs are opened by setMode and closed through applyAction, which acts on the mode that was
 * shown, and saveState and loadState write and read the whole game as one flat stream.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All game state lives in fields of this one canvas. The inner MagicEffects reads hero,
 * screenHeight and magicIconSprites from the enclosing instance, so it can only be built once
 * those fields are set.
 */
class GameCanvas extends FullCanvas {
    /**
     * Owner that supplies the font, the canvas size, outline text, music, record saving and state
     * changes. The constructor reads its font and canvas size once, so later changes on the owner
     * are not seen here.
     */
    GameCanvas2 midlet;
    private int screenWidth;
    private int screenHeight;
    /**
     * tileSize is the pixel step between drawn tiles. cellSize turns pixel coordinates into the
     * column and row used for tiles, row lists and the minimap. drawMap uses both in the same
     * loop, so the two must stay equal or objects drift off their tiles.
     */
    private static int tileSize = 20;
    private static int cellSize = 20;
    /**
     * Reusable object built with SkillBase(-1). tryMove hands it to resolveInteraction as the
     * other party when the next tile is blocked or lies off the map. Only its slot is rewritten
     * before each use.
     */
    private SkillBase probe;
    // two entries per map row: head and tail of that row's object list
    private SkillBase[] cellLists;
    /**
     * Front of the chain of moving objects linked through parentLink. addToCell pushes onto the
     * front, removeFromCell unlinks, and moveWorld walks the chain from here. loadMap sets it back
     * to null before it fills a new map.
     */
    private SkillBase activeHead;
    Hero hero;
    /**
     * Item sheet that loadStep places at sprites[0]. The pause menu's save option clears its
     * frames, and the end of the fade loads them again.
     */
    ImageSequence itemSprites;
    private ImageSequence numberSprites;
    ImageSequence stateSprites;
    /**
     * Sprite sheets indexed by the high half of spriteTable entries and by mapSpriteIndex. They
     * are filled in loadStep stage 6, so every draw or load that indexes this array needs that
     * stage done first.
     */
    protected ImageSequence[] sprites;
    /**
     * Pause menu flag. paint falls through to drawMainMenu when it is set and no dialog, fade,
     * transition, status or shop screen comes first.
     */
    boolean inStartMenu = false;
    /**
     * Set by the pause menu's save option. paint then shows a 30-paint progress bar and clears
     * both this flag and inStartMenu at the end.
     */
    boolean fadingOut = false;
    String[] messageLines = null;
    /**
     * Help page flag. While it is set, drawMainMenu hands control to the owner with state 8, and
     * the next confirm in the pause menu clears it.
     */
    boolean inMessage = false;
    /**
     * One-based cursor shared by every menu and grid. The key handlers keep it between menuFirst
     * and menuLast, and the three-column item grids use the values 1 to 15.
     */
    int selectedIndex = 1;
    /**
     * Pause menu entries. keyPressed maps cursor 1 to 4 to resume, save, help and quit, in this
     * order.
     */
    String[] menuItems = { "继  续", "存  储", "帮  助", "退  出" };
    /**
     * Labels for the skill detail page. Cursor 1 binds the skill to the primary key, 2 binds it to
     * the secondary key, and 3 spends a skill point on it.
     */
    String[] subMenuItems = { "主魔法", "副魔法", "升级" };
    /**
     * Indexed by currentMap to pick the tile sheet out of sprites. It has eleven entries, one for
     * each map value from 0 to 10.
     */
    private static final int[] mapSpriteIndex = { 6, 6, 14, 14, 9, 9, 15, 15, 15, 17, 17 };
    /**
     * One entry per tile id. A nonzero entry makes tryMove consult resolveInteraction before
     * entering the tile, and makes drawMinimap draw a dot. loadMap resets every entry to 1, then
     * sets to 0 the ids that the map file lists. Tile ids index this array, so they must stay
     * below its length of 24.
     */
    private byte[] walkable = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    Random random;
    // high 16 bits: index into sprites, low 16 bits: first frame
    private static final int[] spriteTable = { 65536, 196608, 262144, 327680, 851968, 1048576, 1179648, 1245184, 327680, 327682,
            524288, 524289, 524290, 524291, 524292, 524292, 0, 1, 2, 3, 4, 5, 6, 7, 8, 131072, 131072, 131072, 786432,
            458752, 458752, 458752, 458753, 458753, 458753, 458754, 458754, 458754, 458755, 458755, 458755, 458756,
            458756, 458756, 458757, 458757, 458757, 458758, 458758, 458758, 458759, 458759, 458759, 458760, 458760,
            458760, 458761, 458761, 458761, 458762, 458762, 458762, 458763, 458763, 458763, 720896, 589834, 655360,
            655361, 393216, 393217, 8, 1310720 };
    /**
     * Indexed by monster level minus 1. Gives the contact damage in resolveInteraction and,
     * through shooterType, the bolt damage. Both pass through the defense subtraction in
     * applyDamage.
     */
    byte[] damageValues = { 30, 25, 20, 20, 70, 80, 100 };
    /**
     * Also indexed by level minus 1. On a kill the value is added to hero experience. onKilled
     * also stores it as the hp of the dropped coin, which pickUp then adds to gold.
     */
    int[] rewardGold = { 100, 500, 50, 300, 1000, 1500, 3000 };
    /**
     * Pixels moved per unit of moveStep, indexed by level. Index 0 is the hero's walking speed, 25
     * to 28 are projectile speeds, and levels 10 to 24 are 0. It has 29 entries, so any level used
     * here must be at most 28.
     */
    byte[] moveSpeeds = { 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 2, 3, 3 };
    /**
     * One shared one-frame sequence, so most entries in frameTable stay at frame offset 0 and need
     * no array of their own.
     */
    private static final int[] zeroArray = { 0 };
    /**
     * Frame offset sequences indexed by level * 2, plus 1 when slot is above 0. slotTimer walks
     * each sequence. When slotTimer reaches the length, moveWorld wraps it to 0 and calls
     * removeExpired. A level-3 object in slot 1 uses entry 7, which is { 0, 0, 1, 1 }.
     */
    private static final int[][] frameTable = { { 1, 3 }, { 0, 1, 2, 1 }, { 1 }, { 0, 0, 0, 1, 1, 1 }, { 1 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 1 },
            { 0, 0, 1, 1 }, { 1 }, { 0, 0 }, { 2, 2, 2, 2, 0, 0, 0, 0 }, { 0, 0, 1, 1 }, { 1 }, { 0, 0, 1, 1 }, { 1 }, { 0, 0, 1, 1 },
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, { 3, 4 }, { 1 }, { 3, 4 }, { 0 }, { 3, 4 },
            { 2 }, { 0 }, { 0 }, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray, zeroArray,
            zeroArray };
    /**
     * Resource names indexed by mapIndex in loadMap. A map number passed to loadMap must be a
     * valid index here.
     */
    private static final String[] mapPaths = { "/collage.mp", "/collage1.mp" };
    /**
     * Index into mapPaths of the file last loaded. saveState writes it, and resetGame loads it.
     */
    private int mapIndex;
    /**
     * Tile ids in row-major order, mapWidth per row. The tile at column c and row r is at r *
     * mapWidth + c.
     */
    private byte[] mapTiles;
    private int mapWidth;
    private int mapHeight;
    /**
     * Map number read from the map file itself. Exit zones, quests, music, drops and skill use
     * test this value, not mapIndex.
     */
    int currentMap;
    /**
     * Largest camera offsets: map size in pixels minus screen size. updateCamera clamps to them. A
     * 40-tile map on a 176-pixel screen gives 800 - 176 = 624.
     */
    int maxScrollX;
    int maxScrollY;
    /**
     * Top-left of the view in map pixels. Only updateCamera writes it, and drawMap and the hit
     * mark subtract it to get screen positions.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Grows by 2 per moveWorld update. Tests of turnCounter % 20 gate contact damage and monster
     * shots, so each fires once every tenth update.
     */
    private int turnCounter;
    /**
     * Velocity multiplier for the current update. moveWorld sets it to its steps argument before
     * any object moves, and projectile range also shrinks by it.
     */
    private int moveStep;
    /**
     * Tick of the last ranged cast. Starting at -1 means turnCounter must reach at least 9 before
     * the first cast of skill 2 or 3.
     */
    private int lastCastTick;
    /**
     * Money shown in the menus and spent in the shop. resetGame starts it at 20, and coin pickups
     * and sales add to it.
     */
    private int gold;
    /**
     * The two most recent direction game actions. Releasing the newer key falls back to the older
     * one, and prevAction is then cleared, so only one level of fallback exists.
     */
    private int prevAction;
    private int lastAction;
    /**
     * Static dialog mode shared by every instance. -1 means no dialog. Any other value selects the
     * dialog text and, when the dialog closes, what applyAction does.
     */
    private static int mode;
    /**
     * textScroll is the first wrapped line shown. drawDialog sets textPage to the first line of
     * the next page, or to 0 when the last page is on screen.
     */
    private int textScroll;
    private int textPage;
    /**
     * Set only by a key press while a dialog shows, so a key release left over from before the
     * dialog opened cannot close it.
     */
    private boolean keyWasPressed;
    boolean running;
    private Font font;
    Thread gameThread;
    /**
     * Set by useSkill on every skill key, including on map 0. checkTriggers requires it, moveWorld
     * turns it into one swing frame, and a direction key or a new dialog clears it.
     */
    private boolean actionTriggered;
    /**
     * Chooses the stock shown in the shop: false shows bagItems and true shows altItems. Leaving
     * the shop resets it.
     */
    private boolean useAltItems;
    private boolean inShop;
    /**
     * Set when drawMainMenu hands off to the help state. The next call then draws the map first
     * and clears it.
     */
    private boolean needRedraw;
    /**
     * Paint counter for the save fade, 0 to 29. The bar grows 3 pixels per paint.
     */
    private int fadeCount;
    /**
     * Status menu flag. paint shows drawMenuScreen while it is set, and onTick stops the world.
     */
    private boolean inStatus;
    /**
     * Sub-screens of the status menu. Each is entered from the three-button status screen and left
     * with key -7. inSkillDetail and inItemDetail mark the detail page of the open one, and the
     * shop uses inItemDetail too.
     */
    private boolean inStats = false;
    private boolean inItemMenu = false;
    private boolean inSkills = false;
    private boolean inSkillDetail = false;
    /**
     * Skill index whose detail page is open. It is copied from the grid cursor before the cursor
     * is reset to 1.
     */
    private int selectedSkill = 0;
    /**
     * Wrap bounds for the cursor. Every menu entry point sets both together with selectedIndex.
     */
    private int menuFirst = 0;
    private int menuLast = 4;
    /**
     * Skill indices bound to the primary and secondary skill keys. drawHud shows their icons at
     * the top left, and only skills with a nonzero level can be bound.
     */
    private int selectedMagic = 0;
    private int magicSlot = 0;
    /**
     * Armed by useSkill for skill 0. resolveInteraction spends it on the next hero contact with a
     * monster, and moveWorld clears it after the swing frame.
     */
    private boolean swingReady = false;
    private boolean inItemDetail = false;
    /**
     * In the status item screen, true focuses the bag grid and false the six equipment slots. In
     * the shop, true focuses the hero's bag for selling and false the stock for buying.
     */
    private boolean equipTab = true;
    /**
     * Zero-based index of the slot whose detail page is open. It is taken from selectedIndex - 1
     * before the cursor is reused for the buttons.
     */
    private int detailIndex = 1;
    /**
     * Stock of the shop opened by action 1, fifteen slots, where 0 is an empty slot.
     */
    private byte[] bagItems = { 16, 17, 18, 19, 20, 21, 22, 23, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Prices indexed by b - 16 for ids 16 to 24 and by b - 20 otherwise. Id 30 maps to index 10, a
     * price of 120. The status screen shows half, while a sale in the shop adds the full amount.
     */
    private int[] itemPrices = { 20, 40, 20, 40, 40, 80, 1, 40, 15, 60, 120, 180, 480, 600, 1, 20, 40, 60, 160, 200, 1, 40, 80,
            120, 320, 400, 1, 10, 20, 30, 80, 100, 1, 10, 20, 30, 80, 100, 1, 30, 60, 90, 240, 300, 1 };
    /**
     * Stock of the shop opened by action 2, laid out like bagItems.
     */
    private byte[] altItems = { 29, 30, 35, 36, 41, 42, 47, 48, 53, 54, 59, 60, 0, 0, 0 };
    ImageSequence buttonSprites;
    ImageSequence bagSprites;
    private ImageSequence goldFrameSprite;
    ImageSequence magicSprites;
    ImageSequence bloodSprites;
    /**
     * Screen position and flag for the hit mark drawn by drawMap. The mark stays for three map
     * paints, counted in transitionCount, which the map transition also uses.
     */
    private boolean attackAnimating = false;
    private int attackX = 0;
    private int attackY = 0;
    /**
     * Shared paint counter: it counts the map transition up to 30 and the hit mark up to 3.
     */
    private int transitionCount = 0;
    protected ImageSequence manSprite;
    private ImageSequence magicIconSprites;
    /**
     * Built in loadStep stage 4. drawMap draws it with the overlays, and useSkill activates it.
     */
    MagicEffects magicEffects;
    /**
     * Toggled by any key with no game action. drawMap draws the minimap only while it is set.
     */
    private boolean showMinimap = true;
    /**
     * Top-left corners of the 40-by-20-pixel zones that send the hero to the previous or next map.
     * Read from the map file.
     */
    private short backZoneX;
    private short backZoneY;
    private short nextZoneX;
    private short nextZoneY;
    /**
     * Which start point loadMap gives the hero: 1 the file's start, 2 the alternate start, 3 a
     * fixed point. Other values leave the hero where it was.
     */
    private int spawnMode = 1;
    /**
     * Start points read from the map file. spawnMode picks one when loadMap places the hero.
     */
    private short startX;
    private short startY;
    private short altStartX;
    private short altStartY;
    /**
     * Quest progress, saved with the game. onKilled moves the quest from flag 0 to flag 1 to flag
     * 2 as the counters reach zero. Flag 3 is set once the reward has been handed out.
     */
    boolean[] questFlags = new boolean[4];
    /**
     * Second quest line. onKilled on map 9 sets flag 0, and handing out the reward moves it to
     * flag 1.
     */
    boolean[] itemFlags = new boolean[2];
    /**
     * Kill counters for the quest on maps 4 and 5. changeMap resets them to 12 and 11, and the
     * stat page shows them.
     */
    int iceSource1 = 12;
    int iceSource2 = 11;
    /**
     * Counts talks with the third villager. checkTriggers adds 1 before each dialog, and setMode
     * wraps 3 back to 0.
     */
    private int npcTalkCount = 0;
    /**
     * drawMap draws health bars over objects for which isMonster holds only while this is set.
     */
    private boolean showHpBars = true;
    /**
     * While set, paint runs the 30-paint transition. pendingMap holds the map that changeMap loads
     * on the 20th paint.
     */
    private boolean changingMap = false;
    private int pendingMap;
    /**
     * Text of the open dialog, set by setMode and cleared by applyAction.
     */
    private String dialogText = null;
    boolean battle_success;
    /**
     * Short message drawn over the map for 21 paints. A new message restarts nothing but replaces
     * the text.
     */
    private String floatText = null;
    private int floatTextTimer = 0;

    /**
     * Sets up only what does not depend on loaded images. loadStep builds the sheets and the
     * effects later, and the hero is created when a map or a save is read.
     */
    GameCanvas(GameCanvas2 midlet) {
        this.random = new Random();
        this.midlet = midlet;
        this.font = midlet.largeSystemFont;
        this.probe = new SkillBase(-1);
        this.useAltItems = false;
        this.inShop = false;
        this.inStatus = false;
        this.mapIndex = 0;
        this.turnCounter = 0;
        this.moveStep = 0;
        this.lastCastTick = -1;
        this.gold = 0;
        this.prevAction = -1;
        this.lastAction = -1;
        // mode is static, so building a canvas also resets the dialog state for any other
        // instance.
        mode = -1;
        this.textScroll = 0;
        this.fadeCount = 0;
        this.textPage = 0;
        this.running = true;
        this.needRedraw = false;
        this.screenWidth = midlet.canvas_width;
        this.screenHeight = midlet.canvas_height;
        // Built here because loadStep stage 6 places this sheet at sprites[1] and the fade and
        // transition screens draw from it.
        this.manSprite = new ImageSequence("man", 4, 4);
    }

    /**
     * Opens dialog newMode: resets paging and the input latches, picks the text, and repaints.
     * Modes 10 and 12 get no text, because drawDialog passes them straight to applyAction.
     */
    void setMode(int newMode) {
        // Reset before the switch so every dialog starts on its first page and needs a new press
        // and release to advance.
        this.textPage = 0;
        this.textScroll = 0;
        this.keyWasPressed = false;
        this.actionTriggered = false;
        mode = newMode;
        switch (mode) {
        case 0:
            this.dialogText = "再次走上封印之路\n祝你好运...";
            break;
        case 1:
            this.dialogText = "我是这个村子里的\n医生。你有什么需\n要帮忙吗？\n";
            break;
        case 2:
            this.dialogText = "我是这个村子里的\n铁匠。你有什么需\n要帮忙吗？\n";
            break;
        case 3:
            // checkTriggers adds 1 before each call, so talks run 1, 2, then 3, which wraps to 0,
            // then 1 again. The first talk therefore shows the second line.
            if (this.npcTalkCount == 3) {
                this.npcTalkCount = 0;
            }
            switch (this.npcTalkCount) {
            case 0:
                this.dialogText = "我是守护这个村子\n的士兵，可以送你\n出城";
                repaint();
                return;
            case 1:
                this.dialogText = "大部分怪物比较害\n怕光明的魔法，所\n以记的适当使用魔\n法对一些难对付的\n怪物。";
                repaint();
                return;
            case 2:
                this.dialogText = "在被众多怪物包围\n起来无法脱身的时\n候，记的使用回城\n卷逃脱啊。";
                repaint();
                return;
            default:
                repaint();
                return;
            }
        case 4:
            this.dialogText = "年轻人，封印马上\n失效了，黑暗已经\n渐渐逼近村子，我\n们也准备搬迁了，\n但是村子通往外面\n的路全部被怪物占\n领了，唉……你能\n帮我们把冰冷荒地\n的怪物全杀死吗？";
            break;
        case 5:
            this.dialogText = "呜……我的孩子在\n村外打猎的时候被\n三头犬杀死了。";
            break;
        case 6:
            this.dialogText = "真是不可思议，你\n竟然真的把冰冷荒\n地里的怪物全部收\n拾掉了。这个就给\n你吧，希望在你以\n后的道路上，它能\n给你帮助。";
            break;
        case 7:
            this.dialogText = "你是个神奇的人，\n希望你可以创造出\n奇迹。我们把希望\n交给你了。";
            break;
        case 8:
            this.dialogText = "什么？你杀了三头\n犬？谢谢你替我孩\n子报了仇，这个给\n你吧，希望对你以\n后有帮助。";
            break;
        case 9:
            this.dialogText = "希望你可以打败魔\n王，拯救整个村子\n和整个世界。";
            break;
        default:
            break;
        }
        repaint();
    }

    public void paint(Graphics g) {
        g.setFont(this.font);
        // The map is drawn only when no screen flag is set and no dialog is open. Every other case
        // is handled by the chain below, in this priority order.
        if (!this.inStartMenu && !this.inStatus && !this.inShop && !this.changingMap && mode == -1) {
            try {
                // Any exception while drawing the map is dropped here, so that paint call ends
                // with whatever had been drawn so far.
                drawMap(g, true, this.cameraX, this.cameraY);
            } catch (Exception e) {
            }
        } else if (mode != -1) {
            drawDialog(g, this.dialogText);
        } else if (this.fadingOut) {
            // The fade lasts 30 paints. On the 30th it closes the pause menu and reloads the three
            // sheets that the save option cleared before saving.
            this.fadeCount += 1;
            if (this.fadeCount == 30) {
                this.fadeCount = 0;
                this.fadingOut = false;
                this.inStartMenu = false;
                this.buttonSprites.load();
                this.itemSprites.load();
                this.bagSprites.load();
            }
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // Cycles walking frames 8 to 11 of the man sheet, centred just above the progress bar.
            this.manSprite.drawFrame(g, 8 + this.fadeCount % 4, this.screenWidth / 2 - this.manSprite.frameWidth / 2,
                    this.screenHeight / 2 - 10);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(170);
            // The bar starts at (screenWidth - 90) / 2 and grows 3 pixels per paint, reaching 87
            // pixels by paint 29. The second fill draws the inner part 2 pixels in from the
            // outline.
            g.fillRect((this.screenWidth - 90) / 2, this.screenHeight / 2 + 20, this.fadeCount * 3, 8);
            g.setColor(255);
            g.fillRect((this.screenWidth - 90) / 2 + 2, this.screenHeight / 2 + 22, this.fadeCount * 3 - 4, 4);
        } else if (this.changingMap) {
            // changeMap runs on the 20th paint, while the screen is covered. The 30th paint draws
            // the new map and ends the transition.
            this.transitionCount += 1;
            if (this.transitionCount >= 30) {
                this.transitionCount = 0;
                this.changingMap = false;
                drawMap(g, true, this.cameraX, this.cameraY);
                return;
            }
            if (this.transitionCount == 20) {
                changeMap(this.pendingMap);
            }
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.manSprite.drawFrame(g, 8 + this.transitionCount % 4,
                    this.screenWidth / 2 - this.manSprite.frameWidth / 2, this.screenHeight / 2 - 10);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(170);
            g.fillRect((this.screenWidth - 90) / 2, this.screenHeight / 2 + 20, this.transitionCount * 3, 8);
            g.setColor(255);
            g.fillRect((this.screenWidth - 90) / 2 + 2, this.screenHeight / 2 + 22, this.transitionCount * 3 - 4, 4);
        } else if (this.inStatus) {
            drawMenuScreen(g);
        } else if (this.inShop) {
            drawShopScreen(g);
        } else {
            drawMainMenu(g);
        }
    }

    /**
     * Left half shows the stock grid, from bagItems or altItems, and right half shows the hero's
     * bag and gold. In detail view, a full-screen text page with buy or sell buttons replaces both
     * grids.
     */
    private void drawShopScreen(Graphics g) {
        // Loaded here on every paint because leaving the shop clears its frames.
        this.numberSprites.load();
        // Every grid cell uses the frame size of the sheet behind spriteTable[29], so all item
        // sheets must share that size to fit the cells.
        ImageSequence si = this.sprites[spriteTable[29] >> 16];
        int width = si.frameWidth;
        int height = si.frameHeight;
        g.setColor(160, 51, 51);
        int xOffset1 = this.screenWidth / 4;
        int yOffset = this.screenHeight / 2 - 2 * (height + 3);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16776960);
        g.drawRect(1, 1, this.screenWidth / 2 - 2, this.screenHeight - 2);
        g.drawRect(this.screenWidth / 2 + 1, 1, this.screenWidth / 2 - 2, this.screenHeight - 2);
        if (!this.inItemDetail) {
            // Centres the three-column grid on the left half. With 20-pixel cells this is
            // screenWidth / 4 - 33, and the top edge sits three cells plus 5 pixels above
            // mid-screen.
            int xp = this.screenWidth / 4 - width * 3 / 2 - 3;
            int yp = this.screenHeight / 2 - height * 3 - 5;
            if (!this.useAltItems) {
                for (int i = 0; i < 15; i++) {
                    // Slot i sits at row i / 3 and column i % 3, so slot 7 is row 2, column 1. The
                    // highlight compares i + 1 because selectedIndex is one-based.
                    int row = i / 3;
                    int c = i % 3;
                    this.bagSprites.drawFrame(g, 0, xp + c * (width + 3), yp + row * (height + 3));
                    byte b = this.bagItems[i];
                    if (b != 0) {
                        // The high half of the table entry picks the sheet and the low half the
                        // frame. Restoring the full-screen clip afterwards keeps the next drawing
                        // from being cut by any clip left behind.
                        this.sprites[spriteTable[b] >> 16].drawFrame(g, spriteTable[b] & 0xFFFF,
                                xp + c * (width + 3) + 1, yp + row * (height + 3) + 1);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                    // The stock grid is highlighted only when equipTab is false; the hero's grid
                    // below uses the opposite test, so exactly one grid shows the cursor.
                    if (!this.equipTab && i + 1 == this.selectedIndex) {
                        g.setColor(16776960);
                        g.drawRect(xp + c * (width + 3), yp + row * (height + 3), width, height);
                    }
                }
            } else {
                for (int i = 0; i < 15; i++) {
                    int row = i / 3;
                    int c = i % 3;
                    this.bagSprites.drawFrame(g, 0, xp + c * (width + 3), yp + row * (height + 3));
                    byte b = this.altItems[i];
                    if (b != 0) {
                        this.sprites[spriteTable[b] >> 16].drawFrame(g, spriteTable[b] & 0xFFFF,
                                xp + c * (width + 3) + 1, yp + row * (height + 3) + 1);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                    if (!this.equipTab && i + 1 == this.selectedIndex) {
                        g.setColor(16776960);
                        g.drawRect(xp + c * (width + 3), yp + row * (height + 3), width, height);
                    }
                }
            }
        } else if (!this.equipTab) {
            g.setColor(160, 51, 51);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16776960);
            g.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 9 - this.font.getHeight());
            g.setColor(16777215);
            byte b;
            if (!this.useAltItems) {
                b = this.bagItems[this.detailIndex];
            } else {
                b = this.altItems[this.detailIndex];
            }
            drawItemText(g, b, 6, 6, this.screenWidth - 12, this.font);
            int xp2 = 10;
            int yp2 = this.screenHeight - 4 - this.font.getHeight();
            for (int i = 0; i < 2; i++) {
                String label = null;
                if (i == 0) {
                    label = "购 买";
                } else if (i == 1) {
                    label = "取 消";
                }
                if (i + 1 == this.selectedIndex) {
                    g.setColor(16777215);
                } else {
                    g.setColor(11184810);
                }
                // Buttons are spaced by the label width plus 5 pixels, so both sit on one line at
                // the bottom.
                g.drawString(label, xp2 + i * (this.font.stringWidth("购 买") + 5), yp2, 20);
            }
        }
        // The hero's bag and the gold line are drawn only while neither detail page is open.
        if (!this.inItemDetail) {
            int yp = this.screenHeight / 2 - height * 3 - 5;
            int xp = this.screenWidth * 3 / 4 - width * 3 / 2 - 3;
            for (int i = 0; i < 15; i++) {
                int row = i / 3;
                int c = i % 3;
                this.bagSprites.drawFrame(g, 0, xp + c * (width + 3), yp + row * (height + 3));
                int b = this.hero.itemIds[i];
                if (b != 0) {
                    this.sprites[spriteTable[b] >> 16].drawFrame(g, spriteTable[b] & 0xFFFF,
                            xp + c * (width + 3) + 1, yp + row * (height + 3) + 1);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
                if (this.equipTab && i + 1 == this.selectedIndex) {
                    g.setColor(16776960);
                    g.drawRect(xp + c * (width + 3), yp + row * (height + 3), width, height);
                }
            }
            // Gold icon at the first column under the grid, followed by the gold frame and the
            // amount.
            this.sprites[spriteTable[71] >> 16].drawFrame(g, 0, xp, yp + 5 * (height + 3));
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.goldFrameSprite.load();
            this.goldFrameSprite.drawFrameClipped(g, 0, xp + width + 3, yp + 5 * (height + 3));
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Counts digits with a do-while loop so that 0 still counts as one digit: 1500 gives 4
            // and 0 gives 1. drawNumber needs this count to place the rightmost digit.
            int n = this.gold;
            int c = 0;
            do {
                n /= 10;
                c++;
            } while (n != 0);
            drawNumber(g, this.gold, c, xp + width + 4, yp + 5 * (height + 3) + 1);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            return;
        }
        // Sell page for the hero's item at detailIndex. The price shown here is the full price,
        // because inStatus is false in the shop.
        if (this.equipTab) {
            g.setColor(160, 51, 51);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16776960);
            g.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 9 - this.font.getHeight());
            g.setColor(16777215);
            drawItemText(g, this.hero.itemIds[this.detailIndex], 6, 6, this.screenWidth - 12, this.font);
            int xp = 10;
            int yp = this.screenHeight - 4 - this.font.getHeight();
            for (int i = 0; i < 2; i++) {
                String label = null;
                if (i == 0) {
                    label = "贩 卖";
                } else if (i == 1) {
                    label = "取 消";
                }
                if (i + 1 == this.selectedIndex) {
                    g.setColor(16777215);
                } else {
                    g.setColor(11184810);
                }
                g.drawString(label, xp + i * (this.font.stringWidth("贩 卖") + 5), yp, 20);
            }
        }
    }

    /**
     * Status menu. inStats shows the stat page. inSkills shows the eight skills, with a detail page
     * for primary, secondary and upgrade. inItemMenu shows equipment and bag. Otherwise three
     * buttons sit over the map.
     */
    private void drawMenuScreen(Graphics g) {
        // width and height are filled in by whichever sub-screen runs; each branch sets them
        // before use.
        int width;
        int height;
        if (this.inStats) {
            drawMap(g, true, this.cameraX, this.cameraY);
            g.setColor(160, 51, 51);
            int xOffset1 = this.screenWidth / 2 - 65;
            int yOffset = this.screenHeight / 2 - 60;
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16776960);
            g.drawRect(2, 4, this.screenWidth - 4, this.screenHeight - 8);
            g.setColor(16777215);
            // Stat lines are spaced by the font height plus 3 pixels, starting 55 pixels above
            // mid-screen.
            int lineY = yOffset + 5;
            g.drawString("等级 " + this.hero.level2, xOffset1 + 5, lineY, 20);
            g.drawString("经验 " + this.hero.experience, xOffset1 + 5, lineY + this.font.getHeight() + 3, 20);
            g.drawString("生命 " + this.hero.hp, xOffset1 + 5, lineY + 2 * (this.font.getHeight() + 3), 20);
            g.drawString("魔法 " + this.hero.mp, xOffset1 + 5, lineY + 3 * (this.font.getHeight() + 3), 20);
            g.drawString("物理攻 " + this.hero.getAttack(), xOffset1 + 5, lineY + 4 * (this.font.getHeight() + 3), 20);
            g.drawString("金钱 " + this.gold, xOffset1 + 5, lineY + 5 * (this.font.getHeight() + 3), 20);
            // The counters are shown only while the quest on map 4 or map 5 is under way.
            if (this.questFlags[0] || this.questFlags[1]) {
                g.drawString("任务 冰原1:" + this.iceSource1 + "冰原2:" + this.iceSource2, xOffset1 + 5,
                        lineY + 6 * (this.font.getHeight() + 3), 20);
            }
            // The right column starts at mid-screen and lines up with the third to fifth rows of
            // the left column.
            g.drawString("物理防 " + this.hero.getDefense(), this.screenWidth / 2,
                    lineY + 2 * (this.font.getHeight() + 3), 20);
            g.drawString("魔法防 " + this.hero.getMagicDefense(), this.screenWidth / 2,
                    lineY + 3 * (this.font.getHeight() + 3), 20);
            g.drawString("魔法攻 " + this.hero.getMagicAttack(), this.screenWidth / 2,
                    lineY + 4 * (this.font.getHeight() + 3), 20);
            return;
        }
        if (!this.inItemMenu) {
            if (this.inSkills) {
                g.setColor(160, 51, 51);
                int xp = 0;
                int yp = 7;
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // Detail page of selectedSkill: the long text, with costs and effect values, fills
                // the box, and the three labels sit at the bottom.
                if (this.inSkillDetail) {
                    g.setColor(16776960);
                    g.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 9 - this.font.getHeight());
                    int textX = 4;
                    int textY = 4;
                    String[] s = getSkillText(this.selectedSkill, this.screenWidth - 8, this.font, true);
                    g.setColor(16777215);
                    for (int i = 0; i < s.length; i++) {
                        g.drawString(s[i], textX, textY, 20);
                        textY += this.font.getHeight() + 2;
                    }
                    int menuX = 5;
                    int menuY = this.screenHeight - 4 - this.font.getHeight();
                    for (int i = 0; i < this.subMenuItems.length; i++) {
                        if (i + 1 == this.selectedIndex) {
                            g.setColor(16777215);
                        } else {
                            g.setColor(10066329);
                        }
                        g.drawString(this.subMenuItems[i],
                                menuX + this.font.stringWidth(this.subMenuItems[0] + 10) * i, menuY, 20);
                    }
                    return;
                }
                g.setColor(16777215);
                // Draws the unspent skill points at the top left, outlined by the owner's helper.
                this.midlet.drawOutlineText(g, "剩余点:" + this.hero.skillPoints, xp + 5, yp, 20, 16776960, 0);
                width = this.magicSprites.frameWidth;
                height = this.magicSprites.frameHeight;
                int xOffset2 = this.screenWidth / 4 - width / 2;
                int x = xOffset2;
                int y = this.screenHeight / 2 - 2 * (height + 3);
                // Lays out the skill icons with a running y: indices 0 and 1 in a centre column, 2
                // to 4 in a left column, and 5 to 7 in a right column that restarts at mid-screen.
                // Each case depends on the value left by the previous one, so reordering the cases
                // moves the icons.
                for (int i = 0; i < this.hero.skillNames.length; i++) {
                    switch (i) {
                    case 1:
                        y += height + 3;
                        break;
                    case 2:
                        x = xOffset2 - width / 2 - 4;
                        y += height + 3;
                        break;
                    case 3:
                        y += height + 3;
                        break;
                    case 4:
                        y += height + 3;
                        break;
                    case 5:
                        x = xOffset2 + 4 + width / 2;
                        y = this.screenHeight / 2;
                        break;
                    case 6:
                        y += height + 3;
                        break;
                    case 7:
                        y += height + 3;
                        break;
                    default:
                        break;
                    }
                    // The selected icon is drawn 1 pixel higher with its shadow offset by 2
                    // instead of 1, so it looks raised.
                    if (i + 1 == this.selectedIndex && !this.inSkillDetail) {
                        g.setColor(0);
                        g.fillRect(x + 2, y + 2, width, height);
                        y--;
                        this.magicSprites.drawFrame(g, i, x, y);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        y++;
                    } else {
                        g.setColor(0);
                        g.fillRect(x + 1, y + 1, width, height);
                        this.magicSprites.drawFrame(g, i, x, y);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    }
                }
                int infoX = this.screenWidth / 2;
                int infoY = this.screenHeight / 2 - 60 + 5;
                // The short description of the icon under the cursor goes in the right half,
                // wrapped to 65 pixels.
                String[] s = getSkillText(this.selectedIndex - 1, 65, this.font, false);
                g.setColor(16777215);
                for (int i = 0; i < s.length; i++) {
                    g.drawString(s[i], infoX, infoY, 20);
                    infoY += this.font.getHeight() + 2;
                }
                // Red means the hero's level2 is below the requirement in requiredLevels;
                // keyPressed refuses the detail page for such skills.
                if (this.hero.level2 >= this.hero.requiredLevels[this.selectedIndex - 1]) {
                    g.setColor(16777215);
                } else {
                    g.setColor(16711680);
                }
                g.drawString("等级 " + this.hero.requiredLevels[this.selectedIndex - 1], infoX, infoY, 20);
                return;
            }
            // The three-button status screen sits over the map. The selected button is drawn 5
            // pixels higher than the others.
            drawMap(g, true, this.cameraX, this.cameraY);
            for (int i = 0; i <= 2; i++) {
                if (i + 1 == this.selectedIndex) {
                    this.buttonSprites.drawFrame(g, i, this.screenWidth / 2 - 27 + i * 18, this.screenHeight - 35);
                } else {
                    this.buttonSprites.drawFrame(g, i, this.screenWidth / 2 - 27 + i * 18, this.screenHeight - 30);
                }
            }
            return;
        }
        // Item screen: equipment slots on the left, the bag grid on the right, or a detail page.
        ImageSequence si = this.sprites[spriteTable[29] >> 16];
        width = si.frameWidth;
        height = si.frameHeight;
        g.setColor(160, 51, 51);
        int xOffset1 = this.screenWidth / 4;
        int yOffset = this.screenHeight / 2 - 2 * (height + 3);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16776960);
        g.drawRect(1, 1, this.screenWidth / 2 - 2, this.screenHeight - 2);
        g.drawRect(this.screenWidth / 2 + 1, 1, this.screenWidth / 2 - 2, this.screenHeight - 2);
        if (!this.inItemDetail) {
            // Draws frame 9 of the man sheet as the figure between the equipment slots.
            this.sprites[1].drawFrame(g, 9, xOffset1 - 19, yOffset + height + 4);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            int x = 0;
            int y = 0;
            // Slots 0 and 1 form the top row, 2 and 3 the middle row either side of the figure,
            // and 4 and 5 a bottom row 10 pixels lower. applyItem fills slot 2 from ids 29 to 34,
            // slot 3 from 35 to 40, slot 4 from 41 to 46, slot 0 from 47 to 52, slot 5 from 53 to
            // 58 and slot 1 from 59 to 64.
            for (int i = 0; i < this.hero.equippedSlots.length; i++) {
                if (i == 0) {
                    x = xOffset1;
                    y = yOffset;
                } else if (i == 2) {
                    x = xOffset1 - 4 - width;
                    y = yOffset + (height + 4);
                } else if (i == 3) {
                    x = xOffset1 + width + 4;
                    y = yOffset + (height + 4);
                } else if (i == 1) {
                    x = xOffset1 + width + 4;
                    y = yOffset;
                } else if (i == 4) {
                    x = xOffset1 - 4 - width;
                    y = yOffset + 2 * (height + 4) + 10;
                } else if (i == 5) {
                    x = xOffset1 + 4 + width;
                    y = yOffset + 2 * (height + 4) + 10;
                }
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                // x holds the slot centre, so the cell background starts half a cell to the left
                // and 1 pixel up.
                this.bagSprites.drawFrame(g, 0, x - width / 2 - 1, y - 1);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                int b = this.hero.equippedSlots[i];
                if (b != 0) {
                    this.sprites[spriteTable[b] >> 16].drawFrame(g, spriteTable[b] & 0xFFFF, x - width / 2, y + 1);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
                if (!this.equipTab && i + 1 == this.selectedIndex) {
                    g.setColor(16776960);
                    g.drawRect(x - width / 2, y, width, height);
                }
            }
        } else if (!this.equipTab) {
            g.setColor(160, 51, 51);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16776960);
            g.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 9 - this.font.getHeight());
            g.setColor(16777215);
            // The price line in this text is halved because inStatus is set.
            drawItemText(g, this.hero.equippedSlots[this.detailIndex], 6, 6, this.screenWidth - 12, this.font);
            int xp = 10;
            int yp = this.screenHeight - 4 - this.font.getHeight();
            for (int i = 0; i < 2; i++) {
                String label = null;
                if (i == 0) {
                    label = "卸 载";
                } else if (i == 1) {
                    label = "取 消";
                }
                if (i + 1 == this.selectedIndex) {
                    g.setColor(16777215);
                } else {
                    g.setColor(11184810);
                }
                g.drawString(label, xp + i * (this.font.stringWidth("取 消") + 3), yp, 20);
            }
        }
        // Bag grid on the right half, laid out like the shop grid, followed by the gold line.
        if (!this.inItemDetail) {
            g.setColor(11184810);
            int xp2 = this.screenWidth - this.screenWidth / 4;
            int yp = this.screenHeight / 2 - height * 3 - 5;
            int xp = xp2 - width * 3 / 2 - 3;
            for (int i = 0; i < 15; i++) {
                int row = i / 3;
                int c = i % 3;
                this.bagSprites.drawFrame(g, 0, xp + c * (width + 3), yp + row * (height + 3));
                int b = this.hero.itemIds[i];
                if (b != 0) {
                    this.sprites[spriteTable[b] >> 16].drawFrame(g, spriteTable[b] & 0xFFFF,
                            xp + c * (width + 3) + 1, yp + row * (height + 3) + 1);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
                if (this.equipTab && i + 1 == this.selectedIndex) {
                    g.setColor(16776960);
                    g.drawRect(xp + c * (width + 3), yp + row * (height + 3), width, height);
                }
            }
            this.sprites[spriteTable[71] >> 16].drawFrame(g, 0, xp, yp + 5 * (height + 3));
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.goldFrameSprite.load();
            this.goldFrameSprite.drawFrameClipped(g, 0, xp + width + 3, yp + 5 * (height + 3));
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            int n = this.gold;
            int c = 0;
            do {
                n /= 10;
                c++;
            } while (n != 0);
            drawNumber(g, this.gold, c, xp + width + 5, yp + 5 * (height + 3) + 1);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            return;
        }
        if (this.equipTab) {
            g.setColor(160, 51, 51);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16776960);
            g.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 9 - this.font.getHeight());
            g.setColor(16777215);
            drawItemText(g, this.hero.itemIds[this.detailIndex], 6, 6, this.screenWidth - 12, this.font);
            int xp = 10;
            int yp = this.screenHeight - 4 - this.font.getHeight();
            // Three buttons: keyPressed applies the item for cursor 1, clears the slot for 2, and
            // does nothing for 3.
            for (int i = 0; i < 3; i++) {
                String label = null;
                if (i == 0) {
                    label = "使 用";
                } else if (i == 1) {
                    label = "丢 弃";
                } else if (i == 2) {
                    label = "取 消";
                }
                if (i + 1 == this.selectedIndex) {
                    g.setColor(16777215);
                } else {
                    g.setColor(11184810);
                }
                g.drawString(label, xp + i * (this.font.stringWidth("使 用") + 10), yp, 20);
            }
        }
    }

    /**
     * Draws the wrapped description from getItemText, then a price line under it. The price is
     * halved while the status screen is open.
     */
    private void drawItemText(Graphics g, int b, int sx, int sy, int width, Font font) {
        int px = sx;
        int py = sy;
        String[] s = getItemText(b, width, font);
        for (int i = 0; i < s.length; i++) {
            g.drawString(s[i], px, py, 20);
            py = py + font.getHeight() + 2;
        }
        int money;
        // Ids 16 to 24 use b - 16. Every other id uses b - 20, so id 30 reads index 10, the same
        // slot keyPressed computes as b - 29 + 9.
        if (b >= 16 && b <= 24) {
            money = this.itemPrices[b - 16];
        } else {
            money = this.itemPrices[b - 20];
        }
        if (this.inStatus) {
            g.drawString("价格 " + money / 2, px, py, 20);
        } else {
            g.drawString("价格 " + money, px, py, 20);
        }
    }

    /**
     * Builds the text for a skill index. With forUpgrade true, it adds costs and effect values
     * derived from skillLevels. Any index without a case falls back to the default text before
     * wrapping.
     */
    private String[] getSkillText(int index, int width, Font f, boolean forUpgrade) {
        String s = null;
        if (forUpgrade) {
            switch (index) {
            case 0:
                s = "攻击\n用手中的武器向敌人攻击。";
                break;
            case 1:
                // Healing percent is 20 plus 5 per level above 1, so level 3 shows 30%;
                // MagicEffects.activate heals by the same formula.
                s = "祈祷  级别 " + this.hero.skillLevels[1] + "\n向光明祈祷，回复生命值。\n消耗10点魔法\n恢复"
                        + (20 + (this.hero.skillLevels[1] - 1) * 5) + "%生命";
                break;
            case 2:
                s = "剑气  级别 " + this.hero.skillLevels[2] + "\n挥出剑光，伤害远距离敌人。\n消耗5点魔法\n距离"
                        + (2 + (this.hero.skillLevels[2] - 1));
                break;
            case 3:
                s = "灵波  级别 " + this.hero.skillLevels[3] + "\n凝聚光明力量产生的灵丸。\n消耗10点魔法\n威力 1.2*"
                        + this.hero.skillLevels[3] + "倍";
                break;
            case 4:
                s = "圣光  级别 " + this.hero.skillLevels[4] + "\n凝聚最圣洁之光给敌人最大的攻击。\n消耗10点魔法\n方向"
                        + (2 + (this.hero.skillLevels[4] - 1));
                break;
            case 5:
                s = "牺牲  级别 " + this.hero.skillLevels[5]
                        + "\n消耗部分生命来提高自己攻击力。\n消耗20点魔法 20点生命 提高攻击1.5倍\n时间"
                        + (10 + (this.hero.skillLevels[5] - 1) * 5) + "秒";
                break;
            case 6:
                s = "坚守  级别 " + this.hero.skillLevels[6] + "\n产生魔法盾提高自己防御力。\n消耗25点魔法 提高防御1.5倍\n时间"
                        + (10 + (this.hero.skillLevels[6] - 1) * 5) + "秒";
                break;
            case 7:
                s = "热血  级别 " + this.hero.skillLevels[7] + "\n爆发力量，让自己突破极限。\n消耗30点魔法 提高攻击和防御1.5倍\n时间"
                        + (10 + (this.hero.skillLevels[7] - 1) * 5) + "秒";
                break;
            default:
                break;
            }
        } else {
            switch (index) {
            case 0:
                s = "攻击\n用手中的武器向敌人攻击。";
                break;
            case 1:
                s = "祈祷  级别 " + this.hero.skillLevels[1] + "\n向光明祈祷，回复生命值。";
                break;
            case 2:
                s = "剑气  级别 " + this.hero.skillLevels[2] + "\n挥出剑光，伤害远距离敌人。";
                break;
            case 3:
                s = "灵波  级别 " + this.hero.skillLevels[3] + "\n凝聚光明力量产生的灵丸。";
                break;
            case 4:
                s = "圣光  级别 " + this.hero.skillLevels[4] + "\n凝聚最圣洁之光给敌人最大的攻击。";
                break;
            case 5:
                s = "牺牲  级别 " + this.hero.skillLevels[5] + "\n消耗部分生命来提高自己攻击力。";
                break;
            case 6:
                s = "坚守  级别 " + this.hero.skillLevels[6] + "\n产生魔法盾提高自己防御力。";
                break;
            case 7:
                s = "热血  级别 " + this.hero.skillLevels[7] + "\n爆发力量，让自己突破极限。";
                break;
            default:
                break;
            }
        }
        if (s == null) {
            s = "无";
        }
        // Wrapped to width by the shared helper; callers draw the returned lines one under
        // another.
        return SealOfDark.instance.wrapText(s, width, f);
    }

    /**
     * Returns the wrapped name, description and stat line for an item id. Ids without a case,
     * including 0 and 25 to 28, get the fallback text. addItemToBag takes the first line as the
     * item's name.
     */
    private String[] getItemText(int b, int width, Font f) {
        String s = null;
        switch (b) {
        case 16:
            s = "小瓶生命药水\n恢复生命值的药水\n恢复20生命";
            break;
        case 17:
            s = "小瓶魔力药水\n恢复魔力值的药水\n恢复20魔法";
            break;
        case 18:
            s = "大瓶生命药水\n恢复生命值的药水\n恢复40生命";
            break;
        case 19:
            s = "大瓶魔力药水\n恢复魔力值的药水\n恢复40魔法";
            break;
        case 20:
            s = "小瓶精神药水\n神奇的治疗药水\n恢复25%的生命值和魔法值";
            break;
        case 21:
            s = "大瓶精神药水\n神奇的治疗药水\n恢复50%的生命值和魔法值";
            break;
        case 22:
            s = "圣水\n上古传下来的神奇药水\n恢复100%的生命值和魔法值";
            break;
        case 23:
            s = "回城卷\n可以把使用者传送回城的卷轴";
            break;
        case 24:
            s = "瞬移卷\n可以把使用者随机传送的卷轴";
            break;
        case 29:
            s = "铁剑\n纯铁打造的剑，攻击性能比较一般。\n攻击2-4";
            break;
        case 30:
            s = "钢剑\n纯钢打造的剑，虽然轻便，性能一般。\n攻击4-8";
            break;
        case 31:
            s = "精钢剑\n初级剑士使用的剑，轻便实用，攻击较好。\n攻击6-12";
            break;
        case 32:
            s = "十字剑\n剑身带有龙鳞形状的锯齿，可以给敌人更大伤害。\n攻击8-16";
            break;
        case 33:
            s = "极光剑\n象征太阳一般的强烈热量的光明之剑，威力巨大。\n攻击10-20";
            break;
        case 34:
            s = "圣龙剑\n上古流传下来传说最强之剑，可以摧毁敌人的战斗意识。\n攻击12-24";
            break;
        case 35:
            s = "铁盾\n纯铁打造的盾，防御性能比较一般。\n防御0-2";
            break;
        case 36:
            s = "钢盾\n纯钢打造的盾，虽然轻便，性能一般。\n防御1-3";
            break;
        case 37:
            s = "精钢盾\n初级剑士使用的盾，轻便实用，防御半身。\n防御2-4";
            break;
        case 38:
            s = "天鹰盾\n盾表面多了些尖刺，用来阻挡敌人的攻击。\n防御3-5";
            break;
        case 39:
            s = "巨蛇盾\n十分巨大的盾面，可以遮全身，防御力好。\n防御4-6";
            break;
        case 40:
            s = "圣龙盾\n上古流传下来传说最强之盾，可以无视一般攻击。\n防御5-7";
            break;
        case 41:
            s = "铁甲\n纯铁打造的甲，防御性能比较一般。\n防御1-3";
            break;
        case 42:
            s = "钢甲\n纯钢打造的甲，虽然轻便，性能一般。\n防御2-6";
            break;
        case 43:
            s = "精钢甲\n初级剑士使用的甲，轻便实用，防御较好。\n防御4-8";
            break;
        case 44:
            s = "帝王甲\n国王赠与的铠甲，外观相当华丽，防御力强。\n防御6-10";
            break;
        case 45:
            s = "狮子甲\n象征着勇士的铠甲。\n防御8-12";
            break;
        case 46:
            s = "圣龙甲\n上古流传下来传说最强之甲，可以在全身形成保护层。\n防御10-14";
            break;
        case 47:
            s = "铁盔\n纯铁打造的盔，防御性能比较一般。\n防御0-1";
            break;
        case 48:
            s = "钢盔\n纯钢打造的盔，虽然轻便，性能一般。\n防御1-1";
            break;
        case 49:
            s = "精钢盔\n初级剑士使用的盔，轻便实用，防御较好。\n防御1-2";
            break;
        case 50:
            s = "骷髅冠\n外表恐怖的头盔，但是它的防御力却是非常强的。\n防御1-3";
            break;
        case 51:
            s = "死亡面具\n据说是邪恶力量留下的头盔，防御虽强，但是……\n防御2-3";
            break;
        case 52:
            s = "圣龙盔\n上古流传下来传说最强头盔，防御力超强。\n防御3-3";
            break;
        case 53:
            s = "草鞋\n最普通的鞋子，仅保护脚而已。\n防御0-1";
            break;
        case 54:
            s = "布鞋\n一般鞋子，防御一般。\n防御1-1";
            break;
        case 55:
            s = "铁靴\n纯铁打造的靴，防御比较一般。\n防御1-2";
            break;
        case 56:
            s = "飞鸟靴\n鞋子两侧带有翅膀，轻便且实用。\n防御1-3";
            break;
        case 57:
            s = "鬼影靴\n穿上之后，疾走如飞，防御力也十分强。\n防御2-3";
            break;
        case 58:
            s = "圣龙靴\n上古流传下来传说最强靴子，穿上后行动加快。\n防御3-3";
            break;
        case 59:
            s = "金项链\n最普通的装饰品。\n攻击1-2";
            break;
        case 60:
            s = "水晶链\n用水晶做为项链的坠子，可以带来祝福。\n攻击2-4";
            break;
        case 61:
            s = "十字架\n象征着圣洁的装饰品，可以驱除邪恶。\n攻击3-6";
            break;
        case 62:
            s = "狼之心\n项链坠子是巨大的心型红宝石，可以提高力量。\n攻击4-8";
            break;
        case 63:
            s = "精灵链\n精灵族的神器，带有神奇的力量。\n攻击5-10";
            break;
        case 64:
            s = "圣龙链\n上古流传下来传说最强项链，可以带来超级力量。\n攻击6-12";
            break;
        default:
            break;
        }
        if (s == null) {
            s = "无";
        }
        return SealOfDark.instance.wrapText(s, width, f);
    }

    /**
     * Pause menu: four entries drawn centred with anchor 17, the selected one in a different inner
     * colour. While the help flag is set, it asks the owner for state 8 instead of drawing.
     */
    void drawMainMenu(Graphics g) {
        if (this.needRedraw) {
            drawMap(g, true, this.cameraX, this.cameraY);
            this.needRedraw = false;
        }
        if (!this.inMessage) {
            g.setColor(160, 51, 51);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            int startY = 30;
            for (int i = 0; i < 4; i++) {
                int color;
                if (i == this.selectedIndex - 1) {
                    color = 255;
                } else {
                    color = 0;
                }
                this.midlet.drawOutlineText(g, this.menuItems[i], getWidth() / 2,
                        startY + i * (this.font.getHeight() + 7), 17, 16776960, color);
            }
            return;
        }
        // Makes the next call draw the map first once the help state hands control back.
        this.needRedraw = true;
        this.midlet.changeState((byte) 8);
    }

    /**
     * Draws the visible tiles from camera offset cx and cy, then every live object in the rows
     * near the screen, in row order. With frame true it adds the minimap, HUD, hit mark, skill
     * effects and floating text on top.
     */
    void drawMap(Graphics g, boolean frame, int cx, int cy) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        ImageSequence si = this.sprites[mapSpriteIndex[this.currentMap]];
        // cx 45 with 20-pixel cells gives column 2 and a first tile at x -5, so a partly scrolled
        // tile is drawn cut off at the left edge. The camera clamp keeps the last column inside
        // the map.
        int col = cx / cellSize;
        int row = cy / cellSize;
        int xStart = col * cellSize - cx;
        int currentY = row * cellSize - cy;
        int rr = 0;
        while (currentY < this.screenHeight) {
            int currentX = xStart;
            int cc = 0;
            while (currentX < this.screenWidth) {
                int idx = (row + rr) * this.mapWidth + (col + cc);
                si.drawFrame(g, this.mapTiles[idx], currentX, currentY);
                currentX += tileSize;
                cc++;
            }
            currentY += tileSize;
            rr++;
        }
        // Starts one row above the top visible row, so objects filed there whose centred sprite
        // reaches down into view are still drawn.
        if (row > 0) {
            row--;
        }
        int rowEnd = cy + this.screenHeight / cellSize;
        rowEnd += 2;
        // Capped at mapHeight so the cellLists index in the loop stays inside the array.
        if (rowEnd > this.mapHeight) {
            rowEnd = this.mapHeight;
        }
        for (; row < rowEnd; row++) {
            // Walks each row from its head through prevLink, oldest first, so later arrivals in
            // the same row are drawn on top.
            for (SkillBase lb = this.cellLists[row * 2 + 0]; lb != null; lb = lb.prevLink) {
                if (lb.level != -10) {
                    // The high half of the entry picks the sheet and the low half the first frame
                    // of this object's strip.
                    int spriteIdx = spriteTable[lb.level];
                    ImageSequence pi = this.sprites[spriteIdx >> 16];
                    int base = spriteIdx & 0xFFFF;
                    int off = lb.facing;
                    // facing is the sprite row; sheets with fewer rows fall back to
                    // row 0.
                    if (off >= pi.rows) {
                        off = 0;
                    }
                    // Same index that moveWorld uses to advance slotTimer, so the drawn frame
                    // matches the sequence being stepped.
                    int moveIdx = lb.level * 2 + Math.min(lb.slot, 1);
                    // Frame is base plus facing times the sheet's columns plus the current offset
                    // from frameTable. The sprite is centred on the object's position.
                    pi.drawFrame(g, base + off * pi.columns + frameTable[moveIdx][lb.slotTimer],
                            lb.x - cx - pi.frameWidth / 2, lb.y - cy - pi.frameHeight / 2);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // Bar width is frameWidth * hp / fullHp; a 20-px sprite at 15 of
                    // 30 gets 10 px.
                    if (lb.isMonster() && this.showHpBars) {
                        g.setColor(16711680);
                        g.fillRect(lb.x - cx - pi.frameWidth / 2, lb.y - cy - pi.frameHeight / 2 - 3,
                                pi.frameWidth * lb.hp / lb.fullHp, 2);
                    }
                }
            }
        }
        // With frame false only tiles and objects are drawn, without any overlay.
        if (!frame) {
            return;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.showMinimap) {
            drawMinimap(g);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
        drawHud(g);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The hit mark stays for three paints, counted in transitionCount.
        if (this.attackAnimating) {
            this.bloodSprites.drawFrame(g, 0, this.attackX, this.attackY);
            this.transitionCount += 1;
            if (this.transitionCount >= 3) {
                this.transitionCount = 0;
                this.attackAnimating = false;
            }
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.magicEffects.drawEffects(g);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Shown centred 30 pixels above mid-screen. The timer counts 0 to 20, so a message lasts
        // 21 paints and then clears.
        if (this.floatText != null) {
            g.setColor(16776960);
            g.drawString(this.floatText, this.screenWidth / 2 - this.font.stringWidth(this.floatText) / 2,
                    this.screenHeight / 2 - 30, 20);
            if (this.floatTextTimer == 20) {
                this.floatTextTimer = 0;
                this.floatText = null;
            } else {
                this.floatTextTimer += 1;
            }
        }
    }

    /**
     * Draws two pixels per tile in the top-right corner, one dot for each tile whose walkable
     * entry is nonzero, and a 2-by-2 marker at the hero's tile. A 40-tile-wide map starts 81
     * pixels from the right edge.
     */
    private void drawMinimap(Graphics g) {
        g.setColor(16711680);
        for (int i = 0; i < this.mapWidth * this.mapHeight; i++) {
            if (this.walkable[this.mapTiles[i]] != 0) {
                g.fillRect(this.screenWidth - this.mapWidth * 2 - 1 + i % this.mapWidth * 2,
                        1 + i / this.mapWidth * 2, 1, 1);
            }
        }
        g.setColor(255);
        g.fillRect(this.screenWidth - this.mapWidth * 2 - 1 + this.hero.x / cellSize * 2,
                1 + this.hero.y / cellSize * 2, 2, 2);
    }

    /**
     * The HP orb at bottom left and the MP orb at bottom right fill from the bottom by clip
     * height. maxHp and maxMp must be nonzero. 30 of 60 HP shows 8 of 16 px.
     */
    private void drawHud(Graphics g) {
        int px = 0;
        int py = this.screenHeight - this.stateSprites.frameHeight;
        this.stateSprites.drawFrame(g, 0, px, py);
        // The orb's 16-pixel fill area starts 12 pixels below the top of the HUD sheet and 4
        // pixels in.
        py += 12;
        px += 4;
        int hpHeight = this.hero.hp * 16 / this.hero.maxHp;
        g.setClip(px, py + 16 - hpHeight, 16, hpHeight);
        this.stateSprites.drawFrameClipped(g, 2, px, py);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        int mpX = this.screenWidth;
        int mpY = this.screenHeight;
        mpX -= 20;
        mpY -= 21;
        int mpHeight = this.hero.mp * 16 / this.hero.maxMp;
        g.setClip(mpX, mpY + 16 - mpHeight, 16, mpHeight);
        this.stateSprites.drawFrameClipped(g, 1, mpX, mpY);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Icons of the skills bound to the primary and secondary keys, one under the other.
        this.magicSprites.drawFrame(g, this.selectedMagic, 3, 3);
        this.magicSprites.drawFrame(g, this.magicSlot, 3, 23);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        int threshold = this.hero.nextLevelThreshold;
        // Experience past 50 + 50 * (level2 - 1) * (level2 - 2), scaled to 37 pixels by
        // nextLevelThreshold. At level 2 with 60 experience and a threshold of 100, the bar is 10
        // * 37 / 100 = 3 pixels. The threshold must be nonzero.
        int expWidth = (this.hero.experience - (50 + 50 * (this.hero.level2 - 1) * (this.hero.level2 - 2))) * 37
                / threshold;
        g.setColor(16711680);
        g.fillRect(46, this.screenHeight - 8, expWidth, 2);
    }

    /**
     * Draws n right to left in c digit cells 6 pixels wide. Positions past n's own digits print 0,
     * so 305 with c 3 at px 10 puts 5 at 22, 0 at 16 and 3 at 10.
     */
    private void drawNumber(Graphics g, int n, int c, int px, int py) {
        for (int x = px + (c - 1) * 6; x >= px; x -= 6) {
            int d = n % 10;
            this.numberSprites.drawFrame(g, d, x, py);
            n /= 10;
        }
    }

    /**
     * Modes 10 and 12 draw nothing and act at once through applyAction. Other modes draw a
     * portrait in a 40-by-25 box, then one page of wrapped text from textScroll, and record in
     * textPage where the next page begins.
     */
    private void drawDialog(Graphics g, String text) {
        if (mode != 10 && mode != 12) {
            // Mode 0 shows the man sheet. Modes 1 to 5 show frames 0 to 4 of sprites[8], and
            // higher modes show no portrait.
            g.setClip(10, 2, 40, 25);
            switch (mode) {
            case 0:
                this.manSprite.drawFrame(g, 9, 10, 2);
                break;
            case 1:
                this.sprites[8].drawFrameClipped(g, 0, 10, 2);
                break;
            case 2:
                this.sprites[8].drawFrameClipped(g, 1, 10, 2);
                break;
            case 3:
                this.sprites[8].drawFrameClipped(g, 2, 10, 2);
                break;
            case 4:
                this.sprites[8].drawFrameClipped(g, 3, 10, 2);
                break;
            case 5:
                this.sprites[8].drawFrameClipped(g, 4, 10, 2);
                break;
            default:
                break;
            }
            int xp = 10;
            int yp = 30;
            int width = this.screenWidth - 20;
            int height = this.screenHeight - 70;
            g.setClip(xp, yp, width, height);
            g.setColor(0);
            g.fillRect(xp, yp, width, height);
            xp += 2;
            yp += 2;
            width -= 4;
            height -= 4;
            g.setColor(16777215);
            g.setFont(this.font);
            int line = this.textScroll;
            String[] s = SealOfDark.instance.wrapText(text, width, this.font);
            // Lines per page is the box height over the line pitch. With a 208-pixel screen and a
            // 16-pixel font, that is 138 / 18 = 7 lines.
            for (int i = 1; i <= (height + 4) / (this.font.getHeight() + 2) && line < s.length; line++, i++) {
                g.drawString(s[line], xp, yp + (i - 1) * (this.font.getHeight() + 2), 20);
            }
            // textPage 0 tells keyReleased that the last page is on screen, so the next release
            // closes the dialog.
            if (line >= s.length) {
                this.textPage = 0;
            } else {
                this.textPage = line;
            }
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            return;
        }
        this.textPage = 0;
        applyAction(mode);
    }

    /**
     * Advances the world by two steps unless the pause, status or shop screen is open. moveWorld
     * also skips while a dialog is showing.
     */
    public void onTick() {
        if (!this.inStartMenu && !this.inStatus && !this.inShop) {
            moveWorld(2);
        }
    }

    /**
     * One world update. Exit zones are checked first and return at once, so the map change starts
     * before anything moves. Then comes the level-up check, then AI, movement and animation for
     * each active object, and finally the camera is recentred.
     */
    private void moveWorld(int steps) {
        if (mode != -1) {
            return;
        }
        // Back zone: map 9 sends the hero back with spawnMode 3, any other map with spawnMode 2.
        // Map 10 goes back to map 8 instead of map 9.
        if (this.hero.x >= this.backZoneX && this.hero.x <= this.backZoneX + 40
                && this.hero.y >= this.backZoneY && this.hero.y <= this.backZoneY + 20) {
            if (this.currentMap == 9) {
                this.spawnMode = 3;
            } else {
                this.spawnMode = 2;
            }
            if (this.currentMap != 10) {
                requestMap(this.currentMap - 1);
            } else {
                requestMap(8);
            }
            return;
        }
        // The next zone applies only while currentMap is below 1, and uses spawnMode 1 to place
        // the hero at the file's start.
        if (this.hero.x >= this.nextZoneX && this.hero.x <= this.nextZoneX + 40
                && this.hero.y >= this.nextZoneY && this.hero.y <= this.nextZoneY + 20
                && this.currentMap < 1) {
            this.spawnMode = 1;
            if (this.currentMap != 8) {
                requestMap(this.currentMap + 1);
            } else {
                requestMap(10);
            }
            return;
        }
        // Fixed zone on map 8 leading to map 9. It does not return, so the rest of this update
        // still runs before the transition starts.
        if (this.currentMap == 8 && this.hero.x >= 310 && this.hero.x <= 350
                && this.hero.y >= 580 && this.hero.y <= 600) {
            this.spawnMode = 1;
            requestMap(9);
        }
        // When hero.levelUp returns true, the floating text announces it over the map.
        if (this.hero.levelUp()) {
            this.floatText = "我似乎更加强壮了";
        }
        this.moveStep = steps;
        this.turnCounter += steps;
        // Objects removed during this walk keep their parentLink, so the walk goes on past them;
        // objects at level -10 are skipped.
        for (SkillBase lb = this.activeHead; lb != null; lb = lb.parentLink) {
            if (lb.level != -10) {
                updateAi(lb);
                tryMove(lb);
                // Checked again because tryMove may have removed lb through a contact.
                if (lb.level != -10) {
                    lb.slotTimer += 1;
                    // moveIdx 0 is the standing hero. Its frame offset is normally
                    // frameTable[0][0] = 1. After a skill key, slotTimer 1 selects offset 3 for
                    // one update and clears actionTriggered and swingReady, so a swing lasts that
                    // one update.
                    int moveIdx = lb.level * 2 + Math.min(lb.slot, 1);
                    if (moveIdx == 0) {
                        if (this.actionTriggered) {
                            lb.slotTimer = 1;
                            this.actionTriggered = false;
                            this.swingReady = false;
                        } else {
                            lb.slotTimer = 0;
                        }
                    }
                    // When slotTimer passes the end of the sequence, removeExpired deletes a
                    // stopped projectile, and anything else loops back to its first frame.
                    int frames = frameTable[moveIdx].length;
                    if (lb.slotTimer >= frames) {
                        removeExpired(lb);
                        lb.slotTimer = 0;
                    }
                }
            }
        }
        // Runs after all movement so the view follows the hero's final position for this update.
        updateCamera();
    }

    /**
     * Sets slot and velocity from the object's level and its distance to the hero. Monsters chase
     * along the axis with the larger gap. Some stand and fire a level-26 bolt every tenth update,
     * and projectiles use up their range here.
     */
    private void updateAi(SkillBase lb) {
        switch (lb.level) {
        case 1:
        case 3:
        case 5:
        case 6: {
            // Levels 1, 3, 5 and 6 chase inside 40 pixels, or 50 for level 6. Outside that they
            // drop back from slot 2 to slot 1 and keep their current velocity.
            int dist = distance(lb, this.hero);
            if (dist >= 40 && (lb.level != 6 || dist >= 50)) {
                if (lb.slot == 2) {
                    lb.setSlot(1);
                }
                break;
            }
            lb.setSlot(2);
            int xd = this.hero.x - lb.x;
            int yd = this.hero.y - lb.y;
            // Moves along the larger gap only: xd 30 and yd -10 give dx equal to the speed and dy
            // 0.
            if (Math.abs(xd) > Math.abs(yd)) {
                lb.dx = this.moveSpeeds[lb.level] * (xd <= 0 ? -1 : 1);
                lb.dy = 0;
                break;
            }
            lb.dx = 0;
            lb.dy = this.moveSpeeds[lb.level] * (yd <= 0 ? -1 : 1);
            break;
        }
        case 2:
        case 7: {
            int dist = distance(lb, this.hero);
            // Inside 30 pixels, levels 2 and 7 chase along x only. Level 2 also turns to face the
            // hero and fires while chasing.
            if (dist < 30) {
                lb.setSlot(2);
                int xd = this.hero.x - lb.x;
                int yd = this.hero.y - lb.y;
                lb.dx = this.moveSpeeds[lb.level] * (xd <= 0 ? -1 : 1);
                lb.dy = 0;
                if (lb.level == 2) {
                    if (Math.abs(xd) > Math.abs(yd)) {
                        lb.facing = xd <= 0 ? 3 : 1;
                    } else {
                        lb.facing = yd <= 0 ? 0 : 2;
                    }
                    if (this.turnCounter % 20 == 0) {
                        SkillBase st = spawnProjectile(lb, 26, 0);
                        // shooterType keeps the shooter level so resolveInteraction can pick
                        // damageValues for the bolt.
                        st.shooterType = lb.level;
                        // Bolt velocity is the gap scaled to the bolt's speed over the distance.
                        // xd 20, yd 10 and dist 20 at speed 2 give dx 2 and dy 1, with integer
                        // division dropping fractions.
                        st.dx = xd * this.moveSpeeds[st.level] / dist;
                        st.dy = yd * this.moveSpeeds[st.level] / dist;
                    }
                }
                break;
            }
            // Far away, level 7 keeps chasing inside 200 pixels. Level 2 at rest resumes a
            // vertical patrol, and level 7 at rest resumes a horizontal one. Between 30 and the
            // far limit, both stand still and fire.
            if (dist >= 40 && (lb.level != 7 || dist >= 70)) {
                if (dist < 200 && lb.level == 7) {
                    lb.setSlot(2);
                    int xd = this.hero.x - lb.x;
                    int yd = this.hero.y - lb.y;
                    if (Math.abs(xd) > Math.abs(yd)) {
                        lb.dx = this.moveSpeeds[lb.level] * (xd <= 0 ? -1 : 1);
                        lb.dy = 0;
                        break;
                    }
                    lb.dx = 0;
                    lb.dy = this.moveSpeeds[lb.level] * (yd <= 0 ? -1 : 1);
                    break;
                }
                if (lb.slot != 3 && lb.slot != 0 || lb.level == 7) {
                    if (lb.level == 7 && (lb.slot == 3 || lb.slot == 0)) {
                        lb.setSlot(1);
                        lb.dx = this.moveSpeeds[lb.level];
                    }
                    break;
                }
                lb.setSlot(1);
                lb.dy = this.moveSpeeds[lb.level];
                break;
            }
            // Stand-and-fire range: velocity is cleared, the monster faces the hero, and it shoots
            // on every tenth update.
            lb.setSlot(0);
            lb.dy = 0;
            lb.dx = 0;
            int xd = this.hero.x - lb.x;
            int yd = this.hero.y - lb.y;
            if (Math.abs(xd) > Math.abs(yd)) {
                lb.facing = xd <= 0 ? 3 : 1;
            } else {
                lb.facing = yd <= 0 ? 0 : 2;
            }
            if (this.turnCounter % 20 == 0) {
                SkillBase st = spawnProjectile(lb, 26, 0);
                st.shooterType = lb.level;
                st.dx = xd * this.moveSpeeds[st.level] / dist;
                st.dy = yd * this.moveSpeeds[st.level] / dist;
            }
            break;
        }
        case 4: {
            // Level 4 chases and fires inside 25 pixels and stands and fires inside 70. Farther
            // away it only drops from slot 2 to slot 0.
            int dist = distance(lb, this.hero);
            if (dist < 25) {
                lb.setSlot(2);
                int xd = this.hero.x - lb.x;
                int yd = this.hero.y - lb.y;
                if (Math.abs(xd) > Math.abs(yd)) {
                    lb.dx = this.moveSpeeds[lb.level] * (xd <= 0 ? -1 : 1);
                    lb.dy = 0;
                } else {
                    lb.dx = 0;
                    lb.dy = this.moveSpeeds[lb.level] * (yd <= 0 ? -1 : 1);
                }
                if (Math.abs(xd) > Math.abs(yd)) {
                    lb.facing = xd <= 0 ? 3 : 1;
                } else {
                    lb.facing = yd <= 0 ? 0 : 2;
                }
                if (this.turnCounter % 20 == 0) {
                    SkillBase st = spawnProjectile(lb, 26, 0);
                    st.shooterType = lb.level;
                    st.dx = xd * this.moveSpeeds[st.level] / dist;
                    st.dy = yd * this.moveSpeeds[st.level] / dist;
                }
            } else if (dist < 70) {
                lb.setSlot(0);
                lb.dy = 0;
                lb.dx = 0;
                int xd = this.hero.x - lb.x;
                int yd = this.hero.y - lb.y;
                if (Math.abs(xd) > Math.abs(yd)) {
                    lb.facing = xd <= 0 ? 3 : 1;
                } else {
                    lb.facing = yd <= 0 ? 0 : 2;
                }
                if (this.turnCounter % 20 == 0) {
                    SkillBase st = spawnProjectile(lb, 26, 0);
                    st.shooterType = lb.level;
                    st.dx = xd * this.moveSpeeds[st.level] / dist;
                    st.dy = yd * this.moveSpeeds[st.level] / dist;
                }
                break;
            }
            if (lb.slot == 2) {
                lb.setSlot(0);
            }
            break;
        }
        // For the hero's projectiles, hp is the remaining range and shrinks by moveStep per
        // tick. Once it is below zero the velocity is cleared, tryMove sets slot 0 and
        // removeExpired deletes the projectile when its animation ends.
        case 25:
        case 26:
        case 27:
        case 28:
            if (lb.slot != 1) {
                break;
            }
            lb.hp -= this.moveStep;
            if (lb.hp < 0) {
                lb.dy = 0;
                lb.dx = 0;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Chebyshev distance: the larger of the two axis gaps, so objects 3 and 4 pixels apart on the
     * two axes are 4 apart.
     */
    private int distance(SkillBase lb, SkillBase lb1) {
        return Math.max(Math.abs(lb.x - lb1.x), Math.abs(lb.y - lb1.y));
    }

    /**
     * Settles lb moving into lb1 and returns whether lb may take the step. The switch is on the
     * mover's level: 0 is the hero, 1 to 9 are the levels loadMap gives patrol speeds and onKilled
     * rewards, and 25 to 28 are projectiles.
     */
    private boolean resolveInteraction(SkillBase lb, SkillBase lb1) {
        boolean passable = true;
        switch (lb.level) {
        case 0:
            if (lb1.isMonster()) {
                // Touching a monster costs physical damage every tenth update and sets the monster
                // to slot 0.
                if (this.turnCounter % 20 == 0) {
                    lb1.setSlot(0);
                    applyDamage(this.damageValues[lb1.level - 1], 0);
                }
                // A melee swing, armed by skill 0, only lands if the monster lies on the side the
                // hero faces. nextInt() % level2 adds anywhere from -(level2-1) to level2-1. With
                // getAttack 10 and level2 3, a hit does 8 to 12. The swing is spent on this
                // contact whether it hit or not.
                if (this.swingReady) {
                    int spriteIdx = spriteTable[lb1.level];
                    ImageSequence pi = this.sprites[spriteIdx >> 16];
                    switch (lb.facing) {
                    case 0:
                        if (lb.y > lb1.y) {
                            lb1.hp -= this.hero.getAttack() + this.random.nextInt() % this.hero.level2;
                            this.attackAnimating = true;
                            this.attackX = lb1.x - this.cameraX - pi.frameWidth / 2;
                            this.attackY = lb1.y - this.cameraY - pi.frameHeight / 2;
                        }
                        break;
                    case 1:
                        if (lb.x < lb1.x) {
                            lb1.hp -= this.hero.getAttack() + this.random.nextInt() % this.hero.level2;
                            this.attackAnimating = true;
                            this.attackX = lb1.x - this.cameraX - pi.frameWidth / 2;
                            this.attackY = lb1.y - this.cameraY - pi.frameHeight / 2;
                        }
                        break;
                    case 2:
                        if (lb.y < lb1.y) {
                            lb1.hp -= this.hero.getAttack() + this.random.nextInt() % this.hero.level2;
                            this.attackAnimating = true;
                            this.attackX = lb1.x - this.cameraX - pi.frameWidth / 2;
                            this.attackY = lb1.y - this.cameraY - pi.frameHeight / 2;
                        }
                        break;
                    case 3:
                        if (lb.x > lb1.x) {
                            lb1.hp -= this.hero.getAttack() + this.random.nextInt() % this.hero.level2;
                            this.attackAnimating = true;
                            this.attackX = lb1.x - this.cameraX - pi.frameWidth / 2;
                            this.attackY = lb1.y - this.cameraY - pi.frameHeight / 2;
                        }
                        break;
                    default:
                        break;
                    }
                    this.swingReady = false;
                }
                // Checked after both contact and swing. The kill adds rewardGold to experience,
                // then onKilled drops loot and removes the monster.
                if (lb1.hp <= 0) {
                    this.hero.experience += this.rewardGold[lb1.level - 1];
                    onKilled(lb1);
                }
                // A monster always blocks the hero, whether or not the swing landed.
                passable = false;
                break;
            }
            // Only a moving bolt hurts. Its damage is magic (type 1) and indexed by the shooter
            // level kept in shooterType. The bolt is then placed on the hero and stopped, so it
            // expires when its animation ends.
            if (lb1.level == 26) {
                if (lb1.dx == 0 && lb1.dy == 0) {
                    break;
                }
                applyDamage(this.damageValues[lb1.shooterType - 1], 1);
                moveObject(lb1, lb.x, lb.y);
                lb1.dx = 0;
                lb1.dy = 0;
                passable = false;
                break;
            }
            // Pickups leave passable true, so the hero walks onto the spot it occupied.
            if (lb1.isPickup()) {
                pickUp(lb, lb1);
                break;
            }
            // Projectiles 25, 27 and 28 let the hero pass. The probe at level -1 and every other
            // object block.
            if (lb1.level != 25 && lb1.level != 27 && lb1.level != 28) {
                if (lb1.level == -1) {
                    passable = false;
                    break;
                }
                passable = false;
            }
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9: {
            // When a monster runs into the hero, the hero's rule runs first, and its result is
            // ignored. The monster's own rule below still decides whether the monster moves.
            if (lb1.level == 0) {
                System.out.println("ss");
                resolveInteraction(lb1, lb);
            }
            // A monster bounces off anything that is not a pickup, a monster or a bolt by
            // reversing its velocity, and passes through those three.
            if (lb1.level != 25 && lb1.level != 27 && lb1.level != 28) {
                if (!lb1.isPickup() && !lb1.isMonster() && lb1.level != 26) {
                    lb.dx = -lb.dx;
                    lb.dy = -lb.dy;
                    passable = false;
                    break;
                }
                passable = true;
                break;
            }
            // A level-28 projectile places the hit mark on the monster before its damage is
            // applied.
            if (lb1.level == 28) {
                int spriteIdx = spriteTable[lb.level];
                ImageSequence pi = this.sprites[spriteIdx >> 16];
                this.attackX = lb.x - this.cameraX - pi.frameWidth / 2;
                this.attackY = lb.y - this.cameraY - pi.frameHeight / 2;
                this.attackAnimating = true;
            }
            // A stopped projectile does no damage, so a projectile left on a target cannot hit
            // again.
            if (lb1.dx == 0 && lb1.dy == 0) {
                break;
            }
            int damage = this.hero.getMagicAttack();
            switch (lb1.level) {
            case 27:
                // Compound assignment multiplies by skillLevels[3] * 6 / 5 in integer math: level
                // 1 gives ×1, level 3 gives 18 / 5 = ×3, and level 5 gives ×6.
                damage *= this.hero.skillLevels[3] * 6 / 5;
                break;
            default:
                break;
            }
            lb.hp -= damage;
            if (lb.hp <= 0) {
                this.hero.experience += this.rewardGold[lb.level - 1];
                System.out.println(this.hero.experience);
                onKilled(lb);
            }
            // The projectile is moved onto the target and stopped. tryMove then puts it in slot 0,
            // and removeExpired deletes it when its animation wraps.
            moveObject(lb1, lb.x, lb.y);
            lb1.dx = 0;
            lb1.dy = 0;
            break;
        }
        case 25:
        case 26:
        case 27:
        case 28:
            // A projectile stops against anything that is neither a pickup nor a projectile,
            // including the probe at walls and the map edge.
            if (!lb1.isPickup() && lb1.level != 25 && lb1.level != 26 && lb1.level != 27
                    && lb1.level != 28) {
                lb.dx = 0;
                lb.dy = 0;
                passable = false;
                break;
            }
            passable = true;
            break;
        default:
            break;
        }
        return passable;
    }

    /**
     * Level 71 is a coin whose hp holds its value. Anything else goes into the bag, and it is
     * removed from the world only when it fits, so with a full bag the item stays on the ground.
     */
    private void pickUp(SkillBase lb, SkillBase lb1) {
        boolean addSuccess;
        if (lb1.level == 71) {
            this.gold += lb1.hp;
            this.floatText = " 得到金币" + lb1.hp;
            addSuccess = true;
        } else {
            addSuccess = addItemToBag(lb1.level);
        }
        if (addSuccess) {
            onKilled(lb1);
        }
    }

    /**
     * Called when an object's animation wraps. It deletes projectiles that have stopped and leaves
     * every other object looping.
     */
    private void removeExpired(SkillBase lb) {
        if ((lb.level == 25 || lb.level == 26 || lb.level == 27 || lb.level == 28) && lb.slot == 0) {
            onKilled(lb);
        }
    }

    /**
     * Moves lb by dx and dy times moveStep and returns true only if it actually
     * moved. Zero velocity puts lb in slot 0 and returns false. Facing is taken from velocity,
     * horizontal first: facing 0 up, 1 right, 2 down, 3 left. drawMap uses that value as the
     * sprite row and spawnProjectile uses it as the firing direction.
     */
    private boolean tryMove(SkillBase lb) {
        if (lb.dx == 0 && lb.dy == 0) {
            lb.setSlot(0);
            return false;
        }
        // A standing object switches to its moving animation on its first step.
        if (lb.slot == 0) {
            lb.setSlot(1);
        }
        if (lb.dx != 0) {
            lb.facing = lb.dx >= 0 ? 1 : 3;
        } else {
            lb.facing = lb.dy >= 0 ? 2 : 0;
        }
        int nextX = lb.x + lb.dx * this.moveStep;
        int nextY = lb.y + lb.dy * this.moveStep;
        ImageSequence pi = this.sprites[spriteTable[lb.level] >> 16];
        int wid = pi.frameWidth / 2;
        int hei = pi.frameHeight / 2;
        // The sprite must stay fully inside the map. A step past the edge goes to the probe with
        // slot 1 and does not move the object.
        if (nextX >= wid && nextX <= this.mapWidth * cellSize - wid && nextY >= hei
                && nextY <= this.mapHeight * cellSize - hei) {
            // Tile under the new centre point. Only that one tile is checked, not the sprite's
            // corners.
            int idx = nextY / cellSize * this.mapWidth + nextX / cellSize;
            byte next = this.mapTiles[idx];
            byte wall = this.walkable[next];
            if (wall != 0) {
                this.probe.slot = wall;
                if (!resolveInteraction(lb, this.probe)) {
                    return false;
                }
            }
            // Scans the row of the current y and its two neighbours. The contact box is the larger
            // half-size plus 3 pixels, so two 20-pixel sprites touch within 13 pixels on each
            // axis.
            int row = lb.y / cellSize;
            for (int cc = row - 1; cc <= row + 1; cc++) {
                if (cc >= 0 && cc < this.mapHeight) {
                    for (SkillBase lb1 = this.cellLists[cc * 2 + 0]; lb1 != null; lb1 = lb1.prevLink) {
                        if (lb1 != lb && lb1.level != -10) {
                            ImageSequence pi1 = this.sprites[spriteTable[lb1.level] >> 16];
                            int rangeX = Math.max(pi1.frameWidth / 2, wid) + 3;
                            if (nextX <= lb1.x + rangeX && nextX >= lb1.x - rangeX) {
                                int rangeY = Math.max(pi1.frameHeight / 2, hei) + 3;
                                if (nextY <= lb1.y + rangeY && nextY >= lb1.y - rangeY) {
                                    // When a higher-level mover meets an object for which
                                    // isMover holds, contact is resolved from that
                                    // object's side. A monster walking into the hero therefore
                                    // runs the hero's rule, just as the hero walking into the
                                    // monster would.
                                    if (lb.level > lb1.level && lb1.isMover()) {
                                        if (!resolveInteraction(lb1, lb)) {
                                            return false;
                                        }
                                    } else if (!resolveInteraction(lb, lb1)) {
                                        return false;
                                    }
                                    // A contact may have removed lb itself, for example a
                                    // projectile hitting a monster. The loop then stops without
                                    // moving it.
                                    if (lb.level == -10) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Committed only after every tile and object check passed, through moveObject so the
            // row lists follow y.
            moveObject(lb, nextX, nextY);
            return true;
        }
        this.probe.slot = 1;
        resolveInteraction(lb, this.probe);
        return false;
    }

    /**
     * Closes the dialog and carries out what the shown mode stands for: opening a shop, starting a
     * quest, handing out a reward, returning to town, or ending via owner state 13. The repaint
     * and serviceRepaints show the result at once.
     */
    private void applyAction(int action) {
        mode = -1;
        this.dialogText = null;
        switch (action) {
        case 1:
            this.inShop = true;
            this.menuFirst = 1;
            this.selectedIndex = 1;
            this.menuLast = 15;
            break;
        case 2:
            this.inShop = true;
            this.useAltItems = true;
            this.menuFirst = 1;
            this.selectedIndex = 1;
            this.menuLast = 15;
            break;
        case 4:
            this.questFlags[0] = true;
            break;
        case 6:
            // The reward is given only if the bag has room. Otherwise the flags stay and the
            // dialog simply closes, so the hero can come back for it.
            if (addItemToBag(64)) {
                this.questFlags[2] = false;
                this.questFlags[3] = true;
                setMode(7);
            }
            break;
        case 8:
            if (addItemToBag(34)) {
                this.itemFlags[0] = false;
                this.itemFlags[1] = true;
                setMode(9);
            }
            break;
        // applyDamage opens mode 10 when hp drops below zero. Closing it sends the hero to map 0
        // with whatever spawnMode is current.
        case 10:
            requestMap(0);
            break;
        case 12:
            // Mode 12 comes from onKilled on map 10 or for level 7. All sheets are cleared before
            // the owner moves to state 13.
            for (int i = 0; i < this.sprites.length; i++) {
                this.sprites[i].clearFrames();
            }
            Runtime.getRuntime().gc();
            this.midlet.changeState((byte) 13);
            break;
        default:
            break;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Type 0 is reduced by getDefense and type 1 by getMagicDefense, with at least 1 point always taken.
     * 30 against 12 deals 18; 10 against 12 deals 1.
     */
    private void applyDamage(int damage, int type) {
        switch (type) {
        case 0: {
            int n = damage - this.hero.getDefense();
            if (n > 0) {
                this.hero.hp -= n;
                break;
            }
            this.hero.hp -= 1;
            break;
        }
        case 1: {
            int n = damage - this.hero.getMagicDefense();
            if (n > 0) {
                this.hero.hp -= n;
                break;
            }
            this.hero.hp -= 1;
            break;
        }
        default:
            break;
        }
        // Only a value below zero triggers this, so hp exactly 0 is left as it is. The hero is
        // then set to 1 hp and shown dialog 10.
        if (this.hero.hp < 0) {
            this.hero.hp = 1;
            setMode(10);
            return;
        }
    }

    /**
     * On map 0 it only sets actionTriggered, which checkTriggers uses to talk to villagers.
     * Elsewhere, skill 0 arms a swing, and the other skills cost MP and either spawn projectiles
     * or start an effect in magicEffects.
     */
    private void useSkill(int skill) {
        this.actionTriggered = true;
        if (this.currentMap == 0) {
            return;
        }
        if (skill == 0) {
            this.swingReady = true;
            return;
        }
        // A cast must leave more than 0 MP: with 10 left, a cost of 10 is refused.
        if (this.hero.mp - this.hero.skillCosts[skill] <= 0) {
            return;
        }
        // Skills 2 and 3 share lastCastTick: 10 turnCounter units, or 5 ticks, between casts. A
        // cast refused here costs no MP.
        if ((skill == 2 || skill == 3) && this.turnCounter - this.lastCastTick < 10) {
            return;
        }
        this.hero.mp -= this.hero.skillCosts[skill];
        if (skill == 2) {
            spawnProjectile(this.hero, 28, 0);
            this.lastCastTick = this.turnCounter;
            return;
        }
        if (skill == 3) {
            spawnProjectile(this.hero, 25, 0);
            this.lastCastTick = this.turnCounter;
            return;
        }
        if (skill == 4) {
            // Skill 4 fires 2, 3 or 5 projectiles in a fan of offsets for levels 1, 2 and 3.
            // keyPressed stops its upgrades at 3, and any other level spends the MP without
            // firing.
            switch (this.hero.skillLevels[4]) {
            case 1:
                spawnProjectile(this.hero, 27, -1);
                spawnProjectile(this.hero, 27, 1);
                break;
            case 2:
                spawnProjectile(this.hero, 27, -1);
                spawnProjectile(this.hero, 27, 0);
                spawnProjectile(this.hero, 27, 1);
                break;
            case 3:
                spawnProjectile(this.hero, 27, -2);
                spawnProjectile(this.hero, 27, -1);
                spawnProjectile(this.hero, 27, 0);
                spawnProjectile(this.hero, 27, 1);
                spawnProjectile(this.hero, 27, 2);
                break;
            default:
                break;
            }
        }
        if (skill == 1 || skill >= 5 && skill <= 7) {
            this.magicEffects.activate(skill);
        }
    }

    /**
     * Creates a projectile of the given level one level-speed ahead along lb's facing, with offset
     * added across the direction. A positive offset always lands on the mover's right. Facing 1 at
     * speed 3 with offset -1 gives dx 3 and dy -1, starting at x + 6 and y - 2.
     */
    private SkillBase spawnProjectile(SkillBase lb, int level, int offset) {
        SkillBase created = new SkillBase(level);
        if (level == 28) {
            // Level 28 keeps its remaining range in hp: 6 pixels per skill level, which updateAi
            // spends by moveStep each update.
            created.hp = 6 * this.hero.skillLevels[2];
        }
        created.setSlot(1);
        byte step = this.moveSpeeds[created.level];
        switch (lb.facing) {
        case 0:
            created.dx += offset;
            created.dy -= step;
            break;
        case 1:
            created.dx += step;
            created.dy += offset;
            break;
        case 2:
            created.dx -= offset;
            created.dy += step;
            break;
        case 3:
            created.dx -= step;
            created.dy -= offset;
            break;
        default:
            break;
        }
        created.x = lb.x + created.dx * 2;
        created.y = lb.y + created.dy * 2;
        // Passing true puts it on the active list when isMover holds, so moveWorld moves and times
        // it out.
        addToCell(created, true);
        return created;
    }

    /**
     * Centres the view on the hero and clamps it to the map. hero.x 50 on a 176-pixel screen gives
     * -38, clamped to 0.
     */
    private void updateCamera() {
        int xOffset = this.hero.x - this.screenWidth / 2;
        if (xOffset < 0) {
            xOffset = 0;
        } else if (xOffset > this.maxScrollX) {
            xOffset = this.maxScrollX;
        }
        this.cameraX = xOffset;
        int yOffset = this.hero.y - this.screenHeight / 2;
        if (yOffset < 0) {
            yOffset = 0;
        } else if (yOffset > this.maxScrollY) {
            yOffset = this.maxScrollY;
        }
        this.cameraY = yOffset;
    }

    /**
     * Maps MIDP game actions UP 1, LEFT 2, RIGHT 5 and DOWN 6 to the hero's velocity at walking
     * speed. Any other value, including -1 from an empty fallback, stops the hero.
     */
    private void setHeroDirection(int lastAction) {
        switch (lastAction) {
        case 1:
            this.hero.dx = 0;
            this.hero.dy = -this.moveSpeeds[0];
            break;
        case 2:
            this.hero.dx = -this.moveSpeeds[0];
            this.hero.dy = 0;
            break;
        case 5:
            this.hero.dx = this.moveSpeeds[0];
            this.hero.dy = 0;
            break;
        case 6:
            this.hero.dx = 0;
            this.hero.dy = this.moveSpeeds[0];
            break;
        default:
            this.hero.dy = 0;
            this.hero.dx = 0;
            break;
        }
    }

    /**
     * Only records the target. paint performs the change on the 20th paint of the transition,
     * while the screen is covered.
     */
    private void requestMap(int newMap) {
        this.pendingMap = newMap;
        this.changingMap = true;
    }

    /**
     * Clears sheets 3 and up, keeping items, the man sheet and sprites[2], then loads the new map
     * and picks its music track. Maps 4 and 5 start no new track after the pause.
     */
    private void changeMap(int newMap) {
        for (int i = 3; i < this.sprites.length; i++) {
            this.sprites[i].clearFrames();
        }
        // Leaving map 5 during its quest stage, or going from map 4 back to 3, restarts the quest
        // at its first stage with full counters.
        if (this.currentMap == 5 && this.questFlags[1] || this.currentMap == 4 && newMap == 3) {
            this.questFlags[0] = true;
            this.questFlags[1] = false;
            this.iceSource1 = 12;
            this.iceSource2 = 11;
        }
        loadMap(newMap, true);
        updateCamera();
        this.midlet.pausemusic();
        if (newMap == 0) {
            this.midlet.stepmusic(2, 0);
        } else if (newMap != 1 && newMap != 2 && newMap != 3) {
            if (newMap >= 6 && newMap <= 8) {
                this.midlet.stepmusic(4, 0);
            } else if (newMap == 9 || newMap == 10) {
                this.midlet.stepmusic(5, 0);
            }
        } else {
            this.midlet.stepmusic(3, 0);
        }
        System.out.println("");
    }

    /**
     * New game: 20 gold, then loads mapIndex unless the owner's binput flag is set.
     */
    void resetGame() {
        this.gold = 20;
        if (!this.midlet.binput) {
            changeMap(this.mapIndex);
        }
    }

    /**
     * Reads the same layout that saveState writes, in the same order: gold, map, six flags, two
     * counters, then object records until the stream runs out. loadMap is called with false, so
     * the saved objects replace the map file's own.
     */
    void loadState(DataInputStream in) throws IOException {
        this.gold = in.readInt();
        byte map = in.readByte();
        this.questFlags[0] = in.readBoolean();
        this.questFlags[1] = in.readBoolean();
        this.questFlags[2] = in.readBoolean();
        this.questFlags[3] = in.readBoolean();
        this.itemFlags[0] = in.readBoolean();
        this.itemFlags[1] = in.readBoolean();
        this.iceSource1 = in.readByte();
        this.iceSource2 = in.readByte();
        loadMap(map, false);
        // The loop has no count: any exception, including end of data, finishes the load by
        // recentring the camera and opening dialog 0.
        try {
            while (true) {
                short type = in.readShort();
                System.out.println(type);
                if (type == 0) {
                    // A record of type 0 rebuilds the hero with its full stat block, then puts it
                    // in its row and on the active list.
                    this.hero = new Hero(type);
                    this.hero.x = in.readShort();
                    this.hero.y = in.readShort();
                    this.hero.slot = in.readShort();
                    this.hero.facing = in.readShort();
                    this.hero.maxHp = in.readShort();
                    this.hero.hp = in.readShort();
                    this.hero.maxMp = in.readShort();
                    this.hero.mp = in.readShort();
                    this.hero.experience = in.readInt();
                    this.hero.level2 = in.readShort();
                    this.hero.nextLevelThreshold = in.readInt();
                    this.hero.attack = in.readShort();
                    this.hero.magicAttack = in.readShort();
                    this.hero.defense = in.readShort();
                    this.hero.magicDefense = in.readShort();
                    this.hero.skillPoints = in.readByte();
                    for (int i = 0; i < 15; i++) {
                        this.hero.itemIds[i] = in.readByte();
                    }
                    for (int i = 0; i < 6; i++) {
                        this.hero.equippedSlots[i] = in.readByte();
                    }
                    for (int i = 0; i < 8; i++) {
                        this.hero.skillLevels[i] = in.readByte();
                    }
                    addToCell(this.hero, true);
                    this.manSprite.load();
                    System.out.println(this.hero.x + " " + this.hero.y);
                    continue;
                }
                // Any other record restores position, velocity, slot and facing, then loads the
                // sheet the object draws from.
                SkillBase lb = new SkillBase(type);
                lb.x = in.readShort();
                lb.y = in.readShort();
                lb.dx = in.readShort();
                lb.dy = in.readShort();
                lb.slot = in.readShort();
                lb.facing = in.readShort();
                addToCell(lb, true);
                int spriteIdx = spriteTable[lb.level] >> 16;
                this.sprites[spriteIdx].load();
                System.out.println(lb.level + " " + lb.x + " " + lb.y);
            }
        } catch (Exception e) {
            updateCamera();
            System.out.println("readDATA");
            setMode(0);
            return;
        }
    }

    /**
     * Writes gold, the map index, the six flags and the two counters, then one record per object
     * for which isActor holds, in row order. loadState reads records until the stream ends, so
     * nothing marks the end.
     */
    void saveState(DataOutputStream out) throws IOException {
        out.writeInt(this.gold);
        out.writeByte((byte) this.mapIndex);
        out.writeBoolean(this.questFlags[0]);
        out.writeBoolean(this.questFlags[1]);
        out.writeBoolean(this.questFlags[2]);
        out.writeBoolean(this.questFlags[3]);
        out.writeBoolean(this.itemFlags[0]);
        out.writeBoolean(this.itemFlags[1]);
        // Counters are written as single bytes, which holds their range of 0 to 12.
        out.writeByte((byte) this.iceSource1);
        out.writeByte((byte) this.iceSource2);
        for (int i = 0; i < this.mapHeight; i++) {
            for (SkillBase lb = this.cellLists[i * 2 + 0]; lb != null; lb = lb.prevLink) {
                // Only objects for which isActor holds are saved. The hero record carries its
                // full stat block, and other objects carry position, velocity, slot and facing.
                if (SkillBase.isActor(lb.level)) {
                    if (lb.level == 0) {
                        out.writeShort(this.hero.level);
                        out.writeShort(this.hero.x);
                        out.writeShort(this.hero.y);
                        out.writeShort(this.hero.slot);
                        out.writeShort(this.hero.facing);
                        out.writeShort(this.hero.maxHp);
                        out.writeShort(this.hero.hp);
                        out.writeShort(this.hero.maxMp);
                        out.writeShort(this.hero.mp);
                        out.writeInt(this.hero.experience);
                        out.writeShort(this.hero.level2);
                        out.writeInt(this.hero.nextLevelThreshold);
                        out.writeShort(this.hero.attack);
                        out.writeShort(this.hero.magicAttack);
                        out.writeShort(this.hero.defense);
                        out.writeShort(this.hero.magicDefense);
                        out.writeByte(this.hero.skillPoints);
                        for (int j = 0; j < 15; j++) {
                            out.writeByte(this.hero.itemIds[j]);
                        }
                        for (int j = 0; j < 6; j++) {
                            out.writeByte(this.hero.equippedSlots[j]);
                        }
                        for (int j = 0; j < 8; j++) {
                            out.writeByte(this.hero.skillLevels[j]);
                        }
                        System.out.println(this.hero.x + " " + this.hero.y);
                        continue;
                    }
                    out.writeShort(lb.level);
                    out.writeShort(lb.x);
                    out.writeShort(lb.y);
                    out.writeShort(lb.dx);
                    out.writeShort(lb.dy);
                    out.writeShort(lb.slot);
                    out.writeShort(lb.facing);
                    System.out.println(lb.level + " " + lb.x + " " + lb.y);
                }
            }
        }
    }

    /**
     * Reads a map file: a skipped UTF string, width and height, the map number, the blocked tile
     * list, exit zones, start points, run-length tiles, then object records. Any failure is
     * printed, and the method still goes on to load the sheets at the end.
     */
    private void loadMap(int map, boolean includeActors) {
        this.mapIndex = map;
        String mapPath = mapPaths[map];
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(mapPath));
            dis.readUTF();
            this.mapWidth = dis.readShort();
            this.mapHeight = dis.readShort();
            // Uses tileSize for the map's pixel size, which matches cellSize as drawMap requires.
            this.maxScrollX = this.mapWidth * tileSize - this.screenWidth;
            this.maxScrollY = this.mapHeight * tileSize - this.screenHeight;
            System.out.println(this.mapWidth + " " + this.mapHeight + " " + tileSize);
            this.currentMap = dis.readByte();
            for (int i = 0; i < this.walkable.length; i++) {
                this.walkable[i] = 1;
            }
            // Count followed by that many tile ids whose walkable entry is set to 0.
            short len = dis.readShort();
            for (int i = 0; i < len; i++) {
                this.walkable[dis.readByte()] = 0;
            }
            this.nextZoneX = dis.readShort();
            this.nextZoneY = dis.readShort();
            this.backZoneX = dis.readShort();
            this.backZoneY = dis.readShort();
            this.startX = dis.readShort();
            this.startY = dis.readShort();
            this.altStartX = dis.readShort();
            this.altStartY = dis.readShort();
            this.mapTiles = new byte[this.mapWidth * this.mapHeight];
            // run-length encoded tiles: a byte with the high bit set is followed by a run length
            int i = 0;
            while (i < this.mapTiles.length) {
                int b = dis.readByte() & 0xFF;
                // A byte with the high bit set starts a run: 0x85 followed by 4 writes tile 5 four
                // times. Any other byte is a single tile.
                if ((b & 0x80) == 128) {
                    int tile = b & 0x7F;
                    int end = i + (dis.readByte() & 0xFF);
                    for (; i < end; i++) {
                        this.mapTiles[i] = (byte) tile;
                    }
                    continue;
                }
                this.mapTiles[i] = (byte) b;
                i++;
            }
            this.activeHead = null;
            // A new row table drops every object of the previous map. The hero object is kept and
            // filed again below.
            this.cellLists = new SkillBase[this.mapHeight * 2];
            int remaining = dis.readShort();
            while (remaining > 0) {
                remaining--;
                byte level = dis.readByte();
                short x = dis.readShort();
                short y = dis.readShort();
                System.out.println(level + " " + x + " " + y);
                // With includeActors false, records for which isActor holds are skipped, because
                // loadState supplies them from the save.
                if (!includeActors && SkillBase.isActor(level)) {
                    continue;
                }
                if (level == 0) {
                    // The hero is created only once and carried from map to map. Only its position
                    // changes here.
                    if (this.hero == null) {
                        this.hero = new Hero(level);
                    }
                    switch (this.spawnMode) {
                    case 1:
                        this.hero.x = this.startX;
                        this.hero.y = this.startY;
                        break;
                    case 2:
                        this.hero.x = this.altStartX;
                        this.hero.y = this.altStartY;
                        break;
                    case 3:
                        this.hero.x = 340;
                        this.hero.y = 560;
                        break;
                    default:
                        break;
                    }
                    addToCell(this.hero, true);
                    int spriteIdx = spriteTable[this.hero.level] >> 16;
                    this.sprites[spriteIdx].load();
                    continue;
                }
                SkillBase lb = new SkillBase(level);
                lb.x = x;
                lb.y = y;
                addToCell(lb, true);
                int spriteIdx = spriteTable[lb.level] >> 16;
                this.sprites[spriteIdx].load();
                // Starting patrol velocity: levels 1, 3 and 7 move along x, and levels 2, 5 and 6
                // along y, at their moveSpeeds value.
                if (level == 1 || level == 3 || level == 7) {
                    lb.dx = this.moveSpeeds[lb.level];
                }
                if (level == 2 || level == 5 || level == 6) {
                    lb.dy = this.moveSpeeds[lb.level];
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads the tile sheet for currentMap and the grid cell sheet. Outside map 0 it also loads
        // the projectile sheet and sprites[12].
        this.sprites[mapSpriteIndex[this.currentMap]].load();
        this.sprites[spriteTable[29] >> 16].load();
        if (this.currentMap != 0) {
            System.out.println("111111111111111111111111111");
            this.sprites[spriteTable[25] >> 16].load();
            this.sprites[12].load();
        }
    }

    /**
     * Appends obj as the new tail of its row, where the row is y / cellSize. Starting at
     * cellLists[2r] and following prevLink visits the row oldest first, and nextLink points back
     * toward older entries. drawMap walks rows the same way, so objects added later in a row are
     * drawn over earlier ones. With z true, an object for which isMover holds is also
     * pushed on the front of the active list that moveWorld updates.
     */
    private void addToCell(SkillBase obj, boolean z) {
        int cc = obj.y / cellSize;
        SkillBase tail = this.cellLists[cc * 2 + 1];
        if (tail == null) {
            this.cellLists[cc * 2 + 0] = obj;
            this.cellLists[cc * 2 + 1] = obj;
        } else {
            tail.prevLink = obj;
            obj.nextLink = tail;
            this.cellLists[cc * 2 + 1] = obj;
        }
        if (z && obj.isMover()) {
            obj.parentLink = this.activeHead;
            this.activeHead = obj;
        }
    }

    /**
     * For levels 1 to 9: updates quest counters and flags, then rolls a drop. A roll of 51 to 99
     * leaves a coin worth rewardGold. Other ranges leave an item, or nothing in the gaps. Any
     * other object is simply removed.
     */
    private void onKilled(SkillBase lb) {
        if (lb.level >= 1 && lb.level <= 9) {
            if (this.currentMap == 4 && this.questFlags[0]) {
                // Each kill on map 4 during the first stage counts down. At 0 the quest moves to
                // its second stage, which counts kills on map 5.
                this.iceSource1 -= 1;
                if (this.iceSource1 == 0) {
                    this.questFlags[0] = false;
                    this.questFlags[1] = true;
                }
            }
            if (this.currentMap == 5 && this.questFlags[1]) {
                this.iceSource2 -= 1;
                if (this.iceSource2 == 0) {
                    this.questFlags[1] = false;
                    this.questFlags[2] = true;
                }
            }
            if (this.currentMap == 9) {
                this.itemFlags[0] = true;
            }
            // Map 10 opens dialog 12 and returns before removeFromCell, so the object stays where
            // it is.
            if (this.currentMap == 10) {
                setMode(12);
                return;
            }
            int n = 0;
            int nextInt = this.random.nextInt();
            if (nextInt < 0) {
                nextInt = -nextInt;
            }
            // Roll from 0 to 99, taken from the absolute value of nextInt.
            int sss = nextInt % 100;
            System.out.println(sss);
            switch (lb.level) {
            case 1:
                if (sss <= 100 && sss >= 51) {
                    SkillBase gold = new SkillBase(71);
                    gold.hp = this.rewardGold[lb.level - 1];
                    gold.x = lb.x;
                    gold.y = lb.y;
                    addToCell(gold, true);
                    removeFromCell(lb, true);
                    return;
                }
                if (sss <= 43 && sss >= 41) {
                    n = 16;
                } else if (sss <= 33 && sss >= 31) {
                    n = 18;
                } else if (sss <= 30 && sss >= 26) {
                    n = 17;
                } else if (sss <= 25 && sss >= 21) {
                    n = 19;
                } else if (sss <= 20 && sss >= 16) {
                    n = 23;
                } else if (sss <= 15 && sss >= 11) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    // Equipment ids come in groups of six: the base picks the entry within a group
                    // and the multiple of 6 picks the group. 30 + 2 * 6 gives 42, the second entry
                    // of the 41 to 46 group.
                    n = 30 + nextInt % 6 * 6;
                } else if (sss >= 0 && sss <= 10) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 29 + nextInt % 6 * 6;
                }
                break;
            case 2:
                if (sss <= 100 && sss >= 51) {
                    SkillBase gold = new SkillBase(71);
                    gold.hp = this.rewardGold[lb.level - 1];
                    gold.x = lb.x;
                    gold.y = lb.y;
                    addToCell(gold, true);
                    removeFromCell(lb, true);
                    return;
                }
                if (sss <= 40 && sss >= 36) {
                    n = 19;
                } else if (sss <= 35 && sss >= 31) {
                    n = 17;
                } else if (sss <= 30 && sss >= 21) {
                    n = 20;
                } else if (sss <= 20 && sss >= 16) {
                    n = 23;
                } else if (sss <= 15 && sss >= 11) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 33 + nextInt % 6 * 6;
                } else if (sss >= 0 && sss <= 10) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 32 + nextInt % 6 * 6;
                }
                break;
            case 3:
                if (sss <= 100 && sss >= 51) {
                    SkillBase gold = new SkillBase(71);
                    gold.hp = this.rewardGold[lb.level - 1];
                    gold.x = lb.x;
                    gold.y = lb.y;
                    addToCell(gold, true);
                    removeFromCell(lb, true);
                    return;
                }
                if (sss <= 22 && sss >= 20) {
                    n = 23;
                } else if (sss <= 18 && sss >= 15) {
                    n = 18;
                } else if (sss <= 13 && sss >= 10) {
                    n = 16;
                } else if (sss >= 0 && sss <= 7) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 29 + nextInt % 6 * 6;
                }
                break;
            case 4:
                if (sss <= 100 && sss >= 51) {
                    SkillBase gold = new SkillBase(71);
                    gold.hp = this.rewardGold[lb.level - 1];
                    gold.x = lb.x;
                    gold.y = lb.y;
                    addToCell(gold, true);
                    removeFromCell(lb, true);
                    return;
                }
                if (sss <= 36 && sss >= 31) {
                    n = 20;
                } else if (sss <= 30 && sss >= 26) {
                    n = 19;
                } else if (sss <= 25 && sss >= 21) {
                    n = 17;
                } else if (sss <= 20 && sss >= 16) {
                    n = 23;
                } else if (sss <= 15 && sss >= 11) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 32 + nextInt % 6 * 6;
                } else if (sss >= 0 && sss <= 10) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 31 + nextInt % 6 * 6;
                }
                break;
            case 5:
                if (sss <= 100 && sss >= 51) {
                    SkillBase gold = new SkillBase(71);
                    gold.hp = this.rewardGold[lb.level - 1];
                    gold.x = lb.x;
                    gold.y = lb.y;
                    addToCell(gold, true);
                    removeFromCell(lb, true);
                    return;
                }
                if (sss <= 35 && sss >= 31) {
                    n = 23;
                } else if (sss <= 30 && sss >= 26) {
                    n = 22;
                } else if (sss <= 25 && sss >= 16) {
                    n = 21;
                } else if (sss <= 15 && sss >= 11) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 34 + nextInt % 6 * 6;
                } else if (sss >= 0 && sss <= 10) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 33 + nextInt % 6 * 6;
                }
                break;
            case 6:
                // Level 6 always drops equipment, the last entry of a random group.
                if (sss <= 100 && sss >= 0) {
                    nextInt = this.random.nextInt();
                    if (nextInt < 0) {
                        nextInt = -nextInt;
                    }
                    n = 34 + nextInt % 6 * 6;
                }
                break;
            case 7:
                setMode(12);
                return;
            default:
                break;
            }
            System.out.println(lb.level + " " + n + " " + sss);
            // Only ids in the item ranges spawn, so n left at 0 drops nothing.
            if (n >= 16 && n <= 24 || n >= 29 && n <= 64) {
                SkillBase item = new SkillBase(n);
                item.x = lb.x;
                item.y = lb.y;
                addToCell(item, true);
            }
            removeFromCell(lb, true);
        } else {
            removeFromCell(lb, true);
        }
    }

    /**
     * Unlinks lb from its row, patching head or tail when lb sits at an end. lb must still carry
     * the y it was filed under. With z true and an active object, level becomes -10, which
     * every row walk, the active walk and tryMove treat as removed. Calls with z false leave level
     * and parentLink alone, which moveObject relies on.
     */
    private void removeFromCell(SkillBase lb, boolean z) {
        int cc = lb.y / cellSize;
        SkillBase head = this.cellLists[cc * 2 + 0];
        SkillBase tail = this.cellLists[cc * 2 + 1];
        if (lb.nextLink != null) {
            lb.nextLink.prevLink = lb.prevLink;
        } else if (lb == head) {
            this.cellLists[cc * 2 + 0] = lb.prevLink;
        }
        if (lb.prevLink != null) {
            lb.prevLink.nextLink = lb.nextLink;
        } else if (lb == tail) {
            this.cellLists[cc * 2 + 1] = lb.nextLink;
        }
        lb.prevLink = null;
        lb.nextLink = null;
        if (z && lb.isMover()) {
            lb.level = -10;
            // The active list is singly linked through parentLink, so the predecessor has to be
            // found by walking from activeHead. lb keeps its own parentLink, so the moveWorld walk
            // standing on lb goes on to the objects after it.
            if (this.activeHead != lb) {
                for (SkillBase previous = this.activeHead; previous != null; previous = previous.parentLink) {
                    if (previous.parentLink == lb) {
                        previous.parentLink = lb.parentLink;
                        break;
                    }
                }
            } else {
                this.activeHead = lb.parentLink;
            }
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Rows are keyed on y, so the object must leave its old row list while y still
     * names that row, and join the new one only after the coordinates change. Swapping the order
     * would unlink it from the wrong list. Both calls pass false, so the object's place in the
     * active list is kept. With cellSize 20, moving from y 39 to y 41 re-files the object from row
     * 1 to row 2; moving from 41 to 45 only updates the coordinates.
     */
    private void moveObject(SkillBase lb, int nextX, int nextY) {
        int oldCC = lb.y / cellSize;
        int newCC = nextY / cellSize;
        if (oldCC != newCC) {
            removeFromCell(lb, false);
        }
        lb.x = nextX;
        lb.y = nextY;
        if (oldCC != newCC) {
            addToCell(lb, false);
        }
    }

    /**
     * Each priority value runs one setup block. Stage 6 places itemSprites and manSprite in the
     * sheet array, so stage 4 must have run before it. Stage 23 starts the game through resetGame.
     */
    public void loadStep(int priority) {
        if (priority == 4) {
            this.itemSprites = new ImageSequence("/sitems", 9, 1);
            System.out.println("loading pic ");
            this.bagSprites = new ImageSequence("/bag", 1, 1);
            this.stateSprites = new ImageSequence("/state", 3, 1);
            this.buttonSprites = new ImageSequence("/button", 3, 1);
            this.goldFrameSprite = new ImageSequence("/goldframe", 1, 1);
            this.magicSprites = new ImageSequence("/magic", 8, 1);
            this.bloodSprites = new ImageSequence("/pblood", 1, 1);
            // Set before MagicEffects is built, because its constructor loads this sheet.
            this.magicIconSprites = new ImageSequence("/magics", 4, 1);
            this.magicEffects = new MagicEffects();
            this.numberSprites = new ImageSequence("/num", 10, 1);
            System.out.println("gameLoading0");
        }
        if (priority == 6) {
            // The order fixes indices used elsewhere: 0 items, 1 the man sheet, 2 the sheet that
            // the status keys load and clear, and 8 the portraits in drawDialog. changeMap keeps 0
            // to 2 and clears the rest.
            this.sprites = new ImageSequence[] { this.itemSprites, this.manSprite,
                    new ImageSequence("/attrack", 5, 1), new ImageSequence("/jiangshi", 2, 4),
                    new ImageSequence("/wuyao", 2, 4), new ImageSequence("/kulou", 1, 4),
                    new ImageSequence("/collage", 7, 1), new ImageSequence("/zhuangbei", 6, 2),
                    new ImageSequence("/npc", 5, 1), new ImageSequence("/bingyuan", 4, 3, 11),
                    new ImageSequence("/collageapp", 2, 1), new ImageSequence("/bingyuanapp", 1, 1),
                    new ImageSequence("/jianqi", 1, 4), new ImageSequence("/flower", 1, 1),
                    new ImageSequence("/tree", 10, 1), new ImageSequence("/shandong", 14, 1),
                    new ImageSequence("/bianfu", 2, 4), new ImageSequence("/jitan", 5, 1),
                    new ImageSequence("/sboss", 2, 4), new ImageSequence("/boss", 3, 4),
                    new ImageSequence("/jitanapp", 1, 1) };
        }
        if (priority == 10) {
            this.buttonSprites.load();
            this.itemSprites.load();
            this.bagSprites.load();
            this.stateSprites.load();
            this.magicSprites.load();
            this.bloodSprites.load();
            System.out.println("Init playCanvas");
        }
        if (priority == 15) {
            this.inShop = false;
            for (int i = 0; i < this.questFlags.length; i++) {
                this.questFlags[i] = false;
            }
            for (int i = 0; i < this.itemFlags.length; i++) {
                this.itemFlags[i] = false;
            }
            System.out.println("Init map");
        }
        if (priority == 23) {
            resetGame();
        }
    }

    /**
     * While a dialog shows, a release that follows a press made during the dialog turns the page
     * or closes the dialog. Otherwise, releasing a direction key stops the hero or falls back to
     * the direction pressed before it.
     */
    public void keyReleased(int keyCode) {
        if (mode != -1 && this.keyWasPressed) {
            if (this.textPage != 0) {
                this.textScroll = this.textPage;
                repaint();
                serviceRepaints();
                return;
            }
            applyAction(mode);
            return;
        }
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
        case 1:
        case 2:
        case 5:
        case 6:
            // Holding left then up and releasing up resumes left. Releasing left after that falls
            // back to -1, and the hero stops.
            if (gameAction == this.lastAction) {
                this.lastAction = this.prevAction;
                setHeroDirection(this.lastAction);
            }
            this.prevAction = -1;
            break;
        default:
            break;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Key codes -7 and -6 are handled before game actions: -7 backs out one level, and -6 confirms
     * or opens the pause menu. Other keys go through getGameAction for movement, cursor moves and
     * skills.
     */
    public void keyPressed(int keyCode) {
        // Every key during a dialog only arms keyWasPressed; the matching release does the work.
        if (mode != -1) {
            this.keyWasPressed = true;
            return;
        }
        switch (keyCode) {
        case -7:
            if (this.inStartMenu) {
                this.inStartMenu = false;
            } else if (this.inStatus) {
                if (this.inStats) {
                    this.menuFirst = 1;
                    this.selectedIndex = 1;
                    this.menuLast = 3;
                    this.inStats = false;
                } else if (this.inItemMenu) {
                    if (this.inItemDetail) {
                        if (this.equipTab) {
                            this.menuFirst = 1;
                            this.selectedIndex = 1;
                            this.menuLast = 15;
                            this.inItemDetail = false;
                        } else {
                            this.menuFirst = 1;
                            this.selectedIndex = 1;
                            this.menuLast = 6;
                            this.inItemDetail = false;
                        }
                    } else {
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = 3;
                        this.numberSprites.clearFrames();
                        this.goldFrameSprite.clearFrames();
                        this.inItemMenu = false;
                    }
                } else if (this.inSkills) {
                    if (this.inSkillDetail) {
                        this.inSkillDetail = false;
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = this.hero.skillNames.length;
                    } else {
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = 3;
                        this.inSkills = false;
                    }
                } else {
                    // Leaving the status menu reloads the sheet that opening a status page
                    // cleared.
                    this.sprites[2].load();
                    this.inStatus = false;
                }
            } else if (this.inShop) {
                if (this.inItemDetail) {
                    this.menuFirst = 1;
                    this.selectedIndex = 1;
                    this.menuLast = 15;
                    this.inItemDetail = false;
                } else {
                    this.inShop = false;
                    this.useAltItems = false;
                    this.numberSprites.clearFrames();
                }
            } else {
                // -7 on the map opens the three-button status screen.
                this.menuFirst = 1;
                this.selectedIndex = 1;
                this.menuLast = 3;
                this.inStatus = true;
            }
            return;
        case -6:
            // -6 on the map opens the pause menu. Inside menus it confirms.
            if (!this.inStartMenu && !this.inStatus && !this.inShop) {
                this.menuFirst = 1;
                this.selectedIndex = 1;
                this.menuLast = 4;
                this.inStartMenu = true;
                return;
            }
            if (this.inStatus) {
                this.sprites[2].clearFrames();
                Runtime.getRuntime().gc();
                if (this.inSkills) {
                    if (this.inSkillDetail) {
                        switch (this.selectedIndex) {
                        case 1:
                            // A skill with level 0 cannot be bound to a key, and the page stays
                            // open.
                            if (this.hero.skillLevels[this.selectedSkill] != 0) {
                                this.selectedMagic = this.selectedSkill;
                                this.inSkillDetail = false;
                                this.menuFirst = 1;
                                this.selectedIndex = 1;
                                this.menuLast = this.hero.skillNames.length;
                            }
                            break;
                        case 2:
                            if (this.hero.skillLevels[this.selectedSkill] != 0) {
                                this.magicSlot = this.selectedSkill;
                                this.inSkillDetail = false;
                                this.menuFirst = 1;
                                this.selectedIndex = 1;
                                this.menuLast = this.hero.skillNames.length;
                            }
                            break;
                        case 3:
                            // An upgrade needs a point and a level below 5. Skill 4 stops at 3,
                            // and the return skips the rest of this handler.
                            if (this.hero.skillPoints > 0 && this.hero.skillLevels[this.selectedSkill] < 5) {
                                if (this.selectedSkill == 4 && this.hero.skillLevels[this.selectedSkill] >= 3) {
                                    return;
                                }
                                this.hero.skillLevels[this.selectedSkill]++;
                                this.hero.skillPoints--;
                            }
                            break;
                        default:
                            break;
                        }
                    } else if (this.hero.level2 >= this.hero.requiredLevels[this.selectedIndex - 1]) {
                        this.inSkillDetail = true;
                        this.selectedSkill = this.selectedIndex - 1;
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = 3;
                    }
                    return;
                }
                if (this.inItemMenu) {
                    if (this.inItemDetail) {
                        if (this.equipTab) {
                            switch (this.selectedIndex) {
                            case 1:
                                // The slot is cleared only if applyItem reports the item was used,
                                // so a full potion or an occupied equipment slot keeps the item.
                                if (applyItem(this.hero.itemIds[this.detailIndex])) {
                                    this.hero.itemIds[this.detailIndex] = 0;
                                }
                                this.menuFirst = 1;
                                this.selectedIndex = 1;
                                this.menuLast = 15;
                                this.inItemDetail = false;
                                return;
                            case 2:
                                this.hero.itemIds[this.detailIndex] = 0;
                                break;
                            case 3:
                                break;
                            default:
                                return;
                            }
                            this.menuFirst = 1;
                            this.selectedIndex = 1;
                            this.menuLast = 15;
                            this.inItemDetail = false;
                        } else {
                            switch (this.selectedIndex) {
                            case 1:
                                // Unequipping moves the item back to the bag and clears the slot
                                // only when the bag has room.
                                if (addItemToBag(this.hero.equippedSlots[this.detailIndex])) {
                                    this.hero.equippedSlots[this.detailIndex] = 0;
                                }
                                break;
                            case 2:
                                break;
                            default:
                                return;
                            }
                            this.menuFirst = 1;
                            this.selectedIndex = 1;
                            this.menuLast = 6;
                            this.inItemDetail = false;
                        }
                        return;
                    }
                    // Taken before the cursor is reset to 1 for the detail buttons. Empty slots
                    // open no page.
                    this.detailIndex = this.selectedIndex - 1;
                    if (this.equipTab) {
                        if (this.hero.itemIds[this.selectedIndex - 1] == 0) {
                            return;
                        }
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = 3;
                    } else {
                        if (this.hero.equippedSlots[this.selectedIndex - 1] == 0) {
                            return;
                        }
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = 2;
                    }
                    this.inItemDetail = true;
                    return;
                }
                switch (this.selectedIndex) {
                case 1:
                    this.menuFirst = 1;
                    this.selectedIndex = 1;
                    this.menuLast = 4;
                    this.inStats = true;
                    break;
                case 2:
                    this.numberSprites.load();
                    this.menuFirst = 1;
                    this.selectedIndex = 1;
                    this.menuLast = 15;
                    this.equipTab = true;
                    this.inItemMenu = true;
                    break;
                case 3:
                    this.menuFirst = 1;
                    this.selectedIndex = 1;
                    this.menuLast = this.hero.skillNames.length;
                    this.inSkills = true;
                    break;
                default:
                    break;
                }
            } else {
                if (this.inShop) {
                    if (this.inItemDetail) {
                        if (this.equipTab) {
                            switch (this.selectedIndex) {
                            case 1: {
                                // Selling adds the full price from the shared mapping: id 30 gives
                                // index 10, 120 gold.
                                int b = this.hero.itemIds[this.detailIndex];
                                int price;
                                if (b >= 16 && b <= 24) {
                                    price = b - 16;
                                } else {
                                    price = b - 29 + 9;
                                }
                                this.gold += this.itemPrices[price];
                                this.hero.itemIds[this.detailIndex] = 0;
                                break;
                            }
                            case 2:
                                break;
                            default:
                                return;
                            }
                            this.menuFirst = 1;
                            this.selectedIndex = 1;
                            this.menuLast = 15;
                            this.inItemDetail = false;
                        } else {
                            switch (this.selectedIndex) {
                            case 1: {
                                boolean flag = false;
                                int price;
                                if (this.useAltItems) {
                                    byte b = this.altItems[this.detailIndex];
                                    if (b >= 16 && b <= 24) {
                                        price = b - 16;
                                    } else {
                                        price = b - 29 + 9;
                                    }
                                    // The purchase goes ahead only if gold covers the price, and
                                    // gold is taken only if the item fit in the bag. With 100
                                    // gold, an item priced 120 is refused.
                                    if (this.gold - this.itemPrices[price] >= 0) {
                                        flag = addItemToBag(this.altItems[this.detailIndex]);
                                        this.floatText = null;
                                    }
                                } else {
                                    byte b = this.bagItems[this.detailIndex];
                                    if (b >= 16 && b <= 24) {
                                        price = b - 16;
                                    } else {
                                        price = b - 29 + 9;
                                    }
                                    if (this.gold - this.itemPrices[price] >= 0) {
                                        flag = addItemToBag(this.bagItems[this.detailIndex]);
                                        this.floatText = null;
                                    }
                                }
                                if (flag) {
                                    this.gold -= this.itemPrices[price];
                                }
                                break;
                            }
                            case 2:
                                break;
                            default:
                                return;
                            }
                            this.menuFirst = 1;
                            this.selectedIndex = 1;
                            this.menuLast = 15;
                            this.inItemDetail = false;
                        }
                        return;
                    }
                    this.detailIndex = this.selectedIndex - 1;
                    if (this.equipTab) {
                        if (this.hero.itemIds[this.selectedIndex - 1] == 0) {
                            return;
                        }
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = 2;
                    } else {
                        if (this.useAltItems) {
                            if (this.altItems[this.selectedIndex - 1] == 0) {
                                return;
                            }
                        } else if (this.bagItems[this.selectedIndex - 1] == 0) {
                            return;
                        }
                        this.menuFirst = 1;
                        this.selectedIndex = 1;
                        this.menuLast = 2;
                    }
                    this.inItemDetail = true;
                    return;
                }
                if (this.inMessage) {
                    this.inMessage = false;
                    break;
                }
                switch (this.selectedIndex) {
                case 1:
                    this.inStartMenu = false;
                    break;
                case 2:
                    // Frees three menu sheets before saving. The fade that follows reloads them at
                    // its end.
                    this.buttonSprites.clearFrames();
                    this.itemSprites.clearFrames();
                    this.bagSprites.clearFrames();
                    System.gc();
                    this.midlet.saveRecord();
                    this.fadingOut = true;
                    break;
                case 3:
                    this.inMessage = true;
                    break;
                case 4:
                    // Quitting drops every sheet reference, and initGame tells the owner to start
                    // over when it enters state 4.
                    for (int i = 0; i < this.sprites.length; i++) {
                        this.sprites[i] = null;
                    }
                    Runtime.getRuntime().gc();
                    this.midlet.initGame = true;
                    this.midlet.changeState((byte) 4);
                    break;
                default:
                    break;
                }
            }
            return;
        default:
            break;
        }
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
        // getGameAction returns 0 for keys with no game action. Such keys toggle showMinimap, which
        // also decides whether the minimap is drawn.
        case 0:
            if (this.showMinimap) {
                this.showMinimap = false;
                return;
            }
            this.showMinimap = true;
            return;
        case 1:
            if (this.inStartMenu || this.inStatus || this.inShop) {
                // the item grids are three columns wide
                if (this.inItemMenu && this.equipTab && !this.inItemDetail || this.inShop && !this.inItemDetail) {
                    if (this.selectedIndex - 3 <= 0) {
                        this.selectedIndex = 12 + this.selectedIndex;
                        return;
                    }
                    this.selectedIndex -= 3;
                    return;
                }
                if (this.selectedIndex == this.menuFirst) {
                    this.selectedIndex = this.menuLast;
                    return;
                }
                this.selectedIndex--;
                return;
            }
            break;
        case 6:
            if (this.inStartMenu || this.inStatus || this.inShop) {
                if (this.inItemMenu && this.equipTab && !this.inItemDetail || this.inShop && !this.inItemDetail) {
                    if (this.selectedIndex + 3 > 15) {
                        this.selectedIndex -= 12;
                        return;
                    }
                    this.selectedIndex += 3;
                    return;
                }
                if (this.selectedIndex == this.menuLast) {
                    this.selectedIndex = this.menuFirst;
                    return;
                }
                this.selectedIndex++;
                return;
            }
            break;
        // Left and right act only in status and shop screens. Elsewhere they fall through to hero
        // movement below, and in the pause menu they do nothing.
        case 2:
            if (this.inStatus || this.inShop) {
                if (this.selectedIndex == this.menuFirst) {
                    this.selectedIndex = this.menuLast;
                    return;
                }
                this.selectedIndex--;
                return;
            }
            break;
        case 5:
            if (this.inStatus || this.inShop) {
                if (this.selectedIndex == this.menuLast) {
                    this.selectedIndex = this.menuFirst;
                } else {
                    this.selectedIndex++;
                }
                return;
            }
            break;
        // Fire uses the primary skill on the map, and on map 0 checkTriggers then looks for a
        // villager, since useSkill has just set actionTriggered. In menus it behaves like -6.
        case 8:
            if (!this.inStartMenu && !this.inStatus && !this.inShop) {
                useSkill(this.selectedMagic);
                if (this.currentMap == 0) {
                    checkTriggers();
                }
                return;
            }
            keyPressed(-6);
            return;
        case 10:
            if (!this.inStartMenu && !this.inStatus && !this.inShop) {
                useSkill(this.magicSlot);
            }
            return;
        // Switches focus between the two grids of the item or shop screen. In the item screen,
        // moving to equipment limits the cursor to 6.
        case 12:
            if (!this.inStatus && !this.inShop || this.inItemDetail) {
                return;
            }
            if (this.equipTab && this.inItemMenu) {
                this.menuFirst = 1;
                this.selectedIndex = 1;
                this.menuLast = 6;
                this.equipTab = false;
                return;
            }
            this.menuFirst = 1;
            this.selectedIndex = 1;
            this.menuLast = 15;
            if (!this.equipTab) {
                this.equipTab = true;
                return;
            }
            this.equipTab = false;
            return;
        default:
            return;
        }
        // direction keys outside the menus move the hero
        if (!this.inStartMenu) {
            // A direction key cancels a pending swing frame before the hero turns.
            if (this.actionTriggered) {
                this.actionTriggered = false;
            }
            this.prevAction = this.lastAction;
            this.lastAction = gameAction;
            setHeroDirection(this.lastAction);
        }
    }

    /**
     * Uses or equips one item and returns whether it was consumed. Potions refuse when there is
     * nothing to restore, item 24 is always refused, and equipment goes to its fixed slot only
     * when that slot is empty.
     */
    private boolean applyItem(int item) {
        System.out.println(item);
        boolean flag = false;
        if (item >= 16 && item <= 24) {
            switch (item) {
            case 16:
                if (this.hero.hp != this.hero.maxHp) {
                    // Fills up to the cap: maxHp 100 at 90 adds 10 rather than 20.
                    if (this.hero.maxHp - this.hero.hp < 20) {
                        this.hero.hp = this.hero.maxHp;
                    } else {
                        this.hero.hp += 20;
                    }
                    flag = true;
                    break;
                }
                flag = false;
                break;
            case 17:
                if (this.hero.mp != this.hero.maxMp) {
                    if (this.hero.maxMp - this.hero.mp < 20) {
                        this.hero.mp = this.hero.maxMp;
                    } else {
                        this.hero.mp += 20;
                    }
                    flag = true;
                    break;
                }
                flag = false;
                break;
            case 18:
                if (this.hero.hp != this.hero.maxHp) {
                    if (this.hero.maxHp - this.hero.hp < 40) {
                        this.hero.hp = this.hero.maxHp;
                    } else {
                        this.hero.hp += 40;
                    }
                    flag = true;
                    break;
                }
                flag = false;
                break;
            case 19:
                if (this.hero.mp != this.hero.maxMp) {
                    if (this.hero.maxMp - this.hero.mp < 40) {
                        this.hero.mp = this.hero.maxMp;
                    } else {
                        this.hero.mp += 40;
                    }
                    flag = true;
                    break;
                }
                flag = false;
                break;
            case 20:
                if (this.hero.mp == this.hero.maxMp && this.hero.hp == this.hero.maxHp) {
                    flag = false;
                    break;
                }
                // Items 20 and 21 restore a fifth and a half of the maximum, capped: maxMp
                // 100 at 90 adds 10 rather than 20.
                if (this.hero.maxMp < this.hero.mp + this.hero.maxMp / 5) {
                    this.hero.mp = this.hero.maxMp;
                } else {
                    this.hero.mp = this.hero.mp + this.hero.maxMp / 5;
                }
                if (this.hero.maxHp < this.hero.hp + this.hero.maxHp / 5) {
                    this.hero.hp = this.hero.maxHp;
                } else {
                    this.hero.hp = this.hero.hp + this.hero.maxHp / 5;
                }
                flag = true;
                break;
            case 21:
                if (this.hero.mp == this.hero.maxMp && this.hero.hp == this.hero.maxHp) {
                    flag = false;
                    break;
                }
                if (this.hero.maxMp < this.hero.mp + this.hero.maxMp / 2) {
                    this.hero.mp = this.hero.maxMp;
                } else {
                    this.hero.mp = this.hero.mp + this.hero.maxMp / 2;
                }
                if (this.hero.maxHp < this.hero.hp + this.hero.maxHp / 2) {
                    this.hero.hp = this.hero.maxHp;
                } else {
                    this.hero.hp = this.hero.hp + this.hero.maxHp / 2;
                }
                flag = true;
                break;
            case 22:
                if (this.hero.mp == this.hero.maxMp && this.hero.hp == this.hero.maxHp) {
                    flag = false;
                    break;
                }
                this.hero.mp = this.hero.maxMp;
                this.hero.hp = this.hero.maxHp;
                flag = true;
                break;
            case 23:
                // The return scroll closes the menus and starts the transition to map 0, using the
                // file's start point.
                this.inItemMenu = false;
                this.inStatus = false;
                this.spawnMode = 1;
                requestMap(0);
                flag = true;
                break;
            case 24:
                flag = false;
                break;
            default:
                break;
            }
            return flag;
        }
        if (item >= 29 && item <= 34) {
            System.out.println("+++");
            if (this.hero.equippedSlots[2] == 0) {
                this.hero.equippedSlots[2] = item;
                System.out.println("---");
                return true;
            }
            return false;
        }
        if (item >= 35 && item <= 40) {
            if (this.hero.equippedSlots[3] == 0) {
                this.hero.equippedSlots[3] = item;
                return true;
            }
            return false;
        }
        if (item >= 41 && item <= 46) {
            if (this.hero.equippedSlots[4] == 0) {
                this.hero.equippedSlots[4] = item;
                return true;
            }
            return false;
        }
        if (item >= 47 && item <= 52) {
            if (this.hero.equippedSlots[0] == 0) {
                this.hero.equippedSlots[0] = item;
                return true;
            }
            return false;
        }
        if (item >= 53 && item <= 58) {
            if (this.hero.equippedSlots[5] == 0) {
                this.hero.equippedSlots[5] = item;
                return true;
            }
            return false;
        }
        if (item >= 59 && item <= 64) {
            if (this.hero.equippedSlots[1] == 0) {
                this.hero.equippedSlots[1] = item;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Puts the item in the first empty of the 15 bag slots and announces its name with floatText.
     * Returns false when every slot is taken.
     */
    private boolean addItemToBag(int item) {
        System.out.println("curItem=======" + item);
        for (int i = 0; i < 15; i++) {
            if (this.hero.itemIds[i] == 0) {
                System.out.println("ok");
                this.hero.itemIds[i] = item;
                String[] s = getItemText(item, 65, this.font);
                this.floatText = "得到" + s[0];
                return true;
            }
        }
        System.out.println("asadsdadsd");
        return false;
    }

    /**
     * Checks five rectangles on map 0 in order, and the first match wins, so where two overlap, as
     * at x 140 to 180, the earlier villager answers. Nothing happens unless actionTriggered is
     * set.
     */
    private boolean checkTriggers() {
        if (this.hero.x >= 100 && this.hero.x <= 180 && this.hero.y >= 110
                && this.hero.y <= 170 && this.actionTriggered) {
            // The quest giver pays out after the second stage, repeats a closing line after that,
            // and otherwise starts the quest.
            if (this.questFlags[2]) {
                setMode(6);
            } else if (this.questFlags[3]) {
                setMode(7);
            } else {
                this.questFlags[0] = true;
                setMode(4);
            }
            return true;
        }
        if (this.hero.x >= 140 && this.hero.x <= 220 && this.hero.y >= 110
                && this.hero.y <= 170 && this.actionTriggered) {
            if (this.itemFlags[0]) {
                setMode(8);
            } else if (this.itemFlags[1]) {
                setMode(9);
            } else {
                setMode(5);
            }
            return true;
        }
        if (this.hero.x >= 80 && this.hero.x <= 160 && this.hero.y >= 220
                && this.hero.y <= 300 && this.actionTriggered) {
            // The mode test keeps a dialog already on screen from counting another talk.
            if (mode == -1) {
                this.npcTalkCount += 1;
                setMode(3);
            }
            return true;
        }
        if (this.hero.x >= 40 && this.hero.x <= 120 && this.hero.y >= 20
                && this.hero.y <= 100 && this.actionTriggered) {
            if (!this.inShop) {
                setMode(1);
            }
            return true;
        }
        if (this.hero.x >= 200 && this.hero.x <= 280 && this.hero.y >= 40
                && this.hero.y <= 120 && this.actionTriggered) {
            if (!this.inShop) {
                setMode(2);
            }
            return true;
        }
        return false;
    }

    /**
     * Countdown timers for the healing icon and three timed buffs. Buffs 1 to 3 set hero.flags[0]
     * to [2], and drawEffects clears each flag when its timer reaches 0.
     */
    class MagicEffects {
        int[] effectTimers = new int[4];

        MagicEffects() {
            magicIconSprites.load();
            for (int i = 0; i < this.effectTimers.length; i++) {
                this.effectTimers[i] = 0;
            }
        }

        protected void activate(int skill) {
            switch (skill) {
            case 1:
                this.effectTimers[0] = 20;
                // Heals 20% plus 5% per level above 1 of maxHp, capped at maxHp. Level 2 with
                // maxHp 120 heals 25 * 120 / 100 = 30.
                hero.hp += (20 + (hero.skillLevels[1] - 1) * 5) * hero.maxHp / 100;
                if (hero.hp > hero.maxHp) {
                    hero.hp = hero.maxHp;
                }
                break;
            case 5:
                hero.flags[0] = true;
                // Lasts 200 map paints plus 100 per level above 1, because drawEffects counts down
                // once per paint.
                this.effectTimers[1] = 200 + (hero.skillLevels[5] - 1) * 100;
                break;
            case 6:
                hero.flags[1] = true;
                this.effectTimers[2] = 200 + (hero.skillLevels[6] - 1) * 100;
                break;
            case 7:
                hero.flags[2] = true;
                this.effectTimers[3] = 200 + (hero.skillLevels[7] - 1) * 100;
                break;
            default:
                break;
            }
        }

        /**
         * Draws one icon per running timer in a column above the bottom left and counts each timer
         * down. Once a timer hits 0, the matching buff flag is cleared on every paint.
         */
        protected void drawEffects(Graphics g) {
            for (int i = 0; i < 4; i++) {
                if (this.effectTimers[i] > 0) {
                    magicIconSprites.drawFrame(g, i, 5,
                            screenHeight - 40 - i * (magicIconSprites.frameHeight + 4));
                    this.effectTimers[i] -= 1;
                } else {
                    this.effectTimers[i] = 0;
                    if (i >= 1 && i <= 3) {
                        hero.flags[i - 1] = false;
                    }
                }
            }
        }
    }
}
