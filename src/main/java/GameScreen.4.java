import game.GameCanvas;
import game.Sprite2;
import javax.microedition.lcdui.Image;
import layout.LayoutConstants;

public class GameScreen extends GameCanvas
{
	static int frameTicks;
	static int pressCount;

	static boolean selectPressed;
	static boolean confirmHeld;
	static boolean actionPressed;
	static boolean loadingScreen;
	static int screenState;
	static int levelId;
	static int menuStyle;
	
	static int cameraX;
	
	static int cameraY;
	
	static int countdown;

	static int leftSlotY;
	static int rightSlotY;
	static short[] levelScores = new short[ 7 ];
	static int currentLevel = 1;
	static int gameRateB = 1;
	static int gameRateC = 1; // last unlocked
	static int mapWidth;
	static byte[] tileData;

	static Image backgroundImage;

	static Sprite2[] menuItems;
	static boolean paused;

	static boolean canSwing;
	static boolean hasTarget;

static final void initStatics()
{
}
	static int facing;
	static boolean dying;
	static int cameraZoom;
	static int playerX;
	static int playerY;
	static int targetX;
	static int targetY;
	static int hitW;
	static int hitH;
	static int cornerOffset;
	static int nextAction;
	static boolean autoMode;
	static boolean onGround;
	static boolean attached;
	static boolean facingRight;
	static boolean facingRight2;
	static int flags;
	static int activeIndex;
	static int leftTargetIdx;
	static int ghostIndex;
	static int targetIndex;
	static boolean flagP;
	static boolean flagR;
	static boolean moved;
	static boolean bonusFlag;
	static int bonusX;
	static int bonusY;
	static int aimX;
	static int aimY;
	static int aimX2;
	static int aimY2;
	static byte[] itemTypes;
	static int ceilingLimit;
	static int collisionBaseY;
	static boolean flagAG;
	static int flashTimer;
	static boolean exitRequested;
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
	static int score;
	static int timeScore;
	static int timePenalty;
	static spiderman3MIDlet midlet;
	static int elapsed;
	static boolean exitRequested2 = false;
	static int levelPhase=1;
	static int dirtyFlag;
	static int storyVariant = 15;
	static Image endImage = null;
	static short[] aimOffsets = new short[4];
	
	static int dyingTimer;
	static int[] cacheInts;
	static int currentOffset,cacheOffset, resumeTimer, delayFrames;
	static boolean isDashing;
	static boolean scoreSaved;
	static boolean flagZ=false;
	static boolean showLevelMenu;
	static String hintText = new String();
	static int lastChoice;
	static int bottomMessageId;
	static int headerTextId;

	static final int[] cmdCodes =
	{
		46, -1, -2,
		-1,
		49
	};

	static final byte[] cmdFlags =
	{
		33, 17, 17,
		17,
		17
	};

	static final int[] keyCodesB = { -3 };
	static final byte[] keyTypesB = { 33 };

	static final int[] altCodes = { 50 };
	static final byte[] altFlags = { 17 };

	static final int[] keyCodesD = { 34 };
	static final byte[] keyTypesD = { 20 };

 
 static final int[] blankCellsTwo =
 {
   -3, -3,
 };

 static final byte[] blankDataTwo =
 {
   17, 17,
 };


	static String[] labels = new String[5];
	static boolean centerText;

	
	static StringBuffer textBuffer = new StringBuffer(100);
	static boolean cheatEnabled = false;
	static int languageIndex = -2;
	long errorCode = -1;

	final void buildLevelSelect()
	{
		lastChoice = (levelScores[currentLevel - 1] > 0) ? 53 : 64;
		bottomMessageId = 9;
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

		leftSlotY = 5;
		rightSlotY = LayoutConstants.slotStartY;

		addTextEntry( 0, 0x400, 1 );
		addTextEntry( 1, 0x400, 0 );
		centerText = false;
		setPanel( blankCellsTwo, blankDataTwo, (LayoutConstants.panelRight - 6),
					(screenHeight >> 1) - 10, 88, 60, false, false, 0 );
		
		requestRepaint();
	}

	final void showPrompt( int code, int level, int style )
	{
		lastChoice = 67;
		bottomMessageId = 66;
		screenState = 13;
		levelId = level;
		menuStyle = style;

		if ( code == 0x400 )
		{
			labels[ 0 ] = getString( 295 );
		}
		else
		{
			labels[ 0 ] = getString( code );
		}

		headerTextId = -1;

		setMenuItems( keyCodesB, keyTypesB );
		requestRepaint();
	}

	final void enterRestart( boolean flag )
	{
		screenState = 7;

		requestRepaint();

		if ( flag )
			setStage( 0 );
		
		bottomMessageId = ((cacheOffset <= 5) ? 6 : 9);
		lastChoice = 87;
	}

