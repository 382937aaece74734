/*
 * GameRoomServer: a stand-in for the game-room server (the game center that
 * gamecenter.GCMIDlet and gamecenter.HttpRequestThread talk to), which cannot
 * be had. It is not that server: it keeps its state in memory, built only from
 * what it is sent (players, scores, ratings), and loses it when it stops.
 *
 * Start:  java -cp target/spiderman3-stubs.jar gameroom.GameRoomServer [port]
 * It listens on 127.0.0.1, port 8642 by default, so the JAD's
 * M7-URI is http://127.0.0.1:8642/ (any M7-API prefix is accepted: the
 * command is the last part of the path, e.g. /glapi/vt10).
 *
 * Wire protocol (as HttpRequestThread reads it): a POST with a form body whose
 * values are not URL-encoded (except `comments`, %xx per char), the player's
 * id in the header x-up-subno. Answers are ISO-8859-1 text (the client reads
 * a byte a char), LF line ends, every line ending in '\n':
 *   message | error          first line
 *   methodKey=<cmd>          always
 *   name=value               String;  name:I=1  Integer
 *   name{ ... }              nested Hashtable
 *   name( fields , fields )  Vector of Hashtables
 * Errors: error / methodKey= / code= / description= (with '_' for spaces).
 *
 * Commands: cnu getPN sta spa rg rtg ptsc vt10 vus. Codes used: 5012 unknown
 * player, 5053 no scores yet, 2004 rating outside 1-10, 5000 bad parameter.
 * Leaders: every submitted score is a row, best first; code and sgcode pick
 * the board when sent; vt10's range is how many rows (10 when absent or 0),
 * startV the 0-based offset; filter and time are accepted and ignored.
 */
