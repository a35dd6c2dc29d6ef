/*
 * Closed set of list loading outcomes: a reset with a message, a loaded page with paging flags, or
 * an error with a code, a message and an optional cause.
 */
package loadstate

sealed class LoadState {

    class LoadReset(val message: String) : LoadState()

    class LoadLoaded(val isFirstPage: Boolean, val hasMore: Boolean) : LoadState()

    class ErrorState(
        val isLoadMore: Boolean,
        val errorCode: Int,
        val errorMessage: String,
        val throwable: Throwable? = null
    ) : LoadState()
}
