/*
 * Runs the game's whole screen flow and play on one canvas: update() advances the screen held in
 * screenState every frame and renderFrame() draws it, both switching on the same numbers. The boot
 * goes from splash screens through the loading screen 20, which calls loadResourcesForState once
 * per frame for 16 steps and then leaveScreen enters menuStyle. Menus are drawn and read their
 * keys in paintMenu. During play (17) update runs objects, player, projectiles, entities and
 * camera in that order, over static arrays filled by the bit-packed level reader. Settings and
 * progress live in two small records, written later through dirtyFlag.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.core.sound.SoundPlayer;

import game.GameCanvas;
import game.MusicPlayer;
import game.Sprite2;
import layout.LayoutConstants;
import ui.Hud;

/**
 * The main game screen.
 */
public class GameScreen extends GameCanvas {

    /**
     * Length of the current frame in milliseconds, taken from getFrameTime at the top of update.
     * Movement, timers and easing all scale by it, such as (frameTicks * 20) >> 8 pixels of air
     * control.
     */
    static int frameTicks;
    static int tickCount;
    /**
     * Sum of all frameTicks since start. Bit 9 gives the 512 ms blink phases (paintHud, loading
     * prompt), bit 7 the 128 ms energy-bar flicker, and bits 7 to 9 the bobbing animOffset.
     */
    static int gameTime;

    /**
     * Held, released and pressed flags for each direction, recomputed by updateFlags from the base
     * canvas's current, released and pressed key masks. Held follows a key being down; pressed and
     * released mark its latest edge.
     */
    static boolean leftHeld;
    static boolean rightHeld;
    static boolean upHeld;
    static boolean downHeld;
    static boolean leftReleased;
    static boolean rightReleased;
    static boolean upReleased;
    static boolean downReleased;
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean upPressed;
    static boolean downPressed;
    static boolean firePressed;
    static boolean leftSoftPressed;
    static boolean rightSoftPressed;
    static boolean hasCharFlagC;

    /**
     * screenState is compared with bare numbers throughout this class. Of the STATE_ names here,
     * STATE_SOUND_PROMPT (5) and STATE_PLAYING (17) are the ones used in those tests.
     */
    static final int STATE_NONE = -3;

    static final int FONT_DEFAULT = 0;
    static final int STATE_INIT = 1;

    static final int STATE_LOGO = 2;
    static final int STATE_SPLASH = 3;
    static final int STATE_LANGUAGE = 4;
    static final int STATE_SOUND_PROMPT = 5;

    static final int CHAR_SPACING = 6;
    static final int STATE_TITLE = 7;
    static final int STATE_MAIN_MENU = 8;

    static final int STATE_OPTIONS = 9;
    static final int STATE_HELP = 10;
    static final int STATE_ABOUT = 11;
    static final int STATE_EXIT_CONFIRM = 12;

    static final int STATE_LOADING = 13;
    static final int STATE_LEVEL_INTRO = 14;
    static final int STATE_MISSION_BRIEF = 15;
    static final int STATE_CUTSCENE = 16;

    static final int STATE_PLAYING = 17;

    static final int STATE_PAUSED = 18;
    static final int STATE_PAUSE_OPTIONS = 19;

    static final int STATE_LEVEL_COMPLETE = 20;
    static final int STATE_GAME_OVER = 21;
    static final int STATE_CONTINUE = 22;
    static final int STATE_HIGH_SCORES = 23;
    static final int STATE_ENTER_NAME = 24;

    static final int STATE_BONUS = 25;
    static final int STATE_STATS = 26;
    static final int STATE_ENDING = 27;
    static final int STATE_CREDITS = 28;
    static final int STATE_RESTART_CONFIRM = 29;
    static final int STATE_MENU_CONFIRM = 30;
    static final int STATE_QUIT = 31;

    static final int STATE_SHUTDOWN = 40;

    static final int TRANSITION_NONE = 0;
    static final int TRANSITION_FADE_IN = 1;

    static final int TRANSITION_FADE_OUT = 2;
    static final int TRANSITION_WAIT = 3;
    static final int TRANSITION_SLIDE_IN = 4;
    static final int TRANSITION_SLIDE_OUT = 5;

    static int transitionState;

    static final int DIR_NONE = 0, DIR_UP = 1, DIR_DOWN = 2;
    static final int DIR_LEFT = 3, DIR_RIGHT = 4;

    // Graphics anchor combinations
    static final int ANCHOR_LEFT_BOTTOM = 36;

    static final int ANCHOR_LEFT_TOP = 20;
    static final int ANCHOR_RIGHT_BOTTOM = 40;
    static final int ANCHOR_RIGHT_TOP = 24;
    static final int ANCHOR_CENTER_BOTTOM = 33;
    static final int ANCHOR_CENTER_TOP = 17;
    static final int SOFTKEY_WIDTH = 80;

   /**
    * Screen geometry comes from the base canvas's screenWidth and screenHeight when the class
    * initialises. VIEW_HEIGHT leaves 35 rows for the bars, and render clips the world to a band
    * VIEW_HEIGHT tall starting at y 22. On a 208-pixel-high screen that band is 173 rows.
    */
   static final int SCREEN_WIDTH = GameScreen.screenWidth;
    static final int VIEW_WIDTH = SCREEN_WIDTH;
    static final int HALF_VIEW_WIDTH = VIEW_WIDTH >> 1;
    static final int VIEW_HEIGHT = GameScreen.screenHeight - 15 - 20;
    static final int PLAY_HEIGHT = (screenHeight - 15) - 20;
    static final int HALF_VIEW_HEIGHT = VIEW_HEIGHT >> 1;
    static final int THIRD_VIEW_HEIGHT = VIEW_HEIGHT / 3;
    static final int QUARTER_VIEW_HEIGHT = VIEW_HEIGHT >> 2;
    static final int DOUBLE_VIEW_WIDTH = VIEW_WIDTH << 1;
    static final int DOUBLE_VIEW_HEIGHT = VIEW_HEIGHT << 1;

    static final int MENU_NEW_GAME = 0;
    static final int MENU_CONTINUE = 1;
    static final int MENU_OPTIONS = 2;
    static final int MENU_HELP = 3;
    static final int MENU_ABOUT = 4;
    static final int MENU_HIGH_SCORES = 5;
    static final int MENU_SOUND = 6;
    static final int MENU_VIBRATION = 7;
    static final int MENU_LANGUAGE = 8;
    static final int MENU_EXIT = 9;
    static final int MENU_BACK = 10;
    int menuItemCount = 10;

    static boolean soundOn;
    static boolean vibrationOn;

    static int score;
    
    static final int SPLASH_DURATION = 8000;
    static final int FLASH_DURATION = 1500;
    static final int BLINK_DURATION = 1200;
    static final int ONE_SECOND = 1000;
    static final int MESSAGE_DURATION = 4000;
    static final int HINT_DURATION = 2500;
    static final int BONUS_DURATION = 2000;
    static final int INTRO_DURATION = 3000;

    static final int ENEMY_GRUNT = 0;
    static final int ENEMY_SHOOTER = 1;
    static final int ENEMY_HEAVY = 2;
    static final int ENEMY_JUMPER = 3;
    static final int ENEMY_THROWER = 4;
    static final int ENEMY_FLYER = 5;
    static final int ENEMY_BOMBER = 6;
    static final int ENEMY_SNIPER = 7;
    static final int ENEMY_GUARD = 8;
    static final int ENEMY_BOSS = 9;

    static final int PLAYER_STAND = 0;
    static final int PLAYER_WALK = 1;
    static final int PLAYER_RUN = 2;
    static final int PLAYER_JUMP = 3;
    static final int PLAYER_FALL = 4;
    static final int PLAYER_PUNCH = 5;
    static final int PLAYER_KICK = 6;
    static final int PLAYER_WEB_SHOT = 7;
    static final int PLAYER_SWING = 8;
    static final int PLAYER_CLIMB = 9;
    static final int PLAYER_CROUCH = 10;
    static final int PLAYER_BLOCK = 11;
    static final int PLAYER_LAND = 12;
    static final int PLAYER_DIE = 13;
    static final int PLAYER_WIN = 14;
    static final int PLAYER_THROW = 17;
    static final int PLAYER_HANG = 15;
    static final int PLAYER_ZIP = 16;

    static final int ITEM_NONE = 0;
    static final int ITEM_HEALTH = 1;
    static final int ITEM_WEB = 2;
    static final int ITEM_SCORE = 3;
    static final int ITEM_LIFE = 4;
    static final int ITEM_KEY = 5;

    static final int MAX_HEALTH = 100;
    static final int HEALTH_PICKUP = 25;

    static final int HIT_DAMAGE = 15;
    static final int WEB_COST = 4;
    static final int MIN_DAMAGE = 1;
    static final int TILE_SHIFT = 8;

    static final int BLOCK_SIZE = 48;
    static final int COLUMN_LEFT = 0;
    static final int COLUMN_MID_LEFT = 16;
    static final int COLUMN_MID_RIGHT = 32;
    static final int COLUMN_RIGHT = BLOCK_SIZE;
    static final int TEXT_ANCHOR_CENTER = 17;
    static final int TEXT_ANCHOR_LEFT = 20;
    static final int TEXT_ANCHOR_BOTTOM = 33;

    static final int KEYS_UP = 1048580;
    static final int KEYS_DOWN = 4194336;
    static final int KEYS_LEFT = 262146;
    static final int KEYS_RIGHT = 16777280;
    static final int KEYS_FIRE = 2097408;
    static final int KEYS_STAR = 134217728;
    static final int KEYS_SELECT = 536903696;

    static final int RANGE_TOUCH = 20;
    static final int RANGE_MELEE = 30;
    static final int RANGE_CLOSE = 40;
    static final int RANGE_MID = 60;
    static final int RANGE_FAR = 80;
    static final int RANGE_VIEW = 135;

    static int comboCount;

    static final int SCORE_PICKUP = 5;
    static final int SCORE_HIT = 40;
    static final int SCORE_KO = 60;
    static final int SCORE_WEB_KO = 60;
    static final int SCORE_THROW_KO = 80;
    static final int SCORE_RESCUE = 60;
    static final int SCORE_BOSS_HIT = 100;

    static final int RESPAWN_DELAY = 600;
    static int respawnTimer;
    static int invulnerableTimer;

    static final int MAX_ENEMIES = 8;
    static final int PLAYER_WIDTH = 27;

    static final int PLAYER_HEIGHT = 44;
    static final int CAMERA_CENTER_X = HALF_VIEW_WIDTH;

    static final int WEB_LENGTH = 350;
    static final int FLAG_SOLID = 1;
    static final int FLAG_LADDER = 2;
    static final int FLAG_HAZARD = 4;
    static final int FLAG_GOAL = 8;

    static final int MAX_SPEED = 200;
    static int cameraX;
    static int cameraY;

    static final int LIFE_STEP = 1;
    static final int MAX_LIVES = 10;
    static final int START_LIVES = 5;
    static Random random = new Random();
    static int gameState;
    static int previousState;
    static int nextState;
    static int stateTimer;
    static int stateStep;
    static final int DEAD_ZONE_LEFT = (VIEW_WIDTH >> 1) - (VIEW_WIDTH >> 4);
    static final int DEAD_ZONE_RIGHT = (VIEW_WIDTH >> 1) + (VIEW_WIDTH >> 4);
    static final int DEAD_ZONE_TOP = (VIEW_HEIGHT >> 1) - (VIEW_HEIGHT >> 4);
    static final int DEAD_ZONE_BOTTOM = (VIEW_HEIGHT >> 1) + (VIEW_HEIGHT >> 4);

    static final int STATUS_BAR_HEIGHT = 22;
    static int scrollX;
    static int scrollY;

    static final int FLASH_PERIOD = 7;
    static final int FLASH_ON_FRAMES = 2;

    static int viewLeft;
    static int viewTop;
    static int viewRight;
    static int viewBottom;
    static final int TILE_SIZE = 16;
    static int loadingStep;
    static final int LOADING_MIN_TIME = 2000;
    static int levelIndex;
    static int levelCount;
    static int checkpointIndex;

    static Image bufferImage = null;
    static short[] hudValues = new short[7];
    static int currentLevel = 1;
    static int currentMission = 1;
    static int currentChapter = 1;

    static int mapWidth;
    static int mapHeight;
    static int mapCols;
    static int mapRows;
    static int tileCount;
    static int tileSetIndex;
    static int layerCount;
    static byte[] mapData;
    static int mapOffsetX;
    static int mapOffsetY;

    static int tilesetWidth;
    static int tilesetHeight;
    static Image tilesetImage;
    static Sprite2[] playerSprites;
    static Sprite2[] enemySprites;
    static Sprite2[] crateSprites;
    static Sprite2[] effectSprites;
    static Sprite2[] itemSprites;
    static boolean spritesLoaded = false;
    static Sprite2[] hudSprites;
    static Sprite2[] fontSprites;
    static Sprite2[] menuSprites;
    static Sprite2[] backgroundSprites;
    static Sprite2[] projectileSprites;
    static Sprite2[] civilianSprites;
    static Sprite2[] vehicleSprites;
    static Sprite2[] explosionSprites;
    static Sprite2[] debrisSprites;
    static Sprite2[] weaponSprites;
    static Sprite2[] iconSprites;
    static Sprite2[] cutsceneSprites;

    static Sprite2[] splashSprites;

    static boolean playerOnGround;
    static boolean playerFacingLeft;
    static boolean playerJumping;
    static boolean playerSwinging;
    static boolean playerClimbing;
    static boolean playerCrouching;
    static boolean playerAttacking;
    static boolean playerHurt;
    static boolean playerDead;
    static boolean playerInvulnerable;
    static boolean playerBlocking;
    static boolean playerOnWall;
    static boolean playerHanging;
    static boolean playerVisible;

    static final int FIRST_SLOT = 0;
    static int playerState;
    static short[] playerPositions;
    static short[] playerVelocities;
    static boolean webAttached;
    static int webLength;
    static final int WEB_SWING_RANGE = 88;
    static final int WEB_MIN_LENGTH = 40;
    static int webAnchorX;
    static int webAnchorY;
    static boolean pauseRequested;
    static boolean pausedOnHide;
    static int playerX;
    static int playerY;
    static int playerHealth;
    static boolean playerHasWeb;
    static int playerVelX;
    static int playerVelY;
    static int playerFrame;
    static int playerAnim;
    static int playerAnimTimer;
    static int playerDirection;
    static int attackTimer;
    static int hurtTimer;
    static int deathTimer;
    static int comboTimer;
    static int chargeTimer;
    static int landTimer;
    static int swingAngle;
    static boolean bossActive;
    static boolean bossDefeated;
    static boolean bossHurt;
    static boolean bossAttacking;
    static boolean bossVisible;
    static boolean bossEnraged;
    static int bossX;
    static int bossY;
    static int bossHealth;
    static Sprite2[] bossPartSprites;
    static int bossState;
    static int bossTimer;
    static int bossFrame;
    static int bossAnim;
    static int bossPhase;
    static boolean levelComplete;
    static boolean levelFailed;
    static boolean exitOpen;
    static int exitX;
    static int exitY;
    static boolean timerRunning;
    static int levelTimer;
    static boolean showHud;
    static boolean showHint;
    static boolean showMessage;
    static boolean showArrow;
    static boolean showBossBar;
    static int hintX;
    static int hintY;
    static int messageTimer;
    static int messageIndex;
    static int arrowX;
    static int arrowY;
    static boolean shakeScreen;
    static final int MAX_PARTICLES = 8;
    static int particleCount = 0;
    static byte[] particleTypes = new byte[MAX_PARTICLES];
    static short[] particleX = new short[MAX_PARTICLES];
    static short[] particleY = new short[MAX_PARTICLES];
    static byte[] particleLife = new byte[MAX_PARTICLES];
    /**
     * 1024 is the scale of a full value. Energy starts at 1024 in resetLevelState and applyDamage
     * clamps it there, and the halves and quarters match the 512 and 256 energy thresholds tested
     * elsewhere.
     */
    static final short FIXED_ONE = 1024;
    static final short FIXED_HALF = 512;
    static final short FIXED_THIRD = 341;
    static final short FIXED_QUARTER = 256;

    static int enemyCount;
    static int activeEnemyCount;
    static short[] enemyX;
    static boolean[] enemyActive;
    static short[] enemyY;
    static short[] enemyHealth;
    static boolean[] enemyFacingLeft;
    static byte[] enemyType;
    static byte[] enemyState;
    static byte[] enemyFrame;
    static byte[] enemyAnim;
    static byte[] enemyDirection;
    static byte[] enemyAiMode;
    static byte[] enemyHitCount;
    static short[] enemyTimer;

    static short[] enemyVelX;
    static short[] enemyVelY;
    static short[] enemyTargetX;
    static short[] enemyTargetY;
    static short[] enemySpawnX;
    static short[] enemySpawnY;
    static short[] enemyMinX;
    static short[] enemyMaxX;
    static short[] enemyCooldown;
    static int enemySpawnTimer;

    static int civilianCount;
    static int rescuedCount;

    static byte[] civilianType;
    static short[] civilianX;
    static short[] civilianY;
    static byte[] civilianState;
    static short[] civilianTimer;
    static short[] civilianVelX;
    static short[] civilianTargetX;
    static short[] civilianTargetY;
    static boolean[] civilianRescued;
    static int objectCount;
    static int objectIndex;

    static int projectileCount;
    static byte[] projectileType;
    static short[] projectileX;
    static short[] projectileY;
    static short[] projectileVelX;
    static int pickupCount;
    static byte[] pickupType;
    static short[] pickupX;
    static short[] pickupY;
    static int debrisCount;

    static byte[] debrisType;
    static short[] debrisX;
    static short[] debrisY;
    static int effectCount;
    static short[] effectFrame;
    static boolean effectsEnabled;
    static int explosionCount;

    static short[] explosionFrame;
    static short[] explosionX;
    static short[] explosionY;
    static Sprite2[] smokeSprites;
    static boolean[] levelUnlocked = new boolean[10];
    static int platformCount;
    static int platformIndex;
    static int movingPlatformCount;
    static short[] platformData;
    static byte[] platformType;
    static byte[] platformState;
    static boolean[] platformActive;
    static boolean[] platformVisible;
    static short[] platformX;
    static short[] platformY;
    static short[] platformMinX;
    static short[] platformMaxX;
    static short[] platformSpeed;
    static int triggerCount;
    static int triggerIndex;
    static byte[] triggerType;

    static int[] triggerX;
    static int[] triggerY;
    static int[] triggerWidth;
    static int[] triggerHeight;
    static int[] triggerTargetX;
    static int[] triggerTargetY;
    static int[] triggerParam;
    static int[] triggerEvent;
    static boolean[] triggerFired;
    static int vehicleX;
    static int vehicleY;
    static int vehicleSpeed;
    static boolean vehicleActive;
    static boolean vehicleCrashed;
    static boolean vehicleBraking;
    static boolean vehicleBoosting;
    static boolean vehicleVisible;
    static int vehicleFrame;
    static int vehicleTimer;
    static int vehicleLane;
    static int vehicleDistance;

    static final int VEHICLE_MAX_SPEED = 400;

    static final int VEHICLE_ACCELERATION = 2;

    static int fadeLevel;
    static int fadeStep;
    static boolean fadeIn;
    static boolean fadeOut;
    static boolean repaintAll = true;
    static boolean inputLocked = false;

    static final int MUSIC_TITLE = 0;
    static MusicPlayer musicPlayer;

    static final int SOUND_OFF = 0;
    static final int SOUND_ON = 1;

    int soundState;

    static final int HIT_LIGHT = 0x0001;
    static final int HIT_MEDIUM = 0x0002;
    static final int HIT_HEAVY = 0x0003;
    static final int HIT_WEB = 0x0004;
    static final int HIT_FALL = 0x0005;

    static final int ANIM_IDLE = 0x0000;
    static final int ANIM_WALK = 0x0001;
    static final int ANIM_ATTACK = 0x0002;
    static final int ANIM_SHOOT = 0x0003;
    static final int ANIM_DIE = 0x0005;
    static final int ANIM_SPAWN = 0x0006;
    static final int ANIM_FLEE = 0x0007;

    static final int KNOCKDOWN_HITS = 0x0003;
    static final int KNOCKOUT_HITS = 0x0004;

    static final byte EVENT_NONE = 0x0000;
    static final byte EVENT_SPAWN = 0x0001;
    static final byte EVENT_DIALOG = 0x0002;
    static final byte EVENT_CAMERA = 0x0003;
    static final byte EVENT_DOOR = 0x0004;
    static final byte EVENT_ALARM = 0x0005;
    static final byte EVENT_BOSS = 0x0006;
    static final byte EVENT_EXIT = 0x0007;
    static final byte EVENT_CHECKPOINT = 0x0008;
    static final byte EVENT_TIMER = 0x0009;
    static final byte EVENT_MUSIC = 0x000A;
    static final byte EVENT_SHAKE = 0x000B;
    static final byte EVENT_END = 0x000C;

    static int popupCount = 0;
    static final int MAX_POPUPS = 10;

    static short[] popupX = new short[MAX_POPUPS];
    static short[] popupY = new short[MAX_POPUPS];
    static short[] popupVelX = new short[MAX_POPUPS];
    static short[] popupVelY = new short[MAX_POPUPS];
    static short[] popupValue = new short[MAX_POPUPS];
    static short[] popupTimer = new short[MAX_POPUPS];
    static byte[] popupType = new byte[MAX_POPUPS];
    static final int POPUP_LIFETIME = 0x58;

    static boolean dialogActive;

    static boolean dialogSkippable;

    static boolean dialogFinished;
    static int dialogIndex;
    static int dialogLine;
    static int dialogTimer;

    static final int DIALOG_WIDTH = 100;
    static final int DIALOG_HEIGHT = 80;

    static final int DIALOG_MAX_WIDTH = 120;
    static final int BONUS_SMALL = 200;
    static final int BONUS_LARGE = 500;
    static final int DIALOG_MARGIN = 0x1e;
    static final int DIALOG_LINE_HEIGHT = 40;
    static int totalScore;
    static int levelScore;
    static int bonusScore;

    static int highScore;
    static int enemiesDefeated;
    static int civiliansSaved;
    static int itemsCollected;
    static int hitsTaken;
    static int timeBonus;
    static int healthBonus;
    static int comboBonus;
    static int maxCombo;
    static int webShots;
    static int jumps;
    static int deaths;
    static int continues;
    static int playTime;
    static spiderman3MIDlet midlet;
    static int keyCode;
    static int lastKeyCode;
    static boolean keyRepeat = false;
    static boolean anyKeyPressed = false;
    static int lives = 1;

    static int menuSelection = 0;

    static final int FRAME_RATE = 25;

    public static final int IDLE_TIMEOUT = 30000;

    static final int DIFFICULTY_EASY = 0x0000;
    static final int DIFFICULTY_NORMAL = 0x0001;
    static final int DIFFICULTY_HARD = 0x0002;

    static final byte SAVE_SLOT_COUNT = 0x0003;

    static final byte SAVE_DATA_SIZE = 0x0009;

    static final byte SAVE_HEADER_SIZE = 0x0005;

    static final int RECORD_SETTINGS = 1;
    static final int RECORD_PROGRESS = 2;

    static int saveVersion;

    static byte[] saveData;

    static final int PROMPT_CONTINUE = 1;
    static final int PROMPT_RESTART = 2;
    static final int PROMPT_QUIT = 3;
    static final int PROMPT_MENU = 4;
    static final int PROMPT_SOUND = 5;

    static final int PROMPT_NONE = -1;

    static int promptType;

    static final int DEFAULT_TEXT_X = 27;
    static final int DEFAULT_TEXT_Y = 7;
    static int textX = DEFAULT_TEXT_X;
    static int textY = DEFAULT_TEXT_Y;

    static final int LINE_HEIGHT_SMALL = 15;
    static final int LINE_HEIGHT_MEDIUM = 16;
    static final int LINE_HEIGHT_LARGE = 17;

    static int lineHeight = LINE_HEIGHT_SMALL;
    static Image backgroundImage = null;
    static final int SCROLL_DURATION = 600;

    static boolean backgroundLoaded = false;

    static final int SWING_MIN_ANGLE = 32;
    static final int SWING_MAX_ANGLE = 48;
    static final int ANGLE_MASK = 511;
    static final int ANGLE_FULL = 512;

    static short[] swingState = new short[4];

    static final int SIDE_TOP = 0;
    static final int SIDE_RIGHT = 1;
    static final int SIDE_BOTTOM = 2;
    static final int SIDE_LEFT = 3;

    static final int POWERUP_HEALTH = 1;
    static final int POWERUP_WEB = 2;
    static final int POWERUP_SHIELD = 3;
    static final int POWERUP_SPEED = 4;
    static final int POWERUP_LIFE = 5;

    static final int POWERUP_DURATION = 500;

    static int powerupType;
    static int powerupTimer;
    static int powerupX;
    static int powerupY;
    static int shieldTimer;
    static int speedTimer;
    static int healthRegenTimer;
    static int pickupFlashTimer;
    static int pickupMessageTimer;

    static final boolean DEBUG = false;

    static final byte TUTORIAL_MOVE = 1;
    static final byte TUTORIAL_JUMP = 2;
    static final byte TUTORIAL_WEB = 3;

    static final byte TUTORIAL_NONE = 0x00;

    static final int TUTORIAL_STEPS = 5;
    static final int TUTORIAL_MARGIN = 2;
    static final int TUTORIAL_ROWS = 7;
    static final int TUTORIAL_COLUMNS = 6;

    static boolean tutorialActive;

    static int tutorialStep;
    static int tutorialTimer;
    static int tutorialIndex = -1;
    static boolean tutorialShown;
    static boolean tutorialDone;
    static boolean tutorialWaiting;

    static final int[] DEFAULT_STATE_LIST = new int[] {
            STATE_NONE
    };

    static final byte[] DEFAULT_ANCHOR_LIST = new byte[] {
            ANCHOR_CENTER_TOP
    };

    static boolean cinematicActive;

    static short[] actorX;
    static short[] actorY;
    static short[] actorTargetX;
    static short[] actorTargetY;
    static short[] actorSpeed;
    static short[] actorTimer;

    static byte[] actorType;

    static boolean[] actorActive;
    static byte[] actorFrame;
    static byte[] actorAnim, actorDirection;
    static int[] actorFlags;
    static int actorCount, actorIndex;

    static int cinematicStep;

    static String[] dialogLines;

    static final char SEPARATOR = ',';

    static final int STRING_GROUP_MENU = 0;

    static final int STRING_GROUP_OPTIONS = 1;
    static final int STRING_GROUP_HELP = 2;
    static final int STRING_GROUP_ABOUT = 3;
    static final int STRING_GROUP_DIALOG = 4;
    static final int STRING_GROUP_MISSION = 5;
    static final int STRING_GROUP_HINT = 6;

    static final boolean TRACE = false;
    static final int KEY_SOFT_LEFT_BIT = 0x2000000;
    static final int KEY_SOFT_RIGHT_BIT = 0x1000000;
    static final int KEY_CLEAR_BIT = 0x800000;
    static final int KEY_POUND_BIT = 0x400000;
    static final int KEY_STAR_BIT = 0x200000;

    static final int KEY_FIRE_BIT = 256;

    static int keysDown;
    static int keysPressed;
    static int keysReleased;

    static boolean keysLocked;

    static final int INPUT_NONE = 0x0000;
    static final int INPUT_PRESSED = 0x0001;
    static final int INPUT_HELD = 0x0002;

    static int inputMode;
    static int inputTimer;

    static int screenMode = TRANSITION_NONE;

    static boolean fullRedraw;
    static boolean hudDirty;

    static boolean menuOpen, menuAnimating;

    static short[] menuOffsets;

    static int selectedIndex = -1;

    static final boolean SHOW_FPS = false;

    static boolean scrolling;

    static int scrollStartX, scrollStartY, scrollTargetX;
    static int scrollSpeed, scrollStep, scrollTimer;

    static boolean scrollUp, scrollDown;
    static int scrollPosition;

    static boolean scrollbarVisible;

    static final byte[] TRIPLE_ANCHORS = {
            ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP
    };

    static final int[] TRIPLE_STATES = {
            STATE_NONE, STATE_NONE, STATE_NONE
    };

    static boolean textDirty;

    static boolean textWrapped = false;
    static boolean showArrowUp, showArrowDown;

    static final int ARROW_FRAMES = 0x0007;
    static final int ARROW_MASK = 63;
    static boolean arrowBlink, arrowVisible;

    static final int DEMO_TIMEOUT = 6000;

    static final int LIST_HEIGHT = 198;

    static int listOffset;
    static boolean listScrolling;

    static int listIndex;
    static final int LIST_MARGIN = 15;
    static final int LIST_INNER_HEIGHT = 165;
    static final int LIST_ITEM_HEIGHT = 77;

    static final int LIST_VISIBLE_ITEMS = 11;

    static boolean demoMode = false;
    static boolean attractMode = false;

    static final int SCORE_BRONZE = 10000;
    static final int SCORE_SILVER = 30000;
    static final int SCORE_GOLD = 240000;

    static int scoreDisplay = 0;

    static int bonusTimer;
    static int bonusStep;

    static final int SCORE_PANEL_WIDTH = 418;
    static final int SCORE_PANEL_HEIGHT = 451;

    static boolean newHighScore, scoreSaved;

    static final int NAME_LENGTH = 3;
    static final int SCORE_TICK = 1000;

