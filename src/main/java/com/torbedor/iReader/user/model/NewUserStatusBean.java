/*
 * Holds the saved state of the new-user dialog, which NewUserDataStore converts to and from JSON.
 * All fields are public, and some, such as retentionDone, userType and interfaceStatus, have
 * setters but no getters.
 */
package com.torbedor.iReader.user.model;

public class NewUserStatusBean {
    public int dialogStatus;
    /**
     * Stored as given by NewUserDataStore.saveDialogStatus; nothing here increments it.
     */
    public int showCount;
    /**
     * 0 means never shown; NewUserDataStore.isShownToday treats it that way.
     */
    public long lastShowTime;
    public int done_status;
    public int rewardStatus;
    public boolean retentionDone;
    public boolean hasShowInBookShelf;
    public boolean hasShowInBookBrowser;
    public int interfaceStatus;
    public int userType;

    public int getDialogStatus() {
        return dialogStatus;
    }

    public void setDialogStatus(int dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getDone_status() {
        return done_status;
    }

    public void setDone_status(int done_status) {
        this.done_status = done_status;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public void setRetentionDone(boolean retentionDone) {
        this.retentionDone = retentionDone;
    }

    public boolean isHasShowInBookShelf() {
        return hasShowInBookShelf;
    }

    public void setHasShowInBookShelf(boolean hasShowInBookShelf) {
        this.hasShowInBookShelf = hasShowInBookShelf;
    }

    public void setHasShowInBookBrowser(boolean hasShowInBookBrowser) {
        this.hasShowInBookBrowser = hasShowInBookBrowser;
    }

    public void setInterfaceStatus(int interfaceStatus) {
        this.interfaceStatus = interfaceStatus;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Includes only five fields; done_status, the shelf and browser flags, interfaceStatus and
     * userType are left out.
     */
    @Override
    public String toString() {
        return "dialogStatus=" + dialogStatus + " showCount=" + showCount + " lastShowTime=" + lastShowTime
                + " rewardStatus=" + rewardStatus + " retentionDone=" + retentionDone;
    }
}