	final void showGameOver( boolean flag )
	{
		loadingScreen = true;
		bottomMessageId = -1;
		lastChoice = 87;
		screenState = 19;
		headerTextId = -1;

		requestRepaint();

		if ( flag )
			setStage( 24 );
	}

	final void showPauseMenu( boolean flag )
	{
		loadingScreen = true;
		bottomMessageId = 9;
		lastChoice = 87;
		screenState = 6;
		headerTextId = -1;

		requestRepaint();

		if ( flag )
			setStage( 17 );
	}

	final void showLevelIntro( boolean flag )
	{
		bottomMessageId = 6;
		lastChoice = 87;
		screenState = 5;
		headerTextId = 25;

		if ( flag )
		{
			setStage( 15 );
			
			if (!soundEnabled)
			{
				 cacheOffset = 8*2;
				 delayFrames = 50;
				 resumeTimer = delayFrames;
			}
		}
		
		requestRepaint();
	}

	final void commitScore()
	{
		loadingScreen = true;
		bottomMessageId = 56;
		lastChoice = 43;
		screenState = 18;
		headerTextId = 60;

		setMenuItems( keyCodesD, keyTypesD );

		baseScore = currentLevel * 100;
		timeScore = (cameraZoom * 500) >> 10;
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

		score = baseScore + timeScore - timePenalty + comboBonus + distanceBonus + levelBonus + rescueBonus + bonusScore + missPenalty;
		
		if ( score < 0 )
			score = 0;

		if ( score > levelScores[ currentLevel - 1 ] )
		{
			levelScores[ currentLevel - 1 ] = (short) score;
			dirtyFlag = 1;
		}
		
		if ( exitRequested )
		{
			gameRateB = currentLevel;
			
			if ( currentLevel < 7 )
			{
				if ( currentLevel == gameRateC )
				{
					gameRateC += 1;
				}
				
				currentLevel += 1;
			}
			else if ( currentLevel == 7 )
			{
				flagZ = true;
			}
		}

		requestRepaint();
	}

	final void finishLevel()
	{
		flashTimer = 0;
		scoreSaved = true;
		commitScore();
		dirtyFlag = 1;
	}

