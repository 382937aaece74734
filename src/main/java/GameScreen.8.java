import game.GameCanvas;
import game.MusicPlayer;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameCanvas {
  static boolean actionInput;
  static boolean altActionInput;
  static boolean fireHeld;
  static boolean confirmHeld;
  static boolean actionPressed;
  static final int STATE_IDLE = 0;
  static final int CHAR_SPACING = 6;
  static final int screenWidth2 = GameScreen.screenWidth;
  static final int bottomBarY = GameScreen.screenHeight - 15;
  static boolean loadingScreen;
  static int screenState;
  static MusicPlayer host;
  static int dirtyFlag;
  static int difficulty = 15;
  static int[] cacheInts;
  static int currentOffset;
  static int cacheOffset;
  static int resumeTimer;
  static int delayFrames;
  static boolean lowHealth;
  static int lastChoice;
  static int bottomMessageId;
  static int headerTextId;
  static final int[] cmdCodes = new int[] {46, -1, -2, -1, 49};
  static final byte[] cmdFlags = new byte[] { 33, 17, 17, 17, 17};
  static final int[] altCodes = new int[] {50};
  static final byte[] altFlags = new byte[] { 17};
  static int lineHeight;
  String[] mainMenuItems = new String[3];
  String[] settingsItems = new String[8];
  String[] difficultyItems = new String[3];
  String[] helpItems = new String[9];
  String[] confirmItems = new String[5];
  String[] gameItems = new String[10];
  String[] footerOne = new String[3];
  String[] altLabels = new String[3];
  static String[] languageNames = {"ENGLISH", "FRAN\u00c7AIS", "ITALIAN", "DEUTSCH", "ESPA\u00d1OL", "PORTUGU\u00caS"};
  static int languageIndex = -2;
  long errorCode = -1L;
  static int languageCount;
  int mainSelection = 0;
  int settingsSelection = 0;
  int difficultySelection = 0;
  int helpSelection = 0;
  int confirmSelection = 0;
  int confirmDefault = 2;
  int gameSelection = 0;
  int drawOffset = 0;
  int languageSelection = 0;
  int pendingLanguage = 0;
  boolean needsRefresh = false;

  final void paintMenu(Graphics g, int y, int rightPadding, int itemCount) {
    setMode(STATE_IDLE);
    int drawY = y - ((getTextHeight() * itemCount) >> 1);
    int x = screenWidth - rightPadding;
    if (needsRefresh) {
      beginKeyFrame();
      updateFlags();
      needsRefresh = false;
    }
    int k = currentOffset;
    if (screenState == 22) {
      for (int j = 0; j < 3; j++) {
        requestRepaint();
        int pY = drawY;
        int pX = x;
        String item = difficultyItems[j];
        if (difficultySelection == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        difficultySelection--;
        if (difficultySelection < 0) {
          difficultySelection = 0;
        }
      }
      else if (altActionInput) {
        difficultySelection++;
        if (difficultySelection > 2) {
          difficultySelection = 2;
        }
      }
      if (fireHeld || confirmHeld) {
        difficulty = cacheInts[difficultySelection + 27] & 0xff;
        screenState = 10;
        buildLevelSelect();
        return;
      }
      if (actionPressed) {
        enterRestart(true);
        bottomMessageId = 6;
        requestRepaint();
        needsRefresh = true;
      }
      return;
    }
    if (screenState == 6) {
      lastChoice = 87;
      bottomMessageId = 9;
      drawMessages(g);
      drawMessages(g);
      setMode(STATE_IDLE);
      for (int j = 0; j < 5; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = gameItems[j];
        if (j == 2 && (!soundEnabled)) {
          item = altLabels[0];
        }
        if (gameSelection == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        gameSelection--;
        if (gameSelection < 0) {
          gameSelection = 0;
        }
      }
      else if (altActionInput) {
        gameSelection++;
        if (gameSelection > 4) {
          gameSelection = 4;
        }
      } else if (fireHeld || confirmHeld) {
        if (gameSelection == 0) {
          loadingScreen = false;
          screenState = 17;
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
            resolveNavigation();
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
      if (errorCode >= 0L && errorCode != 1L && errorCode != 2L && errorCode != 3L &&
          errorCode != 4L && errorCode != 5L && errorCode != 6L) {
        g.setColor(0);
        g.fillRect(0, bottomBarY, screenWidth2, 15);
        drawStatusBar(g);
        drawMessages(g);
        setMode(STATE_IDLE);
        for (int j = 0; j < 4; j++) {
          requestRepaint();
          int pX = x;
          int pY = drawY;
          String item = helpItems[j];
          if (j == 0 && (!soundEnabled)) {
            item = altLabels[0];
          }
          if (helpSelection == j) {
            setMode(STATE_IDLE);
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
        if (actionInput) {
          helpSelection--;
          if (helpSelection < 0) {
            helpSelection = 0;
          }
        }
        else if (altActionInput) {
          helpSelection++;
          if (helpSelection > 3) {
            helpSelection = 3;
          }
        } else if (fireHeld || confirmHeld) {
          if (helpSelection == 0) {
            soundEnabled = !soundEnabled;
            if (!soundEnabled) {
              host.cancel(-1);
            }
            else if (screenState == 7 || screenState == 99) {
              resolveNavigation();
            }
            dirtyFlag = 2;
            return;
          }
          if (helpSelection == 1) {
            screenState = 555;
            languageSelection = 0;
            return;
          }
          if (helpSelection == 2) {
            showPrompt(70, 99, 99);
            requestRepaint();
            return;
          }
          if (helpSelection == 3) {
            screenState = 7;
            requestRepaint();
            enterRestart(true);
            return;
          }
        }
        else if (actionPressed) {
          screenState = 7;
          requestRepaint();
          enterRestart(true);
        }
        return;
      }

      g.setColor(0);
      g.fillRect(0, bottomBarY, screenWidth2, 15);
      drawStatusBar(g);
      drawMessages(g);
      setMode(STATE_IDLE);
      for (int j = 0; j < 3; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = helpItems[j];
        if (j == 0 && (!soundEnabled)) {
          item = altLabels[0];
        }
        if (j == 1) {
          item = helpItems[2];
        }
        if (j == 2) {
          item = helpItems[3];
        }
        if (helpSelection == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        helpSelection--;
        if (helpSelection < 0) {
          helpSelection = 0;
        }
      }
      else if (altActionInput) {
        helpSelection++;
        if (helpSelection > 2) {
          helpSelection = 2;
        }
      } else if (fireHeld || confirmHeld) {
        if (helpSelection == 0) {
          soundEnabled = !soundEnabled;
          if (!soundEnabled) {
            host.cancel(-1);
          }
          else if (screenState == 7 || screenState == 99) {
            resolveNavigation();
          }
          dirtyFlag = 2;
          return;
        }
        if (helpSelection == 1) {
          showPrompt(70, 99, 99);
          requestRepaint();
          return;
        }
        if (helpSelection == 2) {
          screenState = 7;
          requestRepaint();
          enterRestart(true);
          return;
        }
      }
      else if (actionPressed) {
        screenState = 7;
        requestRepaint();
        enterRestart(true);
      }
      return;
    }

    if (screenState == 89) {
      for (int j = 0; j < 2; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = confirmItems[j];
        if (confirmSelection == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        confirmSelection--;
        if (confirmSelection < 0) {
          confirmSelection = 0;
        }
      }
      else if (altActionInput) {
        confirmSelection++;
        if (confirmSelection > 1) {
          confirmSelection = 1;
        }
      } else if (fireHeld || confirmHeld) {
        if (confirmSelection == 0) {
          lowHealth = false;
          lastChoice = -1;
          bottomMessageId = 9;
          screenState = 8;
          headerTextId = 20;
          setCommands(altCodes, altFlags);
          requestRepaint();
          return;
        }
        if (confirmSelection == 1) {
          screenState = 7;
          requestRepaint();
          enterRestart(true);
          return;
        }
      }
      else if (actionPressed) {
        screenState = 7;
        requestRepaint();
        enterRestart(true);
      }
      return;
    }

    if (screenState == 7) {
      for (int j = 0; j < 5; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = settingsItems[j];
        if (settingsSelection == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        settingsSelection--;
        if (settingsSelection < 0) {
          settingsSelection = 0;
        }
      }
      else if (altActionInput) {
        settingsSelection++;
        if (settingsSelection > 4) {
          settingsSelection = 4;
        }
      } else if (fireHeld || confirmHeld) {
        if (settingsSelection == 0) {
          screenState = 22;
          headerTextId = 14;
          setStage(27);
          if (difficulty == 17) {
            cacheOffset = 29;
            resumeTimer = delayFrames;
          }
          else if (difficulty == 16) {
            cacheOffset = 28;
            resumeTimer = delayFrames;
          }
          delayFrames = 70;
          bottomMessageId = 9;
          requestRepaint();
          difficultySelection = 0;
          return;
        }
        if (settingsSelection == 1) {
          screenState = 99;
          helpSelection = 0;
          delayFrames = 95;
          return;
        }
        if (settingsSelection == 2) {
          screenState = 89;
          confirmSelection = 0;
          confirmDefault = 2;
          delayFrames = 65;
          return;
        }
        if (settingsSelection == 3) {
          lastChoice = -1;
          bottomMessageId = 9;
          screenState = 9;
          headerTextId = 5;
          setCommands(cmdCodes, cmdFlags);
          requestRepaint();
          return;
        }
        if (settingsSelection == 4) {
          showPrompt(68, 7, 21);
          return;
        }
      }
      else if (actionPressed) {
        showPrompt(68, 7, 21);
        return;
      }
      return;
    }

    if (screenState == 555) {
      g.setColor(0);
      g.fillRect(0, bottomBarY, screenWidth2, 15);
      drawStatusBar(g);
      drawMessages(g);
      setMode(STATE_IDLE);
      for (int j = 0; j < languageCount; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = languageNames[j];
        if (languageSelection == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        languageSelection--;
        if (languageSelection < 0) {
          languageSelection = 0;
        }
      }
      else if (altActionInput) {
        languageSelection++;
        if (languageSelection > languageCount - 1) {
          languageSelection = languageCount - 1;
        }
      } else if (fireHeld || confirmHeld) {
        String suffix = languageNames[languageSelection].charAt(1) + ".utf";
        String filename = languageNames[languageSelection].charAt(0) + suffix;
        if (languageSelection == 0) {
          loadLanguageFile(filename);
          screenState = 99;
          languageIndex = 1;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 1) {
          loadLanguageFile(filename);
          screenState = 99;
          languageIndex = 2;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 2) {
          loadLanguageFile(filename);
          screenState = 99;
          languageIndex = 3;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 3) {
          loadLanguageFile(filename);
          screenState = 99;
          languageIndex = 4;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 4) {
          loadLanguageFile(filename);
          screenState = 99;
          languageIndex = 5;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (languageSelection == 5) {
          loadLanguageFile(filename);
          screenState = 99;
          languageIndex = 6;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
      }
      else if (actionPressed) {
        screenState = 99;
        requestRepaint();
      }
      return;
    }

    if (screenState == 444) {
      g.setColor(0);
      g.fillRect(0, bottomBarY, screenWidth2, 15);
      drawMessages(g);
      setMode(STATE_IDLE);
      for (int j = 0; j < languageCount; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = languageNames[j];
        if (pendingLanguage == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        pendingLanguage--;
        if (pendingLanguage < 0) {
          pendingLanguage = 0;
        }
      }
      else if (altActionInput) {
        pendingLanguage++;
        if (pendingLanguage > languageCount - 1) {
          pendingLanguage = languageCount - 1;
        }
      } else if (fireHeld || confirmHeld) {
        String suffix = languageNames[pendingLanguage].charAt(1) + ".utf";
        String filename = languageNames[pendingLanguage].charAt(0) + suffix;
        if (pendingLanguage == 0) {
          loadLanguageFile(filename);
          screenState = 6;
          languageIndex = 1;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 1) {
          loadLanguageFile(filename);
          screenState = 6;
          languageIndex = 2;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 2) {
          loadLanguageFile(filename);
          screenState = 6;
          languageIndex = 3;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 3) {
          loadLanguageFile(filename);
          screenState = 6;
          languageIndex = 4;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 4) {
          loadLanguageFile(filename);
          screenState = 6;
          languageIndex = 5;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
        if (pendingLanguage == 5) {
          loadLanguageFile(filename);
          screenState = 6;
          languageIndex = 6;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 95;
          return;
        }
      }
      else if (actionPressed) {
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
        String item = footerOne[j];
        if (drawOffset == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        drawOffset--;
        if (drawOffset < 0) {
          drawOffset = 0;
        }
      }
      else if (altActionInput) {
        drawOffset++;
        if (drawOffset > 2) {
          drawOffset = 2;
        }
      }
      return;
    }

    if (screenState == -5) {
      g.setColor(0);
      g.fillRect(0, bottomBarY, screenWidth2, 15);
      drawStatusBar(g);
      drawMessages(g);
      setMode(STATE_IDLE);
      for (int j = 0; j < languageCount; j++) {
        requestRepaint();
        int pX = x;
        int pY = drawY;
        String item = languageNames[j];
        if (languageSelection == j) {
          setMode(STATE_IDLE);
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
      if (actionInput) {
        languageSelection--;
        if (languageSelection < 0) {
          languageSelection = 0;
        }
      }
      else if (altActionInput) {
        languageSelection++;
        if (languageSelection > languageCount - 1) {
          languageSelection = languageCount - 1;
        }
      } else if (fireHeld || confirmHeld) {
        // the language file is named after the first two letters of the language name
        String suffix = languageNames[languageSelection].charAt(1) + ".utf";
        String filename = languageNames[languageSelection].charAt(0) + suffix;
        if (languageSelection == 0) {
          loadLanguageFile(filename);
          setLanguageChosen(true);
          screenState = 5;
          languageIndex = 1;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 1) {
          loadLanguageFile(filename);
          setLanguageChosen(true);
          screenState = 5;
          languageIndex = 2;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 2) {
          loadLanguageFile(filename);
          setLanguageChosen(true);
          screenState = 5;
          languageIndex = 3;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 3) {
          loadLanguageFile(filename);
          setLanguageChosen(true);
          screenState = 5;
          languageIndex = 4;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 4) {
          loadLanguageFile(filename);
          setLanguageChosen(true);
          screenState = 5;
          languageIndex = 5;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
        if (languageSelection == 5) {
          loadLanguageFile(filename);
          setLanguageChosen(true);
          screenState = 5;
          languageIndex = 6;
          dirtyFlag = 2;
          requestRepaint();
          delayFrames = 50;
          return;
        }
      }
      return;
    }

    if (screenState != 5) {
      return;
    }
    bottomMessageId = 6;
    for (int j = 0; j < 2; j++) {
      requestRepaint();
      int pX = x;
      int pY = drawY;
      String item = mainMenuItems[j];
      if (mainSelection == j) {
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
    if (actionInput) {
      mainSelection--;
      if (mainSelection < 0) {
        mainSelection = 0;
      }
      soundEnabled = true;
      return;
    }
    if (altActionInput) {
      mainSelection++;
      if (mainSelection > 1) {
        mainSelection = 1;
      }
      soundEnabled = false;
      return;
    }
    if (fireHeld || confirmHeld) {
      soundEnabled = !soundEnabled;
      requestRepaint();
      if (!soundEnabled) {
        host.cancel(-1);
        return;
      }
      if (screenState == 7) {
        resolveNavigation();
        return;
      }
    }
    else if (actionPressed) {
      showPrompt(68, 7, 21);
    }
  }

  static final void paintStub(Graphics g) {}
}
