// Stand-in for the blog web API: the in-memory data of the stand-in server (BlogApiServer).
// One user; every answer of the server is computed from this state. Field names are turned into
// the JSON names by Gson's LOWER_CASE_WITH_UNDERSCORES policy; transient fields stay out of JSON.
package jp.solvolin.blog.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BlogStore {

    public static final class Blog {
        public String id, title, description = "", nickname = "", type, pageUrl, sortNo;
        public int stop, enableTwitter, enableFacebook, enableStorageUpgrade;
        public long uploadLimitSize = 100L * 1024 * 1024, totalUploadSize;
        public String postTwitter = "0", postFacebook = "0", convertBreaks = "1", cacheWidthThumbnail = "200";
        /** Computed when the blog list is answered. */
        String articleCount, commentCount;
        /** The id of the default article category (category list), may be null. */
        public transient String defaultCategoryId;
        /** The remaining settings/list values (accept_comment, blog_category_id, ...). */
        public transient Map<String, String> settings = new LinkedHashMap<>();
    }

    public static final class Category {
        public String id, name, sortNumber;
        String articleCount;
        public transient String blogId;
    }

    public static final class Article {
        public String id, subject, body, bodyMore = "", dispFlag = "1", acceptTb = "1", acceptComment = "1";
        public String convertBreaks = "1", categoryId = "", createstamp, timestamp;
        public transient String blogId, excerpt, keywords, genreId, postTwitter, postFacebook;
    }

    public static final class Comment {
        public String id, writer, articleId, ip = "127.0.0.1", homepage = "", email = "", body, createstamp;
        String articleSubject, articlePageUrl;
        public transient String blogId;
        public transient boolean waiting;
    }

    public static final class Upload {
        public String id, filename;
        public transient String blogId, title;
        public transient byte[] bytes;
    }

    public static final class InfoItem {
        public String subject, pageUrl, createstamp;
    }

    public static final class Device {
        public String token, os;
        public boolean announce, allSubscribe;
        /** Blogs whose comment notifications this device subscribes to. */
        public final Set<String> blogIds = new LinkedHashSet<>();
    }

    public final Set<String> tokens = new LinkedHashSet<>();
    public final List<Blog> blogs = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Upload> uploads = new ArrayList<>();
    public final List<InfoItem> notices = new ArrayList<>();
    public final List<InfoItem> infos = new ArrayList<>();
    /** The service's blog genres offered by settings/list (id to name). */
    public final Map<String, String> blogCategories = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** category/new fails with error "1009" when a blog already has this many categories. */
    public int maxCategories = 100;
    /** Prefix of blog and article page URLs (the server sets its origin). */
    String origin = "http://127.0.0.1";
    private int lastId;

    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new access token of the user, as the authorize redirect issues it. */
    public synchronized String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    /** Makes every issued token unknown (an expired login). */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    public synchronized Blog addBlog(String title, boolean shared, boolean stopped) {
        Blog b = new Blog();
        b.id = nextId();
        b.title = title;
        b.type = shared ? "share" : "owner";
        b.stop = stopped ? 1 : 0;
        b.sortNo = String.valueOf(blogs.size() + 1);
        b.pageUrl = origin + "/blog/" + b.id + "/";
        String[] defaults = {"index_page_cnt", "10", "alert_email", "", "accept_comment", "1",
                "category_page_sort", "DESC", "bookmark_service", "0", "upload_detail_page", "0",
                "archives_page_sort", "DESC", "category_page_cnt", "10", "archives_page_cnt", "10",
                "accept_tb", "1", "alert_comment", "0", "blog_category_id", "", "alert_tb", "0"};
        for (int i = 0; i < defaults.length; i += 2)
            b.settings.put(defaults[i], defaults[i + 1]);
        blogs.add(b);
        return b;
    }

    public synchronized Category addCategory(String blogId, String name) {
        Category c = new Category();
        c.id = nextId();
        c.blogId = blogId;
        c.name = name;
        c.sortNumber = String.valueOf(categoriesOf(blogId).size() + 1);
        categories.add(c);
        return c;
    }

    public synchronized Article addArticle(String blogId, String subject, String body) {
        Article a = new Article();
        a.id = nextId();
        a.blogId = blogId;
        a.subject = subject;
        a.body = body;
        a.createstamp = a.timestamp = now();
        articles.add(a);
        return a;
    }

    public synchronized Comment addComment(String blogId, String articleId, String writer, String body, boolean waiting) {
        Comment c = new Comment();
        c.id = nextId();
        c.blogId = blogId;
        c.articleId = articleId;
        c.writer = writer;
        c.body = body;
        c.waiting = waiting;
        c.createstamp = now();
        comments.add(c);
        return c;
    }

    public synchronized InfoItem addNotice(String subject, String pageUrl) {
        return addItem(notices, subject, pageUrl);
    }

    public synchronized InfoItem addInfo(String subject, String pageUrl) {
        return addItem(infos, subject, pageUrl);
    }

    private static InfoItem addItem(List<InfoItem> list, String subject, String pageUrl) {
        InfoItem item = new InfoItem();
        item.subject = subject;
        item.pageUrl = pageUrl;
        item.createstamp = now();
        list.add(0, item);
        return item;
    }

    public synchronized Blog blog(String id) {
        for (Blog b : blogs)
            if (b.id.equals(id))
                return b;
        return null;
    }

    public synchronized Article article(String id) {
        for (Article a : articles)
            if (a.id.equals(id))
                return a;
        return null;
    }

    public synchronized List<Category> categoriesOf(String blogId) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories)
            if (c.blogId.equals(blogId))
                list.add(c);
        return list;
    }

    public synchronized List<Article> articlesOf(String blogId) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles)
            if (a.blogId.equals(blogId))
                list.add(a);
        return list;
    }

    /** Comments of a blog; waiting null means both approved and waiting ones. */
    public synchronized List<Comment> commentsOf(String blogId, Boolean waiting) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments)
            if (c.blogId.equals(blogId) && (waiting == null || c.waiting == waiting))
                list.add(c);
        return list;
    }

    /** A small data set for manual runs and the start: two blogs with articles, comments, categories, a notice. */
    public synchronized void seedDemo() {
        blogCategories.put("1", "日記");
        blogCategories.put("2", "旅行");
        Blog own = addBlog("はじめてのブログ", false, false);
        own.nickname = "ブロガー";
        own.description = "日々のできごと";
        Category cat = addCategory(own.id, "日記");
        own.defaultCategoryId = cat.id;
        addCategory(own.id, "写真");
        Article first = addArticle(own.id, "最初の記事", "<p>ブログをはじめました。</p>");
        first.categoryId = cat.id;
        addArticle(own.id, "二つ目の記事", "<p>今日は晴れでした。</p>");
        addComment(own.id, first.id, "読者", "おめでとうございます", false);
        addComment(own.id, first.id, "通りすがり", "はじめまして", true);
        addBlog("みんなのブログ", true, false);
        addNotice("メンテナンスのお知らせ", origin + "/info/1");
    }
}
