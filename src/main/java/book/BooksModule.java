/*
 * Searches a book-listing site by ISBN, title, author or title plus author and turns its pages
 * into Book objects. Module's public search methods encode the keyword with Encode, pass it to a
 * createBy... method that fills a ResultList.aspx query, then call search. search loads that
 * result list, collects the detail-page links and hands each one to parse, which scrapes the
 * labelled rows of one page into a Book. resultCode and builder are instance state shared by these
 * steps, so getResultCode reports on the latest search.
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

/**
 * books.or.jpから書籍を検索する
 */
 
 public class BooksModule extends Module {
     public static final String TAG_NAME = "Books";

     /**
      * Keywords are percent-encoded as Shift-JIS rather than UTF-8.
      */
     private static final String ENCODE_CHARSET = "Shift-JIS";

     /**
      * Row labels are matched exactly against the text of an "infoh" cell in parse; a row whose
      * label matches none of these is ignored.
      */
     private static final String AUTHOR = "著者名";
     private static final String SERIES = "シリーズ名";
     private static final String ISBN = "ISBN";
     private static final String PAGE = "ページ数";
     private static final String RELEASE = "発行年月";
     private static final String PUBLISHER = "出版社";

     /**
      * Sent as showcount; only startindex=0 is ever requested, so results past the first page of
      * this size are not fetched.
      */
     private static final int SHOW_COUNT = 100;

     private ResultCode resultCode = ResultCode.Error;
     /**
      * Reused by every createBy... method and cleared with setLength(0) first, so each URL starts
      * empty.
      */
     private StringBuilder builder = null;


     public BooksModule() {
         builder = new StringBuilder();
     }

     @Override
     protected String getTagName() {
         return TAG_NAME;
     }

     @Override
     protected String Encode(String keyWord) {
         // A null keyword becomes an empty string, so the query gets an empty parameter; if the
         // charset were unsupported, the unencoded keyword would be returned.
         if(keyWord != null) {
             try {
                 keyWord = URLEncoder.encode(keyWord, ENCODE_CHARSET);
             } catch(UnsupportedEncodingException ex) {
                 ex.printStackTrace();
             }
             return keyWord;
         }
         return "";
     }

     @Override
     public ResultCode getResultCode() {
         return resultCode;
     }

     /**
      * Loads one detail page and fills a Book from it; any field whose row is missing or fails to
      * parse keeps Book's default. resultCode becomes Success once the page loads, however few
      * fields were found.
      */
     private Book parse(String url) {
         Book book = new Book();
         try {
             Document document = Jsoup.connect(url).get();
             Element rootElement = document.getElementById("book");
             // Without the #book element an empty Book is returned with Error, and search still
             // adds it to its list.
             if(rootElement == null) {
                 resultCode = ResultCode.Error;
                 return book;
             }

             Elements h2Elements = rootElement.getElementsByTag("h2");
             // The title is the h2 text before the first space, e.g. "Title Subtitle" gives
             // "Title"; an h2 with no space leaves the title unset. The loop only ever reads
             // data[0].
             if(h2Elements != null && h2Elements.text().contains(" ")) {
                String[] data = h2Elements.text().split(" ");
                for(int i = 0; i < data.length; i++) {
                    book.setTitle(data[0]);
                    break;
                }
             }

             Elements elements = rootElement.getElementsByClass("info");
             for(Element e : elements) {
                 Elements infohElements = e.getElementsByClass("infoh");
                 Elements infodElements = e.getElementsByClass("infod");
                 switch(infohElements.text()) {
                     case AUTHOR:
                         // With both "/" and "著", the author is the first slash segment up to its
                         // first "著", trimmed, e.g. "A 著/B 訳" gives "A". The continue moves on to
                         // the next info row.
                         if(infodElements != null && infodElements.text().contains("/") && infodElements.text().contains("著")) {
                             String[] data = infodElements.text().split("/");
                             for(int i = 0; i< data.length; i++) {
                                 String[] authorData = data[0].split("著");
                                 for(int j = 0; j < authorData.length; j++) {
                                     book.setAuthor(authorData[0].trim());
                                     break;
                                 }
                                 break;
                             }
                             continue;
                         }
                         if(infodElements != null) {
                             book.setAuthor(infodElements.text());
                             continue;
                         }
                         break;
                     case SERIES:
                         book.setSeries(infodElements.text());
                         break;
                     case ISBN:
                         // Hyphens are removed and the first space-separated token is parsed, e.g.
                         // "978-4-1234-5678-9 (x)" gives 9784123456789; a non-numeric token leaves
                         // the ISBN unset, and a value without "-" is skipped.
                         if(infodElements != null && infodElements.text().contains("-")) {
                             String[] isbnstr = infodElements.text().replace("-", "").split(" ");
                             try {
                                 for (int i = 0; i < isbnstr.length; i++) {
                                     long isbn = Long.parseLong(isbnstr[0]);
                                     book.setIsbn(isbn);
                                     break;
                                 }
                             } catch(NumberFormatException nfe) {}
                         }
                         break;
                     case PAGE:
                         // The digits of the cell are joined, so "560p" gives 560; with no digits
                         // -1 is stored.
                         char[] pages = infodElements.text().toCharArray();
                         String page = "";
                         try {
                             for(char c : pages) {
                                 if(Character.isDigit(c)) {
                                     page += c;
                                 }
                             }
                             // 数字が無ければ-1
                             book.setPage(page.isEmpty() ? -1 : Integer.parseInt(page));
                         } catch(NumberFormatException nfe) {}
                         break;
                     case RELEASE:
                         // The year is the text before the first "年", e.g. "2015年3月" gives 2015; a
                         // non-numeric prefix leaves release unset.
                         if(infodElements != null && infodElements.text().contains("年")) {
                             try {
                                 String data[] = infodElements.text().split("年");
                                 for(int i = 0;i < data.length; i++) {
                                     int year = Integer.parseInt(data[0]);
                                     book.setRelease(year);
                                     break;
                                 }
                             } catch(NumberFormatException nfe) {}
                         }
                         break;
                     case PUBLISHER:
                         book.setPublisher(infodElements.text());
                         break;
                 }
             }
         } catch(IOException e) {
             e.printStackTrace();
             resultCode = ResultCode.Error;
             return book;
         }
         resultCode = ResultCode.Success;
         return book;
     }

     @Override
     protected List<Book> search(String url) {
         List<String> urlList = new ArrayList<>();
         List<Book> bookList = new ArrayList<>();
         // Stays Error unless a detail page is parsed, e.g. when the page can't load.
         resultCode = ResultCode.Error;
         try {
             Document document = Jsoup.connect(url).get();
             // A missing result table returns null.
             Element rootElement = document.getElementById("htBookList");
             if(rootElement == null) {
                 return null;
             }
             Elements tdElements = rootElement.getElementsByTag("td");
             // Only anchors inside table cells are looked at, and of those only links whose
             // absolute URL contains "IdString" count as detail pages.
             Elements elements = tdElements.select("a");
             for(Element element : elements) {
                 if(element.absUrl("href").contains("IdString")) {
                     urlList.add(element.absUrl("href"));
                 }
             }
         } catch(IOException e) {
             // A failed list-page load leaves urlList empty, so an empty list is returned with
             // Error.
             e.printStackTrace();
         }
         // Each detail page is fetched in turn; parse overwrites resultCode, so the final value is
         // that of the last page parsed.
         for(String urlString : urlList) {
             bookList.add(parse(urlString));
         }
         return bookList;
     }

     @Override
     protected String createByISBN(long isbn) {
         // Every query parameter is sent, empty ones included; here only isbn, showcount and
         // startindex are filled, giving isbn=<isbn>&showcount=100&startindex=0.
         builder.setLength(0);
         builder.append("http://www.books.or.jp/ResultList.aspx?scode=&searchtype=1&");
         builder.append("title=&");
         builder.append("series=&");
         builder.append("writer=&");
         builder.append("ymin=&");
         builder.append("ymax=&");
         builder.append("mmin=&");
         builder.append("mmax=&");
         builder.append("syuppansya=&");
         builder.append("isbn=%d&");
         builder.append("showcount=%d&");
         builder.append("startindex=%d");
         String urlString = builder.toString();
         urlString = String.format(urlString, isbn, SHOW_COUNT, 0);
         return urlString;
     }

     @Override
     protected String createByTitle(String title) {
         builder.setLength(0);
         builder.append("http://www.books.or.jp/ResultList.aspx?scode=&searchtype=1&");
         builder.append("title=%s&");
         builder.append("series=&");
         builder.append("writer=&");
         builder.append("ymin=&");
         builder.append("ymax=&");
         builder.append("mmin=&");
         builder.append("mmax=&");
         builder.append("syuppansya=&");
         builder.append("isbn=&");
         builder.append("showcount=%d&");
         builder.append("startindex=%d");
         String urlString = builder.toString();
         // The encoded title reaches String.format as an argument, not as part of the pattern, so
         // its percent escapes are copied unchanged.
         urlString = String.format(urlString, title, SHOW_COUNT, 0);
         return urlString;
     }

     @Override
     protected String createByAuthor(String author) {
         builder.setLength(0);
         builder.append("http://www.books.or.jp/ResultList.aspx?scode=&searchtype=1&");
         builder.append("title=&");
         builder.append("series=&");
         builder.append("writer=%s&");
         builder.append("ymin=&");
         builder.append("ymax=&");
         builder.append("mmin=&");
         builder.append("mmax=&");
         builder.append("syuppansya=&");
         builder.append("isbn=&");
         builder.append("showcount=%d&");
         builder.append("startindex=%d");
         String urlString = builder.toString();
         urlString = String.format(urlString, author, SHOW_COUNT, 0);
         return urlString;
     }

     @Override
     protected String createByWords(String title, String author) {
         builder.setLength(0);
         builder.append("http://www.books.or.jp/ResultList.aspx?scode=&searchtype=1&");
         builder.append("title=%s&");
         builder.append("series=&");
         builder.append("writer=%s&");
         builder.append("ymin=&");
         builder.append("ymax=&");
         builder.append("mmin=&");
         builder.append("mmax=&");
         builder.append("syuppansya=&");
         builder.append("isbn=&");
         builder.append("showcount=%d&");
         builder.append("startindex=%d");
         String urlString = builder.toString();
         // Arguments fill the placeholders in order: title, writer, showcount, startindex.
         urlString = String.format(urlString, title, author, SHOW_COUNT, 0);
         return urlString;
     }
 }
