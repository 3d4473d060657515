package book;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The searches, against the stand-in sites of stubs/ reached as the HTTP proxy.
 */
public class SearchTest {

    private static final long UNKNOWN_ISBN = 9780000000000L;

    private static HttpServer server;
    private final BookFactory factory = BookFactory.getInstance();

    @BeforeClass
    public static void startSites() throws IOException {
        server = BookSites.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopSites() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void factorySearchesRakutenByISBN() {
        List<Book> books = factory.searchByISBN(9784101010137L);
        assertEquals(ResultCode.Success, factory.getResultCode());
        assertEquals(1, books.size());
        Book book = books.get(0);
        assertEquals("こころ", book.getTitle());
        assertEquals("夏目漱石", book.getAuthor());
        assertEquals("新潮文庫", book.getSeries());
        assertEquals("新潮社", book.getPublisher());
        assertEquals(9784101010137L, book.getIsbn());
        assertEquals(2004, book.getRelease());
        assertEquals("http://app.rakuten.co.jp/cover/9784101010137.jpg", book.getImageURL());
    }

    @Test
    public void factorySearchesByTitle() {
        List<Book> books = factory.searchByTitle("人間");
        assertEquals(1, books.size());
        assertEquals("人間失格", books.get(0).getTitle());
        assertEquals(ResultCode.Success, factory.getResultCode());
    }

    @Test
    public void factorySearchesByAuthor() {
        List<Book> books = factory.searchByAuthor("夏目漱石");
        // Rakuten answers, so the book that only Calil carries is not among them.
        assertEquals(2, books.size());
        assertEquals("坊っちゃん", books.get(1).getTitle());
    }

    @Test
    public void factorySearchesByWordsAndFallsBackToCalil() {
        assertEquals(9784101010137L, factory.searchByWords("こころ", "夏目漱石").get(0).getIsbn());

        List<Book> books = factory.searchByWords("猫", "夏目漱石");
        assertEquals(ResultCode.Success, factory.getResultCode());
        assertEquals(1, books.size());
        Book book = books.get(0);
        assertEquals("吾輩は猫である", book.getTitle());
        assertEquals("夏目漱石", book.getAuthor());
        assertEquals("岩波書店", book.getPublisher());
        assertEquals(9784003101018L, book.getIsbn());
        assertEquals(560, book.getPage());
        assertEquals(1990, book.getRelease());
        assertEquals("http://calil.jp/cover/9784003101018.jpg", book.getImageURL());
    }

    @Test
    public void modulesSearchAlone() {
        RakutenModule rakuten = new RakutenModule();
        assertTrue(rakuten.searchByISBN(9784003101018L).isEmpty());
        assertEquals(ResultCode.Error, rakuten.getResultCode());

        CalilModule calil = new CalilModule();
        List<Book> books = calil.searchByAuthor("芥川");
        assertEquals(ResultCode.Success, calil.getResultCode());
        assertEquals("羅生門・鼻・芋粥", books.get(0).getTitle());
        // a keyword search, not a detail page
        assertTrue(calil.searchByTitle("book").isEmpty());
    }

    @Test
    public void unknownISBNFindsNothing() {
        factory.searchByISBN(9784101010137L);
        // A success before does not stand for this search.
        assertNull(factory.searchByISBN(UNKNOWN_ISBN));
        assertEquals(ResultCode.Error, factory.getResultCode());

        CalilModule calil = new CalilModule();
        assertNull(calil.searchByISBN(UNKNOWN_ISBN));
        assertEquals(ResultCode.Error, calil.getResultCode());
    }

    @Test
    public void unreachableSitesReportError() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BooksModule books = new BooksModule();
        books.searchByTitle("猫");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            assertTrue(books.searchByTitle("猫").isEmpty());
            assertEquals(ResultCode.Error, books.getResultCode());

            CalilModule calil = new CalilModule();
            assertTrue(calil.searchByTitle("こころ").isEmpty());
            assertEquals(ResultCode.Error, calil.getResultCode());

            factory.searchByTitle("こころ");
            assertEquals(ResultCode.Error, factory.getResultCode());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    @Test
    public void booksModuleParsesDetailPages() {
        BooksModule books = new BooksModule();
        List<Book> found = books.searchByWords("猫", "夏目漱石");
        assertEquals(ResultCode.Success, books.getResultCode());
        assertEquals(1, found.size());
        Book book = found.get(0);
        assertEquals("吾輩は猫である", book.getTitle());
        assertEquals("夏目漱石", book.getAuthor());
        assertEquals("岩波文庫", book.getSeries());
        assertEquals(9784003101018L, book.getIsbn());
        assertEquals(560, book.getPage());
        assertEquals(1990, book.getRelease());
        assertEquals("岩波書店", book.getPublisher());

        // 芥川's book is not on books.or.jp: no result table
        assertNull(books.searchByAuthor("芥川"));
        assertEquals(ResultCode.Error, books.getResultCode());
    }
}
