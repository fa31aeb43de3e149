/*
 * Runs the command picked from the bookmark or history action menu on the item in
 * selectedBookmark, which the menu listeners set before entering that menu. Deletions ask for
 * confirmation through DialogActivity and renaming goes through InputActivity, each started for a
 * result. Visiting opens WebReaderActivity directly.
 */
package com.elvator.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.download.InputActivity;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListItem;

final class BookmarkHistoryClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity activity;

    BookmarkHistoryClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        ListItem item = activity.mItemList.get(pos);
        Intent intent;
        // Request codes tell the results apart: 3 deletes all history, 1 deletes the bookmark, 2
        // deletes one history entry and 10 renames.
        switch (item.cmdStrId) {
        case R.string.deleteallhistory:
            intent = new Intent(activity.getApplication(), DialogActivity.class);
            intent.putExtra("PromptString", "确定要删除所有历史记录吗？");
            activity.startActivityForResult(intent, 3);
            return;
        case R.string.deletebookmark:
            intent = new Intent(activity.getApplication(), DialogActivity.class);
            intent.putExtra("PromptString", "确定要删除这个书签吗？");
            activity.startActivityForResult(intent, 1);
            return;
        case R.string.deletehistory:
            intent = new Intent(activity.getApplication(), DialogActivity.class);
            intent.putExtra("PromptString", "确定要删除这个历史记录吗？");
            activity.startActivityForResult(intent, 2);
            return;
        case R.string.renamebookmark:
            intent = new Intent(activity.getApplication(), InputActivity.class);
            // The current title of selectedBookmark is passed as the oldCollection extra.
            intent.putExtra("oldCollection", activity.selectedBookmark.title);
            activity.startActivityForResult(intent, 10);
            return;
        case R.string.visitbookmark:
            Intent visitOldCollection = new Intent(activity.getApplication(), WebReaderActivity.class);
            visitOldCollection.putExtra("WebAddress", activity.selectedBookmark.url);
            activity.startActivity(visitOldCollection);
            return;
        // Visiting a history entry also reads selectedBookmark, because HistoryMenuClickListener
        // stores history entries there too.
        case R.string.visithistory:
            Intent newIntent = new Intent(activity.getApplication(), WebReaderActivity.class);
            newIntent.putExtra("WebAddress", activity.selectedBookmark.url);
            activity.startActivity(newIntent);
            return;
        default:
            return;
        }
    }
}
