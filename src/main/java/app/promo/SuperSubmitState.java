/*
 * Holds the submit flags and score in a lazily created singleton. setSuperEnabled also sets the
 * superSubmit flag to the same value. showSubmitResult reads that flag to choose a toast and then
 * clears it. reset clears the enable flags and the score but leaves superSubmit as it is.
 */
package app.promo;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

public class SuperSubmitState {

    private static SuperSubmitState instance;

    private boolean superEnabled;//是否允许超级提交

    private boolean submitEnabled;//是否允许提交

    private boolean superSubmit;//上次提交是否是超级提交

    private int score;

    private SuperSubmitState() {
    }

    public static SuperSubmitState getInstance() {
        if (instance == null) {
            synchronized (SuperSubmitState.class) {
                if (instance == null) {
                    instance = new SuperSubmitState();
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * 是否允许超级提交
     */
    public boolean isSuperEnabled() {
        return superEnabled;
    }

    /**
     * 获取提交分值
     */
    public int getSubmitScore() {
        return score;
    }

    /**
     * 是否允许且可以超级提交
     */
    public boolean canSubmitSuper() {
        // Both flags must be true; either setter alone is not enough.
        return superEnabled && submitEnabled;
    }

    /**
     * 上一次提交是否是超级提交
     */
    public boolean isSuperSubmit() {
        return superSubmit;
    }

    /**
     * 重置
     */
    public void reset() {
        // superSubmit is not touched here, so a pending result toast keeps its kind.
        superEnabled = false;
        submitEnabled = false;
        score = 0;
    }

    /**
     * 清除超级提交标记
     */
    public void clearSuperSubmit() {
        this.superSubmit = false;
    }

    public void setSuperEnabled(boolean superEnabled) {
        this.superEnabled = superEnabled;
        setSuperSubmit(superEnabled);
    }

    public void setSubmitEnabled(boolean submitEnabled) {
        this.submitEnabled = submitEnabled;
    }

    public void setSuperSubmit(Boolean superSubmit) {
        this.superSubmit = superSubmit;
    }

    public void setSubmitScore(int score) {
        this.score = score;
    }

    public void showSubmitResult(){
        // The flag is cleared after the toast, so a second call without a new setSuperSubmit or
        // setSuperEnabled(true) shows the plain success text.
        if (SuperSubmitState.getInstance().isSuperSubmit()) {
            APP.showToast(R.string.editor_super_submit_success);
        } else {
            APP.showToast(R.string.editor_submit_success);
        }
        SuperSubmitState.getInstance().clearSuperSubmit();
    }
}
