package book;

/**
 * 検索結果コード
 */
public enum ResultCode {
    Success,
    Error
}
