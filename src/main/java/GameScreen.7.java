import game.GameCanvas;
import game.Sprite2;
import javax.microedition.lcdui.Graphics;
import layout.LayoutConstants;

public class GameScreen extends GameCanvas {
        static int frameTicks;
        static int gameTime;
        static final int CHAR_SPACING = 6;
        static final int screenWidth2 = GameScreen.screenWidth;
        static final int halfWidth = GameScreen.screenWidth2 >> 1;
        static final int bottomBarY = GameScreen.screenHeight - 15;
        static final int VIEW_HEIGHT = GameScreen.screenHeight - 15 - 20;  // игровой вьюпорт (под HUD)
        static final int MENU_MARGIN = GameScreen.bottomBarY >> 2;
        static int layoutHeight;
        static int screenState;
        static int introPhase;
        static int cameraX;
        static int cameraY;
        static int currentLevel = 1;
        static int floorY;
        static int minX;
        static int maxX;
        static Sprite2[] hudIcons;
        static Sprite2[] actorSprites;
        static Sprite2[] effectSprites2;
        static Sprite2[] effectSprites;
        static Sprite2[] bonusSprites;
        static Sprite2[] itemSprites2;
        static Sprite2[] menuItems;
        static boolean paused;
        static int facing;
        static boolean dying;
        static boolean needsRedraw;
        static int playerX;
        static int playerY;
        static int targetX;
        static int targetY;
        static int hitW;
        static int hitH;
        static int leftTargetIdx;
        static int rightTargetIdx;
        static boolean aimActive;
        static int aimX;
        static int aimY;
        static int aimX2;
        static int aimY2;
        static int pendingCount = 0;
        static int itemCount;
        static short[] entityFrame;
        static byte[] entityPhase;
        static byte[] entityMode;
        static byte[] itemTypes;
        static short[] entityAmmo;
        static short[] entityAltFrame;
        static short[] itemX;
        static short[] entityY;
        static short[] entityDirection;
        static short[] entryId;
        static short[] entryX;
        static short[] entryY;
        static int effectCount;
        static short[] effectTypes;
        static short[] effectXs;
        static short[] effectYs;
        static Sprite2[] bossSprites;
        static int objectEnd;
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
        static int collisionBaseY;
        static int flashTimer;
        static int flashDir;
        static boolean darkTheme;
        static boolean canAct;
        static boolean cursorVisible;
        static int cursorX;
        static int cursorY;
        static int bonusCount;
        static short[] aimOffsets = new short[4];
        static final int ANIM_HURT = 2;
        static final int ANIM_DEAD = 4;
        static String hintText = new String();
        static String clockText;
        static int clockMinutes = -1;
        static int lastChoice;
        static int bottomMessageId;
        static final byte[] TEXT_ANCHORS = {1, 17, 17, 17};
        static StringBuffer textBuffer = new StringBuffer(100);

