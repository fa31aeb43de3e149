/*
 * Opens WebAddressCompose with a searchmode extra chosen from the clicked item's command id, after
 * speaking a short prompt.
 */
package com.elvator.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Announcer;
import com.elvator.common.ListItem;

final class SearchModeClickListener implements AdapterView.OnItemClickListener {

    private BrowserActivity activity;

    SearchModeClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> AdapterView, View view, int pos, long id) {
        ListItem item = this.activity.mItemList.get(pos);
        Announcer.getInstance().speak("进入");
        Intent input = new Intent(activity.getApplication(), WebAddressCompose.class);
        // The mapping is inputadress 1, sm 2, baidu 3 and baidubaike 4, so with
        // SearchModeListProvider's order, position 2 gives mode 3. An id that matches none of them
        // still starts the activity, without the extra.
        switch (item.cmdStrId) {
        case R.string.baidu:
            input.putExtra("searchmode", 3);
            break;
        case R.string.baidubaike:
            input.putExtra("searchmode", 4);
            break;
        case R.string.inputadress:
            input.putExtra("searchmode", 1);
            break;
        case R.string.sm:
            input.putExtra("searchmode", 2);
            break;
        }
        activity.startActivity(input);
    }
}
