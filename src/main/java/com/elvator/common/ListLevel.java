package com.elvator.common;

import android.widget.AdapterView;

/**
 * One level of a list screen. Its rows come from ids (one row per string id) or, when ids is null,
 * from the entry provider; on return from a deeper level the return provider rebuilds them.
 */
public class ListLevel {
	final int[] ids;
	final AdapterView.OnItemClickListener listener;
	final ItemListProvider enterProvider;
	final ItemListProvider returnProvider;
	String enterString;
	String helpString;
	int position;

	public ListLevel(int[] ids, AdapterView.OnItemClickListener listener, ItemListProvider enterProvider,
			ItemListProvider returnProvider) {
		this.ids = ids;
		this.listener = listener;
		this.enterProvider = enterProvider;
		this.returnProvider = returnProvider;
	}

	public void setStrings(String enterString, String helpString) {
		this.enterString = enterString;
		this.helpString = helpString;
	}
}
