package book;

import static org.junit.Assert.*;

import org.junit.Test;

public class BookFactoryTest {

    @Test
    public void createBuildsOnTheShorterOverloads() {
        BookFactory factory = BookFactory.getInstance();
        Book book = factory.create("こころ", "夏目漱石", true, 9784101010137L, 384, 2004, "新潮社", "名作", "文学");
        assertEquals("こころ", book.getTitle());
        assertEquals("夏目漱石", book.getAuthor());
        assertTrue(book.isRead());
        assertEquals("", book.getSeries());
        assertEquals(9784101010137L, book.getIsbn());
        assertEquals(384, book.getPage());
        assertEquals(2004, book.getRelease());
        assertEquals("新潮社", book.getPublisher());
        assertEquals("名作", book.getComment());
        assertEquals("", book.getGenre());
        assertEquals("文学", book.getTag());
        assertNull(factory.create("こころ").getAuthor());
    }
}
