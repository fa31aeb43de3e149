package com.elvator.browser.bean;

import com.elvator.common.ListItem;

/**
 * A bookmark or history row: its title is shown and its url described.
 */
public class BookmarkItem extends ListItem {
	public long id;
	public String title;
	public String url;

	public BookmarkItem(long id, String title, String url) {
		super(0, title, url);
		this.id = id;
		this.title = title;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
