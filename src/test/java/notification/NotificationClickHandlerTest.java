/*
 * Follows a push message from arrival to the screen it opens. A message is handed to the push
 * agent, the posted notification's content intent is sent, and each activity started along the way
 * (welcome, then shelf, then target) is built in turn, because Robolectric only records the
 * starts. pushStarted sets up what both tests need: server running, permissions granted, stored
 * version set, privacy agreed and push initialised. The action and data extras choose what the
 * shelf opens, here the scanner or a chapter of a book.
 */
package notification;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.torbedor.iReader.ui.fragment.Pages;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.support.PushHelper;
import privacy.PrivacyPolicy;
import server.ReaderPart;
import shelf.BookShelfHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickHandlerTest {

    @Test
    public void aTappedPushOpensItsTarget() throws Exception {
        Application app = pushStarted();

        Map<String, String> extra = new HashMap<>();
        extra.put("pushId", "7");
        // "3": a shelf command; type 8 opens the scanner
        extra.put("action", "3");
        // The data travels as JSON text inside a string extra.
        extra.put("data", new JSONObject().put("type", "8").toString());
        PushAgent.getInstance(app).onMessage(new UMessage("新书上架", "点开看看", extra));
        // Lets the main looper post the notification before it is read.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        // get(0) relies on this message being the first notification posted in the test.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新书上架", shown.extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent does what a tap does; the activity it starts is only
        // recorded, so it is read and built by hand below.
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), tapped.getComponent().getClassName());
        // The tap opens the welcome screen with a fixed data URI, not the target directly.
        assertEquals("three://push/getui", tapped.getDataString());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tapped).setup().get();
        // Welcome sets up on its own thread; the join waits up to 20 seconds, then until polls the
        // jump flag before the next intent is read.
        welcome.initThread.join(20000);
        until(() -> welcome.jumpedToNext);
        Intent toShelf = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), toShelf.getComponent().getClassName());
        // The push's action extra is carried through to the shelf, which picks the target from it.
        assertEquals("3", toShelf.getStringExtra("action"));

        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, toShelf).setup().get();
        ShadowLooper.idleMainLooper();
        // A single looper pass is enough here: the shelf has started the scanner by then.
        Intent target = shadowOf(shelf).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void aTappedUpdatePushOpensTheShelfsBookAtItsChapter() throws Exception {
        Application app = pushStarted();
        // Puts a four-chapter book on the server so that chapter 3 exists to be opened.
        ReaderPart.current().addBook(9103, "雪中", "烽火", 0, "第1章 北凉\n北凉正文", "第2章 江湖\n江湖正文", "第3章 剑气\n剑气正文", "第4章 长城\n长城正文");

        Map<String, String> extra = new HashMap<>();
        extra.put("pushId", "8");
        // "8": a book's update, type 6 opens the shelf's book at the new chapter
        extra.put("action", "8");
        // Here type is a number rather than a string, and the nested data names the book and the
        // chapter.
        extra.put("data", new JSONObject().put("type", 6)
                .put("data", new JSONObject().put("book_id", 9103).put("chapter_id", 3)).toString());
        PushAgent.getInstance(app).onMessage(new UMessage("雪中更新了", "第3章 剑气", extra));
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        welcome.initThread.join(20000);
        until(() -> welcome.jumpedToNext);
        // the book on the shelf, in the folders of this start
        BookShelfHelper.addToShelf(9103, "雪中", true);
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The shelf may open the book later, so the test polls with peek, which leaves the intent
        // in place for getNextStartedActivity below.
        until(() -> shadowOf(shelf).peekNextStartedActivity() != null);

        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        BookBrowserFragment reader = (BookBrowserFragment) Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started)
                .setup().get().getCoverFragmentManager().getTopFragment();
        // Passes once the reader's main view starts with the third chapter's title, so the book
        // opened at chapter 3 and not at the first.
        until(() -> String.valueOf(Pages.find(reader.bookView, MainView.class).mTextView.getText()).startsWith("第3章 剑气"));
    }

    // the server, and push started as it starts once the user agreed (SdkInitializer)
    private static Application pushStarted() throws Exception {
        Pages.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        PrivacyPolicy.agree();
        PushHelper.init(app);
        // Runs what the push init posted to the main looper before a test hands it a message.
        ShadowLooper.idleMainLooper();
        return app;
    }
}
