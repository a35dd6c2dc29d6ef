/*
 * Tests the font window's size button. A ListenerFont records the last size it hears in sizeHeard
 * and passes it to a ConfigChanger. Each test opens a WindowReadFont with a starting size, taps
 * the enlarge button, and advances the main looper clock by 150 ms. The first test shows the
 * displayed number rising at once while the listener hears only the final 42 after the delay. The
 * second shows that a start at 10000 raises the max toast and makes no listener call.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import k8.BookContent;

@RunWith(RobolectricTestRunner.class)
public class WindowReadFontTest {

    private ReaderHost activity;
    private final ConfigChanger configChanger = new ConfigChanger();
    /**
     * -1 means the listener was never called; JUnit builds a new test instance per test, so the
     * value starts at -1 each time.
     */
    private int sizeHeard = -1;

    /**
     * Only onChangeFontSize does work; the boolean callbacks return true and the others do
     * nothing.
     */
    private final ListenerFont listener = new ListenerFont() {
        @Override
        public boolean changeHVLayout(boolean bHorizontal) {
            return true;
        }

        @Override
        public boolean changeLanguage(boolean traditional) {
            return true;
        }

        @Override
        public void gotoSettings() {
        }

        @Override
        public void onChangeFont(String newFontName) {
        }

        @Override
        public void onChangeFontSize(int size) {
            sizeHeard = size;
            // sizeTo pushes the size into the read config, which the first test checks through
            // mFontSize rising.
            configChanger.sizeTo(size);
        }

        @Override
        public void tryLoadFont() {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ReaderHost.class).setup().get();
    }

    /**
     * The starting size goes in with the listener, and the themes, styles, layouts and user
     * choices come from ConfigMgr before the window is shown under id 900000001.
     */
    private WindowReadFont open(int fontSize) {
        WindowReadFont window = new WindowReadFont(activity, new BookContent(new BookItem("/sdcard/a.txt")), 0, 1, true);
        window.setListener(fontSize, listener);
        window.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        window.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.THEME_DEFAULT,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);
        activity.mControl.show(900000001, window);
        return window;
    }

    @Test
    public void theBiggerButtonRaisesTheFontSizeSetting() {
        WindowReadFont window = open(40);
        float before = ConfigMgr.getInstance().getReadConfig().mFontSize;

        window.findViewById(R.id.font_size_add).performClick();
        window.findViewById(R.id.font_size_add).performClick();
        assertEquals("41 then 42 are shown at once", "42", ((TextView) window.findViewById(R.id.font_size_current)).getText().toString());
        assertEquals("the setting waits for the taps to settle", -1, sizeHeard);

        // idleFor moves the looper clock 150 ms ahead and runs delayed tasks due in that span; 40
        // plus two taps gives 42.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(42, sizeHeard);
        assertTrue(ConfigMgr.getInstance().getReadConfig().mFontSize > before);
    }

    @Test
    public void theSizeStopsAtTheLargestAndSaysSo() {
        // 10000 is far above any usable size, so one tap already meets the upper bound.
        WindowReadFont window = open(10000);

        window.findViewById(R.id.font_size_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        assertEquals(activity.getString(R.string.toast_font_reach_max), ShadowToast.getTextOfLatestToast());
        assertEquals("a size at the bound is not sent again", -1, sizeHeard);
    }
}
