/*
 * In-memory cache of cloud albums keyed by albumId on one shared instance, with every method
 * synchronized on it. Albums are merged or swapped in bulk. getAll returns a fresh list sorted
 * newest download first, and getMaxDownloadTime gives the latest download time held.
 */
package q5;

import com.torbedor.iReader.cloud3.vo.CloudAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudAlbumStore {

    private static final CloudAlbumStore INSTANCE = new CloudAlbumStore();

    private final Map<String, CloudAlbum> mAlbums = new LinkedHashMap<String, CloudAlbum>();

    public static CloudAlbumStore getInstance() {
        return INSTANCE;
    }

    public synchronized void insertOrUpdate(List<CloudAlbum> albums) {
        for (CloudAlbum album : albums) {
            // A repeated albumId replaces the older entry, which keeps its original insertion slot
            // in the LinkedHashMap.
            mAlbums.put(album.albumId, album);
        }
    }

    public synchronized void replaceAll(List<CloudAlbum> albums) {
        // Clearing and refilling under the same lock means no other synchronized call sees a
        // half-replaced set.
        mAlbums.clear();
        insertOrUpdate(albums);
    }

    public synchronized void delete(CloudAlbum album) {
        mAlbums.remove(album.albumId);
    }

    public synchronized long getMaxDownloadTime() {
        // Starting at 0 makes an empty store return 0.
        long max = 0;
        for (CloudAlbum album : mAlbums.values()) {
            max = Math.max(max, album.downloadTime);
        }
        return max;
    }

    public synchronized List<CloudAlbum> getAll() {
        List<CloudAlbum> albums = new ArrayList<CloudAlbum>(mAlbums.values());
        Collections.sort(albums, new Comparator<CloudAlbum>() {
            @Override
            public int compare(CloudAlbum a, CloudAlbum b) {
                // The arguments are swapped to sort in descending order: times 300, 100, 200 come
                // out as 300, 200, 100. Equal times keep map order because the sort is stable.
                return Long.compare(b.downloadTime, a.downloadTime);
            }
        });
        return albums;
    }
}
