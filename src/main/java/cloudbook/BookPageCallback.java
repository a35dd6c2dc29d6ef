package cloudbook;

import java.util.List;

/**
 * Receives one page of a paged book request: the page, its books, the number of pages and of
 * books in all; or why it failed.
 */
public interface BookPageCallback<T> {
    void onSuccess(int page, List<T> list, int totalPage, int total);

    void onError(String msg);
}
