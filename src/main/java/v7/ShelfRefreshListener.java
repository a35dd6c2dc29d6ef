/*
 * Parameterless callback the caller fires to request a refresh from the implementer.
 */
package v7;

public interface ShelfRefreshListener {
    void onRefresh();
}
