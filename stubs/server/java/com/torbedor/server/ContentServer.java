// Stands in for the comic content server: a small HTTP server on 127.0.0.1 answering from the sample books folder.
package com.torbedor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Data folder (setting cartoonreader.server.books, default stubs/server/books): one folder per book id holding
 * book.properties, cover.png and a folder per chapter id with its pages as index.png.
 * Every priced chapter answers unpaid with no balance, for every account, and every order of one is refused.
 * Port: setting cartoonreader.server.port (default 8765), or the one given to start(int) or main.
 */
public final class ContentServer {
    private static HttpServer server;
    private static final Map<String, Map<String, Object>> PROGRESS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("Content server on http://127.0.0.1:" + port + ", data " + dir().getAbsolutePath());
    }

    public static int start() throws IOException {
        return start(Integer.getInteger("cartoonreader.server.port", 8765));
    }

    /** Starts once (port 0 picks a free one); returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", ContentServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "content-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Chapter {
        int id;
        int price;
        String name;
        File[] pages;
    }

    private static final class Book {
        String id;
        final Properties p = new Properties();
        final List<Chapter> chapters = new ArrayList<>();

        String get(String key) {
            return p.getProperty(key, "");
        }

        Chapter chapter(String id) {
            for (Chapter c : chapters) {
                if (String.valueOf(c.id).equals(id)) {
                    return c;
                }
            }
            return null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = params(ex);
            r = route(ex.getRequestURI().getPath(), q, "http://" + ex.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static Reply route(String path, Map<String, String> q, String base) throws IOException {
        String usr = q.getOrDefault("usr", "");
        Book b = book(q.getOrDefault("book_id", q.get("bid")));
        Chapter c = b == null ? null : b.chapter(q.get("chapter_id"));
        switch (path) {
            case "/zybook3/u/p/api.php":
                return b == null || !"ComicChapter".equals(q.get("Act")) ? fail(404, "no such book") : chapterList(b, q);
            case "/trade/cartoon/order/fee":
            case "/trade/cartoon/order/buy":
                if (c == null) {
                    return fail(404, "no such chapter");
                }
                if ("true".equals(b.get("delisted"))) {
                    return fail(54000, "book delisted");
                }
                if (path.endsWith("buy") && status(c) > 1) {
                    return fail(50002, "余额不足，请先充值");
                }
                return json(obj("code", 0, "msg", "ok", "body", feeBody(b, c, usr, base)));
            case "/cartoon/chapter/head":
                return c == null || status(c) > 1 ? file(null, null) : json(header(b, c, usr, base));
            case "/cartoon/page":
                return c == null || status(c) > 1 ? file(null, null) : file(page(c, q.get("index")), "image/png");
            case "/drm/cartoon/token":
                return c == null || status(c) > 1 ? file(null, null) : json(obj("code", 0, "msg", "ok", "body", obj("token", b.id + "-" + c.id, "status", 0, "type", 0)));
            case "/cartoon/chapter/package":
                return c == null || status(c) > 1 ? file(null, null) : chapterPackage(b, c, usr, base);
            case "/zyapi/bookshelf/getCoverPic":
                b = book(q.get("bookId"));
                return file(b == null ? null : new File(dir(), b.id + "/cover.png"), "image/png");
            case "/postal/reading_progress/report":
                PROGRESS.put(q.get("user_name") + "|" + q.get("book_id"), obj("read_progress", q.get("read_progress"), "chapter_name", q.get("chapter_name")));
                return json(obj("code", 0, "msg", "ok"));
            case "/usercenter/cartoon/read/progress":
                return json(obj("code", 0, "msg", "ok", "body", PROGRESS.getOrDefault(usr + "|" + q.get("book_id"), obj())));
            case "/bookstore/cartoon/chapter/batch/price":
                return b == null ? fail(404, "no such book") : json(obj("code", 0, "msg", "ok", "body", obj("price", batchPrice(b, q))));
            case "/bookstore/cartoon/chapter/tail_recommend":
                if (b == null) {
                    return fail(404, "no such book");
                }
                String[] rec = b.get("recommend").split(":", 2);
                boolean section = "section".equals(rec[0]);
                return json(obj("code", 0, "msg", "ok", "body", obj("type", rec[0], "section_id", section ? rec[1] : "", "tag", section ? "" : rec[1])));
            case "/bookstore/cartoon/section/book":
            case "/bookstore/cartoon/tag/book":
                return bookList(path.contains("section") ? q.get("section_id") : q.get("tag"), path.contains("section"), q, base);
            case "/zybk/client/report":
                return report(q);
            case "/bookstore/cartoon/detail":
                return b == null ? file(null, null) : detail(b);
            case "/cartoon/shop":
                return c == null ? file(null, null) : shop(b, c, usr);
            default:
                return file(null, null);
        }
    }

    private static Reply chapterList(Book b, Map<String, String> q) {
        int version = num(b.get("version"), 0);
        boolean increment = num(q.get("vs"), 0) == version;
        int sid = num(q.get("sid"), 1);
        List<Object> chapters = new ArrayList<>();
        List<Object> free = new ArrayList<>();
        for (Chapter c : b.chapters) {
            if (c.price == 0) {
                free.add(c.id);
            }
            if (!increment || c.id >= sid) {
                chapters.add(obj("id", c.id, "chapterName", c.name, "size", c.pages.length));
            }
        }
        Map<String, Object> attr = obj("bookId", b.id, "bookName", b.get("name"), "totalcp", b.chapters.size(), "author", b.get("author"),
                "cs", "Y".equalsIgnoreCase(b.get("complete")) ? "Y" : "N", "version", version);
        return json(obj("attr", attr, "freecp", free, "chapters", chapters));
    }

    /** 0 free, 2 unpaid and the balance falls short: no account has a balance, and nothing is ever bought. */
    private static int status(Chapter c) {
        return c.price == 0 ? 0 : 2;
    }

    private static Map<String, Object> feeBody(Book b, Chapter c, String usr, String base) {
        int status = status(c);
        Map<String, Object> body = obj("book_id", Long.parseLong(b.id), "chapter_id", c.id, "chapter_name", c.name, "status", status,
                "price", c.price, "amount", 0, "voucher_amount", 0);
        body.put(status <= 1 ? "chapter_url" : "recharge_url", base + (status <= 1 ? "/cartoon/chapter/head?" : "/cartoon/shop?") + query(b, c, usr));
        return body;
    }

    private static String query(Book b, Chapter c, String usr) {
        return "book_id=" + b.id + "&chapter_id=" + c.id + "&usr=" + URLEncoder.encode(usr, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> header(Book b, Chapter c, String usr, String base) throws IOException {
        List<Object> pages = new ArrayList<>();
        for (File f : c.pages) {
            ByteBuffer ihdr = ByteBuffer.wrap(Arrays.copyOf(Files.readAllBytes(f.toPath()), 24));
            pages.add(obj("index", index(f), "type", f.getName(), "url", base + "/cartoon/page?" + query(b, c, usr) + "&index=" + index(f),
                    "width", ihdr.getInt(16), "height", ihdr.getInt(20), "size", f.length()));
        }
        // readType 1: pages one by one (the reader finds line mode itself); openType 1: the strip is the book's first mode
        return obj("bookID", b.id, "bookName", b.get("name"), "chapID", c.id, "chapName", c.name, "pageList", pages,
                "readType", 1, "openType", 1, "epubURL", base + "/cartoon/chapter/package?" + query(b, c, usr));
    }

    /** The chapter package: header.json and the pages named index.png, as the reader's JNI stand-in reads it. */
    private static Reply chapterPackage(Book b, Chapter c, String usr, String base) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("header.json"));
            zip.write(json(header(b, c, usr, base)).body);
            for (File f : c.pages) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static int batchPrice(Book b, Map<String, String> q) {
        int start = num(q.get("start"), 1);
        int left = num(q.get("size"), 1);
        int price = 0;
        for (Chapter c : b.chapters) {
            if (c.id >= start && left-- > 0 && status(c) > 1) {
                price += c.price;
            }
        }
        return price;
    }

    private static Reply bookList(String key, boolean section, Map<String, String> q, String base) {
        List<Book> found = new ArrayList<>();
        for (Book b : books()) {
            if (section ? b.get("section").equals(key) : Arrays.asList(b.get("tags").split(",")).contains(key)) {
                found.add(b);
            }
        }
        int size = Math.max(1, num(q.get("size"), 18));
        int page = Math.max(1, num(q.get("page"), 1));
        List<Object> list = new ArrayList<>();
        for (Book b : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
            list.add(obj("id", Long.parseLong(b.id), "name", b.get("name"), "pic", base + "/zyapi/bookshelf/getCoverPic?bookId=" + b.id,
                    "complete_state", "Y".equalsIgnoreCase(b.get("complete")) ? "y" : "n", "popularity", num(b.get("popularity"), 0),
                    "tags", Arrays.asList(b.get("tags").split(","))));
        }
        Map<String, Object> paging = obj("current_page", page, "total_page", (found.size() + size - 1) / size, "total_record", found.size(), "page_size", size);
        return json(obj("code", 0, "msg", "ok", "body", obj("list", list, "page", paging)));
    }

    private static Reply report(Map<String, String> q) {
        Book b = book(q.get("bid"));
        String name = q.getOrDefault("bname", b == null ? "" : b.get("name"));
        StringBuilder sb = new StringBuilder("<h3>举报</h3><p>《").append(esc(name)).append("》 ").append(esc(q.getOrDefault("cname", ""))).append("</p>");
        if (q.containsKey("reason")) {
            sb.append("<p>已收到举报：").append(esc(q.get("reason"))).append("</p>");
        } else {
            sb.append("<form method=\"post\">");
            for (String k : new String[]{"bid", "bname", "btype", "cid", "cname", "page"}) {
                sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(q.getOrDefault(k, ""))).append("\">");
            }
            for (String reason : new String[]{"色情低俗", "政治敏感", "侵权盗版", "其他"}) {
                sb.append("<p><label><input type=\"radio\" name=\"reason\" value=\"").append(reason).append("\">").append(reason).append("</label></p>");
            }
            sb.append("<button type=\"submit\">提交</button></form>");
        }
        return html("举报", sb.toString());
    }

    /** The book details page: cover, name, author, state, tags and the chapter list with prices. */
    private static Reply detail(Book b) {
        StringBuilder sb = new StringBuilder("<img src=\"/zyapi/bookshelf/getCoverPic?bookId=").append(b.id).append("\"><h3>")
                .append(esc(b.get("name"))).append("</h3><p>").append(esc(b.get("author"))).append(" · ")
                .append("Y".equalsIgnoreCase(b.get("complete")) ? "已完结" : "连载中").append(" · ").append(esc(b.get("tags"))).append("</p><ol>");
        for (Chapter c : b.chapters) {
            sb.append("<li>").append(esc(c.name)).append(c.price == 0 ? " 免费" : " " + c.price + " 漫币").append("</li>");
        }
        return html(b.get("name"), sb.append("</ol>").toString());
    }

    /** The chapter shop: its buttons speak to the reader through window.TorbeDorJS.do_command({Action, Data, Extend}). */
    private static Reply shop(Book b, Chapter c, String usr) {
        int status = status(c);
        int need = status > 1 ? c.price : 0;
        String body = "<h3>" + esc(b.get("name")) + " · " + esc(c.name) + "</h3>"
                + "<p>" + (status > 1 ? "价格：" + c.price + " 漫币" : "本章已可阅读") + "</p><p>余额：0 漫币 0 漫豆</p>"
                + "<p><label><input type=\"checkbox\" id=\"auto\" checked onchange=\"cmd('setAutoBuyConfig',{status:this.checked})\">自动购买下一章</label></p>"
                + "<p id=\"tip\"></p><button onclick=\"buy()\">购买本章</button> <button onclick=\"cmd('Login',{})\">登录</button>"
                + "<script>var need=" + need + ";\n"
                + "function cmd(a,d,e){window.TorbeDorJS.do_command(JSON.stringify({Action:a,Data:d,Extend:e||''}));}\n"
                + "function tip(t){document.getElementById('tip').textContent=t;}\n"
                + "function onAuto(v){document.getElementById('auto').checked=v;}\n"
                + "function onPaid(ok){if(ok)location.reload();else tip('充值未完成');}\n"
                + "function buy(){cmd('payButtonClick',{checkBoxStatus:document.getElementById('auto').checked});\n"
                + "cmd('BuryPoint',{bookInfo:JSON.stringify([{book_id:'" + b.id + "',chapter_id:'" + c.id + "'}])},'chapter_buy_click');\n"
                + "if(need>0){cmd('jumpToPayPage',{callbackName:'onPaid'},{needAmount:String(need)});return;}\n"
                + "fetch('/trade/cartoon/order/buy?" + query(b, c, usr) + "').then(function(r){return r.json();})"
                + ".then(function(j){if(j.code==0)cmd('chapterPaySuccess',{});else tip(j.msg);});}\n"
                + "cmd('getAutoBuyConfig',{callbackName:'onAuto'});</script>";
        return html("购买章节", body);
    }

    private static File dir() {
        return new File(System.getProperty("cartoonreader.server.books", "stubs/server/books"));
    }

    private static List<Book> books() {
        List<Book> list = new ArrayList<>();
        String[] ids = dir().list();
        Arrays.sort(ids == null ? new String[0] : ids);
        for (String id : ids == null ? new String[0] : ids) {
            Book b = book(id);
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    private static Book book(String id) {
        File props = new File(dir(), id + "/book.properties");
        if (id == null || !id.matches("\\d+") || !props.isFile()) {
            return null;
        }
        Book b = new Book();
        b.id = id;
        b.p.putAll(load(props));
        for (String key : b.p.stringPropertyNames()) {
            if (key.startsWith("chapter.")) {
                Chapter c = new Chapter();
                c.id = Integer.parseInt(key.substring(8));
                String[] v = b.get(key).split("\\|", 2);
                c.price = num(v[0], 0);
                c.name = v.length > 1 ? v[1] : "";
                File[] pages = new File(dir(), id + "/" + c.id).listFiles(f -> f.getName().matches("\\d+\\.png"));
                c.pages = pages == null ? new File[0] : pages;
                Arrays.sort(c.pages, Comparator.comparingInt(ContentServer::index));
                b.chapters.add(c);
            }
        }
        b.chapters.sort(Comparator.comparingInt(c -> c.id));
        return b;
    }

    private static int index(File page) {
        return Integer.parseInt(page.getName().substring(0, page.getName().indexOf('.')));
    }

    private static File page(Chapter c, String index) {
        for (File f : c.pages) {
            if (String.valueOf(index(f)).equals(index)) {
                return f;
            }
        }
        return null;
    }

    private static Properties load(File f) {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException ignored) {
        }
        return p;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Reply fail(int code, String msg) {
        return json(obj("code", code, "msg", msg));
    }

    /** 404 when f is null or missing. */
    private static Reply file(File f, String type) throws IOException {
        return f == null || !f.isFile() ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object v : (Collection<?>) o) {
                sb.append(sb.length() == 0 ? "[" : ",").append(toJson(v));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        if (o == null || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        sb.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
