/*
 * Stand-in for the app's server: the API behind R.string.api_base, the speed-test download and
 * upload URLs, the radar and coverage images, the WMS tile server and the report and about pages.
 * It listens on localhost, checks each call's hash with the app's api_secret (read from the app's
 * strings.xml) and computes every answer from the request, its data file (default
 * stubs/server/data.json) and what it has stored while running (users, scans).
 *
 * A small HTTP/1.1 server on a plain ServerSocket: the app's radar and coverage URLs carry raw JSON
 * ({ and ") in their query, which com.sun.net.httpserver refuses with 400 before any handler runs.
 *
 * Run: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=localserver.LocalServer
 *      [-Dexec.args="dataFile [port]"]; -Dlocalserver.strings=<strings.xml> overrides the default
 *      src/main/res/values/strings.xml; e-mail exports go to target/localserver. Tests:
 *      LocalServer.start(port, dataFile, outputDir) (port 0: any free port), getPort(), stop().
 */
package localserver;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalServer {
	private final JSONObject data;
	private final String secret;
	private final File outputDir;
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "localserver");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Integer> userIds = new HashMap<>();
	private final Map<Integer, JSONObject> scans = new LinkedHashMap<>();
	private int lastScanId;

	/** An answer refused with an error code (also the HTTP status) and a message. */
	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		File dataFile = new File(args.length > 0 ? args[0] : "stubs/server/data.json");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18765;
		LocalServer server = start(port, dataFile, new File("target/localserver"));
		System.out.println("Local server on http://localhost:" + server.getPort() + "/ (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	/** Starts the server on port (0: any free port); e-mail exports are written into outputDir. */
	public static LocalServer start(int port, File dataFile, File outputDir) throws Exception {
		return new LocalServer(port, dataFile, outputDir);
	}

	private LocalServer(int port, File dataFile, File outputDir) throws Exception {
		data = new JSONObject(Files.readString(dataFile.toPath()));
		secret = readSecret(new File(System.getProperty("localserver.strings", "src/main/res/values/strings.xml")));
		this.outputDir = outputDir;
		outputDir.mkdirs();
		socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
		pool.execute(this::acceptLoop);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
		pool.shutdownNow();
	}

	private static String readSecret(File strings) throws Exception {
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(strings).getElementsByTagName("string");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if ("api_secret".equals(e.getAttribute("name"))) return e.getTextContent();
		}
		throw new IOException("no api_secret in " + strings);
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				pool.execute(() -> serve(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	// ---- HTTP ----

	private void serve(Socket client) {
		try (client) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = new BufferedOutputStream(client.getOutputStream());
			// The method in request[0] is never read, so every method is handled alike, and a HEAD
			// request gets a body, unlike HTTP, where a HEAD response has none.
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			String target = request[1], host = headers.getOrDefault("host", "localhost:" + getPort());
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			try {
				if (path.equals("/upload")) {
					long start = System.currentTimeMillis(), count = copyBody(in, headers, OutputStream.nullOutputStream());
					reply(out, 200, "text/plain", "received " + count + " bytes in " + (System.currentTimeMillis() - start) + " ms");
					return;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copyBody(in, headers, body);
				Map<String, String> params = parse(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "", StandardCharsets.UTF_8);
				// the app's form bodies are encoded as ISO-8859-1 (UrlEncodedFormEntity's default)
				params.putAll(parse(body.toString(StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
				route(path, params, host, out);
			} catch (Refusal e) {
				reply(out, e.code, "text/plain", e.getMessage());
			} catch (Exception e) {
				reply(out, 400, "text/plain", String.valueOf(e));
			}
		} catch (Exception e) {
			// the client went away; only this exchange ends
		}
	}

	private void route(String path, Map<String, String> p, String host, OutputStream out) throws Exception {
		String base = "http://" + host;
		if (path.equals("/download")) {
			download(out, Integer.parseInt(p.getOrDefault("size", "0")));
		} else if (path.equals("/wms") || path.startsWith("/wms/")) {
			// FORMAT is never read, so every WMS answer is a PNG whatever format the request
			// names.
			reply(out, 200, "image/png", png(wms(path.length() > 5 ? path.substring(5) : "", p)));
		} else if (path.startsWith("/report/")) {
			reply(out, 200, "text/html; charset=utf-8", report(Integer.parseInt(path.substring(8))));
		} else if (path.equals("/about")) {
			JSONObject about = (JSONObject) byLang(data.getJSONObject("about"), p.getOrDefault("lang", "en"));
			reply(out, 200, "text/html; charset=utf-8", page(about.getString("title"), "<p>" + esc(about.getString("text")) + "</p>"));
		} else if (path.equals("/api/radar") || path.equals("/api/coverage")) {
			JSONObject in = checked(p);
			int size = in.optBoolean("hires") ? 800 : 400;
			reply(out, 200, "image/png", png(path.endsWith("radar") ? radar(in.optString("netcode"), size) : coverage(in.optString("netcode"), size)));
		} else if (path.startsWith("/api/")) {
			JSONObject answer;
			try {
				answer = api(path.substring(5), checked(p), base);
			} catch (Refusal e) {
				answer = new JSONObject().put("errorCode", e.code).put("errorMessage", e.getMessage());
			}
			reply(out, answer.has("errorCode") ? answer.getInt("errorCode") : 200, "application/json; charset=utf-8", answer.toString());
		} else {
			throw new Refusal(404, "Not found: " + path);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) throw new EOFException();
			if (c != '\r') b.append((char) c);
		}
		return b.toString();
	}

	/** Copies a request body (chunked or of Content-Length) to out and returns its length. */
	private static long copyBody(InputStream in, Map<String, String> headers, OutputStream out) throws IOException {
		if (!"chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			return copy(in, out, Long.parseLong(headers.getOrDefault("content-length", "0")));
		}
		long count = 0;
		for (long size; (size = Long.parseLong(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
			count += copy(in, out, size);
		}
		while (!readLine(in).isEmpty()) {
			// trailer lines
		}
		return count;
	}

	private static long copy(InputStream in, OutputStream out, long n) throws IOException {
		byte[] buffer = new byte[8192];
		for (long left = n; left > 0;) {
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (read < 0) throw new EOFException();
			out.write(buffer, 0, read);
			left -= read;
		}
		return n;
	}

	private static Map<String, String> parse(String s, Charset charset) {
		Map<String, String> map = new HashMap<>();
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), charset), URLDecoder.decode(pair.substring(i + 1), charset));
		}
		return map;
	}

	private static byte[] head(int status, String type, long length) {
		// Every reply sends Connection: close and the socket is closed after it, so each
		// connection carries one exchange rather than HTTP/1.1's default persistent connection.
		return ("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
	}

	private static void reply(OutputStream out, int status, String type, String body) throws IOException {
		reply(out, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(OutputStream out, int status, String type, byte[] body) throws IOException {
		out.write(head(status, type, body.length));
		out.write(body);
		out.flush();
	}

	/** The speed test's body: size bytes, announced in Content-Length, trickled over download.millis. */
	private void download(OutputStream out, int size) throws Exception {
		int steps = 20, pause = data.getJSONObject("download").getInt("millis") / steps;
		out.write(head(200, "application/octet-stream", size));
		byte[] part = new byte[size / steps + 1];
		for (int i = 0; i < part.length; i++) part[i] = (byte) ('a' + i % 26);
		for (int sent = 0; sent < size; sent += part.length) {
			out.write(part, 0, Math.min(part.length, size - sent));
			out.flush();
			Thread.sleep(pause);
		}
	}

	// ---- API ----

	/** The request's data object, if h is the hash of t + secret + data; otherwise refused. */
	private JSONObject checked(Map<String, String> p) throws Exception {
		String d = p.getOrDefault("data", "");
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest((p.get("t") + secret + d).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		if (!hex.toString().equals(p.get("h"))) throw new Refusal(403, "Wrong hash");
		return new JSONObject(d);
	}

	private synchronized JSONObject api(String name, JSONObject in, String base) throws Exception {
		switch (name) {
		case "user/register":
			String hash = in.optString("hash");
			if (hash.isEmpty()) throw new Refusal(400, "No device hash");
			userIds.putIfAbsent(hash, userIds.size() + 1);
			return new JSONObject().put("userId", userIds.get(hash));
		case "settings":
			return new JSONObject().put("settings", settings(in, base));
		case "scan/save":
			return saveScans(in);
		case "scan/update":
			JSONObject scan = scanOf(in);
			scan.put("surrounding", in.getString("surrounding")).put("satisfaction", in.getInt("satisfaction"));
			return new JSONObject().put("scanId", scan.getInt("scanId"));
		case "scan/report":
			return new JSONObject().put("url", base + "/report/" + scanOf(in).getInt("scanId"));
		case "user/overview":
			return overview(in);
		case "news":
			JSONArray news = (JSONArray) byLang(data.getJSONObject("news"), in.optString("lang"));
			return new JSONObject().put("news", sorted(news, Comparator.comparing((JSONObject n) -> n.optString("date")).reversed()));
		case "disruptions":
			return new JSONObject().put("disruptions", entities(nearest(forNetcode("disruptions", in.optString("netcode")), in),
					"created", "resolved"));
		case "maintenance":
			JSONArray items = forNetcode("maintenance", in.optString("netcode"));
			List<JSONObject> found = in.has("zipcode") ? byPostalCode(items, in.getString("zipcode")) : nearest(items, in);
			return new JSONObject().put("disruptions", entities(found, "start", "end"));
		default:
			throw new Refusal(404, "Unknown call " + name);
		}
	}

	private JSONObject settings(JSONObject in, String base) throws Exception {
		JSONObject s = new JSONObject(), fixed = data.getJSONObject("settings"), wms = data.getJSONObject("wms");
		for (Iterator<String> keys = fixed.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = fixed.get(key);
			// the app reads nested objects and arrays as JSON strings
			s.put(key, value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value);
		}
		String netcode = in.optString("netcode"), lang = in.optString("lang"), carrier = carrier(netcode);
		JSONObject download = data.getJSONObject("download"), about = (JSONObject) byLang(data.getJSONObject("about"), lang);
		s.put("carrier", carrier);
		s.put("oberonURL", base + "/about?lang=" + lang);
		s.put("pingHost", base.substring(7).replaceAll(":\\d+$", ""));
		s.put("downloadURL", new JSONObject().put("cellular", base + "/download?size=" + download.getInt("cellularBytes"))
				.put("wifi", base + "/download?size=" + download.getInt("wifiBytes")).toString());
		s.put("uploadURL", new JSONObject().put("cellular", base + "/upload").put("wifi", base + "/upload").toString());
		s.put("aboutTitle", about.getString("title")).put("aboutText", about.getString("text"));
		s.put("wms", new JSONObject().put("server", base + "/wms/" + netcode).put("layers", wms.get("layers"))
				.put("legends", wms.get("legends")).put("region", wms.get("region"))
				.put("network", new JSONObject().put("name", carrier).put("logo", wms.getString("logo"))).toString());
		return s;
	}

	private JSONObject saveScans(JSONObject in) throws Exception {
		int user = user(in);
		JSONArray list = in.getJSONArray("scans"), answer = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject scan = list.getJSONObject(i);
			// a scan sent again (same user, app id and date) keeps its server id
			Integer id = scans.values().stream().filter(s -> s.optInt("userId") == user && s.optInt("id") == scan.optInt("id")
					&& s.optString("date").equals(scan.optString("date"))).map(s -> s.optInt("scanId")).findFirst().orElse(++lastScanId);
			scans.put(id, scan.put("scanId", id).put("userId", user));
			answer.put(new JSONObject().put("id", scan.getInt("id")).put("scanId", id));
		}
		return new JSONObject().put("scans", answer);
	}

	private JSONObject overview(JSONObject in) throws Exception {
		int user = user(in);
		String to = in.optString("email").trim();
		if (!to.matches("[^@\\s,;]+@[^@\\s,;]+\\.[A-Za-z]{2,}")) throw new Refusal(400, "Not a valid e-mail address: " + to);
		StringBuilder csv = new StringBuilder();
		int count = 0;
		for (JSONObject scan : scans.values()) {
			if (scan.optInt("userId") != user) continue;
			String[][] values = values(scan);
			if (count++ == 0) csv.append(join(values, 0));
			csv.append(join(values, 1));
		}
		Files.writeString(new File(outputDir, "overview-" + user + ".csv").toPath(), csv);
		return new JSONObject().put("message", count + " scans sent to " + to);
	}

	private int user(JSONObject in) {
		int user = in.optInt("userId");
		if (!userIds.containsValue(user)) throw new Refusal(404, "Unknown user " + user);
		return user;
	}

	private JSONObject scanOf(JSONObject in) {
		JSONObject scan = scans.get(in.optInt("scanId"));
		if (scan == null || scan.optInt("userId") != user(in)) throw new Refusal(404, "Unknown scan " + in.optInt("scanId"));
		return scan;
	}

	private String carrier(String netcode) throws Exception {
		JSONObject carriers = data.getJSONObject("carriers");
		return carriers.optString(netcode, carriers.getString("default"));
	}

	/** The data file's list for netcode in section, or its "default" list for a netcode not listed. */
	private JSONArray forNetcode(String section, String netcode) throws Exception {
		JSONObject s = data.getJSONObject(section);
		return s.has(netcode) ? s.getJSONArray(netcode) : s.getJSONArray("default");
	}

	private static Object byLang(JSONObject perLanguage, String lang) throws Exception {
		return perLanguage.has(lang) ? perLanguage.get(lang) : perLanguage.get("en");
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
		return list;
	}

	private static JSONArray sorted(JSONArray array, Comparator<JSONObject> order) {
		List<JSONObject> list = list(array);
		list.sort(order);
		return new JSONArray(list);
	}

	private static List<JSONObject> nearest(JSONArray items, JSONObject in) {
		double lat = in.optDouble("lat"), lng = in.optDouble("lng");
		List<JSONObject> list = list(items);
		list.sort(Comparator.comparingDouble(i -> km(lat, lng, i.optDouble("latitude"), i.optDouble("longitude"))));
		return list;
	}

	/** Items with a postal code that starts the search (or that the search starts), spaces and case ignored. */
	private static List<JSONObject> byPostalCode(JSONArray items, String search) {
		String code = search.replace(" ", "").toUpperCase(Locale.ROOT);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject item : list(items)) {
			JSONArray codes = item.optJSONArray("zipcodes");
			for (int i = 0; !code.isEmpty() && codes != null && i < codes.length(); i++) {
				String c = codes.optString(i).replace(" ", "").toUpperCase(Locale.ROOT);
				if (code.startsWith(c) || c.startsWith(code)) {
					found.add(item);
					break;
				}
			}
		}
		found.sort(Comparator.comparing(i -> i.optString("start")));
		return found;
	}

	/** The entity keys of each item; with "start"/"end" also the duration in whole hours. */
	private static JSONArray entities(List<JSONObject> items, String from, String to) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray result = new JSONArray();
		for (JSONObject item : items) {
			JSONObject e = new JSONObject();
			for (String key : new String[] { "id", "title", "description", "location", "latitude", "longitude", from, to }) {
				if (item.has(key)) e.put(key, item.get(key));
			}
			if (from.equals("start")) {
				e.put("duration", (df.parse(item.getString("end")).getTime() - df.parse(item.getString("start")).getTime()) / 3600000L);
			}
			result.put(e);
		}
		return result;
	}

	// ---- scan values, report page ----

	private static long bytesPerSecond(JSONArray samples) {
		JSONObject last = samples == null || samples.length() == 0 ? null : samples.optJSONObject(samples.length() - 1);
		return last == null || last.optLong("time") <= 0 ? 0 : last.optLong("size") * 1000 / last.optLong("time");
	}

	/** Labels (row 0) and values (row 1) of a stored scan, for the report page and the CSV export. */
	private static String[][] values(JSONObject s) {
		JSONObject at = s.optJSONObject("location") == null ? new JSONObject() : s.optJSONObject("location");
		JSONArray pings = s.optJSONArray("pings") == null ? new JSONArray() : s.optJSONArray("pings");
		long sum = 0;
		for (int i = 0; i < pings.length(); i++) sum += pings.optInt(i);
		return new String[][] {
				{ "scan", "date", "latitude", "longitude", "accuracy_m", "connection", "netcode", "download_bytes_per_s",
						"upload_bytes_per_s", "ping_ms", "surrounding", "satisfaction", "background" },
				{ s.optString("scanId"), s.optString("date"), at.optString("lat"), at.optString("lng"), at.optString("acc"),
						s.optString("connection"), s.optString("netcode"), "" + bytesPerSecond(s.optJSONArray("downloads")),
						"" + bytesPerSecond(s.optJSONArray("uploads")), pings.length() == 0 ? "" : "" + sum / pings.length(),
						s.optString("surrounding"), s.optString("satisfaction"), s.optInt("background") == 1 ? "yes" : "no" } };
	}

	private static String join(String[][] values, int row) {
		StringBuilder line = new StringBuilder();
		for (String v : values[row]) line.append(line.length() == 0 ? "" : ",").append('"').append(v.replace("\"", "\"\"")).append('"');
		return line.append('\n').toString();
	}

	private synchronized String report(int id) {
		JSONObject scan = scans.get(id);
		if (scan == null) throw new Refusal(404, "Unknown scan " + id);
		String[][] values = values(scan);
		StringBuilder rows = new StringBuilder("<table>");
		for (int i = 0; i < values[0].length; i++) {
			rows.append("<tr><th>").append(esc(values[0][i])).append("</th><td>").append(esc(values[1][i])).append("</td></tr>");
		}
		return page("Scan " + id, rows.append("</table>").toString());
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- images ----

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dx = (lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)) * 111.32, dy = (lat2 - lat1) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	private static int rgb(String hex) {
		return 0xFF000000 | Integer.parseInt(hex, 16);
	}

	/** Coverage areas of netcode in the given layers (all when null): lat, lng, radius km, colour of its legend level. */
	private List<double[]> areas(String netcode, List<String> layers) throws Exception {
		JSONObject wms = data.getJSONObject("wms"), names = wms.getJSONObject("layers");
		List<double[]> result = new ArrayList<>();
		for (JSONObject a : list(forNetcode("coverage", netcode))) {
			String layer = a.getString("layer");
			if (layers != null && !layers.contains(layer)) continue;
			for (Iterator<String> keys = names.keys(); keys.hasNext();) {
				String button = keys.next();
				if (names.getString(button).equals(layer)) {
					int colour = rgb(wms.getJSONObject("legends").getJSONObject(button).getString(a.getString("level")));
					result.add(new double[] { a.getDouble("lat"), a.getDouble("lng"), a.getDouble("radiusKm"), colour });
				}
			}
		}
		return result;
	}

	/** An image of box (west, south, east, north), each pixel the colour of the last area holding it. */
	private static BufferedImage paint(int width, int height, double[] box, List<double[]> areas, int background) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double lat = box[3] - (y + 0.5) * (box[3] - box[1]) / height, lng = box[0] + (x + 0.5) * (box[2] - box[0]) / width;
				int colour = background;
				for (double[] a : areas) if (km(lat, lng, a[0], a[1]) <= a[2]) colour = (int) a[3];
				image.setRGB(x, y, colour);
			}
		}
		return image;
	}

	private double[] mapBox() throws Exception {
		JSONObject m = data.getJSONObject("map");
		return new double[] { m.getDouble("west"), m.getDouble("south"), m.getDouble("east"), m.getDouble("north") };
	}

	/** WMS GetMap: the LAYERS' areas of the netcode in the path inside BBOX (west,south,east,north), transparent elsewhere. */
	private BufferedImage wms(String netcode, Map<String, String> p) throws Exception {
		// Only GetMap is answered; any other request gets a plain-text 400 rather than a WMS
		// service exception report. Parameter names are looked up in upper case only, though WMS
		// treats them as case-insensitive.
		if (!"GetMap".equalsIgnoreCase(p.get("REQUEST"))) throw new Refusal(400, "Only REQUEST=GetMap");
		// SRS/CRS and VERSION are not read: BBOX is always taken as west,south,east,north in
		// degrees, whereas WMS 1.3.0 with EPSG:4326 puts latitude first.
		double[] box = Arrays.stream(p.get("BBOX").split(",")).mapToDouble(Double::parseDouble).toArray();
		List<double[]> areas = areas(netcode, Arrays.asList(p.get("LAYERS").split(",")));
		return paint(Integer.parseInt(p.get("WIDTH")), Integer.parseInt(p.get("HEIGHT")), box, areas, 0);
	}

	private BufferedImage coverage(String netcode, int size) throws Exception {
		return paint(size, size, mapBox(), areas(netcode, null), 0xFFEEEEEE);
	}

	/** The stored scans of netcode as dots on the map, coloured by their download speed. */
	private synchronized BufferedImage radar(String netcode, int size) throws Exception {
		double[] box = mapBox();
		BufferedImage image = paint(size, size, box, new ArrayList<>(), 0xFFEEEEEE);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(1));
		List<JSONObject> levels = list(data.getJSONArray("radar"));
		for (JSONObject scan : scans.values()) {
			JSONObject at = scan.optJSONObject("location");
			if (at == null || !scan.optString("netcode").equals(netcode)) continue;
			int x = (int) ((at.optDouble("lng") - box[0]) / (box[2] - box[0]) * size), y = (int) ((box[3] - at.optDouble("lat")) / (box[3] - box[1]) * size);
			long speed = bytesPerSecond(scan.optJSONArray("downloads"));
			String colour = levels.stream().filter(l -> speed >= l.optLong("min")).map(l -> l.optString("color")).findFirst().orElse("000000");
			g.setColor(new Color(rgb(colour)));
			g.fillOval(x - 6, y - 6, 12, 12);
			g.setColor(Color.DARK_GRAY);
			g.drawOval(x - 6, y - 6, 12, 12);
		}
		g.dispose();
		return image;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
