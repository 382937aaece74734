import game.GameCanvas;
import game.MusicPlayer;
import game.Sprite2;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import layout.LayoutConstants;

public class GameScreen extends GameCanvas {
   static int frameTicks;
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
   static final int CHAR_SPACING = 6;
   static final int screenWidth2 = GameScreen.screenWidth;
   static final int halfWidth = GameScreen.screenWidth2 >> 1;
   static final int bottomBarY = GameScreen.screenHeight - 15;
   static final int barMidY = GameScreen.bottomBarY >> 1;
   static final int MENU_MARGIN = GameScreen.bottomBarY >> 2;
   int nextSpriteId = 10;
   static int layoutWidth;
   static Random rng = new Random();
   static int screenState;
   static int levelId;
   static int introPhase;
   static int menuStyle;
   static int boundsX;
   static int boundsY;
   static int cameraX;
   static int cameraY;
   static int cameraX2;
   static int cameraY2;
   static int stateTimer;
   static int currentLevel = 1;
   static Sprite2[] enemySprites;
   static Sprite2[] buttonSprites;
   static Sprite2[] actorSprites;
   static Sprite2[] itemSprites;

   static boolean paused;
   static boolean flagH;
   static int counterB;
   static int baseTimer;
   static int facing;

   static int cameraZoom;
   static int drawX;
   static int drawY;
   static int playerX;
   static int playerY;

   static int targetX;
   static int targetY;
   static int hitW;
   static int hitH;

   static int cornerOffset;
   static int hitHalfH;
   static int nextAction;

   static boolean autoMode;
   static boolean onGround;
   static boolean attached;
   static boolean facingRight;
   static boolean ducking;
   static boolean facingRight2;
   static int flags;

   static Sprite2[] activeSprites;
   static int ghostIndex;
   static boolean canSteer;
   static boolean flagQ;

   static int itemCount;
   static boolean[] entityStunned;
   static short[] entityFrame;
   static short[] entityAnchorX;
   static boolean[] entityFlip;
   static byte[] entityPhase;
   static byte[] entityNextState;
   static byte[] entityKind;
   static byte[] entityMode;
   static byte[] itemTypes;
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

   static int flashTimer;
   static boolean darkTheme;
   static boolean soundDefault = true;
   static boolean musicOn2 = false;
   static MusicPlayer host;
   static int projectileCount = 0;
   static short[] projX = new short[10];
   static short[] projY = new short[10];
   static short[] projTimer = new short[10];
   static short[] projSpriteIds = new short[10];
   static short[] projVx = new short[10];
   static short[] projVy = new short[10];
   static byte[] projKinds = new byte[10];
   static int score;
   static boolean exitRequested2 = false;
   static int levelPhase = 1;
   static int dirtyFlag;
   static int difficulty = 15;

   static boolean dragging = false;
   static short[] aimOffsets = new short[4];
   static final int ANIM_HURT = 2;
   static final int ANIM_DEAD = 4;
   static int[] cacheInts;
   static int currentOffset;
   static int cacheOffset;
   static int resumeTimer;
   static int delayFrames;
   static boolean isDashing;
   static int bgMode;
   static boolean hasWon;
   static boolean isActive;
   static boolean bonusMode;
   static boolean flagZ = false;

   static boolean isBlinking;
   static boolean isFrozen;
   static boolean flagAA;
   static int lastChoice;
   static int bottomMessageId;
   static int headerTextId;
   static final int[] margins = new int[] {-3};
   static final byte[] pauseIcon = new byte[] {20};
   static final byte[] ANIM_STEPS = new byte[] {1, 17, 17, 17};

   static String[] labels = new String[5];
   static boolean centerText;

   static StringBuffer textBuffer = new StringBuffer(100);
   static boolean cheatEnabled = false;

