package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import ia.BitmapUtil;

public class UIShare extends Dialog {

    public static final int TYPE_WEIXIN = 0;
    public static final int TYPE_WEIXIN_FRIEND = 1;
    public static final int TYPE_SAVE = 2;

    public interface ShareListener {
        void onCancel();

        void onShare(int type);
    }

    private final Activity mActivity;
    private View mShareView;
    private MessageReqNote mReq;
    private ShareListener mListener;

    public UIShare(Activity activity) {
        super(activity, R.style.DialogYesDimEnabled);
        mActivity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        setContentView(content);
        bind(content, R.id.share_to_weixin, TYPE_WEIXIN);
        bind(content, R.id.share_to_weixin_friend, TYPE_WEIXIN_FRIEND);
        bind(content, R.id.share_to_save, TYPE_SAVE);
        content.findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
            }
        });
    }

    public void setShareData(View view, MessageReqNote req) {
        mShareView = view;
        mReq = req;
    }

    public void setOnShareListener(ShareListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(lp);
            getWindow().setWindowAnimations(R.style.Animation_menuAnim);
        }
        super.show();
    }

    private void bind(View content, int id, final int type) {
        content.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(type);
            }
        });
    }

    public void share(int type) {
        if (type == TYPE_SAVE) {
            savePicture();
        } else {
            shareWeb();
        }
        if (mListener != null) {
            mListener.onShare(type);
        }
        dismiss();
    }

    private void shareWeb() {
        if (mReq == null) {
            return;
        }
        // Without the card: the note goes to the apps of the device.
        Share.getInstance().onShare(mActivity, ShareEnum.NOTE, mReq, null, false);
    }

    private void savePicture() {
        Bitmap bitmap = BitmapUtil.getViewBitmap(mShareView);
        String saved = null;
        if (bitmap != null) {
            try {
                String title = mReq == null || TextUtils.isEmpty(mReq.mBookName) ? "share" : mReq.mBookName;
                saved = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, title, null);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        APP.showToast(saved != null ? R.string.share_save_success : R.string.share_save_fail);
    }
}
