/*
 * Wraps a game-server client in a MIDlet base class: each public call builds a form-encoded
 * parameter string and hands it, with a command key, to one shared HttpRequestThread that POSTs it
 * to baseUri plus "/" plus that key. Calls made with waitForResponse true block until the thread's
 * timeout at most and return the parsed reply map; other calls return null, and their reply later
 * reaches the subclass's handleResponse on the worker thread. Synchronous failures arrive as
 * exceptions whose message reads "code;description", and startApp and isPlayerRegistered split
 * that message to treat code 5012 specially. The player name is cached across calls, and startApp,
 * destroyApp and setTestMode all act on the one connection thread.
 */
package gamecenter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GCMIDlet extends MIDlet {
  /**
   * Cached name from the last reply that was read for a "name" field; stays null until a start or
   * name query returns one.
   */
  private String                playerName;
  /**
   * Set by startApp when the start request fails with code 5012, so that isPlayerRegistered skips
   * its own query afterwards.
   */
  private boolean               playerRegChecked           = false;
  /**
   * Makes startApp do its work only once, even when the MIDlet is resumed and startApp is called
   * again.
   */
  private boolean               started                    = false;
  /**
   * The application URI property followed directly by the API name, with no separator added
   * between them; sendMessage appends "/" and the command key.
   */
  private String                baseUri;
  private HttpRequestThread     connectionThread;

  /**
   * Recorded by setStartTime and setEndTime, and sent by submitScore as milliseconds, or as 0 when
   * unset.
   */
  private java.util.Date        startTime                  = null;
  private java.util.Date        endTime                    = null;
  /**
   * Turns on console tracing in this class; setTestMode sets it and also switches the thread's
   * tracing.
   */
  boolean                       testMode                   = false;

  /**
   * Command keys, each used both as the last URL path segment and as the request's messageKey.
   */
  public static final String    CMD_REGISTER               = "cnu";
  public static final String    CMD_GET_PLAYER_NAME        = "getPN";
  public static final String    CMD_START                  = "sta";
  public static final String    CMD_STOP                   = "spa";
  public static final String    CMD_SUBMIT_RATING          = "rg";
  public static final String    CMD_GET_RATINGS            = "rtg";
  public static final String    CMD_STG                    = "stg";
  public static final String    CMD_SPG                    = "spg";
  public static final String    CMD_SUBMIT_SCORE           = "ptsc";
  public static final String    CMD_GET_LEADERS            = "vt10";
  public static final String    CMD_GET_SUBGAME            = "vus";

  /**
   * The two accepted first lines of a server reply, also stored under "msgType" in every reply
   * map.
   */
  public static final String    MSG_TYPE_ERROR             = "error";
  public static final String    MSG_TYPE_MESSAGE           = "message";

  /**
   * Starts the worker thread at once, so calls can be queued before startApp; the subscriber ID,
   * sent as the x-up-subno header, comes from CarrierDeviceId or else from x-up-subno.
   */
  public GCMIDlet () {
    connectionThread = new HttpRequestThread (this);
    connectionThread.start ();

    connectionThread.setSubscriberId (getAppProperty ("CarrierDeviceId") != null? getAppProperty ("CarrierDeviceId") : getAppProperty ("x-up-subno"));
    // Example: with no API property, the base is the URI property plus "glapi", so the start
    // request goes to that base plus "/sta".
    baseUri = getAppProperty("M7-URI") + (getAppProperty ("M7-API") != null? getAppProperty("M7-API") : "glapi");
  }

  /**
   * Receives, on the worker thread, the reply map for each request sent with waitForResponse
   * false; a failure comes as a map with msgType "error" plus code and description, and exceptions
   * thrown here are caught and dropped by the thread.
   */
  public abstract void handleResponse (Hashtable response);

  protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException {
    if (testMode) System.out.println ("GCMIDlet.startApp() called....");
    if (started) return;
    started = true;
    try
    {
        // The start request is synchronous; a reply fills playerName only if no name is cached
        // yet.
        Hashtable result;
        if ((result = sendMessage(GCMIDlet.CMD_START, "code="+ getAppProperty("M7-Game-Code"), true)) != null && playerName == null)
            playerName = (String)result.get("name");
        if (testMode) System.out.println ("GCMIDlet.startApp() sendMessage done");
    }
    catch (Exception ex)
    {
        if (testMode) {
            System.out.println ("GCMIDlet.startApp() EXCEPTION");
            ex.printStackTrace();
        }

        // Messages follow "code;description", so the text before the first semicolon is the
        // numeric code.
        String errorMsg = ex.getMessage();
        int i;
        if ((i = errorMsg.indexOf(";")) !=  -1)
        {
            if (Integer.parseInt(errorMsg.substring(0,i)) == 5012)
            {
                playerRegChecked = true;
                if (testMode) System.out.println ("playerRegChecked: " + playerRegChecked);
            }
        }
    }
  }

  /**
   * The thread is stopped in finally so it ends even when the stop request fails or times out;
   * errors are printed and not rethrown.
   */
  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
     try {
   try {
   sendMessage(GCMIDlet.CMD_STOP, "code="+ getGameCode(), true);
   } finally {
   stopConnection ();
   }
     }
     catch (Exception exc) {
   exc.printStackTrace();
     }
  }

  /**
   * ident becomes the device ID in test mode and null otherwise; a non-null ident makes the thread
   * log to the console and add an ident parameter to every request.
   */
  public void setTestMode (boolean mode) {
    testMode = mode;
    connectionThread.setIdent (!mode? null : (getAppProperty ("CarrierDeviceId") != null? getAppProperty ("CarrierDeviceId") : getAppProperty ("x-up-subno")));
    if (testMode) System.out.println ("setTestMode: setting ident to " + (getAppProperty ("CarrierDeviceId") != null? getAppProperty ("CarrierDeviceId") : getAppProperty ("x-up-subno")));
  }

    /**
     * Queries the server only while no name is cached and startApp saw no 5012 code; a 5012
     * failure here is swallowed and yields false, and any other failure is rethrown.
     */
    public boolean isPlayerRegistered()
     throws Exception
    {
        if (testMode) System.out.println ("isPlayerRegistered() called...");

        if (playerName == null && !playerRegChecked)
        {
            try
            {
                getPlayerName(true);
            }
            catch (Exception ex)
            {
                if (testMode) System.out.println ("GCMIDlet.isPlayerRegistered EXCEPTION..." + ex.getMessage());

                String errorMsg = ex.getMessage();
                int i;
                if ((i = errorMsg.indexOf(";")) ==  -1
                    || Integer.parseInt(errorMsg.substring(0,i)) !=  5012)
                {
                      throw ex;
                }
            }
        }

        if (playerName != null)
            return true;
        else
            return false;
    }

  /**
   * With waitForResponse false a cached name is returned without a request; otherwise the query is
   * always sent synchronously, whatever the flag, and a reply without "name" sets playerName to
   * null.
   */
  public String getPlayerName(boolean waitForResponse)
         throws Exception
  {
    if (testMode) System.out.println ("GCMIDlet.getPlayerName() called");

    if (waitForResponse || playerName == null) {
      Hashtable result = sendMessage(GCMIDlet.CMD_GET_PLAYER_NAME, "", true);
               if (testMode) System.out.println ("getPlayerName() result: "+ result);
      if (result != null)
        playerName = (String)result.get("name");
    }

    return playerName;
  }

  /**
   * Name and number go into the body unencoded; when not waiting, the reply reaches handleResponse
   * and playerName is not updated here.
   */
  public void registerPlayer (String name, long mdn, boolean waitForResponse)
           throws Exception {
    sendMessage(GCMIDlet.CMD_REGISTER, "name="+ name +"&phone="+ mdn, waitForResponse);
  }

  public Hashtable getRatings (boolean waitForResponse) throws Exception
  {
    return sendMessage(GCMIDlet.CMD_GET_RATINGS, "code="+ getGameCode(), waitForResponse);
  }

  /**
   * Builds a body such as "code=12&altName=Bob&b=0&e=0&score=500" when no times were recorded; b
   * and e are the start and end times in milliseconds.
   */
  public Hashtable submitScore (String altName, long score, boolean waitForResponse, Hashtable data, Integer subgame)
       throws Exception {
    StringBuffer urlString = new StringBuffer();
    urlString.append ("code="+ getGameCode());
    urlString.append ("&altName="+ altName +"&b="+ (startTime != null? startTime.getTime() : 0L) +"&e="+ (endTime != null? endTime.getTime() : 0L) +"&score="+ score);
    if (data != null)
      {
        // Extra pairs are appended unencoded in the Hashtable's iteration order, and every value
        // must be a String or the cast fails.
        for (Enumeration e = data.keys(); e.hasMoreElements(); )
        {
          String key = (String)e.nextElement();
          urlString.append ("&" + key + "=" + (String)data.get(key));
        }
      }
    if (subgame != null)
      urlString.append ("&sgcode="+ subgame);


    return sendMessage(GCMIDlet.CMD_SUBMIT_SCORE, urlString.toString(), waitForResponse);
  }

  /**
   * Each null argument is left out and offset is sent as startV; for example, subgame 3 and range
   * 10 give "code=12&sgcode=3&range=10". Returns null when not waiting.
   */
  public Vector getLeaders (boolean waitForResponse, Integer subgame, Integer range, Integer offset, Integer filter, Integer time)
  throws Exception {
    return extractLeaders (sendMessage(GCMIDlet.CMD_GET_LEADERS, "code="+ getGameCode() +
           ((subgame != null) ? ("&sgcode="+ subgame) : "") +
           ((range != null) ? ("&range="+ range) : "") +
           ((offset != null) ? ("&startV="+ offset) : "") +
           ((filter != null) ? ("&filter="+ filter) : "") +
           ((time != null) ? ("&time="+ time) : ""), waitForResponse));
  }

  /**
   * Takes the "leaders" Vector from a reply map; a null map, as from an asynchronous call, gives
   * null.
   */
  protected Vector extractLeaders (Hashtable result) {
    if (result == null) return null;
    else return (Vector)result.get("leaders");
  }

  public Hashtable getSubgameStatus (boolean waitForResponse, Integer subgame) throws Exception {
    return sendMessage(GCMIDlet.CMD_GET_SUBGAME, "code="+ getGameCode() +
           ((subgame != null) ? ("&sgcode="+ subgame) : ""), waitForResponse);
  }

  public boolean submitRating (short rating, String comments, boolean waitForResponse)
         throws Exception
  {
     /* Hex encode the string */
      String hexEncoded = "";

      /* Define bullshit we'll need to do the encoding */
      char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                        'a', 'b', 'c', 'd', 'e', 'f' };
      char ch;
      // Letters and digits pass through; any other char becomes %xx of its value, so a space gives
      // "%20" and "a b" is sent as "a%20b".
      for (int i = 0; i < comments.length(); i++)
      {
          ch = comments.charAt(i);
          if (Character.isDigit(ch) ||
             Character.isLowerCase(ch) ||
             Character.isUpperCase(ch))
          {
              hexEncoded += ch;
          }
          else
          {
              if (ch > 0xFF) ch = '?'; /* %xx carries one byte a char */
              hexEncoded += "%";
              // ch is at most 0xFF here, so ch >> 4 indexes 0 to 15; a char such as U+263A is
              // first turned into '?' and sent as "%3f".
              hexEncoded += hexDigits[(ch >> 4)];
              hexEncoded += hexDigits[(ch & 0xF)];
          }
      }

      System.out.println("hex encoded comment: " + hexEncoded);

    sendMessage(GCMIDlet.CMD_SUBMIT_RATING, "code="+ getGameCode() +"&rating="+ rating +"&comments="+ hexEncoded, waitForResponse);
    // Returns true once the request is handed over or, when waiting, once a non-error reply has
    // arrived; failures surface as exceptions.
    return true;
  }

  private void stopConnection ()
    throws Exception
  {
   connectionThread.stopThread();
  }

  /**
   * Drops queued requests the thread has not yet taken; a synchronous caller still waiting on one
   * of them gets the timeout exception.
   */
  public void clearPendingRequests ()
    throws Exception
  {
     connectionThread.clearQueue();
  }


  public void onHook () throws Exception {
  }

  public void setStartTime () throws Exception {
    startTime = new java.util.Date();
  }

  public void setEndTime () throws Exception {
    endTime = new java.util.Date();
  }

  /**
   * Returns only the URI property, without the API name that baseUri adds.
   */
  public String getUri () {
    return getAppProperty("M7-URI");
  }

  /**
   * A missing code fails with the same "code;description" message form as server errors; a
   * non-numeric value makes parseInt throw.
   */
  public int getGameCode () throws Exception {
    String gameCode = getAppProperty("M7-Game-Code");
    if (gameCode == null) {
      throw new Exception ("2006;Game code not specified in JAD file.");
    }
    return Integer.parseInt (gameCode);
  }

  /**
   * The URL is baseUri, "/" and the command key; force_sync decides whether the caller blocks for
   * the reply.
   */
  private Hashtable sendMessage (String methodKey, String parameters, boolean force_sync)
        throws Exception
  {
    return connectionThread.sendRequest (methodKey, parameters, baseUri+"/"+methodKey, force_sync);
  }
}
