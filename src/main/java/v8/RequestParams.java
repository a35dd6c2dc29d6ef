/*
 * Mutable request description passed from the caller through DataLoader to TwsRequestProvider. The
 * builder fills ids, mode and callback, DataLoader fills any missing ids, and the provider turns
 * the fields into query parameters. The same object comes back in each callback, so callers can
 * tell which request a result belongs to.
 */
package v8;

import java.util.List;

public class RequestParams {

    /**
     * requestType defaults to 0, so a request built without setMode is a read-data request.
     */
    public static final int TYPE_READ_DATA = 0;
    public static final int TYPE_AUDIO = 1;

    public String bookId;
    public String audioBookId;
    /**
     * Sent only by audio requests; read requests send audioChapterId instead.
     */
    public int bookChapterId;
    public int audioChapterId;
    public int requestType;
    public boolean needPlay;
    public boolean needReset;
    public boolean refreshFee;
    public boolean silent;
    public boolean isResource;
    /**
     * DataLoader casts this to Callback<Object>, so its type argument must match the records the
     * mode produces: ReadData for TYPE_READ_DATA, AudioData for TYPE_AUDIO.
     */
    public Callback<?> callback;

    public interface Callback<T> {

        /**
         * Results arrive in body order, and the list may be empty.
         */
        void onSuccess(RequestParams requestParam, List<T> results);

        /**
         * errCode is either the server's code or a local negative code.
         */
        void onFailure(RequestParams requestParam, int errCode, String msg);
    }

    public static class Builder {

        /**
         * build() returns this same instance, so further setter calls after build change the
         * params already handed out.
         */
        private final RequestParams params = new RequestParams();

        public Builder setBookId(String bookId) {
            params.bookId = bookId;
            return this;
        }

        public Builder setAudioBookId(String audioBookId) {
            params.audioBookId = audioBookId;
            return this;
        }

        /**
         * Sets audioChapterId, not bookChapterId.
         */
        public Builder setChapterId(int chapterId) {
            params.audioChapterId = chapterId;
            return this;
        }

        public Builder setMode(int requestType) {
            params.requestType = requestType;
            return this;
        }

        public Builder setForceRefresh(boolean forceRefresh) {
            return this;
        }

        public Builder setNeedPlay(boolean needPlay) {
            params.needPlay = needPlay;
            return this;
        }

        public Builder setRefreshFee(boolean refreshFee) {
            params.refreshFee = refreshFee;
            return this;
        }

        public Builder setSilent(boolean silent) {
            params.silent = silent;
            return this;
        }

        public Builder setCallback(Callback<?> callback) {
            params.callback = callback;
            return this;
        }

        public RequestParams build() {
            return params;
        }
    }
}
