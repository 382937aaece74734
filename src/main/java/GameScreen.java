import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameCanvas;
import game.MusicPlayer;
import game.Sprite2;

/**
 * The main game screen.
 */
public class GameScreen extends GameCanvas {

    static int frameTicks;
    static int tickCount;
    static int gameTime;

    static boolean flagTop;
    static boolean downInput;
    static boolean flagLeft;
    static boolean flagRight;
    static boolean statTop;
    static boolean downBlocked;
    static boolean leftBlocked;
    static boolean rightBlocked;
    static boolean canMoveUp;
    static boolean canMoveDown;
    static boolean actionInput;
    static boolean altActionInput;
    static boolean fireHeld;
    static boolean confirmHeld;
    static boolean actionPressed;
    static boolean hasCharFlagC;

    static final int STATE_NONE = -3;

    static final int STATE_IDLE = 0;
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

    static final int VIEW_WIDTH = screenWidth2;
    static final int HALF_VIEW_WIDTH = VIEW_WIDTH >> 1;
    static final int VIEW_HEIGHT = screenHeight - 15;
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
    static Sprite2[] bossSprites;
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
    static short[] effectX;
    static short[] effectY;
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
    static final int ANIM_HURT = 0x0004;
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

    static boolean loadFailed;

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

    static int languageSelection = STATE_NONE + 1;

    String titleText = null, subtitleText = null, footerText = null;
    long lastSaveTime = -1;

    static int textLineCount;
    int menuX = 0, menuY = 0, menuWidth = 0;

    int menuHeight = 0, menuItemHeight = 0, menuPadding = 2;

    int cursorX = 0, cursorY = 0, cursorFrame = 0, cursorTimer = 0;

    boolean cursorVisible = false;

    private int animationFrame = 0;


    GameScreen(spiderman3MIDlet midlet) {
        super(midlet);
        GameScreen.midlet = midlet;
        setTargetFrameMs(20);
        setMaxFrameMs(6 * 20);
        gameState = 0;
        stateStep = 1;
        loadingStep = 0;
    }

    public final void onStateChange(int state) {
        if (state == 0) {
            requestRepaint();
        } else if (state == 1) {
            // Leaving while playing: save the state and bring up the pause menu
            if (gameState == 17) {
                backupState();
                showPauseMenu(true);
            }
            pausedOnHide = pauseRequested;
        } else if (state == 2 || state != 5 || soundEnabled) {
        }
        super.onStateChange(state);
    }

}
