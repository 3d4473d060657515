/*
 * Stand-in for the three sites that the library searches: the Rakuten Books API
 * (app.rakuten.co.jp), calil.jp and www.books.or.jp, which can't be reached here. The library
 * reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); it answers as
 * the site that the Host header names, in the form that site's module reads, from the books in
 * stubs/book/books.tsv. It checks no Rakuten application ID.
 * By hand, from the project's root: java stubs/book/BookSites.java 8080
 */
package book;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BookSites {

    private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");

    //books.tsvの列
    private static final int ISBN = 0, TITLE = 1, AUTHOR = 2, SERIES = 3, PUBLISHER = 4, DATE = 5, PAGES = 6, SITES = 7;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in sites on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        List<String[]> books = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "book", "books.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                books.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, books));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> books) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String type = "text/html; charset=UTF-8";
        String body = null;
        if (host.equals("app.rakuten.co.jp") && path.equals("/services/api/BooksBook/Search/20170404")) {
            Map<String, String> params = params(query, StandardCharsets.UTF_8);
            type = "application/xml; charset=UTF-8";
            body = rakuten(find(books, "R", params.get("title"), params.get("author"), params.get("isbn")));
        } else if (host.equals("calil.jp") && path.equals("/search")) {
            // "title:TITLE", "author:AUTHOR" or "title:TITLE+AUTHOR"
            String q = params(query, StandardCharsets.UTF_8).getOrDefault("q", "");
            String[] words = q.startsWith("title:") ? q.substring(6).split("\\+", 2) : new String[0];
            String author = q.startsWith("author:") ? q.substring(7) : words.length > 1 ? words[1] : null;
            body = calilList(find(books, "C", words.length > 0 ? words[0] : null, author, null));
        } else if (host.equals("calil.jp") && path.startsWith("/book/")) {
            List<String[]> hits = find(books, "C", null, null, path.substring(6));
            body = hits.isEmpty() ? null : calilBook(hits.get(0));
        } else if (host.equals("www.books.or.jp") && path.equals("/ResultList.aspx")) {
            Map<String, String> params = params(query, SHIFT_JIS);
            body = booksList(find(books, "B", params.get("title"), params.get("writer"), params.get("isbn")));
        } else if (host.equals("www.books.or.jp") && path.equals("/BookDetail.aspx")) {
            List<String[]> hits = find(books, "B", null, null, params(query, StandardCharsets.UTF_8).get("IdString"));
            body = hits.isEmpty() ? null : booksDetail(hits.get(0));
        }
        byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String query, Charset charset) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], charset) : "");
            }
        }
        return params;
    }

    /**
     * The books that the site carries and that match every criterion given: title and author
     * contain the words, the ISBN is equal.
     */
    private static List<String[]> find(List<String[]> books, String site, String title, String author, String isbn) {
        List<String[]> hits = new ArrayList<>();
        for (String[] book : books) {
            if (book[SITES].contains(site)
                    && (title == null || book[TITLE].contains(title))
                    && (author == null || book[AUTHOR].contains(author))
                    && (isbn == null || isbn.isEmpty() || book[ISBN].equals(isbn))) {
                hits.add(book);
            }
        }
        return hits;
    }

    private static String rakuten(List<String[]> hits) {
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><count>");
        builder.append(hits.size()).append("</count><Items>");
        for (String[] book : hits) {
            String[] date = book[DATE].split("-");
            builder.append("<Item><title>").append(book[TITLE]).append("</title>")
                    .append("<author>").append(book[AUTHOR]).append("</author>")
                    .append("<seriesName>").append(book[SERIES]).append("</seriesName>")
                    .append("<publisherName>").append(book[PUBLISHER]).append("</publisherName>")
                    .append("<isbn>").append(book[ISBN]).append("</isbn>")
                    .append("<salesDate>").append(date[0]).append("年").append(date[1]).append("月").append(date[2]).append("日</salesDate>")
                    .append("<largeImageUrl>http://app.rakuten.co.jp/cover/").append(book[ISBN]).append(".jpg</largeImageUrl></Item>");
        }
        return builder.append("</Items></root>").toString();
    }

    private static String calilList(List<String[]> hits) {
        StringBuilder builder = new StringBuilder("<html><body>");
        for (String[] book : hits) {
            builder.append("<div class=\"title\"><a href=\"/book/").append(book[ISBN]).append("\">").append(book[TITLE]).append("</a></div>");
        }
        return builder.append("</body></html>").toString();
    }

    private static String calilBook(String[] book) {
        return "<html><body><img src=\"/cover/" + book[ISBN] + ".jpg\">"
                + "<h1 itemprop=\"name\">" + book[TITLE] + "</h1>"
                + "<span itemprop=\"author\">" + book[AUTHOR] + "</span>"
                + "<span itemprop=\"publisher\">" + book[PUBLISHER] + "</span>"
                + "<span itemprop=\"datePublished\">(" + book[DATE] + ")</span>"
                + "<p itemprop=\"description\">" + book[SERIES] + ": " + book[PAGES] + "ページ/15cm</p></body></html>";
    }

    private static String booksList(List<String[]> hits) {
        if (hits.isEmpty()) {
            return "<html><body><p>該当する書籍はありません</p></body></html>";
        }
        StringBuilder builder = new StringBuilder("<html><body><table id=\"htBookList\">");
        for (String[] book : hits) {
            builder.append("<tr><td><a href=\"/BookDetail.aspx?IdString=").append(book[ISBN]).append("\">").append(book[TITLE]).append("</a></td></tr>");
        }
        return builder.append("</table></body></html>").toString();
    }

    private static String booksDetail(String[] book) {
        String[] date = book[DATE].split("-");
        return "<html><body><div id=\"book\"><h2>" + book[TITLE] + " " + book[SERIES] + "</h2>"
                + info("著者名", book[AUTHOR] + "/著")
                + info("シリーズ名", book[SERIES])
                + info("ISBN", book[ISBN].replaceFirst("(\\d{3})(\\d)(\\d{2})(\\d{6})(\\d)", "$1-$2-$3-$4-$5"))
                + info("ページ数", book[PAGES])
                + info("発行年月", date[0] + "年" + Integer.parseInt(date[1]) + "月")
                + info("出版社", book[PUBLISHER]) + "</div></body></html>";
    }

    private static String info(String label, String value) {
        return "<div class=\"info\"><span class=\"infoh\">" + label + "</span><span class=\"infod\">" + value + "</span></div>";
    }
}