    static int nameCursor;
    static int nameCharIndex;

    static final int SAVE_MAGIC = 0x5556;
    static boolean saveLoaded;

    static final int COLOR_MENU_BACKGROUND = 5057594;
    static final int COLOR_MENU_HIGHLIGHT = 2110052;
    static final int COLOR_MENU_BORDER = 1052688;

    static int backgroundColor = 0;

    static final int COLOR_TEXT = 0xd8d8d8;
    static final int COLOR_TEXT_DISABLED = 0xc0c0c0;

    static final int COLOR_TEXT_LIGHT = 15132390;
    static final int COLOR_SHADOW = 0x80808;

    static boolean colorsInverted;

    static String inputText = new String();
    static String messageText;

    static int messageId = -1;

    static final int MESSAGE_BOX_HEIGHT = 66;

    static final int TEXT_SCROLL_LIMIT = 1093;

    static boolean menuConfirmed, menuCancelled;
    static boolean menuChanged, menuLocked;
    static int menuTimer;
    static int menuFirstItem, menuLastItem, menuScroll;

    static final int[] TITLE_ITEMS = {
            -1, 73
    };

    static final byte[] TITLE_ANCHORS = {
            0, ANCHOR_CENTER_TOP
    };

    static final int[] MAIN_ITEMS = {
            46, -1, -2, -1, 49
    };

    static final byte[] MAIN_ANCHORS = {
            33, ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP
    };

    static final int[] PAUSE_ITEMS = {
            -3
    };

    static final byte[] PAUSE_ANCHORS = {
            33
    };

    static final int[] SOUND_ITEMS = {
            STATE_NONE
    };

    static final byte[] SOUND_ANCHORS = {
            ANCHOR_LEFT_TOP
    };

    static final int[] HELP_ITEMS = {
            50
    };

    static final byte[] HELP_ANCHORS = {
            ANCHOR_LEFT_TOP
    };

    static final byte[] ABOUT_ANCHORS = {
            ANCHOR_CENTER_TOP
    };

    static final int[] OPTIONS_ITEMS = {
            34
    };

    static final byte[] OPTIONS_ANCHORS = {
            ANCHOR_LEFT_TOP
    };

    static final int[] LOADING_ITEMS = {
            STATE_NONE
    };

    static final byte[] LOADING_ANCHORS = {
            ANCHOR_CENTER_TOP
    };

    static final int[] GAME_OVER_ITEMS = {
            STATE_NONE
    };

    static final byte[] GAME_OVER_ANCHORS = {
            49
    };

    static final int[] CONFIRM_ITEMS = {
            STATE_NONE, STATE_NONE
    };

    static final byte[] CONFIRM_ANCHORS = {
            ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP
    };

    static final int[] SCORES_ITEMS = {
            -1, -1, -1
    };

    static final byte[] SCORES_ANCHORS = {
            ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP
    };

    static final int[] LANGUAGE_ITEMS = {
            -1, STATE_NONE, STATE_NONE, STATE_NONE
    };

    static final byte[] LANGUAGE_ANCHORS = {
            0x01, ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP, ANCHOR_CENTER_TOP
    };

    static int[] layoutItems, layoutAnchors;
    static int layoutCount;

    static int layoutFlags = FLAG_SOLID;

    static boolean layoutCentered;

    static final int LAYOUT_TOP = 0;

    static int layoutSpacing = ANCHOR_LEFT_TOP + 10;

    static Image backBuffer;
    static Graphics backGraphics;
    static final int FONT_SMALL = 0;

    static final int FONT_MEDIUM = 1;

    static final int FONT_LARGE = 2;
    static final int FONT_TITLE = 3;
    static final int FONT_NUMBERS = 4;

    static final int PANEL_TOP = 70;
    static final int PANEL_BOTTOM = 124;

    static final int ORIGIN_X = 0;

    static final int ORIGIN_Y = 0;

    static final int BASE_OFFSET = ORIGIN_Y;

    static final int BASE_INDEX = BASE_OFFSET;

    static final int RESOURCE_SIZE = 5958;

    static final int RESOURCE_CHECK = RESOURCE_SIZE;

    static Sprite2[] titleSprites;
    static Sprite2[] logoSprites;
    static Sprite2[] arrowSprites;
    static Sprite2[] softkeySprites;
    static Sprite2[] loadingSprites;

    static String[] softkeyLabels = new String[5];
    static String[] menuLabels;

    static byte[] resourceData;
    static int resourceOffset;

    static boolean resourcesLoaded = false;

    static boolean languageChosen;
    static boolean soundChosen;

    static int languageIndex;
    static int languageCount;
    static int languageCursor;

    static int helpPage;
    static int helpPageCount;
    static int helpLine;
    static int helpLineCount;
    static int helpScroll;
    static int aboutLine;
    static int aboutScroll;

    static boolean creditsRunning;
    static int creditsOffset;

    static int loadProgress;
    static int loadTotal;

    static boolean saveFailed;

    static String[] strings;

    static byte[] stringData;
    static int stringCount;

    static boolean stringsLoaded = false;

    static boolean vibrationSupported;
    static boolean soundSupported;

    static int frameStart;
    static int frameTime;
    static int lastFrameTime;
    static int fps;
    static int fpsCounter;
    static int fpsTimer, sleepTime;

    static int pauseTime;
    static int resumeTime;
    static boolean resumed;

    boolean initialized = false;

    static final int TEXT_BUFFER_SIZE = 100;
    static StringBuffer textBuffer = new StringBuffer(TEXT_BUFFER_SIZE);

    static final int NUMBER_DIGITS = 4;

    static final int CHAR_WIDTH = 16, CHAR_HEIGHT = 16, ICON_WIDTH = 16;

    static final int DIGIT_WIDTH = 10;
    static final int ICON_HEIGHT = 16;
    int textWidth;
    
    static int[] charWidths;
    int textHeight;

    boolean textCentered = false;

    static short[] backgroundX;

    static short[] backgroundY;
    static short[] backgroundSpeed;

    static int backgroundCount;
    static int backgroundOffset;
    static int backgroundLayer;

    static int cloudX;
    static int cloudY;
    static int cloudSpeed;
    static int buildingX;
    static int buildingY;
    static int buildingSpeed;

    static short[] decorX;

    static short[] decorY;
    static byte[] decorType;
    static byte[] decorFrame;

    static int decorCount;

    static int decorIndex;

    static int decorTimer;

    static byte[] levelData;

    static boolean levelLoaded = false;

    static boolean levelStarted = false;
    static boolean levelPaused = false;

    static int levelStartTime;

    static boolean levelIntroShown;

    static final int[] SOFTKEY_MASKS = {
            33554432, 131072, 131072
    };

    String[] menuTexts = new String[3];
    String[] optionTexts = new String[8];
    String[] pauseTexts = new String[3];
    String[] helpTexts = new String[9];
    String[] aboutTexts = new String[5];
    String[] missionTexts = new String[10];
    String[] confirmTexts = new String[3];
    String[] soundTexts = new String[3];

    static String[] languageNames = {
            "ENGLISH", "FRANÇAIS", "ITALIAN", "DEUTSCH", "ESPAÑOL", "PORTUGUÊS"
    };

    static String[] languageLabels = {
            "ENGLISH", "FRANÇAIS", "ITALIAN", "DEUTSCH", "ESPAÑOL", "PORTUGUÊS"
    };

    static String[] languageFiles = {
            "EN.utf", "FR.utf", "IT.utf", "DE.utf", "ES.utf", "PO.utf"
    };

    String titleText = null, subtitleText = null, footerText = null;
    long lastSaveTime = -1;

    static int textLineCount;
    int menuX = 0, menuY = 0, menuWidth = 0;

    int menuHeight = 0, menuItemHeight = 0, menuPadding = 2;

    int cursorFrame = 0, cursorTimer = 0;

    private int animationFrame = 0;


    /**
     * Hands the midlet to the base canvas and keeps it for reading app properties. The frame
     * target is 20 ms, with 120 ms as the maximum frame time. screenState starts at 0, so the
     * first update loads the splash frames and the saved records.
     */
    GameScreen(spiderman3MIDlet midlet) {
        super(midlet);
        GameScreen.midlet = midlet;
        setTargetFrameMs(20);
        setMaxFrameMs(6 * 20);
        gameState = 0;
        stateStep = 1;
        loadingStep = 0;
    }

    /**
     * Handles visibility changes before the base class does. Starting asks for a repaint. After
     * the canvas is hidden mid-play, the screen is the pause menu (6), so coming back shows that
     * menu rather than live play, and resuming from it calls restoreBackup. pausedOnHide copies
     * pauseRequested on every hide.
     */
    public final void onStateChange(int state) {
        if (state == STATE_START) {
            requestRepaint();
        } else if (state == STATE_HIDDEN) {
            // Leaving while playing: save the state and bring up the pause menu
            if (screenState == STATE_PLAYING) {
                backupState();
                showPauseMenu(true);
            }
            pausedOnHide = pauseRequested;
        } else if (state == STATE_SHOWN || state != STATE_5 || soundEnabled) {
        }
        super.onStateChange(state);
    }

    /**
     * Half the screen width. It is the horizontal centre for text and the camera's left offset
     * when boundsX is computed.
     */
    static final int halfWidth = GameScreen.SCREEN_WIDTH >> 1;


    int nextSpriteId = 10;

    static boolean loadingScreen;

    static boolean suspended;

    static int retryDelay;

    static int crateEnergy;

    static int layoutMidY;

    static int enemyDamage;

    static int energyDrain;

    static int energyRegen;

    /**
     * Number of the screen currently running; update and renderFrame both switch on it. Play is
     * 17, the loader 20 and a yes/no prompt 13. Menus and text pages use numbers such as 5, 6, 7,
     * 8, 9, 10, 19, 22, 89, 99, 444, 555 and -5.
     */
    static int screenState;

    /**
     * Screen that was left when entering loading (20) or a prompt (13). renderFrame draws it
     * behind the loading meter, and prompts use it as the target for the right soft key.
     */
    static int levelId;

    static int introPhase;

    static int leftArrowX;

    static int rightArrowX;

    static Image pageImage = null;

    static short[] levelScores = new short[7];

    static int lastPlayedLevel = 1;

    static int unlockedLevels = 1;

    static int tileStyle;

    static int mapHeightTiles;

    static byte[] tileData;

    static Sprite2[] doorSprites;

    static Sprite2[] buttonSprites;

    static Sprite2[] npcSprites;

    static boolean flagA = false;

    static Sprite2[] actorSprites;

    static Sprite2[] indicatorSprites;

    static Sprite2[] entitySprites;

    static boolean flagB;

    static boolean flagC;

    static boolean flagD;

    static boolean flagE;

    static boolean flagF;

    static boolean canSwing;

    static int countA;

    static short[] shortA;

    static short[] shortB;

    static boolean flagH;

    static int counterB;

    static int idleAction;

    /**
     * Current player action, which is also the animation number in the player's set. The idle
     * value is idleAction, and nextAction queues the action that follows.
     */
    static int playerAction;

    static boolean dying;

    /**
     * Player energy, from 0 to 1024.
     */
    static int energy;

    static int hitX;

    static int hitY;

    static int nextAction;

    static int pendingX;

    static int pendingY;

    static int pendingFlags;

    static boolean crawling;

    static boolean onCeiling;

    static boolean wallOnLeft;

    static boolean playerFacingRight;

    /**
     * Player draw flags. FLIP_X mirrors the sprite horizontally and bit 1 flips it vertically
     * while crawling on a ceiling.
     */
    static int flags;

    static int valF;

    static int valG;

    static Sprite2[] activeSprites;

    /**
     * Entity the player's hits land on, or -1. It is set during updateEntities, so updatePlayer
     * sees the previous frame's value.
     */
    static int activeIndex;

    /**
     * Object just ahead of the player (used by startAttack) and object beside it, or -1. Both are
     * set in updateObjects before updatePlayer runs.
     */
    static int objectAheadIndex;

    static int objectNearIndex;

    static int ghostIndex;

    static int targetIndex;

    static boolean canSteer;

    static boolean flagO;

    static int tickAccumulator;

    static int lastAttack;

    static boolean flagP;

    static boolean flagQ;

    static boolean webBallFlying;

    static boolean aimActive;

    static boolean webBallRight;

    static int webBallX;

    static int webBallY;

    static int aimX;

    static int aimY;

    static int aimEndX;

    static int aimEndY;

    static int entityCapacity;

    static int entityCount;

    static short[] entityTimers;

    static boolean[] entityStunned;

    static short[] entityFrame;

    static short[] entityFallStartY;

    static boolean[] entityFlip;

    static byte[] entityPhase;

    static byte[] entityNextState;

    static byte[] entityKind;

    /**
     * AI mode per entity, as set by setEntityMode. entityKind keeps the mode an entity held before
     * its last action change.
     */
    static byte[] entityMode;

    static byte[] entityAction;

    static byte[] spriteKindC;

    static byte[] itemKinds;

    static short[] entityHealth;

    static short[] entityMaxHealth;

    static short[] entityX;

    static short[] entityY;

    static short[] entityLeft;

    static short[] entityTop;

    static short[] entityMaxX;

    static short[] entityMinX;

    static short[] entityRange;

    static short[] entityDirection;

    static int tileCountA;

    static byte[] tileIdA;

    static short[] tileShortA;

    static short[] tileShortB;

    static byte[] tileIdB;

    static short[] tileXA;

    static short[] tileXB;

    static short[] tileYA;

    static short[] tileYB;

    static boolean[] tileFlagA;

    static int entryCount;

    static int textOffset;

    static int entryGeneration;

    static byte[] entryType;

    static short[] entryId;

    static short[] entryX;

    static short[] entryY;

    static short[] effectTypes;

    static short[] effectXs;

    static short[] effectYs;

    static short[] entryIconIndex;

    static short[] entryXPos;

    static short[] entryYPos;

    static boolean[] objectTypesPresent = new boolean[10];

    /**
     * Objects 0 to leftColumnCount - 1 form the list drawn behind the entities, and
     * leftColumnCount to objectEnd - 1 the list drawn in front. See loadEntries type 1.
     */
    static int objectEnd;

    static int rightColumnCount;

    static int leftColumnCount;

    static short[] objectSpriteIds;

    static byte[] objectTypes;

    static byte[] objectStates;

    static boolean[] objectMovingLeft;

    static boolean[] objectMarked;

    static short[] objectX;

    static short[] objectY;

    static short[] objectLeft;

    static short[] objectTop;

    static short[] listShortE;

    static int animOffset;

    static int movingEffectCount;

    static byte[] effectKinds;

    static int[] effectX;

    static int[] effectY;

    static int[] effectVx;

    static int[] effectVy;

    static int[] effectLife;

    static int[] effectMaxLife;

    static int[] effectScale;

    static int[] effectAlpha;

    static boolean[] mapFlags;

    static boolean flagAE;

    static boolean flagAF;

    static boolean flagAG;

    static boolean blackSuit;

    static boolean levelBlackSuit;

    static boolean soundDefault = true;

    static boolean vibrationEnabled = false;

    static MusicPlayer host;

    static boolean exitReached;

    static boolean doorOpen;

    static boolean hasDoor;

    static int killCount;

    static int hitBonus;

    static int distanceBonus;

    static int killBonus;

    static int levelBonus;

    static int speedBonus;

    static int rescueBonus;

    static int penalty;

    static int missPenalty;

    static int bonusCount;

    static int baseScore;

    static int statN;

    static int elapsed;

    static int bufferPos;

    static byte[] recordBuffer;

    /**
     * Byte lengths of the progress record (1) and the settings record (2). Each length is also
     * stored in the record's second byte, and checkRecordHeader rejects a record whose byte
     * differs, so changing a size makes old saves fall back to defaults.
     */
    static int gameDataRecordSize = 27;

    static int settingsRecordSize = 7;

    /**
     * Holds a string id as well as the difficulty: menuLineText prints getString(difficulty), and
     * the difficulty menu copies a menu-table text id into it. applyDifficulty knows 15, 16 and
     * 17, and the default 15 gives its mildest numbers.
     */
    static int difficulty = 15;

    static Image endImage = null;

    static boolean smoothCamera = false;

    static final int ANIM_HURT = 2;

    static boolean flagY;

    static int cacheCount;

    /**
     * Menu table from resource 1026, one packed int per menu line. It is parsed in the boot pass
     * of loadResourcesForState and read by updateMenuSelection.
     */
    static int[] menuTable;

    /**
     * Cursor line in menuTable.
     */
    static int menuLine;

    static short[] cacheShorts;

    static int cacheIndex = -1;

    static int spawnIndexA;

    static int spawnIndexB;

    static int spawnIndexC;

    static int spawnIndexD;

    static int spawnIndexE;

    static int spawnIndexF;

    static boolean gameCompleted = false;

    static boolean flagAA;

    static boolean flagAB;

    static boolean flagAC;

    static boolean flagAD;

    boolean flagX = false;

    int tileKindCount;

    static byte[] tileFlags;

    static String languageCode;

    /**
     * Restarts the music on menu-like screens when the first player of host reports a non-zero
     * state. The listed menus ask for track 0 unless paused, and the prompt 13 does so only when
     * it came from screen 7. Screens 89, 99 and 555 always ask for track 0, and other screens
     * leave the music alone. Returns at once while suspended.
     */
    public final void updateSound() {
        if (suspended) {
            return;
        }

        if (host.players[0].getState() != 0) {
            int handled = -1;

            switch (screenState) {
                case 7: case 8: case 9: case 10: case 12: case 16: case 22: {
                    if (!paused) {
                        playTrack(0);
                    }

                    handled = 1;
                    break;
                }
                case 13: {
                    if (levelId == 7) {
                        playTrack(0);
                    }

                    handled = 1;
                    break;
                }
                case 89:
                    playTrack(0);
                    break;
                case 99:
                    playTrack(0);
                    break;
                case 555:
                    playTrack(0);
                    break;
                default: {
                }
            }
        }
    }

    /**
     * Only track 0 can be requested; any higher number returns at once. Nothing plays while
     * soundEnabled is off or before host exists, since host is created in step 4 of the boot
     * loading pass.
     */
    static final void playTrack(int track) {
        if (track >= 1) {
            return;
        }

        if (soundEnabled && host != null) {
            host.requestTrack(0, track);
        }
    }

    /**
     * Same screen table as updateSound but without the player-state test. Listed screens request
     * track 0 and play (17) does nothing. Every other screen resumes whatever host had, with
     * NO_TRACK. Called after sound is switched back on and whenever a loading screen ends.
     */
    static final void handleResume() {
        int handled = -1;

        switch (screenState) {
            case 7: case 8: case 9: case 10: case 12: case 16: case 22: {
                playTrack(0);
                handled = 1;
                break;
            }
            case 13: {
                if (levelId == 7) {
                    playTrack(0);
                }

                handled = 1;
                break;
            }
            case STATE_PLAYING: {
                if (canSwing) {
                }

                handled = 1;
                break;
            }
            default: {
            }
        }

        // Outside the listed screens the current track is picked up again
        if (handled == -1 && host != null) {
            host.resumeTrack(MusicPlayer.NO_TRACK);
        }
    }

    /**
     * Appends value to recordBuffer at bufferPos. Size 0 writes its low byte and size 1 writes two
     * bytes, high byte first, so 300 becomes 0x01 then 0x2C. Other sizes write nothing, and the
     * caller must have allocated enough room.
     */
    static final void writeValue(int size, int value) {
        if (size == 0) {
            recordBuffer[bufferPos++] = (byte) value;
        } else if (size == 1) {
            recordBuffer[bufferPos++] = (byte) (value >> 8);
            recordBuffer[bufferPos++] = (byte) value;
        }
    }

    /**
     * Reads back what writeValue wrote. Size 0 gives one unsigned byte and size 1 joins two bytes
     * high first, so 0x01, 0x2C gives 300. Any other size returns 0 without moving bufferPos.
     */
    static final int readValue(int size) {
        if (bufferPos >= gameDataRecordSize) {
        }

        if (size == 0) {
            return recordBuffer[bufferPos++] & 0xff;
        }

        if (size == 1) {
            return ((recordBuffer[bufferPos++] & 0xff) << 8) + (recordBuffer[bufferPos++] & 0xff);
        }

        return 0;
    }

    // Records start with the format marker 3 and their own length
    final void saveSettings() {
        // Rebuilds the seven-byte buffer from scratch. After the two header bytes come sound,
        // vibration, the default-sound flag, difficulty and language index, and the buffer is
        // stored as record 2.
        bufferPos = 0;
        recordBuffer = new byte[settingsRecordSize];
        writeValue(0, 3);
        writeValue(0, settingsRecordSize);
        writeValue(0, soundEnabled ? 1 : 0);
        writeValue(0, vibrationEnabled ? 1 : 0);
        writeValue(0, soundDefault ? 1 : 0);
        writeValue(0, difficulty);
        writeValue(0, languageIndex);

        // A failed write only sets saveFailed and a retry delay of 250; the settings held in
        // memory stay as they are.
        if (!saveRecordBlob(2, recordBuffer)) {
            saveFailed = true;
            retryDelay = 250;
        }
    }

    /**
     * Progress record 1. After the header come blackSuit, lastPlayedLevel and unlockedLevels, then
     * the seven level scores as two-byte values. These fill 19 of the 27 bytes and the rest stay
     * zero.
     */
    final void saveGameData() {
        bufferPos = 0;
        recordBuffer = new byte[gameDataRecordSize];
        writeValue(0, 3);
        writeValue(0, gameDataRecordSize);
        writeValue(0, blackSuit ? 1 : 0);
        writeValue(0, lastPlayedLevel);
        writeValue(0, unlockedLevels);

        // Scores are shorts, written as two bytes each, high byte first, in level order 1 to 7.
        for (int index = 1; index <= 7; index++) {
            writeValue(1, levelScores[index - 1]);
        }

        if (!saveRecordBlob(1, recordBuffer)) {
            saveFailed = true;
            retryDelay = 250;
        }
    }

    /**
     * Replaces the settings from record 2. A missing record, or one with the wrong marker or
     * length, resets to defaults and writes them back at once, so the next start finds a valid
     * record.
     */
    final void loadSettings() {
        bufferPos = 0;

        if (!checkRecordHeader(2, settingsRecordSize)) {
            resetSettings();
            saveSettings();
            return;
        }

        readValue(0);
        readValue(0);
        soundEnabled = readValue(0) == 1;
        vibrationEnabled = readValue(0) == 1;
        setEffectsOn(vibrationEnabled);
        soundDefault = readValue(0) == 1;
        difficulty = (byte) readValue(0);
        languageIndex = readValue(0);
    }

    final void loadGameData() {
        bufferPos = 0;

        if (!checkRecordHeader(1, gameDataRecordSize)) {
            resetGameData();
            saveGameData();
            return;
        }

        readValue(0);
        readValue(0);
        blackSuit = readValue(0) == 1;
        lastPlayedLevel = (byte) readValue(0);
        unlockedLevels = (byte) readValue(0);
        currentLevel = lastPlayedLevel;

        for (int index = 1; index <= 7; index++) {
            levelScores[index - 1] = (short) readValue(1);
        }
    }

    final void resetSettings() {
        soundEnabled = false;
        vibrationEnabled = false;
        setEffectsOn(false);
        soundDefault = true;
        difficulty = 15;
    }

    static final void resetGameData() {
        unlockedLevels = 1;
        lastPlayedLevel = 1;
        currentLevel = 1;

        for (int index = 1; index <= 7; index++) {
            levelScores[index - 1] = 0;
        }
    }

    final boolean loadRecord(int id) {
        recordBuffer = null;
        recordBuffer = loadRecordBlob(id);
        return recordBuffer != null;
    }

    final boolean checkRecordHeader(int recordId, int size) {
        recordBuffer = null;
        recordBuffer = loadRecordBlob(recordId);
        return recordBuffer != null && recordBuffer.length >= 2
                && recordBuffer[0] == 3 && recordBuffer[1] == size;
    }

    static final void applyDifficulty() {
        switch (difficulty) {
            case 15: {
                energyDrain = 2;
                energyRegen = 2;
                enemyDamage = 100;
                layoutMidY = 60;
                crateEnergy = 135;
                break;
            }
            case 16: {
                energyDrain = 3;
                energyRegen = 1;
                enemyDamage = 150;
                layoutMidY = 110;
                crateEnergy = 110;
                break;
            }
            case 17: {
                energyDrain = 3;
                energyRegen = 0;
                enemyDamage = 200;
                layoutMidY = 160;
                crateEnergy = 85;
                break;
            }
            default: {
            }
        }
    }

    final void resetLevelState() {
        playerAction = 0;
        energy = 1024;
        dying = false;
        introPhase = 0;
        setPlayerY(0);
        setPlayerX(0);
        pendingX = 0;
        pendingY = 0;
        hitX = 0;
        hitY = 0;
        nextAction = 0;
        webBallFlying = false;
        webBallRight = false;
        flagP = false;
        webBallX = 0;
        webBallY = 0;
        aimX = 0;
        aimY = 0;
        aimEndX = 0;
        aimEndY = 0;
        crawling = false;
        onCeiling = false;
        wallOnLeft = false;
        playerFacingRight = true;
        flags = 0;
        pendingFlags = -1;
        valF = 0;
        valG = -1;
        activeSprites = null;
        activeIndex = -1;
        targetIndex = -1;
        ghostIndex = -1;
        objectAheadIndex = -1;
        objectNearIndex = -1;
        canSteer = false;
        flagO = false;
        tickAccumulator = 0;
        lastAttack = -1;
        flagAG = false;
        flagQ = false;
    }

    static final void clearHooks() {
    }

    final void allocateEntityArrays(int count) {
        entityCapacity = count;

        if (entityCapacity > 0) {
            entityFrame = new short[entityCapacity];

            for (int index = 0; index < entityCapacity; index++) {
                entityFrame[index] = (short) nextSpriteId++;
            }

            entityTimers = new short[entityCapacity];
            entityFallStartY = new short[entityCapacity];
            entityPhase = new byte[entityCapacity];
            entityFlip = new boolean[entityCapacity];
            entityAction = new byte[entityCapacity];
            spriteKindC = new byte[entityCapacity];
            itemKinds = new byte[entityCapacity];
            entityKind = new byte[entityCapacity];
            entityNextState = new byte[entityCapacity];
            entityStunned = new boolean[entityCapacity];
            entityMode = new byte[entityCapacity];
            entityHealth = new short[entityCapacity];
            entityMaxHealth = new short[entityCapacity];
            entityX = new short[entityCapacity];
            entityY = new short[entityCapacity];
            entityLeft = new short[entityCapacity];
            entityTop = new short[entityCapacity];
            entityMaxX = new short[entityCapacity];
            entityMinX = new short[entityCapacity];
            entityRange = new short[entityCapacity];
            entityDirection = new short[entityCapacity];
        }
    }

    final void allocateTileArrays(int count) {
        tileCount = count;
        tileXA = new short[tileCount];
        tileXB = new short[tileCount];
        tileYA = new short[tileCount];
        tileYB = new short[tileCount];
        tileIdA = new byte[tileCount];
        tileIdB = new byte[tileCount];
        tileShortA = new short[tileCount];
        tileShortB = new short[tileCount];
        tileFlagA = new boolean[tileCount];

        for (int index = 0; index < entityCapacity; index++) {
            entityFrame[index] = (short) nextSpriteId++;
        }
    }

    final void loadCharSets() {
        loadAnimationSet(1024);
        setAnimation(0, 1024, 1);
        setAnimation(1, 1024, 0);
        loadAnimationSet(1025);
    }

    static final void resetCounters() {
        baseScore = 0;
        statN = 0;
        killCount = 0;
        comboBonus = 0;
        hitBonus = 0;
        distanceBonus = 0;
        killBonus = 0;
        levelBonus = 0;
        speedBonus = 0;
        rescueBonus = 0;
        penalty = 0;
        missPenalty = 0;
        bonusCount = 0;
        bonusScore = 0;
        baseScore = 0;
        score = 0;
    }

    static final void freeSpriteArrays() {
        flagB = false;
        flagC = false;
        entityCapacity = 0;
        entityCount = 0;
        entityFrame = null;
        entityTimers = null;
        entityFallStartY = null;
        entityPhase = null;
        entityFlip = null;
        entityAction = null;
        spriteKindC = null;
        itemKinds = null;
        entityKind = null;
        entityNextState = null;
        entityStunned = null;
        entityMode = null;
        entityHealth = null;
        entityMaxHealth = null;
        entityX = null;
        entityY = null;
        entityLeft = null;
        entityTop = null;
        entityMaxX = null;
        entityMinX = null;
        entityRange = null;
        entityDirection = null;
        countA = 0;
        shortA = null;
        shortB = null;
    }

    static final void freeTextArrays() {
        entryCount = 0;
        entryGeneration = 0;
        textOffset = 0;
        entryX = null;
        entryY = null;
        entryId = null;
        entryType = null;
        flagF = false;
    }

    static final void freeTileArrays() {
        tileCountA = 0;
        tileCount = 0;
        tileIdA = null;
        tileIdB = null;
        tileShortA = null;
        tileShortB = null;
        tileXA = null;
        tileXB = null;
        tileYA = null;
        tileYB = null;
        tileFlagA = null;
        flagE = false;
        flagD = false;
    }

