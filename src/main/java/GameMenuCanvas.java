/*
 * Runs a full-screen, text-only menu system for login, user registration, the game room,
 * leaderboards, ratings and stats, all drawn from one string array, menuItems. keyPressed only
 * queues key codes; the thread started by startAnimation drains the queue in run and calls
 * processKey, which moves between screens with setScreen and then repaints. setScreen rebuilds
 * menuItems for the new screen, and paint chooses a drawing routine from currentScreen, with a
 * non-null errorMessage taking precedence. Remote work goes through the midlet, and callers detect
 * failure by checking errorMessage afterwards. When a key leaves currentScreen at SCREEN_NONE,
 * processKey either reopens the game room or hands the display back to the midlet's game screen.
 * setMidlet must run before startAnimation or any key handling, since both use midlet.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that shows the game room menus: login, user info, leaderboards, ratings and stats.
 */
public class GameMenuCanvas extends com.solviza.ui.BaseCanvas implements Runnable
{

    /**
     * Refreshed from phoneField on every paint of the user info screen, then passed with userName
     * to registerUser when fire is pressed there; set back to null on back.
     */
    public static String phoneNumber; 
                    
    // predefined screens
    public static final byte SCREEN_NONE = -1;
    /**
     * SCREEN_NONE has no menu of its own: once processKey leaves currentScreen at it, control
     * passes to the game room or to the midlet's game screen.
     */
    public static final byte SCREEN_LOADING = 0;
    public static final byte SCREEN_LOGIN = 1;
    public static final byte SCREEN_USER_INFO = 2;
    public static final byte SCREEN_GAMEROOM = 3;
    public static final byte SCREEN_LEADERBOARD = 4;
    public static final byte SCREEN_RATE = 5;
    public static final byte SCREEN_COMMENT = 6;
    public static final byte SCREEN_RATED = 7;        
    public static final byte SCREEN_RECOMMENDED = 8;
    public static final byte SCREEN_STATS = 9;
    public static final byte SCREEN_LEADERBOARD_SELECT = 10;
    public static final byte SCREEN_MY_STATS_SELECT = 11;
    public static final byte SCREEN_WELCOME_BACK = 12;  
            
    /**
     * A null or empty name sends "Play As" on the login screen to the user info form instead of
     * the welcome back screen; it is also the title row of the stats screen.
     */
    public static String userName = null;
    /**
     * A non-null value replaces every screen with the error view, and the next key only clears it;
     * callers compare it with null after each midlet call to tell success from failure.
     */
    public static String errorMessage = null;
    
    /**
     * Set by the login screen: true for the guest rows, false for the saved user row.
     */
    public static boolean playAsGuest = true;
    
    /**
     * The starting value matches no screen id, so paint draws only the background until setScreen
     * is first called.
     */
    public static int currentScreen = -99;
    
    /**
     * Holds the screen shown before pushLoadingScreen; the negative marker values match no screen
     * id.
     */
    private static int savedScreen = -99;
    
    /**
     * Parsed by handleError from the number before the first ';' of an exception message;
     * drawError puts it back to -1 after showing a 5053 message.
     */
    public static int errorCode = -1;
        
    /**
     * When set, leaving a screen returns to the game room.
     */
    public boolean returnToGameRoom = false;    
    
    /** Used to track fire key states. */
    boolean keyFire = false;
    
    /** Used to track back key states. */
    boolean keyBack = false;
    
    /** Used to track up key states. */
    boolean keyUp = false;
    
    /** Used to track down key states. */
    boolean keyDown = false;
    
    /** Used to track left key states. */
    boolean keyLeft = false;
    
    /** Used to track right key states. */
    boolean keyRight = false;
    
    /**
     * Selects which user info field gets typed keys and the highlight; up or down toggles it.
     */
    boolean nameFieldActive = true;
    
    /**
     * Set every time the login menu is built; the first exit to SCREEN_NONE after that starts the
     * game through the midlet and clears it.
     */
    boolean pendingMenuReturn = false;
    
    /**
     * Menu items for view.
     */
    String[] menuItems = null;
    
    /** The number of menu items, used when we have users comment, since we need to increase this dynamically */
    int menuItemCount = 0;
    
    /**
     * Current selected menu item for view or input.
     */
    int selectedIndex = 1;
    
    /**
     * Holds 11 minus the chosen row of the rate screen, giving 10 for row 1 down to 1 for row 10;
     * values below 1 make the rated screen omit the score.
     */
    int rating = -1;
        
    /**
     * Created in the constructor with ids 1 to 3 and a maximum length each; their text is read
     * back with getText on paint and on submit.
     */
    TextEditor nameField;
    TextEditor phoneField;
    TextEditor commentField;
    
    /** A vector of hashtables of leaderboard results. */
    Vector leaderboardList = null;
    
    /** Information about the users total stats. */
    Hashtable userStats = null;
    
    /**
     * Static although setMidlet assigns it through an instance, so all code here shares one
     * midlet.
     */
    public static spiderman3MIDlet midlet;
    
    // it draws its own soft-key labels: the whole screen is its own
    { setFullScreenMode(true); }

    /**
     * Instance initializers run in textual order, so these sizes are read after the full-screen
     * call above.
     */
    final int screenWidth = getWidth();
    final int screenHeight = getHeight();  
    
    /**
     * Index of the last loaded leaderboard, 0 for the default one.
     */
    public int selectedLeaderboard = -1;								
			
	/** Font used for all text. */
    public static Font font = Font.getDefaultFont(); 
    /**
     * Colors are 0xRRGGBB values passed to Graphics.setColor.
     */
    public static int backgroundColor = 0x000000;	
    public static int textColor = 0xFFFFFF;	
    public static int highlightColor = 0x0000ff;    
        													      		
	/**
	 * Parallel arrays indexed by the leaderboard choice minus one: names fill the select menus,
	 * starts and counts go to loadLeaderboard and ids to the midlet; all must be as long as
	 * leaderboardNames.
	 */
	public static int[] rangeStarts;
	public static int[] rangeCounts;
	public static String[] leaderboardNames;
	
	public static int[] leaderboardIds;
    
