package com.elvator.common;

/**
 * Fills the activity's item list for a level, on entry or on return to it.
 */
public interface ItemListProvider {
	void doSomethingWithItemList();
}
