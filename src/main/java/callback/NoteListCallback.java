package callback;

import java.util.ArrayList;

/**
 * Receives the user's cloud note books (NoteBook items), or why the load failed.
 */
public interface NoteListCallback {
    void onLoaded(ArrayList books);

    void onError(int resultState);
}