   // Decodes the key bit masks into direction and action flags.
   final void updateFlags() {
      int current = this.getCurrentPressed();
      int released = this.getLastReleased();
      int pressed = this.getLastPressed();
      boolean leftEnabled = true;
      boolean rightEnabled = true;
      boolean upEnabled = true;
      boolean downEnabled = true;
      boolean fireEnabled = true;
      flagTop = upEnabled && (current & 1048580) != 0;
      downInput = downEnabled && (current & 4194336) != 0;
      flagLeft = leftEnabled && (current & 262146) != 0;
      flagRight = rightEnabled && (current & 16777280) != 0;
      statTop = (released & 1048580) != 0;
      downBlocked = (released & 4194336) != 0;
      leftBlocked = (released & 262146) != 0;
      rightBlocked = (released & 16777280) != 0;
      canMoveUp = upEnabled && (pressed & 1048580) != 0;
      canMoveDown = downEnabled && (pressed & 4194336) != 0;
      actionInput = leftEnabled && (pressed & 262146) != 0;
      altActionInput = rightEnabled && (pressed & 16777280) != 0;
      fireHeld = fireEnabled && (pressed & 2097408) != 0;
      confirmHeld = (pressed & 134217728) != 0;
      actionPressed = (pressed & 536903696) != 0;
      hasCharFlagC = (pressed & 32784) != 0;
      if(cheatEnabled) {
         this.handleCheatKeys(pressed);
      }

   }

   final void setDirection(int direction) {
      facing = direction;
      this.addTextEntry(5, autoMode?13313:13312, facing);
      activeSprites = autoMode?itemSprites:actorSprites;
      if(!autoMode) {
         flags &= -2;
      }

   }

   final void onMove(int value) {
   }

   final void onHurt(int value) {
   }

   final void onSound(int value) {
   }

   final void setItemState(int index, int type) {
      itemTypes[index] = (byte)type;
      this.addTextEntry(entityFrame[index], 15360, type);
      entityStunned[index] = type == 10 || type == 9;
      entityKind[index] = entityMode[index];
      if(isItemType(type)) {
         this.applyItemType(index, 7);
      } else if(type >= 9 && type <= 10) {
         this.applyItemType(index, 8);
      }

   }

   final void onItemHit(int index, int value) {
   }

   final void onProjectileHit(int index, byte kind) {
   }

