package gift;

import android.graphics.Bitmap;

/**
 * 礼包数据（连同图片）取到了
 */
public interface GiftPopupListener {
    void onGiftLoaded(GiftInfo giftInfo, Bitmap bitmap);
}
