package x7;

/**
 * One page of a search answer: the matches of that page, the page number, the number of pages and
 * of matches in all.
 */
public class BookListResponse<T> {
    public T data;
    public int page;
    public int pageCount;
    public int total;
}
