/*
 * Shows the options of a web-page combo box as a checkable list and returns the selection as the
 * activity result. The data provider parses WebPageState's combo string into CheckableItem rows
 * and sets multiSelect. The click listener then toggles rows according to that mode. A gesture on
 * the list packs the checked state into a string extra and finishes with RESULT_OK, while Back
 * finishes with RESULT_CANCELED.
 */
package com.elvator.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Announcer;
import com.elvator.common.ItemListProvider;
import com.elvator.common.ListLevel;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureActionListener;
import com.elvator.common.gesture.GestureInfo;

/**
 * Lists the options parsed from WebPageState's comboValue and returns the user's choice as the activity
 * result.
 */
public class BrowserWebPageComboSelect extends ListTouchFormActivity {
    /**
     * Set only while parsing, from the first character of the combo string ('1' means
     * multi-select). It decides both how clicks toggle rows and how the result string is built.
     */
    boolean multiSelect = false;

    /**
     * In multi-select mode a click flips only the clicked row. In single-select mode, clicking an
     * unchecked row moves the check to it, and clicking the checked row clears it, so the result
     * can end up with no selection.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            // 找出被点击的项目
            CheckableItem chkItem = (CheckableItem) mItemList.get(position);

            if (multiSelect) {
                // 多选下实现对应项目的选中/去选操作
                chkItem.checked = !chkItem.checked;
            } else {
                // 单选状态下点击未被选择的项目中，先去选当前被选中的项目
                if (!chkItem.checked) {
                    // Only the first checked row found is cleared, so this keeps single-select
                    // correct only while at most one row is checked.
                    for (int i = 0; i < mItemList.size(); ++i) {
                        CheckableItem item = (CheckableItem) mItemList.get(i);
                        if (item.checked) {
                            item.checked = false;
                            break;
                        }
                    }
                    // 选中项目
                    chkItem.checked = true;
                } else {
                    // 单选状态下再次点击已选中的项目则去选
                    chkItem.checked = false;
                }
            }
            // The adapter is refreshed before the spoken feedback so the shown check marks match
            // what is announced.
            mListAdapter.notifyDataSetChanged();
            Announcer.getInstance().speak(chkItem.getSpeakString());
        }
    };

    /**
     * The combo string has a mode flag at position 0, and its text from index 5 on is split on
     * "_DM_" into alternating label and value entries. Each label entry is a checked flag
     * character followed by the display name. For example "1Red_DM_r_DM_0Blue_DM_b" after the
     * prefix yields item 0 (checked, Red, r) and item 1 (unchecked, Blue, b). A trailing label
     * with no value adds no item.
     */
    ItemListProvider dataProvider = new ItemListProvider() {

        @Override
        public void doSomethingWithItemList() {
            // The list is cleared first so that reloading does not append duplicates.
            mItemList.clear();
            String comboValue = WebPageState.getInstance().getComboValue();
            if (comboValue != null) {
                multiSelect = (comboValue.charAt(0) == '1');
                String[] arr = comboValue.substring(5).split("_DM_");
                String name = null;
                boolean checked = false;
                for (int i = 0; i < arr.length; ++i) {
                    if (i % 2 == 1) {
                        // An odd index i pairs with the label read at i-1, and i / 2 gives the
                        // item its 0-based position.
                        CheckableItem checkableItem = new CheckableItem(BrowserWebPageComboSelect.this, i / 2, checked, name, arr[i]);
                        mItemList.add(checkableItem);
                    } else {
                        checked = (arr[i].charAt(0) == '1');
                        name = arr[i].substring(1);
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        Announcer.getInstance().speakNow("返回");
        // The result is an empty Intent with RESULT_CANCELED, so callers must check the result
        // code before reading any extra.
        Intent itt = new Intent();
        setResult(RESULT_CANCELED, itt);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListLevel level = new ListLevel(null, itemClickListener, dataProvider, dataProvider);
        level.setStrings(getString(R.string.comboboxinput_w), getString(R.string.comboboxinput_w) + "，该界面是个列表界面，列出了所有可选的列表项。单指向上或向下滑动时，会报出当前项的选中情况；点击一项时可对一个列表项进行选中或者去选操作，右划确定您的选择并返回，左划取消选择并返回。");
        notifyNewLevelEnter(this, level);

        // The listener does not look at which gesture was made. Any gesture it receives confirms
        // the current selection and finishes the activity.
        mListView.setGestureActionListener(new GestureActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event, GestureInfo action) {
                Intent itt = new Intent();
                StringBuilder builder = new StringBuilder();
                // Single-select returns the index of the first checked row as text, or an empty
                // string if none is checked. Multi-select returns one flag per row, in list order:
                // three rows with the first and last checked give "1,0,1".
                if (!multiSelect) {
                    for (int i = 0; i < mItemList.size(); ++i) {
                        if (((CheckableItem) mItemList.get(i)).checked) {
                            builder.append(i);
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < mItemList.size(); ++i) {
                        CheckableItem item = (CheckableItem) mItemList.get(i);
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(item.checked ? "1" : "0");
                    }
                }
                itt.putExtra("WebPageComboSelection", builder.toString());
                setResult(RESULT_OK, itt);
                finish();
            }
        });
    }
}
