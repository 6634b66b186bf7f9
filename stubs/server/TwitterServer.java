// Stand-in for the short-message service that the app's OAuth 1.0a calls (signpost) and status calls (twitter4j) reach:
// a JDK-only HTTP server on 127.0.0.1. It knows one app (consumer key and secret) and one account, which approves every
// authorisation at once; it checks the signatures and tokens, keeps the tweets that arrive and looks the account up.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterServer {

	/** A tweet that arrived: its text and the image sent with it (null when none). */
	public static class Tweet {
		public final String text;
		public final byte[] media;

		Tweet(String text, byte[] media) {
			this.text = text;
			this.media = media;
		}
	}

	static final long USER_ID = 1000;
	static final String SCREEN_NAME = "cocina_demo";

	private final HttpServer http;
	private final String consumerKey, consumerSecret;
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>(); // token -> secret, callback, verifier
	private final Map<String, String> accessTokens = new HashMap<String, String>(); // token -> secret
	private final SecureRandom random = new SecureRandom();
	public final List<Tweet> tweets = Collections.synchronizedList(new ArrayList<Tweet>());

	/** Starts on 127.0.0.1 (port 0 = any free port) for the app with that consumer key and secret. */
	public static TwitterServer start(int port, String consumerKey, String consumerSecret) throws IOException {
		return new TwitterServer(port, consumerKey, consumerSecret);
	}

	private TwitterServer(int port, String consumerKey, String consumerSecret) throws IOException {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				TwitterServer.this.handle(ex);
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			RecipesServer.parseForm(ex.getRequestURI().getRawQuery(), p);
			if (path.equals("/oauth/authorize")) {
				// The account approves at once: back to the app's callback with the verifier.
				String[] req = requestTokens.get(p.get("oauth_token"));
				if (req == null) {
					RecipesServer.send(ex, 401, "text/plain", "unknown token".getBytes(RecipesServer.UTF8));
					return;
				}
				req[2] = token();
				ex.getResponseHeaders().set("Location", req[1] + "?oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + req[2]);
				ex.sendResponseHeaders(302, -1);
				ex.close();
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> signed = new HashMap<String, String>(p);
			if (type != null && type.startsWith("multipart/form-data")) {
				RecipesServer.parseMultipart(body, type, p, files); // the parts are not signed
			} else {
				RecipesServer.parseForm(new String(body, RecipesServer.UTF8), p);
				signed = p;
			}
			Map<String, String> oauth = new HashMap<String, String>();
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
			while (m.find()) {
				oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
			String token = oauth.get("oauth_token");
			String[] req = requestTokens.get(token);
			String secret = path.equals("/oauth/request_token") ? "" : path.equals("/oauth/access_token") ? (req != null ? req[0] : null) : accessTokens.get(token);
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + path;
			// Only the consumer key, the token secret and the signature are checked here;
			// oauth_timestamp and oauth_nonce are accepted as sent, unlike the Twitter API, which
			// rejects a timestamp too far from its own clock.
			if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || secret == null || !signature(ex.getRequestMethod(), url, signed, oauth, secret).equals(oauth.get("oauth_signature"))) {
				RecipesServer.send(ex, 401, "application/json", "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you\"}]}".getBytes(RecipesServer.UTF8));
				return;
			}
			String reply;
			if (path.equals("/oauth/request_token")) {
				String t = token(), s = token();
				requestTokens.put(t, new String[] {s, oauth.get("oauth_callback"), null});
				reply = "oauth_token=" + t + "&oauth_token_secret=" + s + "&oauth_callback_confirmed=true";
			} else if (path.equals("/oauth/access_token")) {
				if (req[2] == null || !req[2].equals(oauth.get("oauth_verifier"))) {
					RecipesServer.send(ex, 401, "text/plain", "wrong verifier".getBytes(RecipesServer.UTF8));
					return;
				}
				requestTokens.remove(token);
				String t = USER_ID + "-" + token(), s = token();
				accessTokens.put(t, s);
				reply = "oauth_token=" + t + "&oauth_token_secret=" + s + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME;
			} else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
				tweets.add(new Tweet(p.get("status"), files.get("media[]")));
				// The tweet id is the count of tweets kept so far (1, 2, 3 and so on), not a
				// Twitter id, and the reply carries only id, text, created_at and user, where
				// Twitter sends a full tweet object.
				reply = "{\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size() + "\",\"text\":\"" + json(p.get("status")) + "\",\"created_at\":\"" + date() + "\",\"user\":" + user() + "}";
			} else if (path.equals("/1.1/users/show.json") && (String.valueOf(USER_ID).equals(p.get("user_id")) || SCREEN_NAME.equals(p.get("screen_name")))) {
				reply = user();
			} else {
				RecipesServer.send(ex, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}".getBytes(RecipesServer.UTF8));
				return;
			}
			RecipesServer.send(ex, 200, reply.startsWith("{") ? "application/json;charset=utf-8" : "text/plain", reply.getBytes(RecipesServer.UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			RecipesServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(RecipesServer.UTF8));
		}
	}

	/** OAuth 1.0a HMAC-SHA1 over the method, the URL and the sorted query, form and oauth parameters. */
	private String signature(String method, String url, Map<String, String> params, Map<String, String> oauth, String tokenSecret) throws Exception {
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (Map<String, String> from : Arrays.asList(params, oauth)) {
			for (Map.Entry<String, String> e : from.entrySet()) {
				if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
					all.put(enc(e.getKey()), enc(e.getValue()));
				}
			}
		}
		StringBuilder norm = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			norm.append(norm.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(RecipesServer.UTF8), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal((method + "&" + enc(url) + "&" + enc(norm.toString())).getBytes(RecipesServer.UTF8)));
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private String user() {
		// created_at is the time of each request rather than a fixed creation date as Twitter
		// gives, and the object has none of Twitter's other user fields.
		return "{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"name\":\"Cocina Demo\",\"screen_name\":\"" + SCREEN_NAME + "\",\"created_at\":\"" + date() + "\"}";
	}

	private static String date() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		}
		return sb.toString();
	}
}
