/*
 * Receives a loaded gift. The bitmap is null when the gift has no image or its image failed to
 * load.
 */
package gift;

import android.graphics.Bitmap;

public interface GiftPopupListener {
    void onGiftLoaded(GiftInfo giftInfo, Bitmap bitmap);
}
