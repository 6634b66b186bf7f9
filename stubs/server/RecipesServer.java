// Replacement of the recipes web service that WSManager calls: a JDK-only HTTP server on 127.0.0.1 serving the data in recipes.txt from memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipesServer {

	static final String API_KEY = "YOUR_API_KEY";
	static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;
	/** Lookup tables in the order they are synced. */
	static final String[] TABLES = {"Ingredientes", "Platos", "Ambientes", "Estilos", "Cocineros", "Programas", "Tiempos"};
	static final String[] LEVELS = {"", "bajo", "medio", "alto"};

	static class Recipe {
		int id, version, ingrediente, plato, tiempo, dificultad, precio, personas, cocinero, programa;
		String owner, titulo, ambientes, estilos, imagen, video, preparacion, trucos;
		List<String> ingredientes = new ArrayList<String>();
		Map<String, Integer> ratings = new LinkedHashMap<String, Integer>();
		List<String[]> comments = new ArrayList<String[]>(); // mail, date, text
	}

	static class User {
		String mail, pass, nick, foto;
		Set<Integer> favoritos = new LinkedHashSet<Integer>();
	}

	private final HttpServer http;
	private final File dir;
	private final Map<String, TreeMap<Integer, String>> tables = new HashMap<String, TreeMap<Integer, String>>();
	private final TreeMap<Integer, Recipe> recipes = new TreeMap<Integer, Recipe>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // name under /images/ -> bytes
	private int paramsVersion, lastId, lastVersion;

	public static void main(String[] args) throws IOException {
		RecipesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/server"));
		System.out.println("http://127.0.0.1:" + s.getPort());
	}

	/** Starts on 127.0.0.1 (port 0 = any free port) with the data in stubs/server of the working directory. */
	public static RecipesServer start(int port) throws IOException {
		return start(port, new File("stubs/server"));
	}

	public static RecipesServer start(int port, File dir) throws IOException {
		return new RecipesServer(port, dir);
	}

	private RecipesServer(int port, File dir) throws IOException {
		this.dir = dir;
		for (String t : TABLES) {
			tables.put(t, new TreeMap<Integer, String>());
		}
		load(new File(dir, "recipes.txt"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				RecipesServer.this.handle(ex);
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void load(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), UTF8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("params")) {
				paramsVersion = num(f[1]);
			} else if (f[0].equals("user")) {
				User u = new User();
				u.mail = f[1];
				u.pass = f[2];
				u.nick = f[3];
				u.foto = f[4];
				for (String id : f[5].split(",")) {
					if (!id.isEmpty()) {
						u.favoritos.add(num(id));
					}
				}
				users.put(u.mail, u);
			} else if (f[0].equals("receta")) {
				Recipe r = new Recipe();
				r.id = num(f[1]);
				r.version = num(f[2]);
				r.owner = f[3];
				r.titulo = f[4];
				r.ingrediente = num(f[5]);
				r.plato = num(f[6]);
				r.tiempo = num(f[7]);
				r.dificultad = num(f[8]);
				r.precio = num(f[9]);
				r.personas = num(f[10]);
				r.ambientes = f[11];
				r.estilos = f[12];
				r.cocinero = num(f[13]);
				r.programa = num(f[14]);
				r.imagen = f[15];
				r.video = f[16];
				r.ingredientes.addAll(Arrays.asList(f[17].split(";")));
				r.preparacion = f[18];
				r.trucos = f[19];
				recipes.put(r.id, r);
				lastId = Math.max(lastId, r.id);
				lastVersion = Math.max(lastVersion, r.version);
			} else if (f[0].equals("rating")) {
				recipes.get(num(f[1])).ratings.put(f[2], num(f[3]));
			} else if (f[0].equals("comment")) {
				recipes.get(num(f[1])).comments.add(new String[] {f[2], f[3], f[4]});
			} else {
				tables.get(f[0]).put(num(f[1]), f[2]);
			}
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, p, files);
			} else {
				parseForm(new String(body, LATIN1), p);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			String path = ex.getRequestURI().getPath();
			String reply;
			if (path.startsWith("/images/")) {
				byte[] img = image(path.substring(8));
				send(ex, img != null ? 200 : 404, img != null ? (path.endsWith(".png") ? "image/png" : "image/jpeg") : "text/plain", img != null ? img : "not found".getBytes(UTF8));
				return;
			} else if (path.equals("/api/android-items")) {
				reply = p.containsKey("id") ? detail(recipes.get(num(p.get("id"))), base) : featured(base);
			} else if (path.equals("/api/android-sync")) {
				reply = sync(p, base);
			} else if (path.equals("/api/android-sync-parameters")) {
				reply = syncParams(p);
			} else if (path.equals("/api/android-app-login")) {
				reply = login(p);
			} else if (path.equals("/api/android-register")) {
				reply = register(p, files);
			} else if (path.equals("/api/android-add-recipe")) {
				reply = addRecipe(p, files);
			} else if (path.equals("/api/android-delete-recipe")) {
				reply = deleteRecipe(p);
			} else if (path.equals("/api/android-add-comment")) {
				reply = addComment(p);
			} else if (path.equals("/api/android-add-rating")) {
				reply = addRating(p);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				return;
			}
			send(ex, 200, reply.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8", reply.getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	// ---- requests

	static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: text parts go to p (UTF-8), parts with a filename to files. */
	static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, LATIN1).split(Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
			if (!name.find()) {
				continue;
			}
			String data = part.substring(end + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			if (part.substring(0, end).contains("filename=")) {
				files.put(name.group(1), data.getBytes(LATIN1));
			} else {
				p.put(name.group(1), new String(data.getBytes(LATIN1), UTF8));
			}
		}
	}

	// ---- endpoints

	private String featured(String base) {
		List<Recipe> list = new ArrayList<Recipe>();
		for (Recipe r : recipes.values()) {
			if (r.owner.equals("0")) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<Recipe>() {
			@Override
			public int compare(Recipe a, Recipe b) {
				return b.version - a.version;
			}
		});
		StringBuilder sb = new StringBuilder("<recipes_list>");
		for (Recipe r : list) {
			xml(sb, r, base, "tricks");
		}
		return sb.append("</recipes_list>").toString();
	}

	private String detail(Recipe r, String base) {
		StringBuilder sb = new StringBuilder("<recipes_list>");
		if (r != null) {
			xml(sb, r, base, "tips");
		}
		return sb.append("</recipes_list>").toString();
	}

	/** count=1: how many recipes are newer than v; count=0: also the SQL that stores them. */
	private String sync(Map<String, String> p, String base) {
		int v = num(p.get("v"));
		List<Recipe> newer = new ArrayList<Recipe>();
		for (Recipe r : recipes.values()) {
			if (r.version > v) {
				newer.add(r);
			}
		}
		StringBuilder sb = new StringBuilder("result=ok\nversion=" + lastVersion + "\n");
		if (newer.isEmpty()) {
			return sb.toString();
		}
		sb.append("hay una nueva version\ncount=" + newer.size() + "\n");
		if ("1".equals(p.get("count"))) {
			return sb.toString();
		}
		sb.append("BEGIN TRANSACTION;\n");
		for (Recipe r : newer) {
			User u = users.get(r.owner);
			sb.append("INSERT OR REPLACE INTO Recetas (pk_receta, titulo, valoracion, usuario, version, tipo_plato, ingredientes, tiempo, dificultad, ambiente, tipo_cocina_estilo, cocinero, programa) VALUES (")
				.append(r.id + ", " + q(r.titulo) + ", " + evaluation(r) + ", " + q(u != null ? u.nick : "0") + ", " + r.version + ", " + r.plato + ", ")
				.append(q("#" + r.ingrediente + "#") + ", " + q("" + r.tiempo) + ", " + q("" + r.dificultad) + ", " + q(r.ambientes) + ", " + q(r.estilos) + ", ")
				.append((r.cocinero > 0 ? "" + r.cocinero : "NULL") + ", " + (r.programa > 0 ? "" + r.programa : "NULL") + ");\n");
			String img = base + "/images/" + r.imagen;
			boolean video = !r.video.isEmpty();
			sb.append("INSERT OR REPLACE INTO Link_receta (pk_receta, nombre_foto, tipo_media, thumb_url) VALUES (" + r.id + ", " + q(img) + ", "
				+ q(video ? "2" : "1") + ", " + q(video ? base + "/videos/" + r.video : img) + ");\n");
		}
		return sb.append("COMMIT;").toString();
	}

	/** One statement a line; a request that already has the current version gets no block. */
	private String syncParams(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("result=ok\nversion=" + paramsVersion + "\n");
		if (num(p.get("v")) == paramsVersion) {
			return sb.toString();
		}
		sb.append("BEGIN TRANSACTION;\n");
		for (String t : TABLES) {
			String pk = "pk_" + t.substring(0, t.length() - 1).toLowerCase();
			for (Map.Entry<Integer, String> e : tables.get(t).entrySet()) {
				sb.append("INSERT OR REPLACE INTO " + t + " (" + pk + ", " + (t.equals("Tiempos") ? "definicion" : "nombre") + ") VALUES (" + e.getKey() + ", " + q(e.getValue()) + ");\n");
			}
		}
		return sb.append("COMMIT;").toString();
	}

	/** Login, and adding favourites: the ids in "recipes" join the user's favourites. */
	private String login(Map<String, String> p) {
		User u = users.get(p.get("user"));
		if (u == null || !u.pass.equals(p.get("password"))) {
			return "result=KO&error=login error";
		}
		for (String id : str(p.get("recipes")).split(",")) {
			if (recipes.containsKey(num(id))) {
				u.favoritos.add(num(id));
			}
		}
		List<String> favs = new ArrayList<String>(), own = new ArrayList<String>(), commented = new ArrayList<String>();
		for (Integer id : u.favoritos) {
			if (recipes.containsKey(id)) {
				favs.add("" + id);
			}
		}
		for (Recipe r : recipes.values()) {
			if (r.owner.equals(u.mail)) {
				own.add("" + r.id);
			}
			for (String[] c : r.comments) {
				if (c[0].equals(u.mail) && !commented.contains("" + r.id)) {
					commented.add("" + r.id);
				}
			}
		}
		return "result=OK&recipes=" + String.join(",", favs) + ",#,," + String.join(",", own) + "&commented=" + String.join(",", commented)
			+ "&nick=" + u.nick + "&url=/images/" + u.foto;
	}

	private String register(Map<String, String> p, Map<String, byte[]> files) {
		String mail = str(p.get("user"));
		if (!md5(mail).equals(p.get("key"))) {
			return error("clave no valida");
		} else if (mail.isEmpty() || str(p.get("pass")).isEmpty() || str(p.get("nick")).isEmpty()) {
			return error("faltan datos");
		} else if (users.containsKey(mail)) {
			return error("el usuario ya existe");
		}
		User u = new User();
		u.mail = mail;
		u.pass = md5(p.get("pass"));
		u.nick = p.get("nick");
		u.foto = "user.png";
		if (files.containsKey("foto")) {
			u.foto = "users/" + md5(mail) + ".jpg";
			uploads.put(u.foto, files.get("foto"));
		}
		users.put(mail, u);
		return "result=ok\n";
	}

	private String addRecipe(Map<String, String> p, Map<String, byte[]> files) {
		User u = user(p);
		if (u == null) {
			return error("usuario no valido");
		} else if (str(p.get("nombre")).trim().isEmpty()) {
			return error("falta el nombre");
		}
		Recipe r = new Recipe();
		r.id = ++lastId;
		r.version = ++lastVersion;
		r.owner = u.mail;
		r.titulo = p.get("nombre").trim();
		r.preparacion = str(p.get("preparacion"));
		r.trucos = "";
		r.ingrediente = pk("Ingredientes", p.get("ingrediente"));
		r.plato = pk("Platos", p.get("plato"));
		r.tiempo = num(p.get("tiempo"));
		r.dificultad = num(p.get("dificultad"));
		r.precio = num(p.get("precio"));
		r.personas = num(p.get("comensales"));
		r.ambientes = "";
		r.estilos = "";
		r.video = "";
		for (int i = 0; p.containsKey("ingredientes[" + i + "]"); i++) {
			r.ingredientes.add(p.get("ingredientes[" + i + "]"));
		}
		r.imagen = "receta.png";
		if (files.containsKey("foto")) {
			r.imagen = "recipes/" + r.id + ".jpg";
			uploads.put(r.imagen, files.get("foto"));
		}
		recipes.put(r.id, r);
		return "result=ok\nid=" + r.id;
	}

	private String deleteRecipe(Map<String, String> p) {
		User u = user(p);
		int id = num(p.get("id"));
		if (u == null) {
			return error("usuario no valido");
		} else if ("favorite".equals(p.get("type"))) {
			u.favoritos.remove(id);
		} else if ("own".equals(p.get("type"))) {
			if (recipes.containsKey(id) && !recipes.get(id).owner.equals(u.mail)) {
				return error("la receta es de otro usuario");
			}
			recipes.remove(id);
		} else {
			return error("tipo no valido");
		}
		return "result=ok\n";
	}

	private String addComment(Map<String, String> p) {
		User u = user(p);
		Recipe r = recipes.get(num(p.get("id")));
		String msg = u == null ? "usuario no valido" : r == null ? "receta no encontrada" : str(p.get("comment")).trim().isEmpty() ? "comentario vacio" : null;
		if (msg != null) {
			return "result=error&msg=" + msg + "\n";
		}
		r.comments.add(new String[] {u.mail, new SimpleDateFormat("d/M/yyyy").format(new Date()), p.get("comment")});
		return "result=ok";
	}

	private String addRating(Map<String, String> p) {
		User u = user(p);
		Recipe r = recipes.get(num(p.get("id")));
		int rating = num(p.get("rating"));
		String msg = u == null ? "usuario no valido" : r == null ? "receta no encontrada" : rating < 0 || rating > 5 ? "valoracion no valida" : null;
		if (msg != null) {
			return "result=error&msg=" + msg;
		}
		r.ratings.put(u.mail, rating);
		return "result=ok";
	}

	private byte[] image(String name) throws IOException {
		File f = new File(new File(dir, "images"), name);
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		return !name.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---- helpers

	/** A recipe as parseRecetas / parseOneReceta read it: code first, then the fields. */
	private void xml(StringBuilder sb, Recipe r, String base, String tipsTag) {
		User owner = users.get(r.owner);
		sb.append("<recipe>");
		tag(sb, "code", r.id);
		tag(sb, "version", r.version);
		tag(sb, "title", r.titulo);
		tag(sb, "link", base + "/api/android-items?id=" + r.id);
		if (owner == null) {
			tag(sb, "author", "0");
		}
		tag(sb, "author_user", owner != null ? owner.nick : "0");
		tag(sb, "price", level(r.precio));
		tag(sb, "evaluation", evaluation(r));
		tag(sb, "evaluation_number", r.ratings.size());
		tag(sb, "principal_ingredient", names("Ingredientes", "" + r.ingrediente));
		tag(sb, "dish_type", names("Platos", "" + r.plato));
		tag(sb, "style", names("Estilos", r.estilos));
		tag(sb, "ambient", names("Ambientes", r.ambientes));
		tag(sb, "time", names("Tiempos", "" + r.tiempo));
		tag(sb, "difficulty", level(r.dificultad));
		tag(sb, "persons", r.personas);
		tag(sb, "thumbnail", base + "/images/" + r.imagen);
		if (!r.video.isEmpty()) {
			tag(sb, "urlMP4", base + "/videos/" + r.video);
		}
		sb.append("<ingredients>");
		for (String i : r.ingredientes) {
			tag(sb, "ingredient", i);
		}
		sb.append("</ingredients>");
		tag(sb, "preparation", r.preparacion);
		tag(sb, tipsTag, r.trucos);
		sb.append("<commentaries>");
		for (String[] c : r.comments) {
			User u = users.get(c[0]);
			Integer rating = r.ratings.get(c[0]);
			sb.append("<commentary>");
			tag(sb, "author_comm", u != null ? u.nick : c[0]);
			tag(sb, "date_comm", c[1]);
			tag(sb, "valoration_comm", rating != null ? "" + rating : "");
			tag(sb, "comm", c[2]);
			sb.append("</commentary>");
		}
		sb.append("</commentaries></recipe>");
	}

	private static void tag(StringBuilder sb, String name, Object value) {
		sb.append("<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** SQL string literal: quotes doubled, line breaks made spaces (the app splits statements at ";\n"). */
	private static String q(String s) {
		return "'" + s.replace("'", "''").replace('\r', ' ').replace('\n', ' ') + "'";
	}

	private static float evaluation(Recipe r) {
		int sum = 0;
		for (int v : r.ratings.values()) {
			sum += v;
		}
		return r.ratings.isEmpty() ? 0f : Math.round(10f * sum / r.ratings.size()) / 10f;
	}

	private static String level(int i) {
		return i >= 1 && i <= 3 ? LEVELS[i] : "";
	}

	/** Names of the comma-separated pks in table t, joined by ", ". */
	private String names(String t, String pks) {
		List<String> out = new ArrayList<String>();
		for (String pk : pks.split(",")) {
			if (tables.get(t).containsKey(num(pk))) {
				out.add(tables.get(t).get(num(pk)));
			}
		}
		return String.join(", ", out);
	}

	private int pk(String t, String name) {
		for (Map.Entry<Integer, String> e : tables.get(t).entrySet()) {
			if (e.getValue().equalsIgnoreCase(str(name).trim())) {
				return e.getKey();
			}
		}
		return 0;
	}

	/** The user whose key is md5(mail + API_KEY), or null. */
	private User user(Map<String, String> p) {
		User u = users.get(p.get("user"));
		return u != null && md5(u.mail + API_KEY).equals(p.get("key")) ? u : null;
	}

	private static String error(String msg) {
		return "result=error\nmsg=" + msg;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
