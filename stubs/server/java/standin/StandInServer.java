/*
 * Stand-in for the app's servers (update check, feedback, nearby apps and their icons) and for the
 * reverse geocoders that lbs/GetCityTask asks (Baidu for a "zh" locale, Flickr otherwise).
 * Local test tool only: JDK HttpServer on 127.0.0.1; every answer is computed from the request and
 * from the data files (releases.properties, catalogue.tsv, cities.tsv, icons/) under dataDir.
 * The geocoders' fixed hosts reach it as a plain-http proxy (http.proxyHost/http.proxyPort), so it
 * dispatches on the path whatever the Host or absolute request URI.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers every request from the files under dataDir and a feedback log under storeDir, never from
 * live services: the update, feedback, nearby and icon paths mimic the app's servers, and the two
 * geocoder paths give the nearest row of cities.tsv, however far away, instead of a real reverse
 * geocode.
 */
public class StandInServer {
	public static final String UPDATE_PATH = "/client/apk/get.do";
	public static final String FEEDBACK_PATH = "/mobo/client/typefeedback/add.do";
	public static final String NEARBY_PATH = "/client/bramevan/geoRecommend.do";
	public static final String ICON_PATH = "/icons/";
	public static final String BAIDU_PATH = "/geocoder/v2/";
	public static final String FLICKR_PATH = "/services/rest/";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Path dataDir, storeDir;
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<String, Map<String, String>>();

