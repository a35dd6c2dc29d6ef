/*
 * Checks how FileListAdapter deletes files from a list grouped under label items, using two
 * groups: /books with a.txt and b.txt, and /novels with c.epub alone.
 */
package filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.bookshelf.item.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {

    /**
     * A label item has no File; setFile(null, name) gives it the group name it shows.
     */
    private static FileItem label(String name) {
        FileItem label = new FileItem(null);
        label.setFile(null, name);
        return label;
    }

    private static ArrayList<FileItem> groups() {
        ArrayList<FileItem> items = new ArrayList<>();
        items.add(label("/books"));
        items.add(new FileItem(new File("/books/a.txt")));
        items.add(new FileItem(new File("/books/b.txt")));
        items.add(label("/novels"));
        items.add(new FileItem(new File("/novels/c.epub")));
        return items;
    }

    @Test
    public void deletingTheOnlyFileOfAGroupRemovesItsLabel() {
        FileListAdapter adapter = new FileListAdapter(RuntimeEnvironment.getApplication(), null, groups(), FileListAdapter.LIST);

        // Index 4 is c.epub, the only file under /novels, so its label at index 3 goes too and
        // five items become three.
        adapter.deleteItem(adapter.getItems().get(4));

        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItems().get(0).isLabel());
        assertEquals("b.txt", adapter.getItems().get(2).mFileName);
    }

    @Test
    public void deletingAFileWithNeighboursKeepsTheLabel() {
        FileListAdapter adapter = new FileListAdapter(RuntimeEnvironment.getApplication(), null, groups(), FileListAdapter.LIST);

        // Removing a.txt leaves b.txt under /books, so only the file goes: five items become four,
        // two of them files.
        adapter.deleteItem(adapter.getItems().get(1));

        assertEquals(4, adapter.getCount());
        assertEquals("/books", adapter.getItems().get(0).mLabel);
        assertEquals(2, adapter.countFiles());
    }
}
