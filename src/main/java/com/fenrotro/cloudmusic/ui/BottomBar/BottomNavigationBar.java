/*
 * Builds a horizontal bar whose tabs each hold an icon and an optional title, all sharing the
 * width equally. addTab fixes each tab's position when the tab is added and wires its click to the
 * listener. selectTab restyles every tab from the tabs list, relying on the icon being each tab's
 * first child and the title, when present, its second.
 */
package com.fenrotro.cloudmusic.ui.BottomBar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal tabs, one per BottomBarItem, in the order they are added. A tap on a tab reports
 * its position to the OnSelectListener; selectTab only marks a tab.
 */
public class BottomNavigationBar extends LinearLayout {

	private static final int SELECTED_COLOR = Color.WHITE;
	private static final int UNSELECTED_COLOR = Color.parseColor("#90A4AE");
	/**
	 * Vertical offset in pixels given to the selected tab's icon; a negative value moves it up.
	 */
	private static final int SELECTED_LIFT = -6;

	private final List<LinearLayout> tabs = new ArrayList<>();
	private OnSelectListener onSelectListener;

	public BottomNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.parseColor("#263238"));
	}

	public BottomNavigationBar addTab(@NonNull BottomBarItem item) {
		// Read before the tab is added, so the first tab gets 0, the second 1, and so on; the
		// click handler keeps this value.
		final int position = tabs.size();
		LinearLayout tab = new LinearLayout(getContext());
		tab.setOrientation(VERTICAL);
		tab.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(getContext());
		icon.setImageDrawable(item.getIconDrawable(getContext()));
		tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// A title resource id of 0 means no title, so the tab keeps only its icon and selectTab
		// has no title to recolor.
		if (item.getTitle() != 0) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setTextColor(UNSELECTED_COLOR);
			tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps made before a listener is set are ignored.
				if (onSelectListener != null) {
					onSelectListener.onSelect(position);
				}
			}
		});
		tabs.add(tab);
		// Width 0 with weight 1 splits the bar equally, so with three tabs each gets a third.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return this;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	/**
	 * Marks the tab at position as the current one, lifting its icon when animate is set. The
	 * listener is not called.
	 */
	public void selectTab(int position, boolean animate) {
		for (int i = 0; i < tabs.size(); i++) {
			LinearLayout tab = tabs.get(i);
			// A position outside 0..size-1 leaves every tab unselected.
			boolean selected = i == position;
			tab.setSelected(selected);
			if (tab.getChildCount() > 1) {
				((TextView) tab.getChildAt(1)).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
			}
			int lift = selected ? SELECTED_LIFT : 0;
			if (animate) {
				TabAnimator.animateTranslationY(tab.getChildAt(0), lift);
			} else {
				tab.getChildAt(0).setTranslationY(lift);
			}
		}
	}

	public interface OnSelectListener {
		void onSelect(int position);
	}
}