    /**
     * Outline of the loading progress bar; the bar fill uses progressBarColor.
     */
    public static int borderColor = 0xFFFFFF;    
    public static int progressBarColor = 0xFF0000;
    /**
     * When false, the game room loads the default leaderboard and stats directly instead of
     * offering a selection menu.
     */
    public static boolean hasLeaderboardSelect = false;
    public static boolean hasGuestOption = true;
    /**
     * With no saved user, the login menu offers only the guest row.
     */
    public static boolean hasSavedUser = false;
    
    /**
     * Keys into the leaderboard entry Hashtables; loadLeaderboard builds the user's own entry with
     * the same keys so setScreen can read it like the others.
     */
    protected static String nameKey = "name";
    protected static String rankKey = "rank";
    protected static String scoreKey = "score";
    protected static String fieldPrefix = "m7field_";
                    
    // key processing thread
    public static Thread keyThread = null;
    /**
     * Queue shared by keyPressed, which appends, and run, which removes from the head; Vector
     * methods are synchronized, so both threads can use it.
     */
    public static Vector pendingKeys = new Vector();
    /**
     * Static fields initialize in textual order, so font and the colors above are already set when
     * this constructor runs; declaring instance above font would leave font null during
     * construction.
     */
    private static GameMenuCanvas instance = new GameMenuCanvas();
    /**
     * Set true by startAnimation when the midlet shows a progress bar, and changed through
     * setAnimating.
     */
    public static boolean animating = false;
        
    // loading progress bar
    public int progressBarWidth = 5;
    /**
     * Half the bar width: 5 >> 1 gives 2 until startAnimation resizes the bar.
     */
    public int progressBarHeight = progressBarWidth >> 1;
    public int barMargin = 10;
    /**
     * The bar runs from barMargin to screenWidth - barMargin; on a 176-pixel screen, from 10 to
     * 166.
     */
    public int progressBarX = barMargin;
    public int progressBarEnd = screenWidth - barMargin;
            
    /**
     * Runs on the key thread and stops once keyThread no longer refers to the current thread,
     * which processKey causes by setting it to null when the game screen takes over.
     */
    public void run()
    {    
        while (Thread.currentThread() == keyThread)
        {    
            // every key pressed since, in order
            while (pendingKeys.size() > 0)
            {
                // Only this thread removes elements, so the head read here is the one removed on
                // the next line.
                int key = ((Integer)pendingKeys.elementAt(0)).intValue();
                pendingKeys.removeElementAt(0);
                processKey(key);
            }                    
            
            try
            {        
                // Polls the queue five times a second, so a key waits up to about 200 ms; an
                // interrupted sleep is only logged and the loop continues.
                Thread.sleep(200);
            }
            catch (Exception ex)
            {
                System.out.println("GCCanvas Run Exception: " + ex);
            }
        }                                
    }      
        
    /**
     * Must follow setMidlet because it reads midlet.showProgressBar.
     */
    public void startAnimation()
    {
        if (midlet.showProgressBar)
        {
            // The bar is a tenth of its end position, with half that height: with progressBarEnd
            // 166 the width is 16 and the height 8.
            progressBarWidth = progressBarEnd / 10;
            progressBarHeight = progressBarWidth >> 1;             
            animating = true;
        }  
        
        // Assigning keyThread before start makes run's loop condition true for the new thread and
        // ends the loop of any earlier one.
        keyThread = new Thread(this);      
        keyThread.start();
        
        if (midlet.showProgressBar)
        {
            // moves the progress bar
            new ProgressBarThread(this).start();  
        }
    }
    
    /**
     * Private, so the static instance above is the only one.
     */
    private GameMenuCanvas()
    {
        initFields();
        
        // Counts how many 'W' characters fit across the screen; with an 11-pixel 'W' on a
        // 176-pixel screen that is 16.
        int charsPerLine = (screenWidth / font.charWidth('W'));        
        int maxPhone = 10;        
               
        phoneField = new TextEditor((byte) 1, maxPhone);
        
        nameField = new TextEditor((byte) 2, 15);
        
        // The comment limit is sixteen lines of wide characters minus one: 16 per line gives (16
        // << 4) - 1 = 255.
        commentField = new TextEditor((byte) 3, (charsPerLine << 4) - 1);                        
    }

    /** Returns the singleton instance. */
    public static GameMenuCanvas getInstance() 
    {
        return instance;
    }

    
    public static void setAnimating(boolean flag)
    {
        animating = flag;
    }
        
    /**
     * Its body is empty; the constructor calls it before building the text fields.
     */
    public static void initFields()
    {            
    }
    
    /**
     * serviceRepaints blocks until the pending paint is done, so the loading text is on screen
     * before the caller goes on with its work.
     */
    public static void pushLoadingScreen()
    {
        savedScreen = currentScreen;
        getInstance().setScreen(SCREEN_LOADING);
        getInstance().repaint();		
        getInstance().serviceRepaints();
    }
    
    /**
     * Does not repaint, so the caller has to request a repaint to show the restored screen.
     */
    public static void popLoadingScreen()
    {        
        getInstance().setScreen(savedScreen);        
        savedScreen = -999;
    }
        
