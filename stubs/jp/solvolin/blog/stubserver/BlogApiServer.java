// Stand-in for the blog web API (the JSON endpoints and the OAuth authorize page the app calls),
// served on 127.0.0.1 with the JDK's HTTP server. Routing is by path only, so one server stands for
// every API host. Data lives in a BlogStore; answers are computed from it.
package jp.solvolin.blog.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BlogApiServer {
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public final BlogStore store = new BlogStore();
    /** HTTP 503 (maintenance) for upload/new, post/new and post/edit. */
    public volatile boolean maintenance;
    /** upload/new answers HTTP 200 with meta.status 507 and error "1004" (disk full). */
    public volatile boolean diskFull;
    /** The next authorize answer redirects without an access token. */
    public volatile boolean authorizeWithoutToken;
    private int failCount;
    private String failPath;
    private final HttpServer http;

    private BlogApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        store.origin = origin();
    }

    public static BlogApiServer start() throws IOException {
        return start(0);
    }

    public static BlogApiServer start(int port) throws IOException {
        BlogApiServer server = new BlogApiServer(port);
        server.http.start();
        return server;
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The next count API calls (to path, e.g. "/api/v1/blogs", or to any API path when null) answer HTTP 500. */
    public synchronized void failNext(String path, int count) {
        failPath = path;
        failCount = count;
    }

    private synchronized boolean takeFailure(String path) {
        if (failCount <= 0 || (failPath != null && !failPath.equals(path)))
            return false;
        failCount--;
        return true;
    }

    public static void main(String[] args) throws IOException {
        BlogApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
        server.store.seedDemo();
        System.out.println("blog API stand-in at " + server.origin() + " (token: " + server.store.issueToken() + ")");
    }

    private static final class Answer extends RuntimeException {
        final int http, status;
        final String code;

        Answer(int http, int status, String msg, String code) {
            super(msg, null, false, false);
            this.http = http;
            this.status = status;
            this.code = code;
        }
    }

    private static Answer fail(int status, String msg) {
        return new Answer(200, status, msg, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/o_auth2/authorize")) {
                authorize(ex);
            } else if (path.startsWith("/uploads/")) {
                upload(ex, path);
            } else if (path.startsWith("/api/v1/")) {
                Map<String, String> p = decode(ex.getRequestURI().getRawQuery());
                if (ex.getRequestMethod().equals("POST"))
                    p.putAll(decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                JsonObject json = new JsonObject();
                JsonArray errors = new JsonArray();
                int http = 200, status = 200;
                String msg = "OK";
                try {
                    if (takeFailure(path))
                        throw new Answer(500, 500, "Internal Server Error", null);
                    synchronized (store) {
                        json.add("response", api(ex.getRequestMethod() + " " + path.substring(7), p));
                    }
                } catch (Answer a) {
                    http = a.http;
                    status = a.status;
                    msg = a.getMessage();
                    if (a.code != null) {
                        JsonObject error = new JsonObject();
                        error.addProperty("code", a.code);
                        errors.add(error);
                    }
                }
                JsonObject meta = new JsonObject();
                meta.addProperty("status", status);
                meta.addProperty("msg", msg);
                json.add("meta", meta);
                json.add("errors", errors);
                send(ex, http, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void authorize(HttpExchange ex) throws IOException {
        // Redirects at once with a new token: there is no login, every parameter but redirect_url
        // is ignored, and a state value is not echoed back, although OAuth 2.0 requires the
        // authorization endpoint to return it.
        String redirect = decode(ex.getRequestURI().getRawQuery()).get("redirect_url");
        if (redirect == null) {
            send(ex, 400, "text/plain", "redirect_url is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fragment;
        if (authorizeWithoutToken) {
            authorizeWithoutToken = false;
            fragment = "#error=access_denied";
        } else {
            fragment = "#access_token=" + store.issueToken() + "&token_type=bearer";
        }
        ex.getResponseHeaders().set("Location", redirect + fragment);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private void upload(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        synchronized (store) {
            for (BlogStore.Upload u : store.uploads) {
                if (parts.length == 4 && u.id.equals(parts[2])) {
                    send(ex, 200, String.valueOf(java.net.URLConnection.guessContentTypeFromName(u.filename)), u.bytes);
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty())
            return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty())
            throw fail(400, key + " is required");
        return value;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int offset = Math.max(0, intParam(p, "offset", 0));
        int limit = intParam(p, "limit", list.size());
        return new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + Math.max(0, limit))));
    }

    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    /** One API call (method and path after /api/v1) on the locked store; an Answer ends it with an error. */
    private JsonElement api(String call, Map<String, String> p) {
        if (!store.tokens.contains(p.get("access_token")))
            throw new Answer(401, 401, "invalid access_token", null);
        switch (call) {
            case "GET /info": {
                Map<String, String> limit = Map.of("limit", p.getOrDefault("limit", ""));
                return object("info_list", page(store.infos, limit), "notice_list", page(store.notices, limit));
            }
            case "GET /blogs": {
                for (BlogStore.Blog b : store.blogs) {
                    b.articleCount = String.valueOf(store.articlesOf(b.id).size());
                    b.commentCount = String.valueOf(store.commentsOf(b.id, null).size());
                }
                return object("blog_list", store.blogs);
            }
            case "POST /mobile_device/register": {
                BlogStore.Device d = store.devices.computeIfAbsent(need(p, "device_token"), t -> new BlogStore.Device());
                d.token = p.get("device_token");
                d.os = p.get("os");
                d.announce = "allow".equals(p.get("announce"));
                d.allSubscribe = "allow".equals(p.get("all_subscribe"));
                if (d.allSubscribe)
                    for (BlogStore.Blog b : store.blogs)
                        d.blogIds.add(b.id);
                return object("announce", d.announce);
            }
            case "GET /mobile_device/register":
                return object("announce", device(p).announce);
            case "POST /mobile_device/refresh_token": {
                BlogStore.Device d = store.devices.remove(p.get("old_device_token"));
                if (d == null) {
                    d = new BlogStore.Device();
                    d.announce = true;
                }
                d.token = need(p, "device_token");
                d.os = p.get("os");
                store.devices.put(d.token, d);
                return object("announce", d.announce);
            }
            case "POST /mobile_device/unregister":
                store.devices.remove(need(p, "device_token"));
                return object();
            case "GET /mobile_device/subscribe": {
                BlogStore.Device d = store.devices.get(need(p, "device_token"));
                List<JsonObject> state = new ArrayList<>();
                if (d != null)
                    for (String id : d.blogIds)
                        state.add(object("blog_id", id));
                return object("subscriber", d != null, "state", state);
            }
        }
        BlogStore.Blog blog = store.blog(need(p, "blog_id"));
        if (blog == null)
            throw fail(404, "unknown blog_id");
        switch (call) {
            case "POST /mobile_device/subscribe":
                device(p).blogIds.add(blog.id);
                return object("announce", device(p).announce);
            case "POST /mobile_device/unsubscribe":
                device(p).blogIds.remove(blog.id);
                return object("announce", device(p).announce);
            case "GET /category/list": {
                List<BlogStore.Category> list = store.categoriesOf(blog.id);
                String defaultName = null;
                for (BlogStore.Category c : list) {
                    int count = 0;
                    for (BlogStore.Article a : store.articlesOf(blog.id))
                        if (c.id.equals(a.categoryId))
                            count++;
                    c.articleCount = String.valueOf(count);
                    if (c.id.equals(blog.defaultCategoryId))
                        defaultName = c.name;
                }
                return object("default_category_id", blog.defaultCategoryId, "default_category_name", defaultName,
                        "category_list", list);
            }
            case "POST /category/new": {
                if (store.categoriesOf(blog.id).size() >= store.maxCategories)
                    throw new Answer(200, 400, "too many categories", "1009");
                return object("id", store.addCategory(blog.id, need(p, "name")).id);
            }
            case "POST /category/edit": {
                BlogStore.Category c = category(blog, p);
                c.name = need(p, "name");
                return object("id", c.id);
            }
            case "POST /category/delete": {
                BlogStore.Category c = category(blog, p);
                store.categories.remove(c);
                return object("id", c.id);
            }
            case "GET /comment/list": {
                String isWait = p.get("is_wait");
                List<BlogStore.Comment> list = store.commentsOf(blog.id, isWait == null ? null : isWait.equals("1"));
                Comparator<BlogStore.Comment> order = Comparator.comparing((BlogStore.Comment c) -> c.createstamp)
                        .thenComparing(c -> Integer.parseInt(c.id));
                list.sort("ASC".equalsIgnoreCase(p.get("order_by_date")) ? order : order.reversed());
                list = page(list, p);
                for (BlogStore.Comment c : list) {
                    BlogStore.Article a = store.article(c.articleId);
                    c.articleSubject = a == null ? "" : a.subject;
                    c.articlePageUrl = a == null ? "" : pageUrl(blog, a);
                }
                return object("is_wait", isWait, "comment_list", list);
            }
            case "POST /comment/new": {
                BlogStore.Article a = store.article(need(p, "article_id"));
                if (a == null || !a.blogId.equals(blog.id))
                    throw fail(404, "unknown article_id");
                BlogStore.Comment c = store.addComment(blog.id, a.id, p.get("writer"), need(p, "body"), false);
                c.homepage = p.getOrDefault("homepage", "");
                c.email = p.getOrDefault("email", "");
                return object("id", c.id);
            }
            case "POST /comment/delete":
                return commentAction(blog, p, false, true);
            case "POST /comment/permit":
                return commentAction(blog, p, true, false);
            case "POST /comment/permit/delete":
                return commentAction(blog, p, true, true);
            case "POST /upload/new": {
                if (maintenance)
                    throw new Answer(503, 503, "maintenance", null);
                byte[] bytes = Base64.getMimeDecoder().decode(need(p, "media"));
                if (diskFull || blog.totalUploadSize + bytes.length > blog.uploadLimitSize)
                    throw new Answer(200, 507, "disk full", "1004");
                BlogStore.Upload u = new BlogStore.Upload();
                u.id = store.nextId();
                u.blogId = blog.id;
                u.filename = need(p, "filename");
                u.title = p.get("title");
                u.bytes = bytes;
                store.uploads.add(u);
                blog.totalUploadSize += bytes.length;
                String url = origin() + "/uploads/" + u.id + "/" + u.filename;
                return object("id", u.id, "url", url, "page_url_thumbnail", origin() + "/uploads/" + u.id + "/s_" + u.filename,
                        "filename", u.filename);
            }
            case "GET /post/list": {
                List<BlogStore.Article> list = store.articlesOf(blog.id);
                Comparator<BlogStore.Article> order = Comparator.comparing((BlogStore.Article a) -> a.createstamp)
                        .thenComparing(a -> Integer.parseInt(a.id));
                list.sort("ASC".equalsIgnoreCase(p.get("order_by_date")) ? order : order.reversed());
                return object("post_list", page(list, p));
            }
            case "POST /post/new":
            case "POST /post/edit": {
                if (maintenance)
                    throw new Answer(503, 503, "maintenance", null);
                BlogStore.Article a;
                if (call.endsWith("new")) {
                    a = store.addArticle(blog.id, "", "");
                } else {
                    a = store.article(need(p, "id"));
                    if (a == null || !a.blogId.equals(blog.id))
                        throw fail(404, "unknown id");
                    a.timestamp = BlogStore.now();
                }
                a.subject = p.getOrDefault("subject", a.subject);
                a.body = p.getOrDefault("body", a.body);
                a.bodyMore = p.getOrDefault("body_more", a.bodyMore);
                a.excerpt = p.getOrDefault("excerpt", a.excerpt);
                a.keywords = p.getOrDefault("keywords", a.keywords);
                a.categoryId = p.getOrDefault("category_id", a.categoryId);
                a.genreId = p.getOrDefault("genre_id", a.genreId);
                if (p.get("createstamp") != null && !p.get("createstamp").isEmpty())
                    a.createstamp = p.get("createstamp").replace('T', ' ');
                a.dispFlag = p.getOrDefault("disp_flag", a.dispFlag);
                a.postTwitter = p.getOrDefault("post_twitter", a.postTwitter);
                a.postFacebook = p.getOrDefault("post_facebook", a.postFacebook);
                return object("id", a.id, "page_url", pageUrl(blog, a));
            }
            case "POST /post/delete": {
                BlogStore.Article a = store.article(need(p, "id"));
                if (a == null || !a.blogId.equals(blog.id))
                    throw fail(404, "unknown id");
                store.articles.remove(a);
                store.comments.removeIf(c -> c.articleId.equals(a.id));
                return object("id", a.id);
            }
            case "GET /settings/list": {
                JsonObject o = GSON.toJsonTree(blog.settings).getAsJsonObject();
                o.addProperty("title", blog.title);
                o.addProperty("description", blog.description);
                o.addProperty("nickname", blog.nickname);
                o.addProperty("cache_width_thumbnail", blog.cacheWidthThumbnail);
                if ("1".equals(p.get("need_blog_category"))) {
                    List<JsonObject> list = new ArrayList<>();
                    store.blogCategories.forEach((id, name) -> list.add(object("id", id, "name", name)));
                    o.add("blog_category_list", GSON.toJsonTree(list));
                }
                return o;
            }
            case "POST /settings/edit": {
                for (Map.Entry<String, String> e : p.entrySet()) {
                    switch (e.getKey()) {
                        case "title": blog.title = e.getValue(); break;
                        case "description": blog.description = e.getValue(); break;
                        case "nickname": blog.nickname = e.getValue(); break;
                        case "cache_width_thumbnail": blog.cacheWidthThumbnail = e.getValue(); break;
                        case "post_twitter": blog.postTwitter = e.getValue(); break;
                        case "post_facebook": blog.postFacebook = e.getValue(); break;
                        case "blog_category_id":
                        case "accept_comment":
                        case "accept_tb": blog.settings.put(e.getKey(), e.getValue()); break;
                    }
                }
                return object();
            }
        }
        throw new Answer(404, 404, "no such API", null);
    }

    private String pageUrl(BlogStore.Blog blog, BlogStore.Article a) {
        return blog.pageUrl + "article/" + a.id + ".html";
    }

    private BlogStore.Device device(Map<String, String> p) {
        BlogStore.Device d = store.devices.get(need(p, "device_token"));
        if (d == null)
            throw fail(404, "unknown device_token");
        return d;
    }

    private BlogStore.Category category(BlogStore.Blog blog, Map<String, String> p) {
        String id = need(p, "id");
        for (BlogStore.Category c : store.categoriesOf(blog.id))
            if (c.id.equals(id))
                return c;
        throw fail(404, "unknown category id");
    }

    /** comment/delete, /permit, /permit/delete: acts on the listed comments that are (not) waiting. */
    private JsonObject commentAction(BlogStore.Blog blog, Map<String, String> p, boolean waiting, boolean delete) {
        int done = 0, error = 0;
        for (String id : need(p, "id").split(",")) {
            BlogStore.Comment found = null;
            for (BlogStore.Comment c : store.commentsOf(blog.id, waiting))
                if (c.id.equals(id))
                    found = c;
            if (found == null) {
                error++;
            } else {
                done++;
                if (delete)
                    store.comments.remove(found);
                else
                    found.waiting = false;
            }
        }
        return object("done_count", done, "error_count", error);
    }
}
