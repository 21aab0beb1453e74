/*
 * Fetches text over HTTP GET and turns JSON bodies into the app's typed JSON classes with one
 * shared Gson instance. doGet first passes the URL through serverUrl, so setting the server system
 * property sends every request to another host while keeping the path and query. Both doGet and
 * parse report any failure as null: a network error, a non-200 status, a null body or malformed
 * JSON all look the same to the caller.
 */
package com.torvetra.tuber;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torvetra.tuber.json.JsonArtist;
import com.torvetra.tuber.json.JsonCategory;
import com.torvetra.tuber.json.JsonMovie;
import com.torvetra.tuber.json.JsonSearch;
import com.torvetra.tuber.json.JsonSong;
import com.torvetra.tuber.json.JsonVideo;
import com.torvetra.tuber.json.JsonVideoCategory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// HTTP通信とJSONの解析
public class HttpUtils {
	// 接続先を差し替える設定（例: http://127.0.0.1:8080）。設定時はURLのスキームとホストを置き換える
	public static final String SERVER_PROPERTY = "tuber.server";
	/**
	 * Timeout in milliseconds, applied separately to connecting and to each read, so a stalled
	 * server fails the request after 15 s of silence.
	 */
	private static final int TIMEOUT = 15000;
	private static final Gson gson = new Gson();

	/**
	 * GETでURLの内容を取得する
	 * @return 本文（UTF-8）。失敗時はnull
	 */
	public static String doGet(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// Any status other than 200 is treated as failure, redirects included, and the body is
			// not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The whole body is buffered and then decoded as UTF-8, whatever charset the response
			// declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	// 接続先の設定があれば、URLのスキームとホストをその値に置き換える
	private static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(server)) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return (path < 0) ? server : server + url.substring(path);
	}

	/**
	 * A null body from a failed doGet and unparsable JSON both give null, so every parseJson
	 * method can take doGet's result directly.
	 */
	private static <T> T parse(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static JsonArtist parseJsonArtist(String json) {
		return parse(json, JsonArtist.class);
	}

	public static JsonSong parseJsonSong(String json) {
		return parse(json, JsonSong.class);
	}

	public static JsonCategory parseJsonCategory(String json) {
		return parse(json, JsonCategory.class);
	}

	public static JsonMovie parseJsonMovie(String json) {
		return parse(json, JsonMovie.class);
	}

	public static JsonSearch parseJsonSearch(String json) {
		return parse(json, JsonSearch.class);
	}

	public static JsonVideo parseJsonVideo(String json) {
		return parse(json, JsonVideo.class);
	}

	public static JsonVideoCategory parseJsonVideoCategory(String json) {
		return parse(json, JsonVideoCategory.class);
	}
}
