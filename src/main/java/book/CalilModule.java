/*
 * Searches a library catalogue site and builds Book objects from its pages. A createBy... method
 * builds either a book/<isbn> detail URL or a search?q= query URL. search sends the first kind to
 * parseByISBN and the second to parseByKeyword, which follows each title link on the result list
 * into parseByISBN. parseByISBN reads the ISBN from the URL path and the other fields from
 * elements that carry an itemprop attribute. resultCode and the reused builder are instance state,
 * so getResultCode reflects the latest search.
 */
package book;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//カーリルから書籍を検索する
public class CalilModule extends Module {

    //タグ名
    public static final String TAG_NAME = "Calil";

    /**
     * Keywords are percent-encoded as UTF-8 before they go into a query.
     */
    private static final String CHARSET = "UTF-8";//読み込むcharset

    /**
     * Also the prefix that search uses to recognise detail-page URLs, so it must match what
     * createByISBN builds.
     */
    private static final String BASE = "http://calil.jp/";//ベースURL

    /**
     * Values of the itemprop attribute matched in parseByISBN; any other itemprop value falls to
     * default and is skipped.
     */
    private static final String PUBLISHER = "publisher";//itemプロパティ
    private static final String DESCRIPTION = "description";
    private static final String DATE = "datePublished";
    private static final String AUTHOR = "author";
    private static final String NAME = "name";

    private ResultCode resultCode = ResultCode.Error;
    private StringBuilder builder = null;

