import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.GameCanvas;
import engine.SoundPlayer;
import game.Sprite2;
import layout.LayoutConstants;

public class GameScreen extends GameCanvas {
    static int frameTicks;
    static int gameTime;
    static boolean flagLeft;
    static boolean flagRight;
    static boolean canMoveUp;
    static boolean canMoveDown;
    static boolean fireHeld;
    static boolean confirmHeld;
    static boolean actionPressed;
    static final int STATE_IDLE = 0;
    static final int CHAR_SPACING = 6;
    static final int screenWidth2 = GameScreen.screenWidth;
    static final int halfWidth = GameScreen.screenWidth2 >> 1;
    static final int bottomBarY = GameScreen.screenHeight - 15;
    static final int barMidY = GameScreen.bottomBarY >> 1;
    static final int doubleWidth = GameScreen.screenWidth2 << 1;
    static final int doubleBarY = GameScreen.bottomBarY << 1;
    static boolean loadingScreen;
    static boolean showEndMessage;
    static int endMessageId;
    static int screenState;
    static int levelId;
    static int introPhase;
    static int menuStyle;
    static int boundsX;
    static int boundsY;
    static int cameraX;
    static int cameraY;
    static int stateTimer;
    static int countdown;
    static short[] levelScores = new short[7];
    static int currentLevel = 1;
    static int selectedLevel = 1;
    static int unlockedLevels = 1;
    static int mapWidth;
    static int mapHeight2;
    static byte[] tileData;
    static Image backgroundImage;
    static Sprite2[] menuItems;
    static boolean effectActive;
    static int effectTimer;
    static int facing;
    static boolean dying;
    static int playerX;
    static int playerY;
    static int targetX;
    static int targetY;
    static int hitW;
    static int hitH;
    static int cornerOffset;
    static int hitHalfH;
    static boolean autoMode;
    static boolean facingRight;
    static boolean facingRight2;
    static boolean animateSprite;
    static int itemCount;
    static int probeCell;
    static int ceilingLimit;
    static int collisionBaseY;
    static boolean cameraLocked;
    static boolean cameraFrozen;
    static int flashTimer;
    static int flashDir;
    static boolean darkTheme;
    static SoundPlayer soundPlayer;
    static final int MAX_SPAWNS = 4;
    static boolean exitRequested;
    static boolean canAct;
    static boolean cursorVisible;
    static int cursorX;
    static int cursorY;
    static spiderman3MIDlet midlet;
    static int elapsed;
    static boolean exiting = false;
    static boolean exitRequested2 = false;
    static int levelPhase = 1;
    static int pauseTimer = 0;
    static int dirtyFlag;
    static Image endImage = null;
    static boolean dragging = false;
    static int dyingTimer;
    static boolean holdActive;
    static int cacheCount;
    static boolean showHud;
    static int currentOffset;
    static int delayFrames;
    static boolean isActive;
    static boolean bonusMode;
    static boolean lowHealth;
    static boolean redrawStatus;
    static boolean redrawWorld;
    static boolean redrawItems;
    static boolean redrawOverlay;
    static int lastChoice;
    static int bottomMessageId;
    static int headerTextId;
    static final int[] SPECIAL_FRAMES = {-3};
    static final byte[] blankData = {17};
    static final int[] blankCellsTwo = {-3, -3};
    static final byte[] blankDataTwo = {17, 17};
    static int introFrames = 30;
    static Image scratchImage;
    static Graphics scratchGraphics;
    static String[] labels = new String[5];
    static boolean pageShown;
    static boolean centerText;
    static StringBuffer textBuffer = new StringBuffer(100);
    int gameSelection = 0;
    int needsRefresh = 0;
    boolean keyHandled = false;

