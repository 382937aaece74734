import game.GameCanvas;
import game.MusicPlayer;
import game.Sprite2;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameCanvas {
    static final int STATE_IDLE = 0;

    static final int CHAR_SPACING = 6;

    static final int halfWidth = GameScreen.screenWidth2 >> 1;

    static final int VIEW_HEIGHT = GameScreen.screenHeight - 15 - 20;

    int nextSpriteId = 10;

    static boolean loadingScreen;

    static boolean loadFailed;

    static int retryDelay;

    static int layoutHeight;

    static int layoutMidY;

    static int layoutWidth;

    static int layoutCols;

    static int layoutRows;

    static int screenState;

    static int levelId;

    static int introPhase;

    static int stateTimer;

    static int leftSlotY;

    static int rightSlotY;

    static Image pageImage = null;

    static short[] levelScores = new short[7];

    static int currentLevel = 1;

    static int gameRateB = 1;

    static int gameRateC = 1;

    static int fontStyle;

    static int mapWidth;

    static int mapHeight2;

    static byte[] tileData;

    static Image backgroundImage;

    static Sprite2[] enemySprites;

    static Sprite2[] hudIcons;

    static Sprite2[] buttonSprites;

    static Sprite2[] npcSprites;

    static boolean flagA = false;

    static Sprite2[] actorSprites;

    static Sprite2[] itemSprites;

    static Sprite2[] effectSprites2;

    static Sprite2[] effectSprites;

    static Sprite2[] bonusSprites;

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

    static int baseTimer;

    static int facing;

    static boolean dying;

    static int cameraZoom;

    static int playerX;

    static int playerY;

    static int targetX;

    static int targetY;

    static int nextAction;

    static int pendingX;

    static int pendingY;

    static int lastIndex;

    static boolean autoMode;

    static boolean facingRight;

    static boolean ducking;

    static boolean facingRight2;

    static int flags;

    static int valF;

    static int valG;

    static Sprite2[] activeSprites;

    static int activeIndex;

    static int leftTargetIdx;

    static int rightTargetIdx;

    static int ghostIndex;

    static int targetIndex;

    static boolean canSteer;

    static boolean flagO;

    static int tickAccumulator;

    static int lastItemType;

    static boolean flagP;

    static boolean flagQ;

    static boolean flagR;

    static boolean aimActive;

    static boolean bonusFlag;

    static int bonusX;

    static int bonusY;

    static int aimX;

    static int aimY;

    static int aimX2;

    static int aimY2;

    static int spriteCount2;

    static int itemCount;

    static short[] entityTimers;

    static boolean[] entityStunned;

    static short[] entityFrame;

    static short[] entityAnchorX;

    static boolean[] entityFlip;

    static byte[] entityPhase;

    static byte[] entityNextState;

    static byte[] entityKind;

    static byte[] entityMode;

    static byte[] itemTypes;

    static byte[] spriteKindC;

    static byte[] itemKinds;

    static short[] entityAmmo;

    static short[] entityAltFrame;

    static short[] itemX;

    static short[] entityY;

    static short[] entityLeft;

    static short[] entityTop;

    static short[] entityMaxX;

    static short[] entityMinX;

    static short[] itemHeight;

    static short[] entityDirection;

    static int tileCountA;

    static int tileCount;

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

    static int effectCount;

    static short[] effectTypes;

    static short[] effectXs;

    static short[] effectYs;

    static short[] entryIconIndex;

    static short[] entryXPos;

    static short[] entryYPos;

    static Sprite2[] bossSprites;

    static boolean[] menuFlags = new boolean[10];

    static int objectEnd;

    static int rightColumnCount;

    static int leftColumnCount;

    static short[] listA;

    static byte[] listB;

    static byte[] listC;

    static boolean[] listFlagA;

    static boolean[] listFlagB;

    static short[] listShortA;

    static short[] listShortB;

    static short[] listShortC;

    static short[] listShortD;

    static short[] listShortE;

    static int animOffset;

    static int effectCount2;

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

    static boolean darkTheme;

    static boolean flagAH;

    static boolean soundDefault = true;

    static boolean musicOn2 = false;

    static MusicPlayer host;

    static boolean exitRequested;

    static boolean canAct;

    static boolean cursorVisible;

    static int killCount;

    static int comboBonus;

    static int hitBonus;

    static int distanceBonus;

    static int killBonus;

    static int levelBonus;

    static int speedBonus;

    static int rescueBonus;

    static int penalty;

    static int missPenalty;

    static int bonusCount;

    static int bonusScore;

    static int baseScore;

    static int statN;

    static int score;

    static spiderman3MIDlet midlet;

    static int elapsed;

    static int bufferPos;

    static byte[] recordBuffer;

    static int settingsSize = 27;

    static int settingsRecordSize = 7;

    static int difficulty = 15;

    static Image endImage = null;

    static boolean dragging = false;

    static final int ANIM_HURT = 2;

    static boolean flagY;

    static int cacheCount;

    static int[] cacheInts;

    static int cacheOffset;

    static short[] cacheShorts;

    static int cacheIndex = -1;

    static boolean scoreSaved;

    static int spawnIndexA;

    static int spawnIndexB;

    static int spawnIndexC;

    static int spawnIndexD;

    static int spawnIndexE;

    static int spawnIndexF;

    static boolean flagZ = false;

    static boolean flagAA;

    static boolean flagAB;

    static boolean flagAC;

    static boolean flagAD;

    boolean flagX = false;

    int pageCount;

    static byte[] keyMap2;

    static int languageIndex = -2;

    public final void handleInterrupt() {
        if (suspended) {
            return;
        }

        if (host.channels[0].getState() != 0) {
            int handled = -1;

            switch (screenState) {
                case 7, 8, 9, 10, 12, 16, 22 -> {
                    if (!paused) {
                        playTrack(0);
                    }

                    handled = 1;
                }
                case 13 -> {
                    if (levelId == 7) {
                        playTrack(0);
                    }

                    handled = 1;
                }
                case 89 -> playTrack(0);
                case 99 -> playTrack(0);
                case 555 -> playTrack(0);
                default -> {
                }
            }
        }
    }

    static final void playTrack(int track) {
        if (track >= 1) {
            return;
        }

        if (soundEnabled && host != null) {
            host.requestTrack(0, track);
        }
    }

    static final void handleResume() {
        int handled = -1;

        switch (screenState) {
            case 7, 8, 9, 10, 12, 16, 22 -> {
                playTrack(0);
                handled = 1;
            }
            case 13 -> {
                if (levelId == 7) {
                    playTrack(0);
                }

                handled = 1;
            }
            case 17 -> {
                if (canSwing) {
                }

                handled = 1;
            }
            default -> {
            }
        }

        // Outside the listed screens the current track is picked up again
        if (handled == -1 && host != null) {
            host.resumeTrack(-1);
        }
    }

    static final void writeValue(int size, int value) {
        if (size == 0) {
            recordBuffer[bufferPos++] = (byte) value;
        } else if (size == 1) {
            recordBuffer[bufferPos++] = (byte) (value >> 8);
            recordBuffer[bufferPos++] = (byte) value;
        }
    }

    static final int readValue(int size) {
        if (bufferPos >= settingsSize) {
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
        bufferPos = 0;
        recordBuffer = new byte[settingsRecordSize];
        writeValue(0, 3);
        writeValue(0, settingsRecordSize);
        writeValue(0, soundEnabled ? 1 : 0);
        writeValue(0, musicOn2 ? 1 : 0);
        writeValue(0, soundDefault ? 1 : 0);
        writeValue(0, difficulty);
        writeValue(0, languageIndex);

        if (!saveRecordBlob(2, recordBuffer)) {
            loadFailed = true;
            retryDelay = 250;
        }
    }

    final void saveGameData() {
        bufferPos = 0;
        recordBuffer = new byte[settingsSize];
        writeValue(0, 3);
        writeValue(0, settingsSize);
        writeValue(0, darkTheme ? 1 : 0);
        writeValue(0, gameRateB);
        writeValue(0, gameRateC);

        for (int index = 1; index <= 7; index++) {
            writeValue(1, levelScores[index - 1]);
        }

        if (!saveRecordBlob(1, recordBuffer)) {
            loadFailed = true;
            retryDelay = 250;
        }
    }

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
        musicOn2 = readValue(0) == 1;
        setEffectsOn(musicOn2);
        soundDefault = readValue(0) == 1;
        difficulty = (byte) readValue(0);
        languageIndex = readValue(0);
    }

    final void loadGameData() {
        bufferPos = 0;

        if (!checkRecordHeader(1, settingsSize)) {
            resetGameData();
            saveGameData();
            return;
        }

        readValue(0);
        readValue(0);
        darkTheme = readValue(0) == 1;
        gameRateB = (byte) readValue(0);
        gameRateC = (byte) readValue(0);
        currentLevel = gameRateB;

        for (int index = 1; index <= 7; index++) {
            levelScores[index - 1] = (short) readValue(1);
        }
    }

    final void resetSettings() {
        soundEnabled = false;
        musicOn2 = false;
        setEffectsOn(false);
        soundDefault = true;
        difficulty = 15;
    }

    static final void resetGameData() {
        gameRateC = 1;
        gameRateB = 1;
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
            case 15 -> {
                layoutCols = 2;
                layoutRows = 2;
                layoutWidth = 100;
                layoutMidY = 60;
                layoutHeight = 135;
            }
            case 16 -> {
                layoutCols = 3;
                layoutRows = 1;
                layoutWidth = 150;
                layoutMidY = 110;
                layoutHeight = 110;
            }
            case 17 -> {
                layoutCols = 3;
                layoutRows = 0;
                layoutWidth = 200;
                layoutMidY = 160;
                layoutHeight = 85;
            }
            default -> {
            }
        }
    }

    final void resetLevelState() {
        facing = 0;
        cameraZoom = 1024;
        dying = false;
        introPhase = 0;
        setScrollOffset(0);
        setPlayerX(0);
        pendingX = 0;
        pendingY = 0;
        targetX = 0;
        targetY = 0;
        nextAction = 0;
        flagR = false;
        bonusFlag = false;
        flagP = false;
        bonusX = 0;
        bonusY = 0;
        aimX = 0;
        aimY = 0;
        aimX2 = 0;
        aimY2 = 0;
        autoMode = false;
        facingRight = false;
        ducking = false;
        facingRight2 = true;
        flags = 0;
        lastIndex = -1;
        valF = 0;
        valG = -1;
        activeSprites = null;
        activeIndex = -1;
        targetIndex = -1;
        ghostIndex = -1;
        leftTargetIdx = -1;
        rightTargetIdx = -1;
        canSteer = false;
        flagO = false;
        tickAccumulator = 0;
        lastItemType = -1;
        flagAG = false;
        flagQ = false;
    }

    static final void clearHooks() {
    }

    final void allocateEntityArrays(int count) {
        spriteCount2 = count;

        if (spriteCount2 > 0) {
            entityFrame = new short[spriteCount2];

            for (int index = 0; index < spriteCount2; index++) {
                entityFrame[index] = (short) nextSpriteId++;
            }

            entityTimers = new short[spriteCount2];
            entityAnchorX = new short[spriteCount2];
            entityPhase = new byte[spriteCount2];
            entityFlip = new boolean[spriteCount2];
            itemTypes = new byte[spriteCount2];
            spriteKindC = new byte[spriteCount2];
            itemKinds = new byte[spriteCount2];
            entityKind = new byte[spriteCount2];
            entityNextState = new byte[spriteCount2];
            entityStunned = new boolean[spriteCount2];
            entityMode = new byte[spriteCount2];
            entityAmmo = new short[spriteCount2];
            entityAltFrame = new short[spriteCount2];
            itemX = new short[spriteCount2];
            entityY = new short[spriteCount2];
            entityLeft = new short[spriteCount2];
            entityTop = new short[spriteCount2];
            entityMaxX = new short[spriteCount2];
            entityMinX = new short[spriteCount2];
            itemHeight = new short[spriteCount2];
            entityDirection = new short[spriteCount2];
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

        for (int index = 0; index < spriteCount2; index++) {
            entityFrame[index] = (short) nextSpriteId++;
        }
    }

    final void loadCharSets() {
        loadCharSet(1024);
        addTextEntry(0, 1024, 1);
        addTextEntry(1, 1024, 0);
        loadCharSet(1025);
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
        spriteCount2 = 0;
        itemCount = 0;
        entityFrame = null;
        entityTimers = null;
        entityAnchorX = null;
        entityPhase = null;
        entityFlip = null;
        itemTypes = null;
        spriteKindC = null;
        itemKinds = null;
        entityKind = null;
        entityNextState = null;
        entityStunned = null;
        entityMode = null;
        entityAmmo = null;
        entityAltFrame = null;
        itemX = null;
        entityY = null;
        entityLeft = null;
        entityTop = null;
        entityMaxX = null;
        entityMinX = null;
        itemHeight = null;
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
        effectCount2 = 0;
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
        canAct = false;
        cursorVisible = false;
        entryXPos = null;
        entryYPos = null;
        entryIconIndex = null;
        cacheShorts = null;
        cacheIndex = -1;
    }

    final void resetForState(int state) {
        switch (state) {
            case 6, 17, 18, 19, 23 -> {
                activeSprites = null;
                effectSprites = null;
                hudIcons = null;
                bossSprites = null;
                resetLevelState();
                freeSpriteArrays();
                objectEnd = 0;
                leftColumnCount = 0;
                rightColumnCount = 0;
                listB = null;
                listFlagB = null;
                listC = null;
                listA = null;
                listShortA = null;
                listShortB = null;
                listFlagA = null;
                listShortC = null;
                listShortD = null;
                listShortE = null;
                animOffset = 0;
                freeTextArrays();
                tileData = null;
                keyMap2 = null;
                resetCamera();
                setViewport(-1, -1);
                setupPage(0);
                pageImage = null;
                clearCharSets();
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
                bonusSprites = null;
                actorSprites = null;
                itemSprites = null;
                npcSprites = null;
                flagZ = false;
                loadCharSets();
            }
            default -> {
            }
        }
    }

    final void loadResourcesForState(int state) {
        int enterPass = (state == 2) ? 1 : 0;
        int dataPass = (state == 7 || state == 10) ? 1 : 0;
        int resetPass = (state == 17) ? 1 : 0;

        switch (stateTimer) {
            case 0 -> {
                System.gc();

                if (enterPass != 0) {
                    byte[] bytes = loadRawBytes(1026);
                    int count = bytes.length >> 2;
                    cacheInts = new int[count];

                    for (int index = count - 1; index >= 0; index--) {
                        int offset = index << 2;
                        cacheInts[index] = ((bytes[offset] & 0xff) << 24)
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
                            loadLanguageFile("FR.utf");
                        } else if (languageId == 3L) {
                            loadLanguageFile("IT.utf");
                        } else if (languageId == 4L) {
                            loadLanguageFile("DE.utf");
                        } else if (languageId == 5L) {
                            loadLanguageFile("ES.utf");
                        } else if (languageId == 6L) {
                            loadLanguageFile("PO.utf");
                        } else if (languageId == 0L) {
                            if (languageIndex > 0 && languageIndex < 7) {
                                loadLanguageFile(languageFiles[languageIndex - 1]);
                            } else {
                                loadLanguageFile("EN.utf");
                            }

                            languageCount = 6;
                        } else if (languageId != 0L) {
                            // Each digit of the code selects one offered language
                            languageCount = languageCode.length();

                            for (int index = 0; index < languageCount; index++) {
                                char charAt = languageCode.charAt(index);

                                int parseInt = Integer.parseInt(
                                        new StringBuffer().append(charAt).append("").toString());

                                for (int k = 1; k <= languageCodes.length; k++) {
                                    if (k == parseInt) {
                                        languageNames[index] = languageCodes[k - 1];
                                    }
                                }
                            }

                            if (languageIndex > 0 && languageIndex < 7) {
                                loadLanguageFile(languageFiles[languageIndex - 1]);
                            } else {
                                loadLanguageFile("EN.utf");
                            }
                        }
                    } else {
                        loadLanguageFile("EN.utf");
                    }

                    if (!soundEnabled) {
                        mainSelection = 1;
                    } else {
                        mainSelection = 0;
                    }

                    try {
                        if (midlet.getAppProperty("GetGames") != null
                                && midlet.getAppProperty("GetGames").equals("ON")) {
                            endImage = Image.createImage("/MoreGamesSplash.png");
                        }
                    } catch (Exception ex) {
                    }

                    // Clear the two top flag bits of these entries
                    cacheInts[8] = cacheInts[8] & 0xfcffffff;
                    cacheInts[21] = cacheInts[21] & 0xfcffffff;
                    cacheInts[7] = cacheInts[7] & 0xfcffffff;
                    cacheInts[20] = cacheInts[20] & 0xfcffffff;
                } else if (resetPass != 0) {
                    objectEnd = 0;

                    for (int index = 0; index < menuFlags.length; index++) {
                        menuFlags[index] = false;
                    }

                    itemCount = 0;
                    resetLevelState();
                    applyDifficulty();
                    resetCounters();
                    elapsed = 0;
                    introPhase = 0;
                    exitRequested = false;
                    drawChars(loadRawBytes(currentLevel + 5120 - 1));
                    darkTheme = flagAH;
                }
            }
            case 1 -> {
                if (enterPass != 0) {
                    buttonSprites = loadFrames(1028);
                    fontGlyphs = loadFrames(1030);
                    loadFonts(16);
                    int textWidth = stringWidth(getString(cacheInts[cacheOffset] & 0xff)) >> 1;
                    leftSlotY = halfWidth + textWidth + 20;
                    rightSlotY = halfWidth - textWidth - 20;
                } else if (dataPass != 0) {
                } else if (resetPass != 0) {
                    setupMode(fontStyle, pageCount);
                    initTileMap(mapWidth, mapHeight2, pageImage, 11, 11);
                    pageImage = null;
                    int cell = 0;

                    for (int index = 0; index < mapHeight2; index++) {
                        for (int k = 0; k < mapWidth; k++) {
                            setTile(k, index, 1 + tileLookup[tileData[cell]]);
                            cell++;
                        }
                    }

                    byte firstTile = tileData[0];

                    if (fontStyle == 2) {
                        for (int index = 0; index < tileData.length - mapWidth; index++) {
                            int tile = tileLookup[tileData[index]];
                            int below = tileLookup[tileData[index + mapWidth]];

                            if (tile == 5 && tile == below) {
                                tileData[index + mapWidth] = (byte) firstTile;
                            }
                        }
                    }

                    for (int index = 0; index < tileData.length; index++) {
                        tileData[index] = keyMap2[tileData[index]];
                    }

                    tileLookup = null;
                }
            }
            case 2 -> {
                if (enterPass != 0) {
                    effectSprites2 = loadFrames(1027);
                } else if (resetPass != 0) {
                    int total = effectCount + rightAdded;
                    effectTypes = new short[total];
                    effectXs = new short[total];
                    effectYs = new short[total];
                    System.arraycopy(orderKeys, orderMid, effectTypes, total - effectCount, effectCount);
                    System.arraycopy(orderX, orderMid, effectXs, total - effectCount, effectCount);
                    System.arraycopy(orderY, orderMid, effectYs, total - effectCount, effectCount);
                    System.arraycopy(orderKeys, orderCount - rightAdded, effectTypes, 0, rightAdded);
                    System.arraycopy(orderX, orderCount - rightAdded, effectXs, 0, rightAdded);
                    System.arraycopy(orderY, orderCount - rightAdded, effectYs, 0, rightAdded);
                    effectCount = total;
                    setupPage(leftAdded + leftEndAdded);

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
            }
            case 3 -> {
                if (enterPass != 0) {
                } else if (dataPass != 0) {
                } else if (resetPass != 0) {
                    byte[] frameBytes = null;

                    if (darkTheme) {
                        frameBytes = loadRawBytes(13318);
                    }

                    actorSprites = loadFrameSet(13314, frameBytes);
                    byte[] frameBytes2 = null;

                    if (darkTheme) {
                        frameBytes2 = loadRawBytes(13319);
                    }

                    itemSprites = loadFrameSet(13315, frameBytes2);
                    loadCharSet(13312);
                    loadCharSet(13313);
                    baseTimer = darkTheme ? 1 : 0;
                    facing = baseTimer;
                    addTextEntry(7, 13312, 15);
                    setDirection(facing);
                }
            }
            case 4 -> {
                if (enterPass != 0) {
                    host = new MusicPlayer(this, 1);
                    host.setEnabled(true);
                    host.load(0, 1038, -1, 6);
                } else if (resetPass != 0) {
                    if (!canSwing) {
                        bonusSprites = loadFrames(15361);
                        loadCharSet(15360);
                    }
                }
            }
            case 5 -> {
                if (enterPass != 0) {
                    enemySprites = loadFrames(1029);
                    nextSpriteId = 10;
                    clearProjectiles();
                    resetCounters();
                    loadCharSets();
                } else if (resetPass != 0) {
                    if (menuFlags[4]) {
                        bossSprites = loadFrames(6145);
                        loadCharSet(6144);
                    }

                    if (cursorVisible) {
                        hudIcons = loadFrames(6146);
                    }
                }
            }
            case 7 -> {
                if (resetPass != 0) {
                    for (int index = 0; index < itemCount; index++) {
                        setItemState(index, entityMode[index] == 0 ? 0 : 1);
                    }

                    for (int index = 0; index < objectEnd; index++) {
                        setState(index, listC[index]);
                    }
                }
            }
            case 8 -> {
                if (resetPass != 0) {
                    loadingScreen = false;
                    dragging = false;
                    followTarget(playerX + (facingRight2 ? 22 : -22), playerY);
                    updateCamera();
                    dragging = true;
                }
            }
            case 12 -> {
                if (enterPass != 0) {
                    flagA = darkTheme;
                }
            }
            case 13 -> {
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
            }
            case 15 -> {
                if (enterPass != 0) {
                    backgroundImage = loadImage(1037);
                }

                readPageTable((DataInputStream) null);
                System.gc();

                if (resetPass != 0) {
                    setViewport(screenWidth, VIEW_HEIGHT);
                }
            }
            default -> {
            }
        }

        stateTimer++;
    }

}
