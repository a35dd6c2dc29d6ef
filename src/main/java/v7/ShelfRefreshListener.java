package v7;

/**
 * 书格要求书架重新加载
 */
public interface ShelfRefreshListener {
    void onRefresh();
}