    public final void update() {
        frameTicks = getFrameTime();
        gameTime += frameTicks;
        readKeys();
        tickInput();
        if (pauseOverlay && ignoreKey) {
            ignoreKey = false;
            pauseOverlay = false;
            if (soundEnabled) {
                resolveNavigation();
            }
            layoutPage();
            return;
        }
        if (dirtyFlag > 0) {
            if (dirtyFlag == 1) {
                saveGameData();
                layoutPage();
            } else if (dirtyFlag == 2) {
                saveSettings();
                layoutPage();
            } else if (dirtyFlag == 3) {
                resetGameData();
                darkTheme = false;
                saveGameData();
                headerTextId = 4;
                bottomMessageId = 9;
                lastChoice = 87;
                screenState = 99;
                layoutPage();
            } else if (dirtyFlag == 4) {
                loadLevel(levelId);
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
            drawDialog(SPECIAL_FRAMES, blankData, 0, 0, screenWidth, screenHeight, true, true, 16776960);
            lastChoice = 6;
            bottomMessageId = -1;
            layoutPage();
        }
        if (exiting || exitRequested2) {
            pauseTimer -= frameTicks;
            if (exitRequested2) {
                exiting = true;
                exitRequested2 = false;
                layoutPage();
            } else if (exiting) {
                exiting = false;
                exitRequested2 = false;
                levelPhase = 1;
                layoutPage();
                return;
            }
        }
        switch (screenState) {
            case -5 -> {
                updateMovement();
                bottomMessageId = -8;
                lastChoice = 87;
            }
            case 0 -> {
                menuItems = loadFrames(1031);
                countdown = 2000;
                screenState++;
                menuStyle = 2;
                stateTimer = 0;
                layoutPage();
                if (hasSaved(2)) {
                    loadSettings();
                } else {
                    resetSettings();
                }
                if (hasSaved(1)) {
                    loadGameData();
                } else {
                    resetGameData();
                }
            }
            case 1 -> {
                levelId = 1;
                screenState = 20;
                updateTimer();
            }
            case 2 -> updateTimer();
            case 5 -> {
                updateMovement();
                handleInput();
            }
            case 6 -> {
                updateMovement();
                handleInput();
            }
            case 7 -> updateMovement();
            case 8 -> {
                pageShown = false;
                if (flagLeft) {
                    startScroll(true, 0);
                } else if (flagRight) {
                    startScroll(false, 0);
                }
                scrollTick();
                if (actionPressed) {
                    clearLines();
                    if (lowHealth) {
                        showPauseMenu(false);
                    } else {
                        headerTextId = 3;
                        screenState = 89;
                        layoutPage();
                        keyHandled = true;
                    }
                }
            }
            case 9 -> {
                pageShown = false;
                if (flagLeft) {
                    startScroll(true, 0);
                } else if (flagRight) {
                    startScroll(false, 0);
                }
                scrollTick();
                if (actionPressed) {
                    clearLines();
                    if (lowHealth) {
                        showPauseMenu(false);
                    } else {
                        screenState = 7;
                        enterRestart(true);
                        layoutPage();
                        keyHandled = true;
                    }
                }
            }
            case 10 -> {
                scrollBackground();
                int changed = 0;
                if (canMoveUp && currentLevel > 1) {
                    currentLevel--;
                    changed = 1;
                } else if (canMoveDown && currentLevel < unlockedLevels) {
                    currentLevel++;
                    changed = 1;
                } else if (fireHeld || confirmHeld) {
                    darkTheme = currentLevel != 1 && currentLevel != 2 && currentLevel != 3;
                    resetGame(true);
                } else if (actionPressed) {
                    screenState = 22;
                    headerTextId = 14;
                    lastChoice = 87;
                    bottomMessageId = 9;
                    layoutPage();
                    keyHandled = true;
                }
                if (changed != 0) {
                    lastChoice = levelScores[currentLevel - 1] > 0 ? 53 : 64;
                    labels[0] = getString(219 + (currentLevel - 1));
                    if (levelScores[currentLevel - 1] > 0) {
                        clearTextBuffer();
                        textBuffer.append(getString(32)).append(String.valueOf(levelScores[currentLevel - 1]));
                        labels[1] = textBuffer.toString();
                    } else {
                        labels[1] = getString(140);
                    }
                    centerText = false;
                    drawDialog(blankCellsTwo, blankDataTwo, LayoutConstants.panelX - 6, (screenHeight >> 1) - 10, 88, 60, false, false, 0);
                    layoutPage();
                }
            }
            case 13 -> {
                if (!fireHeld && !confirmHeld) {
                    if (actionPressed) {
                        if (levelId == 99 && menuStyle == 99) {
                            screenState = 99;
                            layoutPage();
                            bottomMessageId = 9;
                            keyHandled = true;
                        } else if (levelId == 7 && menuStyle == 21) {
                            screenState = 7;
                            enterRestart(true);
                            layoutPage();
                            keyHandled = true;
                        } else if (levelId == 7 && menuStyle == 785) {
                            screenState = 7;
                            enterRestart(true);
                            layoutPage();
                            keyHandled = true;
                        } else {
                            headerTextId = 4;
                            onAction(levelId);
                            keyHandled = true;
                        }
                    }
                } else if ((levelId == 6 || levelId == 19) && menuStyle == 7) {
                    enterScreen(levelId, 7, false);
                    setStage(0);
                    lastChoice = 87;
                    bottomMessageId = 6;
                } else if (levelId == 99 && menuStyle == 99) {
                    dirtyFlag = 3;
                } else if (levelId == 6 && menuStyle == 512) {
                    selectedLevel = currentLevel;
                    enterScreen(6, 17, false);
                    layoutPage();
                } else if (levelId == 7 && menuStyle == 785) {
                    screenState = 785;
                } else {
                    onAction(menuStyle);
                }
            }
            case 16 -> {
                if (isActive) {
                    showHelp();
                    isActive = false;
                } else {
                    introPhase = 0;
                    selectedLevel = currentLevel;
                    enterScreen(16, 17, true);
                }
                layoutPage();
            }
            case 17 -> {
                if (dying || !actionPressed) {
                    if (effectActive) {
                        effectTimer -= frameTicks;
                        if (effectTimer < 0) {
                            effectTimer = 0;
                            effectActive = false;
                        }
                    }
                    if (flashTimer > 0) {
                        flashTimer -= frameTicks;
                        flashDir = (flashTimer >> 7 & 1) == 0 ? 2 : -2;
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
                        if (animateSprite) {
                            updateSprite();
                        }
                        updateUnits();
                        updatePlayer();
                        updateProjectiles();
                        selectNearestObject();
                        if (cameraLocked) {
                            dragging = false;
                            followTarget(playerX, playerY);
                        } else if (!cameraFrozen) {
                            dragging = true;
                            if (autoMode) {
                                if (facing != 2 && facing != 0 || facingRight) {
                                    followTarget(targetX + cornerOffset, targetY + hitHalfH);
                                } else {
                                    followTarget(playerX + (facingRight2 ? 22 : -22), playerY);
                                }
                            } else {
                                followTarget(playerX + (facingRight2 ? 22 : -22), playerY);
                            }
                        }
                        updateCamera();
                        if (currentLevel == 1) {
                            canAct = true;
                        } else {
                            canAct = itemCount <= 0;
                        }
                        if (canAct && cursorVisible) {
                            addSpawn(cursorX + 11, cursorY + 16);
                            if (boxesOverlap(targetX, targetY, hitW, hitH, cursorX, cursorY, 22, 33)) {
                                exitRequested = true;
                                finishLevel();
                            }
                        }
                        redrawWorld = true;
                    }
                } else {
                    backupState();
                    gameSelection = 0;
                    restartLevel();
                    layoutPage();
                    bottomMessageId = 9;
                    lastChoice = 87;
                    screenState = 6;
                }
            }
            case 18 -> {
                if (fireHeld || confirmHeld) {
                    enterScreen(18, selectedLevel == 7 ? 7 : 10, false);
                    setStage(0);
                    lastChoice = 87;
                    bottomMessageId = 6;
                } else if (actionPressed) {
                    enterScreen(18, 7, false);
                    setStage(0);
                    lastChoice = 87;
                    bottomMessageId = 6;
                }
                layoutPage();
            }
            case 19 -> {
                updateMovement();
                handleInput();
            }
            case 20 -> {
                if (stateTimer < 16) {
                    loadResourcesForState(menuStyle);
                } else {
                    stateTimer++;
                    if (bonusMode) {
                        if (fireHeld) {
                            leaveScreen();
                        }
                    } else {
                        leaveScreen();
                    }
                }
            }
            case 21 -> transition(3);
            case 22 -> updateMovement();
            case 23 -> {
                if (fireHeld || confirmHeld) {
                    enterScreen(23, 7, false);
                    setStage(0);
                    lastChoice = 87;
                    bottomMessageId = 6;
                }
            }
            case 24 -> {
                if (confirmHeld) {
                    transition(3);
                }
            }
            case 89 -> {
                updateMovement();
                bottomMessageId = 9;
                lastChoice = 87;
            }
            case 99 -> {
                updateMovement();
                bottomMessageId = 9;
                lastChoice = 87;
            }
            case 444 -> {
                updateMovement();
                bottomMessageId = 9;
                lastChoice = 87;
            }
            case 420 -> {
                if (introFrames > 0) {
                    introFrames--;
                } else {
                    screenState = 7;
                    endImage = null;
                }
                delayFrames = 70;
            }
            case 555 -> {
                updateMovement();
                bottomMessageId = 9;
                lastChoice = 87;
            }
        }
    }

    public final void onInput(int key) {
    }

    public final void drawTileRow(Graphics graphics, int x, int y, int type) {
        int top = 0;
        int height = 0;
        if (type == 4) {
            height = 10;
        } else if (type == 1) {
            height = 124;
            if (scratchImage == null) {
                scratchImage = Image.createImage(4, height);
                scratchGraphics = scratchImage.getGraphics();
                int lightColor = darkTheme ? 0xB22 : 0x220000;
                int darkColor = darkTheme ? 0x4E4E6A : 0xB80000;
                int lightColor2 = darkTheme ? 0xB22 : 0x220000;
                drawGradient(scratchGraphics, 0, top, 4, height >> 1, lightColor, darkColor);
                drawGradient(scratchGraphics, 0, height >> 1, 4, height >> 1, darkColor, lightColor2);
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
        if (exitRequested2) {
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
                graphics.fillRect(0, bottomBarY, screenWidth2, 15);
                setHudOffset(16);
                drawString(graphics, getString(36), screenWidth >> 1, screenHeight - 5, 33);
            }
            return;
        }
        switch (screenState) {
            case -5 -> {
                drawGrid(graphics);
                headerTextId = 4;
                drawHeader(graphics, false);
                drawStatusBar(graphics);
                drawMessages(graphics);
                paintMenu(graphics, barMidY, 7, 5);
            }
            case 1 -> {
                if (getRepaintedLast()) {
                    drawMenu(graphics);
                }
            }
            case 2 -> {
                if (getRepaintedLast()) {
                    graphics.drawImage(backgroundImage, screenWidth - backgroundImage.getWidth() >> 1, screenHeight - backgroundImage.getHeight() >> 1, 20);
                }
            }
            case 5 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, false);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                }
                paintMenu(graphics, barMidY, 20, 2);
            }
            case 6 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, true);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                }
                paintMenu(graphics, barMidY, 20, 6);
            }
            case 7 -> {
                fullRepaint = false;
                if (getRepaintedLast()) {
                    if (currentOffset == 6 || currentOffset == 12) {
                        drawGrid(graphics);
                        drawHeader(graphics, false);
                    } else {
                        drawGrid(graphics);
                        headerTextId = 46;
                        drawHeader(graphics, false);
                    }
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                }
                paintMenu(graphics, LayoutConstants.menuY, 7, 5);
            }
            case 8, 9, 13 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, false);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                    drawText(graphics);
                }
            }
            case 10 -> {
                if (getRepaintedLast()) {
                    clearPanel(graphics, 10);
                    for (int x = 0; x < screenWidth; x += 4) {
                        drawTileRow(graphics, x, bottomBarY - 10, 4);
                    }
                    drawHeader(graphics, false);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                    drawLevelInfo(graphics);
                }
                graphics.setColor(0);
                graphics.fillRect(-5, LayoutConstants.centerY - 10, 25, 20);
                graphics.fillRect(LayoutConstants.rightEdge - 15, LayoutConstants.centerY - 10, 25, 20);
                drawSlots(graphics, currentLevel > 1, currentLevel < unlockedLevels);
            }
            case 16 -> {
                if (getRepaintedLast()) {
                    drawBorders(graphics);
                    drawTitle(graphics);
                    drawBars(graphics);
                    drawMessages(graphics);
                }
            }
            case 17 -> {
                needsRefresh = 0;
                if (getRepaintedLast()) {
                    redrawStatus = true;
                    redrawWorld = true;
                    redrawItems = true;
                    redrawOverlay = true;
                    headerTextId = 46;
                    drawHeader(graphics, false);
                }
                if (redrawWorld) {
                    render(graphics);
                    if (introPhase == 0) {
                    }
                }
                if (redrawStatus) {
                    drawStatusBar(graphics);
                    drawProgressBar(graphics);
                }
                if (showHud) {
                    graphics.setColor(0);
                    graphics.fillRect(0, bottomBarY - 55, screenWidth2, 52);
                    graphics.setColor(8421504);
                    graphics.drawLine(0, bottomBarY - 55, screenWidth2, bottomBarY - 55);
                    drawText(graphics);
                }
            }
            case 18 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, false);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                } else {
                    drawGrid(graphics);
                }
                drawHud(graphics);
            }
            case 19 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, true);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                }
                paintMenu(graphics, barMidY, 25, 3);
            }
            case 20 -> {
                if (getRepaintedLast()) {
                    switch (levelId) {
                        case 1 -> drawMenu(graphics);
                        case 13, 23 -> {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        }
                        case 16 -> {
                            drawBorders(graphics);
                            drawTitle(graphics);
                            drawBars(graphics);
                        }
                        case 6, 19 -> {
                            drawGrid(graphics);
                            drawHeader(graphics, true);
                            drawStatusBar(graphics);
                            drawMessages(graphics);
                            if (levelId == 6) {
                                paintMenu(graphics, barMidY, 20, 6);
                            } else {
                                paintMenu(graphics, barMidY, 25, 3);
                            }
                        }
                        case 18 -> {
                            drawGrid(graphics);
                            drawHeader(graphics, false);
                            drawHud(graphics);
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
                    setHudOffset(16);
                    if (bonusMode && (gameTime & 512) != 0) {
                        drawString(graphics, getString(63), halfWidth, bottomBarY + 5, 17);
                    }
                }
            }
            case 22 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, false);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                }
                paintMenu(graphics, barMidY, 20, 3);
            }
            case 23 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, false);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                    drawText(graphics);
                }
            }
            case 24 -> {
                if (getRepaintedLast()) {
                    graphics.setColor(255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawText(graphics);
                    drawMessages(graphics);
                }
            }
            case 40 -> {
                if (getRepaintedLast()) {
                    drawGrid(graphics);
                    drawHeader(graphics, false);
                    drawStatusBar(graphics);
                    drawMessages(graphics);
                }
            }
            case 89 -> {
                drawGrid(graphics);
                headerTextId = 3;
                drawHeader(graphics, false);
                drawStatusBar(graphics);
                drawMessages(graphics);
                paintMenu(graphics, barMidY, 7, 3);
            }
            case 99 -> {
                drawGrid(graphics);
                headerTextId = 4;
                drawHeader(graphics, false);
                drawStatusBar(graphics);
                drawMessages(graphics);
                paintMenu(graphics, barMidY, 7, 5);
            }
            case 444 -> {
                drawGrid(graphics);
                headerTextId = 4;
                drawHeader(graphics, false);
                drawStatusBar(graphics);
                drawMessages(graphics);
                paintMenu(graphics, barMidY, 7, 5);
            }
            case 420 -> {
                if (endImage != null) {
                    graphics.drawImage(endImage, 0, 0, 0);
                }
            }
            case 555 -> {
                drawGrid(graphics);
                headerTextId = 4;
                drawHeader(graphics, false);
                drawStatusBar(graphics);
                drawMessages(graphics);
                paintMenu(graphics, barMidY, 7, 5);
            }
            case 785 -> {
                try {
                    Object appProperty = null;
                    if (midlet.getAppProperty("GetGamesLink") != null) {
                        midlet.getAppProperty("GetGamesLink");
                    }
                } catch (Exception exception) {
                }
                transition(3);
            }
        }
        if (exiting) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            layoutPage();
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
        int filledWidth = (level + 1) * boxWidth / maxLevel;
        graphics.setColor(darkTheme ? 10329549 : 16731469);
        graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
        graphics.setColor(darkTheme ? 0x40 : 0x400000);
        int segY = boxY + gap;
        int segX = boxX + gap;
        if (filled) {
            int filledColor = darkTheme ? 10329549 : 16731469;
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
            int limit = horizontal ? collisionBaseY : ceilingLimit;
            int endCell = horizontal ? tileAt(x + (forward ? range : -range), y) + (forward ? 1 : -1) : tileAt(x, y + (forward ? range : -range)) + (forward ? mapWidth : -mapWidth);
            while (probeCell != endCell) {
                if ((tileData[probeCell] & mask) > 0) {
                    return limit;
                }
                if (forward) {
                    if (horizontal) {
                        probeCell++;
                        ceilingLimit += 11;
                    } else {
                        probeCell += mapWidth;
                        collisionBaseY += 11;
                    }
                } else if (horizontal) {
                    probeCell--;
                    ceilingLimit -= 11;
                } else {
                    probeCell -= mapWidth;
                    collisionBaseY -= 11;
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
        return x + w >= cameraX && x <= cameraX + screenWidth2 && y + h >= cameraY && y <= cameraY + bottomBarY;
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
        ceilingLimit = col * 11;
        collisionBaseY = row * 11;
        return col < mapWidth && row < mapHeight2 ? index : 0;
    }
}
