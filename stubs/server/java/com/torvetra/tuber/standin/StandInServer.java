/*
 * Stand-in server. It answers, on 127.0.0.1, what the app asks of servers that can't be had here:
 * - the JSON feeds of feed.example, content.example and feed-cache.example (video categories,
 *   artist and song rankings, categories, the API key list), served from the data files under
 *   resources/standin by their URL paths, with "{server}" replaced by this server's address;
 * - the YouTube Data API v3: search and videos, answered from the catalogue standin/videos.tsv;
 * - thumbnails and artist images: small solid placeholder PNGs under /img/.
 * The app's requests reach it through HttpUtils' setting, the system property tuber.server.
 * Tests start it in-process with start(0); main(port) runs it alone for trying the app by hand.
 */
package com.torvetra.tuber.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

	/** One video of the catalogue. */
	static class Video {
		String id, category, duration, channel, title, description;
		int ageDays;
		long views, likes, dislikes;
	}

	private final HttpServer server;
	private final String address;
	private final List<Video> catalogue = new ArrayList<>();
	/**
	 * Publish times are counted back from this start instant by ageDays, so they shift with each
	 * run, unlike the fixed dates of real videos.
	 */
	private final Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				resource("/standin/videos.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				if (line.startsWith("#") || line.isEmpty()) continue;
				String[] f = line.split("\t");
				Video v = new Video();
				v.id = f[0];
				v.category = f[1];
				v.ageDays = Integer.parseInt(f[2]);
				v.duration = f[3];
				v.views = Long.parseLong(f[4]);
				v.likes = Long.parseLong(f[5]);
				v.dislikes = Long.parseLong(f[6]);
				v.channel = f[7];
				v.title = f[8];
				v.description = f[9];
				catalogue.add(v);
			}
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	/** Starts a server on the port (0: a free one). */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		s.server.start();
		return s;
	}

	/** The base URL, e.g. http://127.0.0.1:8080, for tuber.server. */
	public String address() {
		return address;
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + s.address() + " (start the app with -Dtuber.server=" + s.address() + ")");
	}

	private static InputStream resource(String path) {
		return StandInServer.class.getResourceAsStream(path);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			// No key parameter is checked here, unlike the real Data API, so requests without one
			// are answered too.
			if (path.equals("/youtube/v3/search")) {
				send(exchange, 200, "application/json", search(query).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/youtube/v3/videos")) {
				send(exchange, 200, "application/json", videos(query).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", placeholderPng(path));
			} else {
				InputStream in = resource("/standin" + path);
				if (in == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", address);
				in.close();
				send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			// Only code and message are set; real API errors also carry an errors array with
			// domain and reason.
			JsonObject error = new JsonObject();
			error.addProperty("code", 400);
			error.addProperty("message", e.getMessage());
			JsonObject body = new JsonObject();
			body.add("error", error);
			send(exchange, 400, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	// ---- YouTube Data API v3 ----

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!w.isEmpty()) words.add(w);
		}
		return words;
	}

	private Instant publishedAt(Video v) {
		return now.minus(v.ageDays, ChronoUnit.DAYS);
	}

	private Video find(String id) {
		for (Video v : catalogue) {
			if (v.id.equals(id)) return v;
		}
		return null;
	}

	private static List<String> parts(Map<String, String> query) {
		String part = query.get("part");
		if (part == null || part.isEmpty()) throw new IllegalArgumentException("Required parameter: part");
		return Arrays.asList(part.split(","));
	}

	/** search?part=snippet&type=video with q, videoCategoryId, order, publishedAfter, relatedToVideoId. */
	private JsonObject search(Map<String, String> query) {
		parts(query);
		List<Video> matches = new ArrayList<>();
		Video related = query.containsKey("relatedToVideoId") ? find(query.get("relatedToVideoId")) : null;
		List<String> q = words(query.getOrDefault("q", ""));
		String category = query.get("videoCategoryId");
		Instant after = query.containsKey("publishedAfter") ? Instant.parse(query.get("publishedAfter")) : null;
		for (Video v : catalogue) {
			// Related videos here are just the other catalogue videos of the same category, not
			// the real API's recommendations; an unknown id gives no results.
			if (query.containsKey("relatedToVideoId")
					&& (related == null || v == related || !v.category.equals(related.category))) continue;
			if (category != null && !v.category.equals(category)) continue;
			// Every query word must occur in the title or channel name, rather than being ranked
			// loosely as the real API does.
			if (!words(v.title + " " + v.channel).containsAll(q)) continue;
			if (after != null && !publishedAt(v).isAfter(after)) continue;
			matches.add(v);
		}
		// Only viewCount and date sort here; relevance and the real API's other orders, such as
		// rating or title, keep catalogue order.
		String order = query.getOrDefault("order", "relevance");
		if (order.equals("viewCount")) {
			matches.sort(Comparator.comparingLong((Video v) -> v.views).reversed());
		} else if (order.equals("date")) {
			matches.sort(Comparator.comparingInt((Video v) -> v.ageDays));
		}
		JsonObject response = new JsonObject();
		response.addProperty("kind", "youtube#searchListResponse");
		JsonArray items = new JsonArray();
		for (Video v : page(matches, query, response)) {
			JsonObject id = new JsonObject();
			id.addProperty("kind", "youtube#video");
			id.addProperty("videoId", v.id);
			JsonObject item = new JsonObject();
			item.addProperty("kind", "youtube#searchResult");
			item.add("id", id);
			item.add("snippet", snippet(v, false));
			items.add(item);
		}
		response.add("items", items);
		return response;
	}

	/** videos?part=... with id=a,b,c, or chart=mostPopular with videoCategoryId. */
	private JsonObject videos(Map<String, String> query) {
		List<String> parts = parts(query);
		List<Video> matches = new ArrayList<>();
		if (query.containsKey("id")) {
			for (String id : query.get("id").split(",")) {
				Video v = find(id);
				if (v != null) matches.add(v);
			}
		} else if ("mostPopular".equals(query.get("chart"))) {
			String category = query.get("videoCategoryId");
			for (Video v : catalogue) {
				if (category == null || v.category.equals(category)) matches.add(v);
			}
			matches.sort(Comparator.comparingLong((Video v) -> v.views).reversed());
		} else {
			throw new IllegalArgumentException("No filter selected: id or chart");
		}
		JsonObject response = new JsonObject();
		response.addProperty("kind", "youtube#videoListResponse");
		JsonArray items = new JsonArray();
		for (Video v : query.containsKey("id") ? matches : page(matches, query, response)) {
			JsonObject item = new JsonObject();
			item.addProperty("kind", "youtube#video");
			item.addProperty("id", v.id);
			if (parts.contains("snippet")) item.add("snippet", snippet(v, true));
			if (parts.contains("contentDetails")) {
				JsonObject details = new JsonObject();
				details.addProperty("duration", v.duration);
				item.add("contentDetails", details);
			}
			if (parts.contains("statistics")) {
				JsonObject stats = new JsonObject();
				stats.addProperty("viewCount", String.valueOf(v.views));
				stats.addProperty("likeCount", String.valueOf(v.likes));
				stats.addProperty("dislikeCount", String.valueOf(v.dislikes));
				stats.addProperty("favoriteCount", "0");
				item.add("statistics", stats);
			}
			items.add(item);
		}
		response.add("items", items);
		return response;
	}

	private static int maxResults(Map<String, String> query) {
		// Any value is taken, with no cap at 50 as the real API has.
		return Integer.parseInt(query.getOrDefault("maxResults", "5"));
	}

	private static int pageStart(Map<String, String> query) {
		String token = query.get("pageToken");
		if (token == null) return 0;
		// Tokens here are "page" plus the start offset, e.g. page5 for the second page of five,
		// where real tokens are opaque strings.
		if (!token.startsWith("page")) throw new IllegalArgumentException("Invalid pageToken");
		return Integer.parseInt(token.substring(4));
	}

	/** The matches on the requested page; adds nextPageToken while more remain, and pageInfo. */
	private static List<Video> page(List<Video> matches, Map<String, String> query, JsonObject response) {
		int start = Math.min(pageStart(query), matches.size());
		int end = Math.min(start + maxResults(query), matches.size());
		if (end < matches.size()) response.addProperty("nextPageToken", "page" + end);
		JsonObject pageInfo = new JsonObject();
		pageInfo.addProperty("totalResults", matches.size());
		pageInfo.addProperty("resultsPerPage", maxResults(query));
		response.add("pageInfo", pageInfo);
		return matches.subList(start, end);
	}

	private JsonObject snippet(Video v, boolean withCategory) {
		JsonObject high = new JsonObject();
		// Only the high thumbnail is given; the real API also lists default and medium sizes.
		high.addProperty("url", address + "/img/" + v.id + ".png");
		JsonObject thumbnails = new JsonObject();
		thumbnails.add("high", high);
		JsonObject snippet = new JsonObject();
		snippet.addProperty("publishedAt", publishedAt(v).toString());
		// Made from the channel name's letters, so it lacks the real 24-character form.
		snippet.addProperty("channelId", "UC" + v.channel.replaceAll("[^A-Za-z]", ""));
		snippet.addProperty("title", v.title);
		snippet.addProperty("description", v.description);
		snippet.add("thumbnails", thumbnails);
		snippet.addProperty("channelTitle", v.channel);
		if (withCategory) snippet.addProperty("categoryId", v.category);
		return snippet;
	}

	// ---- images ----

	/** A 16x16 PNG of one colour, picked from the image's name, so that different images differ. */
	private static byte[] placeholderPng(String path) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
