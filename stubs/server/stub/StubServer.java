// Stand-in for the app's outside servers (lyric API, update API, archive.org, SoundCloud, Last.fm, media hosts), for tests and the local start command.
package stub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;
import java.util.stream.Stream;
import javax.net.ssl.*;

/**
 * An HTTP forward proxy on 127.0.0.1 (ephemeral port) that answers every request itself, from the
 * files of a data folder, read again at each request:
 * <ul>
 * <li>{@code GET http://host/path} (absolute form) and {@code GET /path} with a Host header: answered as host;
 * <li>{@code CONNECT host:443}: "200 Connection Established", then TLS with the key of the PKCS12 keystore
 *     named by {@code stub.keyStore} / {@code stub.keyStorePassword} (unset: CONNECT gets 502), and the inner
 *     request is answered as host.
 * </ul>
 * Data folder (tab-separated, '#' lines are comments): lyrics.tsv (apihost.example), updates.tsv
 * (updates.example), archive/ID.tsv (archive.org/metadata/ID), soundcloud.tsv (api.soundcloud.com),
 * lastfm.tsv (ws.audioscrobbler.com), media/ (the bytes of every image and audio file). Media URLs map to
 * media/ files this way:
 * <ul>
 * <li>media.dangdut.example/audio/F and lastfm.freetls.fastly.net/i/u/SIZE/F: media/F;
 * <li>i1.sndcdn.com/artworks-ID-large.jpg and -t300x300.jpg: the artwork file of track ID in soundcloud.tsv;
 * <li>api.soundcloud.com/tracks/ID/stream: the audio file of track ID;
 * <li>http://D1 + DIR + "/" + NAME of an archive item: the media file of that item's line NAME.
 * </ul>
 * Anything else: 404 "stub: no data for host/path". Every answer has Content-Length and Connection: close.
 */
public final class StubServer implements AutoCloseable {
  private static final String NAME = "[A-Za-z0-9._-]+";
  private static final Pattern ARTWORK = Pattern.compile("/artworks-(\\d+)-(large|t300x300)\\.jpg");
  private static final Pattern STREAM = Pattern.compile("/tracks/(\\d+)/stream");
  private static final Pattern LASTFM_IMAGE = Pattern.compile("/i/u/[^/]+/([^/]+)");

  /** Every request served, e.g. "GET https://api.soundcloud.com/tracks?client_id=...". */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final Path data;
  private final ServerSocket server;
  private final SSLSocketFactory tls; // null: plain http only

  private record Answer(int status, String type, byte[] body) {}

  public StubServer(Path dataDir) throws Exception {
    data = dataDir;
    String ks = System.getProperty("stub.keyStore");
    tls = ks == null || ks.isEmpty() ? null
        : tlsFactory(Path.of(ks), System.getProperty("stub.keyStorePassword", "").toCharArray());
    server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    daemon(this::acceptLoop, "stub-server-" + port());
  }

  /** Starts a server on the folder of system property stub.data (default stubs/data) and makes it the JVM's proxy. */
  public static StubServer start() throws Exception {
    StubServer s = new StubServer(Path.of(System.getProperty("stub.data", "stubs/data")));
    s.installAsJvmProxy();
    return s;
  }

  /** java stub.StubServer [dataDir]: prints the port on stdout, then serves until killed. */
  public static void main(String[] a) throws Exception {
    Path dir = Path.of(a.length > 0 ? a[0] : System.getProperty("stub.data", "stubs/data"));
    StubServer s = new StubServer(dir);
    System.out.println(s.port());
    System.err.println("stub server: proxy 127.0.0.1:" + s.port() + ", data " + dir.toAbsolutePath());
    Thread.currentThread().join();
  }

  public int port() { return server.getLocalPort(); }

  /** Sends the JVM's http and https traffic (localhost included) through this server. */
  public void installAsJvmProxy() {
    String p = String.valueOf(port());
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", p);
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", p);
    System.setProperty("http.nonProxyHosts", "");
  }

  @Override public void close() {
    try { server.close(); } catch (IOException ignored) { }
  }

