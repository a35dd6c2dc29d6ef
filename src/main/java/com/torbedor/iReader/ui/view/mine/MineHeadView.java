/*
 * A vertical profile header with an avatar, a name, a daily reading time and a level label, whose
 * taps are routed to an OnHeadClickListener. It starts in the logged-out look. Callers switch
 * looks with showLogin or showUnLogin, fill text with bindData and setReadTime, and call
 * refreshAvatar to load the image named by AvatarManager's current info. The last requested avatar
 * URL is kept in mAvatarUrl, so repeated refreshes skip reloading and late responses for an older
 * URL are ignored.
 */
package com.torbedor.iReader.ui.view.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.AvatarInfo;
import com.torbedor.iReader.uploadicon.AvatarManager;

import model.MeData;

public class MineHeadView extends LinearLayout {

    public interface OnHeadClickListener {
        void login();

        void openCenter();

        void openLv();
    }

    private ImageView mAvatar;
    private TextView mName;
    private TextView mReadTime;
    private TextView mLevel;
    private OnHeadClickListener mHeadClickListener;
    /**
     * URL of the last avatar request. Null means the placeholder oval is showing or the last load
     * failed, so the next refreshAvatar loads again.
     */
    private String mAvatarUrl;

    public MineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, padding, padding, padding);
        mAvatar = new ImageView(context);
        int size = Util.dipToPixel2(64);
        addView(mAvatar, new LayoutParams(size, size));
        mName = new TextView(context);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(mName);
        mReadTime = new TextView(context);
        addView(mReadTime);
        mLevel = new TextView(context);
        mLevel.setText("等级");
        addView(mLevel);
        // Avatar and name share one handler. It chooses per tap from Account's login state, not
        // from which show method ran last.
        OnClickListener headClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, or after release, taps do nothing.
                if (mHeadClickListener == null) {
                    return;
                }
                if (Account.getInstance().isLogin()) {
                    mHeadClickListener.openCenter();
                } else {
                    mHeadClickListener.login();
                }
            }
        };
        mAvatar.setOnClickListener(headClick);
        mName.setOnClickListener(headClick);
        mLevel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeadClickListener != null) {
                    mHeadClickListener.openLv();
                }
            }
        });
        // Time and level stay hidden and the placeholder oval shows until showLogin is called.
        showUnLogin();
    }

    public void setHeadClickListener(OnHeadClickListener listener) {
        mHeadClickListener = listener;
    }

    public void bindData(MeData.UserInfo userInfo) {
        // A null info or an empty nickname leaves the current name text in place.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.nickName)) {
            mName.setText(userInfo.nickName);
        }
    }

    public void showLoading() {
        mName.setText("加载中...");
    }

    public void showUnLogin() {
        mName.setText("点击登录");
        mReadTime.setVisibility(GONE);
        mLevel.setVisibility(GONE);
        showDefaultAvatar();
    }

    private void showDefaultAvatar() {
        mAvatarUrl = null;
        GradientDrawable avatar = new GradientDrawable();
        avatar.setShape(GradientDrawable.OVAL);
        avatar.setColor(Color.LTGRAY);
        mAvatar.setImageDrawable(avatar);
    }

    public void showLogin() {
        String name = Account.getInstance().getNickName();
        // Falls back to the account's user name when no nickname is set.
        mName.setText(TextUtils.isEmpty(name) ? Account.getInstance().getUserName() : name);
        mReadTime.setVisibility(VISIBLE);
        mLevel.setVisibility(VISIBLE);
    }

    public void setReadTime(int minutes) {
        mReadTime.setText("今日阅读" + minutes + "分钟");
    }

    public void refreshAvatar() {
        AvatarInfo info = AvatarManager.getInstance().getAvatarInfo();
        // A null AvatarInfo or an empty URL resets the avatar to the placeholder oval.
        final String url = info == null ? null : info.avatarUrl;
        if (TextUtils.isEmpty(url)) {
            showDefaultAvatar();
            return;
        }
        // If the URL matches the last request, the load is skipped until the URL changes.
        if (url.equals(mAvatarUrl)) {
            return;
        }
        mAvatarUrl = url;
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String imageUrl, boolean isImmediate) {
                // The response is dropped when a newer URL has since been requested, so a slow
                // older image cannot overwrite it.
                if (bitmap != null && url.equals(mAvatarUrl)) {
                    mAvatar.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception error, String imageUrl, Drawable defaultDrawable) {
                // Clearing the URL lets a later refreshAvatar retry the same address.
                mAvatarUrl = null;
            }
        });
    }

    public void refreshTheme() {
        invalidate();
    }

    public void release() {
        // Drops the listener so later taps do nothing.
        mHeadClickListener = null;
    }
}
