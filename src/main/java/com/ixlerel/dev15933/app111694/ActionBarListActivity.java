/*
 * Adds no members; only declares that AndromoActivity subclasses also handle AdapterView item
 * clicks.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.AdapterView;

public abstract class ActionBarListActivity
        extends AndromoActivity
        implements AdapterView.OnItemClickListener
{
}