    static final void freeMapArrays() {
        effectCount = 0;
        effectTypes = null;
        effectYs = null;
        effectXs = null;
        movingEffectCount = 0;
        effectX = null;
        effectY = null;
        effectKinds = null;
        effectVx = null;
        effectVy = null;
        effectLife = null;
        effectMaxLife = null;
        effectScale = null;
        effectAlpha = null;
        mapFlags = null;
        doorOpen = false;
        hasDoor = false;
        entryXPos = null;
        entryYPos = null;
        entryIconIndex = null;
        cacheShorts = null;
        cacheIndex = -1;
    }

    final void resetForState(int state) {
        switch (state) {
            case 6: case 17: case 18: case 19: case 23: {
                activeSprites = null;
                effectSprites = null;
                doorSprites = null;
                crateSprites = null;
                resetLevelState();
                freeSpriteArrays();
                objectEnd = 0;
                leftColumnCount = 0;
                rightColumnCount = 0;
                objectTypes = null;
                objectMarked = null;
                objectStates = null;
                objectSpriteIds = null;
                objectX = null;
                objectY = null;
                objectMovingLeft = null;
                objectLeft = null;
                objectTop = null;
                listShortE = null;
                animOffset = 0;
                freeTextArrays();
                freeMapArrays();
                tileData = null;
                tileFlags = null;
                resetCamera();
                setViewport(-1, -1);
                initSprites(0);
                pageImage = null;
                clearAnimationSets();
                nextSpriteId = 10;
                clearProjectiles();
                introPhase = 0;
                flagY = false;
                cacheCount = 0;
                flagH = false;
                counterB = 0;
                flagAA = true;
                flagAB = true;
                flagAC = true;
                flagAD = true;
                flagX = false;
                entitySprites = null;
                actorSprites = null;
                itemSprites = null;
                npcSprites = null;
                gameCompleted = false;
                loadCharSets();
                break;
            }
            default: {
            }
        }
    }

    final void loadResourcesForState(int state) {
        int enterPass = (state == 2) ? 1 : 0;
        int dataPass = (state == 7 || state == 10) ? 1 : 0;
        int resetPass = (state == STATE_PLAYING) ? 1 : 0;

        switch (stateTimer) {
            case 0: {
                System.gc();

                if (enterPass != 0) {
                    byte[] bytes = loadRawBytes(1026);
                    int count = bytes.length >> 2;
                    menuTable = new int[count];

                    for (int index = count - 1; index >= 0; index--) {
                        int offset = index << 2;
                        menuTable[index] = ((bytes[offset] & 0xff) << 24)
                                + ((bytes[offset + 1] & 0xff) << 16) 
                                + ((bytes[offset + 2] & 0xff) << 8) 
                                + (bytes[offset + 3] & 0xff);
                    }

                    if (midlet.getAppProperty("lang") != null) {
                        languageCode = midlet.getAppProperty("lang");
                        languageId = Integer.parseInt(languageCode);
                    }

                    if (languageId >= 0L && languageId != 1L) {
                        if (languageId == 2L) {
                            loadMenuStrings("FR.utf");
                        } else if (languageId == 3L) {
                            loadMenuStrings("IT.utf");
                        } else if (languageId == 4L) {
                            loadMenuStrings("DE.utf");
                        } else if (languageId == 5L) {
                            loadMenuStrings("ES.utf");
                        } else if (languageId == 6L) {
                            loadMenuStrings("PO.utf");
                        } else if (languageId == 0L) {
                            if (languageIndex > 0 && languageIndex < 7) {
                                loadMenuStrings(languageFiles[languageIndex - 1]);
                            } else {
                                loadMenuStrings("EN.utf");
                            }

                            languageCount = 6;
                        } else if (languageId != 0L) {
                            // Each digit of the code selects one offered language
                            languageCount = languageCode.length();

                            for (int index = 0; index < languageCount; index++) {
                                char charAt = languageCode.charAt(index);

                                int parseInt = Integer.parseInt(
                                        new StringBuffer().append(charAt).append("").toString());

                                for (int k = 1; k <= languageLabels.length; k++) {
                                    if (k == parseInt) {
                                        languageNames[index] = languageLabels[k - 1];
                                    }
                                }
                            }

                            if (languageIndex > 0 && languageIndex < 7) {
                                // the menus save the place of the language in this list, not its number
                                loadMenuStrings(languageNames[languageIndex - 1].substring(0, 2) + ".utf");
                            } else {
                                loadMenuStrings("EN.utf");
                            }
                        }
                    } else {
                        loadMenuStrings("EN.utf");
                    }

                    if (!soundEnabled) {
                        soundPromptSelection = 1;
                    } else {
                        soundPromptSelection = 0;
                    }

                    try {
                        if (midlet.getAppProperty("GetGames") != null
                                && midlet.getAppProperty("GetGames").equals("ON")) {
                            endImage = Image.createImage("/MoreGamesSplash.png");
                        }
                    } catch (Exception ex) {
                    }

                    // Clear the two top flag bits of these entries
                    menuTable[8] = menuTable[8] & 0xfcffffff;
                    menuTable[21] = menuTable[21] & 0xfcffffff;
                    menuTable[7] = menuTable[7] & 0xfcffffff;
                    menuTable[20] = menuTable[20] & 0xfcffffff;
                } else if (resetPass != 0) {
                    objectEnd = 0;

                    for (int index = 0; index < objectTypesPresent.length; index++) {
                        objectTypesPresent[index] = false;
                    }

                    entityCount = 0;
                    resetLevelState();
                    applyDifficulty();
                    resetCounters();
                    elapsed = 0;
                    introPhase = 0;
                    exitReached = false;
                    loadLevelData(loadRawBytes(currentLevel + 5120 - 1));
                    blackSuit = levelBlackSuit;
                }
                break;
            }
            case 1: {
                if (enterPass != 0) {
                    buttonSprites = loadFrames(1028);
                    fontGlyphs = loadFrames(1030);
                    selectFont(16);
                    int textWidth = stringWidth(getString(menuTable[menuLine] & 0xff)) >> 1;
                    leftArrowX = halfWidth + textWidth + 20;
                    rightArrowX = halfWidth - textWidth - 20;
                } else if (dataPass != 0) {
                } else if (resetPass != 0) {
                    loadTileset(tileStyle, tileKindCount);
                    initTileMap(mapWidth, mapHeightTiles, pageImage, 11, 11);
                    pageImage = null;
                    int cell = 0;

                    for (int index = 0; index < mapHeightTiles; index++) {
                        for (int k = 0; k < mapWidth; k++) {
                            setTile(k, index, 1 + tileValues[tileData[cell]]);
                            cell++;
                        }
                    }

                    byte firstTile = tileData[0];

                    if (tileStyle == 2) {
                        for (int index = 0; index < tileData.length - mapWidth; index++) {
                            int tile = tileValues[tileData[index]];
                            int below = tileValues[tileData[index + mapWidth]];

                            if (tile == 5 && tile == below) {
                                tileData[index + mapWidth] = firstTile;
                            }
                        }
                    }

                    for (int index = 0; index < tileData.length; index++) {
                        tileData[index] = tileFlags[tileData[index]];
                    }

                    tileValues = null;
                }
                break;
            }
            case 2: {
                if (enterPass != 0) {
                    indicatorSprites = loadFrames(1027);
                } else if (resetPass != 0) {
                    int total = effectCount + rightEndAdded;
                    effectTypes = new short[total];
                    effectXs = new short[total];
                    effectYs = new short[total];
                    System.arraycopy(orderKeys, orderMid, effectTypes, total - effectCount, effectCount);
                    System.arraycopy(orderX, orderMid, effectXs, total - effectCount, effectCount);
                    System.arraycopy(orderY, orderMid, effectYs, total - effectCount, effectCount);
                    System.arraycopy(orderKeys, orderCount - rightEndAdded, effectTypes, 0, rightEndAdded);
                    System.arraycopy(orderX, orderCount - rightEndAdded, effectXs, 0, rightEndAdded);
                    System.arraycopy(orderY, orderCount - rightEndAdded, effectYs, 0, rightEndAdded);
                    effectCount = total;
                    initSprites(leftAdded + leftEndAdded);

                    for (int index = 0; index < leftAdded; index++) {
                        addSprite(effectSprites[orderKeys[index]], orderX[index], orderY[index], 0);
                    }

                    for (int index = 0; index < leftEndAdded; index++) {
                        int slot = orderMid - 1 - index;
                        addSprite(effectSprites[orderKeys[slot]], orderX[slot], orderY[slot], 0);
                    }

                    if (chainX != null) {
                        for (int index = chainX.length - 1; index >= 0; index--) {
                            int tileIndex = tileAt(chainX[index], chainY[index]);
                            tileData[tileIndex] = chainFlags[index];
                        }
                    }

                    orderKeys = null;
                    orderX = null;
                    orderY = null;
                    chainX = null;
                    chainY = null;
                    chainFlags = null;
                    System.gc();
                }
                break;
            }
            case 3: {
                if (enterPass != 0) {
                } else if (dataPass != 0) {
                } else if (resetPass != 0) {
                    byte[] actorSwapBytes = null;

                    if (blackSuit) {
                        actorSwapBytes = loadRawBytes(13318);
                    }

                    actorSprites = loadFrameSet(13314, actorSwapBytes);
                    byte[] itemSwapBytes = null;

                    if (blackSuit) {
                        itemSwapBytes = loadRawBytes(13319);
                    }

                    itemSprites = loadFrameSet(13315, itemSwapBytes);
                    loadAnimationSet(13312);
                    loadAnimationSet(13313);
                    idleAction = blackSuit ? 1 : 0;
                    playerAction = idleAction;
                    setAnimation(7, 13312, 15);
                    setPlayerAction(playerAction);
                }
                break;
            }
            case 4: {
                if (enterPass != 0) {
                    host = new MusicPlayer(this, 1);
                    host.setEnabled(true);
                    host.load(0, 1038, -1, 6);
                } else if (resetPass != 0) {
                    if (!canSwing) {
                        entitySprites = loadFrames(15361);
                        loadAnimationSet(15360);
                    }
                }
                break;
            }
            case 5: {
                if (enterPass != 0) {
                    enemySprites = loadFrames(1029);
                    nextSpriteId = 10;
                    clearProjectiles();
                    resetCounters();
                    loadCharSets();
                } else if (resetPass != 0) {
                    if (objectTypesPresent[4]) {
                        crateSprites = loadFrames(6145);
                        loadAnimationSet(6144);
                    }

                    if (hasDoor) {
                        doorSprites = loadFrames(6146);
                    }
                }
                break;
            }
            case 7: {
                if (resetPass != 0) {
                    for (int index = 0; index < entityCount; index++) {
                        setEntityAction(index, entityMode[index] == 0 ? 0 : 1);
                    }

                    for (int index = 0; index < objectEnd; index++) {
                        setState(index, objectStates[index]);
                    }
                }
                break;
            }
            case 8: {
                if (resetPass != 0) {
                    loadingScreen = false;
                    smoothCamera = false;
                    followTarget(playerX + (playerFacingRight ? 22 : -22), playerY);
                    updateCamera();
                    smoothCamera = true;
                }
                break;
            }
            case 12: {
                if (enterPass != 0) {
                    flagA = blackSuit;
                }
                break;
            }
            case 13: {
                if (enterPass != 0) {
                } else if (dataPass != 0) {
                } else if (resetPass != 0) {
                    scoreSaved = true;
                    aimActive = false;
                    spawnIndexA = -1;
                    spawnIndexB = -1;
                    spawnIndexC = -1;
                    spawnIndexD = -1;
                    flagAF = false;
                    flagAE = false;
                    spawnIndexE = -1;
                    spawnIndexF = -1;
                }
                break;
            }
            case 15: {
                if (enterPass != 0) {
                    backgroundImage = loadImage(1037);
                }

                readPageTable(null);
                System.gc();

                if (resetPass != 0) {
                    setViewport(screenWidth, VIEW_HEIGHT);
                }
                break;
            }
            default: {
            }
        }

        stateTimer++;
    }

   static final int bottomBarY = GameScreen.screenHeight - 15;
   static final int barMidY = GameScreen.bottomBarY >> 1;
   static final int MENU_MARGIN = GameScreen.bottomBarY >> 2;
   static Random rng = new Random();
   static int menuStyle;
   static int boundsX;
   static int boundsY;
   static int cameraTargetX;
   static int cameraTargetY;

   static boolean paused;
   static int drawX;
   static int drawY;
   static int hitW;
   static int hitH;

   static int hitHalfW;
   static int hitHalfH;
   static boolean onGround;
   static boolean attached;

   static int shakeTimer;
   static short[] projX = new short[10];
   static short[] projY = new short[10];
   static short[] projTimer = new short[10];
   static short[] projSpriteIds = new short[10];
   static short[] projVx = new short[10];
   static short[] projVy = new short[10];
   static byte[] projKinds = new byte[10];
   static boolean screenChanged = false;
   static int levelPhase = 1;
   static int dirtyFlag;
   static short[] aimOffsets = new short[4];
   static final int ANIM_DEAD = 4;
   static int menuTopLine;
   static int resumeTimer;
   static int delayFrames;
   static boolean isDashing;
   static int bgMode;
   static boolean hasWon;
   static boolean isActive;
   static boolean waitForKey;

   static boolean isBlinking;
   static boolean isFrozen;
   static int leftSoftKeyTextId;
   static int rightSoftKeyTextId;
   static int headerTextId;
   static final int[] tipTextIds = new int[] {-3};
   static final byte[] tipTextFlags = new byte[] {20};
   static final byte[] ANIM_STEPS = new byte[] {1, 17, 17, 17};

   static String[] labels = new String[5];
   static boolean centerText;
   static boolean cheatEnabled = false;

   // Decodes the key bit masks into direction and action flags.
   final void updateFlags() {
      int current = this.getCurrentPressed();
      int released = this.getLastReleased();
      int pressed = this.getLastPressed();
      boolean upEnabled = true;
      boolean downEnabled = true;
      boolean leftEnabled = true;
      boolean rightEnabled = true;
      boolean fireEnabled = true;
      leftHeld = leftEnabled && (current & 1048580) != 0;
      rightHeld = rightEnabled && (current & 4194336) != 0;
      upHeld = upEnabled && (current & 262146) != 0;
      downHeld = downEnabled && (current & 16777280) != 0;
      leftReleased = (released & 1048580) != 0;
      rightReleased = (released & 4194336) != 0;
      upReleased = (released & 262146) != 0;
      downReleased = (released & 16777280) != 0;
      leftPressed = leftEnabled && (pressed & 1048580) != 0;
      rightPressed = rightEnabled && (pressed & 4194336) != 0;
      upPressed = upEnabled && (pressed & 262146) != 0;
      downPressed = downEnabled && (pressed & 16777280) != 0;
      firePressed = fireEnabled && (pressed & 2097408) != 0;
      leftSoftPressed = (pressed & 134217728) != 0;
      rightSoftPressed = (pressed & 536903696) != 0;
      hasCharFlagC = (pressed & 32784) != 0;
      if(cheatEnabled) {
         this.handleCheatKeys(pressed);
      }

   }

   final void setPlayerAction(int action) {
      playerAction = action;
      this.setAnimation(5, crawling?13313:13312, playerAction);
      activeSprites = crawling?itemSprites:actorSprites;
      if(!crawling) {
         flags &= -2;
      }

   }

   final void onMove(int value) {
   }

   final void onHurt(int value) {
   }

   final void onSound(int value) {
   }

   final void setEntityAction(int index, int type) {
      entityAction[index] = (byte)type;
      this.setAnimation(entityFrame[index], 15360, type);
      entityStunned[index] = type == 10 || type == 9;
      entityKind[index] = entityMode[index];
      if(isHurtAction(type)) {
         this.setEntityMode(index, 7);
      } else if(type >= 9 && type <= 10) {
         this.setEntityMode(index, 8);
      }

   }

   final void onItemHit(int index, int value) {
   }

   final void onProjectileHit(int index, byte kind) {
   }

   final void damageEntity(int index, int amount) {
      entityHealth[index] -= amount;
      if(entityHealth[index] <= 0 && entityAction[index] == 11) {
         this.setEntityAction(index, 16);
      }

      if(blackSuit) {
         if(difficulty == 15) {
            this.applyDamage(-(amount >= 40?amount * 3:amount), false, false);
         } else {
            this.applyDamage(-(amount >= 60?amount << 1:amount), false, false);
         }
      }

   }

   final void onEnemyAction(int value) {
   }

   final void onFrame() {
   }

   static final void setPendingScore(int value) {
      flagH = true;
      counterB = value;
   }

   final void applyDamage(int amount, boolean knockBack, boolean alert) {
      energy -= amount;
      if(knockBack) {
         if(crawling) {
            this.knockDown();
            updateHitBox();
         } else {
            nextAction = canSteer?idleAction:11;
            setPlayerAction(26 + (rng.nextInt() & 1));
            flagQ = canSteer;
         }
      }

      if(alert) {
         setPendingScore(600);
      }

      flagAA = true;
      if(energy <= 0) {
         energy = 0;
         this.knockDown();
      } else if(energy > 1024) {
         energy = 1024;
      } else if(blackSuit && energy < 512) {
         ;
      }

      if(!flagH && energy <= 1024 / 3) {
         setPendingScore(1000);
      }

   }

   // Also keeps the 8.8 fixed-point copy of the position in sync.
   static final void setPlayerY(int y) {
      playerY = y;
      drawY = playerY << 8;
   }

   static final void setPlayerX(int x) {
      playerX = x;
      drawX = playerX << 8;
   }

   static final void onTouch(int value) {
   }

   final void knockDown() {
      if(crawling) {
         if(playerAction == 2 || playerAction == 0) {
            if(!this.collidesAt(playerX, onCeiling?hitY + hitH:hitY, 2)) {
               setPlayerY(playerY + (onCeiling?24:0));
            }
         } else if(playerAction == 3 || playerAction == 1) {
            setPlayerX(playerX + (wallOnLeft?12:-12));
            if(this.collidesAt(playerX, hitY - 11, 2)) {
               setPlayerY(playerY + 11 + 11);
            } else {
               setPlayerY(playerY + 11);
            }
         }
      }

      crawling = false;
      onGround = false;
      attached = false;
      flags &= -2;
      setPlayerAction(29);
      nextAction = 11;
   }

   final void clingToWall(boolean wallLeft) {
      crawling = true;
      attached = true;
      onGround = false;
      wallOnLeft = wallLeft;
      flags = flags & -3 | (wallOnLeft?FLIP_X:0);
      setPlayerAction(3);
   }

   final void onSpawn(int x, int y, int vx, int vy, int type, int width, int height, int frame, int delay, boolean flip) {
   }

   static final void setPatrolRange(int index, int left, int right) {
      short baseX = entityX[index];
      entityMaxX[index] = (short)(baseX + right * 11);
      entityMinX[index] = (short)(baseX - left * 11);
   }

   final void onAttack(int x, int y, int width, int height, int damage, boolean fromPlayer) {
   }

   final void onHitBox(int value) {
   }

   // Swaps the removed item with the last one so the list stays packed.
   static final void removeEntity(int index) {
      --entityCount;
      if(entityCount < 0) {
         entityCount = 0;
      } else {
         short frame = entityFrame[index];
         entityFrame[index] = entityFrame[entityCount];
         entityFrame[entityCount] = frame;
         entityTimers[index] = entityTimers[entityCount];
         entityPhase[index] = entityPhase[entityCount];
         entityFallStartY[index] = entityFallStartY[entityCount];
         entityFlip[index] = entityFlip[entityCount];
         entityNextState[index] = entityNextState[entityCount];
         entityKind[index] = entityKind[entityCount];
         entityStunned[index] = entityStunned[entityCount];
         entityMode[index] = entityMode[entityCount];
         entityAction[index] = entityAction[entityCount];
         itemKinds[index] = itemKinds[entityCount];
         entityHealth[index] = entityHealth[entityCount];
         entityMaxHealth[index] = entityMaxHealth[entityCount];
         entityX[index] = entityX[entityCount];
         entityY[index] = entityY[entityCount];
         entityLeft[index] = entityLeft[entityCount];
         entityTop[index] = entityTop[entityCount];
         entityMaxX[index] = entityMaxX[entityCount];
         entityMinX[index] = entityMinX[entityCount];
         entityRange[index] = entityRange[entityCount];
         entityDirection[index] = entityDirection[entityCount];
         if(entityCount == ghostIndex) {
            ghostIndex = index;
         }
      }

   }

   static final void removeEffect(int index) {
      --movingEffectCount;
      effectX[index] = effectX[movingEffectCount];
      effectY[index] = effectY[movingEffectCount];
      effectVx[index] = effectVx[movingEffectCount];
      effectVy[index] = effectVy[movingEffectCount];
      effectLife[index] = effectLife[movingEffectCount];
      effectMaxLife[index] = effectMaxLife[movingEffectCount];
      effectScale[index] = effectScale[movingEffectCount];
      effectAlpha[index] = effectAlpha[movingEffectCount];
      effectKinds[index] = effectKinds[movingEffectCount];
   }

   static final boolean canSeePlayer(int index) {
      int halfWidth = entityRange[index];
      return boxesOverlap(entityX[index] - halfWidth, entityTop[index] - 6, halfWidth << 1, 30, hitX, hitY, hitW, hitH);
   }

   static final boolean isNearPlayerAhead(int x, int y) {
      int dx = x - playerX;
      int dy = Math.abs(y - playerY);
      if(playerFacingRight) {
         return dy < 24 && dx > 0 && dx < 27;
      } else {
         return dy < 24 && dx < 0 && dx > -27;
      }
   }

   static final boolean isNearPlayerX(int x, int y) {
      int dx = Math.abs(x - playerX);
      return y == playerY && dx < 27;
   }

   final void startShake(int duration) {
      shakeTimer = duration == 0?400:duration;
      if(vibrationEnabled) {
         vibrate(shakeTimer);
      }

   }

   static final void updateHitBox() {
      if(crawling) {
         if(playerAction == 3 || playerAction == 1) {
            hitX = playerX + (wallOnLeft?0:-11);
            hitY = playerY - 12;
            hitW = 11;
            hitH = 24;
         } else {
            hitX = playerX - 12;
            hitY = playerY - (onCeiling?0:11);
            hitW = 24;
            hitH = 11;
         }
      } else if(playerAction == 8) {
         hitX = playerX - 12;
         hitY = playerY - 12;
         hitW = 24;
         hitH = 24;
      } else {
         hitX = playerX - 12;
         hitY = playerY - 24;
         hitW = 24;
         hitH = 24;
      }

      hitHalfW = hitW >> 1;
      hitHalfH = hitH >> 1;
   }

   final void updateCamera() {
      int stepX = cameraTargetX - cameraX;
      int stepY = cameraTargetY - cameraY;
      if(smoothCamera) {
         int remaining;
         if(stepX != 0 && (stepX < -2 || stepX > 2)) {
            stepX = frameTicks * stepX >> 7;
            remaining = cameraTargetX - cameraX;
            if(Math.abs(stepX) > Math.abs(remaining) || stepX == 0) {
               stepX = remaining;
            }
         }

         if(stepY != 0 && (stepY < -2 || stepY > 2)) {
            stepY = frameTicks * stepY >> 7;
            remaining = cameraTargetY - cameraY;
            if(Math.abs(stepY) > Math.abs(remaining) || stepY == 0) {
               stepY = remaining;
            }
         }
      }

      cameraX += stepX;
      cameraY += stepY;
      if(stepX != 0 || stepY != 0) {
         this.setScroll(-cameraX, -cameraY);
         boundsX = cameraX - halfWidth;
         boundsY = cameraY - barMidY;
      }

   }

   static final void resetCamera() {
      cameraX = 0;
      cameraY = 0;
      cameraTargetX = 0;
      cameraTargetY = 0;
      boundsX = 0;
      boundsY = 0;
      shakeTimer = 0;
   }

   void updateProjectiles() {
      int step = frameTicks * 11 >> 6;
      short centerX = (short)(hitX + hitHalfW);
      short centerY = (short)(hitY + hitHalfH);

      for(int index = projectileCount - 1; index >= 0; --index) {
         int moveRight = centerX > projX[index]?1:0;
         int moveDown = centerY > projY[index]?1:0;
         switch(projKinds[index]) {
         case 0:
            // Homing: moves toward the player's center without overshooting.
            projX[index] += moveRight != 0?step:-step;
            if(moveRight != 0 && centerX < projX[index] || moveRight == 0 && centerX > projX[index]) {
               projX[index] = centerX;
            }

            projY[index] += moveDown != 0?step:-step;
            if(moveDown != 0 && centerY < projY[index] || moveDown == 0 && centerY > projY[index]) {
               projY[index] = centerY;
            }

            projTimer[index] -= frameTicks;
            if(projTimer[index] < 0) {
               projTimer[index] += 32;
               this.addProjectile(projX[index], projY[index], 0, 0, (byte)2);
            }

            if(boxesOverlap(hitX, hitY, hitW, hitH, projX[index], projY[index], 2, 2)) {
               removeProjectile(index);
            }
            break;
         case 1:
            int dx = projVx[index] * frameTicks >> 10;
            int dy = projVy[index] * frameTicks >> 10;
            if(!this.inView(projX[index], projY[index], 1, 1)) {
               removeProjectile(index);
               continue;
            } else {
               if(!this.isPlayerHurt() && !this.isPlayerUntouchable() && boxesOverlap(hitX, hitY, hitW, hitH, projX[index], projY[index], 2, 2)) {
                  removeProjectile(index);
                  this.applyDamage(enemyDamage, true, true);
                  continue;
               }

               if(this.scanTiles(projX[index] + (dx < 0?-11:11), projY[index], dx, 0, 2, false, true, 1) > 0) {
                  removeProjectile(index);
               } else {
                  projX[index] += dx;
                  projY[index] += dy;
               }
               break;
            }
         case 2:
         case 3:
            projTimer[index] -= frameTicks;
            if(projTimer[index] < 0) {
               removeProjectile(index);
            }
            break;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            break;
         case 10:
            if(!this.advanceAnimation(projSpriteIds[index], frameTicks)) {
               removeProjectile(index);
            }
            break;
         case 11:
            int finished = !this.advanceAnimation(projSpriteIds[index], frameTicks)?1:0;
            projX[index] += this.deltaX;
            projY[index] += this.deltaY;
            projTimer[index] -= frameTicks;
            if(projTimer[index] < 0) {
               projTimer[index] += 48;
               this.addProjectile(projX[index], projY[index], 0, 0, (byte)2);
            }

            if(finished != 0) {
               removeProjectile(index);
            }
            break;
         case 12:
            if(!this.advanceAnimation(projSpriteIds[index], frameTicks)) {
               removeProjectile(index);
            }
         }
      }

   }

   void addProjectile(int x, int y, int vx, int vy, byte kind) {
      if(projectileCount == 10) {
         return;
      }

      projX[projectileCount] = (short)x;
      projY[projectileCount] = (short)y;
      projVx[projectileCount] = (short)vx;
      projVy[projectileCount] = (short)vy;
      projKinds[projectileCount] = kind;
      if(kind == 2) {
         projTimer[projectileCount] = 511;
      } else if(kind == 4) {
         this.setAnimation(projSpriteIds[projectileCount], 1025, 0);
      } else if(kind == 0) {
         projTimer[projectileCount] = 32;
      } else if(kind == 11) {
         ;
      } else if(kind == 3) {
         projTimer[projectileCount] = 512;
      }

      if(kind == 4) {
         this.setAnimation(projSpriteIds[projectileCount], 1025, 0);
      }

      ++projectileCount;
   }

   // Moves the last projectile into the freed slot; sprite ids are swapped so none is lost.
   static void removeProjectile(int index) {
      if(projectileCount == 0) {
         return;
      }

      --projectileCount;
      projX[index] = projX[projectileCount];
      projY[index] = projY[projectileCount];
      projVx[index] = projVx[projectileCount];
      projVy[index] = projVy[projectileCount];
      projKinds[index] = projKinds[projectileCount];
      projTimer[index] = projTimer[projectileCount];
      short spriteId = projSpriteIds[index];
      projSpriteIds[index] = projSpriteIds[projectileCount];
      projSpriteIds[projectileCount] = spriteId;
   }

   void paintProjectiles(Graphics g) {
      for(int index = projectileCount - 1; index >= 0; --index) {
         int screenX = projX[index] - cameraX;
         int screenY = projY[index] - cameraY;
         switch(projKinds[index]) {
         case 0:
         case 3:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            break;
         case 1:
            g.setColor(16776960);
            g.drawRect(screenX, screenY, 3, 2);
            break;
         case 2:
            enemySprites[3 - (projTimer[index] >> 7 & 3)].draw(g, screenX, screenY, 0);
            break;
         case 4:
         case 10:
         case 11:
         case 12:
            drawAnimation(g, enemySprites, projSpriteIds[index], screenX, screenY, 0);
         }
      }

   }

   final void clearProjectiles() {
      projectileCount = 0;

      for(int index = 9; index >= 0; --index) {
         projTimer[index] = 0;
         projKinds[index] = 0;
         projVx[index] = 0;
         projVy[index] = 0;
         projX[index] = 0;
         projY[index] = 0;
         projSpriteIds[index] = (short)(this.nextSpriteId++);
      }

   }

   final boolean isItemAtFirstFrame(int index) {
      this.getFrameParts(aimOffsets, entityFrame[index], entityDirection[index]);
      return aimOffsets[0] == 0;
   }

   final boolean hasAimPoint() {
      this.getFrameParts(aimOffsets, 5, flags);
      return aimOffsets[0] == 159;
   }

