package com.elvator.browser;

import com.elvator.common.ListItem;

/**
 * List entry whose shown and spoken text are both the label, with an always-empty description.
 * stringId and categoryIndex are only stored.
 */
final class BrowserListItem extends ListItem {

	final BrowserActivity browser;
    int stringId;
    String label;
    int categoryIndex;

    BrowserListItem(BrowserActivity browser, int stringId, String label, int categoryIndex)
    {
        super();
        this.browser = browser;
        this.stringId = stringId;
        this.label = label;
        this.categoryIndex = categoryIndex;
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