    public CalilModule() {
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

    /**
     * 書籍ページを解析する
     * @param url 書籍の本体へ飛ばす
     * @return urlで渡された本体へ飛んで解析
     */
    private Book parseByISBN(String url) {
        Book book = new Book();
        try {
            // Every path segment that parses as a long is stored as the ISBN, so the last numeric
            // one wins, e.g. ".../book/4000000000" gives 4000000000; the scheme and host segments
            // fail to parse and are skipped.
            if(url.contains("/")) {
                if(url.split("/").length > 0) {
                    String[] isbnData = url.split("/");
                    for (String data : isbnData) {
                        try {
                            book.setIsbn(Long.parseLong(data));
                        } catch (NumberFormatException nfe) {
                            continue;
                        }
                    }
                }
            }

            Document document = Jsoup.connect(url).get();
            Elements imgElements = document.select("img");
            // The first img on the page is taken as the cover, with its src resolved to an
            // absolute URL.
            Element imgUrlElement = imgElements.first();
            if(imgUrlElement != null) {
                book.setImageURL(imgUrlElement.absUrl("src"));
            }
            Elements detailElements = document.getElementsByAttribute("itemprop");
            for(Element element : detailElements) {
                switch(element.attributes().get("itemprop")) {
                    case NAME:
                        book.setTitle(element.text());
                        break;
                    case AUTHOR:
                        book.setAuthor(element.text());
                        break;
                    case PUBLISHER:
                        book.setPublisher(element.text());
                        break;
                    case DATE:
                        String date = element.text();
                        // Only a date in parentheses is read; once the brackets are removed, the
                        // part before the first "-" is the year, e.g. "(2015-03-01)" gives 2015.
                        if(date.contains("(") && date.contains(")")) {
                            date = date.replace("(", "");
                            date = date.replace(")", "");
                            String[] dateArray = date.split("-");
                            if (dateArray.length > 0) {
                                book.setRelease(Integer.parseInt(dateArray[0]));
                            }
                        }
                        break;
                    case DESCRIPTION:
                        String description = element.text();
                        // The text is split on ":" and each piece mentioning "ページ" is cut at its
                        // first "/" and its digits joined, e.g. "ページ数: 256ページ / 19cm" gives 256
                        // from the second piece. A piece with no digits is skipped, and a later
                        // match overwrites an earlier one.
                        if(description.contains(":")) {
                            if(description.split(":").length > 0) {
                                String[] pageString = description.split(":");
                                for(String temp : pageString) {
                                    if(temp.contains("ページ")) {
                                        if(temp.split("/").length > 0) {
                                            temp = temp.split("/")[0];
                                            char[] charArray = temp.toCharArray();
                                            String page = "";
                                            for(char c : charArray) {
                                                if(Character.isDigit(c)) {
                                                    page += c;
                                                }
                                            }
                                            if(!page.isEmpty()) {
                                                book.setPage(Integer.parseInt(page));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // On a load failure null is returned, which parseByKeyword skips and search passes on
            // as null.
            resultCode = ResultCode.Error;
            e.printStackTrace();
            return null;
        }
        resultCode = ResultCode.Success;
        return book;
    }

    /**
     * パラメータで検索して解析
     * @param url 書籍HPに飛ばす
     * @return 一覧ページを解析して返す
     */
    protected List<Book> parseByKeyword(String url) {
        List<Book> bookList = new ArrayList<>();
        try {
            Document document = Jsoup.connect(url).get();
            Elements titleElements = document.getElementsByClass("title");
            Elements aElements = titleElements.select("a");
            if(aElements != null) {
                for(Element element : aElements) {
                    // Each link costs one more page request through parseByISBN.
                    Book book = parseByISBN(element.absUrl("href"));
                    if(book != null) {
                        bookList.add(book);
                    }
                }
            }
            // Success is set after the loop and overrides the codes parseByISBN left, so an empty
            // list or skipped books still count as success; Error here means only that the list
            // page failed to load.
            resultCode = ResultCode.Success;
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = ResultCode.Error;
        }

        return bookList;
    }

    /**
     * ページ数を取得
     * @param url 書籍HPに飛ばす
     * @return maxページ
     */
    protected int getCount(String url) {
        // Pagination items whose text is a number are compared and the largest is kept; 0 is
        // returned when there are none or the page fails to load.
        int count = 0;
        try {
            Document document = Jsoup.connect(url).get();
            Elements rootPageElements = document.getElementsByClass("calil_pagination");
            for(Element element : rootPageElements) {
                Elements pageElements = element.getElementsByTag("li");
                for(Element pageElement : pageElements) {
                    try {
                        int page = Integer.parseInt(pageElement.text());
                        if (count < page) {
                            count = page;
                        }
                    } catch(NumberFormatException nfe) {
                        continue;
                    }
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    protected List<Book> search(String url) {
        List<Book> bookList = new ArrayList<>();
        // Detail page URLs (BASE + "book/") are parsed as single books, and all others as
        // keyword searches.
        if(url.startsWith(BASE + "book/")) {
            Book book = parseByISBN(url);
            if(book == null) {
                return null;
            }
            bookList.add(book);
        } else {
            bookList.addAll(parseByKeyword(url));
        }
        return bookList;
    }

    @Override
    protected String createByTitle(String title) {
        builder.setLength(0);
        builder.append(BASE);
        builder.append("search?q=");
        // %3A is an encoded colon, so the query reads title:<title>, with the title already
        // encoded by Encode.
        builder.append("title%3A");
        builder.append(title);
        return builder.toString();
    }

    @Override
    protected String createByAuthor(String author) {
        builder.setLength(0);
        builder.append(BASE);
        builder.append("search?q=");
        builder.append("author%3A");
        builder.append(author);
        return builder.toString();
    }

    @Override
    protected String createByISBN(long isbn) {
        builder.setLength(0);
        builder.append(BASE);
        // This URL starts with BASE + "book/", which search sends to parseByISBN.
        builder.append("book/");
        builder.append(isbn);
        return builder.toString();
    }

    @Override
    protected String createByWords(String title, String author) {
        builder.setLength(0);
        builder.append(BASE);
        builder.append("search?q=");
        builder.append("title%3A");
        builder.append(title);
        // %2B is an encoded plus that joins the two terms, e.g. title "Java" and author "A" give
        // q=title%3AJava%2BA; the author gets no author: prefix.
        builder.append("%2B");
        builder.append(author);
        return builder.toString();
    }

    @Override
    public ResultCode getResultCode() {
        return resultCode;
    }

}