    final void updateUnits() {
        leftTargetIdx = -1;
        rightTargetIdx = -1;
        pendingCount = 0;
        animOffset = (byte) Math.abs(((gameTime >> 7) & 7) - 4);
        // обновление юнитов; попутно ищется ближайший к игроку объект типа 9
        int nearestDist = Integer.MAX_VALUE;
        int nearestIdx = -1;
        for (int i = leftColumnCount - 1; i >= 0; i--) {
        	if (listB[i] == 9 && listFlagB[i] && listC[i] != 5) {
        		final int dist = Math.abs(listShortA[i] - playerX) + Math.abs(listShortB[i] - playerY);
        		if (nearestDist > dist) {
        			nearestDist = dist;
        			nearestIdx = i;
        		}
        	}
        	if (inBounds(listShortA[i], listShortB[i])) {
        		if (darkTheme && listFlagB[i] && listC[i] != 5) {
        			addSpawn(listShortA[i], listShortB[i]);
        		}
        		int ox = listShortC[i];
        		int oy = listShortD[i];
        		final boolean stopped = !advanceTextEntry(listA[i], frameTicks);
        		int dx = listFlagA[i] ? -deltaX : deltaX;
        		int dy = this.deltaY;
        		if (listShortA[i] + dx > maxX) {
        			dx = maxX - listShortA[i];
        		}
        		if (listShortA[i] + dx < minX) {
        			dx = minX - listShortA[i];
        		}
        		if (!stopped) {
        			// ничего
        		} else if (listC[i] == 1) {
        			setState(i, 2);
        		} else if (listC[i] == 3 && listShortE[i] < 0) {
        			leftTargetIdx = -1;
        			rightTargetIdx = -1;
        			setState(i, 4);
        			continue;
        		} else if (listC[i] == 4) {
        			if (darkTheme) {
        				addProjectile(listShortA[i], listShortB[i], 0, 0, (byte) 0);
        				applyDamage(-layoutHeight, false, true);
        			}
        			bonusCount++;
        			setState(i, 5);
        			continue;
        		}
        		if (listC[i] != 5) {
        			if (dx != 0) {
        				final int edgeX = dx > 0 ? ox + 20 + 11 : ox - 11;
        				if (scanTiles(edgeX, oy, dx, 0, 2, false, true, 20) >= 0) {
        					dx = 0;
        				}
        			}
        			if (dy != 0) {
        				if (dy > 0) {
        					oy += 20;
        				}
        				if (scanTiles(ox, oy, 0, dy, 4, true, true, 20) > 0) {
        					if (listC[i] == 2) {
        						setState(i, 4);
        						dy = collisionBaseY - listShortB[i];
        						setTargetDelay(0);
        					} else {
        						dy = 0;
        					}
        				}
        			}
        			listShortA[i] += dx;
        			listShortB[i] += dy;
        			listShortC[i] = (short) (listShortA[i] - 10);
        			listShortD[i] = (short) (listShortB[i] - 20);
        			if (listShortA[i] < minX) {
        				listShortA[i] = (short) minX;
        			} else if (listShortA[i] > maxX) {
        				listShortA[i] = (short) maxX;
        			}
        			if (listShortB[i] < floorY) {
        				listShortB[i] = (short) floorY;
        			}
        			if (listC[i] == 1) {
        				aimX2 = listShortA[i];
        				aimY2 = listShortD[i] + 10;
        			}
        			if (listC[i] != 4 && listC[i] != 3 && darkTheme && listFlagB[i]) {
        				final short x = listShortA[i];
        				final short y = listShortB[i];
        				if (isNearPlayerAhead(x, y)) {
        					leftTargetIdx = i;
        				} else if (isNearPlayerX(x, y)) {
        					rightTargetIdx = i;
        				} else if (facing == 8 && boxesOverlap(targetX, targetY, hitW, (hitH << 1), x, y, 1, 1)) {
        					setState(i, 4);
        				}
        			}
        		}
        	}
        }
        if (nearestIdx >= 0) {
        	addSpawn(listShortA[nearestIdx], listShortB[nearestIdx]);
        }
    }

    final void setState(final int index, final int stateIndex) {
        listC[index] = (byte) stateIndex;
        switch (listB[index]) {
            case 4: {
                addTextEntry(listA[index], 6144, stateIndex);
                break;
            }
            default: {}
        }
    }

