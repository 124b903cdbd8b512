package com.ixlerel.dev15933.app111694;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: sets the layout through the no-argument setContentView() hook, puts the
 * theme's toolbar in place, shows Up when a parent screen is reachable and hands the toolbar
 * colours to onToolbarSwatchReady once the subclass has finished onCreate.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	/**
	 * Sets this screen's layout; called from onCreate before the toolbar is set up.
	 */
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CacheSettings.attach(this);
		setContentView();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null && isToolbarEnabled()) {
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		int toolbarTheme = ThemeUtils.getThemeAttr(this, R.attr.toolbar_theme);
		int textColor = toolbarTheme != 0 ? ThemeUtils.getPrimaryColor(ThemeUtils.getTheme(this, toolbarTheme)) : -1;
		onToolbarSwatchReady(ThemeUtils.getColor(this, R.attr.colorPrimary), textColor);
		onDelayedAdLoad();
	}

	protected void setToolbarTitle(int titleResId)
	{
		setTitle(titleResId);
	}

	protected String getActivityTitleForAnalytics()
	{
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics()
	{
		return getClass().getSimpleName();
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	protected boolean isDetailActivity()
	{
		return false;
	}

	protected boolean isParentReachable()
	{
		return new ParentChecker().isReachable(this, null);
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Class names of the screens Up may return to, the first reachable one wins.
	 */
	public String[] getParentClassNamesArray()
	{
		return new String[0];
	}

	/**
	 * Called once the screen is set up; screens with an ad area load it here.
	 */
	public void onDelayedAdLoad()
	{
	}

	/**
	 * Colours the toolbar; -1 leaves a colour as the theme gives it.
	 */
	protected void onToolbarSwatchReady(int backgroundColor, int textColor)
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar == null) {
			return;
		}
		if (backgroundColor != -1) {
			toolbar.setBackgroundColor(backgroundColor);
		}
		if (textColor != -1) {
			toolbar.setTitleTextColor(textColor);
		}
	}

	/**
	 * The subclass has already inflated its items with inflater; this base adds none of its own
	 * unless addBaseItems asks for them, and it has none.
	 */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addBaseItems)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			String parent = new ParentChecker().findParent(this);
			if (parent != null) {
				Intent intent = new Intent();
				intent.setClassName(this, parent);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finds the first parent screen named by getParentClassNamesArray that this app declares.
	 */
	static class ParentChecker
	{
		ParentChecker()
		{
		}

		/**
		 * style names the navigation look the caller draws Up with; any parent found is reachable.
		 */
		boolean isReachable(Activity activity, String style)
		{
			return findParent(activity) != null;
		}

		String findParent(Activity activity)
		{
			if (!(activity instanceof AndromoActivity)) {
				return null;
			}
			String[] names = ((AndromoActivity) activity).getParentClassNamesArray();
			if (names == null) {
				return null;
			}
			for (String name : names) {
				try {
					activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
					return name;
				} catch (PackageManager.NameNotFoundException e) {
					// not declared in this app, try the next one
				}
			}
			return null;
		}
	}
}
