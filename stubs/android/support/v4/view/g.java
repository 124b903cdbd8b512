package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stand-in for the support library's menu item helper under the shortened name the app calls,
 * handing on to the real {@link MenuItemCompat}.
 */
public final class g {
	private g() {
	}

	/** Expands the item's action view. */
	public static boolean b(MenuItem item) {
		return MenuItemCompat.expandActionView(item);
	}

	/** Collapses the item's action view. */
	public static boolean a(MenuItem item) {
		return MenuItemCompat.collapseActionView(item);
	}
}
