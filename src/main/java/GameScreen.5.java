import engine.BaseCanvas;

public class GameScreen extends BaseCanvas {
	static int						frameTicks;
	static boolean					flagTop, downInput, flagLeft, flagRight, statTop, downBlocked, leftBlocked, rightBlocked, canMoveUp, canMoveDown, actionInput, altActionInput, fireHeld;
	static final int				screenWidth2		= screenWidth, bottomBarY = screenHeight - 15;
	static int						layoutCols, layoutRows;
	static final int				viewMinX = (screenWidth2 >> 1) - (screenWidth2 >> 4), viewMaxX = (screenWidth2 >> 1) + (screenWidth2 >> 4), viewMinY = (bottomBarY >> 1) - (bottomBarY >> 4), viewMaxY = (bottomBarY >> 1) + (bottomBarY >> 4);
	static int						cameraX2, cameraY2;
	static int						currentLevel		= 1, mapWidth2, mapHeight, mapWidth;
	static byte[]				tileData;
	static int						floorY, minX, maxX, baseTimer, facing, cameraZoom, drawY, drawX, playerX, playerY, fallStartY,
									targetX, targetY, hitW, hitH, cornerOffset, hitHalfH, nextAction, pendingX, pendingY, lastIndex;
	static boolean					autoMode, onGround, attached, facingRight, ducking, facingRight2;
	static int							flags, activeIndex, leftTargetIdx, ghostIndex, targetIndex;
	static boolean					canSteer, eatingFlag, actionLocked;
	static int							tickAccumulator, lastItemType;
	static boolean					trackingBonus, keepMomentum, bonusVisible, aimActive, moved, bonusFlag;
	static int						bonusX, bonusY, aimX, aimY, aimX2, aimY2;
	static int						itemCount;
	static short[]				entityTimers;
	static boolean[]			entityStunned;
	static byte[]					itemVariant;
	static byte[]				entityMode, itemTypes, itemKinds;
	static short[]				itemX, entityY, entityMaxX, entityMinX;
	static int							probeCell, ceilingLimit, collisionBaseY;
	static boolean					pendingFlag, darkTheme;
	static final int		ANIM_HURT		= 2, ANIM_DEAD = 4;
	static boolean					paused2 = false;
	static final int				FLAG_C		= 2;
	static boolean					movedThisFrame;

