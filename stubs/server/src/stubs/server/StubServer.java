// Stand-in for the maker's web server behind Setting.WebRoot, which cannot be had. A small HTTP server on loopback
// (the JDK's com.sun.net.httpserver) answering only the paths the app calls, each reply computed from the request
// and the small tables in stubs/server/data/ (cities, apps, sorts, keywords, songs, icons, styles, version); images, tones,
// lyrics and zips it links to are made in code under files/. Paths match case-insensitively ("Tools/" and "tools/"),
// and "//" is folded. Sign-in and coins always refuse. In a test: StubServer s = StubServer.start(0); WebRoot = s.url();
// ... s.stop(). By hand: java stubs.server.StubServer [port] [--city City:District] [--data dir].
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {
	/** The "city:district" that tools/getcity.aspx reports for every caller (system property). */
	public static final String CITY = "stubs.server.city";
	/** The newest version that tools/getnewversion.aspx reports, in place of data/version.txt (system property). */
	public static final String VERSION = "stubs.server.version";
	private final HttpServer server;
	private final ExecutorService pool;
	private final File data;

	private StubServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", this);
		server.start();
	}

	/** Starts on the loopback port (0 = a free one), reading data/ from stubs/server/data or -Dstubs.server.data. */
	public static StubServer start(int port) throws IOException {
		return start(port, null);
	}

	public static StubServer start(int port, File dataDir) throws IOException {
		if (dataDir == null) {
			dataDir = new File(System.getProperty("stubs.server.data", "stubs/server/data"));
			if (!dataDir.isDirectory())
				dataDir = new File("data");
		}
		if (!new File(dataDir, "apps.txt").isFile())
			throw new IOException("no stand-in data in " + dataDir.getAbsolutePath());
		return new StubServer(port, dataDir);
	}

	public int getPort() { return server.getAddress().getPort(); }

	/** The WebRoot to give the app: ends with "/". */
	public String url() { return "http://127.0.0.1:" + getPort() + "/"; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = 8080;
		File dir = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--city")) System.setProperty(CITY, args[++i]);
			else if (args[i].equals("--data")) dir = new File(args[++i]);
			else port = Integer.parseInt(args[i]);
		}
		System.out.println("Stand-in server at " + start(port, dir).url());
	}

	public void handle(HttpExchange x) throws IOException {
		String raw = x.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
		String path = raw.toLowerCase(Locale.ROOT);
		Map<String, String> p = params(x);
		String host = x.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
		try {
			if (path.startsWith("files/")) { file(x, raw.substring(6)); return; }
			// packages the app downloads to install (DecorCenter's theme centre, the Launcher's reinstall): a stand-in archive, not installable
			if (path.startsWith("resource/download/") && path.endsWith(".apk")) {
				send(x, "application/vnd.android.package-archive", zip("stand-in.txt",
						("Stand-in download of " + raw.substring(18) + " from the stub server; not an installable app.\n").getBytes(UTF_8)));
				return;
			}
			switch (path) {
			// the site's home page (browser window's default home, AdControl): links into the site
			case "home.aspx":
				page(x, "Home", "<h3>Home</h3><p><a href=\"" + base + "tools/appsframe.aspx\">Apps</a></p><form action=\"" + base
						+ "tools/geturl.aspx\"><input name=\"w\"><input type=\"submit\" value=\"Search\"></form>");
				return;
			case "tools/getweather.aspx": weather(x, p, base); return;
			case "tools/getcity.aspx": send(x, 200, "text/plain", System.getProperty(CITY, "Beijing:Chaoyang")); return;
			// the app's newest release (Setting.checkVersion compares it with its own)
			case "tools/getnewversion.aspx": send(x, 200, "text/plain", System.getProperty(VERSION, table("version.txt").get(0)[0].trim())); return;
			// sign-in and billing stand-ins: no account exists here, nothing is credited
			case "tools/findpassword.aspx": send(x, 200, "text/plain", "cmd:2"); return;
			// UserLogin/UserReg: a form without an account is malformed (cmd:0); else no such account (cmd:2), registration closed (cmd:3)
			case "tools/userlogin.aspx": case "tools/userreg.aspx":
				send(x, 200, "text/plain", p.getOrDefault("account", "").trim().isEmpty() ? "cmd:0" : path.contains("reg") ? "cmd:3" : "cmd:2");
				return;
			case "tools/addtask.aspx":
				xml(x, "<Task><FingerPrint>" + xe(p.get("FingerPrint")) + "</FingerPrint><success>refused</success><Modou>0</Modou></Task>");
				return;
			case "tools/getrecommendappslist.aspx": appList(x, p, base); return;
			case "tools/getrecommendappdetail.aspx": appDetail(x, p, base); return;
			case "tools/getsearchkeylist.aspx": keywords(x, p); return;
			case "tools/getsortedappslist.aspx": sorted(x, p); return;
			case "tools/appsframe.aspx": case "tools/geturl.aspx": appsPage(x, p.get("w"), base); return;
			case "tools/songsearch.aspx": case "tools/lrcsearch.aspx": songs(x, p, base, path.contains("lrc")); return;
			case "tools/searchpngicon.aspx": icons(x, p, base); return;
			case "tools/getclassicweather.aspx": case "tools/getclassiccalendar.aspx": case "tools/getclassicnotes.aspx":
			case "tools/getclassicalbum.aspx": case "tools/getclassicstyle.aspx":
				styles(x, path.substring(16, path.length() - 5), base);
				return;
			default: send(x, 404, "text/plain", "not served by the stand-in: " + raw);
			}
		} catch (RuntimeException e) {
			send(x, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- weather and place ----

	// cmd:[try=N|]week,url,state,wind,temp,Day|... three days from today; an unknown city gets no records
	private void weather(HttpExchange x, Map<String, String> p, String base) throws IOException {
		String[] c = city(p.get("city"));
		if ("1".equals(p.get("detail"))) {
			StringBuilder sb = new StringBuilder("<table>");
			for (String r : c == null ? new ArrayList<String>() : days(c, base)) {
				String[] f = r.split(",");
				sb.append("<tr><td>").append(xe(f[0])).append("</td><td>").append(xe(f[2])).append("</td><td>").append(xe(f[3]))
						.append("</td><td>").append(xe(f[4])).append(" °C</td></tr>");
			}
			page(x, "Weather " + (c == null ? "" : c[0]), c == null ? "<p>Unknown city.</p>" : sb + "</table>");
			return;
		}
		String t = p.get("try"), head = "cmd:" + (t == null || t.isEmpty() ? "" : "try=" + t);
		String recs = c == null ? "" : String.join("|", days(c, base));
		send(x, 200, "text/plain", recs.isEmpty() ? head : head.length() > 4 ? head + "|" + recs : head + recs);
	}

	private String[] city(String name) {
		if (name == null || name.trim().isEmpty())
			return null;
		String[] parts = name.split(":");
		for (int i = -1; i < parts.length; i++) {
			String n = (i < 0 ? name : parts[parts.length - 1 - i]).trim();
			for (String[] c : table("cities.txt"))
				if (c[0].equalsIgnoreCase(n) || (("," + c[1] + ",").toLowerCase().contains("," + n.toLowerCase() + ",") && !n.isEmpty()))
					return c;
		}
		// a district missing from the table, sent as "name:code" (the city list's weather code): the place whose code
		// shares the most leading digits with it, its city's, or else at least its province's (5)
		String code = parts[parts.length - 1].trim();
		if (!code.matches("\\d{9}"))
			return null;
		String[] near = null;
		int most = 4;
		for (String[] c : table("cities.txt"))
			for (String o : c[1].split(",")) {
				int k = 0;
				while (k < o.length() && k < code.length() && o.charAt(k) == code.charAt(k))
					k++;
				if (k > most) {
					most = k;
					near = c;
				}
			}
		return near;
	}

	private List<String> days(String[] c, String base) {
		List<String> out = new ArrayList<>();
		String[] states = c[2].split(","), flags = { "Today", "NextToday", "AfterToday" };
		int lo = Integer.parseInt(c[4].trim()), span = Integer.parseInt(c[5].trim()) - lo;
		for (int i = 0; i < 3; i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			long e = d.toEpochDay() + c[0].length();
			int a = lo + Math.floorMod(e * 7, Math.max(1, span / 2 + 1));
			out.add(d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + "（" + d.getMonthValue() + "/" + d.getDayOfMonth() + "）,"
					+ base + "Tools/GetWeather.aspx?detail=1&city=" + enc(c[0]) + "," + states[(int) (e % states.length)].trim() + ","
					+ c[3] + "," + a + "~" + (a + span / 2) + "," + flags[i]);
		}
		return out;
	}

	// ---- recommendation catalogue ----

	// no sort and no key: every group as <SortList> with up to pagesize apps; else the matching <App>s, paged
	private void appList(HttpExchange x, Map<String, String> p, String base) throws IOException {
		String sort = p.getOrDefault("sort", ""), key = p.getOrDefault("key", "").toLowerCase();
		int size = num(p.get("pagesize"), 20), page = Math.max(0, num(p.get("page"), 0));
		StringBuilder sb = new StringBuilder("<Apps>");
		if (sort.isEmpty() && key.isEmpty()) {
			Map<String, List<String[]>> groups = new LinkedHashMap<>();
			for (String[] a : table("apps.txt"))
				groups.computeIfAbsent(a[3], k -> new ArrayList<>()).add(a);
			for (Map.Entry<String, List<String[]>> g : groups.entrySet()) {
				sb.append("<SortList><SortName>").append(xe(g.getKey())).append("</SortName><AppList>");
				for (String[] a : g.getValue().subList(0, Math.min(size, g.getValue().size())))
					app(sb, a, base, false);
				sb.append("</AppList></SortList>");
			}
		} else {
			// the app in English mode asks with a group's English name (data/sorts.txt)
			String[] named = row("sorts.txt", 1, sort);
			String group = named == null ? sort : named[0];
			int n = 0;
			for (String[] a : table("apps.txt"))
				if ((sort.isEmpty() || a[3].equalsIgnoreCase(group))
						&& (key.isEmpty() || (a[0] + " " + a[2] + " " + a[3] + " " + a[4]).toLowerCase().contains(key))
						&& n++ >= page * size && n <= (page + 1) * size)
					app(sb, a, base, false);
		}
		xml(x, sb.append("</Apps>").toString());
	}

	private void appDetail(HttpExchange x, Map<String, String> p, String base) throws IOException {
		for (String[] a : table("apps.txt"))
			if (a[0].equalsIgnoreCase(p.getOrDefault("package", "")) || a[2].equalsIgnoreCase(p.getOrDefault("app", ""))) {
				StringBuilder sb = new StringBuilder();
				app(sb, a, base, true);
				xml(x, sb.toString());
				return;
			}
		send(x, 404, "text/plain", "no such app");
	}

	private void app(StringBuilder sb, String[] a, String base, boolean detail) {
		String f = base + "files/app/" + enc(a[0]), kb = a[6].trim();
		String size = kb.length() > 3 ? String.format(Locale.ROOT, "%.1f MB", Integer.parseInt(kb) / 1024.0) : kb + " KB";
		sb.append("<App>");
		tag(sb, "packagename", a[0]); tag(sb, "classname", a[1]); tag(sb, "title", a[2]); tag(sb, "tips", a[4]);
		tag(sb, "corns", a[5]); tag(sb, "filesize", size); tag(sb, "downurl", f + ".apk"); tag(sb, "iconurl", f + ".png");
		tag(sb, "formateddowncount", String.format(Locale.ROOT, "%,d", Long.parseLong(a[7].trim()))); tag(sb, "version", a[8]);
		if (detail) {
			tag(sb, "description", a[10]); tag(sb, "adinfo", a[11]); tag(sb, "orcode", f + "_qr.png");
			for (int i = 1; i <= 3; i++)
				tag(sb, "image", f + "_" + i + ".png");
		}
		sb.append("</App>");
	}

	private void keywords(HttpExchange x, Map<String, String> p) throws IOException {
		List<String[]> k = table("keywords.txt");
		StringBuilder sb = new StringBuilder("<keywords>");
		for (String[] w : k.subList(0, Math.min(k.size(), num(p.get("pagesize"), k.size()))))
			tag(sb, "keyword", w[0]);
		xml(x, sb.append("</keywords>").toString());
	}

	// the posted packages grouped by data/sorts.txt prefixes or the catalogue; the rest under 其他 ("other", skipped by the app)
	private void sorted(HttpExchange x, Map<String, String> p) throws IOException {
		Map<String, List<String>> groups = new LinkedHashMap<>();
		for (String pkg : p.getOrDefault("package", "").split(",")) {
			if (pkg.trim().isEmpty()) continue;
			String g = "其他";
			for (String[] s : table("sorts.txt"))
				for (String pre : s[2].split(","))
					if (g.equals("其他") && !pre.trim().isEmpty() && pkg.startsWith(pre.trim())) g = s[0];
			for (String[] a : table("apps.txt"))
				if (a[0].equals(pkg)) g = a[3];
			groups.computeIfAbsent(g, k -> new ArrayList<>()).add(pkg.trim());
		}
		StringBuilder sb = new StringBuilder("<sorts>");
		groups.forEach((g, l) -> sb.append("<sort name=\"").append(xe(g)).append("\">").append(xe(String.join(",", l))).append("</sort>"));
		xml(x, sb.append("</sorts>").toString());
	}

	// the web tab: the catalogue (or what matches w) as download links, with a search box
	private void appsPage(HttpExchange x, String w, String base) throws IOException {
		String key = w == null ? "" : w.toLowerCase();
		StringBuilder sb = new StringBuilder("<form action=\"" + base + "tools/geturl.aspx\"><input name=\"w\" value=\"" + xe(w) + "\"><input type=\"submit\" value=\"Search\"></form>");
		String group = null;
		for (String[] a : table("apps.txt"))
			if ((a[0] + " " + a[2] + " " + a[3] + " " + a[4]).toLowerCase().contains(key)) {
				if (!a[3].equals(group)) sb.append("<h4>").append(xe(group = a[3])).append("</h4>");
				String f = base + "files/app/" + enc(a[0]);
				sb.append("<p><img src=\"").append(f).append(".png\" width=\"36\"> <a href=\"").append(f).append(".apk\">")
						.append(xe(a[2])).append("</a> ").append(xe(a[4])).append("</p>");
			}
		page(x, key.isEmpty() ? "Apps" : "Apps: " + w, group == null ? sb + "<p>No apps match.</p>" : sb.toString());
	}

	// ---- galleries: each entry sets document.title to the cmd: its caller parses ----

	private void songs(HttpExchange x, Map<String, String> p, String base, boolean lrc) throws IOException {
		String n = p.getOrDefault("n", "").replace(' ', '+'), name;
		try {
			byte[] b = Base64.getMimeDecoder().decode(n);
			name = new String(b, Charset.isSupported("GBK") ? Charset.forName("GBK") : UTF_8).trim().toLowerCase();
		} catch (IllegalArgumentException e) {
			name = n.toLowerCase();
		}
		StringBuilder sb = new StringBuilder();
		for (String[] s : table("songs.txt"))
			if ((s[0] + " " + s[1]).toLowerCase().contains(name) || name.contains(s[0].toLowerCase())) {
				String f = base + "files/" + (lrc ? "lrc/" : "song/") + enc(s[0]) + (lrc ? ".lrc" : ".wav");
				entry(sb, lrc ? "cmd:" + f : "cmd:" + f + "," + s[0] + ".wav", s[0] + " - " + s[1], null);
			}
		page(x, lrc ? "Lyrics" : "Songs", sb.length() == 0 ? "<p>Nothing matches.</p>" : sb.toString());
	}

	private void icons(HttpExchange x, Map<String, String> p, String base) throws IOException {
		String w = p.getOrDefault("w", "").toLowerCase();
		StringBuilder sb = new StringBuilder("<form><input name=\"w\" value=\"" + xe(w) + "\"><input type=\"submit\" value=\"Search\"></form>");
		for (String[] i : table("icons.txt"))
			if (i[0].contains(w)) {
				String f = base + "files/icon/" + enc(i[0]) + ".png";
				entry(sb, "cmd:" + f, i[0], f);
			}
		page(x, "Icons", sb.toString());
	}

	private void styles(HttpExchange x, String kind, String base) throws IOException {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String[] s : table("styles.txt"))
			if (s[0].equals(kind)) {
				String img = base + "files/bg/" + kind + "/" + enc(s[1]) + ".png";
				String cmd = kind.equals("style") ? "cmd:" + base + "files/style/" + enc(s[1]) + ".zip|" + ++n + "|" + s[1]
						: "cmd:set" + kind + "bg:" + img + "|" + s[3];
				entry(sb, cmd, s[1], img);
			}
		page(x, "Styles", sb.toString());
	}

	private static void entry(StringBuilder sb, String cmd, String label, String img) {
		sb.append("<p><a href=\"#\" onclick=\"document.title='").append(xe(cmd.replace("\\", "\\\\").replace("'", "\\'")))
				.append("';return false;\">").append(img == null ? "" : "<img src=\"" + img + "\" width=\"96\"><br>").append(xe(label)).append("</a></p>");
	}

	// ---- files the replies point at, made from the tables ----

	private void file(HttpExchange x, String name) throws IOException {
		String[] f = name.split("/");
		String last = f[f.length - 1], stem = last.replaceFirst("\\.[^.]*$", "");
		String[] a = row("apps.txt", 0, last.replaceFirst("(_qr|_\\d)?\\.[^.]*$", ""));
		if (f[0].equals("icon") && row("icons.txt", 0, stem) != null) {
			int c = rgb(row("icons.txt", 0, stem)[1]);
			send(x, "image/png", png(72, 72, (px, py) -> { double r = Math.hypot(px - 35.5, py - 35.5);
				return r < 14 ? 0xFFFFFFFF : r < 30 ? 0xFF000000 | c : r < 34 ? 0xFF000000 | shade(c, 0.6) : 0; }));
		} else if (f[0].equals("app") && a != null) {
			int c = rgb(a[9]), h = a[0].hashCode();
			if (last.endsWith(".apk"))
				send(x, "application/vnd.android.package-archive", zip("stand-in.txt", ("Stand-in download of " + a[2] + " " + a[8]
						+ " (" + a[0] + ") from the stub server; not an installable app.\n").getBytes(UTF_8)));
			else if (last.endsWith("_qr.png"))
				send(x, "image/png", png(174, 174, (px, py) -> { int mx = px / 6 - 4, my = py / 6 - 4;
					if (mx < 0 || my < 0 || mx > 20 || my > 20) return 0xFFFFFFFF;
					int fx = mx < 7 ? mx : mx - 14, fy = my < 7 ? my : my - 14;
					boolean finder = fx >= 0 && fy >= 0 && fx < 7 && fy < 7 && !(mx > 13 && my > 13);
					boolean dark = finder ? Math.max(Math.abs(fx - 3), Math.abs(fy - 3)) != 2 : ((mx * 64 + my) * 0x9E3779B1 ^ h) * 0x85EBCA6B >>> 31 == 1;
					return dark ? 0xFF000000 : 0xFFFFFFFF; }));
			else if (last.matches(".*_\\d\\.png"))
				send(x, "image/png", png(120, 200, (px, py) -> py < 24 ? 0xFF000000 | c
						: py % 20 < 8 && px > 10 && px < 110 - (py * 7 + h) % 40 ? 0xFFB0B0B0 : 0xFFF8F8F8));
			else
				send(x, "image/png", png(72, 72, (px, py) -> px < 4 || py < 4 || px > 67 || py > 67 ? 0
						: 0xFF000000 | shade(c, 1 - py / 200.0)));
		} else if (f[0].equals("bg") && f.length == 3 && row("styles.txt", 1, stem) != null) {
			// a side-bar background with a darker edge; an album frame is see-through inside, where the photo shows
			int c = rgb(row("styles.txt", 1, stem)[2]);
			send(x, "image/png", png(240, 160, (px, py) -> py < 6 || py > 153 || px < 6 || px > 233 ? 0xFF000000 | shade(c, 0.5)
					: f[1].equals("album") ? 0 : 0xFF000000 | shade(c, 1.1 - py / 400.0)));
		} else if (f[0].equals("style") && row("styles.txt", 1, stem) != null) {
			int c = rgb(row("styles.txt", 1, stem)[2]);
			send(x, "application/zip", zip(stem + "/wndbg.png", png(64, 64, (px, py) -> 0xFF000000 | shade(c, 1 - py / 160.0))));
		} else if ((f[0].equals("song") || f[0].equals("lrc")) && row("songs.txt", 0, stem) != null) {
			String[] s = row("songs.txt", 0, stem), lines = s[2].split("/");
			if (f[0].equals("lrc")) {
				StringBuilder sb = new StringBuilder("[ti:" + s[0] + "]\n[ar:" + s[1] + "]\n");
				for (int i = 0; i < lines.length; i++)
					sb.append(String.format(Locale.ROOT, "[%02d:%02d.00]%s%n", i * 5 / 60, i * 5 % 60, lines[i]));
				send(x, "text/plain", sb.toString().getBytes(UTF_8));
			} else
				send(x, "audio/wav", wav(s[0]));
		} else
			send(x, 404, "text/plain", "no such file: " + name);
	}

	// a short tune, one note a letter of the title: 8 kHz, 8-bit mono
	private static byte[] wav(String title) {
		int rate = 8000, per = rate / 5, n = per * title.length();
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes(ISO_8859_1)).putInt(n);
		for (int i = 0; i < n; i++) {
			double fq = 220 * Math.pow(2, (title.charAt(i / per) % 12) / 12.0);
			b.put((byte) (128 + 50 * Math.sin(2 * Math.PI * fq * i / rate) * (1 - (i % per) / (double) per)));
		}
		return b.array();
	}

	private static byte[] png(int w, int h, IntBinaryOperator argb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = argb.applyAsInt(x, y);
				raw.write(c >> 16 & 255); raw.write(c >> 8 & 255); raw.write(c & 255); raw.write(c >>> 24);
			}
		}
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 6, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] d) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(d);
		out.writeBytes(ByteBuffer.allocate(4).putInt(d.length).array());
		out.writeBytes(type.getBytes(ISO_8859_1));
		out.writeBytes(d);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static byte[] zip(String entry, byte[] body) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry(entry));
			z.write(body);
		}
		return b.toByteArray();
	}

	private static int rgb(String hex) { return Integer.parseInt(hex.trim().substring(1), 16); }

	private static int shade(int c, double k) {
		int r = (int) Math.min(255, (c >> 16 & 255) * k), g = (int) Math.min(255, (c >> 8 & 255) * k), b = (int) Math.min(255, (c & 255) * k);
		return r << 16 | g << 8 | b;
	}

	// ---- tables, requests, replies ----

	private List<String[]> table(String name) {
		List<String[]> rows = new ArrayList<>();
		try {
			for (String l : Files.readAllLines(new File(data, name).toPath(), UTF_8))
				if (!l.trim().isEmpty() && !l.startsWith("#"))
					rows.add(l.split("\\|", -1));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	private String[] row(String table, int col, String value) {
		for (String[] r : table(table))
			if (r[col].trim().equalsIgnoreCase(value))
				return r;
		return null;
	}

	// query and form body together (WebControl posts the query as the body); names match in any case
	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String q = x.getRequestURI().getRawQuery(), body = new String(x.getRequestBody().readAllBytes(), UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0)
				p.putIfAbsent(URLDecoder.decode(s.substring(0, i), UTF_8), URLDecoder.decode(s.substring(i + 1), UTF_8));
		}
		return p;
	}

	private static int num(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	private static String enc(String s) { return URLEncoder.encode(s.trim(), UTF_8).replace("+", "%20"); }

	private static String xe(String s) {
		return s == null ? "" : s.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(xe(value)).append("</").append(name).append('>');
	}

	private static void xml(HttpExchange x, String body) throws IOException {
		send(x, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
	}

	private static void page(HttpExchange x, String title, String body) throws IOException {
		send(x, 200, "text/html", "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ xe(title) + "</title></head><body>" + body + "</body></html>");
	}

	private static void send(HttpExchange x, int code, String type, String body) throws IOException {
		send(x, code, type + "; charset=utf-8", body.getBytes(UTF_8));
	}

	private static void send(HttpExchange x, String type, byte[] body) throws IOException {
		send(x, 200, type, body);
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		try (OutputStream o = x.getResponseBody()) { o.write(body); }
	}
}
