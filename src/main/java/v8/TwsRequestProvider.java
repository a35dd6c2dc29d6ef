/*
 * Builds the HTTP URLs DataLoader uses: one for read data or audio data, chosen by request type,
 * and one for error reports. Query parameters are appended as plain text, then each string is
 * passed through URL.appendURLParam. The manager supplies the listen type.
 */
package v8;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Tws.TWSManager;

public class TwsRequestProvider {

    public static final String URL_TWS_READ_DATA = URL.URL_BASE + "/voice/tws/readData?";
    public static final String URL_TWS_AUDIO_DATA = URL.URL_BASE + "/voice/tws/audioData?";
    public static final String URL_TWS_REPORT = URL.URL_BASE + "/voice/tws/report?";

    private final TWSManager manager;

    public TwsRequestProvider(TWSManager manager) {
        this.manager = manager;
    }

    public String getUrl(RequestParams params, String bookIdSource) {
        StringBuilder url = new StringBuilder(params.requestType == RequestParams.TYPE_AUDIO ? URL_TWS_AUDIO_DATA : URL_TWS_READ_DATA);
        // A null bookId is appended as the text null, while a null audioBookId becomes an empty
        // value.
        url.append("bookId=").append(params.bookId);
        url.append("&audioBookId=").append(params.audioBookId == null ? "" : params.audioBookId);
        // Audio requests send the book chapter id plus withChapter 1 or 0 from isResource; read
        // requests send the audio chapter id.
        if (params.requestType == RequestParams.TYPE_AUDIO) {
            url.append("&chapterId=").append(params.bookChapterId);
            url.append("&withChapter=").append(params.isResource ? 1 : 0);
        } else {
            url.append("&audioChapterId=").append(params.audioChapterId);
        }
        // A null or empty source is left out entirely.
        if (bookIdSource != null && bookIdSource.length() > 0) {
            url.append("&source=").append(bookIdSource);
        }
        // Read from the manager on each call, so a change applies to the next request.
        url.append("&listenType=").append(manager.listenType);
        return URL.appendURLParam(url.toString());
    }

    public String getReportUrl(String bookId, int chapterId, int type) {
        return URL.appendURLParam(URL_TWS_REPORT + "bookId=" + bookId + "&chapterId=" + chapterId + "&type=" + type);
    }
}
