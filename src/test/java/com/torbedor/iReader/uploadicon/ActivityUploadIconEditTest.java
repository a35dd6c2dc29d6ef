/*
 * Tests the avatar editor against the local server. Each test signs in, writes a file into the
 * cache directory, opens ActivityUploadIconEdit with an Album extra pointing at it, and clicks the
 * 确定 text in enterLayout. The success test waits for the activity to finish, then checks the
 * toast, RESULT_OK and the avatar URL the server now holds. The crop test runs with
 * UploadHelper.needCrop set and checks the saved head picture and its cached bitmap. The last test
 * feeds bytes that do not decode, then expects an error toast, an open activity and an empty
 * avatar on the server.
 */
package com.torbedor.iReader.uploadicon;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.ui.fragment.Pages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import qb.UploadHelper;
import server.AccountPart;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUploadIconEditTest {

    @Test
    public void anAvatarUploadSucceeds() throws Exception {
        Pages.startServer();
        String phone = "13900000001";
        // Signs in by hand, like Pages.signIn, but stores "1" where signIn stores the server's rgt
        // value.
        Pages.send(AccountPart.PCODE, "phone", phone);
        JSONObject user = new JSONObject(Pages.send(AccountPart.LOGIN_PHONE, "type", "Phone", "phone", phone,
                "pcode", AccountPart.current().codeOf(phone))).getJSONObject("body");
        Account.getInstance().updateAccount(null, user.getString("userName"), "1", "", user.getString("token"), phone, null);
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A blank 60x60 bitmap compressed at quality 90 gives real JPEG bytes that decode again.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        Intent intent = new Intent(app, ActivityUploadIconEdit.class).putExtra("Album", new Album(picture.getPath(), "jpg", "face"));
        final ActivityUploadIconEdit edit = Robolectric.buildActivity(ActivityUploadIconEdit.class, intent).setup().get();
        findText(edit.enterLayout, "确定").performClick();
        // until drains the main looper on each pass, so the upload's reply is handled and the
        // activity can finish.
        until(edit::isFinishing);

        assertTrue(ShadowToast.showedToast("头像上传成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject me = new JSONObject(Pages.send(AccountPart.ME, "usr", user.getString("userName")));
        // startsWith accepts any further text after "?usr=" plus the user name.
        assertTrue(me.getJSONObject("body").getJSONObject("userInfo").getString("avatar")
                .startsWith(LocalServer.baseUrl() + AccountPart.AVATAR + "?usr=" + user.getString("userName")));
    }

    @Test
    public void aCroppedAvatarIsKeptWhereTheAvatarIsReadFrom() throws Exception {
        Pages.startServer();
        String userName = Pages.signIn("13900000003");
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "face2.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // needCrop is a static flag, so the finally block resets it even if the wait fails, and
        // later tests do not run with cropping.
        UploadHelper.needCrop = true;
        try {
            Intent intent = new Intent(app, ActivityUploadIconEdit.class).putExtra("Album", new Album(picture.getPath(), "jpg", "face2"));
            final ActivityUploadIconEdit edit = Robolectric.buildActivity(ActivityUploadIconEdit.class, intent).setup().get();
            findText(edit.enterLayout, "确定").performClick();
            until(edit::isFinishing);
        } finally {
            UploadHelper.needCrop = false;
        }

        assertTrue(ShadowToast.showedToast("头像上传成功"));
        String avatar = PATH.getUsrHeadPicPath(userName);
        assertTrue(new File(avatar).isFile());
        // The bitmap is looked up under the same path the head picture was written to, and it must
        // not be recycled.
        Bitmap shown = VolleyLoader.getInstance().getCachedBitmap(avatar);
        assertTrue(shown != null && !shown.isRecycled());
    }

    @Test
    public void aFileThatIsNoPictureIsRefusedAndNothingIsUploaded() throws Exception {
        Pages.startServer();
        String userName = Pages.signIn("13900000002");
        Application app = RuntimeEnvironment.getApplication();
        File notAPicture = new File(app.getCacheDir(), "notes.jpg");
        FileOutputStream out = new FileOutputStream(notAPicture);
        out.write("no picture here".getBytes("UTF-8"));
        out.close();
        // the host decodes a file that holds no picture as Android does: to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        Intent intent = new Intent(app, ActivityUploadIconEdit.class).putExtra("Album", new Album(notAPicture.getPath(), "jpg", "notes"));
        ActivityUploadIconEdit edit = Robolectric.buildActivity(ActivityUploadIconEdit.class, intent).setup().get();
        findText(edit.enterLayout, "确定").performClick();
        // A single drain is enough here, since the refusal is expected without the activity ever
        // finishing.
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowToast.showedToast("图片处理失败，请换一张"));
        assertFalse(edit.isFinishing());
        JSONObject me = new JSONObject(Pages.send(AccountPart.ME, "usr", userName));
        // An empty avatar shows that no upload reached the server.
        assertEquals("", me.getJSONObject("body").getJSONObject("userInfo").getString("avatar"));
    }
}