    /**
     * Sets the current screen displayed by this canvas and initializes the menuItems array.
     */
    public void setScreen(int screenId)
    {
        // Set the new screen.
        currentScreen = screenId;
        
        // initialize menus.        
        if (currentScreen == SCREEN_LOGIN)
        {
            // Any later exit to SCREEN_NONE then starts the game instead of only switching
            // displays.
            pendingMenuReturn = true;
            
            if (hasSavedUser)
            {
                // Rows are title, user, and Guest if allowed; processKey treats row 1 as the saved
                // or new user and row 2 as guest.
                menuItems = new String[hasGuestOption ? 3 :  2];

                menuItems[0] = "Play As";
        
                // An unnamed user shows as "New User"; choosing it opens the user info form.
                if (userName == null || userName.length() == 0)
                {
                    menuItems[1] = "New User";
                }
                else
                {
                    menuItems[1] = userName;
                }
                
                if (hasGuestOption)
                {
                    menuItems[2] = "Guest";
                }
            }
            else
            {
                // Without a saved user, row 1 is the guest entry, which processKey handles as
                // such.
                menuItems = new String[2];
                menuItems[0] = "Play As";
                menuItems[1] = "Guest";                
            }
        }
        
        else if (currentScreen == SCREEN_GAMEROOM)
        {
            // Row 0 is the title, which is never selectable; rows 1 to 4 match the fire cases in
            // processKey.
            menuItems = new String[5];

            menuItems[0] = "gameroom";
			
            menuItems[1] = (hasLeaderboardSelect ? "Select Leaderboard" : "View Leaderboard");
            menuItems[2] = "Rate This Game";
            menuItems[3] = "Recommend Game";
            menuItems[4] = "My Stats";
            
            selectedIndex = 1;
        }
        
        else if (currentScreen == SCREEN_RATE)
        {            
            // Row n is rating 11 - n, so the best score is at the top, the default selection.
            menuItems = new String[11];

            menuItems[0] = "Rate Game";
            menuItems[1] = "10 The Best";
            menuItems[2] = "9 Outstanding";
            menuItems[3] = "8 Excellent";
            menuItems[4] = "7 Great";
            menuItems[5] = "6 Good";
            menuItems[6] = "5 Average";
            menuItems[7] = "4 Disappointing";
            menuItems[8] = "3 Awful";
            menuItems[9] = "2 Garbage";
            menuItems[10] = "1 Root Canal";
            
            selectedIndex = 1;
        }
        
        else if (currentScreen == SCREEN_COMMENT)
        {         
            commentField.doNothing();                        
            
            menuItems = new String[3];

            menuItems[0] = "Rate Game";
            menuItems[1] = "Please enter your comments";    
            menuItems[2] = "  Press * to Delete";
            
            // Division binds tighter than the shift, so with a 208-pixel screen and 16-pixel font
            // this is (208 - 26) / 18 = 10, shifted to 5; drawMenu then computes a scroll offset
            // of (5 - 1 - 4) rows = 0, so the list starts at its first row.
            selectedIndex = (screenHeight - font.getHeight() - 10)
                            / (font.getHeight() + 2) >> 1;                 
        }
        
        else if ((currentScreen == SCREEN_LEADERBOARD_SELECT)
            || (currentScreen == SCREEN_MY_STATS_SELECT))
        {
            
            // Row n is leaderboard n - 1 in the parallel leaderboard arrays.
            menuItems = new String[leaderboardNames.length + 1];
            menuItems[0] = "Leaderboards";
            System.arraycopy(leaderboardNames, 0, menuItems, 1, leaderboardNames.length);            
            
            selectedIndex = 1;
        }
        
        else if (currentScreen == SCREEN_LOADING)
        {        
            menuItems = new String[2];
            menuItems[0] = "Processing...";
            menuItems[1] = "Please Wait";
        } 
        else if (currentScreen == SCREEN_USER_INFO)
        {         
            nameField.doNothing();   
            phoneField.doNothing();
            
            // Rows 2 and 4 are placeholders that paint overwrites with the current field text plus
            // a "_" cursor.
            menuItems = new String[7];
            
            menuItems[0] = "Enter User Info:";          //index 0: title 
            menuItems[1] = "Name:";
            menuItems[2] = "_";                         //index 2: name field, editable
            menuItems[3] = "PCS Phone #:";
            menuItems[4] = "_";                         //index 4: PCS number, editable
            menuItems[5] = "";
            menuItems[6] = "Press * to Delete";
        } 
        else if (screenId == SCREEN_LEADERBOARD)                                        
        {                
            // A missing or empty list shows a two-line notice instead of entries.
            if ((leaderboardList == null) || leaderboardList.size() == 0)
            {
                menuItems = new String[2];
                menuItems[0] = "No leaderboard";
                menuItems[1] = "found.";
            }
            else
            {
                int size = leaderboardList.size();
            
                // 2 lines for each entry, +1 for the title, +1 spare
                menuItems = new String[(size << 1) + 2];
                menuItems[0] = "Leaderboard";
            
                outer: for (int n = 0; n < size; n++)
                {
                    // Each entry is a Hashtable with an Integer rank, String name and Integer
                    // score under the key fields.
                    Hashtable user = (Hashtable)leaderboardList.elementAt(n);
                
                    Integer rank = (Integer)user.get(rankKey);
                    String name = (String)user.get(nameKey);
                    String score = String.valueOf((Integer)user.get(scoreKey));
                
                    // When userStats is non-null, loadLeaderboard has appended the user's own best
                    // entry at the end, so the last entry shows as the best rank and score.
                    if ((n == size - 1) && (userStats != null))
                    {
                        // Addition binds tighter than the shift, so (n + 1 << 1) - 1 is 2n + 1:
                        // entry 0 fills rows 1 and 2, entry 3 rows 7 and 8.
                        menuItems[(n + 1 << 1) - 1] = "Best Rank: " + rank.toString();
                        menuItems[(n + 1) << 1] = "Best Score: "  + score.toString();
                    }                    
                    
                    // 2 elements, 1 for name rank string and one for score
                    else
                    {
                        String rankName = rank.toString() + ". " + name;

                        // A too-wide "rank. name" line is split before the first character that
                        // overflows: if 20 characters fit and the 21st does not, i is 21, the
                        // first row gets 20 characters and the rest moves to the second row before
                        // the score.
                        if (font.stringWidth(rankName) > screenWidth)
                        {		
                            for (int i = 1; i <= rankName.length(); i++)
                            {
                                int w = font.substringWidth(rankName, 0, i);

                                if (w > screenWidth)
                                {                    
                                    menuItems[(n + 1 << 1) - 1] = rankName.substring(0, i - 1);                                                                        
                                    menuItems[(n + 1) << 1] = rankName.substring(i - 1, rankName.length()) + " " + score.toString();
                                    continue outer;
                                }
                            }                            
                            continue outer;
                        }
                        
                        menuItems[(n + 1 << 1) - 1] = rank.toString() + ". " + name;
                        menuItems[(n + 1) << 1] = score.toString();
                    }
                }
            }
            
            
            selectedIndex = (screenHeight - font.getHeight() - 10)
                            / (font.getHeight() + 2) >> 1;
        } 

        else if (currentScreen == SCREEN_STATS)                                        
        {            
            // Each pair is the userStats key and its label, in display order.
            String[][] statNames = new String[][]
            {
                {"bestRank", "Best Rank:"},
                {"highScore", "Best Score:"},
                {"lowScore", "Worst Score:"},
                {"avgScore", "Avg. Score:"},
                {"gamesPlayed", "Games Played:"} 
            };
                
            // Stat names strings + title
            menuItems = new String[statNames.length + 1];
            
            menuItems[0] = userName;
            
            for (int n = 0; n < statNames.length; n++)
            {
                String statName = statNames[n][1];
                
                Object statVal = userStats.get(statNames[n][0]);
                
                String statScore;
                
                // A stat is either a Hashtable holding its score under scoreKey or a String used
                // as it is.
                if (statVal instanceof Hashtable)
                {                
                    statScore = ((Hashtable)statVal).get(scoreKey).toString();             
                }
                else
                {
                    statScore = (String)statVal;
                }
                                                            
                menuItems[n + 1] = statName + " " + statScore;
            }            
            
            selectedIndex = (screenHeight - font.getHeight() - 10)
                            / (font.getHeight() + 2) >> 1;        
        } 
        
        else if (currentScreen == SCREEN_RATED)
        {
            // A rating below 1 means none was recorded, so only the thanks is shown.
            if (rating < 1)
            {
                menuItems = new String[3];

                menuItems[0] = "gameroom";
                menuItems[1] = "Thank you for"; 
                menuItems[2] = " your feedback.";
            }
            else
            {
                menuItems = new String[5];

                menuItems[0] = "gameroom";
                menuItems[1] = "You have rated";   
                menuItems[2] = "this game: " + rating;                            
                menuItems[3] = "Thank you for";   
                menuItems[4] = " your feedback.";          	
            }
        }

        else if (currentScreen == SCREEN_RECOMMENDED)
        {
            menuItems = new String[4];

            menuItems[0] = "Recommend Game";
            menuItems[1] = "Thank You";   
            menuItems[2] = "For Recommending";   
            menuItems[3] = "The Game";     
        }
        
        else if (currentScreen == SCREEN_WELCOME_BACK)
        {
            menuItems = new String[2];
            menuItems[0] = "Welcome Back";
            menuItems[1] = userName;
        }
        
        // Recomputed for every screen; drawMenu adds the wrapped comment lines on the comment
        // screen. An id with no branch here, such as SCREEN_NONE, keeps the previous menuItems.
        menuItemCount = menuItems.length;                
    }
    