   final boolean canSpawn(int index) {
      return false;
   }

   void paintHud(Graphics g) {
      selectFont(16);
      this.drawString(g, String.valueOf(score), LayoutConstants.scoreX + 15, 25, 24);
      if(gameCompleted) {
         this.drawString(g, this.getString(192), halfWidth, barMidY, 33);
      }

      if((gameTime & 512) != 0) {
         this.drawString(g, this.getString(63), halfWidth, bottomBarY - 5, 33);
      }

      drawSoftKeyLabels(g);
   }

   final void onLayout() {
   }

   final void paintOverlay(Graphics g) {
   }

   final void onEnter() {
   }

   final void paintNotice(Graphics g, boolean showTop, boolean firstIcon) {
      if(introPhase != 3) {
         return;
      }

      if(screenState == STATE_PLAYING) {
         g.setColor(0);
         g.fillRect(0 + LayoutConstants.centerX - 10, 42, 20, 8);
         if(firstIcon) {
            this.drawAnimation(g, buttonSprites, 2, 0 + LayoutConstants.centerX, 42, 0);
         } else {
            this.drawAnimation(g, buttonSprites, 4, 0 + LayoutConstants.centerX, 42, 0);
         }

         if(showTop) {
            g.fillRect(0 + LayoutConstants.centerX - 10, 0, 20, 8);
            this.drawAnimation(g, buttonSprites, 3, 0 + LayoutConstants.centerX, 8, 0);
         }
      } else if(screenState == 16) {
         ;
      }

   }

   final void paintExtra(Graphics g) {
   }

   final void paintIcon(Graphics g, int x, int y, int id) {
   }

   static final boolean canUseItem(int index, boolean force) {
      return false;
   }

   final void onExit() {
   }

   static final int nextMenuLine(int index) {
      while((menuTable[index] & 4194304) == 0) {
         ++index;
         if((menuTable[index] & 33554432) != 0) {
            break;
         }
      }

      return index;
   }

   static final int prevMenuLine(int index) {
      while((menuTable[index] & 8388608) == 0) {
         --index;
         if((menuTable[index] & 33554432) != 0) {
            break;
         }
      }

      return index;
   }

   final int pageTopLine(int start) {
      int steps = 1;

      int index;
      for(index = start; (menuTable[index] & 8388608) == 0 && steps < 7; ++steps) {
         index = prevMenuLine(index);
      }

      return index;
   }

   final void updateMenuSelection() {
      this.animateArrows();
      isDashing = false;
      int step = delayFrames - resumeTimer;
      if(step < -2 || step > 2) {
         step = frameTicks * step >> 7;
         if(step < 2 && step > -2) {
            step = delayFrames - resumeTimer;
         }
      }

      resumeTimer += step;
      int offset = menuLine;
      int entry = menuTable[menuLine];
      int entryType = entry >> 26;
      int target = entry >> 8 & 255;
      int textId = entry & 255;
      if(!firePressed && !leftSoftPressed) {
         if(upPressed) {
            offset = prevMenuLine(offset);
            if(offset < menuTopLine) {
               menuTopLine = offset;
            }
         } else if(downPressed) {
            offset = nextMenuLine(offset);
            int ahead = pageTopLine(offset);
            if(ahead > menuTopLine) {
               menuTopLine = ahead;
            }
         }
      } else {
         switch(entryType) {
         case 1:
         case 2:
            offset = target;
            menuTopLine = pageTopLine(target);
            isDashing = true;
            rightSoftKeyTextId = entryType == 2?9:6;
            headerTextId = textId;
            menuTable[13] &= -50331649;
         }
      }

      if(upHeld || downHeld || leftSoftPressed || firePressed) {
         this.requestRepaint();
         resumeTimer = 0;
         if(screenState == 7) {
            delayFrames = 70;
         } else if(screenState == -5) {
            delayFrames = 110;
         } else if(screenState == 99) {
            delayFrames = 95;
         } else if(screenState == 89) {
            delayFrames = 65;
         } else if(screenState == 6) {
            delayFrames = 110;
         } else if(screenState == 22) {
            delayFrames = 70;
         } else if(screenState == STATE_SOUND_PROMPT) {
            delayFrames = 50;
         } else if(screenState == 19) {
            delayFrames = 95;
         }
      }

      menuLine = offset;
   }

   final String menuLineText(int index) {
      int entry = menuTable[index];
      int entryType = entry >> 26;
      this.clearTextBuffer();
      textBuffer.append(this.getString(entry & 255).toUpperCase());
      if(entryType == 5) {
         textBuffer.append(this.getString(soundDefault?18:19).toUpperCase());
      } else if(entryType == 4) {
         textBuffer.append(this.getString(vibrationEnabled?18:19).toUpperCase());
      } else if(entryType == 3) {
         textBuffer.append(this.getString(soundEnabled?18:19).toUpperCase());
      } else if(entryType == 6) {
         textBuffer.append(this.getString(difficulty).toUpperCase());
      }

      return textBuffer.toString();
   }

   final void onAction(int action) {
      switch(action) {
      case 5:
         this.showSoundPrompt(false);
         break;
      case 6:
         this.showPauseMenu(false);
         break;
      case 7:
         this.showMainMenu(false);
         break;
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 20:
      default:
         break;
      case 19:
         this.showGameOver(false);
         break;
      case 21:
         this.saveSettings();
         this.saveGameData();
         screenState = 21;
      }

   }

   final void showHelp() {
      byte tipCount = 5;
      if(currentLevel == 4) {
         labels[0] = this.getString(238);
      } else {
         labels[0] = this.getString(233 + Math.abs(rng.nextInt()) % tipCount);
      }

      centerText = false;
      this.layoutText(tipTextIds, tipTextFlags, 5, MENU_MARGIN + 15 - 10, SCREEN_WIDTH - 10, barMidY + 30, false, false, 0);
   }

   static final void onReset() {
   }

   final void onSwitch(int value) {
   }

   static final void onLoad(int value) {
   }

   static final void onFinish(int value, boolean done) {
   }

   static final void onRespawn(int value) {
   }

   static final void onTimer() {
   }

   final boolean isSupported() {
      return true;
   }

   final boolean isRunnable() {
      return true;
   }

   final void resetGame(boolean restart) {
      bgMode = 2;
      hasWon = true;
      isActive = true;
      screenState = 16;
      isBlinking = false;
      rightSoftKeyTextId = -1;
      leftSoftKeyTextId = -1;
      headerTextId = -1;
      introPhase = 0;
      isFrozen = false;
      this.requestRepaint();
      levelPhase = 1;
      screenChanged = true;
   }

   final void onTurn(boolean clockwise, int value) {
   }

   final void enterScreen(int fromState, int toState, boolean awaitKey) {
      if(host != null) {
         host.cancel(-1);
      }

      if(fromState == 16) {
         this.prepareScreen(fromState);
      } else {
         dirtyFlag = 4;
      }

      levelId = fromState;
      screenState = 20;
      menuStyle = toState;
      waitForKey = awaitKey;
   }

   final void leaveScreen() {
      stateTimer = 0;
      screenState = menuStyle;
      if(host != null) {
         host.cancel(-1);
      }

      this.handleResume();
      if(screenState == 10) {
         this.buildLevelSelect();
      }

      this.requestRepaint();
      levelPhase = 1;
      screenChanged = true;
   }

	static int pressCount;

	
	static int countdown;

	static Sprite2[] menuItems;
	static boolean hasTarget;

static final void initStatics()
{
}
	static boolean webBallStopped;
	static int tileLeft;
	static int tileTop;
	static int energyBonus;
	static int timePenalty;
	static int storyVariant = 15;
	
	static int dyingTimer;
	static boolean showLevelMenu;
	static String hintText = new String();

	static final int[] aboutTextIds =
	{
		46, -1, -2,
		-1,
		49
	};

	static final byte[] aboutTextFlags =
	{
		33, 17, 17,
		17,
		17
	};

	static final int[] promptTextIds = { -3 };
	static final byte[] promptTextFlags = { 33 };

	static final int[] howToPlayTextIds = { 50 };
	static final byte[] howToPlayTextFlags = { 17 };

	static final int[] levelDoneTextIds = { 34 };
	static final byte[] levelDoneTextFlags = { 20 };

 
 static final int[] levelSelectTextIds =
 {
   -3, -3,
 };

 static final byte[] levelSelectTextFlags =
 {
   17, 17,
 };
	long languageId = -1;

	final void buildLevelSelect()
	{
		leftSoftKeyTextId = (levelScores[currentLevel - 1] > 0) ? 53 : 64;
		rightSoftKeyTextId = 9;
		headerTextId = 35;

		labels[ 0 ] = getString( 219 + (currentLevel - 1) );

		// Print high score
		if ( levelScores[ currentLevel - 1 ] > 0 )
		{
			clearTextBuffer();
			textBuffer.append( getString( 32 ) ).append( String.valueOf( levelScores[ currentLevel - 1 ] ) );
			labels[ 1 ] = textBuffer.toString();
		}
		else
		{
			labels[ 1 ] = getString( 140 );
		}

		leftArrowX = 5;
		rightArrowX = LayoutConstants.rightArrowX;

		setAnimation( 0, 0x400, 1 );
		setAnimation( 1, 0x400, 0 );
		centerText = false;
		layoutText( levelSelectTextIds, levelSelectTextFlags, (LayoutConstants.panelX - 6),
					(screenHeight >> 1) - 10, 88, 60, false, false, 0 );
		
		requestRepaint();
	}

	final void showPrompt( int textId, int fromState, int yesState )
	{
		leftSoftKeyTextId = 67;
		rightSoftKeyTextId = 66;
		screenState = 13;
		levelId = fromState;
		menuStyle = yesState;

		if ( textId == 0x400 )
		{
			labels[ 0 ] = getString( 295 );
		}
		else
		{
			labels[ 0 ] = getString( textId );
		}

		headerTextId = -1;

		setTextLines( promptTextIds, promptTextFlags );
		requestRepaint();
	}

	final void showMainMenu( boolean resetCursor )
	{
		screenState = 7;

		requestRepaint();

		if ( resetCursor )
			selectMenuLine( 0 );
		
		rightSoftKeyTextId = ((menuLine <= 5) ? 6 : 9);
		leftSoftKeyTextId = 87;
	}

	final void showGameOver( boolean resetCursor )
	{
		loadingScreen = true;
		rightSoftKeyTextId = -1;
		leftSoftKeyTextId = 87;
		screenState = 19;
		headerTextId = -1;

		requestRepaint();

		if ( resetCursor )
			selectMenuLine( 24 );
	}

	final void showPauseMenu( boolean resetCursor )
	{
		loadingScreen = true;
		rightSoftKeyTextId = 9;
		leftSoftKeyTextId = 87;
		screenState = 6;
		headerTextId = -1;

		requestRepaint();

		if ( resetCursor )
			selectMenuLine( 17 );
	}

	final void showSoundPrompt( boolean resetCursor )
	{
		rightSoftKeyTextId = 6;
		leftSoftKeyTextId = 87;
		screenState = STATE_SOUND_PROMPT;
		headerTextId = 25;

		if ( resetCursor )
		{
			selectMenuLine( 15 );
			
			if (!soundEnabled)
			{
				 menuLine = 8*2;
				 delayFrames = 50;
				 resumeTimer = delayFrames;
			}
		}
		
		requestRepaint();
	}

	final void commitScore()
	{
		loadingScreen = true;
		rightSoftKeyTextId = 56;
		leftSoftKeyTextId = 43;
		screenState = 18;
		headerTextId = 60;

		setTextLines( levelDoneTextIds, levelDoneTextFlags );

		baseScore = currentLevel * 100;
		energyBonus = (energy * 500) >> 10;
		timePenalty = (elapsed * 66) >> 16;
		if ( timePenalty > 3600 )
		{
			timePenalty = 3600;
		}

		updateClock( elapsed );
		
		// Combat bonus
		comboBonus = killCount * 80;

		// Traveling bonuses
		distanceBonus = hitBonus * 120;
		levelBonus = killBonus * 200;
		rescueBonus = speedBonus * 500;

		// Other bonuses
		bonusScore = bonusCount * 30;
		missPenalty = penalty * 40;

		score = baseScore + energyBonus - timePenalty + comboBonus + distanceBonus + levelBonus + rescueBonus + bonusScore + missPenalty;
		
		if ( score < 0 )
			score = 0;

		if ( score > levelScores[ currentLevel - 1 ] )
		{
			levelScores[ currentLevel - 1 ] = (short) score;
			dirtyFlag = 1;
		}
		
		if ( exitReached )
		{
			lastPlayedLevel = currentLevel;
			
			if ( currentLevel < 7 )
			{
				if ( currentLevel == unlockedLevels )
				{
					unlockedLevels += 1;
				}
				
				currentLevel += 1;
			}
			else if ( currentLevel == 7 )
			{
				gameCompleted = true;
			}
		}

		requestRepaint();
	}

	final void finishLevel()
	{
		shakeTimer = 0;
		scoreSaved = true;
		commitScore();
		dirtyFlag = 1;
	}

	static final void selectMenuLine( int line )
	{
		menuTopLine = line;
		menuLine = line;

		if (screenState == 7)
		{
			if (menuTopLine == 6)
			{
				delayFrames = 95;
			}
			else if (menuTopLine == 12)
			{
				delayFrames = 65;
			} else
			{
				delayFrames = 70;
			}
		}
		else if (screenState == 6)
		{
			delayFrames = 100;
		}
		else if (screenState == 22)
		{
			delayFrames = 70;
		}
		else if (screenState == STATE_SOUND_PROMPT)
		{
			delayFrames = 50;
		}
		else if (screenState == 19)
		{
			delayFrames = 95;
		}
		else if (screenState == 20 && menuStyle == 7)		
		{
			delayFrames = 70;
		}

		resumeTimer = delayFrames;
	}

	final void animateArrows()
	{
		advanceAnimation( 0, frameTicks );
		leftArrowX += deltaX;
		advanceAnimation( 1, frameTicks );
		rightArrowX += deltaX;
	}

	final void handleInput()
	{
		if ( firePressed || leftSoftPressed )
		{
			int code = menuTable[menuLine] & (0xff);

			resumeTimer = delayFrames;

			switch ( screenState )
			{
				case STATE_SOUND_PROMPT:
					if (endImage != null)
			 			screenState = 420;
					else
						showMainMenu( true );

				requestRepaint();
				playTrack( 0 );
					dirtyFlag = 2;
				break;

				case 19:
					if ( code == 53 )
					{
						lastPlayedLevel = currentLevel;
						enterScreen( 19, 17, false );

						requestRepaint();
						break;
					}
					else if ( code == 56 )
				{
						showPrompt( 69, 19, 7 );
					break;
				}
				else if ( code == 6 )
				{
						showPrompt( 68, 19, 21 );
					break;
				}
				break;
			}
		}
		else if ( rightSoftPressed )
		{
			switch ( screenState )
			{
				case STATE_SOUND_PROMPT:
					showPrompt( 68, 5, 21 );
				break;

				case 6:
					loadingScreen = false;
					screenState = STATE_PLAYING;
					restoreBackup();
					requestRepaint();
				break;

				default:
			}
		}
	}

	final void handleMenuKeys()
	{
		if ( firePressed || leftSoftPressed )
		{
			pressCount = 0;
			final int entry = menuTable[menuLine];
			final int code = (entry & (0xff));

			// Entries carrying the 0x200000 bit are ignored here
			boolean alt = entry != 0 && (entry & (0x200000)) != 0;

			if ( !alt )
			{
				if ( code == 0 )
				{
					screenState = 22;
					headerTextId = 14;
				selectMenuLine( 27 );

				if (storyVariant == 17)
				{
					menuLine = 29;
					resumeTimer = delayFrames;
				}
				else if (storyVariant == 16)
				{
					menuLine = 28;
					resumeTimer = delayFrames;
				}
				delayFrames = 70;
	
					rightSoftKeyTextId = 9;
					requestRepaint();
				}
				else if ( code == 5 )
				{
					leftSoftKeyTextId = -1;
					rightSoftKeyTextId = 9;
					screenState = 9;
					headerTextId = code;
					setTextLines( aboutTextIds, aboutTextFlags );

					requestRepaint();
				}
				else if ( code == 6 )
				{
					showPrompt( 68, 7, 21 );
				}
				else if ( code == 20 && !isDashing )
				{
					showLevelMenu = false;
					leftSoftKeyTextId = -1;
					rightSoftKeyTextId = 9;
					screenState = 8;
					headerTextId = code;
					setTextLines( howToPlayTextIds, howToPlayTextFlags );

					requestRepaint();
				}
				else if ( code == 22 )
				{
					showPrompt( 70, 7, 7 );
				}
			}
		}
	}

	final void updateTimer()
	{
		countdown -= frameTicks;

		if ( hasKeyPressed() )
			countdown = 0;

		if ( countdown <= 0 )
		{
			requestRepaint();
			countdown = 2000;

			if ( screenState != 20 )
				screenState += 1;

			if ( screenState == 3 )
			{
				backgroundImage = null;
				menuItems = null;

				//cheat
				String cheatValue = midlet.getAppProperty( "cheat" );
				if ( cheatValue != null )
				{
					cheatEnabled = ( cheatValue.compareTo( "1" ) == 0 );
				}

				if (languageId >= 0 && languageId != 1 && languageId != 2 && languageId != 3
						&& languageId != 4 && languageId != 5 && languageId != 6)
				{
					if (languageIndex < 1)
					{						
						screenState = -5;
					    delayFrames = 110;
					}
					else
					{
						showSoundPrompt( true );
					    delayFrames = 50;
					}
				}
				else
				{
					showSoundPrompt( true );
			        delayFrames = 50;
				}					
				

				requestRepaint();

				levelPhase = 1;
				screenChanged = true;
			}
		}
	}

	final void shootWebBall()
	{
		setAnimation( 7, 13312, 0x0000000f );

		webBallRight = playerFacingRight;
		webBallX = ( playerFacingRight ) ? (playerX + hitHalfW) : (playerX - hitHalfW);
		hasAimPoint();
		webBallY = playerY + aimOffsets[2];

		if ( collidesAt( webBallX + (webBallRight ? 15 : -15), webBallY, 2 ) )
		{
			flagP = false;
			return;
		}

		webBallFlying = true;
		webBallStopped = false;
		aimX = playerX + (playerFacingRight ? 12 : -12);
		aimY = webBallY;
		aimEndX = webBallX + (webBallRight ? 7 : -7);
		aimEndY = webBallY;
	}

	static final boolean collidesAt( int x, int y, int mask )
	{
		final int CELL = tileAt( x, y );
		return ( tileData[CELL] & mask ) > 0;
	}

	/**
	 * Check wall collision
	 */
	static final boolean checkWallHit()
	{
		final int WALL_Y0 = ( crawling && onCeiling ) ? ( hitY + hitH + 5 ) : ( hitY - 5 );
		final int WALL_CELL = tileAt( hitX, WALL_Y0 );
		final int WALL_CELL2 = tileAt( hitX + hitW - 1, WALL_Y0 );

		return ( tileData[WALL_CELL] & 2 ) > 0 || ( tileData[WALL_CELL + 1] & 2 ) > 0 || ( tileData[WALL_CELL2] & 2 ) > 0;
	}

	final void onResetInstance()
	{
	}

	final void showHint (int id)
	{
		int HINT_X, HINT_Y;

		if (playerAction == 31)
		{
			HINT_X = playerX - cameraX;
			HINT_Y = playerY - cameraY;
		}
		else
		{
			HINT_X = hitX + (hitW >> 1) - cameraX;
			HINT_Y = hitY + (hitH >> 1) - cameraY;
		}

		dying = true;
	    dyingTimer = 500;	    
		hintText = getString (id);
	}

	final void startAttack()
	{
		crawling = false;

		if ( activeIndex >= 0 && !isHurtAction( entityAction[activeIndex] ) && entityAction[activeIndex] != 17 )
		{
			setPlayerAction( 23 );
			nextAction = 24;
		}
		else if ( objectAheadIndex >= 0 || ( canSwing && hasTarget && !canContinue() ) )
		{
			nextAction = 19;
			setPlayerAction( 18 );
		}
		else if ( webBallFlying || flagAG )
		{
			setPlayerAction( 23 );
			nextAction = 24;
		}
		else
		{
			flagP = false;
			ghostIndex = -1;
			targetIndex = -1;
			nextAction = 14;
			setPlayerAction( 13 );
		}
	}

	final void clingToCeiling()
	{
		crawling = true;
		onGround = true;
		attached = false;
		onCeiling = true;
		flags |= 1;
		setPlayerAction( 2 );
	}

	/*
	 * Computes the aim point of the web: scans sideways for a wall, then upwards for a ceiling
	 */
	static final void computeWebAim()
	{
		int cell, ceil, check;
		int reachX = 33;
		
		cell = tileAt( hitX + hitHalfW, hitY );
		ceil = tileLeft;
		check = 4;
		aimEndX = ceil + ( playerFacingRight ? reachX : -reachX );
		
		while ( check > 0 && cell >= 0 )
		{
		    if ( ( tileData[cell] & 2 ) != 0 )
		    {
		        aimEndX = ceil + ( playerFacingRight ? -5 : 16 );
		        break;
		    }
		    
		    ceil += playerFacingRight ? 11 : -11;
		    
		    cell += playerFacingRight ? 1 : -1;
		    check -= 1;
		}

		cell = tileAt( aimEndX, hitY );
		ceil = tileTop;
		aimEndY = Math.max( 0, hitY - 110 ); // Web max height
		  
		while ( cell > 0 && hitY - ceil < 110 )
		{
			  // Cell has collision
			  if ( ( tileData[cell] & 2 ) != 0 )
			  {
			aimEndY = ceil + 11;
				  break;
			  }
			  
			  ceil -= 11;
			  cell -= mapWidth;
		}
	}

	final static void clearStatics()
	{
	}

	static final int				viewMinX = (SCREEN_WIDTH >> 1) - (SCREEN_WIDTH >> 4), viewMaxX = (SCREEN_WIDTH >> 1) + (SCREEN_WIDTH >> 4), viewMinY = (bottomBarY >> 1) - (bottomBarY >> 4), viewMaxY = (bottomBarY >> 1) + (bottomBarY >> 4);
	static int						fallStartY;
	static boolean					eatingFlag, actionLocked;
	static boolean					trackingBonus, keepMomentum;
	static byte[]					itemVariant;
	static boolean					pendingFlag;
	static boolean					paused2 = false;
	static final int				FLIP_X		= 2;
	static boolean					movedThisFrame;

