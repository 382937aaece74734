/*
 * Runs one background thread that sends queued game-server requests one at a time as HTTP POSTs
 * and turns each text reply into a Hashtable. sendRequest appends a request map to pendingRequests
 * and wakes the thread through that Vector's monitor; a synchronous caller then waits on this
 * object's monitor for up to 30 seconds, until run stores the matching reply in lastResponse.
 * Asynchronous replies are instead handed to the MIDlet's handleResponse on this thread. Network
 * errors, non-200 statuses and malformed replies all become maps with msgType "error", code and
 * description, which sendRequest turns into exceptions worded "code;description". stopThread
 * empties the queue and ends the loop.
 */
package gamecenter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestThread extends Thread {
  /**
   * FIFO of request maps keyed wait, urlParams, url and messageKey; its own monitor carries the
   * wake-up from sendRequest to run, and Vector's own locking covers single calls on it.
   */
  private Vector                            pendingRequests            = new Vector();
  /**
   * Loop flag, cleared only by stopThread.
   */
  private boolean                           running;
  private GCMIDlet                          midlet                     = null;
  /**
   * Holds the connection of the request being sent; only the worker thread uses it.
   */
  private HttpConnection                    connection                 = null;

  /**
   * Hand-off to the synchronous caller, read and written only under this object's monitor;
   * awaitedRequest names the one request whose reply is wanted.
   */
  private Hashtable                         lastResponse               = null;
  private boolean                           responseReceived;
  private Hashtable                         awaitedRequest             = null;

  /**
   * When non-null, enables console tracing and adds an ident parameter to each request body.
   */
  private String                            ident                      = null;
  /**
   * Sent as the x-up-subno header on every request.
   */
  private String                            subscriberId               = null;

  public HttpRequestThread (GCMIDlet m7) {
    midlet = m7;
    running = true;
  }

  /**
   * The caller holds this monitor until wait releases it, and the worker needs the same monitor to
   * deliver a reply, so the worker cannot check awaitedRequest before it is set below, even if the
   * request finishes first.
   */
  final synchronized
          Hashtable sendRequest (String methodKey, String parameters,
               String urlString, boolean forceSync) throws Exception {
    Hashtable nextRequest = new Hashtable();
    nextRequest.put ("wait", new Boolean (forceSync));
    nextRequest.put ("urlParams", parameters);
    nextRequest.put ("url", urlString);
    nextRequest.put ("messageKey", methodKey);

    // addElement happens under the Vector's lock, so it lands either before run checks the size,
    // and run does not wait, or while run is waiting, and the notify wakes it.
    pendingRequests.addElement (nextRequest);
    synchronized (pendingRequests) {
      pendingRequests.notify ();
    }

    if (forceSync) {
      lastResponse = null;
      responseReceived = false;
      awaitedRequest = nextRequest;
      // wait gives up the monitor so run can deliver the reply; responseReceived tells a delivered
      // reply apart from the 30-second timeout.
      wait (30000 /* 30 seconds */);
      if (responseReceived == false) {
        throw new Exception ("2012;Timed out waiting for response");
      }

      if (lastResponse == null) {
        lastResponse = new Hashtable();
        lastResponse.put ("msgType", GCMIDlet.MSG_TYPE_ERROR);
      }
      // An error reply with code 5012 and description X becomes an exception with message
      // "5012;X", which GCMIDlet splits at the semicolon.
      if (GCMIDlet.MSG_TYPE_ERROR.equals ((String)lastResponse.get ("msgType"))) {
        if (lastResponse.get ("code") != null && lastResponse.get ("description") != null) {
          throw new Exception (lastResponse.get ("code") +";"+ lastResponse.get ("description"));
        }
        else {
          throw new Exception ("2002;Unrecognized error from server");
        }
      }
      return lastResponse;
    }
    else {
      return null;
    }
  }

  public final void run () {
    while (running == true) {
      if (ident != null) System.out.println ("GCConnection thread: waiting ...");

      try {
        // The size check and the wait share the monitor used for notify, so a request added in
        // between is not missed; an interrupt just loops round and rechecks running.
        synchronized (pendingRequests) {
          if (pendingRequests.size () == 0) {
            pendingRequests.wait ();
          }
        }
      } catch (InterruptedException ex) {
      }

      // Set by stopThread, whose notify wakes the wait above.
      if (running == false) {
        break;
      }

      while (pendingRequests.size() > 0) {
        Hashtable nextRequest;
        // clearQueue may have emptied it since the size check
        synchronized (pendingRequests) {
          if (pendingRequests.size () == 0) {
            break;
          }
          nextRequest = (Hashtable)pendingRequests.elementAt (0);
          pendingRequests.removeElementAt (0);
        }

        boolean forceSync = ((Boolean)nextRequest.get ("wait")).booleanValue ();
        String methodKey = (String)nextRequest.get ("messageKey");
        Hashtable response = null;
        if (ident != null) {
          System.out.println ("Processing "+ methodKey +" request");
        }
        try {
          response = performHttpRequest (nextRequest);
          if (ident != null) {
            System.out.println ("Got good response from HTTP request: " + response);
          }
        } catch (Exception ex) {
          if (ident != null) {
            System.out.println ("Exception in HTTP Request");
          }
          ex.printStackTrace();
          // An exception escaping performHttpRequest becomes an error map with code 2012, so a
          // synchronous caller still receives an answer.
          response = buildErrorResponse (methodKey, String.valueOf (2012), ex.toString ());
        }
        if (forceSync) {
          if (ident != null) {
            System.out.println ("Synch request; notifying calling thread");
          }
          // Takes the monitor the waiting caller gave up in wait; the notify wakes that caller
          // once this block exits.
          synchronized (this) {
            // only the answer its caller still waits for
            if (nextRequest == awaitedRequest) {
              lastResponse = response;
              responseReceived = true;
              this.notify ();
            }
          }
        } else {
          try {
            if (ident != null) {
              System.out.println ("Asynch request; calling "+ midlet.getClass ().getName () +".rxData");
            }
            // Runs on this thread, so a slow handler delays every later request; its exceptions
            // are logged only when ident is set, and the loop continues.
            midlet.handleResponse (response);
            if (ident != null) {
              System.out.println ("- returned from rxData");
            }
          } catch (Exception ex) {
            if (ident != null) {
              System.out.println ("exception from rxData: " + ex.toString ());
              ex.printStackTrace();
            }
          }
        }
      }
    }
    if (ident != null) System.out.println ("GCConnection thread: exiting ...");
  }

  /**
   * Vector's own locking makes the removal atomic; a request that run has already taken still
   * completes.
   */
  protected final void clearQueue ()
    throws Exception
  {
    pendingRequests.removeAllElements();
  }

  protected final synchronized
            void stopThread ()
       throws Exception
  {
    // The queue is emptied, the flag cleared, and then the notify wakes a waiting run so it sees
    // running false and exits; a request already in progress still finishes first.
    clearQueue ();
    running = false;
    synchronized (pendingRequests) {
      pendingRequests.notify ();
    }
  }

  /**
   * Sends one request and returns a map in every case: the parsed reply, or an error map for a bad
   * status, a transport exception or a parse failure.
   */
  private Hashtable performHttpRequest (Hashtable request)
                   throws Exception {
    DataInputStream inStream = null;
    DataOutputStream outStream = null;
    StringBuffer receivedMessage = new StringBuffer ();
    StringBuffer connectionLog = new StringBuffer ();
    String methodKey = (String)request.get ("messageKey");
    String urlString = (String)request.get ("url");
    StringBuffer parameters = new StringBuffer ((String)request.get ("urlParams"));

    try {
      if (ident != null) {
        System.out.println ("url: " + urlString);
      }

      connectionLog.append ("opening connection\n");
      connection = (HttpConnection)Connector.open (urlString, Connector.READ_WRITE);
      connectionLog.append ("connection opened\n");
      // With ident set, the body gains "&ident=..." before the class and version pair; with no
      // ident, "code=7" becomes "code=7&class=" plus the MIDlet class name and "&v=4.0".
      if (ident != null) {
        if (parameters.length () > 0) {
          parameters.append ("&");
        }
        parameters.append ("ident="+ ident);

        System.out.println ("urlParams: " + parameters.toString ());
        connectionLog.append ("ident="+ ident +"\n");
      }
      if (parameters.length () > 0) {
        parameters.append ("&");
      }
      parameters.append ("class="+ midlet.getClass ().getName () +"&v=4.0");
      // Content-Length counts the bytes of the body in the default encoding, not its chars.
      byte[] body = parameters.toString().getBytes ();
      connection.setRequestMethod (HttpConnection.POST);
      connection.setRequestProperty ("Content-Length", String.valueOf (body.length));
      connection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
      connection.setRequestProperty ("Connection", "close");
      connection.setRequestProperty ("x-up-subno", subscriberId);

      connectionLog.append ("writing stream\n");
      outStream = connection.openDataOutputStream ();
      outStream.write (body, 0, body.length);

      // A non-200 status becomes an error map whose code is that status, for example code "404"
      // with description "404" followed by the server's reason text.
      if (connection.getResponseCode () != HttpConnection.HTTP_OK) {
        String statusCode = String.valueOf (connection.getResponseCode ());
        return buildErrorResponse (methodKey, statusCode, statusCode +" "+ connection.getResponseMessage ());
      }

      int nextByte;

      connectionLog.append ("reading stream\n");
      inStream = connection.openDataInputStream ();
      // Each byte becomes one char, so multi-byte text is not decoded.
      while ((nextByte = inStream.read ()) != -1) {
        receivedMessage.append ((char)nextByte);
      }
    } catch (Exception ex) {
      // connectionLog records the last step reached, so the 2012 description shows where the
      // failure happened; the finally block still runs after this return.
      return buildErrorResponse(methodKey, String.valueOf (2012), ex.toString () +"\n"+ connectionLog.toString ());
    } finally {
      // Closing errors are swallowed, so they cannot replace the result already chosen.
      try {
        if (inStream != null) {
          inStream.close ();
        }
        if (outStream != null) {
          outStream.close ();
        }
        if (connection != null) {
          connection.close ();
        }
      } catch (Exception ex) {
        if (ident != null) {
          System.out.println ("Exception "+ ex.getClass().getName () +": " + ex.toString () + " while closing streams");
        }
      }

    }

    if (ident != null) {
      System.out.println ("about to parse response on message:\n<" + receivedMessage.toString () + ">\n");
    }
    Hashtable response;
    // Any exception during parsing, including a bad number in a typed field, becomes code 2014.
    try {
      response = parseResponse (receivedMessage.toString (), false, methodKey);
    } catch (Exception ex) {
      System.out.println ("exception from parseResponse: " + ex.toString ());
      response = buildErrorResponse (methodKey, String.valueOf (2014), "malformed message");
    }
    return response;
  }

  /**
   * Builds a map with the msgType, code and description keys that sendRequest and handleResponse
   * implementations read.
   */
  private static Hashtable buildErrorResponse (String methodKey, String code, String description) {
    Hashtable response = new Hashtable();
    response.put ("methodKey", methodKey);
    response.put ("msgType", GCMIDlet.MSG_TYPE_ERROR);
    response.put ("code", code);
    response.put ("description", description);
    return response;
  }

  /**
   * Expects a first line of "message" or "error", followed by fields that parseFields must consume
   * exactly. Example: in "message\nmethodKey=sta\nname=Bob\n" the newline is at 7 and the fields
   * consume 23 chars; 7 + 1 + 23 equals the length 31, and the result holds methodKey "sta", name
   * "Bob" and msgType "message".
   */
  private static Hashtable parseResponse (String message, boolean throwOnError,
        String methodKey)
    throws Exception
  {
    // With throwOnError false, as performHttpRequest calls it, these first checks return error
    // maps, while the checks after parseFields throw.
    if (message == null) {
      if (!throwOnError) {
        return buildErrorResponse (methodKey, String.valueOf (2001), "No response from server.");
      } else {
        throw new Exception ("2001;No response from server.");
      }
    }

    int i;
    if ((i = message.indexOf ('\n', 0)) == -1) {
      if (!throwOnError) {
        return buildErrorResponse (methodKey, String.valueOf (2002), "Response not formatted properly.");
      } else {
        throw new Exception ("2002;Response not formatted properly.");
      }
    }
    String messageType = message.substring (0, i);
    if ((messageType.equals (GCMIDlet.MSG_TYPE_MESSAGE) == false)
        && (messageType.equals (GCMIDlet.MSG_TYPE_ERROR) == false)) {
      if (!throwOnError) {
        return buildErrorResponse (methodKey, String.valueOf (2003), "Unknown server message.");
      } else {
        throw new Exception ("2003;Unknown server message.");
      }
    }

    Hashtable data = new Hashtable();
    // Leftover text after the fields, such as an unmatched ")" line, fails this length check.
    if ((i + 1 + parseFields (message.substring (i + 1), data)) != message.length ()) {
      throw new Exception ("2002;Response not formatted properly.");
    }
    // Every reply must carry a methodKey field.
    if (data.get ("methodKey") == null) {
      throw new Exception ("2002;Unrecognized response from server");
    }

    if (messageType.equals (GCMIDlet.MSG_TYPE_ERROR)) {
      if (data.get ("code") == null || data.get ("description") == null) {
        if (!throwOnError) {
          return buildErrorResponse (methodKey, String.valueOf (2002), "Unrecognized error from server.");
        } else {
          throw new Exception ("2002;Unrecognized error from server");
        }
      }

      if (throwOnError) {
        throw new Exception (data.get ("code") +";"+ data.get ("description"));
      }
    }

    data.put ("msgType", messageType);

    return data;
  }

  /**
   * Reads "name=value" lines from the start of message into data and returns how many chars it
   * consumed. It stops at the end of the text, at a final line with no newline, or at a line
   * starting with ",", ")" or "}", which belongs to the caller.
   */
  private static int parseFields (String message, Hashtable data)
    throws Exception
  {
    int n = 0, i = 0, j;
    while (((n = message.indexOf ('\n', i)) != -1)
           && (message.charAt (i) != ',')
           && (message.charAt (i) != ')')
           && (message.charAt (i) != '}')) {
      // The '=' must fall inside the current line; otherwise the line is a list opener, a map
      // opener or a blank line.
      if (((j = message.indexOf ('=', i)) > 0) && (j < n)) {
        String fieldName = message.substring (i, j);
        StringBuffer fieldVal = new StringBuffer (message.substring (j + 1, n));
        i = n + 1;

        // Lines starting with a space continue the value: the space is dropped and a newline joins
        // the parts, so "d=ab\n cd\n" gives "ab\ncd".
        while (true) {
          if ((i < message.length ())
              && (message.charAt (i) == ' ')
              && ((n = message.indexOf ('\n', i)) != -1)) {
            fieldVal.append (new StringBuffer ("\n").append (message.substring ((i++) + 1, n)).toString ());
            i = n + 1;
          } else {
            break;
          }
        }

        int typeIndex;
        if (((typeIndex = fieldName.indexOf (':')) > 0) && (typeIndex < fieldName.length ())) {
          String simpleFieldType = fieldName.substring (typeIndex + 1);
          if ("Z".equals (simpleFieldType)) {
            data.put (fieldName.substring (0, typeIndex), new Boolean ("true".equals (fieldVal.toString ())));
          } else if ("S".equals (simpleFieldType)) {
            data.put (fieldName.substring (0, typeIndex), new Short (Short.parseShort (fieldVal.toString ())));
          } else if ("J".equals (simpleFieldType)) {
            data.put (fieldName.substring (0, typeIndex), new Long (Long.parseLong (fieldVal.toString ())));
          } else if ("B".equals (simpleFieldType)) {
            data.put (fieldName.substring (0, typeIndex), new Byte (Byte.parseByte (fieldVal.toString ())));
          } else if ("I".equals (simpleFieldType)) {
            data.put (fieldName.substring (0, typeIndex), Integer.valueOf (fieldVal.toString ()));
          }
        } else {
          data.put (fieldName, fieldVal.toString ());
        }
      } else {
        // A "name(" line opens a list: each element is parsed into its own map by recursion, empty
        // maps are skipped, elements are separated by "," lines, and the list ends at a ")" line.
        // For example, "leaders(\nname=A\n,\nname=B\n)\n" yields a Vector of two maps.
        if (message.charAt (n - 1) == '(') {
          String fieldName = message.substring (i, n - 1);
          i = n + 1;
          Vector fieldVal = new Vector();
          do {
            Hashtable valElement = new Hashtable();
            i += parseFields (message.substring (i), valElement);
            if (valElement.size () > 0) {
              fieldVal.addElement (valElement);
            }
            if (message.charAt (i) == ',') {
              // Skips the comma and its newline, so a separator line must be exactly ",".
              i += 2;
            } else {
              break;
            }
          } while (true);

          if (message.charAt (i) == ')') {
            i += 2;
            data.put (fieldName, fieldVal);
          } else {
            throw new Exception ("2002;Response not formatted properly.");
          }
        } else if (message.charAt (n - 1) == '{') {
          String fieldName = message.substring (i, n - 1);
          i = n + 1;
          Hashtable fieldVal = new Hashtable();
          i += parseFields (message.substring (i), fieldVal);
          data.put (fieldName, fieldVal);
          if (message.charAt (i) == '}') {
            i += 2;
          } else {
            throw new Exception ("2002;Response not formatted properly.");
          }
        } else if (n == i) {
          i = n + 1;
        } else {
          throw new Exception ("2002;Response not formatted properly.");
        }
      }
    }
    // i is an offset into this message, so callers add it to their own position.
    return i;
  }

  protected final void setSubscriberId (String newId) {
    subscriberId = newId;
  }

  protected final void setIdent (String newIdent) {
    ident = newIdent;
  }
}
