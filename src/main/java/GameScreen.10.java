import com.solviza.packaging.platform.common.af;
import game.GameCanvas;
import game.Sprite2;
import layout.LayoutConstants;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text layout and scrolling, level data loading, entry setup, bit reading, input handling and string loading.
public class GameScreen extends GameCanvas {
    static int frameTicks;
    static boolean flagLeft;
    static boolean flagRight;
    static final int STATE_IDLE = 0;
    static final int CHAR_SPACING = 6;
    int nextSpriteId = 10;
    static int screenState;
    static Image pageImage = null;
    static int gameRate = 1;
    static int fontStyle;
    static int lineCount;
    static int mapWidth2;
    static int mapHeight;
    static int mapWidth;
    static int mapHeight2;
    static byte[] tileData;
    static int floorY;
    static int minX;
    static int maxX;
    static int bottomLimit;
    static Sprite2[] effectSprites;
    static boolean flagF;
    static boolean canSwing;
    static int facing;
    static int cameraZoom;
    static int spareCounter;
    static boolean facingRight2;
    static int flags;
    static int itemCount;
    static boolean[] entityStunned;
    static short[] entityAnchorX;
    static boolean[] entityFlip;
    static byte[] entityPhase;
    static byte[] entityNextState;
    static byte[] entityMode;
    static byte[] itemTypes;
    static byte[] itemKinds;
    static short[] entityAmmo;
    static short[] entityAltFrame;
    static short[] itemX;
    static short[] entityY;
    static short[] entityLeft;
    static short[] entityTop;
    static short[] itemHeight;
    static short[] entityDirection;
    static int entryCount;
    static int entryGeneration;
    static byte[] entryType;
    static short[] entryId;
    static short[] entryX;
    static short[] entryY;
    static int effectCount;
    static boolean hasEntries;
    static int entryTotal;
    static short[] entryIconIndex;
    static short[] entryXPos;
    static short[] entryYPos;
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
    static boolean flagAH;
    static final int MAX_SPAWNS = 4;
    static boolean exitRequested;
    static boolean canAct;
    static boolean cursorVisible;
    static int cursorId;
    static int cursorX;
    static int cursorY;
    static spiderman3MIDlet midlet;
    static final int ANIM_HURT = 2;
    static final int ANIM_DEAD = 4;
    static final int FLAG_C = 2;
    static int textBottom;
    static boolean flagAC;
    static final int[] SPECIAL_FRAMES = {-3};
    static final byte[] ANIM_STEPS = new byte[]{1, 17, 17, 17};
    static Sprite2[] fontGlyphs;
    static String[] labels = new String[5];
    static String[] lineText;
    static byte[] lineFlags;
    static int lineTotal;
    static boolean useColor = false;
    static boolean scrolling;
    static boolean scrollingBackup;
    static int firstLine;
    static int lineHeight;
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
    static int scrollSpeed;
    static int scrollbarThumb;
    static boolean centerText;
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
    boolean flagX = false;
    static StringBuffer textBuffer = new StringBuffer(100);
    int pageCount;
    static int[] tileValues;
    int pageBits;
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
    static int rightAdded;
    static short[] chainX;
    static short[] chainY;
    static byte[] chainFlags;
    static byte[] dataBytes;
    static int dataPos;
    static int bitBuffer;
    static int bitsLeft;
    static byte[] keyMap2;
    static boolean needsRedraw2 = false;
    static boolean debugFlag = false;
    static int inputStep;
    static boolean exitPending;
    static final int[] inputMasks = new int[]{0x2000000, 131072, 131072};
    String[] mainMenuItems = new String[3];
    String[] settingsItems = new String[8];
    String[] difficultyItems = new String[3];
    String[] helpItems = new String[9];
    String[] confirmItems = new String[5];
    String[] gameItems = new String[10];
    String[] footerOne = new String[3];
    String[] altLabels = new String[3];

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
        if (flagLeft) {
            this.startScroll(true, 0);
        } else if (flagRight) {
            this.startScroll(false, 0);
        }
        this.scrollTick();
    }

    static final void clearTextBuffer() {
        textBuffer.delete(0, 100);
    }

    final void loadHudResources(int flags) {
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
            writeValue(fontType);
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
        this.layoutPage();
        return 1;
    }

    static final void clearLines() {
        lineText = null;
        lineFlags = null;
    }

    // Splits the given texts into lines that fit the area width, wrapping at spaces.
    final void layoutText(int[] textIds, byte[] textFlags, int x, int y, int width, int height, boolean transparent, boolean keepContent, int textColor) {
        firstLine = 0;
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        scrollPos = 0;
        totalHeight = 0;
        useColor = transparent;
        GameScreen.textColor = textColor;
        boolean startNewPage = lineText == null;
        String[] inlineString = new String[100];
        byte[] inlineFlags = new byte[100];
        int inlineCount = 0;
        int extraIndex = 0;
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
                resolved = labels[extraIndex++];
            }
            resolved = GameScreen.replacePlaceholder(GameScreen.replacePlaceholder(GameScreen.replacePlaceholder(GameScreen.replacePlaceholder(resolved, getString(39), "%1"), getString(40), "%2"), getString(140), "%3"), getString(140), "%4");
            int len = resolved.length();
            this.loadHudResources(flags);
            int lineLen = 0;
            int wordLen = 0;
            int remainingStart = 0;
            int extraIndex2 = 0;
            int charW = 0;
            int startIndex = 0;
            for (int p = 0; p < len; ++p) {
                char c = resolved.charAt(p);
                if (c == '\n' || c == '|') {
                    inlineString[inlineCount] = resolved.substring(extraIndex2, p);
                    inlineFlags[inlineCount] = flags;
                    ++inlineCount;
                    totalHeight += lineHeight;
                    extraIndex2 = p + 1;
                    lineLen = 0;
                    wordLen = 0;
                    continue;
                }
                int w = charWidth(c);
                lineLen += w;
                if (screenState != 8 && screenState != 9) {
                    if (c == ' ') {
                        startIndex = p;
                        wordLen = 0;
                        continue;
                    }
                } else if (c == ' ') {
                    startIndex = p;
                    wordLen = 0;
                    continue;
                }
                wordLen += w;
                if (lineLen <= width) continue;
                if (startIndex < extraIndex2) {
                    startIndex = p;
                    wordLen = 0;
                }
                inlineString[inlineCount] = resolved.substring(extraIndex2, startIndex);
                inlineFlags[inlineCount] = flags;
                ++inlineCount;
                totalHeight += lineHeight;
                extraIndex2 = startIndex + (resolved.charAt(startIndex) == ' ' ? 1 : 0);
                startIndex = extraIndex2;
                lineLen = wordLen;
            }
            if (lineLen > 0) {
                inlineString[inlineCount] = resolved.substring(extraIndex2, len);
                inlineFlags[inlineCount] = flags;
                ++inlineCount;
                totalHeight += lineHeight;
            }
        }
        showScrollbar = keepContent && totalHeight - areaHeight > 0;
        scrollbarThumb = areaHeight < totalHeight ? areaHeight * areaHeight / totalHeight : areaHeight;
        scrollMax = totalHeight - areaHeight;
        lineTotal = inlineCount;
        lineText = new String[inlineCount];
        lineFlags = new byte[inlineCount];
        System.arraycopy(inlineString, 0, lineText, 0, inlineCount);
        System.arraycopy(inlineFlags, 0, lineFlags, 0, inlineCount);
    }

    public static String replacePlaceholder(String message, String cheatName, String key) {
        int i = key == null ? message.indexOf("%1") : message.indexOf(key);
        if (i >= 0) {
            StringBuffer tmpStr = new StringBuffer();
            tmpStr.append(message.substring(0, i));
            tmpStr.append(cheatName);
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
            if (screenState == 17) {
                flagAC = true;
            } else {
                this.layoutPage();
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
            this.loadHudResources(flags);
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

    void loadScreen(byte[] data) {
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
        mapHeight2 = this.readBitsValue(16);
        GameScreen.tileData = new byte[mapWidth * mapHeight2];
        for (int i = 0; i < GameScreen.tileData.length; ++i) {
            GameScreen.tileData[i] = (byte)this.readBitsValue(tileBits);
        }
        this.readBitsValue(8);
        this.pageCount = count;
        GameScreen.keyMap2 = new byte[this.pageCount];
        for (int c = 0; c < this.pageCount; ++c) {
            GameScreen.keyMap2[c] = (byte)(GameScreen.keyMap2[c] | (this.readBitsValue(1) == 1 ? 4 : 0));
            GameScreen.keyMap2[c] = (byte)(GameScreen.keyMap2[c] | (this.readBitsValue(1) == 1 ? 2 : 0));
            if ((GameScreen.keyMap2[c] & 4) != 0 || (GameScreen.keyMap2[c] & 2) != 0) continue;
            GameScreen.keyMap2[c] = 1;
        }
        if (GameScreen.fontStyle == 1 || GameScreen.fontStyle == 0) {
            this.pageBits = 4;
        } else {
            this.pageBits = 4;
        }
        int objects = this.readBitsValue(10);
        int rowSize = mapWidth * 11;
        int offsetBits = GameScreen.bitsNeeded(rowSize * (mapHeight2 * 11) + 1);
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
        GameScreen.mapWidth2 = 11 * mapWidth;
        GameScreen.mapHeight = 11 * mapHeight2;
        GameScreen.floorY = 11;
        GameScreen.minX = 22;
        GameScreen.maxX = GameScreen.mapWidth2 - 22;
        GameScreen.bottomLimit = GameScreen.mapHeight;
    }

    void setupMode(int mode, int subAction) {
        this.isFlipped = false;
        switch (mode) {
            case 1: {
                this.isFlipped = true;
            }
            case 0: {
                Object compressedBackground = null;
                Object compressedSprite = null;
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
        GameScreen.fontStyle = this.readBitsValue(2);
        GameScreen.lineCount = this.readBitsValue(10);
        GameScreen.canSwing = this.readBitsValue(1) == 1;
        GameScreen.flagAH = this.readBitsValue(1) == 1;
        if (GameScreen.lineCount > 0) {
            this.allocateSpriteArrays(GameScreen.lineCount);
            if (GameScreen.canSwing) {
                GameScreen.itemCount = 0;
            }
        } else {
            freeSpriteArrays();
        }
    }

    void loadEntries(int entryType, int entryCount, int[] x, int[] y) {
        int i_ = 0;
        int k_ = entryCount - 1;
        switch (entryType) {
            case 1: {
                GameScreen.listB = new byte[entryCount];
                GameScreen.listC = new byte[entryCount];
                GameScreen.listA = new short[entryCount];
                GameScreen.listFlagA = new boolean[entryCount];
                GameScreen.listFlagB = new boolean[entryCount];
                GameScreen.listShortA = new short[entryCount];
                GameScreen.listShortB = new short[entryCount];
                GameScreen.listShortC = new short[entryCount];
                GameScreen.listShortD = new short[entryCount];
                GameScreen.listShortE = new short[entryCount];
                int slot = 0;
                int nextRight = entryCount - 1;
                int nextLeft = 0;
                GameScreen.objectEnd = 0;
                for (int i2 = 0; i2 < entryCount; ++i2) {
                    int type = this.readBitsValue(4);
                    boolean flag7 = this.readBitsValue(1) == 1;
                    boolean flag1 = this.readBitsValue(1) == 1;
                    boolean flag2 = this.readBitsValue(1) == 1;
                    if (type == 1 || type == 3 || type == 5 || type == 6 || type == 0 || type == 2) continue;
                    // right-column entries fill from the end, the others from the start
                    if (flag2) {
                        ++GameScreen.rightColumnCount;
                        slot = nextRight;
                        --nextRight;
                    } else {
                        ++GameScreen.leftColumnCount;
                        slot = nextLeft;
                        ++nextLeft;
                    }
                    ++GameScreen.objectEnd;
                    GameScreen.listA[slot] = (short)this.nextSpriteId++;
                    GameScreen.listShortA[slot] = (short)x[i2];
                    GameScreen.listShortB[slot] = (short)y[i2];
                    GameScreen.listShortC[slot] = (short)(GameScreen.listShortA[slot] - 10);
                    GameScreen.listShortD[slot] = (short)(GameScreen.listShortB[slot] - 20);
                    GameScreen.listB[slot] = (byte)type;
                    GameScreen.listC[slot] = (byte)(flag7 ? 5 : 0);
                    GameScreen.listFlagB[slot] = flag1;
                    GameScreen.listShortE[slot] = -1;
                    GameScreen.menuFlags[type] = true;
                }
                break;
            }
            case 3: {
                GameScreen.canAct = false;
                GameScreen.cursorVisible = true;
                GameScreen.cursorId = this.nextSpriteId++;
                GameScreen.cursorX = x[0] - 11;
                GameScreen.cursorY = y[0] - 33;
                break;
            }
            case 4: {
                GameScreen.itemCount = entryCount;
                for (int ii = 0; ii < GameScreen.itemCount; ++ii) {
                    int phase = this.readBitsValue(2);
                    GameScreen.entityPhase[ii] = (byte)phase;
                    GameScreen.itemTypes[ii] = 0;
                    GameScreen.itemKinds[ii] = 0;
                    GameScreen.entityFlip[ii] = false;
                    GameScreen.entityAnchorX[ii] = -1;
                    GameScreen.entityMode[ii] = (byte)this.readBitsValue(1);
                    GameScreen.entityNextState[ii] = GameScreen.entityMode[ii];
                    GameScreen.entityStunned[ii] = false;
                    GameScreen.entityAmmo[ii] = (short)this.readBitsValue(10);
                    GameScreen.entityAltFrame[ii] = GameScreen.entityAmmo[ii];
                    GameScreen.itemHeight[ii] = (short)(this.readBitsValue(10) * 11);
                    GameScreen.itemX[ii] = (short)x[ii];
                    GameScreen.entityY[ii] = (short)y[ii];
                    GameScreen.entityLeft[ii] = (short)(GameScreen.itemX[ii] - 12);
                    GameScreen.entityTop[ii] = (short)(GameScreen.entityY[ii] - 24);
                    updateItemPos(ii, this.readBitsValue(10), this.readBitsValue(10));
                    GameScreen.entityDirection[ii] = (short)(this.readBitsValue(1) == 1 ? 0 : 2);
                }
                break;
            }
            case 5: {
                int j1 = entryCount - 1;
                int jRank = 0;
                int rankID = 0;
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
                GameScreen.rightAdded = 0;
                int direction = -1;
                int slot = -1;
                for (int ii = 0; ii < entryCount; ++ii) {
                    short order = (short)this.readBitsValue(this.pageBits);
                    boolean flag = this.readBitsValue(1) == 1;
                    boolean flag1 = this.readBitsValue(1) == 1;
                    // each half of the table fills from both ends
                    if (!flag) {
                        slot = !flag1 ? GameScreen.orderLeft : GameScreen.orderLeftEnd;
                        direction = !flag1 ? 1 : -1;
                    } else {
                        slot = !flag1 ? GameScreen.orderRight : GameScreen.orderRightEnd;
                        direction = !flag1 ? 1 : -1;
                    }
                    int n = 1;
                    GameScreen.orderKeys[slot] = order;
                    GameScreen.orderX[slot] = (short)x[ii];
                    GameScreen.orderY[slot] = (short)y[ii];
                    if (!flag) {
                        if (flag1) {
                            GameScreen.leftEndAdded += n;
                            GameScreen.orderLeftEnd -= n;
                            continue;
                        }
                        GameScreen.leftAdded += n;
                        GameScreen.orderLeft += n;
                        continue;
                    }
                    if (flag1) {
                        GameScreen.rightAdded += n;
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
                GameScreen.facingRight2 = this.readBitsValue(1) == 1;
                GameScreen.flags = GameScreen.facingRight2 ? 0 : 2;
                int up = this.readBitsValue(1);
                GameScreen.facing = up == 0 ? 0 : 11;
                GameScreen.cameraZoom = (short)(this.readBitsValue(10) * 1024 / 100);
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
    final void handleInput(int keys) {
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
                gameRate = 7;
                needsRedraw2 = true;
            } else if ((keys & 524288) != 0) {
                if (GameScreen.screenState == 17) {
                    exitRequested = true;
                    this.finishLevel();
                    needsRedraw2 = true;
                }
            } else if ((keys & 0x200000) != 0) {
                if (GameScreen.screenState == 17) {
                    resetJump();
                    GameScreen.updateHitBox();
                    GameScreen.cameraZoom = 0;
                }
                needsRedraw2 = true;
            } else if ((keys & 0x400000) != 0) {
                if (GameScreen.screenState == 17) {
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
            this.mainMenuItems[i - 256] = getString(i).toUpperCase();
        }
        for (int i = 258; i < 263; ++i) {
            this.settingsItems[i - 258] = getString(i).toUpperCase();
        }
        for (int i = 263; i < 266; ++i) {
            this.difficultyItems[i - 263] = getString(i).toUpperCase();
        }
        for (int i = 266; i < 275; ++i) {
            this.helpItems[i - 266] = getString(i).toUpperCase();
        }
        for (int i = 275; i < 280; ++i) {
            this.confirmItems[i - 275] = getString(i).toUpperCase();
        }
        for (int i = 280; i < 288; ++i) {
            this.gameItems[i - 280] = getString(i).toUpperCase();
        }
        for (int i = 288; i < 291; ++i) {
            this.footerOne[i - 288] = getString(i).toUpperCase();
        }
        for (int i = 291; i < 294; ++i) {
            this.altLabels[i - 291] = getString(i).toUpperCase();
        }
    }

    public int isTouchEnabled(int keyCode) {
        if (af.goto_) {
            return keyCode;
        }
        return keyCode;
    }

    private int mapKeyCode(int keyCode) {
        if (!af.goto_ && keyCode == -5) {
            return 53;
        }
        return keyCode;
    }
}
