/*
 * Fetches a gift offer from the server, loads its image and shows it as a centred popup over a
 * fragment's activity. setOnGiftLoadListener sends the request and hands the info and bitmap to a
 * GiftPopupListener. setGiftData stores them for showPopup, which does nothing while no info is
 * stored. Tapping the image opens the gift url and dismisses the popup. isDismissing reads true
 * from dismissPopup until the dismiss listener runs.
 */
package gift;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

import e8.BookOpener;

public class GiftPopup {

    private final BaseFragment mFragment;
    private PopupWindow mPopup;
    private GiftInfo mGiftInfo;
    private Bitmap mBitmap;
    private boolean mDismissing;

    public GiftPopup(BaseFragment fragment) {
        mFragment = fragment;
    }

    public void setOnGiftLoadListener(final GiftPopupListener listener) {
        // With no listener or a net type of -1, the request is skipped, and so is the timestamp
        // write below.
        if (listener == null || PluginRely.getNetType() == -1) {
            return;
        }
        // The request time is stored per user name before the request is sent, so it is recorded
        // even when the reply fails or holds no gift.
        SPHelper.getInstance().setLong("gift_request_time" + Account.getInstance().getUserName(), System.currentTimeMillis());
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/shelf/gift"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                // Only message type 5 is handled.
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    // A missing or non-zero code, or no body, means the listener is never called.
                    if (json.optInt("code", -1) != 0 || body == null) {
                        return;
                    }
                    final GiftInfo info = new GiftInfo();
                    info.imageUrl = body.optString("imageUrl");
                    info.url = body.optString("url");
                    // With no image address, the listener still gets the info with a null bitmap,
                    // posted to the UI thread.
                    if (TextUtils.isEmpty(info.imageUrl)) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGiftLoaded(info, null);
                            }
                        });
                        return;
                    }
                    // These calls are not posted through runOnUiThread. A load error still calls
                    // the listener, with a null bitmap.
                    ZyImageLoader.getInstance().get(info.imageUrl, new ZyImageLoaderListener() {
                        @Override
                        public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                            listener.onGiftLoaded(info, bitmap);
                        }

                        @Override
                        public void onError(Exception error, String url, Drawable defaultDrawable) {
                            listener.onGiftLoaded(info, null);
                        }
                    });
                } catch (Exception e) {
                    // No gift
                }
            }
        }, null);
    }

    public void setGiftData(GiftInfo giftInfo, Bitmap bitmap) {
        mGiftInfo = giftInfo;
        mBitmap = bitmap;
    }

    public void showPopup() {
        final Activity activity = mFragment.getActivity();
        // The guards cover a detached fragment, a finishing activity, data not yet set, and a
        // popup that is already visible.
        if (activity == null || activity.isFinishing() || mGiftInfo == null || isShowing()) {
            return;
        }
        ImageView image = new ImageView(activity);
        // With a null bitmap the popup still shows, holding an empty ImageView.
        if (mBitmap != null) {
            image.setImageBitmap(mBitmap);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url just closes the popup.
                if (!TextUtils.isEmpty(mGiftInfo.url)) {
                    BookOpener.openUrl(activity, mGiftInfo.url, null);
                }
                dismissPopup();
            }
        });
        mPopup = new PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set, even one without a bitmap, so that together with
        // setOutsideTouchable a touch outside can close the popup.
        mPopup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        mPopup.setOutsideTouchable(true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the flag set by dismissPopup. A dismissal by an outside touch also lands
                // here, where the flag is already false.
                mDismissing = false;
            }
        });
        // Anchored to the decor view, so the popup is centred in the whole window.
        mPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        // False before the first showPopup, while mPopup is still null.
        return mPopup != null && mPopup.isShowing();
    }

    public boolean isDismissing() {
        return mDismissing;
    }

    public void dismissPopup() {
        if (isShowing()) {
            // The flag is set before dismiss so isDismissing reads true until the dismiss listener
            // resets it.
            mDismissing = true;
            mPopup.dismiss();
        }
    }
}
