/*
 * Holds one option of a combo select, with its index, label, value and checked flag. The value is
 * the shown text, and it is spoken followed by the checked or unchecked word from getDescription.
 */
package com.elvator.browser;

import com.elvator.common.ListItem;

final class CheckableItem extends ListItem {
    final BrowserWebPageComboSelect combo;
    int index;
    boolean checked;
    String label;
    String value;

    CheckableItem(BrowserWebPageComboSelect combo, int index, boolean checked, String label, String value) {
        super();
        this.combo = combo;
        this.index = index;
        this.checked = checked;
        this.label = label;
        this.value = value;
    }

    @Override
    protected final String getItem() {
        return this.value;
    }

    @Override
    protected final String getDescription() {
        return this.checked ? "已选中" : "未选中";
    }

    @Override
    protected final String getSpeakString() {
        return this.value + getDescription();
    }
}