package gameroom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GameRoomServer {
  public static final int DEFAULT_PORT = 8642;
  private static final Charset WIRE = StandardCharsets.ISO_8859_1;

  private static final class Player { String name, phone; }

  private static final class Score {
    String subno, name, code, sgcode;
    int score;
    Map<String, String> params;
  }

  private static final class Rating { String subno, code, comments; int rating; }

  private final Map<String, Player> players = new HashMap<>();
  private final List<Score> scores = new ArrayList<>();
  private final List<Rating> ratings = new ArrayList<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    GameRoomServer room = new GameRoomServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", room::handle);
    server.start();
    System.out.println("game-room stand-in on http://127.0.0.1:" + port + "/ (M7-URI)");
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String cmd = path.substring(path.lastIndexOf('/') + 1);
    String subno = ex.getRequestHeaders().getFirst("x-up-subno");
    Map<String, String> params = parseForm(new String(readAll(ex.getRequestBody()), WIRE));
    int status = 200;
    String answer;
    if (!"POST".equals(ex.getRequestMethod())) {
      status = 405;
      answer = "POST only\n";
    } else if ((answer = answer(cmd, subno, params)) == null) {
      status = 404;
      answer = "unknown command " + cmd + "\n";
    }
    System.out.println(ex.getRequestMethod() + " " + path + " x-up-subno=" + subno
        + " " + params + " -> " + status + " " + answer.replace('\n', '|'));
    byte[] out = answer.getBytes(WIRE);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
    ex.sendResponseHeaders(status, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  /** The answer's text for one command, or null for a command it does not know. */
  synchronized String answer(String cmd, String subno, Map<String, String> p) {
    Player player = subno == null ? null : players.get(subno);
    String code = p.get("code"), sgcode = p.get("sgcode");
    switch (cmd) {
      case "cnu": { // register name + phone for this subscriber
        String name = p.get("name");
        if (subno == null) return error(cmd, 5012, "No subscriber id");
        if (name == null || name.trim().isEmpty()) return error(cmd, 5000, "Name missing");
        if (player == null) players.put(subno, player = new Player());
        player.name = name;
        player.phone = p.get("phone");
        return message(cmd).field("name", player.name).text();
      }
      case "getPN":
      case "sta":
        if (player == null) return error(cmd, 5012, "Player not registered");
        return message(cmd).field("name", player.name).text();
      case "spa":
        return message(cmd).text();
      case "rg": { // rating 1-10 with comments (%xx-decoded by parseForm)
        int rating;
        try {
          rating = Integer.parseInt(p.get("rating"));
        } catch (NumberFormatException e) {
          rating = 0;
        }
        if (rating < 1 || rating > 10) return error(cmd, 2004, "Invalid rating");
        Rating r = new Rating();
        r.subno = subno;
        r.code = code;
        r.rating = rating;
        r.comments = p.get("comments");
        ratings.add(r);
        return message(cmd).text();
      }
      case "rtg": {
        int count = 0, sum = 0;
        for (Rating r : ratings) {
          if (matches(code, r.code)) {
            count++;
            sum += r.rating;
          }
        }
        String average = count == 0 ? "0" : String.format(Locale.ROOT, "%.1f", (double) sum / count);
        return message(cmd).integer("count", count).field("average", average).text();
      }
      case "ptsc": { // code, altName, b, e, score, [k=v...], [sgcode]
        String name = p.get("altName");
        if (name == null || name.isEmpty()) name = player == null ? null : player.name;
        if (name == null || subno == null) return error(cmd, 5012, "Player not registered");
        Score s = new Score();
        try {
          s.score = Integer.parseInt(p.get("score"));
        } catch (NumberFormatException e) {
          return error(cmd, 5000, "Bad score");
        }
        s.subno = subno;
        s.name = name;
        s.code = code;
        s.sgcode = sgcode;
        s.params = p;
        scores.add(s);
        return message(cmd).integer("rank", board(code, sgcode).indexOf(s) + 1).text();
      }
      case "vt10": { // code [sgcode] [range = how many] [startV = offset] [filter] [time]
        List<Score> board = board(code, sgcode);
        int count = number(p.get("range"), 10), start = number(p.get("startV"), 0);
        if (count <= 0) count = 10;
        if (start < 0) start = 0;
        Answer a = message(cmd).open("leaders(");
        for (int i = start; i < board.size() && i < start + count; i++) {
          if (i > start) a.line(",");
          a.integer("rank", i + 1).field("name", board.get(i).name).integer("score", board.get(i).score);
        }
        return a.line(")").text();
      }
      case "vus": { // the player's stats on one board (bestRank, avgScore, gamesPlayed are Strings)
        List<Score> board = board(code, sgcode);
        int bestRank = 0, games = 0, high = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
        long sum = 0;
        for (int i = 0; i < board.size(); i++) {
          Score s = board.get(i);
          if (!s.subno.equals(subno)) continue;
          if (bestRank == 0) bestRank = i + 1;
          games++;
          sum += s.score;
          high = Math.max(high, s.score);
          low = Math.min(low, s.score);
        }
        if (games == 0 && player == null) return error(cmd, 5012, "Player not registered");
        if (games == 0) return error(cmd, 5053, "No scores yet");
        return message(cmd).field("bestRank", String.valueOf(bestRank))
            .open("highScore{").integer("score", high).line("}")
            .open("lowScore{").integer("score", low).line("}")
            .field("avgScore", String.valueOf(Math.round((double) sum / games)))
            .field("gamesPlayed", String.valueOf(games)).text();
      }
      default:
        return null;
    }
  }

  /** Scores for a game code (and sub-game, when asked), best first; ties keep their order. */
  private List<Score> board(String code, String sgcode) {
    List<Score> board = new ArrayList<>();
    for (Score s : scores) {
      if (matches(code, s.code) && matches(sgcode, s.sgcode)) board.add(s);
    }
    board.sort((x, y) -> Integer.compare(y.score, x.score));
    return board;
  }

  /** An absent selector matches everything. */
  private static boolean matches(String wanted, String value) {
    return wanted == null || wanted.equals(value);
  }

  private static int number(String s, int otherwise) {
    try {
      return s == null ? otherwise : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return otherwise;
    }
  }

  /** The client's form body: values are raw, except comments (%xx per char). */
  static Map<String, String> parseForm(String body) {
    Map<String, String> p = new LinkedHashMap<>();
    for (String pair : body.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      p.put(key, "comments".equals(key) ? percentDecode(value) : value);
    }
    return p;
  }

  private static String percentDecode(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      int hex = c == '%' && i + 2 < s.length() ? number16(s.substring(i + 1, i + 3)) : -1;
      if (hex >= 0) {
        b.append((char) hex);
        i += 2;
      } else {
        b.append(c);
      }
    }
    return b.toString();
  }

  private static int number16(String s) {
    int hi = Character.digit(s.charAt(0), 16), lo = Character.digit(s.charAt(1), 16);
    return hi < 0 || lo < 0 ? -1 : hi * 16 + lo;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static Answer message(String cmd) {
    return new Answer("message").field("methodKey", cmd);
  }

  private static String error(String cmd, int code, String description) {
    return new Answer("error").field("methodKey", cmd).field("code", String.valueOf(code))
        .field("description", description.replace(' ', '_')).text();
  }

  /** Writes an answer a line at a time; values lose any line breaks, which the parser would misread. */
  private static final class Answer {
    private final StringBuilder b = new StringBuilder();

    Answer(String type) { line(type); }

    Answer line(String s) { b.append(s).append('\n'); return this; }

    Answer open(String s) { return line(s); }

    Answer field(String name, String value) {
      return line(name + "=" + (value == null ? "" : value.replace('\r', ' ').replace('\n', ' ')));
    }

    Answer integer(String name, int value) { return line(name + ":I=" + value); }

    String text() { return b.toString(); }
  }
}