  private static SSLSocketFactory tlsFactory(Path keyStore, char[] password) throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, password); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(ks, password);
    SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE"); // not Conscrypt, whatever sits at #1
    ctx.init(kmf.getKeyManagers(), null, null);
    initJsseWithoutConscrypt(ctx);
    return ctx.getSocketFactory();
  }

  /**
   * SunJSSE's NamedGroup/SignatureScheme static init fails for good ("unhandled field class
   * java.security.spec.ECFieldF2m") if it first runs while Robolectric's Conscrypt is provider #1:
   * run it once with Conscrypt removed, then put Conscrypt back at #1.
   */
  private static synchronized void initJsseWithoutConscrypt(SSLContext ctx) {
    Provider conscrypt = Security.getProvider("Conscrypt");
    if (conscrypt != null) Security.removeProvider("Conscrypt");
    try { ctx.createSSLEngine(); } finally { if (conscrypt != null) Security.insertProviderAt(conscrypt, 1); }
  }

  private static void daemon(Runnable r, String name) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
  }

  private void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        daemon(() -> handle(s), "stub-conn");
      } catch (IOException e) {
        if (!server.isClosed()) System.err.println("[stub] " + e);
      }
    }
  }

  private void handle(Socket raw) {
    try (Socket s = raw) {
      s.setSoTimeout(15_000);
      String[] head = readHead(s.getInputStream());
      if (head == null) return;
      String[] line = head[0].split(" ");
      if (line[0].equals("CONNECT") && line.length > 1) {
        String host = line[1].replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        if (tls == null) {
          write(s.getOutputStream(), "CONNECT", text(502, "stub: no keystore (stub.keyStore), no https"));
          return;
        }
        s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(ISO_8859_1));
        s.getOutputStream().flush();
        try (SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), true)) {
          ssl.setUseClientMode(false);
          ssl.startHandshake();
          String[] inner = readHead(ssl.getInputStream());
          if (inner != null) serve(inner, "https", host, ssl.getInputStream(), ssl.getOutputStream());
        }
      } else {
        serve(head, "http", null, s.getInputStream(), s.getOutputStream());
      }
    } catch (Exception e) {
      if (!server.isClosed()) System.err.println("[stub] " + e);
    }
  }

  private void serve(String[] head, String scheme, String host, InputStream in, OutputStream out) throws IOException {
    String[] line = head[0].split(" ");
    if (line.length < 3) { write(out, "GET", text(400, "stub: bad request line")); return; }
    String method = line[0], target = line[1];
    Matcher abs = Pattern.compile("(?i)(https?)://([^/?]*)(.*)").matcher(target);
    if (abs.matches()) { // absolute form (proxy request)
      scheme = abs.group(1).toLowerCase(Locale.ROOT);
      host = abs.group(2);
      target = abs.group(3).startsWith("/") ? abs.group(3) : "/" + abs.group(3);
    }
    int contentLength = 0;
    for (int i = 1; i < head.length; i++) {
      int colon = head[i].indexOf(':');
      String name = colon < 0 ? "" : head[i].substring(0, colon).trim().toLowerCase(Locale.ROOT);
      String value = colon < 0 ? "" : head[i].substring(colon + 1).trim();
      if (name.equals("host") && host == null) host = value;
      if (name.equals("content-length")) contentLength = Math.max(0, number(value, 0));
    }
    in.readNBytes(contentLength); // the request body is ignored
    host = host == null ? "" : host.replaceFirst("^.*@", "").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
    requests.add(method + " " + scheme + "://" + host + target);
    Answer a;
    try {
      int qm = target.indexOf('?');
      String rawQuery = qm < 0 ? "" : target.substring(qm + 1);
      String path = URLDecoder.decode((qm < 0 ? target : target.substring(0, qm)).replace("+", "%2B"), UTF_8);
      a = answer(host, path, rawQuery, query(rawQuery));
      if (a == null) a = text(404, "stub: no data for " + host + path);
    } catch (RuntimeException | IOException e) { // e.g. a bad data line or a missing media file
      a = text(500, "stub: " + e);
    }
    write(out, method, a);
  }

  /** The answer for host + path (decoded) and the query, or null for 404. */
  private Answer answer(String host, String path, String rawQuery, Map<String, String> q) throws IOException {
    Matcher m;
    switch (host) {
      case "apihost.example":
        return path.equals("/sound1/api.php") ? lyrics(q.getOrDefault("cat_id", ""), q.getOrDefault("cat_ext", "")) : null;
      case "updates.example":
        return path.equals("/AntiLemes/next.php") ? update(q.getOrDefault("id", "")) : null;
      case "archive.org":
        return path.startsWith("/metadata/") ? metadata(path.substring("/metadata/".length())) : null;
      case "api.soundcloud.com":
        return path.equals("/tracks") || STREAM.matcher(path).matches() ? soundcloud(path, rawQuery, q) : null;
      case "ws.audioscrobbler.com":
        return path.matches("/2\\.0/?") && "artist.getinfo".equalsIgnoreCase(q.get("method"))
            ? artist(q.getOrDefault("artist", "")) : null;
      case "media.dangdut.example":
        return path.startsWith("/audio/") ? media(path.substring("/audio/".length())) : null;
      case "lastfm.freetls.fastly.net":
        return (m = LASTFM_IMAGE.matcher(path)).matches() ? media(m.group(1)) : null;
      case "i1.sndcdn.com":
        if (!(m = ARTWORK.matcher(path)).matches()) return null;
        String[] t = track(m.group(1));
        return t == null ? null : media(t[6]);
      default:
        return archiveFile(host, path);
    }
  }

  private Answer lyrics(String cat, String ext) throws IOException {
    StringJoiner songs = new StringJoiner(",");
    for (String[] r : ext.isEmpty() ? List.<String[]>of() : rows("lyrics.tsv")) {
      if (r[0].equals(cat)) songs.add(obj("video_title", r[2], "category_name", r[1],
          "video_description", r[4].replace("\\n", "\n"), "video_url", r[3]));
    }
    return json(200, "{\"SongChannelList\":[" + songs + "]}");
  }

  private Answer update(String id) throws IOException {
    String show = "false", pkg = "";
    for (String[] r : rows("updates.tsv")) if (r[0].equals(id)) { show = "" + r[1].trim().equals("true"); pkg = r[2].trim(); }
    return json(200, "{\"isUpdateGame\":{\"showUpdate\":" + show + ",\"com_Update\":" + str(pkg) + "}}");
  }

  private Answer metadata(String id) throws IOException {
    List<String[]> rows = id.matches(NAME) ? rows("archive/" + id + ".tsv") : List.of();
    if (rows.isEmpty()) return json(404, "{\"error\":" + str("stub: no archive item " + id) + "}");
    StringJoiner files = new StringJoiner(",");
    for (String[] f : rows.subList(1, rows.size())) {
      files.add(obj("name", f[0], "title", f[1].isEmpty() ? null : f[1], "format", f[2],
          "size", String.valueOf(Files.size(data.resolve("media").resolve(f[3]))),
          "length", f[4].isEmpty() ? null : f[4], "mtime", f[5]));
    }
    return json(200, "{\"d1\":" + str(rows.get(0)[0]) + ",\"dir\":" + str(rows.get(0)[1]) + ",\"files\":[" + files + "]}");
  }

  /** http://D1 + DIR + "/" + NAME of an archive item, or null. */
  private Answer archiveFile(String host, String path) throws IOException {
    Path dir = data.resolve("archive");
    if (!Files.isDirectory(dir)) return null;
    List<Path> items;
    try (Stream<Path> s = Files.list(dir)) { items = s.filter(p -> p.toString().endsWith(".tsv")).toList(); }
    for (Path item : items) {
      List<String[]> rows = rows("archive/" + item.getFileName());
      if (rows.isEmpty() || !rows.get(0)[0].equalsIgnoreCase(host)) continue;
      for (String[] f : rows.subList(1, rows.size())) {
        if (path.equals(rows.get(0)[1] + "/" + f[0])) return media(f[3]);
      }
    }
    return null;
  }

  private Answer soundcloud(String path, String rawQuery, Map<String, String> q) throws IOException {
    String clientId = "";
    List<String[]> tracks = new ArrayList<>();
    for (String[] r : rows("soundcloud.tsv")) if (r[0].equals("client_id")) clientId = r[1].trim(); else tracks.add(r);
    if (!clientId.equals(q.get("client_id"))) return json(401, "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}");
    Matcher m = STREAM.matcher(path);
    if (m.matches()) {
      String[] t = track(m.group(1));
      return t == null ? json(404, "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}") : media(t[5]);
    }
    String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
    List<String[]> hits = new ArrayList<>();
    for (String[] t : tracks) if (Stream.of(words).allMatch((t[1] + " " + t[2]).toLowerCase(Locale.ROOT)::contains)) hits.add(t);
    int offset = Math.max(0, number(q.get("offset"), 0)), limit = Math.max(1, number(q.get("limit"), 50));
    StringJoiner page = new StringJoiner(",");
    for (String[] t : hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size()))) {
      page.add("{\"id\":" + t[0] + ",\"title\":" + str(t[1]) + ",\"duration\":" + t[3]
          + ",\"artwork_url\":" + str("http://i1.sndcdn.com/artworks-" + t[0] + "-large.jpg")
          + ",\"user\":" + obj("username", t[2]) + ",\"playback_count\":" + t[4]
          + ",\"stream_url\":" + str("https://api.soundcloud.com/tracks/" + t[0] + "/stream") + "}");
    }
    String next = "null";
    if (offset + limit < hits.size()) {
      StringJoiner nq = new StringJoiner("&");
      boolean seen = false;
      for (String p : rawQuery.split("&")) {
        if (p.startsWith("offset=")) { p = "offset=" + (offset + limit); seen = true; }
        if (!p.isEmpty()) nq.add(p);
      }
      if (!seen) nq.add("offset=" + (offset + limit));
      next = str("https://api.soundcloud.com/tracks?" + nq);
    }
    return json(200, "{\"collection\":[" + page + "],\"next_href\":" + next + "}");
  }

  /** The soundcloud.tsv line of track id, or null. */
  private String[] track(String id) throws IOException {
    for (String[] r : rows("soundcloud.tsv")) if (r[0].equals(id)) return r;
    return null;
  }

  private Answer artist(String name) throws IOException {
    for (String[] r : rows("lastfm.tsv")) {
      if (r[0].equalsIgnoreCase(name.trim())) {
        String img = "http://lastfm.freetls.fastly.net/i/u/%s/" + r[1];
        return json(200, "{\"artist\":{\"name\":" + str(r[0]) + ",\"image\":["
            + obj("#text", String.format(img, "34s"), "size", "small") + ","
            + obj("#text", String.format(img, "64s"), "size", "medium") + ","
            + obj("#text", String.format(img, "174s"), "size", "large") + "]}}");
      }
    }
    return json(200, "{\"error\":6,\"message\":\"The artist you supplied could not be found\",\"links\":[]}");
  }

  /** media/NAME with a Content-Type by extension, or null. */
  private Answer media(String name) throws IOException {
    Path p = data.resolve("media").resolve(name);
    if (!name.matches(NAME) || !Files.isRegularFile(p)) return null;
    String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
        : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
    return new Answer(200, type, Files.readAllBytes(p));
  }

  /** Non-comment, non-blank lines of a data file split on tabs (empty when the file is missing). */
  private List<String[]> rows(String file) throws IOException {
    Path p = data.resolve(file);
    List<String[]> out = new ArrayList<>();
    if (!Files.isRegularFile(p)) return out;
    for (String l : Files.readAllLines(p, UTF_8)) if (!l.isBlank() && !l.startsWith("#")) out.add(l.split("\t", -1));
    return out;
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    for (String p : raw.split("&")) {
      int eq = p.indexOf('=');
      if (!p.isEmpty()) {
        q.putIfAbsent(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), UTF_8),
            eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), UTF_8));
      }
    }
    return q;
  }

  private static int number(String s, int fallback) {
    try { return s == null ? fallback : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
  }

  /** A JSON object of string values from key, value pairs; null values are left out. */
  private static String obj(String... kv) {
    StringJoiner o = new StringJoiner(",", "{", "}");
    for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add(str(kv[i]) + ":" + str(kv[i + 1]));
    return o.toString();
  }

  /** A JSON string; everything outside printable ASCII is escaped. */
  private static String str(String s) {
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c == '\n') b.append("\\n");
      else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
      else b.append(c);
    }
    return b.append('"').toString();
  }

  private static Answer json(int status, String body) {
    return new Answer(status, "application/json; charset=utf-8", body.getBytes(UTF_8));
  }

  private static Answer text(int status, String body) {
    return new Answer(status, "text/plain; charset=utf-8", body.getBytes(UTF_8));
  }

  private static void write(OutputStream out, String method, Answer a) throws IOException {
    String reason = switch (a.status()) {
      case 200 -> "OK"; case 400 -> "Bad Request"; case 401 -> "Unauthorized"; case 404 -> "Not Found";
      case 500 -> "Internal Server Error"; case 502 -> "Bad Gateway"; default -> "Error";
    };
    out.write(("HTTP/1.1 " + a.status() + " " + reason + "\r\nContent-Type: " + a.type()
        + "\r\nContent-Length: " + a.body().length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
    if (!method.equals("HEAD")) out.write(a.body());
    out.flush();
  }

  /** Reads the request line and headers byte by byte: after a CONNECT, the TLS ClientHello must stay unread. */
  private static String[] readHead(InputStream in) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int b, n = 0; // n counts the bytes of a trailing "\r\n\r\n"
    while (n < 4 && (b = in.read()) != -1) {
      buf.write(b);
      n = (b == '\r' && (n == 0 || n == 2)) || (b == '\n' && (n == 1 || n == 3)) ? n + 1 : 0;
    }
    return n < 4 ? null : buf.toString(ISO_8859_1).trim().split("\r\n");
  }
}
