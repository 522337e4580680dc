/*
 * Stand-in for the app's content server (the addresses in com.ixdarix.ixdarix.Network.NetworkAddress),
 * which cannot be had here. It listens on a free port of 127.0.0.1 and answers every address from
 * the data files in stubs/contentserver/data: the event, talk, audio and centre lists in the asked
 * language, the banner list, the bookstore's ranking, category and book lists (books.xml,
 * categories.xml), recommendations, ratings kept per device and book, and the files under
 * data/files (covers, previews and book packages zipped from their folder).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentServer {

	/** The system property NetworkAddress takes its base address from. */
	public static final String PROPERTY = "ixdarix.server";

	/** The data folder, relative to the project folder unless the property "contentserver.data" names another. */
	static final File DATA = new File(System.getProperty("contentserver.data", "stubs/contentserver/data"));

	private static HttpServer server;
	private static int port;
	/** Ratings given, by device id and book key. */
	private static final Map<String, String> ratings = new HashMap<String, String>();

	/**
	 * Starts the server unless it is running, on the port it had before (a free one the first time),
	 * sets PROPERTY to its address ("http://127.0.0.1:port/") and returns the port.
	 */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			port = server.getAddress().getPort();
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						serve(exchange);
					} catch (Exception e) {
						e.printStackTrace();
						reply(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
					} finally {
						exchange.close();
					}
				}
			});
			server.start();
		}
		System.setProperty(PROPERTY, "http://127.0.0.1:" + port + "/");
		return port;
	}

	/** Takes the server down: connections to its port are refused until start() is called again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		String self = "http://" + (exchange.getRequestHeaders().getFirst("Host") != null
				? exchange.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port) + "/";
		String lang = "zh".equals(params.get("lang")) ? "zh" : "en";

		if (path.equals("/information") || path.equals("/rain") || path.equals("/water") || path.equals("/global")) {
			json(exchange, path.substring(1) + "_" + lang + ".json", self);
		} else if (path.equals("/store/adbanner")) {
			json(exchange, "adbanner.json", self);
		} else if (path.equals("/store/register")) {
			text(exchange, "register success");
		} else if (path.equals("/store/ranking")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> book : books(self)) {
				// type 0 asks for the free books and magazines, type 1 for the paid books
				if (book.get("BookClass").equals("paidbook") == "1".equals(params.get("type"))) {
					list.add(book);
				}
			}
			Collections.sort(list, (a, b) -> Integer.parseInt(b.get("DownloadCount")) - Integer.parseInt(a.get("DownloadCount")));
			bookReply(exchange, window(list, params));
		} else if (path.equals("/store/category")) {
			categoryReply(exchange, self);
		} else if (path.equals("/store/booklist")) {
			String keyword = "3".equals(params.get("type")) ? params.getOrDefault("keyword", "").toLowerCase() : null;
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> book : books(self)) {
				if (matches(params.get("category"), book.get("Category")) && matches(params.get("publisher"), book.get("Company"))
						&& matches(params.get("author"), book.get("Author"))
						&& (keyword == null || (book.get("Name") + "\n" + book.get("Author") + "\n" + book.get("Company") + "\n"
								+ book.get("Desc")).toLowerCase().contains(keyword))) {
					list.add(book);
				}
			}
			bookReply(exchange, window(list, params));
		} else if (path.equals("/store/recommend")) {
			// the other books of the asked book's category
			List<Map<String, String>> all = books(self), list = new ArrayList<Map<String, String>>();
			Map<String, String> asked = find(all, params.get("bookid"));
			for (Map<String, String> book : all) {
				if (asked != null && book != asked && book.get("Category").equals(asked.get("Category"))) {
					list.add(book);
				}
			}
			bookReply(exchange, list);
		} else if (path.equals("/store/getrating")) {
			String rating = ratings.get(params.get("UDID") + "/" + params.get("bookid"));
			text(exchange, "<rating>" + (rating != null ? rating : "0") + "</rating>");
		} else if (path.equals("/store/rating")) {
			String key = params.get("UDID") + "/" + params.get("bookid");
			if (find(books(self), params.get("bookid")) == null || params.get("rating") == null) {
				text(exchange, "rating fail");
			} else if (ratings.containsKey(key)) {
				text(exchange, "already rate");
			} else {
				ratings.put(key, params.get("rating"));
				text(exchange, "rating success");
			}
		} else if (path.equals("/store/download")) {
			// path is a book's BaseURL (an address on this server, or a folder under data/files)
			String folder = params.get("path") == null ? "" : params.get("path");
			if (folder.startsWith("http")) {
				folder = new URI(folder).getPath();
			}
			file(exchange, folder.replaceFirst("^/?(files/)?", "") + "/" + params.get("file"));
		} else if (path.startsWith("/files/")) {
			file(exchange, path.substring("/files/".length()));
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The query's and the form body's parameters, decoded as UTF-8. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static boolean matches(String asked, String value) {
		return asked == null || asked.equals("ALL") || asked.equals(value);
	}

	/** The ranks from startrank up to (not including) endrank. */
	private static List<Map<String, String>> window(List<Map<String, String>> list, Map<String, String> params) {
		int start = Math.min(list.size(), Math.max(0, Integer.parseInt(params.getOrDefault("startrank", "0"))));
		int end = Math.min(list.size(), Integer.parseInt(params.getOrDefault("endrank", "" + list.size())));
		return start < end ? list.subList(start, end) : new ArrayList<Map<String, String>>();
	}

	private static Map<String, String> find(List<Map<String, String>> books, String key) {
		for (Map<String, String> book : books) {
			if (book.get("BookKey").equals(key)) {
				return book;
			}
		}
		return null;
	}

	/** The elements named tag in a data file, each as its child elements' names and texts. */
	private static List<Map<String, String>> records(String file, String tag, String self) throws Exception {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA, file))
				.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					record.put(child.getNodeName(), child.getTextContent().trim().replace("{server}", self));
				}
			}
			records.add(record);
		}
		return records;
	}

	private static List<Map<String, String>> books(String self) throws Exception {
		return records("books.xml", "Book", self);
	}

	private static void bookReply(HttpExchange exchange, List<Map<String, String>> books) throws IOException {
		xml(exchange, "Books", "Book", books);
	}

	private static void categoryReply(HttpExchange exchange, String self) throws Exception {
		List<Map<String, String>> books = books(self), categories = records("categories.xml", "Category", self);
		for (Map<String, String> category : categories) {
			int count = 0;
			for (Map<String, String> book : books) {
				if (book.get("Category").equals(category.get("Key"))) {
					count++;
				}
			}
			category.put("BookNumber", "" + count);
		}
		xml(exchange, "Categories", "Category", categories);
	}

	private static void xml(HttpExchange exchange, String root, String tag, List<Map<String, String>> records) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n");
		for (Map<String, String> record : records) {
			xml.append("\t<").append(tag).append(">\n");
			for (Map.Entry<String, String> field : record.entrySet()) {
				xml.append("\t\t<").append(field.getKey()).append('>')
						.append(field.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(field.getKey()).append(">\n");
			}
			xml.append("\t</").append(tag).append(">\n");
		}
		xml.append("</").append(root).append(">\n");
		reply(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange exchange, String file, String self) throws IOException {
		String json = new String(Files.readAllBytes(new File(DATA, file).toPath()), StandardCharsets.UTF_8);
		reply(exchange, 200, "application/json; charset=utf-8", json.replace("{server}", self).getBytes(StandardCharsets.UTF_8));
	}

	private static void text(HttpExchange exchange, String text) throws IOException {
		reply(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A file under data/files; "X.zip" with no such file is the folder X beside it, zipped. 404 when
	 * neither is there or the name leads out of data/files.
	 */
	private static void file(HttpExchange exchange, String name) throws IOException {
		File root = new File(DATA, "files").getCanonicalFile();
		File file = new File(root, name).getCanonicalFile();
		File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
		if (!file.getPath().startsWith(root.getPath() + File.separator)) {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (file.isFile()) {
			reply(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
			reply(exchange, 200, "application/zip", zip(folder));
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The folder as a zip whose entries start with the folder's name: every directory first (a
	 * parent before its children), then the files, those in a Thumb folder last.
	 */
	private static byte[] zip(File folder) throws IOException {
		List<String> dirs = new ArrayList<String>(), files = new ArrayList<String>(), thumbs = new ArrayList<String>();
		list(folder, folder.getName() + "/", dirs, files, thumbs);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String dir : dirs) {
			zip.putNextEntry(new ZipEntry(dir));
			zip.closeEntry();
		}
		files.addAll(thumbs);
		for (String file : files) {
			zip.putNextEntry(new ZipEntry(file));
			zip.write(Files.readAllBytes(new File(folder.getParentFile(), file).toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void list(File dir, String name, List<String> dirs, List<String> files, List<String> thumbs) {
		dirs.add(name);
		File[] children = dir.listFiles();
		java.util.Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				list(child, name + child.getName() + "/", dirs, files, thumbs);
			} else {
				(name.contains("/Thumb/") ? thumbs : files).add(name + child.getName());
			}
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
