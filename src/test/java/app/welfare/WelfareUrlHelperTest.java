/*
 * Checks WelfareUrlHelper.appendSignUser. For a page listed in the third_welfare config, both the
 * usr and ku query parameters are set to the saved sign user and other parameters are kept. Any
 * other URL comes back unchanged.
 */
package app.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelfareUrlHelperTest {

    private static final String PAGE = "https://welfare.example/center/index.html";

    /**
     * Empties the stored sign user and then saves signed-42 from a JSON object, so each test
     * starts with the same value.
     */
    @Before
    public void signedUser() throws Exception {
        SPHelper.getInstance().setString(WelfareUrlHelper.signUserKey, "");
        WelfareUrlHelper.saveSignUser(new JSONObject().put("signUser", "signed-42"));
    }

    @Test
    public void aConfiguredWelfarePageGetsTheSignedUser() throws Exception {
        // The config names PAGE both as url and inside the third_url list, with the welfare flag
        // set to true.
        WelfareUrlHelper.parseConfig(new JSONObject().put("third_welfare", new JSONObject()
                .put("url", PAGE).put("isThridWelfare", true).put("third_url", new JSONArray().put(PAGE))));

        // An existing usr=old must be replaced by signed-42 rather than kept, and from=shelf must
        // survive unchanged.
        Uri out = Uri.parse(WelfareUrlHelper.appendSignUser(PAGE + "?from=shelf&usr=old"));

        assertEquals("signed-42", out.getQueryParameter("usr"));
        assertEquals("signed-42", out.getQueryParameter("ku"));
        assertEquals("shelf", out.getQueryParameter("from"));
        assertTrue(WelfareUrlHelper.isSignUserAvailable());
    }

    @Test
    public void otherPagesAreLeftAsTheyAre() {
        // This page is not in the config, so even its usr=old is expected to stay as it is.
        String other = "https://news.example/page.html?usr=old";

        assertEquals(other, WelfareUrlHelper.appendSignUser(other));
    }
}