	static final void setStage( int offset )
	{
		currentOffset = offset;
		cacheOffset = offset;

		if (screenState == 7)
		{
			if (currentOffset == 6)
			{
				delayFrames = 95;
			}
			else if (currentOffset == 12)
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
		else if (screenState == 5)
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

	final void scrollBackground()
	{
		scrollTextEntry( 0, frameTicks );
		leftSlotY += deltaX;
		scrollTextEntry( 1, frameTicks );
		rightSlotY += deltaX;
	}

	final void handleInput()
	{
		if ( selectPressed || confirmHeld )
		{
			int code = cacheInts[cacheOffset] & (0xff);

			resumeTimer = delayFrames;

			switch ( screenState )
			{
				case 5:
					if (endImage != null)
			 			screenState = 420;
					else
						enterRestart( true );

				requestRepaint();
				handleKeyCode( 0 );
					dirtyFlag = 2;
				break;

				case 19:
					if ( code == 53 )
					{
						gameRateB = currentLevel;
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
		else if ( actionPressed )
		{
			switch ( screenState )
			{
				case 5:
					showPrompt( 68, 5, 21 );
				break;

				case 6:
					loadingScreen = false;
					screenState = 17;
					restoreBackup();
					requestRepaint();
				break;

				default:
			}
		}
	}

	final void handleMenuKeys()
	{
		if ( selectPressed || confirmHeld )
		{
			pressCount = 0;
			final int CURRENT_PRESSES = cacheInts[cacheOffset];
			final int code = (CURRENT_PRESSES & (0xff));

			// Entries carrying the 0x200000 bit are ignored here
			boolean alt = CURRENT_PRESSES != 0 && (CURRENT_PRESSES & (0x200000)) != 0;

			if ( !alt )
			{
				if ( code == 0 )
				{
					screenState = 22;
					headerTextId = 14;
				setStage( 27 );

				if (storyVariant == 17)
				{
					cacheOffset = 29;
					resumeTimer = delayFrames;
				}
				else if (storyVariant == 16)
				{
					cacheOffset = 28;
					resumeTimer = delayFrames;
				}
				delayFrames = 70;
	
					bottomMessageId = 9;
					requestRepaint();
				}
				else if ( code == 5 )
				{
					lastChoice = -1;
					bottomMessageId = 9;
					screenState = 9;
					headerTextId = code;
					setMenuItems( cmdCodes, cmdFlags );

					requestRepaint();
				}
				else if ( code == 6 )
				{
					showPrompt( 68, 7, 21 );
				}
				else if ( code == 20 && !isDashing )
				{
					showLevelMenu = false;
					lastChoice = -1;
					bottomMessageId = 9;
					screenState = 8;
					headerTextId = code;
					setMenuItems( altCodes, altFlags );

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

				if (errorCode >= 0 && errorCode != 1 && errorCode != 2 && errorCode != 3
						&& errorCode != 4 && errorCode != 5 && errorCode != 6)
				{
					if (languageIndex < 1)
					{						
						screenState = -5;
					    delayFrames = 110;
					}
					else
					{
						showLevelIntro( true );
					    delayFrames = 50;
					}
				}
				else
				{
					showLevelIntro( true );
			        delayFrames = 50;
				}					
				

				requestRepaint();

				levelPhase = 1;
				exitRequested2 = true;
			}
		}
	}

	final void updateSpider()
	{
		addTextEntry( 7, 13312, 0x0000000f );

		bonusFlag = facingRight2;
		bonusX = ( facingRight2 ) ? (playerX + cornerOffset) : (playerX - cornerOffset);
		isJumpReady();
		bonusY = playerY + aimOffsets[2];

		if ( collidesAt( bonusX + (bonusFlag ? 15 : -15), bonusY, 2 ) )
		{
			flagP = false;
			return;
		}

		flagR = true;
		moved = false;
		aimX = playerX + (facingRight2 ? 12 : -12);
		aimY = bonusY;
		aimX2 = bonusX + (bonusFlag ? 7 : -7);
		aimY2 = bonusY;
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
		final int WALL_Y0 = ( autoMode && facingRight ) ? ( targetY + hitH + 5 ) : ( targetY - 5 );
		final int WALL_CELL = tileAt( targetX, WALL_Y0 );
		final int WALL_CELL2 = tileAt( targetX + hitW - 1, WALL_Y0 );

		return ( tileData[WALL_CELL] & 2 ) > 0 || ( tileData[WALL_CELL + 1] & 2 ) > 0 || ( tileData[WALL_CELL2] & 2 ) > 0;
	}

	final void onResetInstance()
	{
	}

	final void showHint (int id)
	{
		int HINT_X, HINT_Y;

		if (facing == 31)
		{
			HINT_X = playerX - cameraX;
			HINT_Y = playerY - cameraY;
		}
		else
		{
			HINT_X = targetX + (hitW >> 1) - cameraX;
			HINT_Y = targetY + (hitH >> 1) - cameraY;
		}

		dying = true;
	    dyingTimer = 500;	    
		hintText = getString (id);
	}

	final void updateSwing()
	{
		autoMode = false;

		if ( activeIndex >= 0 && !isItemType( itemTypes[activeIndex] ) && itemTypes[activeIndex] != 17 )
		{
			setDirection( 23 );
			nextAction = 24;
		}
		else if ( leftTargetIdx >= 0 || ( canSwing && hasTarget && !canContinue() ) )
		{
			nextAction = 19;
			setDirection( 18 );
		}
		else if ( flagR || flagAG )
		{
			setDirection( 23 );
			nextAction = 24;
		}
		else
		{
			flagP = false;
			ghostIndex = -1;
			targetIndex = -1;
			nextAction = 14;
			setDirection( 13 );
		}
	}

	final void beginSwing()
	{
		autoMode = true;
		onGround = true;
		attached = false;
		facingRight = true;
		flags |= 1;
		setDirection( 2 );
	}

	/*
	 * Computes the aim point of the web: scans sideways for a wall, then upwards for a ceiling
	 */
	static final void computeWebAim()
	{
		int cell, ceil, dy, check;
		int XVEL = 33;
		
		cell = tileAt( targetX + cornerOffset, targetY );
		ceil = ceilingLimit;
		check = 4;
		aimX2 = ceil + ( facingRight2 ? XVEL : -XVEL );
		
		while ( check > 0 && cell >= 0 )
		{
		    if ( ( tileData[cell] & 2 ) != 0 )
		    {
		        aimX2 = ceil + ( facingRight2 ? -5 : 16 );
		        break;
		    }
		    
		    ceil += facingRight2 ? 11 : -11;
		    
		    cell += facingRight2 ? 1 : -1;
		    check -= 1;
		}

		dy = targetY;
		cell = tileAt( aimX2, dy );
		ceil = collisionBaseY;
		aimY2 = Math.max( 0, targetY - 110 ); // Web max height
		  
		while ( cell > 0 && targetY - ceil < 110 )
		{
			  // Cell has collision
			  if ( ( tileData[cell] & 2 ) != 0 )
			  {
			aimY2 = ceil + 11;
				  break;
			  }
			  
			  ceil -= 11;
			  cell -= mapWidth;
		}
	}

	final static void clearStatics()
	{
	}
}
