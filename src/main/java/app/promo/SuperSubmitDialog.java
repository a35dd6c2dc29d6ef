/*
 * Builds and shows a simple notice dialog for a SuperSubmitBean. The title and optional content
 * come from the bean, a single button dismisses the dialog, and the window is narrowed once it is
 * shown.
 */
package app.promo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.SuperSubmitBean;

public class SuperSubmitDialog {

    private int getType(String place) {
        if ("VIDEOVIPEXPIRE".equals(place)) {
            return 100;
        } else {
            return 20;
        }
    }

    public void showSuperSubmitDialog(SuperSubmitBean superSubmitBean, Activity activity) {
        // A null bean shows nothing.
        if (superSubmitBean == null) return;
        String content = superSubmitBean.getContent();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4);
        View view = View.inflate(activity, R.layout.super_submit_dialog, null);
        View knowButton = view.findViewById(R.id.super_know);
        TextView title = view.findViewById(R.id.super_title);
        title.setText(superSubmitBean.getTitle());

        TextView contentTextView = view.findViewById(R.id.super_content);

        NightShadowLinearLayout nightShadowLinearLayout = view.findViewById(R.id.Id_read_shadow_layout);
        // Both corner radii of the shadow layout are 7 dp converted to pixels.
        nightShadowLinearLayout.setRxRy(Util.dipToPixel(APP.getResources(), 7),
                Util.dipToPixel(APP.getResources(), 7));
        // Empty or null content leaves the text view with whatever the layout defines.
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (knowButton == view) {
                    dialog.dismiss();

                }
            }
        });
        dialog.show();
        // Once shown, the window width is set to 66 percent of the display width, truncated to an
        // int: for example, 1080 pixels gives 712.
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        int width = DeviceInfor.DisplayWidth();
        params.width = (int) (width * 0.66f);
        dialog.getWindow().setAttributes(params);
    }

}
