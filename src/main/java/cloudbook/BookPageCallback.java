package cloudbook;

import java.util.List;

public interface BookPageCallback<T> {
    void onSuccess(int page, List<T> list, int totalPage, int total);

    void onError(String msg);
}
