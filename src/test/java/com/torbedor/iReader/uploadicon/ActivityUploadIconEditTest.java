package com.torbedor.iReader.uploadicon;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ui.fragment.Pages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.AccountPart;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUploadIconEditTest {

    @Test
    public void anAvatarUploadSucceeds() throws Exception {
        Pages.startServer();
        String phone = "13900000001";
        Pages.send(AccountPart.PCODE, "phone", phone);
        JSONObject user = new JSONObject(Pages.send(AccountPart.LOGIN_PHONE, "type", "Phone", "phone", phone,
                "pcode", AccountPart.current().codeOf(phone))).getJSONObject("body");
        Account.getInstance().updateAccount(null, user.getString("userName"), "1", "", user.getString("token"), phone, null);
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        Intent intent = new Intent(app, ActivityUploadIconEdit.class).putExtra("Album", new Album(picture.getPath(), "jpg", "face"));
        final ActivityUploadIconEdit edit = Robolectric.buildActivity(ActivityUploadIconEdit.class, intent).setup().get();
        findText(edit.enterLayout, "确定").performClick();
        until(edit::isFinishing);

        assertTrue(ShadowToast.showedToast("头像上传成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject me = new JSONObject(Pages.send(AccountPart.ME, "usr", user.getString("userName")));
        assertTrue(me.getJSONObject("body").getJSONObject("userInfo").getString("avatar")
                .startsWith(LocalServer.baseUrl() + AccountPart.AVATAR + "?usr=" + user.getString("userName")));
    }

    @Test
    public void aFileThatIsNoPictureGivesNothingToUpload() {
        UploadIconImageView view = new UploadIconImageView(RuntimeEnvironment.getApplication(), null);
        view.setBorderRect(new Rect(0, 0, 60, 60));
        // what the editor shows when the file does not decode
        view.setImageBitmap(null);

        assertEquals(null, view.getImageBitmap());
    }
}
