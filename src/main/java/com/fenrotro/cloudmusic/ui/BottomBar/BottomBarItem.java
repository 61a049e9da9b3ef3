/*
 * Describes one bottom-bar entry as either a drawable resource id or a ready Drawable, plus a
 * title string resource where 0 means no title.
 */
package com.fenrotro.cloudmusic.ui.BottomBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * A bottom bar item made of an icon and an optional title.
 */
public class BottomBarItem {

	@DrawableRes
	private final int iconId;
	@StringRes
	private final int title;
	@Nullable
	private final Drawable iconDrawable;

	public BottomBarItem(@DrawableRes int iconId, @StringRes int title) {
		this.iconId = iconId;
		this.title = title;
		this.iconDrawable = null;
		// A zero resource id is rejected; the check runs after the fields are set, but the
		// exception means the object is never returned.
		if (iconId == 0) {
			throw new RuntimeException("Icon must be provided");
		}
	}

	public BottomBarItem(@NonNull Drawable iconDrawable, @StringRes int title) {
		this.iconDrawable = iconDrawable;
		this.title = title;
		this.iconId = 0;
	}

	public BottomBarItem(@NonNull Drawable drawable) {
		this(drawable, 0);
	}

	public BottomBarItem(@DrawableRes int iconId) {
		this(iconId, 0);
	}

	@NonNull
	Drawable getIconDrawable(@NonNull Context context) {
		Drawable drawable = iconDrawable != null ? iconDrawable : ContextCompat.getDrawable(context, iconId);
		// A supplied Drawable takes precedence over iconId; the result is wrapped for compat
		// tinting and mutated so changes to it do not alter other drawables sharing the same
		// state.
		return DrawableCompat.wrap(drawable).mutate();
	}

	@StringRes
	public int getTitle() {
		return title;
	}
}
