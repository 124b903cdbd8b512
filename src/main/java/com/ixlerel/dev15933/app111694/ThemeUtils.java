package com.ixlerel.dev15933.app111694;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads colours and layout settings from the theme and resources.
 */
public final class ThemeUtils
{
	private ThemeUtils()
	{
	}

	/**
	 * The resource id an attribute of the context's theme points at, 0 when unset.
	 */
	public static int getThemeAttr(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		if (!context.getTheme().resolveAttribute(attr, value, false)) {
			return 0;
		}
		return value.type == TypedValue.TYPE_REFERENCE ? value.data : value.resourceId;
	}

	public static Resources.Theme getTheme(Context context, int themeResId)
	{
		Resources.Theme theme = context.getResources().newTheme();
		theme.setTo(context.getTheme());
		theme.applyStyle(themeResId, true);
		return theme;
	}

	/**
	 * The main text colour of a theme, -1 when it has none.
	 */
	public static int getPrimaryColor(Resources.Theme theme)
	{
		return getThemeColor(theme, android.R.attr.textColorPrimary, -1);
	}

	/**
	 * The secondary text colour of a theme, or the primary colour when it has none.
	 */
	public static int getSecondaryColor(Resources.Theme theme, int primaryColor)
	{
		return getThemeColor(theme, android.R.attr.textColorSecondary, primaryColor);
	}

	/**
	 * The colour an attribute of the context's theme gives, -1 when unset.
	 */
	public static int getColor(Context context, int attr)
	{
		return getThemeColor(context.getTheme(), attr, -1);
	}

	public static boolean isAdaptiveColumns(Context context)
	{
		return context.getResources().getBoolean(R.bool.adaptive_columns);
	}

	/**
	 * The width in pixels that the configured column count is meant to fill.
	 */
	public static int getColumnsBaseWidth(Context context)
	{
		return context.getResources().getDimensionPixelSize(R.dimen.columns_base_width);
	}

	private static int getThemeColor(Resources.Theme theme, int attr, int fallback)
	{
		TypedArray array = theme.obtainStyledAttributes(new int[]{attr});
		try {
			return array.getColor(0, fallback);
		} finally {
			array.recycle();
		}
	}
}
