/*
 * Reserve adapter: the info line shows the shelf tip, or the author when the tip is null or empty,
 * and the status shows the item's shelf state text unchanged.
 */
package s5;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.cloud3.vo.CloudReserveBean;

public class CloudReserveAdapter extends CloudListAdapter<CloudReserveBean.ReserveBook> {

    public CloudReserveAdapter(Context context) {
        super(context);
    }

    @Override
    protected String describe(CloudReserveBean.ReserveBook item) {
        return TextUtils.isEmpty(item.shelfTip) ? item.author : item.shelfTip;
    }

    @Override
    protected String state(CloudReserveBean.ReserveBook item) {
        return item.shelfState;
    }
}
