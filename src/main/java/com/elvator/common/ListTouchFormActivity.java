/*
 * Runs a screen of nested spoken lists, kept as a stack of ListLevel objects. notifyNewLevelEnter
 * saves the current row into the level being left, pushes the new level and fills mItemList from
 * its string ids or its enter provider. notifyBackToPreviousLevel pops levels and refills from the
 * uncovered level's return provider, or finishes the activity once the stack is empty. The index
 * selected is shared by the gesture listeners, the adapter's highlight and the positions saved in
 * the levels.
 */
package com.elvator.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvator.common.gesture.GestureActionListener;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureInfo;

import java.util.ArrayList;

/**
 * A screen of list levels. Entering a level fills mItemList and speaks the level's enter text;
 * back returns to the previous level, rebuilt by its return provider, and leaves the screen from
 * level 1. Gestures on the list: swipe up or down moves to the previous or next row and speaks
 * it, tap repeats it, double tap clicks it, swipe left is back, swipe right goes to the list's
 * gesture listener.
 */
public class ListTouchFormActivity extends TouchFormActivity {
	public ArrayList<ListItem> mItemList = new ArrayList<ListItem>();
	public BaseAdapter mListAdapter;
	public GestureListView mListView;
	/**
	 * Set to levels.size() after every push and pop, so it stays 0 until a level is entered, and
	 * back then leaves the screen.
	 */
	public int mCurrentLevel = 0;

	/**
	 * Stack of entered levels; the last one is the level on screen.
	 */
	private final ArrayList<ListLevel> levels = new ArrayList<ListLevel>();
	/**
	 * Row that is highlighted and spoken. select and show clamp it to the list, but with an empty
	 * list it stays 0.
	 */
	private int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mItemList.size();
			}

			@Override
			public Object getItem(int position) {
				return mItemList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused only when it is a TextView; anything else gets a fresh
				// TextView.
				TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(ListTouchFormActivity.this);
				ListItem item = mItemList.get(position);
				String description = item.getDescription();
				row.setText(description.length() > 0 ? item.getItem() + "\n" + description : item.getItem());
				row.setTextSize(22);
				row.setPadding(16, 16, 16, 16);
				// The selected row is drawn black on yellow and the others white on black, which
				// is why every change of selected is followed by notifyDataSetChanged.
				row.setTextColor(position == selected ? Color.BLACK : Color.WHITE);
				row.setBackgroundColor(position == selected ? Color.YELLOW : Color.BLACK);
				return row;
			}
		};
		mListView = new GestureListView(this);
		mListView.setAdapter(mListAdapter);
		setContentView(mListView);

		// Passing this registers the controller with TouchFormActivity, which from then on routes
		// every touch to it rather than to the list view.
		GestureController controller = new GestureController(this, mListView);
		controller.addListener(1, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				// Swipe up. select clamps the index, so at row 0 the first row stays selected and
				// is spoken again.
				select(selected - 1);
			}
		});
		controller.addListener(2, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				select(selected + 1);
			}
		});
		controller.addListener(20, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				select(selected);
			}
		});
		controller.addListener(21, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				// This guard covers an empty list. The click goes to the listener of the current
				// level, set in show.
				if (selected < mItemList.size()) {
					mListView.performItemClick(null, selected, selected);
				}
			}
		});
		controller.addListener(3, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				onBackPressed();
			}
		});
		controller.addListener(4, new GestureActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureInfo info) {
				// Swipe right goes to the list view's own gesture listener, and is dropped when
				// none is set.
				if (mListView.gestureActionListener != null) {
					mListView.gestureActionListener.onTouchActionPerformed(event, info);
				}
			}
		});
		controller.setEnabled(true);
	}

	private void select(int position) {
		if (mItemList.isEmpty()) {
			return;
		}
		// Clamps the position into the list. With 3 rows, -1 becomes 0 and 5 becomes 2.
		selected = Math.max(0, Math.min(position, mItemList.size() - 1));
		mListView.setSelection(selected);
		mListAdapter.notifyDataSetChanged();
		ListItem item = mItemList.get(selected);
		Announcer.getInstance().speak(item.getSpeakString());
		if (item.detailedIntro != null) {
			Announcer.getInstance().announce(item.detailedIntro);
		}
	}

	private void show(ListLevel level, ItemListProvider provider) {
		// String ids win over the provider. A provider must fill mItemList itself, because it is
		// not cleared here.
		if (level.ids != null) {
			mItemList.clear();
			for (int id : level.ids) {
				mItemList.add(new ListItem(id, getString(id)));
			}
		} else if (provider != null) {
			provider.doSomethingWithItemList();
		}
		mListView.setOnItemClickListener(level.listener);
		// Restores the row saved for this level, clamped if the list shrank. A saved 5 with 4 rows
		// gives 3, and an empty list gives 0.
		selected = Math.min(level.position, Math.max(0, mItemList.size() - 1));
		mListView.setSelection(selected);
		mListAdapter.notifyDataSetChanged();
		// A level without help text keeps the help of the level shown before it.
		if (level.helpString != null) {
			mContextHelpString = level.helpString;
		}
		if (level.enterString != null) {
			Announcer.getInstance().announce(level.enterString);
		}
	}

	public void notifyNewLevelEnter(Activity activity, ListLevel level) {
		if (!levels.isEmpty()) {
			// Saves the row of the level being left, so coming back through show reselects it.
			levels.get(levels.size() - 1).position = selected;
		}
		levels.add(level);
		mCurrentLevel = levels.size();
		// An entered level always starts at row 0, even when the same ListLevel object is entered
		// again.
		level.position = 0;
		show(level, level.enterProvider);
	}

	public void notifyBackToPreviousLevel(Activity activity) {
		notifyBackToPreviousLevel(activity, 1);
	}

	/**
	 * Goes back count levels; going back past level 1 leaves the screen.
	 */
	public void notifyBackToPreviousLevel(Activity activity, int count) {
		// Pops at most count levels and stops early when the stack runs out.
		for (int i = 0; i < count && !levels.isEmpty(); i++) {
			levels.remove(levels.size() - 1);
		}
		mCurrentLevel = levels.size();
		if (levels.isEmpty()) {
			// Finishes the activity passed in, which need not be this one.
			activity.finish();
			return;
		}
		ListLevel level = levels.get(levels.size() - 1);
		show(level, level.returnProvider);
	}

	@Override
	public void onBackPressed() {
		// Only above level 1 does back move up a level; at level 1 or before any level, the
		// default back leaves the screen.
		if (mCurrentLevel > 1) {
			notifyBackToPreviousLevel(this);
		} else {
			super.onBackPressed();
		}
	}
}
