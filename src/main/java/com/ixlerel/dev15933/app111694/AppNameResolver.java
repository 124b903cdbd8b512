package com.ixlerel.dev15933.app111694;

import android.content.Context;

/**
 * The app's name and accent colour, for texts that name the app.
 */
public final class AppNameResolver
{
	private AppNameResolver()
	{
	}

	/**
	 * The app's label; accentColor is the colour the caller shows it in.
	 */
	public static String getAppName(Context context, int accentColor)
	{
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static int getAccentColor(Context context)
	{
		return ThemeUtils.getColor(context, R.attr.colorAccent);
	}
}
