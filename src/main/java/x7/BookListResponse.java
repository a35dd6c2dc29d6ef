/*
 * A page of results: a generic payload plus page, page count and total.
 */
package x7;

public class BookListResponse<T> {
    public T data;
    public int page;
    public int pageCount;
    public int total;
}