    /**
     * Paints this screen based on the current mode.
     */
    public void paint(Graphics g)
    {
        // Clear the whole screen.
        clearBackground(g);
        
        g.setColor(textColor);
        g.setFont(font);
		
        int centerX = screenWidth >> 1;
        
        // An error replaces whatever screen is current until processKey clears it on the next key.
        if (errorMessage != null)
        {
            drawError(g);
        }                
        
        else if (currentScreen == SCREEN_LOADING)
        {            
            // The loading text is centered vertically, with no selection and no soft keys.
            drawMenu(g, true, false, centerX, Graphics.TOP | Graphics.HCENTER, "", "");

            if (midlet.showProgressBar)
            {
                g.setColor(backgroundColor);
                // The bar sits one text line above the bottom edge.
                int barY = screenHeight - (font.getHeight() + 2) - progressBarHeight;
                g.fillRect(0, barY, screenWidth, progressBarHeight);

                g.setColor(borderColor);
                g.drawRect(barMargin >> 1, barY, progressBarEnd, progressBarHeight);

                g.setColor(progressBarColor);
                // progressBarX and progressBarWidth are the moving parts; the border uses the
                // fixed margin and end.
                g.fillRect(progressBarX, barY + 1, progressBarWidth, progressBarHeight - 1);                                

                g.setColor(textColor); 
            }
        }
        else if (currentScreen == SCREEN_LOGIN)
        {
            drawMenu(g, false, true, centerX, Graphics.TOP | Graphics.HCENTER, "OK", "Quit");
        }
        else if (currentScreen == SCREEN_USER_INFO)
        {            
            // The editors' text is copied into the statics on every paint, so submitting registers
            // whatever was last drawn.
            userName = nameField.getText();
            phoneNumber = phoneField.getText();
            
            // the key thread may have set a shorter menu meanwhile
            String[] items = menuItems;
            if (items.length > 4)
            {
                items[2] = userName + "_";
                items[4] = phoneNumber + "_";
            }
            
            drawMenu(g, false, false, centerX, Graphics.TOP | Graphics.HCENTER, "Submit", "Back");            
        }	
        else if ((currentScreen == SCREEN_LEADERBOARD_SELECT)
                || (currentScreen == SCREEN_MY_STATS_SELECT))
        {
            drawMenu(g, false, true, centerX, Graphics.TOP | Graphics.HCENTER, "OK", "Back");
        }
        else if ((currentScreen == SCREEN_GAMEROOM))
        {   
            drawMenu(g, false, true, centerX, Graphics.TOP | Graphics.HCENTER, "OK", "Back");            
        }
        else if (currentScreen == SCREEN_RATE)
        {
            // The rating rows are left-aligned 3 pixels from the edge; the title stays centered in
            // drawMenu.
            drawMenu(g, false, true, 3, Graphics.TOP | Graphics.LEFT, "OK", "Back");            
        }
        else if ((currentScreen == SCREEN_LEADERBOARD) || (currentScreen == SCREEN_COMMENT)
            || (currentScreen == SCREEN_STATS))
        {                
            // These screens draw no highlight; selectedIndex only sets the scroll position.
            drawMenu(g, false, false, 3, Graphics.TOP | Graphics.LEFT, "OK", "Back");
        }
        else if ((currentScreen == SCREEN_RATED) || (currentScreen == SCREEN_RECOMMENDED))
        {
            drawMenu(g, false, false, centerX, Graphics.TOP | Graphics.HCENTER, "", "");
            // These screens have no soft keys, and any key leaves them.
            drawText(g, "Press a Key.", screenWidth >> 1, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }	
        else if (currentScreen == SCREEN_WELCOME_BACK)
        {
            // The welcome text is centered vertically, and fire moves on.
            drawMenu(g, true, false, centerX, Graphics.TOP | Graphics.HCENTER, "OK", "");
        }
    }       
    
    
    /**
     * Messages of the form "<number>;<text>" carry an error code; the part before the first ';'
     * must parse as an integer, or Integer.parseInt throws NumberFormatException to the caller.
     */
    public static void handleError(Exception ex)
    {
        ex.printStackTrace();
        
        String msg = ex.getMessage();
        
        if (msg == null || "".equals(msg.trim()))
        {
            errorMessage = "Cause Unknown. Please try again.";            
        }
        else
        {
            int index = msg.indexOf(";");
            
            // An index above zero needs at least one character before ';', so a message that
            // starts with ';' is shown whole.
            if (index > 0)
            {
                errorCode = Integer.parseInt(msg.substring(0, index));
                
                if (errorCode == 2004)
                {
                    errorMessage = "Invalid rating.";
                }
                else if (errorCode == 5053)
                {
                    errorMessage = "User stats not available.";
                }
                else if (errorCode == 2008 || errorCode == 2010 || errorCode == 2011)
                {
                    errorMessage = "Unknown error.";
                }
                else if (errorCode >= 2000 && errorCode <= 2013)
                {
                    errorMessage = "No network connection at this time, please retry later.";
                }                
                else
                {
                    // Other codes show the text after ';' with underscores as spaces:
                    // "3001;Bad_name" becomes "Bad name".
                    errorMessage = msg.substring(index + 1).replace('_', ' ');
                }
            }
            else
            {
                errorMessage = msg;    
            }
            
            // A period is added when missing, so "Bad name" is shown as "Bad name.".
            if (errorMessage != null && !errorMessage.endsWith("."))
            {
                errorMessage += ".";    
            }
        }
    }

    /**
     * Draws the error screen.
     */
    public void drawError(Graphics g)
    {
        int top = 5;
        
        // Code 5053 shows its message without the "Error!" heading; the reset means a later
        // repaint of the same message does show the heading.
        if (errorCode != 5053)
        {
            drawText(g, "Error!", screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {  
            // reset the error code to its default
            errorCode = -1;
        }
        
        // The message starts one text line below the top margin, whether or not the heading was
        // drawn.
        top += (font.getHeight() + 2);        
        
        drawWrappedText(g, errorMessage, screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
        drawText(g, "Press a Key.", screenWidth >> 1, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
    }
    
    /**
     * Draws small arrows near the right edge, at screenWidth - 10; drawMenu calls it only when the
     * rows do not all fit.
     */
    public void drawScrollArrows(Graphics g, int menuSize, int menuLen, int selectedLine, int top, int bottom)
    {              
        int arrowLen = 5;
            
        int arrowX = screenWidth - (arrowLen << 1);
        int arrowY = bottom - font.getHeight() - (arrowLen - 1);
        
        if (menuLen < menuSize)
        {                            
            // The down arrow shows until the selection is within half a window of the end: with 20
            // rows and a 9-row window it shows while selectedLine is 16 or less.
            if (selectedLine <= menuSize - (menuLen >> 1))
            {                         
                g.drawLine(arrowX + arrowLen, arrowY - 6, arrowX + 1, arrowY - 6);
                g.drawLine(arrowX + arrowLen, arrowY - 6, arrowX + 3, arrowY - 1);
                g.drawLine(arrowX + 1, arrowY - 6, arrowX + 3, arrowY - 1);
            }

            // The up arrow shows once the selection is past the first half window plus one: with a
            // 9-row window, when selectedLine is 7 or more.
            if (selectedLine - 1 > (menuLen >> 1) + 1)
            {            
                g.drawLine(arrowX + arrowLen, top + arrowLen, arrowX + 1, top + arrowLen);
                g.drawLine(arrowX + 3, top, arrowX + arrowLen, top + arrowLen);
                g.drawLine(arrowX + 3, top, arrowX + 1, top + arrowLen);
            }
        }
    }

    /**
     * Draws a menu with the current menu items.
     */
    public void drawMenu(Graphics g, boolean middle, boolean drawSelection, int anchorX, int anchor, String left, String right)
    {	                
        // A local copy keeps the array the same for the whole call if another thread replaces
        // menuItems.
        String[] items = menuItems;
        
        if (items == null || menuItemCount == 0)
        {
            return;
        }
        
        int top = 5;
        int fontHeight = font.getHeight();
        int bufHeight = fontHeight + 2;
        
        // Center vertically for the middle case.
        if (middle)
        {         
            // Centers all rows, title included: two 18-pixel rows on a 208-pixel screen start at
            // (208 - 36) / 2 = 86.
            top = (screenHeight - items.length * bufHeight) >> 1;                             
        }
        
        int centerX = screenWidth >> 1;
        
        // The title row is always centered, whatever anchor is passed for the other rows.
        drawText(g, items[0], centerX, top, Graphics.TOP | Graphics.HCENTER);
        
        // Rows start one line plus 3 pixels below the title.
        int start = top + (bufHeight + 3);
        // The number of rows that fit below the title, less one for the soft-key row.
        int menuLen = (screenHeight - start) / bufHeight - 1;
        
        boolean translateApplied = false;
        
        boolean clipped = false;
        
        // Clips drawing to the row area and shifts it up so the selected row stays near the middle
        // of the window.
        if (menuLen < menuItemCount - 1)
        {
            drawScrollArrows(g, menuItemCount - 1, menuLen, selectedIndex + 1, fontHeight << 1, screenHeight);
            
            int clipHeight = menuLen * bufHeight;
            
            g.setClip(0, start, screenWidth, clipHeight);
            
            clipped = true;
            
            if (selectedIndex > (menuLen >> 1))
            {                
                // The shift is (selectedIndex - 1 - menuLen / 2) rows: with selectedIndex 8 and a
                // 9-row window, the view moves up 3 rows.
                g.translate(0, -(selectedIndex - 1 - (menuLen >> 1)) * bufHeight);
                
                translateApplied = true;
            }
        }

        g.setColor(textColor);        
        
        // Null rows are not drawn but still take up a row.
        for (int n = 1; n < items.length; n++)
        {
            if (items[n] != null)
            {
                // The user info form highlights its active field rather than selectedIndex.
                if ((selectedIndex == n && drawSelection)
                    // active name field
                    || (n == 2 && currentScreen == SCREEN_USER_INFO && nameFieldActive)
                    // active phone field
                    || (n == 4 && currentScreen == SCREEN_USER_INFO && !nameFieldActive))
                {
                    g.setColor(highlightColor);
                    drawText(g, items[n], anchorX, start, anchor);
                    g.setColor(textColor);                    
                }
                else 
                {
                    drawText(g, items[n], anchorX, start, anchor);
                }			
            }
            
            start += bufHeight;                           
        }
        
        if (currentScreen == SCREEN_COMMENT)
        {
            g.setColor(highlightColor);
            
            // The comment is drawn after the fixed rows, and its wrapped line count is added to
            // menuItemCount so processKey's scrolling limits cover the whole comment.
            menuItemCount = menuItems.length + drawWrappedText(g, commentField.getText() + "_", anchorX, start, anchor);
            
            g.setColor(textColor);  
        }

        if (translateApplied)
        {
            // Undoes whatever translation is in effect, returning the origin to the screen corner.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
        }
        
        if (clipped)
        {
            // The clip is restored before the soft keys, which lie outside the row area.
            g.setClip(0, 0, screenWidth, screenHeight);          
        }
        
        drawSoftKeys(g, left, right);                            
    }
    
    /**
     * Draws the soft keys.
     */
    public void drawSoftKeys(Graphics g, String left, String right)
    {           
        // A null, empty or blank label draws nothing, leaving that corner empty.
        if (left != null && !"".equals(left.trim()))
        {
            drawText(g, left, 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        
        if (right != null && !"".equals(right.trim()))
        {
            drawText(g, right, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Draws some string, wrapping line, such that no one line exceeds the width of the screen.
     * Returns the number of lines drawn.
     */
    public int drawWrappedText(Graphics g, String text, int anchorX, int y, int align)
    {
        // The line length is how many 'W' characters fit across the screen, so lines with narrower
        // characters end short of the edge.
        text = text.trim();
                
        int charMax = screenWidth / font.charWidth('W');
        int lineHeight = font.getHeight() + 2;
        int top = y;
        
        int lines = 0;
        
        while (text.length() > charMax)
        {
            String subStr = text.substring(0, charMax);
            
            int nextStart = charMax;
            int lastSpace = subStr.lastIndexOf(' ');
            
            // Breaks at the last space inside the limit, or cuts at the limit when there is none:
            // with a limit of 16, "please enter your comments" gives "please enter" and then "your
            // comments".
            if (lastSpace != -1)
            {
                subStr = subStr.substring(0, lastSpace);
                nextStart = lastSpace + 1;
            }
            
            // replace the text with the section we have not yet displayed
            text = text.substring(nextStart).trim();
            
            drawText(g, subStr, anchorX, top, align);
            
            lines++;
            
            top += lineHeight;
        }
        
        // The remainder is always drawn, so an empty string still counts as one line.
        drawText(g, text, anchorX, top, align);
        
        lines++;
        
        return lines;
    }
        
    public void clearBackground(Graphics g)
    {
        // Resets any clip left from an earlier call so the fill covers the whole screen.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Handles key states based on the raw key code.
     */
    protected void handleKeyState(int code, boolean pressed)
    {
        // Navigation keys and the number pad.
        if (code == -1 || (code == '2' && currentScreen != SCREEN_COMMENT && currentScreen != SCREEN_USER_INFO))
        {
            this.keyUp = pressed;
        }
        else if (code == -2 || (code == '8' && currentScreen != SCREEN_COMMENT && currentScreen != SCREEN_USER_INFO))
        {
            this.keyDown = pressed;
        }
        else if (code == -3 ||  (code == '4'))
        {
            this.keyLeft = pressed;
        }
        else if (code == -4 ||  (code == '6'))
        {
            this.keyRight = pressed;
        }
        
        else if (code == -5 || code == -6 || code == -10 
            || (code == '5' && currentScreen != SCREEN_COMMENT  && currentScreen != SCREEN_USER_INFO))
        {
            this.keyFire = pressed;
        }
        
        else if (code == -7 || code == -8)
        {
            this.keyBack = pressed;
        }        
    }
    
    /**
     * Clears the key states between navigation.
     */
    protected void clearKeyStates()
    {
        // processKey calls this before recording a key, so only the current key's flag is true
        // while it is handled.
        this.keyUp = false;
        this.keyDown = false;
        this.keyLeft = false;
        this.keyRight = false;
        this.keyFire = false;
        this.keyBack = false;
    }
    	    
    public void loadLeaderboard(int rangeIndex, int start, int count)
    {
        // Load the leaderboard.
        int leaderboardId = 1;
        
        // A rangeIndex of -1 means the default leaderboard, id 1; other values index
        // leaderboardIds.
        if (rangeIndex != -1)
        {            
            leaderboardId = leaderboardIds[rangeIndex];
        }
        
        leaderboardList = midlet.getLeaderboard(leaderboardId,
            start,
            count, 0, 0);
                                
        // A null list with no error recorded gets a generic error, so the caller still sees a
        // failure.
        if (leaderboardList == null && errorMessage == null)
        {
            handleError(new Exception("Leaderboard not available"));
        }
        
        // On failure the screen stays as it was and paint shows the error.
        if (errorMessage != null)
        {
            return;
        }
        
        // Attempt to display user relevant information. This can fail if the user has
        // never played any games before.      
        userStats = midlet.getUserStats(leaderboardId);
    
        // Ignore errors from fetching the user stats.
        if (errorMessage != null)
        {
            // A failed stats lookup must not hide the leaderboard, so its error is discarded.
            errorMessage = null;
        }
        
        if (userStats != null)
        {
            Hashtable table = new Hashtable();
            
            // bestRank comes back as a String and highScore as a Hashtable; the user's entry is
            // built with the same keys as the list entries.
            Integer rank = Integer.valueOf((String)(userStats.get("bestRank")));
            Hashtable bestScore = (Hashtable)userStats.get("highScore");
            Integer score = (Integer)bestScore.get(scoreKey);                

            table.put(rankKey, rank);
            table.put(nameKey, userName);
            table.put(scoreKey, score);    

            if (leaderboardList != null)
            {
                // Appended last, which is where setScreen expects the user's own entry.
                leaderboardList.insertElementAt(table, leaderboardList.size());            
            }
        }
        
        if (leaderboardList != null)
        {
            // Records which leaderboard was loaded, 0 for the default one.
            selectedLeaderboard = (rangeIndex == -1 ? 0 : rangeIndex);
            setScreen(SCREEN_LEADERBOARD);
        }               
    }    
    
    public void loadUserStats(int rangeIndex)
    {
        // Attempt to display user relevant information. This can fail if the user has
        // never played any games before.
        int leaderboardId = 1;
        
        if (rangeIndex != -1)
        {            
            leaderboardId = leaderboardIds[rangeIndex];
        }
        
        userStats = midlet.getUserStats(leaderboardId);
            
        // A null result with no error recorded gets a generic error, and the screen stays the
        // same.
        if (userStats == null && errorMessage == null)
        {
            handleError(new Exception("User stats not available"));
            return;
        }
        
        if (userStats != null)
        {
            selectedLeaderboard = (rangeIndex == -1 ? 0 : rangeIndex);            
            setScreen(SCREEN_STATS);
        }
    }
    
    /**
     * Only queues the code, so processKey and the midlet calls it makes run on the key thread, not
     * the thread delivering key events.
     */
    public void keyPressed(int code)
    {
        pendingKeys.addElement(new Integer(code));
    }
    
    protected void processKey(int code)
    {            
        if (currentScreen == SCREEN_NONE)
        {
            return;
        }
        // Any key while an error is shown only clears it and redraws the screen underneath.
        if (errorMessage != null)
        {
            errorMessage = null;
            repaint();
            serviceRepaints();  
            return;
        }
        
        // Clear current key states.
        clearKeyStates();

        // Record the pressed key.
        handleKeyState(code, true);
                
        // Menu navigation.
        if (currentScreen == SCREEN_LOGIN)
        {            
            if (keyUp)
            {						
                // Selection wraps between row 1 and the last row, skipping the title at row 0:
                // with three rows, up from row 1 goes to row 2.
                selectedIndex--;
                
                if (selectedIndex < 1)
                {
                    selectedIndex = menuItems.length - 1;
                }
            }
            
            else if (keyDown)
            {
                selectedIndex++;                
                
                if (selectedIndex >= menuItems.length)
                {
                    selectedIndex = 1;
                }
            }
            
            else if (keyFire)
            {     
				// With a saved user, row 1 is that user and row 2 the guest entry; otherwise row 1
				// is the guest entry.
				if (hasSavedUser)
				{
					if (selectedIndex == 1)
					{
						playAsGuest = false;
						
						if (userName == null || userName.equals(""))
						{
							setScreen(GameMenuCanvas.SCREEN_USER_INFO);				
						}
						else
						{
							setScreen(GameMenuCanvas.SCREEN_WELCOME_BACK);                        
						}                

					}
					else if (selectedIndex == 2)
					{
						playAsGuest = true;	
						spiderman3MIDlet.loggedIn = false;
						setScreen(SCREEN_NONE);
					}
				}
				else // no saved users
				{ 
					if (selectedIndex == 1)
					{
						playAsGuest = true;	
						spiderman3MIDlet.loggedIn = false;
						setScreen(SCREEN_NONE);
					}
				} 		                
            }
            
            else if (keyBack)
            {
                try     
                {
                    // Back on the login screen ends the midlet; exceptions from either call are
                    // ignored.
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                catch (Exception ex)
                {
                }
                
            }
        }     
                
        else if (currentScreen == SCREEN_WELCOME_BACK)
        {
            if (keyFire)
            {
                setScreen(SCREEN_NONE);
            }
        }
        
        // User info
        else if (currentScreen == SCREEN_USER_INFO)
        {  
            if (keyFire)
            {
                // On error the form stays open with the message shown; the typed text is kept.
                midlet.registerUser(userName, phoneNumber);
                
                if (errorMessage != null)
                {
                    repaint();		
                    serviceRepaints();
                    return;
                }
                
                setScreen(SCREEN_NONE);
            }
            else if (keyBack)
            {
                // Back empties both fields and names before returning to the login menu.
                nameField.clear();
                phoneField.clear();
                
                userName = null;
                phoneNumber = null;
                
                setScreen(SCREEN_LOGIN);
            }
            else if (keyUp || keyDown)
            {
                nameFieldActive = !nameFieldActive;
            }
            else if (nameFieldActive)
            {
                // Keys that set no handled flag, including 4 and 6, are passed raw to the active
                // field.
                nameField.handleKey(code);
            }
            else if (!nameFieldActive)
            {
                phoneField.handleKey(code);
            }
        }
            
        else if (currentScreen == SCREEN_GAMEROOM)
        {   
            if (keyUp)
            {						
                selectedIndex--;
                
                if (selectedIndex < 1)
                {
                    selectedIndex = menuItems.length - 1;
                }
            }
            else if (keyDown)
            {
                selectedIndex++;     
                
                if (selectedIndex >= menuItems.length)
                {
                    selectedIndex = 1;
                }
            }
            
            else if (keyFire)
            {     				
				// Rows 1 to 4 are leaderboard, rate, recommend and stats, matching the menu built
				// in setScreen.
				if (selectedIndex == 1)
				{	
                    if (hasLeaderboardSelect)
                    {      
                        setScreen(SCREEN_LEADERBOARD_SELECT);                                            
                    }
                    else
                    {
                        loadLeaderboard(-1, 0, 10);                                            
                    }
				}
				
                else if (selectedIndex == 2)
				{
					setScreen(SCREEN_RATE);
				}
                
				else if (selectedIndex == 3)
				{
					midlet.recommendGame();

                    // The thanks screen appears only on success; otherwise the error is shown and
                    // the game room stays.
                    if (errorMessage == null)
                    {
                        setScreen(SCREEN_RECOMMENDED);
                    }
				}
                else if (selectedIndex == 4)
                {
                    if (hasLeaderboardSelect)
                    {
                        setScreen(SCREEN_MY_STATS_SELECT);
                    }
                    else
                    {
                        loadUserStats(-1); 
                    }
                }
                
                else if (selectedIndex == 5)
                {
                    midlet.openExtraMenuItem();
                }
            }       
            else if (keyBack)
            {
                // Clearing the flag lets the exit below reach the game screen instead of reopening
                // the game room.
                returnToGameRoom = false;
                setScreen(SCREEN_NONE);
            }     
        }
        
        else if (currentScreen == SCREEN_LEADERBOARD_SELECT
            || currentScreen == SCREEN_MY_STATS_SELECT)
        {        
            if (keyUp)
            {						
                selectedIndex--;
                
                if (selectedIndex < 1)
                {
                    selectedIndex = menuItems.length - 1;
                }
            }
                        
            else if (keyDown)
            {
                selectedIndex++;                
                
                if (selectedIndex >= menuItems.length)
                {
                    selectedIndex = 1;
                }
            }
            
            else if (keyFire)
            {
                if (currentScreen == SCREEN_LEADERBOARD_SELECT)
                {
                    // Row n maps to index n - 1 in all the parallel leaderboard arrays.
                    loadLeaderboard(selectedIndex - 1, rangeStarts[selectedIndex - 1], rangeCounts[selectedIndex - 1]);                
                }
                else
                {
                    loadUserStats(selectedIndex - 1);
                }
            }
            
            else if (keyBack)
            {
                setScreen(SCREEN_NONE);
            }
        } 
        
        else if ((currentScreen == SCREEN_LEADERBOARD) || (currentScreen == SCREEN_STATS))
        {
            if (keyDown)
            {            
                int menuSize = menuItems.length;
                // Half of the visible rows: on a 208-pixel screen with a 16-pixel font, ((182 /
                // 18) - 1) >> 1 = 4, so with 22 rows down stops at 17.
                int menuView = ((screenHeight - font.getHeight() - 10)
                            / (font.getHeight() + 2) - 1 >> 1);
                
                if (selectedIndex < menuSize - menuView - 1)
                {
                    selectedIndex++;                    
                }
            }
            
            else if (keyUp)
            {
                int menuView = ((screenHeight - font.getHeight() - 10)
                    / (font.getHeight() + 2) - 1 >> 1);                
                
                // With the same 4, up stops at 5, the value setScreen starts these screens at, so
                // the view never scrolls above the first row.
                if (selectedIndex > menuView + 1)
                {
                    selectedIndex--;
                }
            }
            
            else if ((keyFire) || (keyBack))
            {            
                setScreen(SCREEN_NONE);
            }
        }

        else if (currentScreen == SCREEN_RATE)
        {						
            if (keyUp)
            {						
                selectedIndex--;
                
                if (selectedIndex < 1)
                {
                    selectedIndex = menuItems.length - 1;
                }
            }
            else if (keyDown)
            {
                selectedIndex++;
                
                if (selectedIndex >= menuItems.length)
                {
                    selectedIndex = 1;
                }
            }
            if (keyFire)
            {                                
                // Row 1 gives 10 and row 10 gives 1.
                rating = 11 - selectedIndex;
                commentField.doNothing();
                
                setScreen(SCREEN_COMMENT);         
            }
            else if (keyBack)
            {               
                setScreen(SCREEN_NONE);                
            }         
        }
        else if (currentScreen == SCREEN_COMMENT)
        {
            // Every key goes to the comment editor first, including navigation keys, before the
            // flags below are checked.
            commentField.handleKey(code);
            
            if (keyDown || keyUp || keyFire || keyBack)
            {            
                if (keyDown)
                {            
                    int menuSize = menuItemCount;
                    int menuView = ((screenHeight - font.getHeight() - 10)
                                    / (font.getHeight() + 2) - 1 >> 1);

                    if (selectedIndex < menuSize - menuView - 1)
                    {
                        selectedIndex++;                    
                    }
                }

                else if (keyUp)
                {
                    int menuView = ((screenHeight - font.getHeight() - 10)
                            / (font.getHeight() + 2) - 1 >> 1);                

                    if (selectedIndex > menuView + 1)
                    {
                        selectedIndex--;
                    }
                }

                else if (keyFire)
                {    
                    // On success the comment is cleared and the thanks screen shown; on failure
                    // the text is kept for another try.
                    midlet.rateGame((short)rating, commentField.getText());
                    
                    if (errorMessage == null)
                    {
                        commentField.clear();
                        setScreen(SCREEN_RATED);      
                    }
                   
                }
                else if (keyBack)
                {
                    commentField.clear();                   
                    setScreen(SCREEN_NONE); 
                    
                }
            }
            else
            {  
                // Comment field: scroll to the end of the text
                selectedIndex = menuItemCount - ((screenHeight - font.getHeight() - 10) / (font.getHeight() + 2) - 1 >> 1) - 1;
            }
        }
        
        else if (currentScreen == SCREEN_RATED || currentScreen == SCREEN_RECOMMENDED)
        {
            // Any key leaves the thanks screens.
            setScreen(SCREEN_NONE);         
        }	
        
        // After leaving a screen, the game room reopens if returnToGameRoom is set.
        if (currentScreen == SCREEN_NONE && returnToGameRoom)
        {
            setScreen(SCREEN_GAMEROOM);
        }
        else if (currentScreen == SCREEN_NONE)
        {            
            // The first exit after the login menu switches to the game screen if one exists and
            // always calls startGame; clearing keyThread ends run's loop.
            if (pendingMenuReturn)
            {
                pendingMenuReturn = false;
            
                if (midlet.gameScreen != null)
                {
                    keyThread = null;                    
        
                    Display.getDisplay(midlet).setCurrent(midlet.gameScreen);      
                }
                             
                try {midlet.startGame();}catch (Exception ex) {}
            }
            else
            {
                // Later exits switch displays only when the game screen is a different
                // displayable, and they do not start the game.
                if (midlet.gameScreen != null && !(midlet.gameScreen instanceof GameMenuCanvas))
                {
                    keyThread = null;                    
        
                    Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
                }
            }
            // Returns without repainting, since this canvas is no longer the one being shown.
            return;
        }
        
        // Redraw
        repaint();		
        serviceRepaints();
    }
    
    public void keyReleased(int code)
    {
        // Releasing any key clears every flag, so processKey only sees the flag for the key it is
        // handling.
        clearKeyStates();
    }

    public void showNotify()
    {
        // Redraws the current screen whenever the canvas becomes visible again.
        repaint();
    }

    public void setMidlet(spiderman3MIDlet gameMidlet)
    {
        // Writes the static field, so the midlet is shared by all code here, including static
        // methods.
        this.midlet = gameMidlet;
    }

    protected static void drawText(Graphics g, String str, int x, int y, int anchor)
    {
        // All text goes through here with the caller's current color and font.
        g.drawString(str, x, y, anchor);
    }
}
