/*
 * Shows the preference screen from the cache_settings XML inside the activity_settings layout.
 * onCreate adds the fragment only on a first start, because after recreation the fragment manager
 * restores the existing one.
 */
package com.ixlerel.dev15933.app111694;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The settings screen: the cache settings that CacheSettings reads.
 */
public class SettingsActivity extends AndromoActivity
{
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.activity_settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.settings_container, new CacheSettingsFragment())
					.commit();
		}
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The screens this one counts as its parents come from the activity_000_classes array
		// resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	public static class CacheSettingsFragment extends PreferenceFragmentCompat
	{
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
		{
			setPreferencesFromResource(R.xml.cache_settings, rootKey);
		}
	}
}
