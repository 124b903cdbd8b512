/*
 * Adds no members; only declares that DashboardActivity subclasses also handle AdapterView item
 * clicks.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity
        extends DashboardActivity
        implements AdapterView.OnItemClickListener
{
}