	private StandInServer(Path dataDir, Path storeDir, int port) throws IOException {
		this.dataDir = dataDir;
		this.storeDir = storeDir;
		Files.createDirectories(storeDir);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts on 127.0.0.1:port (0 = a free port); feedback entries go to storeDir/feedback.jsonl. */
	public static StandInServer start(Path dataDir, Path storeDir, int port) throws IOException {
		return new StandInServer(dataDir, storeDir, port);
	}

	public static StandInServer start(Path dataDir, Path storeDir) throws IOException {
		return start(dataDir, storeDir, 0);
	}

	public int port() { return server.getAddress().getPort(); }
	public String baseUrl() { return "http://127.0.0.1:" + port(); }
	/** How many requests reached this path (e.g. NEARBY_PATH), whatever their answer. */
	public int hits(String path) { return hits.getOrDefault(path, 0); }
	/** The query and form parameters of the last request to this path (empty when none came). */
	public Map<String, String> lastParams(String path) { return lastParams.getOrDefault(path, new HashMap<String, String>()); }
	public Path feedbackFile() { return storeDir.resolve("feedback.jsonl"); }

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		hits.merge(path, 1, Integer::sum);
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			lastParams.put(path, q);
			if (path.equals(UPDATE_PATH)) {
				update(ex, q);
			} else if (path.equals(FEEDBACK_PATH)) {
				feedback(ex, q);
			} else if (path.equals(NEARBY_PATH)) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				nearby(ex, q);
			} else if (path.startsWith(ICON_PATH)) {
				icon(ex, path.substring(ICON_PATH.length()));
			} else if (path.equals(BAIDU_PATH) || path.equals(FLICKR_PATH)) {
				geocode(ex, q, path.equals(BAIDU_PATH));
			} else {
				send(ex, 404, "text/plain", "no such path: " + path);
			}
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain", "bad number: " + e.getMessage());
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** POST ?apkType&version&channel&language&country: code 100 with the latest release when the client is older. */
	private void update(HttpExchange ex, Map<String, String> q) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only");
			return;
		}
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(dataDir.resolve("releases.properties"))) {
			p.load(r);
		}
		String type = q.getOrDefault("apkType", "");
		String latest = p.getProperty(type + ".versionCode");
		if (latest == null || !q.getOrDefault("version", "").matches("\\d+")) {
			send(ex, 404, "text/plain", "unknown apkType or version");
			return;
		}
		boolean older = Integer.parseInt(q.get("version")) < Integer.parseInt(latest);
		long size = Long.parseLong(p.getProperty(type + ".size", "0"));
		String desc = p.getProperty(type + ".desc." + q.get("language"), p.getProperty(type + ".desc", ""));
		String data = older ? "\"code\":\"100\",\"desc\":" + json(desc)
				+ ",\"url\":" + json(p.getProperty(type + ".url", ""))
				+ ",\"size\":\"" + size + "\",\"sizeStr\":" + json(String.format("%.1fMB", size / 1048576.0))
				+ ",\"version\":" + json(p.getProperty(type + ".versionName", latest))
				: "\"code\":\"200\",\"desc\":\"\",\"version\":" + json(p.getProperty(type + ".versionName", latest));
		send(ex, 200, "application/json; charset=UTF-8", "{\"data\":{" + data + "}}");
	}

	/** GET with FeedBackActivity.buildReqUrl's parameters: appends the entry as one JSON line; no content, 400. */
	private void feedback(HttpExchange ex, Map<String, String> q) throws IOException {
		if (q.getOrDefault("content", "").trim().isEmpty()) {
			send(ex, 400, "application/json; charset=UTF-8", "{\"code\":\"400\",\"msg\":\"content is empty\"}");
			return;
		}
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) {
			line.append(line.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
		}
		long id;
		synchronized (this) {
			Files.write(feedbackFile(), (line + "}\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			id = Files.readAllLines(feedbackFile()).size();
		}
		send(ex, 200, "application/json; charset=UTF-8", "{\"code\":\"200\",\"id\":" + id + "}");
	}

	/**
	 * POST form country, city, limit, randomWeight. Apps popular in the city come first, then those
	 * popular only in the country (with neither given, the whole catalogue); inside each group apps
	 * weighing at least randomWeight keep their weight order and the rest follow in an order drawn
	 * from randomWeight. At most limit apps.
	 */
	private void nearby(HttpExchange ex, Map<String, String> q) throws IOException {
		String city = q.getOrDefault("city", ""), country = q.getOrDefault("country", "");
		int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
		int randomWeight = Integer.parseInt(q.getOrDefault("randomWeight", "100"));
		Random random = new Random(randomWeight);
		List<String[]> apps = new ArrayList<String[]>();
		Map<String[], Integer> score = new HashMap<String[], Integer>();
		for (String[] app : rows("catalogue.tsv")) { // id, packName, appName, icon, weight, places
			List<String> places = Arrays.asList(app[5].split("\\s*,\\s*"));
			int group = !city.isEmpty() && places.contains(city) ? 20000
					: !country.isEmpty() && places.contains(country) ? 10000 : city.isEmpty() && country.isEmpty() ? 0 : -1;
			if (group < 0)
				continue;
			int weight = Integer.parseInt(app[4]);
			score.put(app, group + (weight >= randomWeight ? 1000 + weight : random.nextInt(1000)));
			apps.add(app);
		}
		apps.sort((a, b) -> score.get(b) - score.get(a));
		StringBuilder out = new StringBuilder("{\"data\":{\"apps\":[");
		for (int i = 0; i < apps.size() && i < limit; i++) {
			String[] a = apps.get(i);
			out.append(i == 0 ? "" : ",").append("{\"id\":").append(json(a[0])).append(",\"packName\":").append(json(a[1]))
					.append(",\"appName\":").append(json(a[2])).append(",\"icon\":").append(json(baseUrl() + ICON_PATH + a[3]))
					.append(",\"weight\":").append(a[4]).append('}');
		}
		send(ex, 200, "application/json; charset=UTF-8", out.append("]}}").toString());
	}

	private void icon(HttpExchange ex, String name) throws IOException {
		Path file = dataDir.resolve("icons").resolve(name);
		if (!name.matches("[\\w.-]+\\.png") || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "no icon " + name);
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(file));
	}

	/**
	 * Baidu: location=lat,lng, answers GeocoderSearchResponse XML whose addressComponent holds the
	 * province that GetCityTask reads. Flickr (flickr.places.findByLatLon): lat, lon, accuracy,
	 * answers rsp/places/place with name "[City, ]Region, Country". Both from the nearest city.
	 */
	private void geocode(HttpExchange ex, Map<String, String> q, boolean baidu) throws IOException {
		// No API key is read, so requests without a key still get an answer, unlike the public
		// Baidu and Flickr services, which reject them; any Flickr method parameter is also
		// ignored, so every request to the REST path is answered as flickr.places.findByLatLon.
		String[] loc = baidu ? q.getOrDefault("location", "").split(",")
				: new String[] {q.getOrDefault("lat", ""), q.getOrDefault("lon", "")};
		double lat, lng;
		try {
			lat = Double.parseDouble(loc[0]);
			lng = Double.parseDouble(loc[1]);
		} catch (RuntimeException e) {
			send(ex, 200, "text/xml; charset=UTF-8", baidu
					? xml("<GeocoderSearchResponse><status>2</status><message>Parameter Invalid</message></GeocoderSearchResponse>")
					: xml("<rsp stat=\"fail\"><err code=\"3\" msg=\"Required arguments missing\" /></rsp>"));
			return;
		}
		String[] c = null; // lat, lng, country_zh, province_zh, city_zh, country_en, region_en, city_en
		double best = Double.MAX_VALUE;
		for (String[] row : rows("cities.tsv")) {
			double d = distanceKm(lat, lng, Double.parseDouble(row[0]), Double.parseDouble(row[1]));
			if (d < best) {
				best = d;
				c = row;
			}
		}
		if (baidu) {
			send(ex, 200, "text/xml; charset=UTF-8", xml("<GeocoderSearchResponse><status>0</status><result>"
					+ "<location><lat>" + lat + "</lat><lng>" + lng + "</lng></location>"
					+ "<formatted_address>" + esc(c[3].equals(c[4]) ? c[4] : c[3] + c[4]) + "</formatted_address><addressComponent>"
					+ "<city>" + esc(c[4]) + "</city><country>" + esc(c[2]) + "</country><province>" + esc(c[3])
					+ "</province></addressComponent></result></GeocoderSearchResponse>"));
		} else {
			boolean town = Integer.parseInt(q.getOrDefault("accuracy", "16")) >= 11;
			String name = (town ? c[7] + ", " : "") + c[6] + ", " + c[5];
			send(ex, 200, "text/xml; charset=UTF-8", xml("<rsp stat=\"ok\"><places latitude=\"" + lat + "\" longitude=\"" + lng
					+ "\" total=\"1\"><place latitude=\"" + c[0] + "\" longitude=\"" + c[1] + "\" place_type=\""
					+ (town ? "locality" : "region") + "\" name=\"" + esc(name) + "\" /></places></rsp>"));
		}
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** Tab-separated rows of a data file, skipping blank lines and # comments. */
	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(dataDir.resolve(file))) {
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\t"));
		}
		return rows;
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				b.append('\\').append(ch);
			else if (ch < 0x20)
				b.append(String.format("\\u%04x", (int) ch));
			else
				b.append(ch);
		}
		return b.append('"').toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String xml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body + "\n";
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Usage: StandInServer [port [dataDir [storeDir]]]; defaults 0, stubs/server/data, target/standin. */
	public static void main(String[] args) throws IOException {
		StandInServer s = start(Paths.get(args.length > 1 ? args[1] : "stubs/server/data"),
				Paths.get(args.length > 2 ? args[2] : "target/standin"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server at " + s.baseUrl() + "\n  BRAMEVAN_UPDATE_URL=" + s.baseUrl() + UPDATE_PATH
				+ "\n  URL_FEEDBACK=" + s.baseUrl() + FEEDBACK_PATH + "\n  URL_NEARBY=" + s.baseUrl() + NEARBY_PATH
				+ "\n  geocoder: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
	}
}
