package com.torbedor.iReader.user.model;

import java.util.HashMap;

/**
 * A welfare task the server offers (task_type 1000 is the new-user greeting gift): its state
 * (done_status 1 not done, 2 done, 3 expired; reward_status 1 not paid), its reward (reward, in
 * yuan for reward_type 1, in gold for 2), the request that reports progress (api_url with
 * queryMap), and the red packet's pop-up.
 */
public class WelfareTaskInfoBean {
    /** Task type of the new-user greeting gift. */
    public static final int TYPE_NEW_USER = 1000;

    public String id;
    public String name;
    public int task_type;
    public int done_status;
    public int reward_status;
    public double reward;
    public int reward_type;
    public String api_url;
    public HashMap<String, String> queryMap = new HashMap<>();
    public Condition condition;
    public NewGiftPopWindowInfo new_gift_pop_window;
    public Extra extra;
    /** How many users withdrew today (from the answer beside the tasks). */
    public transient Long todayWithdrawUv;
    private String showAmount;
    private double rewardMountCrash;
    private double rewardMountGold;

    public static class Extra {
        public double expected_income;

        public double getExpected_income() {
            return expected_income;
        }
    }

    public int getTask_type() {
        return task_type;
    }

    public int getDone_status() {
        return done_status;
    }

    public int getReward_status() {
        return reward_status;
    }

    public Extra getExtra() {
        return extra;
    }

    public boolean isUnDone() {
        return done_status == 1;
    }

    /**
     * Splits the reward into cash and gold by its type.
     */
    public void setRewardMount() {
        rewardMountCrash = reward_type == 1 ? reward : 0;
        rewardMountGold = reward_type == 2 ? reward : 0;
    }

    public double getRewardMountCrash() {
        return rewardMountCrash;
    }

    public double getRewardMountGold() {
        return rewardMountGold;
    }

    public String getShowAmount() {
        return showAmount;
    }

    public void setShowAmount(String showAmount) {
        this.showAmount = showAmount;
    }

    /**
     * The packet's amount: after the retention step the pop-up's full amount, before it the
     * pop-up's first amount; the tasks' sum when there is no pop-up.
     */
    public String getStrRedPackAmount(boolean retentionDone) {
        if (new_gift_pop_window == null) {
            return showAmount == null ? "" : showAmount;
        }
        return retentionDone ? new_gift_pop_window.getAmountStr() : new_gift_pop_window.getPopAmountStr();
    }

    /**
     * The new-user ad dialog shows for a task that counts reward videos.
     */
    public boolean enableShowNewUserAdDialog() {
        return condition != null && condition.countTotal() > 0;
    }

    /**
     * Fills this bean as the greeting gift the user has not started, for when there is no task
     * to show (the privacy policy not yet agreed).
     */
    public WelfareTaskInfoBean welfareDef() {
        task_type = TYPE_NEW_USER;
        done_status = 1;
        reward_status = 1;
        if (showAmount == null) {
            showAmount = "";
        }
        return this;
    }
}
