/*
 * Base for the site-specific book searches. Each public search method passes its keywords through
 * Encode, builds a URL with the matching createBy... method and hands it to search. Callers then
 * read getResultCode, which reports on that search. The ISBN goes to createByISBN as a number,
 * without Encode.
 */
package book;

import java.util.List;

/**
 * 書籍検索モジュールの基底クラス
 */
public abstract class Module  {

    protected abstract String getTagName();

    /**
     * タイトルで検索する
     */
    public final List<Book> searchByTitle(String title) {
        title = Encode(title);
        String url = createByTitle(title);
        return search(url);
    }

    /**
     * 著者で検索する
     */
    public final List<Book> searchByAuthor(String author) {
        author = Encode(author);
        String url = createByAuthor(author);
        return search(url);
    }

    /**
     * タイトルと著者で検索する
     */
    public final List<Book> searchByWords(String title, String author) {
        // Both terms are encoded separately before createByWords joins them into one URL.
        title = Encode(title);
        author = Encode(author);
        String url = createByWords(title, author);
        return search(url);
    }

    /**
     * ISBNで検索する
     */
    public final List<Book> searchByISBN(long isbn) {
        String url = createByISBN(isbn);
        return search(url);
    }

    /**
     * キーワードをURLエンコードする
     */
    protected abstract String Encode(String keyWord);

    /**
     * 検索する
     */
    protected abstract List<Book> search(String url);

    /**
     * タイトルから検索するURL生成
     */
    protected abstract String createByTitle(String title);

    /**
     * 著者から検索するURL生成
     */
    protected abstract String createByAuthor(String author);

    /**
     * 単語からの検索URL生成
     */
    protected abstract String createByWords(String title, String author);

    /**
     * ISBNから検索するURL生成
     */
    protected abstract String createByISBN(long isbn);

    /**
     * 結果を返す
     */
    public abstract ResultCode getResultCode();
}
