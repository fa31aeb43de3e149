package com.elvator.browser;

import com.elvator.common.ListItem;

/**
 * List entry whose shown and spoken text are both the label, with an always-empty description.
 * index and kind are only stored.
 */
final class BrowserListItem extends ListItem {

	final BrowserActivity browser;
    int index;
    String label;
    int kind;

    BrowserListItem(BrowserActivity browseractivity, int i, String s, int j)
    {
        super();
        browser = browseractivity;
        index = i;
        label = s;
        kind = j;
    }

	@Override
	protected final String getDescription() {
		return "";
	}

	@Override
	protected final String getItem() {
		return label;
	}

	@Override
	protected final String getSpeakString() {
		return label;
	}
}
