package book;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookのファクトリ
 * Rakutenとは別にCalilも作成
 */
public class BookFactory {

    private List<Module> factoryModules;//書籍モジュールのリスト

    //コンストラクタ
    private BookFactory() {
        // Order matters: search methods try modules in list order and stop at the first whose
        // result code is Success, so Rakuten is queried before Calil.
        factoryModules = new ArrayList<>();
        Module rakuten = new RakutenModule();
        Module calil = new CalilModule();
        factoryModules.add(rakuten);
        factoryModules.add(calil);
    }

    //シングルトンパターン
    private static BookFactory bookFactory = new BookFactory();

    /**
     * Every caller shares one instance, so resultCode is shared state across all searches.
     */
    public static BookFactory getInstance() {
        return bookFactory;
    }

    //検索結果コード
    private ResultCode resultCode = ResultCode.Error;

    /**
     * Each search starts from Error and sets Success when a module succeeds, so this tells of the
     * last search.
     */
    public ResultCode getResultCode() {
        return resultCode;
    }

    /**
     * ISBNで書籍を検索
     * @param isbn 検索するISBN
     * @return 検索結果
     */
    public final List<Book> searchByISBN(long isbn) {
        // If no module succeeds, the list from the last module tried is returned, which may be
        // null or empty rather than a failure marker.
        List<Book> bookList = null;
        resultCode = ResultCode.Error;
        for (Module module : factoryModules) {
            bookList = module.searchByISBN(isbn);
            // Success is read from the module after its call, so each module must update its own
            // result code during the search.
            if (module.getResultCode() == ResultCode.Success) {
                resultCode = ResultCode.Success;
                break;
            }
        }
        return bookList;
    }

    /**
     * タイトルで書籍を検索
     * @param title 検索するタイトル
     * @return 検索結果
     */
    public final List<Book> searchByTitle(String title) {
        // Same first-success rule as searchByISBN; the last module's result is returned when none
        // succeeds.
        List<Book> bookList = null;
        resultCode = ResultCode.Error;
        for (Module module : factoryModules) {
            bookList = module.searchByTitle(title);
            if (module.getResultCode() == ResultCode.Success) {
                resultCode = ResultCode.Success;
                break;
            }
        }
        return bookList;
    }

    /**
     * 著者で書籍を検索
     * @param author 検索する著者
     * @return　検索結果
     */
    public final List<Book> searchByAuthor(String author) {
        // Same first-success rule as searchByISBN; the last module's result is returned when none
        // succeeds.
        List<Book> bookList = null;
        resultCode = ResultCode.Error;
        for (Module module : factoryModules) {
            bookList = module.searchByAuthor(author);
            if (module.getResultCode() == ResultCode.Success) {
                resultCode = ResultCode.Success;
                break;
            }
        }
        return bookList;
    }

    /**
     * 複数のパラメータで書籍を検索
     * @param title　検索するタイトル
     * @param author　検索する著者
     * @return 検索結果
     */
    public final List<Book> searchByWords(String title, String author) {
        // Same first-success rule as searchByISBN; both words are passed to each module, which
        // builds its own combined query.
        List<Book> bookList = null;
        resultCode = ResultCode.Error;
        for (Module module : factoryModules) {
            bookList = module.searchByWords(title, author);
            if (module.getResultCode() == ResultCode.Success) {
                resultCode = ResultCode.Success;
                break;
            }
        }
        return bookList;
    }

    /**
     * 書籍を生成して返す
     * @param title 書籍のタイトル
     * @return title以外が未設定の書籍
     */
    public Book create(String title) {
        // Fields other than title keep whatever defaults Book gives them.
        Book book = new Book();
        book.setTitle(title);
        return book;
    }

    /**
     * 書籍を生成して返す
     * @param title 書籍のタイトル
     * @param author 書籍の著者
     * @param read 読んだか
     * @return title, author, read以外が未設定の書籍
     */
    public Book create(String title, String author, boolean read) {
        // Each overload builds on the smaller one, so a setter added to a shorter overload applies
        // to all longer ones.
        Book book = create(title);
        book.setAuthor(author);
        book.setRead(read);
        return book;
    }

    /**
     * 書籍を生成して返す
     * @param title 書籍のタイトル
     * @param author 書籍の著者
     * @param read 読んだか
     * @param series 書籍のシリーズ名
     * @param isbn 書籍のISBN
     * @param page 書籍のページ数
     * @param release 書籍の発売年
     * @param publisher 書籍の出版社
     * @return comment, genreが未設定の書籍
     */
    public Book create(String title, String author, boolean read,
                       String series, long isbn,
                       int page, int release, String publisher) {
        Book book = create(title, author, read);
        book.setSeries(series);
        book.setIsbn(isbn);
        book.setPage(page);
        book.setRelease(release);
        book.setPublisher(publisher);

        return book;
    }

    /**
     * 書籍を生成して返す
     * @param title 書籍のタイトル
     * @param author 書籍の著者
     * @param read 読んだか
     * @param series 書籍のシリーズ名
     * @param isbn 書籍のISBN
     * @param page 書籍のページ数
     * @param release 書籍の発売年
     * @param publisher 書籍の出版社
     * @param comment 書籍についてのコメント
     * @param genre　書籍のジャンル
     * @return 全て揃った書籍
     */
    public Book create(String title, String author, boolean read,
                       String series, long isbn,
                       int page, int release, String publisher,
                       String comment, String genre) {
        Book book = create(title, author, read, series, isbn, page, release, publisher);
        book.setComment(comment);
        book.setGenre(genre);
        return book;
    }

    /**
     * 書籍を生成して返す
     * @param title 書籍のタイトル
     * @param author 書籍の著者
     * @param read 読んだか
     * @param isbn 書籍のISBN
     * @param page 書籍のページ数
     * @param release 書籍の発売年
     * @param publisher 書籍の出版社
     * @param comment 書籍のコメント
     * @param tag 書籍に紐づいたタグ
     * @return シリーズ名とジャンルが空の書籍
     */
    public Book create(String title, String author, boolean read,
                       long isbn, int page, int release,
                       String publisher, String comment, String tag) {
        // Series and genre are set to empty strings rather than left unset, and the tag is applied
        // last.
        Book book = create(title, author, read, "", isbn, page, release, publisher, comment, "");
        book.setTag(tag);
        return book;
    }
}
