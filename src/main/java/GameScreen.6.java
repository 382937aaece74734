import game.GameCanvas;
import game.Sprite2;
import ui.Hud;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameCanvas
{
	static int frameDelta;
	static final int PADDING_NONE = 0;
	static final int MARKER_SPACING = 6;
	static final int VIEW_WIDTH = GameScreen.screenWidth;
	// top of the status bar at the bottom of the screen
	static final int VIEW_BOTTOM = GameScreen.screenHeight - 15;
	static final int VIEW_QUARTER = GameScreen.VIEW_BOTTOM >> 2;
	static boolean simpleStatusBar;
	static int enemyAttackPower;
	static final int MELEE_RANGE = GameScreen.ATTACK_REACH;
	static int screenState;
	static int cameraX;
	static int cameraY;
	static int leftSoftkeyX;
	static int rightSoftkeyX;
	static int currentLevel = 1;
	static int unlockedLevels = 1;
	static int worldTop;
	static int worldLeft;
	static int worldRight;
	static Sprite2[] softkeySprites;
	static Sprite2[] itemSprites;
	static Sprite2[] indicatorSprites;
	static Sprite2[] bossSprites;
	static boolean sceneDirty;
	static int tickCount;
	static int playerState;
	static int energy;
	static int playerX;
	static int playerY;
	static int playerBoxX;
	static int playerBoxY;
	static int playerBoxW;
	static int playerBoxH;
	static boolean playerMounted;
	static int playerFacing;
	static Sprite2[] playerSprites;
	static int targetEntity;
	static boolean itemActive;
	static boolean itemFacingRight;
	static int itemX;
	static int itemY;
	static int indicatorCount = 0;
	// 0: top or bottom edge, 1: corner, 2: side edge
	static byte[] indicatorEdge = new byte[8];
	static short[] indicatorX = new short[8];
	static short[] indicatorY = new short[8];
	// bit 1: bottom edge, bit 2: left edge
	static byte[] indicatorFlags = new byte[8];
	static short[] entityTimer;
	static boolean[] entityCharged;
	static short[] entityAnim;
	static short[] entityFallStartY;
	static boolean[] entityThrown;
	static byte[] entityAttackType;
	static byte[] entityResumeBehavior;
	static byte[] entitySpecial;
	static byte[] entityBehavior;
	static byte[] entityAction;
	static short[] entityHealth;
	static short[] entityMaxHealth;
	static short[] entityX;
	static short[] entityY;
	static short[] entityLeft;
	static short[] entityTop;
	static short[] entityPatrolMaxX;
	static short[] entityPatrolMinX;
	// bit 2 set: facing left
	static short[] entityFlags;
	static int indicatorBob;
	static int hitX;
	static int hitY;
	static boolean itemLocked;
	static boolean powerMode;
	static final int MARKER_WIDTH = 4;
	static int killCount;
	static short[] muzzleOffset = new short[4];
	static final int LINE_GAP = 2;
	static final int STRIPE_STEP = 4;
	static int hintIndex;
	static int hintY;
	static int titleTextId;
	static final int[] TEXT_OFFSETS = {-3};
	static final byte[] TEXT_ANCHORS = {1, 17, 17, 17};
	static StringBuffer textBuffer = new StringBuffer(100);

	final boolean updateEntity(int index) {
		byte action = entityAction[index];
		if (action != 13 && action != 14 && action != 17 && !isInActiveArea(entityX[index], entityY[index])) {
			return false;
		}
		addOffscreenIndicator(entityX[index], entityY[index]);
		byte attackType = entityAttackType[index];
		boolean animDone = !updateAnimation(entityAnim[index], frameDelta);
		int stepX = (entityFlags[index] & 2) != 0 ? -walkSpeed : walkSpeed;
		int stepY = this.fallSpeed;
		if (entityX[index] + stepX > worldRight) {
			stepX = worldRight - entityX[index];
		}
		if (entityX[index] + stepX < worldLeft) {
			stepX = worldLeft - entityX[index];
		}
		boolean blocked = false;
		short left = entityLeft[index];
		int top = entityTop[index];
		if (stepX != 0) {
			int edgeX = stepX > 0 ? left + 24 + 11 : left - 11;
			if (castCollision(edgeX, top, stepX, 0, 2, false, true, 24) > 0) {
				stepX = stepX > 0 ? hitX - edgeX : hitX + 11 - edgeX;
				blocked = true;
			}
			// stop at ledges unless falling or thrown
			if (action != 16 && action != 12 && castCollision(edgeX, top + 24 + 5, stepX, 0, 1, false, true, 1) > 0) {
				stepX = 0;
				blocked = true;
			}
		}
		if (stepY != 0) {
			if (stepY > 0) {
				top += 24;
			}
			if (castCollision(left + stepX, top, 0, stepY, 2, true, true, 24) > 0) {
				if (entityAction[index] == 12) {
					setEntityAction(index, 13);
					int damage = Math.max(0, entityY[index] - entityFallStartY[index] - 88);
					if (entityThrown[index]) {
						playSound(0);
						damage += 60;
					}
					damageEntity(index, damage);
					entityThrown[index] = false;
				}
				stepY = stepY > 0 ? hitY - entityY[index] : hitY + 11 + 24 - entityY[index];
				blocked = true;
			}
		}
		entityX[index] += stepX;
		entityY[index] += stepY;
		entityLeft[index] = (short) (entityX[index] - 12);
		entityTop[index] = (short) (entityY[index] - 24);
		if (entityX[index] < worldLeft) {
			entityX[index] = (short) worldLeft;
		} else if (entityX[index] > worldRight) {
			entityX[index] = (short) worldRight;
		}
		if (entityY[index] < worldTop) {
			entityY[index] = (short) worldTop;
		}
		byte currentAction = entityAction[index];
		int dx = entityX[index] - playerX;
		Math.abs(entityY[index] - playerY);
		boolean inRange = Math.abs(dx) < MELEE_RANGE;
		boolean facingPlayer;
		if ((entityFlags[index] & 2) > 0) {
			facingPlayer = dx < 27 && dx > 0;
		} else {
			facingPlayer = dx > -27 && dx < 0;
		}
		boolean inReach = facingPlayer && playerY >= entityTop[index] && playerY <= entityY[index];
		boolean seesPlayer = canSeePlayer(index);
		boolean touchesPlayer = boxesOverlap(playerBoxX, playerBoxY, playerBoxW, GameScreen.playerBoxH, entityLeft[index], entityTop[index], 24, 24);
		if (!isHurtAction(currentAction) && currentAction != 17) {
			if (playerState == 8 && touchesPlayer) {
				setEntityAction(index, 16);
				damageEntity(index, 40);
			}
			int offsetX = entityX[index] - playerX;
			// entity and player overlap on the same floor: push one of them aside
			if (entityY[index] == playerY && Math.abs(offsetX) < 12) {
				int push = entityX[index] + (offsetX > 0 ? -12 : 12) - playerX;
				if (castCollision(offsetX > 0 ? playerBoxX : playerBoxX + playerBoxW, playerBoxY, push, 0, 2, false, true, GameScreen.playerBoxH) <= 0) {
					setPlayerX(entityX[index] + (offsetX > 0 ? -12 : 12));
					updatePlayerBounds();
				} else {
					entityX[index] = (short) (playerX + (offsetX > 0 ? 12 : -12));
				}
			}
			if (itemActive && !itemLocked && boxesOverlap(entityLeft[index], entityTop[index], 24, 24, itemX, itemY, 1, 1)) {
				setEntityAction(index, 9);
				itemActive = false;
				return true;
			}
		}
		if (GameScreen.targetEntity < 0 && isTargetable(entityX[index], entityY[index])) {
			GameScreen.targetEntity = index;
		}
		switch (entityBehavior[index]) {
			case 0:
				if (currentAction != 0 || animDone) {
					setEntityAction(index, 0);
				}
				if (seesPlayer) {
					entityFlags[index] = (short) (dx > 0 ? 2 : 0);
					setEntityBehavior(index, 3);
				}
				break;
			case 1:
				if (currentAction == 0 && animDone) {
					entityFlags[index] ^= 2;
					setEntityAction(index, 1);
				}
				if (blocked) {
					setEntityAction(index, 0);
				} else if (entityX[index] > entityPatrolMaxX[index]) {
					entityX[index] = entityPatrolMaxX[index];
					setEntityAction(index, 0);
				} else if (entityX[index] < entityPatrolMinX[index]) {
					entityX[index] = entityPatrolMinX[index];
					setEntityAction(index, 0);
				}
				if (seesPlayer) {
					entityFlags[index] = (short) (dx > 0 ? 2 : 0);
					setEntityBehavior(index, 3);
				}
				break;
			case 2:
				entityTimer[index] -= frameDelta;
				if (seesPlayer) {
					entityFlags[index] = (short) (dx > 0 ? 2 : 0);
					setEntityBehavior(index, 3);
					break;
				}
				if (entityTimer[index] < 0) {
					setEntityBehavior(index, entityResumeBehavior[index]);
				}
				break;
			case 3:
				entityFlags[index] = (short) (dx > 0 ? 2 : 0);
				if (blocked || animDone) {
					setEntityAction(index, 0);
				}
				if (!seesPlayer) {
					setEntityBehavior(index, 2);
					break;
				}
				if (currentLevel >= 5) {
					if (inRange) {
						setEntityBehavior(index, 6);
					}
					break;
				}
				if (attackType == 0 && inReach || attackType != 0 && inRange) {
					setEntityBehavior(index, 6);
				}
				break;
			case 4:
				if (animDone) {
					if (currentAction == 6) {
						setEntityAction(index, 7);
						if (canFire(index)) {
							spawnProjectile(entityX[index] + muzzleOffset[1], entityY[index] + muzzleOffset[2], (entityFlags[index] & 2) == 0 ? 88 : -88, 0, (byte) 1);
						}
						break;
					}
					setEntityBehavior(index, 6);
				}
				break;
			case 5:
				if (animDone) {
					switch (currentAction) {
						case 4:
							setEntityAction(index, 5);
							if (inReach && !isPlayerBlocking() && !isPlayerUntouchable()) {
								hurtPlayer(enemyAttackPower, true, true);
								playerFacing = Math.abs(entityFlags[index] - 2);
							}
							break;
						case 5:
							setEntityBehavior(index, 6);
							break;
						default:
							setEntityBehavior(index, 6);
							break;
					}
				}
				break;
			case 6:
				entityFlags[index] = (short) (dx > 0 ? 2 : 0);
				entityTimer[index] -= frameDelta;
				if (entityTimer[index] < 0) {
					if (inReach) {
						setEntityBehavior(index, 5);
						break;
					}
					if (inRange) {
						setEntityBehavior(index, 4);
					}
					break;
				}
				if (seesPlayer) {
					if (currentLevel >= 5) {
						if (!inRange) {
							setEntityBehavior(index, 3);
						}
						break;
					}
					if (attackType == 0 && !inReach || attackType != 0 && !inRange) {
						setEntityBehavior(index, 3);
					}
					break;
				}
				setEntityBehavior(index, 2);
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
							setEntityBehavior(index, 9);
							break;
						}
						setEntityAction(index, 15);
						break;
					}
					if (entityCharged[index]) {
						setEntityAction(index, 10);
						break;
					}
					if (entitySpecial[index] == 8) {
						entityAction[index] = 10;
						entityBehavior[index] = 8;
						entityCharged[index] = true;
						break;
					}
					setEntityBehavior(index, 6);
				}
				break;
			case 8:
				entityTimer[index] -= frameDelta;
				if (currentAction == 9) {
					if (powerMode && energy < 256 || entityTimer[index] <= 0) {
						entityCharged[index] = false;
						setEntityBehavior(index, 6);
					}
					break;
				}
				if (currentAction == 10 && (currentLevel != 4 || index != 3) && entityTimer[index] <= 0) {
					entityCharged[index] = false;
					setEntityBehavior(index, 6);
				}
				break;
			case 9:
				if (animDone) {
					if (powerMode) {
						spawnProjectile(entityX[index], entityY[index], 0, 0, (byte) 0);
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
		if (indicatorCount < 8 && !isInView(x, y, 1, 1)) {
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

	static final boolean isPlayerBlocking() {
		return playerState == 26 || playerState == 28 || playerState == 30 || playerState == 29 || playerState == 31;
	}

	static final boolean isPlayerAttacking() {
		return playerState == 4 || playerState == 5 || playerState == 8 || playerState == 12 || playerState == 11;
	}

	static final boolean isPlayerUntouchable() {
		if (playerMounted) {
			return playerState == 4 || playerState == 7 || playerState == 5 || playerState == 6;
		}
		return playerState == 18 || playerState == 19 || playerState == 25;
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
		setFont(16);
		clearTextBuffer();
		textBuffer.append(getText(51)).append(String.valueOf(currentLevel));
		drawString(graphics, textBuffer.toString(), screenWidth >> 1, (screenHeight >> 1) - 20, 17);
		resetFont(graphics);
	}

	final void drawSoftkeys(Graphics graphics, boolean left, boolean right) {
		if (left) {
			drawSprite(graphics, softkeySprites, 0, leftSoftkeyX, Hud.softkeyY, 0);
		}
		if (right) {
			drawSprite(graphics, softkeySprites, 1, rightSoftkeyX, Hud.softkeyY, 0);
		}
	}

	final void drawPanelBackground(Graphics graphics) {
		clearPlayArea(graphics, 70);
		for (int x = 0; x < screenWidth; x += 4) {
			drawStripe(graphics, x, VIEW_BOTTOM - 70, 3);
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
			if (screenState == 17) {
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
			if (titleTextId >= 0) {
				setFont(16);
				drawString(graphics, getText(titleTextId).toUpperCase(), screenWidth >> 1, 7, 17);
			}
		}
	}

	static final void clearScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	final void drawFrame(Graphics graphics) {
		graphics.setColor(0);
		for (int x = 0; x < screenWidth; x += 4) {
			drawStripe(graphics, x, 18, 1);
		}
		graphics.setColor(2850);
		graphics.fillRect(0, 0, 2, screenHeight);
		graphics.fillRect(VIEW_WIDTH - 2, 0, 2, screenHeight);
	}

	final void drawPrompt(Graphics graphics) {
		setFont(16);
		drawString(graphics, getText(47), 5, VIEW_QUARTER + 0 - 7, 20);
		resetFont(graphics);
	}

	final void drawBoss(Graphics graphics) {
		short x = entityX[0];
		short y = entityY[0];
		int screenX = x - cameraX;
		int screenY = y - cameraY;
		drawSprite(graphics, bossSprites, entityAnim[0], screenX, screenY, entityFlags[0]);
		if (screenState == 17) {
			drawHealthBar(graphics, entityHealth[0], entityMaxHealth[0], screenX, screenY);
		}
	}

	final void drawEffects(Graphics graphics) {}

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
		drawSprite(graphics, playerSprites, 5, screenX, playerY - cameraY, playerFacing);
		if (itemActive) {
			drawSprite(graphics, itemSprites, 7, itemX - cameraX, itemY - cameraY, itemFacingRight ? 0 : 2);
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
		if ((tickCount >> 7 & 1) > 0) {
			graphics.setColor(10526880);
			graphics.fillRect(34, Hud.energyBarY, filled, 6);
			graphics.setColor(16777215);
			graphics.fillRect(34, Hud.energyBarY, filled, 1);
		} else {
			graphics.setColor(powerMode ? 159945 : 13176578);
			graphics.fillRect(34, Hud.energyBarY, filled, 6);
			graphics.setColor(powerMode ? 4566271 : 16732741);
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
			int frameBase = 0;
			if (edge != 0) {
				if ((flags & 2) > 0) {
					x += indicatorBob;
				} else {
					x -= indicatorBob;
				}
			}
			if (edge != 2) {
				if ((flags & 1) > 0) {
					y -= indicatorBob;
				} else {
					y += indicatorBob;
				}
			}
			indicatorSprites[edge + frameBase].draw(graphics, x, y, flags);
		}
	}
}