	final void updatePlayer() {
		movedThisFrame = false;
		boolean canAct = !advanceAnimation(5, frameTicks);
		aimActive = playerAction == 8 || playerAction == 10;
		if (!paused2 && canAct) {
			pendingFlag = false;
			if (playerAction == 31) {
				if (energy <= 0) {
					showHint(252);
					return;
				}
			} else if (crawling && !onCeiling && playerAction == 7) {
				crawling = checkWallHit();
				nextAction = crawling ? 2 : idleAction;
			}
			if (nextAction >= 0) {
				if (nextAction == 4 || nextAction == 5) {
					keepMomentum = false;
				}
				setPlayerAction(nextAction);
				nextAction = -1;
				if (playerAction == 14) {
					if (!webBallVisible && targetIndex < 0 && ghostIndex < 0) {
						shootWebBall();
					}
				} else if ((playerAction == 24 || playerAction == 22 || playerAction == 17) && activeIndex >= 0) {
					boolean stunned = entityStunned[activeIndex];
					setEntityAction(activeIndex, 11);
					damageEntity(activeIndex, stunned ? 30 : 20);
					if (playerAction == 17) {
						entityStunned[activeIndex] = true;
					}
				} else if (playerAction == 19) {
					if (objectAheadIndex >= 0) {
						setState(objectAheadIndex, 3);
					}
				} else if (playerAction == 8) {
					if (collidesAt(hitX, playerY + 12, 2) || collidesAt(hitX + hitW, playerY + 12, 2)) {
						setPlayerY(playerY - 12);
					}
				}
				if (pendingX != 0) {
					setPlayerX(pendingX);
					pendingX = 0;
				}
				if (pendingY != 0) {
					setPlayerY(pendingY);
					pendingY = 0;
				}
				if (pendingFlags >= 0) {
					flags = pendingFlags;
					pendingFlags = -1;
				}
				updateHitBox();
			}
		}
		playerFacingRight = (flags & FLIP_X) == 0;
		if ((tickAccumulator += frameTicks) > 200) {
			tickAccumulator -= 200;
			if (energy > 0) {
				applyDamage(blackSuit ? energyDrain : -energyRegen, false, false);
			}
		}
		int dx, dy;
		dx = (flags & FLIP_X) != 0 ? -deltaX : deltaX;
		dy = (flags & 1) != 0 ? -deltaY : deltaY;
		if (playerX + dx < minX) {
			dx = minX - playerX;
		} else if (playerX + dx > maxX) {
			dx = maxX - playerX;
		}
		if (playerY + dy < minY) {
			dy = minY - playerY;
		}
		eatingFlag = false;
		if (crawling) {
			switch (playerAction) {
			case 0:
				if (!leftReleased && !rightReleased && (leftHeld || rightHeld)) {

				} else {
					setPlayerAction(2);
				}
				break;
			case 1:
				if (!upReleased && !downReleased && (upHeld || downHeld)) {

				} else {
					clingToWall(wallOnLeft);
				}
				break;
			case 2:
				flags = onCeiling ? (flags | 1) : (flags & ~1);
				if (leftHeld || rightHeld) {
					playerFacingRight = rightHeld;
					if (onCeiling) {
						flags = 1 | (playerFacingRight ? 0 : FLIP_X);
					} else {
						flags = (playerFacingRight ? 0 : FLIP_X);
					}
					setPlayerAction(0);
				}
				if (onCeiling && downPressed && !checkWallHit()) {
					crawling = false;
					flags ^= 1;
					setPlayerY(playerY + 24);
					setPlayerAction(11);
				} else if (upPressed && !onCeiling && !checkWallHit()) {
					crawling = false;
					setPlayerAction(idleAction);
				} else if (downPressed && !onCeiling) {
					int leftCell = tileAt(hitX, playerY + 1), rightCell = tileAt(hitX + hitW, playerY + 1);
					if ((tileData[leftCell] & 2) > 0 || (tileData[rightCell] & 2) > 0) {

					} else {
						crawling = false;
						setPlayerAction(11);
						keepMomentum = false;
						setPlayerY(playerY + 22);
					}
				}
				if (!onCeiling && firePressed && !checkWallHit()) {
					startAttack();
				}
				break;
			case 3:
				flags = wallOnLeft ? (flags | FLIP_X) : (flags & ~FLIP_X);
				if (upHeld || downHeld) {
					setPlayerAction(1);
					flags = (wallOnLeft ? FLIP_X | (downHeld ? 1 : 0) : (downHeld ? 1 : 0));
				}
				if (rightPressed && wallOnLeft) {
					setPlayerX(playerX + 12);
					if (collidesAt(hitX, hitY - 11 - 5, 2)) {
						setPlayerY(playerY + 11 + 5);
					}
					flags = 0;
					playerFacingRight = true;
					crawling = false;
					wallOnLeft = false;
					setPlayerAction(6);
					updateHitBox();
				} else if (leftPressed && !wallOnLeft) {
					setPlayerX(playerX - 12);
					if (collidesAt(hitX, hitY - 11 - 5, 2)) {
						setPlayerY(playerY + 11 + 5);
					}
					flags = FLIP_X;
					playerFacingRight = false;
					crawling = false;
					setPlayerAction(6);
					updateHitBox();
				}
				break;
			default:
				break;
			}
		} else {
			canSteer = (playerAction >= 0 && playerAction <= 2 || (playerAction == 3 || playerAction == 7 || playerAction == 13 || playerAction == 14 || playerAction == 16
					|| playerAction == 17 || (playerAction >= 18 && playerAction <= 27)));
			actionLocked = false;
			switch (playerAction) {
			case 0:
			case 1:
				if (leftHeld || rightHeld) {
					if (playerFacingRight == rightHeld) {
						setPlayerAction(2);
					}
					flags = (playerFacingRight = rightHeld) ? 0 : FLIP_X;
				} else {
					if (downPressed) {
						crawling = true;
						wallOnLeft = false;
						onCeiling = false;
						setPlayerAction(2);
						break;
					} else if (upPressed) {
						nextAction = 4;
						setPlayerAction(3);
						break;
					} else if (firePressed) {
						startAttack();
					}
				}
				break;
			case 2:
				if (leftReleased || rightReleased || (!leftHeld && !rightHeld) || playerFacingRight != rightHeld) {
					setPlayerAction(idleAction);
				}
				if (upPressed) {
					nextAction = 4;
					setPlayerAction(3);
				}
				break;
			case 3:
				if (blackSuit && upPressed) {
					nextAction = 5;
				}
				break;
			case 4:
			case 5:
			case 6:
			case 9:
			case 11:
				nextAction = 11;
				if (leftHeld || rightHeld) {
					flags = (playerFacingRight = rightHeld) ? 0 : FLIP_X;
					dx = ((playerFacingRight ? 20 : -20) * frameTicks) >> 8;
					if (playerX + dx < minX) {
						dx = minX - playerX;
					} else if (playerX + dx > maxX) {
						dx = maxX - playerX;
					}
				} else if (upPressed) {
					flags = (playerFacingRight ? 0 : FLIP_X);
					nextAction = 8;
					pendingX = pendingY = 0;
					setPlayerAction(12);
					computeWebAim();
				}
				break;
			case 7:
				eatingFlag = true;
				nextAction = idleAction;
				if (activeIndex >= 0 && !isHurtAction(entityAction[activeIndex]) && entityAction[activeIndex] != 17 && firePressed && !actionLocked) {
					nextAction = 7;
					if (lastAttack == 24) {
						setPlayerAction(21);
						nextAction = 22;
					} else if (lastAttack == 22) {
						setPlayerAction(16);
						nextAction = 17;
					} else if (lastAttack == 17) {
						setPlayerAction(23);
						nextAction = 24;
					}
				}
				break;
			case 8:
				nextAction = 9;
				if (upHeld || downHeld) {
					dy = ((upHeld ? -20 : 20) * frameTicks) >> 8;
				}
				break;
			case 12:
				if (upPressed) {
					int cellY = hitY;
					int cell = tileAt(playerX, cellY);
					while (cell > 0) {
						byte tile = tileData[cell];
						if ((tile & 2) != 0 && tileData[cell - 1] == tile && tileData[cell + 1] == tile) {
							dx = dy = 0;
							pendingX = pendingY = 0;
							setPlayerAction(10);
							aimEndX = playerX;
							aimEndY = (cellY / 11 + 1) * 11;
							break;
						}
						cell -= mapWidth;
						cellY -= 11;
					}
				}
				break;
			case 14:
				nextAction = idleAction;
				break;
			case 17:
			case 19:
			case 22:
			case 24:
				lastAttack = playerAction;
				nextAction = 7;
				break;
			case 25:
				nextAction = idleAction;
				break;
			case 29:
				nextAction = 30;
				fallStartY = playerY;
				break;
			case 31:
				eatingFlag = true;
				nextAction = 25;
				break;
			default:
				break;
			}
		}
		boolean movingRight = dx > 0;
		boolean movingDown = dy > 0;
		int scanX = movingRight ? hitX + hitW : hitX, scanY = movingDown ? hitY + hitH : hitY;
		if (crawling) {
			if (playerAction == 0 || playerAction == 2) {
				if (dx != 0) {
					if (scanTiles(scanX, hitY, dx, 0, 2, false, true, hitH) > 0) {
						attached = true;
						wallOnLeft = dx < 0;
						canSteer = false;
						setPlayerAction(5);
						nextAction = 3;
						pendingX = wallOnLeft ? tileLeft + 11 : tileLeft;
						dx = pendingX - playerX;
						pendingY = onCeiling ? tileTop + 11 + hitHalfH : tileTop - hitHalfH;
						flags = (wallOnLeft ? FLIP_X : 0) | (onCeiling ? 1 : 0);
					} else if (scanTiles(scanX, onCeiling ? hitY - 1 : hitY + hitH + 5, dx, 0, 1, true, movingRight, 1) > 0) {
						if (dx > 0 && probeCell >= 2) {
							if ((tileData[probeCell - 1] & 1) > 0) {
								tileLeft -= 11;
							}
							if ((tileData[probeCell - 2] & 1) > 0) {
								tileLeft -= 11;
							}
						} else {
							if ((tileData[probeCell + 1] & 1) > 0) {
								tileLeft += 11;
							}
							if ((tileData[probeCell + 2] & 1) > 0) {
								tileLeft += 11;
							}
						}
						// the collision probes below may move these, so keep the values found above
						int limit = tileLeft;
						int baseY = tileTop;
						if (collidesAt(dx > 0 ? hitX : hitX + hitW, playerY + (onCeiling ? -5 : 5), 2)) {
							attached = true;
							canSteer = false;
							wallOnLeft = dx > 0;
							setPlayerAction(6);
							nextAction = 3;
							pendingX = wallOnLeft ? limit : limit + 11;
							dx = pendingX - playerX;
							pendingY = onCeiling ? baseY : baseY + 11 + hitHalfH;
							flags = (wallOnLeft ? FLIP_X : 0) | (onCeiling ? 0 : 1);
						} else if (collidesAt(dx > 0 ? hitX : hitX + hitW, playerY + (onCeiling ? -5 : 5), 1)) {
							crawling = false;
							setPlayerAction(11);
						}
					}
				}
			} else if (playerAction == 1 || playerAction == 3) {
				if (scanTiles(hitX, scanY, 0, dy, (movingDown ? 6 : 2), true, true, hitW) > 0) {
					onGround = true;
					onCeiling = dy < 0;
					setPlayerAction(4);
					nextAction = 2;
					pendingX = wallOnLeft ? tileLeft + 11 + hitHalfW : tileLeft - hitHalfW;
					pendingY = onCeiling ? tileTop + 11 : tileTop;
					dy = pendingY - playerY;
					flags = (wallOnLeft ? 0 : FLIP_X) | (onCeiling ? 1 : 0);
				} else {
					int scanX2 = wallOnLeft ? hitX - 1 : hitX + hitW + 1;
					if (scanTiles(scanX2, scanY, 0, dy, 1, false, true, 1) > 0) {
						if (dy <= 0 && (tileData[probeCell + mapWidth] & 1) > 0) {
							tileTop += 11;
						}
						onGround = true;
						onCeiling = dy > 0;
						setPlayerAction(7);
						nextAction = onCeiling ? 2 : idleAction;
						pendingX = wallOnLeft ? tileLeft : tileLeft + 11;
						pendingY = onCeiling ? tileTop : tileTop + 11;
						dy = pendingY - playerY;
						pendingFlags = (wallOnLeft ? FLIP_X : 0) | (onCeiling ? 1 : 0);
						flags = (wallOnLeft ? 0 : FLIP_X) | (onCeiling ? 0 : 1);
					}
				}
			}
		} else {
			int scanTargetX = hitX;
			if (dx != 0) {
				scanTargetX = hitX + (movingRight ? hitW : 0);
				int hit = scanTiles(scanTargetX, hitY, dx, 0, 2, false, true, hitH);
				if (hit > 0) {
					if (isPathCell(hit + 1, hitY + hitHalfH, false)
							&& (playerAction == 4 || playerAction == 5 || playerAction == 6 || playerAction == 9 || playerAction == 8 || playerAction == 11)) {
						clingToWall(dx < 0);
						dx = (wallOnLeft ? hit + 11 : hit) - playerX;
						dy = hitY + hitHalfH - playerY;
					} else {
						dx = (movingRight ? hit - hitHalfW : hit + 11 + hitHalfW) - playerX;
					}
				}
				if (!crawling && playerAction == 31) {
					if (scanTiles(scanTargetX, hitY + hitH, dx, 0, 4, false, true, hitH) < 0) {
						dx = 0;
					}
				}
				scanTargetX = hitX + dx;
			}
			if (!crawling && dy != 0) {
				int checkY = hitY + (movingDown ? hitH : 0);
				int reach = movingDown ? (playerAction == 8 ? 2 : 4) : 2;
				int hit = scanTiles(scanTargetX, checkY, 0, dy, reach, true, true, hitW);
				if (hit > 0) {
					if (playerAction == 8) {
						dy = (movingDown ? hit - hitHalfH : hit + 11 + hitHalfH) - playerY;
					} else {
						dy = (movingDown ? hit : hit + 11 + hitH) - playerY;
					}
					if (movingDown) {
						if (playerAction == 11 || playerAction == 6) {
							setPlayerAction(idleAction);
						}
						if (playerAction == 29 || playerAction == 30 || playerAction == 28) {
							if (playerAction == 30 && playerY - fallStartY > 88) {
								applyDamage(playerY - fallStartY - 88, false, true);
							}
							nextAction = 25;
							setPlayerAction(31);
						}
					} else if (playerAction == 10 || playerAction == 4 || playerAction == 5) {
						if (isPathCell(playerX + dx, hit + 1, true)) {
							clingToCeiling();
							aimActive = false;
							dy = hit + 11 - playerY;
						} else if (playerAction == 10) {
							setPlayerAction(11);
							keepMomentum = false;
						}
					}
				}
			}
			if (canSteer && scanTiles(scanTargetX, playerY + 5, 0, dy, 4, true, true, hitW) < 0) {
				setPlayerAction(11);
				keepMomentum = false;
			}
		}
		dx <<= 8;
		dy <<= 8;
		drawX += dx;
		drawY += dy;
		playerX = drawX >> 8;
		playerY = drawY >> 8;
		if (playerAction == 8) {
			aimX = playerX;
			aimY = playerY;
		}
		if (playerX < minX || playerX > maxX) {
			setPlayerX(playerX < minX ? minX : maxX);
			if (playerAction == 8) {
				setPlayerAction(11);
				keepMomentum = false;
			}
		}
		if (playerY < minY) {
			setPlayerY(minY);
		}
		updateHitBox();
	}

	static final boolean isPathCell(int x, int y, boolean checkSides) {
		int cell = tileAt(x, y);
		byte tile = tileData[cell];
		if (checkSides) {
			return (tile & 2) > 0 && tile == tileData[cell - 1] && tile == tileData[cell + 1];
		}
		return (cell - mapWidth > 0) && (cell + mapWidth < tileData.length) && (tile & 2) > 0 && tile == tileData[cell + mapWidth];
	}

	final void clearState() {	}

	static final void copyIntArrays(int[] source, int[] target) {
	}

	final boolean isFinished() {
		return false;
	}

	static final void clampCamera() {
		if (cameraTargetX + SCREEN_WIDTH > mapWidthPixels) {
			cameraTargetX = mapWidthPixels - SCREEN_WIDTH;
		}
		if (cameraTargetX < 0) {
			cameraTargetX = 0;
		}
		if (cameraTargetY + bottomBarY > mapHeight) {
			cameraTargetY = mapHeight - bottomBarY;
		}
		if (cameraTargetY < 0) {
			cameraTargetY = 0;
		}
	}

	final void followTarget(int x, int y) {
		if (x - (cameraTargetX + viewMaxX) > 0) {
			cameraTargetX = x - viewMaxX;
		} else if (cameraTargetX + viewMinX - x > 0) {
			cameraTargetX = x - viewMinX;
		}
		if (y - (cameraTargetY + viewMaxY) > 0) {
			cameraTargetY = y - viewMaxY;
		} else if (cameraTargetY + viewMinY - y > 0) {
			cameraTargetY = y - viewMinY;
		}
		clampCamera();
	}

	final void setCamera(int x, int y) {
		cameraTargetX = x;
		cameraTargetY = y;
		clampCamera();
	}

	final void updateWebBall() {
		webBallVisible = inView(webBallX, webBallY, 1, 1);
		if (!webBallStopped && webBallVisible) {
			advanceAnimation(7, frameTicks);
			int step = webBallRight ? deltaX : -deltaX;
			if (scanTiles(webBallRight ? webBallX + 15 : webBallX - 15, webBallY, step, 0, 2, false, true, 1) >= 0) {
				step = (webBallRight ? tileLeft - 15 : tileLeft + 11 + 15) - webBallX;
				webBallStopped = true;
			}
			webBallX += step;
			if (webBallFlying) {
				aimEndX = webBallX + (webBallRight ? 7 : -7);
				aimEndY = webBallY;
			}
		} else {
			webBallVisible = webBallFlying = false;
		}
	}

	final void updateEntities() {
		activeIndex = -1;
		int best = Integer.MAX_VALUE;
		int nearestIndex = -1;
		int anyInPlay = 0;
		int k = 0;
		for (k = entityCount - 1; k >= 0; k--) {
			int dist = Math.abs(entityX[k] - playerX) + Math.abs(entityY[k] - playerY);
			if (best > dist) {
				best = dist;
				nearestIndex = k;
			}
			boolean inPlay = updateEntity(k);
			anyInPlay = (anyInPlay == 0 && !inPlay) ? 0 : 1;
		}
		if (anyInPlay == 0 && nearestIndex >= 0) {
			addOffscreenIndicator(entityX[nearestIndex], entityY[nearestIndex]);
		}
	}

	static final boolean isHurtAction(int type) {
		return type >= 11 && type <= 16;
	}

	final void setEntityMode(int index, int mode) {
		switch (mode) {
		case 0:
			setEntityAction(index, 0);
			break;
		case 1:
			setEntityAction(index, 0);
			if (entityX[index] > entityMaxX[index] || entityX[index] < entityMinX[index]) {
				setPatrolRange(index, 4, 4);
			}
			break;
		case 2:
			itemKinds[index] = entityAction[index];
			entityTimers[index] = 8000;
			setEntityAction(index, 8);
			break;
		case 3:
			setEntityAction(index, 2);
			break;
		case 4:
			setEntityAction(index, 6);
			break;
		case 5:
			setEntityAction(index, 4);
			break;
		case 6:
			setEntityAction(index, 3);
			entityTimers[index] = 1500;
			break;
		case 8:
			if (entityPhase[index] == 0) {
				entityTimers[index] = 4000;
			} else {
				entityTimers[index] = (short) (3000 - (currentLevel << 7));
			}
			break;
		case 9:
			setEntityAction(index, 17);
			break;
		default:
			break;
		}
		entityMode[index] = (byte) mode;
	}

	static final boolean isFruit(int index) {
		return entityAction[index] == 9;
	}

	final void onIdle() {
	}

	static final int PADDING_NONE = 0;
	static final int MARKER_SPACING = 6;
	// top of the status bar at the bottom of the screen
	static final int VIEW_BOTTOM = GameScreen.screenHeight - 15;
	static final int VIEW_QUARTER = GameScreen.VIEW_BOTTOM >> 2;
	static boolean simpleStatusBar;
	static final int ATTACK_REACH = RANGE_FAR;
	static final int SHOT_RANGE = GameScreen.ATTACK_REACH;
	static int minY;
	static int minX;
	static int maxX;
	static boolean sceneDirty;
	static boolean webBallVisible;
	static int indicatorCount = 0;
	// 0: top or bottom edge, 1: corner, 2: side edge
	static byte[] indicatorEdge = new byte[8];
	static short[] indicatorX = new short[8];
	static short[] indicatorY = new short[8];
	// bit 1: bottom edge, bit 2: left edge
	static byte[] indicatorFlags = new byte[8];
	static final int MARKER_WIDTH = 4;
	static short[] muzzleOffset = new short[4];
	static final int LINE_GAP = 2;
	static final int STRIPE_STEP = 4;
	static int hintIndex;
	static final int[] TEXT_OFFSETS = {-3};
	static final byte[] TEXT_ANCHORS = {1, 17, 17, 17};

	final boolean updateEntity(int index) {
		byte action = entityAction[index];
		if (action != 13 && action != 14 && action != 17 && !inBounds(entityX[index], entityY[index])) {
			return false;
		}
		addOffscreenIndicator(entityX[index], entityY[index]);
		byte attackType = entityPhase[index];
		boolean animDone = !advanceAnimation(entityFrame[index], frameTicks);
		int stepX = (entityDirection[index] & 2) != 0 ? -deltaX : deltaX;
		int stepY = this.deltaY;
		if (entityX[index] + stepX > maxX) {
			stepX = maxX - entityX[index];
		}
		if (entityX[index] + stepX < minX) {
			stepX = minX - entityX[index];
		}
		boolean blocked = false;
		short left = entityLeft[index];
		int top = entityTop[index];
		if (stepX != 0) {
			int edgeX = stepX > 0 ? left + 24 + 11 : left - 11;
			if (scanTiles(edgeX, top, stepX, 0, 2, false, true, 24) > 0) {
				stepX = stepX > 0 ? tileLeft - edgeX : tileLeft + 11 - edgeX;
				blocked = true;
			}
			// stop at ledges unless falling or thrown
			if (action != 16 && action != 12 && scanTiles(edgeX, top + 24 + 5, stepX, 0, 1, false, true, 1) > 0) {
				stepX = 0;
				blocked = true;
			}
		}
		if (stepY != 0) {
			if (stepY > 0) {
				top += 24;
			}
			if (scanTiles(left + stepX, top, 0, stepY, 2, true, true, 24) > 0) {
				if (entityAction[index] == 12) {
					setEntityAction(index, 13);
					int damage = Math.max(0, entityY[index] - entityFallStartY[index] - 88);
					if (entityFlip[index]) {
						onSound(0);
						damage += 60;
					}
					damageEntity(index, damage);
					entityFlip[index] = false;
				}
				stepY = stepY > 0 ? tileTop - entityY[index] : tileTop + 11 + 24 - entityY[index];
				blocked = true;
			}
		}
		entityX[index] += stepX;
		entityY[index] += stepY;
		entityLeft[index] = (short) (entityX[index] - 12);
		entityTop[index] = (short) (entityY[index] - 24);
		if (entityX[index] < minX) {
			entityX[index] = (short) minX;
		} else if (entityX[index] > maxX) {
			entityX[index] = (short) maxX;
		}
		if (entityY[index] < minY) {
			entityY[index] = (short) minY;
		}
		byte currentAction = entityAction[index];
		int dx = entityX[index] - playerX;
		boolean inRange = Math.abs(dx) < SHOT_RANGE;
		boolean facingPlayer;
		if ((entityDirection[index] & 2) > 0) {
			facingPlayer = dx < 27 && dx > 0;
		} else {
			facingPlayer = dx > -27 && dx < 0;
		}
		boolean inReach = facingPlayer && playerY >= entityTop[index] && playerY <= entityY[index];
		boolean seesPlayer = canSeePlayer(index);
		boolean touchesPlayer = boxesOverlap(hitX, hitY, hitW, GameScreen.hitH, entityLeft[index], entityTop[index], 24, 24);
		if (!isHurtAction(currentAction) && currentAction != 17) {
			if (playerAction == 8 && touchesPlayer) {
				setEntityAction(index, 16);
				damageEntity(index, 40);
			}
			int offsetX = entityX[index] - playerX;
			// entity and player overlap on the same floor: push one of them aside
			if (entityY[index] == playerY && Math.abs(offsetX) < 12) {
				int push = entityX[index] + (offsetX > 0 ? -12 : 12) - playerX;
				if (scanTiles(offsetX > 0 ? hitX : hitX + hitW, hitY, push, 0, 2, false, true, GameScreen.hitH) <= 0) {
					setPlayerX(entityX[index] + (offsetX > 0 ? -12 : 12));
					updateHitBox();
				} else {
					entityX[index] = (short) (playerX + (offsetX > 0 ? 12 : -12));
				}
			}
			if (webBallVisible && !webBallStopped && boxesOverlap(entityLeft[index], entityTop[index], 24, 24, webBallX, webBallY, 1, 1)) {
				setEntityAction(index, 9);
				webBallVisible = false;
				return true;
			}
		}
		if (GameScreen.activeIndex < 0 && isNearPlayerAhead(entityX[index], entityY[index])) {
			GameScreen.activeIndex = index;
		}
		switch (entityMode[index]) {
			case 0:
				if (currentAction != 0 || animDone) {
					setEntityAction(index, 0);
				}
				if (seesPlayer) {
					entityDirection[index] = (short) (dx > 0 ? 2 : 0);
					setEntityMode(index, 3);
				}
				break;
			case 1:
				if (currentAction == 0 && animDone) {
					entityDirection[index] ^= 2;
					setEntityAction(index, 1);
				}
				if (blocked) {
					setEntityAction(index, 0);
				} else if (entityX[index] > entityMaxX[index]) {
					entityX[index] = entityMaxX[index];
					setEntityAction(index, 0);
				} else if (entityX[index] < entityMinX[index]) {
					entityX[index] = entityMinX[index];
					setEntityAction(index, 0);
				}
				if (seesPlayer) {
					entityDirection[index] = (short) (dx > 0 ? 2 : 0);
					setEntityMode(index, 3);
				}
				break;
			case 2:
				entityTimers[index] -= frameTicks;
				if (seesPlayer) {
					entityDirection[index] = (short) (dx > 0 ? 2 : 0);
					setEntityMode(index, 3);
					break;
				}
				if (entityTimers[index] < 0) {
					setEntityMode(index, entityNextState[index]);
				}
				break;
			case 3:
				entityDirection[index] = (short) (dx > 0 ? 2 : 0);
				if (blocked || animDone) {
					setEntityAction(index, 0);
				}
				if (!seesPlayer) {
					setEntityMode(index, 2);
					break;
				}
				if (currentLevel >= 5) {
					if (inRange) {
						setEntityMode(index, 6);
					}
					break;
				}
				if (attackType == 0 && inReach || attackType != 0 && inRange) {
					setEntityMode(index, 6);
				}
				break;
			case 4:
				if (animDone) {
					if (currentAction == 6) {
						setEntityAction(index, 7);
						if (canSpawn(index)) {
							addProjectile(entityX[index] + muzzleOffset[1], entityY[index] + muzzleOffset[2], (entityDirection[index] & 2) == 0 ? 88 : -88, 0, (byte) 1);
						}
						break;
					}
					setEntityMode(index, 6);
				}
				break;
			case 5:
				if (animDone) {
					switch (currentAction) {
						case 4:
							setEntityAction(index, 5);
							if (inReach && !isPlayerHurt() && !isPlayerUntouchable()) {
								applyDamage(enemyDamage, true, true);
								flags = Math.abs(entityDirection[index] - 2);
							}
							break;
						case 5:
							setEntityMode(index, 6);
							break;
						default:
							setEntityMode(index, 6);
							break;
					}
				}
				break;
			case 6:
				entityDirection[index] = (short) (dx > 0 ? 2 : 0);
				entityTimers[index] -= frameTicks;
				if (entityTimers[index] < 0) {
					if (inReach) {
						setEntityMode(index, 5);
						break;
					}
					if (inRange) {
						setEntityMode(index, 4);
					}
					break;
				}
				if (seesPlayer) {
					if (currentLevel >= 5) {
						if (!inRange) {
							setEntityMode(index, 3);
						}
						break;
					}
					if (attackType == 0 && !inReach || attackType != 0 && !inRange) {
						setEntityMode(index, 3);
					}
					break;
				}
				setEntityMode(index, 2);
				break;
			case 7:
				if (animDone) {
					if (currentAction == 16) {
						setEntityAction(index, 12);
						entityFallStartY[index] = entityY[index];
						break;
					}
					if (currentAction == 13) {
						setEntityAction(index, 14);
						break;
					}
					if (currentAction == 14) {
						if (entityHealth[index] <= 0) {
							setEntityMode(index, 9);
							break;
						}
						setEntityAction(index, 15);
						break;
					}
					if (entityStunned[index]) {
						setEntityAction(index, 10);
						break;
					}
					if (entityKind[index] == 8) {
						entityAction[index] = 10;
						entityMode[index] = 8;
						entityStunned[index] = true;
						break;
					}
					setEntityMode(index, 6);
				}
				break;
			case 8:
				entityTimers[index] -= frameTicks;
				if (currentAction == 9) {
					if (blackSuit && energy < 256 || entityTimers[index] <= 0) {
						entityStunned[index] = false;
						setEntityMode(index, 6);
					}
					break;
				}
				if (currentAction == 10 && (currentLevel != 4 || index != 3) && entityTimers[index] <= 0) {
					entityStunned[index] = false;
					setEntityMode(index, 6);
				}
				break;
			case 9:
				if (animDone) {
					if (blackSuit) {
						addProjectile(entityX[index], entityY[index], 0, 0, (byte) 0);
					}
					killCount++;
					removeEntity(index);
				}
				break;
			default:
				break;
		}
		return true;
	}

	final void updateBackground() {}

	final void handleKeyDown(int keyCode, int gameAction) {}

	final void handleKeyUp(int keyCode, int gameAction) {}

	final void drawOverlay(Graphics graphics, int x, int y) {}

	// remembers where an off-screen entity is, clamped to the view border
	static final void addOffscreenIndicator(int x, int y) {
		if (indicatorCount < 8 && !inView(x, y, 1, 1)) {
			int viewLeft = GameScreen.cameraX;
			int viewRight = viewLeft + VIEW_WIDTH;
			int viewTop = GameScreen.cameraY;
			int viewBottom = viewTop + VIEW_BOTTOM;
			indicatorX[indicatorCount] = 0;
			indicatorY[indicatorCount] = 0;
			int edge;
			int flags;
			if (y <= viewTop) {
				edge = 0;
				flags = 0;
				if (x <= viewLeft) {
					edge = 1;
					flags = 2;
				} else if (x >= viewRight) {
					indicatorX[indicatorCount] = (short) VIEW_WIDTH;
					edge = 1;
				} else {
					indicatorX[indicatorCount] = (short) (x - GameScreen.cameraX);
				}
			} else if (y >= viewBottom) {
				edge = 0;
				flags = 1;
				indicatorY[indicatorCount] = (short) VIEW_BOTTOM;
				if (x <= viewLeft) {
					edge = 1;
					flags |= 2;
				} else if (x >= viewRight) {
					edge = 1;
					indicatorX[indicatorCount] = (short) VIEW_WIDTH;
				} else {
					indicatorX[indicatorCount] = (short) (x - GameScreen.cameraX);
				}
			} else {
				edge = 2;
				indicatorY[indicatorCount] = (short) (y - GameScreen.cameraY);
				flags = x <= viewLeft ? 2 : 0;
				indicatorX[indicatorCount] = (short) (x <= viewLeft ? 0 : VIEW_WIDTH);
			}
			indicatorEdge[indicatorCount] = (byte) edge;
			indicatorFlags[indicatorCount] = (byte) flags;
			indicatorCount++;
		}
	}

	static final boolean isPlayerHurt() {
		return playerAction == 26 || playerAction == 28 || playerAction == 30 || playerAction == 29 || playerAction == 31;
	}

	static final boolean isPlayerAttacking() {
		return playerAction == 4 || playerAction == 5 || playerAction == 8 || playerAction == 12 || playerAction == 11;
	}

	static final boolean isPlayerUntouchable() {
		if (crawling) {
			return playerAction == 4 || playerAction == 7 || playerAction == 5 || playerAction == 6;
		}
		return playerAction == 18 || playerAction == 19 || playerAction == 25;
	}

	final boolean hasPendingEvent() {
		return false;
	}

	static final boolean canEnter(int x, int y) {
		return true;
	}

	static final boolean canLeave(int x, int y) {
		return true;
	}

	final void updateScenery() {}

	final void prepareScene(boolean z, int i, int i1, int i2, boolean z1) {}

	final void prepareTransition(boolean z, int i, boolean z1, int i1, int i2) {}

	final void prepareIntro(boolean z, boolean z1, int i, int i1) {}

	final void resetScene() {}

	final void drawLevelSelect(Graphics graphics) {
		int y = screenHeight >> 2;
		int x = screenWidth - 28 - 12 >> 1;
		for (int level = 1; level <= 7; level++) {
			int fillColor;
			int topColor;
			int sideColor;
			if (level == currentLevel) {
				fillColor = 16711680;
				topColor = 16745604;
				sideColor = 16732497;
			} else {
				fillColor = level <= unlockedLevels ? 8947848 : 101;
				topColor = level <= unlockedLevels ? 16777215 : 3285126;
				sideColor = level <= unlockedLevels ? 13684944 : 166;
			}
			graphics.setColor(fillColor);
			graphics.fillRect(x, y, 4, 8);
			graphics.setColor(topColor);
			graphics.drawLine(x, y, x + 4 - 1, y);
			graphics.setColor(sideColor);
			graphics.drawLine(x, y, x, y + 8 - 1);
			x += 6;
		}
		selectFont(16);
		clearTextBuffer();
		textBuffer.append(getString(51)).append(String.valueOf(currentLevel));
		drawString(graphics, textBuffer.toString(), screenWidth >> 1, (screenHeight >> 1) - 20, 17);
		resetFont(graphics);
	}

	final void drawLevelArrows(Graphics graphics, boolean left, boolean right) {
		if (left) {
			drawAnimation(graphics, buttonSprites, 0, leftArrowX, Hud.levelArrowY, 0);
		}
		if (right) {
			drawAnimation(graphics, buttonSprites, 1, rightArrowX, Hud.levelArrowY, 0);
		}
	}

	final void drawPanelBackground(Graphics graphics) {
		clearPlayArea(graphics, 70);
		for (int x = 0; x < screenWidth; x += STRIPE_STEP) {
			drawGradientStrip(graphics, x, VIEW_BOTTOM - 70, 3);
		}
	}

	static final void clearPlayArea(Graphics graphics, int bottomMargin) {
		graphics.setColor(0);
		graphics.fillRect(0, 22, VIEW_WIDTH, VIEW_BOTTOM - 20 - bottomMargin);
	}

	final void drawForeground(Graphics graphics) {}

