package callback;

import java.util.ArrayList;

public interface NoteListCallback {
    void onLoaded(ArrayList books);

    void onError(int resultState);
}
