/*
 * Wraps one browser menu command as a list item: the command string is the shown text, and the
 * spoken text carries a voice-role prefix.
 */
package com.elvator.browser;

import com.elvator.common.ListItem;

final class BrowserMenuItem extends ListItem {
    final BrowserActivity activity;

    BrowserMenuItem(BrowserActivity activity, int cmdStrId, String cmdStr) {
        super(cmdStrId, cmdStr);
        this.activity = activity;
    }

    @Override
    protected final String getItem() {
        return this.cmdStr;
    }

    @Override
    protected final String getSpeakString() {
        int voiceRole = this.activity.voiceRoleValueIds[this.cmdStrId];
        // When the role passes isHighBitSet but the phone app is not new enough, a prompt is
        // appended instead of the "[m" + role + "]" prefix.
        return (BrowserActivity.isHighBitSet(voiceRole) && !this.activity.isPhoneAppNewEnough()) ? this.cmdStr + "," + "请安装最新版星光安卓后再试!" : "[m" + voiceRole + "]" + this.cmdStr;
    }

    @Override
    protected final String getDescription() {
        return "";
    }
}
