package book;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

//楽天ブックスから書籍を検索する
public class RakutenModule extends Module {

    //タグ名
    public static final String TAG_NAME = "Rakuten";

    private static final String CHARSET = "UTF-8";//読み込むcharset

    /**
     * The service requires an application ID that each user registers with Rakuten; it is read
     * from the JVM system property rakuten.applicationId and is empty when unset.
     */
    private static final String BASE = "http://app.rakuten.co.jp/services/api/BooksBook/Search/20170404?format=xml&applicationId=";//ベースURL
    private static final String APPLICATION_ID = "rakuten.applicationId";

    private static final String ITEM = "Item";//XMLの要素名
    private static final String TITLE = "title";
    private static final String AUTHOR = "author";
    private static final String SERIES = "seriesName";
    private static final String PUBLISHER = "publisherName";
    private static final String ISBN = "isbn";
    private static final String DATE = "salesDate";
    private static final String IMAGE = "largeImageUrl";

    private ResultCode resultCode = ResultCode.Error;
    private StringBuilder builder = null;

    public RakutenModule() {
        builder = new StringBuilder();
    }

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    @Override
    protected String Encode(String keyWord) {
        if (keyWord != null) {
            try {
                keyWord = URLEncoder.encode(keyWord, CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return keyWord;
        }
        return "";
    }

    @Override
    protected List<Book> search(String url) {
        List<Book> bookList = new ArrayList<>();
        try {
            Document document = Jsoup.connect(url).parser(Parser.xmlParser()).get();
            for (Element element : document.getElementsByTag(ITEM)) {
                Book book = new Book();
                book.setTitle(element.getElementsByTag(TITLE).text());
                book.setAuthor(element.getElementsByTag(AUTHOR).text());
                book.setSeries(element.getElementsByTag(SERIES).text());
                book.setPublisher(element.getElementsByTag(PUBLISHER).text());
                book.setImageURL(element.getElementsByTag(IMAGE).text());
                try {
                    book.setIsbn(Long.parseLong(element.getElementsByTag(ISBN).text()));
                } catch (NumberFormatException nfe) {}
                // The year is the text before "年", e.g. "2015年03月01日" gives 2015.
                String date = element.getElementsByTag(DATE).text();
                if (date.contains("年")) {
                    try {
                        book.setRelease(Integer.parseInt(date.split("年")[0]));
                    } catch (NumberFormatException nfe) {}
                }
                bookList.add(book);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Success only when the answer holds at least one book, so BookFactory goes on to the
        // next module otherwise.
        resultCode = bookList.isEmpty() ? ResultCode.Error : ResultCode.Success;
        return bookList;
    }

    @Override
    protected String createByTitle(String title) {
        builder.setLength(0);
        builder.append(BASE);
        builder.append(System.getProperty(APPLICATION_ID, ""));
        builder.append("&title=");
        builder.append(title);
        return builder.toString();
    }

    @Override
    protected String createByAuthor(String author) {
        builder.setLength(0);
        builder.append(BASE);
        builder.append(System.getProperty(APPLICATION_ID, ""));
        builder.append("&author=");
        builder.append(author);
        return builder.toString();
    }

    @Override
    protected String createByISBN(long isbn) {
        builder.setLength(0);
        builder.append(BASE);
        builder.append(System.getProperty(APPLICATION_ID, ""));
        builder.append("&isbn=");
        builder.append(isbn);
        return builder.toString();
    }

    @Override
    protected String createByWords(String title, String author) {
        builder.setLength(0);
        builder.append(BASE);
        builder.append(System.getProperty(APPLICATION_ID, ""));
        builder.append("&title=");
        builder.append(title);
        builder.append("&author=");
        builder.append(author);
        return builder.toString();
    }

    @Override
    public ResultCode getResultCode() {
        return resultCode;
    }

}
