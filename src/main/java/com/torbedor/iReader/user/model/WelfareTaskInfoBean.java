/*
 * One welfare task, parsed from the server's task list, with its reward, condition, pop-up text
 * and extra data. setRewardMount splits the reward into a cash or a gold amount by reward_type.
 * welfareDef fills in defaults for a new-user task.
 */
package com.torbedor.iReader.user.model;

import java.util.HashMap;

public class WelfareTaskInfoBean {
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
    /**
     * transient excludes it from Java serialization.
     */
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
        // done_status 1 counts as not done; welfareDef sets it to that value.
        return done_status == 1;
    }

    public void setRewardMount() {
        // Must be called after reward and reward_type are set; until then both getters return 0.
        // For example, reward 5.0 with type 1 gives cash 5.0 and gold 0. Any type other than 1 or
        // 2 gives 0 for both.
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

    public String getStrRedPackAmount(boolean retentionDone) {
        // Without pop-up info, showAmount is used, with null returned as an empty string.
        if (new_gift_pop_window == null) {
            return showAmount == null ? "" : showAmount;
        }
        // When retentionDone is true, amountStr is used, otherwise popAmountStr; either may be
        // null.
        return retentionDone ? new_gift_pop_window.getAmountStr() : new_gift_pop_window.getPopAmountStr();
    }

    public boolean enableShowNewUserAdDialog() {
        // Needs a condition whose total is positive; a missing condition or a total of 0 gives
        // false.
        return condition != null && condition.countTotal() > 0;
    }

    /**
     * Changes this object in place and returns it for chaining; an existing showAmount is kept.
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