	final void updatePlayer() {
		movedThisFrame = false;
		boolean canAct = !advanceTextEntry(5, frameTicks);
		aimActive = facing == 8 || facing == 10;
		if (!paused2 && canAct) {
			pendingFlag = false;
			if (facing == 31) {
				if (cameraZoom <= 0) {
					showHint(252);
					return;
				}
			} else if (autoMode && !facingRight && facing == 7) {
				autoMode = checkWallHit();
				nextAction = autoMode ? 2 : baseTimer;
			}
			if (nextAction >= 0) {
				if (nextAction == 4 || nextAction == 5) {
					keepMomentum = false;
				}
				setDirection(nextAction);
				nextAction = -1;
				if (facing == 14) {
					if (!bonusVisible && targetIndex < 0 && ghostIndex < 0) {
						updateSpider();
					}
				} else if ((facing == 24 || facing == 22 || facing == 17) && activeIndex >= 0) {
					boolean stunned = entityStunned[activeIndex];
					setItemState(activeIndex, 11);
					damageItem(activeIndex, stunned ? 30 : 20);
					if (facing == 17) {
						entityStunned[activeIndex] = true;
					}
				} else if (facing == 19) {
					if (leftTargetIdx >= 0) {
						setState(leftTargetIdx, 3);
					}
				} else if (facing == 8) {
					if (collidesAt(targetX, playerY + 12, 2) || collidesAt(targetX + hitW, playerY + 12, 2)) {
						setPlayerX(playerY - 12);
					}
				}
				if (pendingX != 0) {
					setPlayerY(pendingX);
					pendingX = 0;
				}
				if (pendingY != 0) {
					setPlayerX(pendingY);
					pendingY = 0;
				}
				if (lastIndex >= 0) {
					flags = lastIndex;
					lastIndex = -1;
				}
				updateHitBox();
			}
		}
		facingRight2 = (flags & FLAG_C) == 0;
		if ((tickAccumulator += frameTicks) > 200) {
			tickAccumulator -= 200;
			if (cameraZoom > 0) {
				applyDamage(darkTheme ? layoutCols : -layoutRows, false, false);
			}
		}
		int dx, dy;
		dx = dy = 0;
		dx = (flags & FLAG_C) != 0 ? -deltaY : deltaY;
		dy = (flags & 1) != 0 ? -deltaX : deltaX;
		if (playerX + dx < minX) {
			dx = minX - playerX;
		} else if (playerX + dx > maxX) {
			dx = maxX - playerX;
		}
		if (playerY + dy < floorY) {
			dy = floorY - playerY;
		}
		eatingFlag = false;
		boolean canMove = facingRight2 ? canMoveUp : canMoveDown;
		boolean hasGhost = ghostIndex >= 0;
		boolean hasTarget = targetIndex >= 0;
		if (autoMode) {
			switch (facing) {
			case 0:
				if (!statTop && !downBlocked && (flagTop || downInput)) {

				} else {
					setDirection(2);
				}
				break;
			case 1:
				if (!leftBlocked && !rightBlocked && (flagLeft || flagRight)) {

				} else {
					startJump(ducking);
				}
				break;
			case 2:
				flags = facingRight ? (flags | 1) : (flags & ~1);
				if (flagTop || downInput) {
					facingRight2 = downInput;
					if (facingRight) {
						flags = 1 | (facingRight2 ? 0 : FLAG_C);
					} else {
						flags = (facingRight2 ? 0 : FLAG_C);
					}
					setDirection(0);
				}
				if (facingRight && altActionInput && !checkWallHit()) {
					autoMode = false;
					flags ^= 1;
					setPlayerX(playerY + 24);
					setDirection(11);
				} else if (actionInput && !facingRight && !checkWallHit()) {
					autoMode = false;
					setDirection(baseTimer);
				} else if (altActionInput && !facingRight) {
					int leftCell = tileAt(targetX, playerY + 1), rightCell = tileAt(targetX + hitW, playerY + 1);
					if ((tileData[leftCell] & 2) > 0 || (tileData[rightCell] & 2) > 0) {

					} else {
						autoMode = false;
						setDirection(11);
						keepMomentum = false;
						setPlayerX(playerY + 22);
					}
				}
				if (!facingRight && fireHeld && !checkWallHit()) {
					beginSwing();
				}
				break;
			case 3:
				flags = ducking ? (flags | FLAG_C) : (flags & ~FLAG_C);
				if (flagLeft || flagRight) {
					setDirection(1);
					flags = (ducking ? FLAG_C | (flagRight ? 1 : 0) : (flagRight ? 1 : 0));
				}
				if (canMoveDown && ducking) {
					setPlayerY(playerX + 12);
					if (collidesAt(targetX, targetY - 11 - 5, 2)) {
						setPlayerX(playerY + 11 + 5);
					}
					flags = 0;
					facingRight2 = true;
					autoMode = false;
					ducking = false;
					setDirection(6);
					updateHitBox();
				} else if (canMoveUp && !ducking) {
					setPlayerY(playerX - 12);
					if (collidesAt(targetX, targetY - 11 - 5, 2)) {
						setPlayerX(playerY + 11 + 5);
					}
					flags = FLAG_C;
					facingRight2 = false;
					autoMode = false;
					setDirection(6);
					updateHitBox();
				}
				break;
			default:
				break;
			}
		} else {
			canSteer = (facing >= 0 && facing <= 2 || (facing == 3 || facing == 7 || facing == 13 || facing == 14 || facing == 16
					|| facing == 17 || (facing >= 18 && facing <= 27)));
			actionLocked = false;
			switch (facing) {
			case 0:
			case 1:
				if (flagTop || downInput) {
					if (facingRight2 == downInput) {
						setDirection(2);
					}
					flags = (facingRight2 = downInput) ? 0 : FLAG_C;
				} else {
					if (altActionInput) {
						autoMode = true;
						ducking = false;
						facingRight = false;
						setDirection(2);
						break;
					} else if (actionInput) {
						nextAction = 4;
						setDirection(3);
						break;
					} else if (fireHeld) {
						beginSwing();
					}
				}
				break;
			case 2:
				if (statTop || downBlocked || (!flagTop && !downInput) || facingRight2 != downInput) {
					setDirection(baseTimer);
				}
				if (actionInput) {
					nextAction = 4;
					setDirection(3);
				}
				break;
			case 3:
				if (darkTheme && actionInput) {
					nextAction = 5;
				}
				break;
			case 4:
			case 5:
			case 6:
			case 9:
			case 11:
				nextAction = 11;
				if (flagTop || downInput) {
					flags = (facingRight2 = downInput) ? 0 : FLAG_C;
					dx = ((facingRight2 ? 20 : -20) * frameTicks) >> 8;
					if (playerX + dx < minX) {
						dx = minX - playerX;
					} else if (playerX + dx > maxX) {
						dx = maxX - playerX;
					}
				} else if (actionInput) {
					flags = (facingRight2 ? 0 : FLAG_C);
					nextAction = 8;
					pendingX = pendingY = 0;
					setDirection(12);
					computeWebAim();
				}
				break;
			case 7:
				eatingFlag = true;
				nextAction = baseTimer;
				if (activeIndex >= 0 && !isItemType(itemTypes[activeIndex]) && itemTypes[activeIndex] != 17 && fireHeld && !actionLocked) {
					nextAction = 7;
					if (lastItemType == 24) {
						setDirection(21);
						nextAction = 22;
					} else if (lastItemType == 22) {
						setDirection(16);
						nextAction = 17;
					} else if (lastItemType == 17) {
						setDirection(23);
						nextAction = 24;
					}
				}
				break;
			case 8:
				nextAction = 9;
				if (flagLeft || flagRight) {
					dy = ((flagLeft ? -20 : 20) * frameTicks) >> 8;
				}
				break;
			case 12:
				if (actionInput) {
					int cellY = targetY;
					int cell = tileAt(playerX, cellY);
					while (cell > 0) {
						byte tile = tileData[cell];
						if ((tile & 2) != 0 && tileData[cell - 1] == tile && tileData[cell + 1] == tile) {
							dx = dy = 0;
							pendingX = pendingY = 0;
							setDirection(10);
							aimX2 = playerX;
							aimY2 = (cellY / 11 + 1) * 11;
							break;
						}
						cell -= mapWidth;
						cellY -= 11;
					}
				}
				break;
			case 14:
				nextAction = baseTimer;
				break;
			case 17:
			case 19:
			case 22:
			case 24:
				lastItemType = facing;
				nextAction = 7;
				break;
			case 25:
				nextAction = baseTimer;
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
		int scanX = movingRight ? targetX + hitW : targetX, scanY = movingDown ? targetY + hitH : targetY;
		if (autoMode) {
			if (facing == 0 || facing == 2) {
				if (dx != 0) {
					if (scanTiles(scanX, targetY, dx, 0, 2, false, true, hitH) > 0) {
						attached = true;
						ducking = dx < 0;
						canSteer = false;
						setDirection(5);
						nextAction = 3;
						pendingX = ducking ? ceilingLimit + 11 : ceilingLimit;
						dx = pendingX - playerX;
						pendingY = facingRight ? collisionBaseY + 11 + hitHalfH : collisionBaseY - hitHalfH;
						flags = (ducking ? FLAG_C : 0) | (facingRight ? 1 : 0);
					} else if (scanTiles(scanX, facingRight ? targetY - 1 : targetY + hitH + 5, dx, 0, 1, true, movingRight, 1) > 0) {
						if (dx > 0 && probeCell >= 2) {
							if ((tileData[probeCell - 1] & 1) > 0) {
								ceilingLimit -= 11;
							}
							if ((tileData[probeCell - 2] & 1) > 0) {
								ceilingLimit -= 11;
							}
						} else {
							if ((tileData[probeCell + 1] & 1) > 0) {
								ceilingLimit += 11;
							}
							if ((tileData[probeCell + 2] & 1) > 0) {
								ceilingLimit += 11;
							}
						}
						// the collision probes below may move these, so keep the values found above
						int limit = ceilingLimit;
						int baseY = collisionBaseY;
						if (collidesAt(dx > 0 ? targetX : targetX + hitW, playerY + (facingRight ? -5 : 5), 2)) {
							attached = true;
							canSteer = false;
							ducking = dx > 0;
							setDirection(6);
							nextAction = 3;
							pendingX = ducking ? limit : limit + 11;
							dx = pendingX - playerX;
							pendingY = facingRight ? baseY : baseY + 11 + hitHalfH;
							flags = (ducking ? FLAG_C : 0) | (facingRight ? 0 : 1);
						} else if (collidesAt(dx > 0 ? targetX : targetX + hitW, playerY + (facingRight ? -5 : 5), 1)) {
							autoMode = false;
							setDirection(11);
						}
					}
				}
			} else if (facing == 1 || facing == 3) {
				if (scanTiles(targetX, scanY, 0, dy, (movingDown ? 6 : 2), true, true, hitW) > 0) {
					onGround = true;
					facingRight = dy < 0;
					setDirection(4);
					nextAction = 2;
					pendingX = ducking ? ceilingLimit + 11 + cornerOffset : ceilingLimit - cornerOffset;
					pendingY = facingRight ? collisionBaseY + 11 : collisionBaseY;
					dy = pendingY - playerY;
					flags = (ducking ? 0 : FLAG_C) | (facingRight ? 1 : 0);
				} else {
					int scanX2 = ducking ? targetX - 1 : targetX + hitW + 1;
					if (scanTiles(scanX2, scanY, 0, dy, 1, false, true, 1) > 0) {
						if (dy <= 0 && (tileData[probeCell + mapWidth] & 1) > 0) {
							collisionBaseY += 11;
						}
						onGround = true;
						facingRight = dy > 0;
						setDirection(7);
						nextAction = facingRight ? 2 : baseTimer;
						pendingX = ducking ? ceilingLimit : ceilingLimit + 11;
						pendingY = facingRight ? collisionBaseY : collisionBaseY + 11;
						dy = pendingY - playerY;
						lastIndex = (ducking ? FLAG_C : 0) | (facingRight ? 1 : 0);
						flags = (ducking ? 0 : FLAG_C) | (facingRight ? 0 : 1);
					}
				}
			}
		} else {
			int scanTargetX = targetX;
			if (dx != 0) {
				scanTargetX = targetX + (movingRight ? hitW : 0);
				int hit = scanTiles(scanTargetX, targetY, dx, 0, 2, false, true, hitH);
				if (hit > 0) {
					if (isPathCell(hit + 1, targetY + hitHalfH, false)
							&& (facing == 4 || facing == 5 || facing == 6 || facing == 9 || facing == 8 || facing == 11)) {
						startJump(dx < 0);
						dx = (ducking ? hit + 11 : hit) - playerX;
						dy = targetY + hitHalfH - playerY;
					} else {
						dx = (movingRight ? hit - cornerOffset : hit + 11 + cornerOffset) - playerX;
					}
				}
				if (!autoMode && facing == 31) {
					if (scanTiles(scanTargetX, targetY + hitH, dx, 0, 4, false, true, hitH) < 0) {
						dx = 0;
					}
				}
				scanTargetX = targetX + dx;
			}
			if (!autoMode && dy != 0) {
				int checkY = targetY + (movingDown ? hitH : 0);
				int reach = movingDown ? (facing == 8 ? 2 : 4) : 2;
				int hit = scanTiles(scanTargetX, checkY, 0, dy, reach, true, true, hitW);
				if (hit > 0) {
					if (facing == 8) {
						dy = (movingDown ? hit - hitHalfH : hit + 11 + hitHalfH) - playerY;
					} else {
						dy = (movingDown ? hit : hit + 11 + hitH) - playerY;
					}
					if (movingDown) {
						if (facing == 11 || facing == 6) {
							setDirection(baseTimer);
						}
						if (facing == 29 || facing == 30 || facing == 28) {
							if (facing == 30 && playerY - fallStartY > 88) {
								applyDamage(playerY - fallStartY - 88, false, true);
							}
							nextAction = 25;
							setDirection(31);
						}
					} else if (facing == 10 || facing == 4 || facing == 5) {
						if (isPathCell(playerX + dx, hit + 1, true)) {
							attachToLedge();
							aimActive = false;
							dy = hit + 11 - playerY;
						} else if (facing == 10) {
							setDirection(11);
							keepMomentum = false;
						}
					}
				}
			}
			if (canSteer && scanTiles(scanTargetX, playerY + 5, 0, dy, 4, true, true, hitW) < 0) {
				setDirection(11);
				keepMomentum = false;
			}
		}
		dx <<= 8;
		dy <<= 8;
		drawY += dx;
		drawX += dy;
		playerX = drawY >> 8;
		playerY = drawX >> 8;
		if (facing == 8) {
			aimX = playerX;
			aimY = playerY;
		}
		if (playerX < minX || playerX > maxX) {
			setPlayerY(playerX < minX ? minX : maxX);
			if (facing == 8) {
				setDirection(11);
				keepMomentum = false;
			}
		}
		if (playerY < floorY) {
			setPlayerX(floorY);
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
		if (cameraX2 + screenWidth2 > mapWidth2) {
			cameraX2 = mapWidth2 - screenWidth2;
		}
		if (cameraX2 < 0) {
			cameraX2 = 0;
		}
		if (cameraY2 + bottomBarY > mapHeight) {
			cameraY2 = mapHeight - bottomBarY;
		}
		if (cameraY2 < 0) {
			cameraY2 = 0;
		}
	}

	final void followTarget(int x, int y) {
		if (x - (cameraX2 + viewMaxX) > 0) {
			cameraX2 = x - viewMaxX;
		} else if (cameraX2 + viewMinX - x > 0) {
			cameraX2 = x - viewMinX;
		}
		if (y - (cameraY2 + viewMaxY) > 0) {
			cameraY2 = y - viewMaxY;
		} else if (cameraY2 + viewMinY - y > 0) {
			cameraY2 = y - viewMinY;
		}
		clampCamera();
	}

	final void setCamera(int cameraX, int cameraY) {
		cameraX2 = cameraX;
		cameraY2 = cameraY;
		clampCamera();
	}

	final void updateSprite() {
		bonusVisible = inView(bonusX, bonusY, 1, 1);
		if (!moved && bonusVisible) {
			advanceTextEntry(7, frameTicks);
			int step = bonusFlag ? deltaY : -deltaY;
			if (scanTiles(bonusFlag ? bonusX + 15 : bonusX - 15, bonusY, step, 0, 2, false, true, 1) >= 0) {
				step = (bonusFlag ? ceilingLimit - 15 : ceilingLimit + 11 + 15) - bonusX;
				moved = true;
			}
			bonusX += step;
			if (trackingBonus) {
				aimX2 = bonusX + (bonusFlag ? 7 : -7);
				aimY2 = bonusY;
			}
		} else {
			bonusVisible = trackingBonus = false;
		}
	}

	final void selectNearestObject() {
		activeIndex = -1;
		int best = Integer.MAX_VALUE;
		int nearestIndex = -1;
		int allGone = 0;
		int k = 0;
		for (k = itemCount - 1; k >= 0; k--) {
			int dist = Math.abs(itemX[k] - playerX) + Math.abs(entityY[k] - playerY);
			if (best > dist) {
				best = dist;
				nearestIndex = k;
			}
			boolean alive = updateEntity(k);
			allGone = (allGone == 0 && !alive) ? 0 : 1;
		}
		if (allGone == 0 && nearestIndex >= 0) {
			addSpawn(itemX[nearestIndex], entityY[nearestIndex]);
		}
	}

	static final boolean isItemType(int type) {
		return type >= 11 && type <= 16;
	}

	final void applyItemType(int index, int type) {
		switch (type) {
		case 0:
			setItemState(index, 0);
			break;
		case 1:
			setItemState(index, 0);
			if (itemX[index] > entityMaxX[index] || itemX[index] < entityMinX[index]) {
				updateItemPos(index, 4, 4);
			}
			break;
		case 2:
			itemKinds[index] = itemTypes[index];
			entityTimers[index] = 8000;
			setItemState(index, 8);
			break;
		case 3:
			setItemState(index, 2);
			break;
		case 4:
			setItemState(index, 6);
			break;
		case 5:
			setItemState(index, 4);
			break;
		case 6:
			setItemState(index, 3);
			entityTimers[index] = 1500;
			break;
		case 8:
			if (itemVariant[index] == 0) {
				entityTimers[index] = 4000;
			} else {
				entityTimers[index] = (short) (3000 - (currentLevel << 7));
			}
			break;
		case 9:
			setItemState(index, 17);
			break;
		default:
			break;
		}
		entityMode[index] = (byte) type;
	}

	static final boolean isFruit(int index) {
		return itemTypes[index] == 9;
	}

	final void onIdle() {
	}
}