   final void damageItem(int index, int amount) {
      entityAmmo[index] -= amount;
      if(entityAmmo[index] <= 0 && itemTypes[index] == 11) {
         this.setItemState(index, 16);
      }

      if(darkTheme) {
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
      cameraZoom -= amount;
      if(knockBack) {
         if(autoMode) {
            this.resetJump();
            updateHitBox();
         } else {
            nextAction = canSteer?baseTimer:11;
            setDirection(26 + (rng.nextInt() & 1));
            flagQ = canSteer;
         }
      }

      if(alert) {
         setPendingScore(600);
      }

      flagAA = true;
      if(cameraZoom <= 0) {
         cameraZoom = 0;
         this.resetJump();
      } else if(cameraZoom > 1024) {
         cameraZoom = 1024;
      } else if(darkTheme && cameraZoom < 512) {
         ;
      }

      if(!flagH && cameraZoom <= 1024 / 3) {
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

   final void resetJump() {
      if(autoMode) {
         if(facing == 2 || facing == 0) {
            if(!this.collidesAt(playerX, facingRight?targetY + hitH:targetY, 2)) {
               setPlayerY(playerY + (facingRight?24:0));
            }
         } else if(facing == 3 || facing == 1) {
            setPlayerX(playerX + (ducking?12:-12));
            if(this.collidesAt(playerX, targetY - 11, 2)) {
               setPlayerY(playerY + 11 + 11);
            } else {
               setPlayerY(playerY + 11);
            }
         }
      }

      autoMode = false;
      onGround = false;
      attached = false;
      flags &= -2;
      setDirection(29);
      nextAction = 11;
   }

   final void startJump(boolean crouched) {
      autoMode = true;
      attached = true;
      onGround = false;
      ducking = crouched;
      flags = flags & -3 | (ducking?2:0);
      setDirection(3);
   }

   final void onSpawn(int x, int y, int vx, int vy, int type, int width, int height, int frame, int delay, boolean flip) {
   }

   static final void updateItemPos(int index, int left, int right) {
      short baseX = itemX[index];
      entityMaxX[index] = (short)(baseX + right * 11);
      entityMinX[index] = (short)(baseX - left * 11);
   }

   final void onAttack(int x, int y, int width, int height, int damage, boolean fromPlayer) {
   }

   final void onHitBox(int value) {
   }

   // Swaps the removed item with the last one so the list stays packed.
   static final void removeItem(int index) {
      --itemCount;
      if(itemCount < 0) {
         itemCount = 0;
      } else {
         short frame = entityFrame[index];
         entityFrame[index] = entityFrame[itemCount];
         entityFrame[itemCount] = frame;
         entityPhase[index] = entityPhase[itemCount];
         entityAnchorX[index] = entityAnchorX[itemCount];
         entityFlip[index] = entityFlip[itemCount];
         entityNextState[index] = entityNextState[itemCount];
         entityKind[index] = entityKind[itemCount];
         entityStunned[index] = entityStunned[itemCount];
         entityMode[index] = entityMode[itemCount];
         itemTypes[index] = itemTypes[itemCount];
         itemKinds[index] = itemKinds[itemCount];
         entityAmmo[index] = entityAmmo[itemCount];
         entityAltFrame[index] = entityAltFrame[itemCount];
         itemX[index] = itemX[itemCount];
         entityY[index] = entityY[itemCount];
         entityLeft[index] = entityLeft[itemCount];
         entityTop[index] = entityTop[itemCount];
         entityMaxX[index] = entityMaxX[itemCount];
         entityMinX[index] = entityMinX[itemCount];
         itemHeight[index] = itemHeight[itemCount];
         entityDirection[index] = entityDirection[itemCount];
         if(itemCount == ghostIndex) {
            ghostIndex = index;
         }
      }

   }

   static final void removeEffect(int index) {
      --effectCount2;
      effectX[index] = effectX[effectCount2];
      effectY[index] = effectY[effectCount2];
      effectVx[index] = effectVx[effectCount2];
      effectVy[index] = effectVy[effectCount2];
      effectLife[index] = effectLife[effectCount2];
      effectMaxLife[index] = effectMaxLife[effectCount2];
      effectScale[index] = effectScale[effectCount2];
      effectAlpha[index] = effectAlpha[effectCount2];
      effectKinds[index] = effectKinds[effectCount2];
   }

   static final boolean isItemHit(int index) {
      int halfWidth = itemHeight[index];
      return boxesOverlap(itemX[index] - halfWidth, entityTop[index] - 6, halfWidth << 1, 30, targetX, targetY, hitW, hitH);
   }

   static final boolean isNearPlayerAhead(int x, int y) {
      int dx = x - playerX;
      int dy = Math.abs(y - playerY);
      if(facingRight2) {
         return dy < 24 && dx > 0 && dx < 27;
      } else {
         return dy < 24 && dx < 0 && dx > -27;
      }
   }

   static final boolean isNearPlayerX(int x, int y) {
      int dx = Math.abs(x - playerX);
      return y == playerY && dx < 27;
   }

   final void setTargetDelay(int delay) {
      flashTimer = delay == 0?400:delay;
      if(musicOn2) {
         vibrate(flashTimer);
      }

   }

   static final void updateHitBox() {
      if(autoMode) {
         if(facing == 3 || facing == 1) {
            targetX = playerX + (ducking?0:-11);
            targetY = playerY - 12;
            hitW = 11;
            hitH = 24;
         } else {
            targetX = playerX - 12;
            targetY = playerY - (facingRight?0:11);
            hitW = 24;
            hitH = 11;
         }
      } else if(facing == 8) {
         targetX = playerX - 12;
         targetY = playerY - 12;
         hitW = 24;
         hitH = 24;
      } else {
         targetX = playerX - 12;
         targetY = playerY - 24;
         hitW = 24;
         hitH = 24;
      }

      cornerOffset = hitW >> 1;
      hitHalfH = hitH >> 1;
   }

   final void updateCamera() {
      int stepX = cameraX2 - cameraX;
      int stepY = cameraY2 - cameraY;
      if(dragging) {
         int remaining;
         if(stepX != 0 && (stepX < -2 || stepX > 2)) {
            stepX = frameTicks * stepX >> 7;
            remaining = cameraX2 - cameraX;
            if(Math.abs(stepX) > Math.abs(remaining) || stepX == 0) {
               stepX = remaining;
            }
         }

         if(stepY != 0 && (stepY < -2 || stepY > 2)) {
            stepY = frameTicks * stepY >> 7;
            remaining = cameraY2 - cameraY;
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
      cameraX2 = 0;
      cameraY2 = 0;
      boundsX = 0;
      boundsY = 0;
      flashTimer = 0;
   }

   void updateProjectiles() {
      int step = frameTicks * 11 >> 6;
      short centerX = (short)(targetX + cornerOffset);
      short centerY = (short)(targetY + hitHalfH);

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

            if(boxesOverlap(targetX, targetY, hitW, hitH, projX[index], projY[index], 2, 2)) {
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
               if(!this.isStateGroupB() && !this.isStateGroupD() && boxesOverlap(targetX, targetY, hitW, hitH, projX[index], projY[index], 2, 2)) {
                  removeProjectile(index);
                  this.applyDamage(layoutWidth, true, true);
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
            if(!this.advanceTextEntry(projSpriteIds[index], frameTicks)) {
               removeProjectile(index);
            }
            break;
         case 11:
            int finished = !this.advanceTextEntry(projSpriteIds[index], frameTicks)?1:0;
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
            if(!this.advanceTextEntry(projSpriteIds[index], frameTicks)) {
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
         this.addTextEntry(projSpriteIds[projectileCount], 1025, 0);
      } else if(kind == 0) {
         projTimer[projectileCount] = 32;
      } else if(kind == 11) {
         ;
      } else if(kind == 3) {
         projTimer[projectileCount] = 512;
      }

      if(kind == 4) {
         this.addTextEntry(projSpriteIds[projectileCount], 1025, 0);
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
            drawTextEntries(g, enemySprites, projSpriteIds[index], screenX, screenY, 0);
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
      this.fillTextEntries(aimOffsets, entityFrame[index], entityDirection[index]);
      return aimOffsets[0] == 0;
   }

   final boolean isJumpReady() {
      this.fillTextEntries(aimOffsets, 5, flags);
      return aimOffsets[0] == 159;
   }

   final boolean canSpawn(int index) {
      return false;
   }

   void paintHud(Graphics g) {
      setTextStyle(16);
      this.drawString(g, String.valueOf(score), LayoutConstants.scoreX + 15, 25, 24);
      if(flagZ) {
         this.drawString(g, this.getString(192), halfWidth, barMidY, 33);
      }

      if((gameTime & 512) != 0) {
         this.drawString(g, this.getString(63), halfWidth, bottomBarY - 5, 33);
      }

      paintSoftKeys(g);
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

      if(screenState == 17) {
         g.setColor(0);
         g.fillRect(0 + LayoutConstants.centerX - 10, 42, 20, 8);
         if(firstIcon) {
            this.drawTextEntries(g, buttonSprites, 2, 0 + LayoutConstants.centerX, 42, 0);
         } else {
            this.drawTextEntries(g, buttonSprites, 4, 0 + LayoutConstants.centerX, 42, 0);
         }

         if(showTop) {
            g.fillRect(0 + LayoutConstants.centerX - 10, 0, 20, 8);
            this.drawTextEntries(g, buttonSprites, 3, 0 + LayoutConstants.centerX, 8, 0);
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

   static final int nextSolidTile(int index) {
      while((cacheInts[index] & 4194304) == 0) {
         ++index;
         if((cacheInts[index] & 33554432) != 0) {
            break;
         }
      }

      return index;
   }

   static final int prevSolidTile(int index) {
      while((cacheInts[index] & 8388608) == 0) {
         --index;
         if((cacheInts[index] & 33554432) != 0) {
            break;
         }
      }

      return index;
   }

   final int findTileAhead(int start) {
      int steps = 1;

      int index;
      for(index = start; (cacheInts[index] & 8388608) == 0 && steps < 7; ++steps) {
         index = prevSolidTile(index);
      }

      return index;
   }

   final void updateMovement() {
      this.scrollBackground();
      isDashing = false;
      int step = delayFrames - resumeTimer;
      if(step < -2 || step > 2) {
         step = frameTicks * step >> 7;
         if(step < 2 && step > -2) {
            step = delayFrames - resumeTimer;
         }
      }

      resumeTimer += step;
      int offset = cacheOffset;
      int entry = cacheInts[cacheOffset];
      int entryType = entry >> 26;
      int target = entry >> 8 & 255;
      int textId = entry & 255;
      if(!fireHeld && !confirmHeld) {
         if(actionInput) {
            offset = prevSolidTile(offset);
            if(offset < currentOffset) {
               currentOffset = offset;
            }
         } else if(altActionInput) {
            offset = nextSolidTile(offset);
            int ahead = findTileAhead(offset);
            if(ahead > currentOffset) {
               currentOffset = ahead;
            }
         }
      } else {
         switch(entryType) {
         case 1:
         case 2:
            offset = target;
            currentOffset = findTileAhead(target);
            isDashing = true;
            bottomMessageId = entryType == 2?9:6;
            headerTextId = textId;
            cacheInts[13] &= -50331649;
         }
      }

      if(flagLeft || flagRight || confirmHeld || fireHeld) {
         this.layoutPage();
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
         } else if(screenState == 5) {
            delayFrames = 50;
         } else if(screenState == 19) {
            delayFrames = 95;
         }
      }

      cacheOffset = offset;
   }

   final String describeTile(int index) {
      int entry = cacheInts[index];
      int entryType = entry >> 26;
      this.clearTextBuffer();
      textBuffer.append(this.getString(entry & 255).toUpperCase());
      if(entryType == 5) {
         textBuffer.append(this.getString(soundDefault?18:19).toUpperCase());
      } else if(entryType == 4) {
         textBuffer.append(this.getString(musicOn2?18:19).toUpperCase());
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
         this.showLevelIntro(false);
         break;
      case 6:
         this.showPauseMenu(false);
         break;
      case 7:
         this.enterRestart(false);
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
      this.showMessageBox(margins, pauseIcon, 5, MENU_MARGIN + 15 - 10, screenWidth2 - 10, barMidY + 30, false, false, 0);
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
      bottomMessageId = -1;
      lastChoice = -1;
      headerTextId = -1;
      introPhase = 0;
      isFrozen = false;
      this.layoutPage();
      levelPhase = 1;
      exitRequested2 = true;
   }

   final void onTurn(boolean clockwise, int value) {
   }

   final void enterScreen(int level, int returnState, boolean bonus) {
      if(host != null) {
         host.cancel(-1);
      }

      if(level == 16) {
         this.prepareScreen(level);
      } else {
         dirtyFlag = 4;
      }

      levelId = level;
      screenState = 20;
      menuStyle = returnState;
      bonusMode = bonus;
   }

   final void leaveScreen() {
      stateTimer = 0;
      screenState = menuStyle;
      if(host != null) {
         host.cancel(-1);
      }

      this.resolveNavigation();
      if(screenState == 10) {
         this.buildLevelSelect();
      }

      this.layoutPage();
      levelPhase = 1;
      exitRequested2 = true;
   }

}
