/*
 * Builds a voice picker with two groups of text-to-speech voices: a local group (type 0) and an
 * online group (type 1), each given as parallel id and name arrays. init stores the arrays, and
 * setCheckedTTS, changeMode and changeVoiceSuccess change the current type and the checked voice
 * of each group. Each of those three redraws the list through refresh, but only once build has
 * created it. Clicking an item in the other group first asks the listener to switch mode, and the
 * voice is reported only if that switch is accepted.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WindowTTSVoice extends WindowBase {

    public interface OnTTSVoiceChangedListener {

        boolean onTTSChangeMode(int newTTSMode, String ttsName);

        void onTTSChangeVoice(int ttsType, String voiceName, String itemName);
    }

    public final View mIvBack;
    private OnTTSVoiceChangedListener mListener;
    /**
     * Empty arrays rather than null, so addVoices can read their length even if init is never
     * called.
     */
    private String[] mLocalIds = new String[0];
    private String[] mLocalNames = new String[0];
    private String[] mOnlineIds = new String[0];
    private String[] mOnlineNames = new String[0];
    /**
     * 0 selects the local group and 1 the online group.
     */
    private int mCheckedType;
    private String mCheckedLocal;
    private String mCheckedOnline;
    private LinearLayout mList;

    public WindowTTSVoice(Activity activity) {
        super(activity);
        TextView back = new TextView(activity);
        back.setText("\u2190");
        mIvBack = back;
    }

    public void init(String[] localIds, String[] localNames, String[] onlineIds, String[] onlineNames) {
        // Null inputs become empty arrays, so addVoices needs no null check.
        mLocalIds = localIds == null ? new String[0] : localIds;
        mLocalNames = localNames == null ? new String[0] : localNames;
        mOnlineIds = onlineIds == null ? new String[0] : onlineIds;
        mOnlineNames = onlineNames == null ? new String[0] : onlineNames;
    }

    public void setOnTTSVoiceChangedListener(OnTTSVoiceChangedListener listener) {
        mListener = listener;
    }

    public void setCheckedTTS(int type, String localVoice, String onlineVoice) {
        mCheckedType = type;
        mCheckedLocal = localVoice;
        mCheckedOnline = onlineVoice;
        refresh();
    }

    public void changeMode() {
        // 0 becomes 1, and any other value becomes 0.
        mCheckedType = mCheckedType == 0 ? 1 : 0;
        refresh();
    }

    public void changeVoiceSuccess(String voice) {
        // A null or empty voice keeps the old selection, but the list is still redrawn.
        if (voice != null && voice.length() > 0) {
            if (mCheckedType == 0) {
                mCheckedLocal = voice;
            } else {
                mCheckedOnline = voice;
            }
        }
        refresh();
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        // mIvBack is created once in the constructor and reused on every build. A view that still
        // has a parent cannot be added again, so it is detached from the old body first.
        if (mIvBack.getParent() != null) {
            ((android.view.ViewGroup) mIvBack.getParent()).removeView(mIvBack);
        }
        body.addView(mIvBack);
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        body.addView(mList);
        addButtom(body);
        refresh();
    }

    private void refresh() {
        // Before build, mList is null, so the setters only store state and the list is drawn on
        // the first build.
        if (mList == null) {
            return;
        }
        mList.removeAllViews();
        addVoices(0, mLocalIds, mLocalNames, mCheckedLocal);
        addVoices(1, mOnlineIds, mOnlineNames, mCheckedOnline);
    }

    private void addVoices(final int ttsType, String[] ids, String[] names, String checked) {
        for (int i = 0; i < ids.length; i++) {
            final String id = ids[i];
            // A missing name falls back to the id. For example, three ids with two names show the
            // third id as its own label.
            final String name = i < names.length ? names[i] : id;
            TextView item = new TextView(getContext());
            item.setText(name);
            // Only the current group can show a selection: an item is selected when its group
            // equals mCheckedType and its id equals that group's checked voice.
            item.setSelected(ttsType == mCheckedType && id.equals(checked));
            item.setOnClickListener(v -> {
                if (mListener == null) {
                    return;
                }
                // mCheckedType is read when the item is clicked, not when it was built. If the
                // listener returns false, the voice change is dropped.
                if (ttsType != mCheckedType && !mListener.onTTSChangeMode(ttsType, name)) {
                    return;
                }
                mListener.onTTSChangeVoice(ttsType, id, name);
            });
            mList.addView(item);
        }
    }
}