	final void drawStatusBar(Graphics graphics) {
		if (simpleStatusBar) {
			graphics.setColor(0);
			graphics.fillRect(0, VIEW_BOTTOM, VIEW_WIDTH, 15);
			graphics.setColor(16777215);
			graphics.drawLine(0, VIEW_BOTTOM, VIEW_WIDTH, VIEW_BOTTOM);
			graphics.setColor(8421504);
			graphics.drawLine(0, VIEW_BOTTOM + 1, VIEW_WIDTH, VIEW_BOTTOM + 1);
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, VIEW_BOTTOM, VIEW_WIDTH, 15);
			graphics.setColor(16777215);
			graphics.drawLine(0, VIEW_BOTTOM, VIEW_WIDTH, VIEW_BOTTOM);
			graphics.setColor(8421504);
			graphics.drawLine(0, VIEW_BOTTOM + 1, VIEW_WIDTH, VIEW_BOTTOM + 1);
			if (screenState == STATE_PLAYING) {
				hintIndex = -1;
				hintY = 37;
				drawHint(graphics);
			}
		}
	}

	final void drawTitleBar(Graphics graphics, boolean blank) {
		if (blank) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, 22);
		} else {
			graphics.setColor(2105384);
			graphics.fillRect(0, 0, screenWidth, 20);
			graphics.setColor(8421504);
			graphics.drawLine(0, 20, screenWidth, 20);
			graphics.setColor(16777215);
			graphics.drawLine(0, 21, screenWidth, 21);
			if (headerTextId >= 0) {
				selectFont(16);
				drawString(graphics, getString(headerTextId).toUpperCase(), screenWidth >> 1, 7, 17);
			}
		}
	}

	static final void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	final void drawFrame(Graphics graphics) {
		graphics.setColor(0);
		for (int x = 0; x < screenWidth; x += STRIPE_STEP) {
			drawGradientStrip(graphics, x, 18, 1);
		}
		graphics.setColor(2850);
		graphics.fillRect(0, 0, 2, screenHeight);
		graphics.fillRect(VIEW_WIDTH - 2, 0, 2, screenHeight);
	}

	final void drawPrompt(Graphics graphics) {
		selectFont(16);
		drawString(graphics, getString(47), 5, VIEW_QUARTER + 0 - 7, 20);
		resetFont(graphics);
	}

	final void drawBoss(Graphics graphics) {
		short x = entityX[0];
		short y = entityY[0];
		int screenX = x - cameraX;
		int screenY = y - cameraY;
		drawAnimation(graphics, crateSprites, entityFrame[0], screenX, screenY, entityDirection[0]);
		if (screenState == STATE_PLAYING) {
			drawProgressBar(graphics, entityHealth[0], entityMaxHealth[0], screenX, screenY);
		}
	}

	final void drawDebris(Graphics graphics) {}

	final void drawMarker(Graphics graphics, int i, int i1, int i2, boolean z) {}

	static final void drawAlertMark(Graphics graphics, int x, int y) {
		graphics.setColor(16711680);
		int screenX = x - cameraX;
		int screenY = y - cameraY;
		graphics.fillRect(screenX - 3, screenY - 30 - 10, 3, 2);
		graphics.fillRect(screenX - 3, screenY - 30 - 20, 3, 8);
	}

	final void drawPlayer(Graphics graphics) {
		int screenX = playerX - cameraX;
		drawAnimation(graphics, activeSprites, 5, screenX, playerY - cameraY, flags);
		if (webBallVisible) {
			drawAnimation(graphics, actorSprites, 7, webBallX - cameraX, webBallY - cameraY, webBallRight ? 0 : 2);
		}
	}

	// energy runs from 0 to 1024 and maps to a 56 pixel wide bar
	static final void drawEnergyBar(Graphics graphics) {
		int filled = energy * 56 >> 10;
		graphics.setColor(4539717);
		graphics.drawLine(33, Hud.energyBarY, 33, Hud.energyBarY + 6 - 1);
		graphics.setColor(5263440);
		graphics.drawLine(34, Hud.energyBarY - 1, 89, Hud.energyBarY - 1);
		graphics.setColor(8421504);
		graphics.drawLine(34, Hud.energyBarY + 6, 89, Hud.energyBarY + 6);
		graphics.setColor(10526880);
		graphics.drawLine(90, Hud.energyBarY, 90, Hud.energyBarY + 6 - 1);
		graphics.setColor(3158064);
		graphics.fillRect(34 + filled, Hud.energyBarY, 56 - filled, 6);
		if ((gameTime >> 7 & 1) > 0) {
			graphics.setColor(10526880);
			graphics.fillRect(34, Hud.energyBarY, filled, 6);
			graphics.setColor(16777215);
			graphics.fillRect(34, Hud.energyBarY, filled, 1);
		} else {
			graphics.setColor(blackSuit ? 159945 : 13176578);
			graphics.fillRect(34, Hud.energyBarY, filled, 6);
			graphics.setColor(blackSuit ? 4566271 : 16732741);
			graphics.fillRect(34, Hud.energyBarY, filled, 1);
		}
	}

	static final void drawBeam(Graphics graphics, int x1, int y1, int x2, int y2, boolean z) {
		int width = Math.abs(x2 - x1);
		boolean steep = Math.abs(y2 - y1) > width;
		graphics.setColor(14211288);
		graphics.drawLine(x1, y1, x2, y2);
		graphics.setColor(12632256);
		if (steep) {
			graphics.drawLine(x1, y1, x2 - 1, y2);
			graphics.drawLine(x1, y1, x2 + 2, y2);
		} else {
			graphics.drawLine(x1, y1, x2, y2 - 1);
			graphics.drawLine(x1, y1, x2, y2 + 2);
		}
	}

	static final void drawIndicators(Graphics graphics) {
		for (int i = indicatorCount - 1; i >= 0; i--) {
			byte edge = indicatorEdge[i];
			byte flags = indicatorFlags[i];
			int x = indicatorX[i];
			int y = indicatorY[i];
			if (edge != 0) {
				if ((flags & 2) > 0) {
					x += animOffset;
				} else {
					x -= animOffset;
				}
			}
			if (edge != 2) {
				if ((flags & 1) > 0) {
					y -= animOffset;
				} else {
					y += animOffset;
				}
			}
			indicatorSprites[edge].draw(graphics, x, y, flags);
		}
	}

        static Sprite2[] itemSprites2;
        static boolean needsRedraw;
        static int shakeOffset;
        static int doorX;
        static int doorY;
        static String clockText;
        static int clockSeconds = -1;

    final void updateObjects() {
        objectAheadIndex = -1;
        objectNearIndex = -1;
        indicatorCount = 0;
        animOffset = Math.abs(((gameTime >> 7) & 7) - 4);
        // updates the objects; along the way finds the type 9 object nearest to the player
        int nearestDist = Integer.MAX_VALUE;
        int nearestIdx = -1;
        for (int i = leftColumnCount - 1; i >= 0; i--) {
        	if (objectTypes[i] == 9 && objectMarked[i] && objectStates[i] != 5) {
        		final int dist = Math.abs(objectX[i] - playerX) + Math.abs(objectY[i] - playerY);
        		if (nearestDist > dist) {
        			nearestDist = dist;
        			nearestIdx = i;
        		}
        	}
        	if (inBounds(objectX[i], objectY[i])) {
        		if (blackSuit && objectMarked[i] && objectStates[i] != 5) {
        			addOffscreenIndicator(objectX[i], objectY[i]);
        		}
        		int left = objectLeft[i];
        		int top = objectTop[i];
        		final boolean animDone = !advanceAnimation(objectSpriteIds[i], frameTicks);
        		int dx = objectMovingLeft[i] ? -deltaX : deltaX;
        		int dy = this.deltaY;
        		if (objectX[i] + dx > maxX) {
        			dx = maxX - objectX[i];
        		}
        		if (objectX[i] + dx < minX) {
        			dx = minX - objectX[i];
        		}
        		if (!animDone) {
        			// nothing
        		} else if (objectStates[i] == 1) {
        			setState(i, 2);
        		} else if (objectStates[i] == 3 && listShortE[i] < 0) {
        			objectAheadIndex = -1;
        			objectNearIndex = -1;
        			setState(i, 4);
        			continue;
        		} else if (objectStates[i] == 4) {
        			if (blackSuit) {
        				addProjectile(objectX[i], objectY[i], 0, 0, (byte) 0);
        				applyDamage(-crateEnergy, false, true);
        			}
        			bonusCount++;
        			setState(i, 5);
        			continue;
        		}
        		if (objectStates[i] != 5) {
        			if (dx != 0) {
        				final int edgeX = dx > 0 ? left + 20 + 11 : left - 11;
        				if (scanTiles(edgeX, top, dx, 0, 2, false, true, 20) >= 0) {
        					dx = 0;
        				}
        			}
        			if (dy != 0) {
        				if (dy > 0) {
        					top += 20;
        				}
        				if (scanTiles(left, top, 0, dy, 4, true, true, 20) > 0) {
        					if (objectStates[i] == 2) {
        						setState(i, 4);
        						dy = tileTop - objectY[i];
        						startShake(0);
        					} else {
        						dy = 0;
        					}
        				}
        			}
        			objectX[i] += dx;
        			objectY[i] += dy;
        			objectLeft[i] = (short) (objectX[i] - 10);
        			objectTop[i] = (short) (objectY[i] - 20);
        			if (objectX[i] < minX) {
        				objectX[i] = (short) minX;
        			} else if (objectX[i] > maxX) {
        				objectX[i] = (short) maxX;
        			}
        			if (objectY[i] < minY) {
        				objectY[i] = (short) minY;
        			}
        			if (objectStates[i] == 1) {
        				aimEndX = objectX[i];
        				aimEndY = objectTop[i] + 10;
        			}
        			if (objectStates[i] != 4 && objectStates[i] != 3 && blackSuit && objectMarked[i]) {
        				final short x = objectX[i];
        				final short y = objectY[i];
        				if (isNearPlayerAhead(x, y)) {
        					objectAheadIndex = i;
        				} else if (isNearPlayerX(x, y)) {
        					objectNearIndex = i;
        				} else if (playerAction == 8 && boxesOverlap(hitX, hitY, hitW, (hitH << 1), x, y, 1, 1)) {
        					setState(i, 4);
        				}
        			}
        		}
        	}
        }
        if (nearestIdx >= 0) {
        	addOffscreenIndicator(objectX[nearestIdx], objectY[nearestIdx]);
        }
    }

    final void setState(final int index, final int stateIndex) {
        objectStates[index] = (byte) stateIndex;
        switch (objectTypes[index]) {
            case 4: {
                setAnimation(objectSpriteIds[index], 6144, stateIndex);
                break;
            }
            default: {}
        }
    }

    final void drawObjects(final Graphics g, final int startIndex, final int endIndex) {
        Sprite2[] sprites = null;
        final byte markerLift = (byte) (animOffset + 10);
        for (int i = startIndex; i < endIndex; i++) {
            if (inBounds(objectX[i], objectY[i])) {
                int x = objectX[i] - cameraX;
                int y = objectY[i] - cameraY;
                sprites = null;
                switch (objectTypes[i]) {
                    case 4: {
                        sprites = crateSprites;
                        break;
                    }
                    default: {}
                }
                drawAnimation(g, sprites, objectSpriteIds[i], x, y, 0);
                y -= 22;

				// marker over the object, bobbing with animOffset
				if (objectStates[i] != 5 && objectStates[i] != 4 && blackSuit && objectMarked[i]) {
					indicatorSprites[3].draw(g, x, y - markerLift, 1);
				}
            }
        }
    }

    static final void drawEffects(final Graphics g) {
        Sprite2 sprite = null;
        for (int i = effectCount - 1; i >= 0; i--) {
            sprite = effectSprites[effectTypes[i]];
            final short x = effectXs[i];
            final short y = effectYs[i];
            if (inView(x + sprite.offsetX, y + sprite.offsetY, sprite.width, sprite.height)) {
                sprite.draw(g, x - cameraX, y - cameraY, 0);
            }
        }
    }

    final void drawBackground(final Graphics g) {
    }

    final void updateIdle() {
    }

    final void drawOverlay(final Graphics g) {
    }

    final void drawItems(final Graphics g, final int startIndex, final int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            short x = entryX[i];
            final short y = entryY[i];
            if (inBounds(x, y)) {
                drawAnimation(g, itemSprites2, entryId[i], x - cameraX, y - cameraY, 0);
            }
        }
    }

    static void drawProgressBar(final Graphics g, final int cur, final int max, final int x, final int y) {
        g.setColor(0);
        g.drawRect(x - 12 - 1, y - 38, 25, 2);
        final int w = (cur * 24) / max;
        g.setColor(0xff0000);
        g.fillRect(x - 12, y - 38 + 1, w, 1);
    }

    final void drawText(final Graphics g, final int x, final int y, final int anchor) {
        selectFont(16);
        drawString(g, hintText, x, y, anchor);
    }

    final void updateClock(final int millis) {
        // millis*66>>16 is about a division by 1000, sec*1093>>16 about a division by 60
        final int sec = ((millis * 66) >> 16);
        if (clockSeconds != sec) {
            int minutes = ((sec * 1093) >> 16);
            int seconds = sec - minutes * 60;
            clockSeconds = sec;
            clearTextBuffer();
            if (seconds < 10) {
                clockText = textBuffer.append(minutes).append(getString(65)).append("0").append(seconds).toString();
            } else {
                clockText = textBuffer.append(minutes).append(getString(65)).append(seconds).toString();
            }
        }
    }

    final void drawEntities(final Graphics g) {
        short x = 0;
        short y = 0;
        int screenX = 0;
        int screenY = 0;
        byte action = 0;
        Sprite2[] sprites = entitySprites;
        // draws the entities
        for (int i = entityCount - 1; i >= 0; i--) {
            if (entityPhase[i] == 0) {
                sprites = entitySprites;
            }
            x = entityX[i];
            y = entityY[i];
            screenX = x - cameraX;
            screenY = y - cameraY;
            action = entityAction[i];
            final byte mode = entityMode[i];
            if (inBounds(x, y)) {
                if (sprites == null) {
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!wer");
                }
                drawAnimation(g, sprites, entityFrame[i], screenX, screenY, entityDirection[i]);
                if (mode >= 2 && mode <= 6) {
                    drawAlertMark(g, x, y);
                }
                if (action == 9) {
                    actorSprites[160].draw(g, screenX, screenY, 0);
                }
                if (screenState == STATE_PLAYING) {
                    drawProgressBar(g, entityHealth[i], entityMaxHealth[i], screenX, screenY);
                }
            }
        }
    }

    final void drawSoftKeyLabels(final Graphics g) {
        selectFont(16);
        if (leftSoftKeyTextId >= 0) {
            drawString(g, getString(leftSoftKeyTextId), 2, screenHeight - 1, 36);
        }
        if (rightSoftKeyTextId >= 0) {
            drawString(g, getString(rightSoftKeyTextId), LayoutConstants.rightTextX, screenHeight - 1, 40);
        }
    }

    static final void drawBars(final Graphics g) {
        final boolean playing = screenState == STATE_PLAYING;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, 18);
        g.fillRect(0, (playing ? bottomBarY : screenHeight) - 18, SCREEN_WIDTH, 18);
        g.setColor(5465716);
        g.drawLine(0, 18, SCREEN_WIDTH, 18);
        g.drawLine(0, (playing ? bottomBarY : screenHeight) - 18, SCREEN_WIDTH, (playing ? bottomBarY : screenHeight) - 18);
    }

    final void render(final Graphics g) {
        g.setClip(0, 22, SCREEN_WIDTH, VIEW_HEIGHT);
        g.translate(0, 22);
        // screen shake
        g.translate(0, shakeTimer > 0 ? shakeOffset : 0);
        if (!dying || getRepaintedLast()) {
            paintView(g);
        }
        if (!dying || needsRedraw) {
            drawObjects(g, 0, leftColumnCount);
            if (doorOpen && hasDoor) {
                doorSprites[0].draw(g, doorX + 11 - cameraX, doorY + 33 - cameraY, 0);
            }
            drawCannon(g);
            drawEntities(g);
            drawEffects(g);
            drawObjects(g, leftColumnCount, objectEnd);
            if (aimActive && hasAimPoint()) {
                aimX = playerX + aimOffsets[1];
                aimY = playerY + aimOffsets[2];
                drawBeam(g, aimX - cameraX, aimY - cameraY, aimEndX - cameraX, aimEndY - cameraY, true);
            }
            if (introPhase == 0) {
                drawPlayer(g);
            }
            if (currentLevel != -1) {
                paintProjectiles(g);
            }
            needsRedraw = false;
        }
        if (dying) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            drawText(g, halfWidth, MENU_MARGIN, 17);
        }
        drawIndicators(g);

        g.translate(-g.getTranslateX(), -g.getTranslateY());
        setClipRegion(g);
    }

    static final void drawMenu(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int h = 0;
        for (int j = 1; j <= 4; h += menuItems[j].height,j++);
        // equal gaps between the menu items
        h = (bottomBarY - h) >> 2;
        int y = h;
        menuItems[0].draw(g, screenWidth >> 1, y, 0);
        for (int i = 1; i <= 4; i++) {
            menuItems[i].draw(g, screenWidth >> 1, y, 0);
            y += h + menuItems[i].height;
        }
    }

  static boolean fromPauseMenu;
  String[] soundPromptItems = new String[3];
  String[] mainMenuItems = new String[8];
  String[] difficultyItems = new String[3];
  String[] optionsItems = new String[9];
  String[] helpItems = new String[5];
  String[] gameItems = new String[10];
  String[] gameOverItems = new String[3];
  String[] altLabels = new String[3];
  int soundPromptSelection = 0;
  int mainMenuSelection = 0;
  int difficultySelection = 0;
  int optionsSelection = 0;
  int helpSelection = 0;
  int confirmDefault = 2;
  int gameSelection = 0;
  int gameOverSelection = 0;
  int languageSelection = 0;
  int pendingLanguage = 0;
  boolean needsRefresh = false;

  final void paintMenu(Graphics g, int y, int rightPadding, int itemCount) {
    selectFont(FONT_DEFAULT);
    int drawY = y - ((getTextHeight() * itemCount) >> 1);
    int x = screenWidth - rightPadding;
    if (needsRefresh || keyHandled) {
      beginKeyFrame();
      updateFlags();
      needsRefresh = false;
    }
    if (screenState == 22) {
      for (int j = 0; j < 3; j++) {
        requestRepaint();
        int pY = drawY;
        int pX = x;
        String item = difficultyItems[j];
        if (difficultySelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        difficultySelection--;
        if (difficultySelection < 0) {
          difficultySelection = 0;
        }
      }
      else if (downPressed) {
        difficultySelection++;
        if (difficultySelection > 2) {
          difficultySelection = 2;
        }
      }
      if (firePressed || leftSoftPressed) {
        difficulty = menuTable[difficultySelection + 27] & 0xff;
        screenState = 10;
        buildLevelSelect();
        return;
      }
      if (rightSoftPressed) {
        showMainMenu(true);
        rightSoftKeyTextId = 6;
        requestRepaint();
        needsRefresh = true;
      }
      return;
    }
    if (screenState == 6) {
      leftSoftKeyTextId = 87;
      rightSoftKeyTextId = 9;
      drawSoftKeyLabels(g);
      drawSoftKeyLabels(g);
      selectFont(FONT_DEFAULT);
      for (int j = 0; j < 5; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = gameItems[j];
        if (j == 2 && (!soundEnabled)) {
          item = altLabels[0];
        }
        if (gameSelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX + 10, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        gameSelection--;
        if (gameSelection < 0) {
          gameSelection = 0;
        }
      }
      else if (downPressed) {
        gameSelection++;
        if (gameSelection > 4) {
          gameSelection = 4;
        }
      } else if (firePressed || leftSoftPressed) {
        if (gameSelection == 0) {
          loadingScreen = false;
          screenState = STATE_PLAYING;
          requestRepaint();
          restoreBackup();
          return;
        }
        if (gameSelection == 1) {
          showPrompt(1024, 6, 512);
          return;
        }
        if (gameSelection == 2) {
          soundEnabled = !soundEnabled;
          if (!soundEnabled) {
            host.cancel(-1);
            return;
          }
          if (screenState == 7 || screenState == 99) {
            handleResume();
            return;
          }
        }
        else {
          if (gameSelection == 3) {
            showPrompt(69, 6, 7);
            return;
          }
          if (gameSelection == 4) {
            showPrompt(68, 6, 21);
            return;
          }
        }
      }
      return;
    }

    if (screenState == 99) {
      if (languageId >= 0L && languageId != 1L && languageId != 2L && languageId != 3L &&
          languageId != 4L && languageId != 5L && languageId != 6L) {
        g.setColor(0);
        g.fillRect(0, bottomBarY, SCREEN_WIDTH, 15);
        drawStatusBar(g);
        drawSoftKeyLabels(g);
        selectFont(FONT_DEFAULT);
        for (int j = 0; j < 4; j++) {
          requestRepaint();
          int pX = x;
          int pY = drawY;
          String item = optionsItems[j];
          if (j == 0 && (!soundEnabled)) {
            item = altLabels[0];
          }
          if (optionsSelection == j) {
            selectFont(FONT_DEFAULT);
            int barY = pY - 3;
            g.setColor(484538);
            g.drawLine(0, barY, screenWidth, barY);
            g.setColor(279954);
            g.fillRect(0, barY + 1, screenWidth, 11);
            g.setColor(329739);
            g.fillRect(0, barY + 11 + 1, screenWidth, 1);
          }
          drawString(g, item, pX, pY - 2, 24);
          drawY = pY + (lineHeight + 2);
          x = pX - 3;
        }
        if (upPressed) {
          optionsSelection--;
          if (optionsSelection < 0) {
            optionsSelection = 0;
          }
        }
        else if (downPressed) {
          optionsSelection++;
          if (optionsSelection > 3) {
            optionsSelection = 3;
          }
        } else if (firePressed || leftSoftPressed) {
          if (optionsSelection == 0) {
            soundEnabled = !soundEnabled;
            if (!soundEnabled) {
              host.cancel(-1);
            }
            else if (screenState == 7 || screenState == 99) {
              handleResume();
            }
            dirtyFlag = 2;
            return;
          }
          if (optionsSelection == 1) {
            screenState = 555;
            languageSelection = 0;
            return;
          }
          if (optionsSelection == 2) {
            showPrompt(70, 99, 99);
            requestRepaint();
            return;
          }
          if (optionsSelection == 3) {
            screenState = 7;
            requestRepaint();
            showMainMenu(true);
            return;
          }
        }
        else if (rightSoftPressed) {
          screenState = 7;
          requestRepaint();
          showMainMenu(true);
        }
        return;
      }

      g.setColor(0);
      g.fillRect(0, bottomBarY, SCREEN_WIDTH, 15);
      drawStatusBar(g);
      drawSoftKeyLabels(g);
      selectFont(FONT_DEFAULT);
      for (int j = 0; j < 3; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = optionsItems[j];
        if (j == 0 && (!soundEnabled)) {
          item = altLabels[0];
        }
        if (j == 1) {
          item = optionsItems[2];
        }
        if (j == 2) {
          item = optionsItems[3];
        }
        if (optionsSelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        optionsSelection--;
        if (optionsSelection < 0) {
          optionsSelection = 0;
        }
      }
      else if (downPressed) {
        optionsSelection++;
        if (optionsSelection > 2) {
          optionsSelection = 2;
        }
      } else if (firePressed || leftSoftPressed) {
        if (optionsSelection == 0) {
          soundEnabled = !soundEnabled;
          if (!soundEnabled) {
            host.cancel(-1);
          }
          else if (screenState == 7 || screenState == 99) {
            handleResume();
          }
          dirtyFlag = 2;
          return;
        }
        if (optionsSelection == 1) {
          showPrompt(70, 99, 99);
          requestRepaint();
          return;
        }
        if (optionsSelection == 2) {
          screenState = 7;
          requestRepaint();
          showMainMenu(true);
          return;
        }
      }
      else if (rightSoftPressed) {
        screenState = 7;
        requestRepaint();
        showMainMenu(true);
      }
      return;
    }

    if (screenState == 89) {
      for (int j = 0; j < 2; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = helpItems[j];
        if (helpSelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        helpSelection--;
        if (helpSelection < 0) {
          helpSelection = 0;
        }
      }
      else if (downPressed) {
        helpSelection++;
        if (helpSelection > 1) {
          helpSelection = 1;
        }
      } else if (firePressed || leftSoftPressed) {
        if (helpSelection == 0) {
          fromPauseMenu = false;
          leftSoftKeyTextId = -1;
          rightSoftKeyTextId = 9;
          screenState = 8;
          headerTextId = 20;
          setTextLines(howToPlayTextIds, howToPlayTextFlags);
          requestRepaint();
          return;
        }
        if (helpSelection == 1) {
          screenState = 7;
          requestRepaint();
          showMainMenu(true);
          return;
        }
      }
      else if (rightSoftPressed) {
        screenState = 7;
        requestRepaint();
        showMainMenu(true);
      }
      return;
    }

    if (screenState == 7) {
      for (int j = 0; j < 5; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = mainMenuItems[j];
        if (mainMenuSelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        mainMenuSelection--;
        if (mainMenuSelection < 0) {
          mainMenuSelection = 0;
        }
      }
      else if (downPressed) {
        mainMenuSelection++;
        if (mainMenuSelection > 4) {
          mainMenuSelection = 4;
        }
      } else if (firePressed || leftSoftPressed) {
        if (mainMenuSelection == 0) {
          screenState = 22;
          headerTextId = 14;
          selectMenuLine(27);
          if (difficulty == 17) {
            menuLine = 29;
            resumeTimer = delayFrames;
          }
          else if (difficulty == 16) {
            menuLine = 28;
            resumeTimer = delayFrames;
          }
          delayFrames = 70;
          rightSoftKeyTextId = 9;
          requestRepaint();
          difficultySelection = 0;
          return;
        }
        if (mainMenuSelection == 1) {
          screenState = 99;
          optionsSelection = 0;
          delayFrames = 95;
          return;
        }
        if (mainMenuSelection == 2) {
          screenState = 89;
          helpSelection = 0;
          confirmDefault = 2;
          delayFrames = 65;
          return;
        }
        if (mainMenuSelection == 3) {
          leftSoftKeyTextId = -1;
          rightSoftKeyTextId = 9;
          screenState = 9;
          headerTextId = 5;
          setTextLines(aboutTextIds, aboutTextFlags);
          requestRepaint();
          return;
        }
        if (mainMenuSelection == 4) {
          showPrompt(68, 7, 21);
          return;
        }
      }
      else if (rightSoftPressed) {
        showPrompt(68, 7, 21);
        return;
      }
      return;
    }

    if (screenState == 555) {
      g.setColor(0);
      g.fillRect(0, bottomBarY, SCREEN_WIDTH, 15);
      drawStatusBar(g);
      drawSoftKeyLabels(g);
      selectFont(FONT_DEFAULT);
      for (int j = 0; j < languageCount; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = languageNames[j];
        if (languageSelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        languageSelection--;
        if (languageSelection < 0) {
          languageSelection = 0;
        }
      }
      else if (downPressed) {
        languageSelection++;
        if (languageSelection > languageCount - 1) {
          languageSelection = languageCount - 1;
        }
      } else if (firePressed || leftSoftPressed) {
        String suffix = languageNames[languageSelection].charAt(1) + ".utf";
        String filename = languageNames[languageSelection].charAt(0) + suffix;
        if (languageSelection == 0) {
          loadMenuStrings(filename);
          screenState = 99;
          languageIndex = 1;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 1) {
          loadMenuStrings(filename);
          screenState = 99;
          languageIndex = 2;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 2) {
          loadMenuStrings(filename);
          screenState = 99;
          languageIndex = 3;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 3) {
          loadMenuStrings(filename);
          screenState = 99;
          languageIndex = 4;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 4) {
          loadMenuStrings(filename);
          screenState = 99;
          languageIndex = 5;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 5) {
          loadMenuStrings(filename);
          screenState = 99;
          languageIndex = 6;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
      }
      else if (rightSoftPressed) {
        screenState = 99;
        requestRepaint();
      }
      return;
    }

    if (screenState == 444) {
      g.setColor(0);
      g.fillRect(0, bottomBarY, SCREEN_WIDTH, 15);
      drawSoftKeyLabels(g);
      selectFont(FONT_DEFAULT);
      for (int j = 0; j < languageCount; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = languageNames[j];
        if (pendingLanguage == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        pendingLanguage--;
        if (pendingLanguage < 0) {
          pendingLanguage = 0;
        }
      }
      else if (downPressed) {
        pendingLanguage++;
        if (pendingLanguage > languageCount - 1) {
          pendingLanguage = languageCount - 1;
        }
      } else if (firePressed || leftSoftPressed) {
        String suffix = languageNames[pendingLanguage].charAt(1) + ".utf";
        String filename = languageNames[pendingLanguage].charAt(0) + suffix;
        if (pendingLanguage == 0) {
          loadMenuStrings(filename);
          screenState = 6;
          languageIndex = 1;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 1) {
          loadMenuStrings(filename);
          screenState = 6;
          languageIndex = 2;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 2) {
          loadMenuStrings(filename);
          screenState = 6;
          languageIndex = 3;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 3) {
          loadMenuStrings(filename);
          screenState = 6;
          languageIndex = 4;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 4) {
          loadMenuStrings(filename);
          screenState = 6;
          languageIndex = 5;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 5) {
          loadMenuStrings(filename);
          screenState = 6;
          languageIndex = 6;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
      }
      else if (rightSoftPressed) {
        screenState = 6;
        requestRepaint();
      }
      return;
    }

    if (screenState == 19) {
      for (int j = 0; j < 3; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = gameOverItems[j];
        if (gameOverSelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX + 10, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        gameOverSelection--;
        if (gameOverSelection < 0) {
          gameOverSelection = 0;
        }
      }
      else if (downPressed) {
        gameOverSelection++;
        if (gameOverSelection > 2) {
          gameOverSelection = 2;
        }
      }
      return;
    }

    if (screenState == -5) {
      g.setColor(0);
      g.fillRect(0, bottomBarY, SCREEN_WIDTH, 15);
      drawStatusBar(g);
      drawSoftKeyLabels(g);
      selectFont(FONT_DEFAULT);
      for (int j = 0; j < languageCount; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = languageNames[j];
        if (languageSelection == j) {
          selectFont(FONT_DEFAULT);
          int barY = pY - 3;
          g.setColor(484538);
          g.drawLine(0, barY, screenWidth, barY);
          g.setColor(279954);
          g.fillRect(0, barY + 1, screenWidth, 11);
          g.setColor(329739);
          g.fillRect(0, barY + 11 + 1, screenWidth, 1);
        }
        drawString(g, item, pX, pY - 2, 24);
        drawY = pY + (lineHeight + 2);
        x = pX - 3;
      }
      if (upPressed) {
        languageSelection--;
        if (languageSelection < 0) {
          languageSelection = 0;
        }
      }
      else if (downPressed) {
        languageSelection++;
        if (languageSelection > languageCount - 1) {
          languageSelection = languageCount - 1;
        }
      } else if (firePressed || leftSoftPressed) {
        // the language file is named after the first two letters of the language name
        String suffix = languageNames[languageSelection].charAt(1) + ".utf";
        String filename = languageNames[languageSelection].charAt(0) + suffix;
        headerTextId = 25; // the sound prompt comes next: its question is the title
        if (languageSelection == 0) {
          loadMenuStrings(filename);
          setLanguageChosen(true);
          screenState = STATE_SOUND_PROMPT;
          languageIndex = 1;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 1) {
          loadMenuStrings(filename);
          setLanguageChosen(true);
          screenState = STATE_SOUND_PROMPT;
          languageIndex = 2;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 2) {
          loadMenuStrings(filename);
          setLanguageChosen(true);
          screenState = STATE_SOUND_PROMPT;
          languageIndex = 3;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 3) {
          loadMenuStrings(filename);
          setLanguageChosen(true);
          screenState = STATE_SOUND_PROMPT;
          languageIndex = 4;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 4) {
          loadMenuStrings(filename);
          setLanguageChosen(true);
          screenState = STATE_SOUND_PROMPT;
          languageIndex = 5;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 5) {
          loadMenuStrings(filename);
          setLanguageChosen(true);
          screenState = STATE_SOUND_PROMPT;
          languageIndex = 6;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
      }
      return;
    }

    if (screenState != STATE_SOUND_PROMPT) {
      return;
    }
    rightSoftKeyTextId = 6;
    for (int j = 0; j < 2; j++) {
      requestRepaint();
      int pX = x;
      int pY = drawY;
      String item = soundPromptItems[j];
      if (soundPromptSelection == j) {
        int barY = pY - 3;
        g.setColor(484538);
        g.drawLine(0, barY, screenWidth, barY);
        g.setColor(279954);
        g.fillRect(0, barY + 1, screenWidth, 11);
        g.setColor(329739);
        g.fillRect(0, barY + 11 + 1, screenWidth, 1);
      }
      drawString(g, item, pX, pY - 2, 24);
      drawY = pY + (lineHeight + 2);
      x = pX - 3;
    }
    if (upPressed) {
      soundPromptSelection--;
      if (soundPromptSelection < 0) {
        soundPromptSelection = 0;
      }
      soundEnabled = true;
      return;
    }
    if (downPressed) {
      soundPromptSelection++;
      if (soundPromptSelection > 1) {
        soundPromptSelection = 1;
      }
      soundEnabled = false;
      return;
    }
    if (firePressed || leftSoftPressed) {
      soundEnabled = !soundEnabled;
      requestRepaint();
      if (!soundEnabled) {
        host.cancel(-1);
        return;
      }
      if (screenState == 7) {
        handleResume();
        return;
      }
    }
    else if (rightSoftPressed) {
      showPrompt(68, 7, 21);
    }
  }

  static final void paintStub(Graphics g) {}

    static final int doubleWidth = GameScreen.SCREEN_WIDTH << 1;
    static final int doubleBarY = GameScreen.bottomBarY << 1;
    static boolean showEndMessage;
    static int endMessageId;
    static int selectedLevel = 1;
    static boolean effectActive;
    static int effectTimer;
    static boolean animateSprite;
    static int probeCell;
    static boolean cameraLocked;
    static boolean cameraFrozen;
    static SoundPlayer soundPlayer;
    static final int MAX_SPAWNS = 4;
    static boolean exiting = false;
    static int pauseTimer = 0;
    static boolean holdActive;
    static boolean redrawStatus;
    static boolean redrawWorld;
    static boolean redrawItems;
    static boolean redrawOverlay;
    static int drawnState;
    static boolean fullRepaint;
    static final int[] END_MESSAGE_TEXT_IDS = {-3};
    static final byte[] END_MESSAGE_TEXT_FLAGS = {17};
    static int introFrames = 30;
    static Image scratchImage;
    static Graphics scratchGraphics;
    static boolean pageShown;
    boolean keyHandled = false;

    public final void update() {
        frameTicks = getFrameTime();
        gameTime += frameTicks;
        beginKeyFrame();
        updateFlags();
        keyHandled = false;
        if (pauseOverlay && ignoreKey) {
            ignoreKey = false;
            pauseOverlay = false;
            if (soundEnabled) {
                handleResume();
            }
            requestRepaint();
            return;
        }
        if (dirtyFlag > 0) {
            if (dirtyFlag == 1) {
                saveGameData();
                requestRepaint();
            } else if (dirtyFlag == 2) {
                saveSettings();
                requestRepaint();
            } else if (dirtyFlag == 3) {
                resetGameData();
                blackSuit = false;
                saveGameData();
                headerTextId = 4;
                rightSoftKeyTextId = 9;
                leftSoftKeyTextId = 87;
                screenState = 99;
                requestRepaint();
            } else if (dirtyFlag == 4) {
                resetForState(levelId);
                dirtyFlag = -1;
                return;
            }
            dirtyFlag = -1;
        }
        if (showEndMessage) {
            showEndMessage = false;
            screenState = 24;
            loadingScreen = true;
            labels[0] = getString(endMessageId);
            if (soundPlayer != null) {
                soundPlayer.play(-1);
            }
            centerText = false;
            layoutText(END_MESSAGE_TEXT_IDS, END_MESSAGE_TEXT_FLAGS, 0, 0, screenWidth, screenHeight, true, true, 16776960);
            leftSoftKeyTextId = 6;
            rightSoftKeyTextId = -1;
            requestRepaint();
        }
        if (exiting || screenChanged) {
            pauseTimer -= frameTicks;
            if (screenChanged) {
                exiting = true;
                screenChanged = false;
                requestRepaint();
            } else if (exiting) {
                exiting = false;
                screenChanged = false;
                levelPhase = 1;
                requestRepaint();
                return;
            }
        }
        switch (screenState) {
            case -5: {
                updateMenuSelection();
                rightSoftKeyTextId = -8;
                leftSoftKeyTextId = 87;
                break;
            }
            case 0: {
                menuItems = loadFrames(1031);
                countdown = 2000;
                screenState++;
                menuStyle = 2;
                stateTimer = 0;
                requestRepaint();
                if (loadRecord(2)) {
                    loadSettings();
                } else {
                    resetSettings();
                }
                if (loadRecord(1)) {
                    loadGameData();
                } else {
                    resetGameData();
                }
                break;
            }
            case 1: {
                levelId = 1;
                screenState = 20;
                updateTimer();
                break;
            }
            case 2:
                updateTimer();
                break;
            case STATE_SOUND_PROMPT: {
                updateMenuSelection();
                handleInput();
                break;
            }
            case 6: {
                updateMenuSelection();
                handleInput();
                break;
            }
            case 7:
                updateMenuSelection();
                break;
            case 8: {
                pageShown = false;
                if (upHeld) {
                    startScroll(true, 0);
                } else if (downHeld) {
                    startScroll(false, 0);
                }
                scrollTick();
                if (rightSoftPressed) {
                    clearLines();
                    if (fromPauseMenu) {
                        showPauseMenu(false);
                    } else {
                        headerTextId = 3;
                        screenState = 89;
                        requestRepaint();
                        keyHandled = true;
                    }
                }
                break;
            }
            case 9: {
                pageShown = false;
                if (upHeld) {
                    startScroll(true, 0);
                } else if (downHeld) {
                    startScroll(false, 0);
                }
                scrollTick();
                if (rightSoftPressed) {
                    clearLines();
                    if (fromPauseMenu) {
                        showPauseMenu(false);
                    } else {
                        screenState = 7;
                        showMainMenu(true);
                        requestRepaint();
                        keyHandled = true;
                    }
                }
                break;
            }
            case 10: {
                animateArrows();
                int changed = 0;
                if (leftPressed && currentLevel > 1) {
                    currentLevel--;
                    changed = 1;
                } else if (rightPressed && currentLevel < unlockedLevels) {
                    currentLevel++;
                    changed = 1;
                } else if (firePressed || leftSoftPressed) {
                    blackSuit = currentLevel != 1 && currentLevel != 2 && currentLevel != 3;
                    resetGame(true);
                } else if (rightSoftPressed) {
                    screenState = 22;
                    headerTextId = 14;
                    leftSoftKeyTextId = 87;
                    rightSoftKeyTextId = 9;
                    requestRepaint();
                    keyHandled = true;
                }
                if (changed != 0) {
                    leftSoftKeyTextId = levelScores[currentLevel - 1] > 0 ? 53 : 64;
                    labels[0] = getString(219 + (currentLevel - 1));
                    if (levelScores[currentLevel - 1] > 0) {
                        clearTextBuffer();
                        textBuffer.append(getString(32)).append(String.valueOf(levelScores[currentLevel - 1]));
                        labels[1] = textBuffer.toString();
                    } else {
                        labels[1] = getString(140);
                    }
                    centerText = false;
                    layoutText(levelSelectTextIds, levelSelectTextFlags, LayoutConstants.panelX - 6, (screenHeight >> 1) - 10, 88, 60, false, false, 0);
                    requestRepaint();
                }
                break;
            }
            case 13: {
                if (!firePressed && !leftSoftPressed) {
                    if (rightSoftPressed) {
                        if (levelId == 99 && menuStyle == 99) {
                            screenState = 99;
                            requestRepaint();
                            rightSoftKeyTextId = 9;
                            keyHandled = true;
                        } else if (levelId == 7 && menuStyle == 21) {
                            screenState = 7;
                            showMainMenu(true);
                            requestRepaint();
                            keyHandled = true;
                        } else if (levelId == 7 && menuStyle == 785) {
                            screenState = 7;
                            showMainMenu(true);
                            requestRepaint();
                            keyHandled = true;
                        } else {
                            headerTextId = 4;
                            onAction(levelId);
                            keyHandled = true;
                        }
                    }
                } else if ((levelId == 6 || levelId == 19) && menuStyle == 7) {
                    enterScreen(levelId, 7, false);
                    selectMenuLine(0);
                    leftSoftKeyTextId = 87;
                    rightSoftKeyTextId = 6;
                } else if (levelId == 99 && menuStyle == 99) {
                    dirtyFlag = 3;
                } else if (levelId == 6 && menuStyle == 512) {
                    selectedLevel = currentLevel;
                    enterScreen(6, 17, false);
                    requestRepaint();
                } else if (levelId == 7 && menuStyle == 785) {
                    screenState = 785;
                } else {
                    onAction(menuStyle);
                }
                break;
            }
            case 16: {
                if (isActive) {
                    showHelp();
                    isActive = false;
                } else {
                    introPhase = 0;
                    selectedLevel = currentLevel;
                    enterScreen(16, 17, true);
                }
                requestRepaint();
                break;
            }
            case STATE_PLAYING: {
                if (dying || !rightSoftPressed) {
                    if (effectActive) {
                        effectTimer -= frameTicks;
                        if (effectTimer < 0) {
                            effectTimer = 0;
                            effectActive = false;
                        }
                    }
                    if (shakeTimer > 0) {
                        shakeTimer -= frameTicks;
                        shakeOffset = (shakeTimer >> 7 & 1) == 0 ? 2 : -2;
                    }
                    if (holdActive) {
                        cacheCount -= frameTicks;
                        if (cacheCount < 0) {
                            holdActive = false;
                        }
                    } else if (dying) {
                        dyingTimer -= frameTicks;
                        if (dyingTimer < 0) {
                            showGameOver(true);
                        }
                    } else {
                        elapsed += frameTicks;
                        if (webBallFlying) {
                            updateWebBall();
                        }
                        updateObjects();
                        updatePlayer();
                        updateProjectiles();
                        updateEntities();
                        if (cameraLocked) {
                            smoothCamera = false;
                            followTarget(playerX, playerY);
                        } else if (!cameraFrozen) {
                            smoothCamera = true;
                            if (crawling) {
                                if (playerAction != 2 && playerAction != 0 || onCeiling) {
                                    followTarget(hitX + hitHalfW, hitY + hitHalfH);
                                } else {
                                    followTarget(playerX + (playerFacingRight ? 22 : -22), playerY);
                                }
                            } else {
                                followTarget(playerX + (playerFacingRight ? 22 : -22), playerY);
                            }
                        }
                        updateCamera();
                        if (currentLevel == 1) {
                            doorOpen = true;
                        } else {
                            doorOpen = entityCount <= 0;
                        }
                        if (doorOpen && hasDoor) {
                            addOffscreenIndicator(doorX + 11, doorY + 16);
                            if (boxesOverlap(hitX, hitY, hitW, hitH, doorX, doorY, 22, 33)) {
                                exitReached = true;
                                finishLevel();
                            }
                        }
                        redrawWorld = true;
                    }
                } else {
                    backupState();
                    gameSelection = 0;
                    restartLevel();
                    requestRepaint();
                    rightSoftKeyTextId = 9;
                    leftSoftKeyTextId = 87;
                    screenState = 6;
                }
                break;
            }
            case 18: {
                if (firePressed || leftSoftPressed) {
                    enterScreen(18, selectedLevel == 7 ? 7 : 10, false);
                    selectMenuLine(0);
                    leftSoftKeyTextId = 87;
                    rightSoftKeyTextId = 6;
                } else if (rightSoftPressed) {
                    enterScreen(18, 7, false);
                    selectMenuLine(0);
                    leftSoftKeyTextId = 87;
                    rightSoftKeyTextId = 6;
                }
                requestRepaint();
                break;
            }
            case 19: {
                updateMenuSelection();
                handleInput();
                break;
            }
            case 20: {
                if (stateTimer < 16) {
                    loadResourcesForState(menuStyle);
                } else {
                    stateTimer++;
                    if (waitForKey) {
                        if (firePressed) {
                            leaveScreen();
                        }
                    } else {
                        leaveScreen();
                    }
                }
                break;
            }
            case 21:
                setPauseState(STATE_EXIT);
                break;
            case 22:
                updateMenuSelection();
                break;
            case 23: {
                if (firePressed || leftSoftPressed) {
                    enterScreen(23, 7, false);
                    selectMenuLine(0);
                    leftSoftKeyTextId = 87;
                    rightSoftKeyTextId = 6;
                }
                break;
            }
            case 24: {
                if (leftSoftPressed) {
                    setPauseState(STATE_EXIT);
                }
                break;
            }
            case 89: {
                updateMenuSelection();
                rightSoftKeyTextId = 9;
                leftSoftKeyTextId = 87;
                break;
            }
            case 99: {
                updateMenuSelection();
                rightSoftKeyTextId = 9;
                leftSoftKeyTextId = 87;
                break;
            }
            case 444: {
                updateMenuSelection();
                rightSoftKeyTextId = 9;
                leftSoftKeyTextId = 87;
                break;
            }
            case 420: {
                if (introFrames > 0) {
                    introFrames--;
                } else {
                    screenState = 7;
                    endImage = null;
                }
                delayFrames = 70;
                break;
            }
            case 555: {
                updateMenuSelection();
                rightSoftKeyTextId = 9;
                leftSoftKeyTextId = 87;
                break;
            }
        }
    }

    public final void onInput(int key) {
    }

    public final void drawGradientStrip(Graphics graphics, int x, int y, int type) {
        int top = 0;
        int height = 0;
        if (type == 4) {
            height = 10;
        } else if (type == 1) {
            height = 124;
            if (scratchImage == null) {
                scratchImage = Image.createImage(4, height);
                scratchGraphics = scratchImage.getGraphics();
                int topColor = blackSuit ? 0xB22 : 0x220000;
                int middleColor = blackSuit ? 0x4E4E6A : 0xB80000;
                int bottomColor = blackSuit ? 0xB22 : 0x220000;
                drawGradient(scratchGraphics, 0, top, 4, height >> 1, topColor, middleColor);
                drawGradient(scratchGraphics, 0, height >> 1, 4, height >> 1, middleColor, bottomColor);
            }
        } else if (type == 2) {
            height = 5;
        } else if (type == 3) {
            height = 70;
        }
        if (scratchImage == null && type != 1) {
            scratchImage = Image.createImage(4, height);
            scratchGraphics = scratchImage.getGraphics();
            drawGradient(scratchGraphics, 0, top, 4, height, 0, 4612746);
        }
        drawImageClipped(scratchImage, 0, top, 4, height, graphics, x, y);
    }

    public final void renderFrame(Graphics graphics) {
        drawnState = screenState;
        if (screenChanged) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        if (dirtyFlag > 0) {
            if (dirtyFlag == 3) {
                if (!loadingScreen) {
                    loadingScreen = true;
                }
                graphics.setColor(0);
                graphics.fillRect(0, bottomBarY, SCREEN_WIDTH, 15);
                selectFont(16);
                drawString(graphics, getString(36), screenWidth >> 1, screenHeight - 5, 33);
            }
            return;
        }
        switch (screenState) {
            case -5: {
                drawFrame(graphics);
                headerTextId = 4;
                drawTitleBar(graphics, false);
                drawStatusBar(graphics);
                drawSoftKeyLabels(graphics);
                paintMenu(graphics, barMidY, 7, 5);
                break;
            }
            case 1: {
                if (getRepaintedLast()) {
                    drawMenu(graphics);
                }
                break;
            }
            case 2: {
                if (getRepaintedLast()) {
                    graphics.drawImage(backgroundImage, screenWidth - backgroundImage.getWidth() >> 1, screenHeight - backgroundImage.getHeight() >> 1, 20);
                }
                break;
            }
            case STATE_SOUND_PROMPT: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, false);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                }
                paintMenu(graphics, barMidY, 20, 2);
                break;
            }
            case 6: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, true);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                }
                paintMenu(graphics, barMidY, 20, 6);
                break;
            }
            case 7: {
                fullRepaint = false;
                if (getRepaintedLast()) {
                    if (menuTopLine == 6 || menuTopLine == 12) {
                        drawFrame(graphics);
                        drawTitleBar(graphics, false);
                    } else {
                        drawFrame(graphics);
                        headerTextId = 46;
                        drawTitleBar(graphics, false);
                    }
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                }
                paintMenu(graphics, LayoutConstants.menuY, 7, 5);
                break;
            }
            case 8: case 9: case 13: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, false);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                    drawText(graphics);
                }
                break;
            }
            case 10: {
                if (getRepaintedLast()) {
                    clearPlayArea(graphics, 10);
                    for (int x = 0; x < screenWidth; x += STRIPE_STEP) {
                        drawGradientStrip(graphics, x, bottomBarY - 10, 4);
                    }
                    drawTitleBar(graphics, false);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                    drawLevelSelect(graphics);
                    drawText(graphics);
                }
                graphics.setColor(0);
                graphics.fillRect(-5, LayoutConstants.centerY - 10, 25, 20);
                graphics.fillRect(LayoutConstants.rightEdge - 15, LayoutConstants.centerY - 10, 25, 20);
                drawLevelArrows(graphics, currentLevel > 1, currentLevel < unlockedLevels);
                break;
            }
            case 16: {
                if (getRepaintedLast()) {
                    drawBorders(graphics);
                    drawTitle(graphics);
                    drawBars(graphics);
                    drawSoftKeyLabels(graphics);
                }
                break;
            }
            case STATE_PLAYING: {
                needsRefresh = false;
                if (getRepaintedLast()) {
                    redrawStatus = true;
                    redrawWorld = true;
                    redrawItems = true;
                    redrawOverlay = true;
                    headerTextId = 46;
                    drawTitleBar(graphics, false);
                }
                if (redrawWorld) {
                    render(graphics);
                    if (introPhase == 0) {
                    }
                }
                if (redrawStatus) {
                    drawStatusBar(graphics);
                    drawEnergyBar(graphics);
                }
                if (showHud) {
                    graphics.setColor(0);
                    graphics.fillRect(0, bottomBarY - 55, SCREEN_WIDTH, 52);
                    graphics.setColor(8421504);
                    graphics.drawLine(0, bottomBarY - 55, SCREEN_WIDTH, bottomBarY - 55);
                    drawText(graphics);
                }
                break;
            }
            case 18: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, false);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                } else {
                    drawFrame(graphics);
                }
                drawHud(graphics);
                break;
            }
            case 19: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, true);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                }
                paintMenu(graphics, barMidY, 25, 3);
                break;
            }
            case 20: {
                if (getRepaintedLast()) {
                    switch (levelId) {
                        case 1:
                            drawMenu(graphics);
                            break;
                        case 13: case 23: {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            break;
                        }
                        case 16: {
                            drawBorders(graphics);
                            drawTitle(graphics);
                            drawBars(graphics);
                            break;
                        }
                        case 6: case 19: {
                            drawFrame(graphics);
                            drawTitleBar(graphics, true);
                            drawStatusBar(graphics);
                            drawSoftKeyLabels(graphics);
                            if (levelId == 6) {
                                paintMenu(graphics, barMidY, 20, 6);
                            } else {
                                paintMenu(graphics, barMidY, 25, 3);
                            }
                            break;
                        }
                        case 18: {
                            drawFrame(graphics);
                            drawTitleBar(graphics, false);
                            drawHud(graphics);
                            break;
                        }
                    }
                }
                if (stateTimer <= 16) {
                    graphics.setColor(0);
                    graphics.fillRect(0, screenHeight - 15, screenWidth, 15);
                    drawMeter(graphics, stateTimer, 16, true);
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(0, screenHeight - 15, screenWidth, 15);
                    selectFont(16);
                    if (waitForKey && (gameTime & 512) != 0) {
                        graphics.setColor(0xFFFFFF);
                        drawString(graphics, getString(63), halfWidth, bottomBarY + 5, 17);
                    }
                }
                break;
            }
            case 22: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, false);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                }
                paintMenu(graphics, barMidY, 20, 3);
                break;
            }
            case 23: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, false);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                    drawText(graphics);
                }
                break;
            }
            case 24: {
                if (getRepaintedLast()) {
                    graphics.setColor(255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawText(graphics);
                    drawSoftKeyLabels(graphics);
                }
                break;
            }
            case 40: {
                if (getRepaintedLast()) {
                    drawFrame(graphics);
                    drawTitleBar(graphics, false);
                    drawStatusBar(graphics);
                    drawSoftKeyLabels(graphics);
                }
                break;
            }
            case 89: {
                drawFrame(graphics);
                headerTextId = 3;
                drawTitleBar(graphics, false);
                drawStatusBar(graphics);
                drawSoftKeyLabels(graphics);
                paintMenu(graphics, barMidY, 7, 3);
                break;
            }
            case 99: {
                drawFrame(graphics);
                headerTextId = 4;
                drawTitleBar(graphics, false);
                drawStatusBar(graphics);
                drawSoftKeyLabels(graphics);
                paintMenu(graphics, barMidY, 7, 5);
                break;
            }
            case 444: {
                drawFrame(graphics);
                headerTextId = 4;
                drawTitleBar(graphics, false);
                drawStatusBar(graphics);
                drawSoftKeyLabels(graphics);
                paintMenu(graphics, barMidY, 7, 5);
                break;
            }
            case 420: {
                if (endImage != null) {
                    graphics.drawImage(endImage, 0, 0, 0);
                }
                break;
            }
            case 555: {
                drawFrame(graphics);
                headerTextId = 4;
                drawTitleBar(graphics, false);
                drawStatusBar(graphics);
                drawSoftKeyLabels(graphics);
                paintMenu(graphics, barMidY, 7, 5);
                break;
            }
            case 785: {
                try {
                    if (midlet.getAppProperty("GetGamesLink") != null) {
                        midlet.getAppProperty("GetGamesLink");
                    }
                } catch (Exception exception) {
                }
                setPauseState(STATE_EXIT);
                break;
            }
        }
        if (exiting) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            requestRepaint();
        }
        scratchGraphics = null;
        scratchImage = null;
    }

    static void drawMeter(Graphics graphics, int level, int maxLevel, boolean filled) {
        int segHeight = 4;
        int segWidth = 3;
        int gap = 1;
        int boxHeight = (gap << 1) + segHeight - 1;
        int boxY = bottomBarY + 6;
        int boxWidth = (segWidth * maxLevel) + ((maxLevel + 1) * gap) - 1;
        int boxX = screenWidth - boxWidth >> 1;
        graphics.setColor(-16777216);
        graphics.fillRect(boxX - 1, boxY - 1, boxWidth + 3, boxHeight + 3);
        graphics.setColor(blackSuit ? 10329549 : 16731469);
        graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
        graphics.setColor(blackSuit ? 0x40 : 0x400000);
        int segY = boxY + gap;
        int segX = boxX + gap;
        if (filled) {
            int filledColor = blackSuit ? 10329549 : 16731469;
            for (int k = 0; k < level; k++) {
                graphics.setColor(filledColor);
                graphics.fillRect(segX, segY, segWidth, segHeight);
                segX += segWidth + gap;
            }
        }
        graphics.setColor(0);
        for (int segment = filled ? level : 0; segment < maxLevel; segment++) {
            if (!filled) {
                if (segment == level) {
                    graphics.setColor(0x400000);
                } else {
                    graphics.setColor(0);
                }
            }
            graphics.fillRect(segX, segY, segWidth, segHeight);
            segX += segWidth + gap;
        }
    }

    static int scanTiles(int x, int y, int dx, int dy, int mask, boolean horizontal, boolean forward, int range) {
        range--;
        int maxStep = Math.max(Math.abs(dx), Math.abs(dy));
        int steps = 2;
        int shift = 1;
        while (maxStep > 11) {
            dx >>= 1;
            dy >>= 1;
            steps += shift;
            shift <<= 1;
            maxStep = Math.max(Math.abs(dx), Math.abs(dy));
        }
        for (int step = steps; step > 0; step--) {
            probeCell = tileAt(x, y);
            int limit = horizontal ? tileTop : tileLeft;
            int endCell = horizontal ? tileAt(x + (forward ? range : -range), y) + (forward ? 1 : -1) : tileAt(x, y + (forward ? range : -range)) + (forward ? mapWidth : -mapWidth);
            while (probeCell != endCell) {
                if ((tileData[probeCell] & mask) > 0) {
                    return limit;
                }
                if (forward) {
                    if (horizontal) {
                        probeCell++;
                        tileLeft += 11;
                    } else {
                        probeCell += mapWidth;
                        tileTop += 11;
                    }
                } else if (horizontal) {
                    probeCell--;
                    tileLeft -= 11;
                } else {
                    probeCell -= mapWidth;
                    tileTop -= 11;
                }
                if (probeCell >= tileData.length) {
                    return -1;
                }
            }
            x += dx;
            y += dy;
        }
        return -1;
    }

    static boolean rangesOverlap(int a, int b, int x, int start, int y0, int len, int ext) {
        int min = Math.min(a, b);
        int max = Math.max(a, b);
        int end = start + len;
        return ((start < min || start > max) && (end < min || end > max)) ? false : (x >= y0 && x <= y0 + ext);
    }

    static boolean boxesOverlap(int x, int y, int w, int h, int ox, int oy, int ow, int oh) {
        return x + w >= ox && x <= ox + ow && y <= oy + oh && y + h >= oy;
    }

    static boolean inView(int x, int y, int w, int h) {
        return x + w >= cameraX && x <= cameraX + SCREEN_WIDTH && y + h >= cameraY && y <= cameraY + bottomBarY;
    }

    static boolean inBounds(int x, int y) {
        return x >= boundsX && x <= boundsX + doubleWidth && y >= boundsY && y <= boundsY + doubleBarY;
    }

    static int tileAt(int x, int y) {
        // (v * 5958) >> 16 approximates v / 11, the tile size in pixels
        int col = x > 0 ? (x * 5958) >> 16 : 0;
        int row = y > 0 ? (y * 5958) >> 16 : 0;
        int index = (row * mapWidth) + col;
        if (index >= tileData.length) {
            index = 0;
        }
        tileLeft = col * 11;
        tileTop = row * 11;
        return col < mapWidth && row < mapHeightTiles ? index : 0;
    }

    // Text layout and scrolling, level data loading, entry setup, bit reading, input handling and string loading.
    static int levelEntityCapacity;
    static int mapWidthPixels;
    static int bottomLimit;
    static int spareCounter;
    static boolean hasEntries;
    static int entryTotal;
    static int cursorId;
    static int textBottom;
    static Sprite2[] fontGlyphs;
    static String[] lineText;
    static byte[] lineFlags;
    static int lineTotal;
    static boolean useColor = false;
    static boolean scrollingBackup;
    static int firstLine;
    static int scrollPos;
    static int scrollTarget;
    static int scrollMax;
    static int totalHeight;
    static int areaX;
    static int areaY;
    static int areaWidth;
    static int areaHeight;
    static boolean showScrollbar;
    static int textColor;
    static int scrollbarThumb;
    static String[] lineTextBackup;
    static byte[] lineFlagsBackup;
    static int lineTotalBackup;
    static boolean useColorBackup = false;
    static boolean scrollingBackup2;
    static boolean scrollingBackup3;
    static int lineHeightBackup;
    static int scrollPosBackup;
    static int scrollTargetBackup;
    static int scrollMaxBackup;
    static int totalHeightBackup;
    static int areaXBackup;
    static int areaYBackup;
    static int areaWidthBackup;
    static int areaHeightBackup;
    static boolean centerTextBackup;
    static int[] tileValues;
    int orderKeyBits;
    boolean isFlipped = false;
    static short[] orderKeys;
    static short[] orderX;
    static short[] orderY;
    static int orderCount;
    static int orderMid;
    static int orderLeft;
    static int orderLeftEnd;
    static int orderRight;
    static int orderRightEnd;
    static int leftAdded;
    static int leftEndAdded;
    static int rightEndAdded;
    static short[] chainX;
    static short[] chainY;
    static byte[] chainFlags;
    static byte[] dataBytes;
    static int dataPos;
    static int bitBuffer;
    static int bitsLeft;
    static boolean needsRedraw2 = false;
    static boolean debugFlag = false;
    static int inputStep;
    static boolean exitPending;
    static final int[] inputMasks = new int[]{0x2000000, 131072, 131072};

    // Saves the current text screen state so it can be restored later.
    void backupState() {
        lineTextBackup = lineText;
        lineFlagsBackup = lineFlags;
        useColorBackup = useColor;
        scrollingBackup2 = scrolling;
        scrollingBackup3 = scrollingBackup;
        lineHeightBackup = lineHeight;
        scrollPosBackup = scrollPos;
        scrollTargetBackup = scrollTarget;
        scrollMaxBackup = scrollMax;
        totalHeightBackup = totalHeight;
        areaXBackup = areaX;
        areaYBackup = areaY;
        areaWidthBackup = areaWidth;
        areaHeightBackup = areaHeight;
        centerTextBackup = centerText;
        lineTotalBackup = lineTotal;
        flagX = true;
    }

    void restoreBackup() {
        lineText = lineTextBackup;
        lineFlags = lineFlagsBackup;
        useColor = useColorBackup;
        scrolling = scrollingBackup2;
        scrollingBackup = scrollingBackup3;
        lineHeight = lineHeightBackup;
        scrollPos = scrollPosBackup;
        scrollTarget = scrollTargetBackup;
        scrollMax = scrollMaxBackup;
        totalHeight = totalHeightBackup;
        areaX = areaXBackup;
        areaY = areaYBackup;
        areaWidth = areaWidthBackup;
        areaHeight = areaHeightBackup;
        centerText = centerTextBackup;
        lineTotal = lineTotalBackup;
        flagX = false;
    }

    void setTextLines(int[] textIds, byte[] textFlags) {
        centerText = false;
        this.layoutText(textIds, textFlags, LayoutConstants.textLeft, 25, 100, screenHeight - 15 - 20 - 10, false, true, 328992);
    }

    final void tickScroll() {
        scrolling = false;
        if (upHeld) {
            this.startScroll(true, 0);
        } else if (downHeld) {
            this.startScroll(false, 0);
        }
        this.scrollTick();
    }

    static final void clearTextBuffer() {
        textBuffer.delete(0, 100);
    }

    final void selectFont(int flags) {
        int mode = flags & 0x30;
        Sprite2[] data = fontGlyphs;
        int fontType = 0;
        if (mode == 16) {
            data = fontGlyphs;
            fontType = 1;
        } else if (mode == 32) {
            data = fontGlyphs;
            fontType = 1;
        } else if (mode == 48) {
            fontType = 0;
        } else if (mode == 0) {
            data = fontGlyphs;
            fontType = 1;
        }
        if (useColor) {
            setFontStyle(fontType);
        } else {
            this.setGlyphTable(data);
        }
        lineHeight = this.getTextHeight();
    }

    final int startScroll(boolean up, int amount) {
        if (scrolling) {
            return -1;
        }
        if (up) {
            if (scrollPos <= 0) {
                return 0;
            }
            scrollTarget = 0;
            if (amount > 0) {
                scrollTarget = Math.max(0, scrollPos - amount);
            }
            scrollSpeed = -25;
        } else {
            if (scrollPos >= scrollMax) {
                return 0;
            }
            scrollTarget = 0;
            if (amount > 0) {
                scrollTarget = Math.min(scrollMax, scrollPos + amount);
            }
            scrollSpeed = 25;
        }
        scrolling = true;
        this.requestRepaint();
        return 1;
    }

    static final void clearLines() {
        lineText = null;
        lineFlags = null;
    }

    // Splits the given texts into lines that fit the area width, wrapping at spaces.
    final void layoutText(int[] textIds, byte[] textFlags, int x, int y, int width, int height, boolean colored, boolean withScrollbar, int textColor) {
        firstLine = 0;
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        scrollPos = 0;
        totalHeight = 0;
        useColor = colored;
        GameScreen.textColor = textColor;
        String[] inlineString = new String[100];
        byte[] inlineFlags = new byte[100];
        int inlineCount = 0;
        int labelIndex = 0;
        String resolved = "";
        for (int i = 0; i < textIds.length; ++i) {
            int id = textIds[i];
            byte flags = textFlags[i];
            if (id >= 0) {
                resolved = getString(textIds[i]);
            } else if (id == -1) {
                resolved = "";
                inlineString[inlineCount] = resolved;
                inlineFlags[inlineCount] = flags;
                ++inlineCount;
                totalHeight += lineHeight;
                continue;
            } else if (id == -2) {
                resolved = getString(48) + midlet.getAppProperty("MIDlet-Version");
            } else if (id == -3) {
                resolved = labels[labelIndex++];
            }
            resolved = GameScreen.replacePlaceholder(GameScreen.replacePlaceholder(GameScreen.replacePlaceholder(GameScreen.replacePlaceholder(resolved, getString(39), "%1"), getString(40), "%2"), getString(140), "%3"), getString(140), "%4");
            int len = resolved.length();
            this.selectFont(flags);
            int lineLen = 0;
            int wordLen = 0;
            int lineStart = 0;
            int breakIndex = 0;
            for (int p = 0; p < len; ++p) {
                char c = resolved.charAt(p);
                if (c == '\n' || c == '|') {
                    inlineString[inlineCount] = resolved.substring(lineStart, p);
                    inlineFlags[inlineCount] = flags;
                    ++inlineCount;
                    totalHeight += lineHeight;
                    lineStart = p + 1;
                    lineLen = 0;
                    wordLen = 0;
                    continue;
                }
                int w = charWidth(c);
                lineLen += w;
                if (screenState != 8 && screenState != 9) {
                    if (c == ' ') {
                        breakIndex = p;
                        wordLen = 0;
                        continue;
                    }
                } else if (c == ' ') {
                    breakIndex = p;
                    wordLen = 0;
                    continue;
                }
                wordLen += w;
                if (lineLen <= width) continue;
                if (breakIndex < lineStart) {
                    breakIndex = p;
                    wordLen = 0;
                }
                inlineString[inlineCount] = resolved.substring(lineStart, breakIndex);
                inlineFlags[inlineCount] = flags;
                ++inlineCount;
                totalHeight += lineHeight;
                lineStart = breakIndex + (resolved.charAt(breakIndex) == ' ' ? 1 : 0);
                breakIndex = lineStart;
                lineLen = wordLen;
            }
            if (lineLen > 0) {
                inlineString[inlineCount] = resolved.substring(lineStart, len);
                inlineFlags[inlineCount] = flags;
                ++inlineCount;
                totalHeight += lineHeight;
            }
        }
        showScrollbar = withScrollbar && totalHeight - areaHeight > 0;
        scrollbarThumb = areaHeight < totalHeight ? areaHeight * areaHeight / totalHeight : areaHeight;
        scrollMax = totalHeight - areaHeight;
        lineTotal = inlineCount;
        lineText = new String[inlineCount];
        lineFlags = new byte[inlineCount];
        System.arraycopy(inlineString, 0, lineText, 0, inlineCount);
        System.arraycopy(inlineFlags, 0, lineFlags, 0, inlineCount);
    }

    public static String replacePlaceholder(String message, String replacement, String key) {
        int i = key == null ? message.indexOf("%1") : message.indexOf(key);
        if (i >= 0) {
            StringBuffer tmpStr = new StringBuffer();
            tmpStr.append(message.substring(0, i));
            tmpStr.append(replacement);
            tmpStr.append(message.substring(i + 2));
            return tmpStr.toString();
        }
        return message;
    }

    final void scrollTick() {
        if (scrolling) {
            int delta = frameTicks * scrollSpeed >> 8;
            if (scrollTarget > 0) {
                if (Math.abs(delta) > Math.abs(scrollTarget - scrollPos)) {
                    delta = scrollTarget - scrollPos;
                }
            } else {
                if (scrollPos + delta < 0) {
                    delta = -scrollPos;
                }
                if (scrollPos + delta > scrollMax) {
                    delta = scrollMax - scrollPos;
                }
            }
            scrollPos += delta;
            if (scrollPos <= 0 || scrollPos >= scrollMax || scrollPos == scrollTarget) {
                scrolling = false;
            }
            if (screenState == STATE_PLAYING) {
                flagAC = true;
            } else {
                this.requestRepaint();
            }
        }
    }

    final void drawText(Graphics g) {
        System.out.println("DrawTextScreen");
        int drawY = areaY - scrollPos;
        int drawX = areaX + (showScrollbar ? -2 : 0);
        if (centerText && totalHeight < areaHeight) {
            drawY = areaY + (areaHeight - totalHeight >> 1);
        }
        if (useColor) {
            g.setColor(textColor);
        }
        g.setClip(drawX - 2, areaY - 3, areaWidth + 4, areaHeight + 10);
        int bottomY = areaY + areaHeight;
        for (int i = firstLine; i < lineTotal && drawY < bottomY; drawY += lineHeight, ++i) {
            byte flags = lineFlags[i];
            this.selectFont(flags);
            if (drawY + lineHeight <= areaY) continue;
            int x = drawX;
            int layout = flags & 15;
            if (layout == 1) {
                x += areaWidth >> 1;
            } else if (layout == 8) {
                x += areaWidth;
            }
            this.drawString(g, lineText[i], x, drawY, layout | 16);
        }
        textBottom = drawY;
        setClipRegion(g);
        if (showScrollbar) {
            g.setColor(textColor);
            int scrY = areaY + scrollPos * areaHeight / totalHeight + 1;
            g.drawRect(drawX + areaWidth + 2 + 1, areaY, 3, areaHeight);
            g.setColor(2963272);
            g.fillRect(drawX + areaWidth + 2 + 2, areaY + 1, 2, areaHeight - 1);
            g.setColor(8224125);
            g.fillRect(drawX + areaWidth + 2 + 2, scrY, 2, scrollbarThumb);
            g.setColor(12369084);
            g.drawLine(drawX + areaWidth + 2 + 2, scrY, drawX + areaWidth + 2 + 2, scrY + scrollbarThumb - 1);
            g.setColor(15132390);
            g.drawLine(drawX + areaWidth + 2 + 2, scrY, drawX + areaWidth + 2 + 3, scrY);
        }
    }

    void loadLevelData(byte[] data) {
        hasEntries = false;
        setDataSource(data);
        this.readBitsValue(1);
        int lineCount = this.readBitsValue(10);
        this.readHeader(lineCount);
        boolean loadSprite2 = this.readBitsValue(1) == 1;
        int count = this.readBitsValue(16);
        int valueBits = this.readBitsValue(4);
        tileValues = new int[count];
        for (int t = 0; t < count; ++t) {
            tileValues[t] = this.readBitsValue(valueBits);
        }
        int tileBits = GameScreen.bitsNeeded(count);
        mapWidth = this.readBitsValue(16);
        mapHeightTiles = this.readBitsValue(16);
        GameScreen.tileData = new byte[mapWidth * mapHeightTiles];
        for (int i = 0; i < GameScreen.tileData.length; ++i) {
            GameScreen.tileData[i] = (byte)this.readBitsValue(tileBits);
        }
        this.readBitsValue(8);
        this.tileKindCount = count;
        GameScreen.tileFlags = new byte[this.tileKindCount];
        for (int c = 0; c < this.tileKindCount; ++c) {
            GameScreen.tileFlags[c] = (byte)(GameScreen.tileFlags[c] | (this.readBitsValue(1) == 1 ? 4 : 0));
            GameScreen.tileFlags[c] = (byte)(GameScreen.tileFlags[c] | (this.readBitsValue(1) == 1 ? 2 : 0));
            if ((GameScreen.tileFlags[c] & 4) != 0 || (GameScreen.tileFlags[c] & 2) != 0) continue;
            GameScreen.tileFlags[c] = 1;
        }
        if (GameScreen.tileStyle == 1 || GameScreen.tileStyle == 0) {
            this.orderKeyBits = 4;
        } else {
            this.orderKeyBits = 4;
        }
        int objects = this.readBitsValue(10);
        int rowSize = mapWidth * 11;
        int offsetBits = GameScreen.bitsNeeded(rowSize * (mapHeightTiles * 11) + 1);
        while (objects-- > 0) {
            int type = this.readBitsValue(10);
            int pointCount = this.readBitsValue(16);
            int offset = 0;
            int[] x = new int[pointCount];
            int[] y = new int[pointCount];
            int row = 0;
            // positions are stored as deltas along the flattened map
            for (int p = 0; p < pointCount; ++p) {
                offset += this.readBitsValue(offsetBits);
                while (offset >= rowSize) {
                    ++row;
                    offset -= rowSize;
                }
                x[p] = offset;
                y[p] = row;
            }
            this.loadEntries(type, pointCount, x, y);
        }
        GameScreen.dataBytes = null;
        GameScreen.mapWidthPixels = 11 * mapWidth;
        GameScreen.mapHeight = 11 * mapHeightTiles;
        GameScreen.minY = 11;
        GameScreen.minX = 22;
        GameScreen.maxX = GameScreen.mapWidthPixels - 22;
        GameScreen.bottomLimit = GameScreen.mapHeight;
    }

    void loadTileset(int mode, int subAction) {
        this.isFlipped = false;
        switch (mode) {
            case 1: {
                this.isFlipped = true;
            }
            case 0: {
                byte[] pageData = null;
                byte[] pageOffsetData = null;
                GameScreen.pageImage = loadImageData(4101, pageData);
                GameScreen.effectSprites = this.loadFrameSet(4096, pageOffsetData);
                break;
            }
            case 2: {
                GameScreen.pageImage = loadImage(4103);
                GameScreen.effectSprites = this.loadFrames(4098);
                break;
            }
            default:
                break;
        }
    }

    void readHeader(int lineCount) {
        GameScreen.tileStyle = this.readBitsValue(2);
        GameScreen.levelEntityCapacity = this.readBitsValue(10);
        GameScreen.canSwing = this.readBitsValue(1) == 1;
        GameScreen.levelBlackSuit = this.readBitsValue(1) == 1;
        if (GameScreen.levelEntityCapacity > 0) {
            this.allocateEntityArrays(GameScreen.levelEntityCapacity);
            if (GameScreen.canSwing) {
                GameScreen.entityCount = 0;
            }
        } else {
            freeSpriteArrays();
        }
    }

    void loadEntries(int entryType, int entryCount, int[] x, int[] y) {
        switch (entryType) {
            case 1: {
                GameScreen.objectTypes = new byte[entryCount];
                GameScreen.objectStates = new byte[entryCount];
                GameScreen.objectSpriteIds = new short[entryCount];
                GameScreen.objectMovingLeft = new boolean[entryCount];
                GameScreen.objectMarked = new boolean[entryCount];
                GameScreen.objectX = new short[entryCount];
                GameScreen.objectY = new short[entryCount];
                GameScreen.objectLeft = new short[entryCount];
                GameScreen.objectTop = new short[entryCount];
                GameScreen.listShortE = new short[entryCount];
                int slot = 0;
                int nextRight = entryCount - 1;
                int nextLeft = 0;
                GameScreen.objectEnd = 0;
                for (int i2 = 0; i2 < entryCount; ++i2) {
                    int type = this.readBitsValue(4);
                    boolean gone = this.readBitsValue(1) == 1;
                    boolean marked = this.readBitsValue(1) == 1;
                    boolean rightColumn = this.readBitsValue(1) == 1;
                    if (type == 1 || type == 3 || type == 5 || type == 6 || type == 0 || type == 2) continue;
                    // right-column entries fill from the end, the others from the start
                    if (rightColumn) {
                        ++GameScreen.rightColumnCount;
                        slot = nextRight;
                        --nextRight;
                    } else {
                        ++GameScreen.leftColumnCount;
                        slot = nextLeft;
                        ++nextLeft;
                    }
                    ++GameScreen.objectEnd;
                    GameScreen.objectSpriteIds[slot] = (short)this.nextSpriteId++;
                    GameScreen.objectX[slot] = (short)x[i2];
                    GameScreen.objectY[slot] = (short)y[i2];
                    GameScreen.objectLeft[slot] = (short)(GameScreen.objectX[slot] - 10);
                    GameScreen.objectTop[slot] = (short)(GameScreen.objectY[slot] - 20);
                    GameScreen.objectTypes[slot] = (byte)type;
                    GameScreen.objectStates[slot] = (byte)(gone ? 5 : 0);
                    GameScreen.objectMarked[slot] = marked;
                    GameScreen.listShortE[slot] = -1;
                    GameScreen.objectTypesPresent[type] = true;
                }
                // skipped entries leave a gap: the right column moves down to follow the left one
                int moved = entryCount - 1 - nextRight;
                Object[] lists = { GameScreen.objectSpriteIds, GameScreen.objectTypes, GameScreen.objectStates, GameScreen.objectMarked, GameScreen.objectX,
                        GameScreen.objectY, GameScreen.objectLeft, GameScreen.objectTop, GameScreen.listShortE };
                for (int l = 0; l < lists.length; ++l) {
                    System.arraycopy(lists[l], nextRight + 1, lists[l], nextLeft, moved);
                }
                break;
            }
            case 3: {
                GameScreen.doorOpen = false;
                GameScreen.hasDoor = true;
                GameScreen.cursorId = this.nextSpriteId++;
                GameScreen.doorX = x[0] - 11;
                GameScreen.doorY = y[0] - 33;
                break;
            }
            case 4: {
                GameScreen.entityCount = entryCount;
                for (int ii = 0; ii < GameScreen.entityCount; ++ii) {
                    int phase = this.readBitsValue(2);
                    GameScreen.entityPhase[ii] = (byte)phase;
                    GameScreen.entityAction[ii] = 0;
                    GameScreen.itemKinds[ii] = 0;
                    GameScreen.entityFlip[ii] = false;
                    GameScreen.entityFallStartY[ii] = -1;
                    GameScreen.entityMode[ii] = (byte)this.readBitsValue(1);
                    GameScreen.entityNextState[ii] = GameScreen.entityMode[ii];
                    GameScreen.entityStunned[ii] = false;
                    GameScreen.entityHealth[ii] = (short)this.readBitsValue(10);
                    GameScreen.entityMaxHealth[ii] = GameScreen.entityHealth[ii];
                    GameScreen.entityRange[ii] = (short)(this.readBitsValue(10) * 11);
                    GameScreen.entityX[ii] = (short)x[ii];
                    GameScreen.entityY[ii] = (short)y[ii];
                    GameScreen.entityLeft[ii] = (short)(GameScreen.entityX[ii] - 12);
                    GameScreen.entityTop[ii] = (short)(GameScreen.entityY[ii] - 24);
                    setPatrolRange(ii, this.readBitsValue(10), this.readBitsValue(10));
                    GameScreen.entityDirection[ii] = (short)(this.readBitsValue(1) == 1 ? 0 : 2);
                }
                break;
            }
            case 5: {
                for (int ii2 = 0; ii2 < entryCount; ++ii2) {
                    int dist = this.readBitsValue(10) * 11;
                    int mode = this.readBitsValue(2);
                    boolean rank = this.readBitsValue(1) == 1;
                }
                break;
            }
            case 8:
            case 11: {
                GameScreen.orderKeys = new short[GameScreen.orderCount = entryCount << 2];
                GameScreen.orderX = new short[GameScreen.orderCount];
                GameScreen.orderY = new short[GameScreen.orderCount];
                GameScreen.orderMid = GameScreen.orderCount >> 1;
                GameScreen.orderLeft = 0;
                GameScreen.orderLeftEnd = GameScreen.orderMid - 1;
                GameScreen.orderRight = GameScreen.orderMid;
                GameScreen.orderRightEnd = GameScreen.orderCount - 1;
                GameScreen.leftAdded = 0;
                GameScreen.leftEndAdded = 0;
                GameScreen.rightEndAdded = 0;
                int direction = -1;
                int slot = -1;
                for (int ii = 0; ii < entryCount; ++ii) {
                    short order = (short)this.readBitsValue(this.orderKeyBits);
                    boolean rightHalf = this.readBitsValue(1) == 1;
                    boolean fromEnd = this.readBitsValue(1) == 1;
                    // each half of the table fills from both ends
                    if (!rightHalf) {
                        slot = !fromEnd ? GameScreen.orderLeft : GameScreen.orderLeftEnd;
                        direction = !fromEnd ? 1 : -1;
                    } else {
                        slot = !fromEnd ? GameScreen.orderRight : GameScreen.orderRightEnd;
                        direction = !fromEnd ? 1 : -1;
                    }
                    int n = 1;
                    GameScreen.orderKeys[slot] = order;
                    GameScreen.orderX[slot] = (short)x[ii];
                    GameScreen.orderY[slot] = (short)y[ii];
                    if (!rightHalf) {
                        if (fromEnd) {
                            GameScreen.leftEndAdded += n;
                            GameScreen.orderLeftEnd -= n;
                            continue;
                        }
                        GameScreen.leftAdded += n;
                        GameScreen.orderLeft += n;
                        continue;
                    }
                    if (fromEnd) {
                        GameScreen.rightEndAdded += n;
                        GameScreen.orderRightEnd -= n;
                        continue;
                    }
                    GameScreen.effectCount += n;
                    GameScreen.orderRight += n;
                }
                break;
            }
            case 9: {
                GameScreen.hasEntries = true;
                GameScreen.entryTotal = entryCount;
                GameScreen.entryIconIndex = new short[GameScreen.entryTotal];
                GameScreen.entryXPos = new short[GameScreen.entryTotal];
                GameScreen.entryYPos = new short[GameScreen.entryTotal];
                for (int ii = 0; ii < GameScreen.entryTotal; ++ii) {
                    GameScreen.entryIconIndex[ii] = (short)this.readBitsValue(-1);
                    GameScreen.entryXPos[ii] = (short)x[ii];
                    GameScreen.entryYPos[ii] = (short)y[ii];
                }
                break;
            }
            case 10: {
                setPlayerX(x[0]);
                setPlayerY(y[0]);
                GameScreen.updateHitBox();
                GameScreen.playerFacingRight = this.readBitsValue(1) == 1;
                GameScreen.flags = GameScreen.playerFacingRight ? 0 : FLIP_X;
                int up = this.readBitsValue(1);
                GameScreen.playerAction = up == 0 ? 0 : 11;
                GameScreen.energy = this.readBitsValue(10) * 1024 / 100;
                break;
            }
            case 12: {
                GameScreen.chainX = new short[entryCount];
                GameScreen.chainY = new short[entryCount];
                GameScreen.chainFlags = new byte[entryCount];
                for (int ii = 0; ii < entryCount; ++ii) {
                    GameScreen.chainX[ii] = (short)x[ii];
                    GameScreen.chainY[ii] = (short)y[ii];
                    GameScreen.chainFlags[ii] = (byte)(GameScreen.chainFlags[ii] & 0xFFFFFFFE);
                    GameScreen.chainFlags[ii] = (byte)(GameScreen.chainFlags[ii] | (this.readBitsValue(1) == 1 ? 4 : 0));
                    GameScreen.chainFlags[ii] = (byte)(GameScreen.chainFlags[ii] | (this.readBitsValue(1) == 1 ? 2 : 0));
                }
                break;
            }
            case 14: {
                GameScreen.entryCount = entryCount;
                ++GameScreen.entryGeneration;
                GameScreen.entryX = new short[GameScreen.entryCount];
                GameScreen.entryY = new short[GameScreen.entryCount];
                GameScreen.entryType = new byte[GameScreen.entryCount];
                GameScreen.entryId = new short[GameScreen.entryCount];
                int nr = this.readBitsValue(2);
                boolean pend = this.readBitsValue(1) == 1;
                GameScreen.entryX[0] = (short)x[0];
                GameScreen.entryY[0] = (short)y[0];
                GameScreen.entryId[0] = (short)this.nextSpriteId++;
                GameScreen.entryType[0] = 2;
                GameScreen.flagF = true;
                break;
            }
            default:
                break;
        }
    }

    // Number of bits needed to store values from 0 to x - 1.
    static int bitsNeeded(int x) {
        int bits = -1;
        while (x - 1 >> ++bits > 0) {
        }
        return bits;
    }

    static void setDataSource(byte[] data) {
        GameScreen.dataBytes = data;
        GameScreen.dataPos = 0;
        GameScreen.bitBuffer = 0;
        GameScreen.bitsLeft = 0;
    }

    // Reads the given number of bits from the data source, least significant bits first.
    int readBitsValue(int bits) {
        int dataBits = 0;
        int dataLeft = bits;
        while (dataLeft > 0) {
            if (GameScreen.bitsLeft == 0) {
                GameScreen.bitBuffer = GameScreen.dataBytes[GameScreen.dataPos++] & 0xFF;
                GameScreen.bitsLeft = 8;
            }
            int bitsToRead = Math.min(dataLeft, GameScreen.bitsLeft);
            int mask = ~(-1 << bitsToRead);
            dataBits |= (GameScreen.bitBuffer >> 8 - GameScreen.bitsLeft & mask) << bits - dataLeft;
            GameScreen.bitsLeft -= bitsToRead;
            dataLeft -= bitsToRead;
        }
        return dataBits;
    }

    // Matches the key sequence in inputMasks, then applies the next key as a command.
    final void handleCheatKeys(int keys) {
        if (keys == 0) {
            return;
        }
        if (inputStep < inputMasks.length) {
            if ((keys & inputMasks[inputStep]) != 0) {
                ++inputStep;
            } else {
                inputStep = 0;
                if ((keys & inputMasks[inputStep]) != 0) {
                    ++inputStep;
                }
            }
        } else {
            if ((keys & 131072) != 0) {
                unlockedLevels = 7;
                needsRedraw2 = true;
            } else if ((keys & 524288) != 0) {
                if (GameScreen.screenState == STATE_PLAYING) {
                    exitReached = true;
                    this.finishLevel();
                    needsRedraw2 = true;
                }
            } else if ((keys & 0x200000) != 0) {
                if (GameScreen.screenState == STATE_PLAYING) {
                    knockDown();
                    GameScreen.updateHitBox();
                    GameScreen.energy = 0;
                }
                needsRedraw2 = true;
            } else if ((keys & 0x400000) != 0) {
                if (GameScreen.screenState == STATE_PLAYING) {
                    exitPending = true;
                }
                needsRedraw2 = true;
            } else if ((keys & 0x800000) == 0 && (keys & 0x1000000) != 0) {
                debugFlag = !debugFlag;
            }
            inputStep = 0;
        }
    }

    void loadMenuStrings(String path) {
        this.loadStringResource(path);
        for (int i = 256; i < 258; ++i) {
            this.soundPromptItems[i - 256] = getString(i).toUpperCase();
        }
        for (int i = 258; i < 263; ++i) {
            this.mainMenuItems[i - 258] = getString(i).toUpperCase();
        }
        for (int i = 263; i < 266; ++i) {
            this.difficultyItems[i - 263] = getString(i).toUpperCase();
        }
        for (int i = 266; i < 275; ++i) {
            this.optionsItems[i - 266] = getString(i).toUpperCase();
        }
        for (int i = 275; i < 280; ++i) {
            this.helpItems[i - 275] = getString(i).toUpperCase();
        }
        for (int i = 280; i < 288; ++i) {
            this.gameItems[i - 280] = getString(i).toUpperCase();
        }
        for (int i = 288; i < 291; ++i) {
            this.gameOverItems[i - 288] = getString(i).toUpperCase();
        }
        for (int i = 291; i < 294; ++i) {
            this.altLabels[i - 291] = getString(i).toUpperCase();
        }
    }

    final void setLanguageChosen(boolean chosen) {
        languageChosen = chosen;
    }

    final void resetFont(Graphics graphics) {
        selectFont(0);
    }

    final void drawHint(Graphics graphics) {
        if (hintIndex >= 0) {
            selectFont(16);
            drawString(graphics, getString(hintIndex), halfWidth, hintY, 17);
        }
    }

    final void drawCannon(Graphics g) {
        drawItems(g, 0, entryCount);
    }

    final void drawBorders(Graphics graphics) {
        clearScreen(graphics);
        drawFrame(graphics);
    }

    final void drawTitle(Graphics graphics) {
        selectFont(16);
        drawString(graphics, getString(219 + (currentLevel - 1)).toUpperCase(), halfWidth, 22, 17);
        drawText(graphics);
    }

    final void drawHud(Graphics graphics) {
        drawText(graphics);
        paintHud(graphics);
    }

    final void restartLevel() {
        loadingScreen = true;
        headerTextId = -1;
        selectMenuLine(17);
    }

    final boolean canContinue() {
        return false;
    }

    final void prepareScreen(int level) {
        resetForState(level);
    }

}
