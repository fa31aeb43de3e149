/*
 * Opens the clicked bookmark in WebReaderActivity, passing its url as the WebAddress extra. The
 * item is first recorded in the activity's selectedBookmark.
 */
package com.elvator.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.bean.BookmarkItem;
import com.elvator.common.Announcer;

final class BookmarkClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity activity;

    BookmarkClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        activity.selectedBookmark = (BookmarkItem) activity.mItemList.get(pos);
        // When isEvaluationVersion() is true, only a url equal to one of presetUrls is opened. The
        // first match starts the reader and ends the search, and if nothing matches an
        // announcement is made instead.
        if (activity.isEvaluationVersion()) {
            boolean bFound = false;
            for (String u : BrowserActivity.presetUrls) {
                if (u.equals(activity.selectedBookmark.url)) {
                    bFound = true;
                    Intent visitIntent = new Intent(activity.getApplication(), WebReaderActivity.class);
                    visitIntent.putExtra("WebAddress", activity.selectedBookmark.url);
                    activity.startActivity(visitIntent);
                    break;
                }
            }
            if (!bFound) {
                Announcer.getInstance().announce("此版本为公益版本，目前允许访问的网址为酷站推荐中的星光公告和星光科技以及生活查询中的手机归属，快递和常用电话");
            }
        } else {
            // Other versions open any url without checking it against presetUrls.
            Intent visitIntent = new Intent(activity.getApplication(), WebReaderActivity.class);
            visitIntent.putExtra("WebAddress", activity.selectedBookmark.url);
            activity.startActivity(visitIntent);
        }
    }
}
