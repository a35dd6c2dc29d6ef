/*
 * Styles a nickname view and an icon view with one fixed color constant.
 */
package idea;

import android.widget.ImageView;
import android.widget.TextView;

public class IdeaImageLoader {

    private static final int VIP_COLOR = 0xFFE8A33D;

    public static void setNicknameStyle(TextView nicknameView, String vipStatus, int defaultColor) {
        // Only a non-empty status other than "1" counts as VIP. Null, "" and "1" keep the caller's
        // default color.
        boolean vip = vipStatus != null && vipStatus.length() > 0 && !"1".equals(vipStatus);
        nicknameView.setTextColor(vip ? VIP_COLOR : defaultColor);
    }

    public static void setVipIcon(ImageView iconView, String vipStatus) {
        iconView.setImageDrawable(new android.graphics.drawable.ColorDrawable(VIP_COLOR));
    }
}