    final void drawObjects(final Graphics g, final int startIndex, final int endIndex) {
        Sprite2[] sprites = null;
        final byte sTmp = (byte) (animOffset + 10);
        for (int i = startIndex; i < endIndex; i++) {
            if (inBounds(listShortA[i], listShortB[i])) {
                int x = listShortA[i] - cameraX;
                int y = listShortB[i] - cameraY;
                sprites = null;
                switch (listB[i]) {
                    case 4: {
                        sprites = bossSprites;
                        break;
                    }
                    default: {}
                }
                drawTextEntries(g, sprites, listA[i], x, y, 0);
                y -= 22;

				// маркер над объектом, покачивающийся вместе с animOffset
				if (listC[i] != 5 && listC[i] != 4 && darkTheme && listFlagB[i]) {
					effectSprites2[3].draw(g, x, y - sTmp, 1);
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
                drawTextEntries(g, itemSprites2, entryId[i], x - cameraX, y - cameraY, 0);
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

    final void drawText(final Graphics g, final int x, final int y, final int f) {
        loadHudResources(16);
        drawString(g, hintText, x, y, f);
    }

    final void updateClock(final int i) {
        // i*66>>16 — примерно деление на 1000, sec*1093>>16 — примерно деление на 60
        final int sec = ((i * 66) >> 16);
        if (clockMinutes != sec) {
            int h = ((sec * 1093) >> 16);
            int m = sec - h * 60;
            clockMinutes = sec;
            clearTextBuffer();
            if (m < 10) {
                clockText = textBuffer.append(h).append(getString(65)).append("0").append(m).toString();
            } else {
                clockText = textBuffer.append(h).append(getString(65)).append(m).toString();
            }
        }
    }

    final void drawUnits(final Graphics g) {
        short x = 0;
        short y = 0;
        int screenX = 0;
        int screenY = 0;
        byte type = 0;
        Sprite2[] sprites = bonusSprites;
        // отрисовка юнитов
        for (int i = itemCount - 1; i >= 0; i--) {
            if (entityPhase[i] == 0) {
                sprites = bonusSprites;
            }
            x = itemX[i];
            y = entityY[i];
            screenX = x - cameraX;
            screenY = y - cameraY;
            type = itemTypes[i];
            final byte mode = entityMode[i];
            if (inBounds(x, y)) {
                if (sprites == null) {
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!wer");
                }
                drawTextEntries(g, sprites, entityFrame[i], screenX, screenY, entityDirection[i]);
                if (mode >= 2 && mode <= 6) {
                    drawAimMarker(g, x, y);
                }
                if (type == 9) {
                    actorSprites[160].draw(g, screenX, screenY, 0);
                }
                if (screenState == 17) {
                    drawProgressBar(g, entityAmmo[i], entityAltFrame[i], screenX, screenY);
                }
            }
        }
    }

    final void drawForeground(final Graphics g) {
    }

    final void drawMessages(final Graphics g) {
        loadHudResources(16);
        if (lastChoice >= 0) {
            drawString(g, getString(lastChoice), 2, screenHeight - 1, 36);
        }
        if (bottomMessageId >= 0) {
            drawString(g, getString(bottomMessageId), LayoutConstants.rightTextX, screenHeight - 1, 40);
        }
    }

    static final void drawBars(final Graphics g) {
        final boolean pauseMenu = screenState == 17;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setColor(0);
        g.fillRect(0, 0, screenWidth2, 18);
        g.fillRect(0, (pauseMenu ? bottomBarY : screenHeight) - 18, screenWidth2, 18);
        g.setColor(5465716);
        g.drawLine(0, 18, screenWidth2, 18);
        g.drawLine(0, (pauseMenu ? bottomBarY : screenHeight) - 18, screenWidth2, (pauseMenu ? bottomBarY : screenHeight) - 18);
    }

    final void render(final Graphics g) {
        g.setClip(0, 22, screenWidth2, VIEW_HEIGHT);
        g.translate(0, 22);
        // тряска экрана
        g.translate(0, flashTimer > 0 ? flashDir : 0);
        if (!dying || getRepaintedLast()) {
            paintView(g);
        }
        if (!dying || needsRedraw) {
            drawObjects(g, 0, leftColumnCount);
            if (canAct && cursorVisible) {
                hudIcons[0].draw(g, cursorX + 11 - cameraX, cursorY + 33 - cameraY, 0);
            }
            drawCannon(g);
            drawUnits(g);
            drawEffects(g);
            drawObjects(g, leftColumnCount, objectEnd);
            if (aimActive && isJumpReady()) {
                aimX = playerX + aimOffsets[1];
                aimY = playerY + aimOffsets[2];
                drawShadowLine(g, aimX - cameraX, aimY - cameraY, aimX2 - cameraX, aimY2 - cameraY, true);
            }
            if (introPhase == 0) {
                drawSprites(g);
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
        drawPageNumber(g);

        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    static final void drawMenu(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int h = 0;
        for (int j = 1; j <= 4; h += menuItems[j].height,j++);
        // равный отступ между пунктами меню
        h = (bottomBarY - h) >> 2;
        int y = h;
        menuItems[0].draw(g, screenWidth >> 1, y, 0);
        for (int i = 1; i <= 4; i++) {
            menuItems[i].draw(g, screenWidth >> 1, y, 0);
            y += h + menuItems[i].height;
        }
    }

}
