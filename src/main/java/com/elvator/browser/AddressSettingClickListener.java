/*
 * Handles clicks in the address-setting list. It looks up the clicked ListItem in the activity's
 * shared mItemList and branches on that item's command string id.
 */
package com.elvator.browser;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Announcer;
import com.elvator.common.ListItem;

final class AddressSettingClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity activity;

    AddressSettingClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        ListItem item = activity.mItemList.get(pos);
        // Each of the four address commands only speaks the same short prompt and returns. Any
        // other command id is ignored.
        switch (item.cmdStrId) {
        case R.string.sethomepage:
            Announcer.getInstance().speak("进入");
            return;
        case R.string.setfirstaddr:
            Announcer.getInstance().speak("进入");
            return;
        case R.string.setsecondaddr:
            Announcer.getInstance().speak("进入");
            return;
        case R.string.setthirdaddr:
            Announcer.getInstance().speak("进入");
            return;
        default:
            return;
        }
    }
}
