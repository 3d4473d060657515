package book;

import java.util.List;

/**
 * 検索の例: KIND WORDS... (isbn ISBN, title TITLE, author AUTHOR, words TITLE AUTHOR)
 */
public class SearchExample {

    public static void main(String[] args) {
        BookFactory factory = BookFactory.getInstance();
        List<Book> books;
        switch (args[0]) {
            case "isbn":
                books = factory.searchByISBN(Long.parseLong(args[1]));
                break;
            case "title":
                books = factory.searchByTitle(args[1]);
                break;
            case "author":
                books = factory.searchByAuthor(args[1]);
                break;
            default:
                books = factory.searchByWords(args[1], args[2]);
                break;
        }
        if (books != null) {
            for (Book book : books) {
                System.out.println(book.getTitle() + " / " + book.getAuthor() + " / " + book.getSeries()
                        + " / " + book.getPublisher() + " / ISBN " + book.getIsbn() + " / " + book.getPage()
                        + "ページ / " + book.getRelease() + "年 / " + book.getImageURL());
            }
        }
        System.out.println(factory.getResultCode());
    }
}
