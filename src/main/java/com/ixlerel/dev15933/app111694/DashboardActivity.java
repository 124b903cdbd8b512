/*
 * Shows a grid of tiles, one for each index that both the dashboard_titles and dashboard_classes
 * string arrays have, and opens the activity named by a tile's class string when it is tapped.
 * onCreate reads both arrays once, and the anonymous adapter indexes them by row position.
 * openScreen turns the class name into an explicit Intent.
 */
package com.ixlerel.dev15933.app111694;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start screen: one tile per screen of the app, from the dashboard_titles and
 * dashboard_classes arrays; a tap opens that screen.
 */
public class DashboardActivity extends AndromoActivity
{
	protected RecyclerView recyclerView;

	@Override
	protected void setContentView()
	{
		// The layout must contain the dashboard_recycler view that onCreate looks up.
		setContentView(R.layout.activity_dashboard);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String[] titles = getResources().getStringArray(R.array.dashboard_titles);
		final String[] classes = getResources().getStringArray(R.array.dashboard_classes);
		recyclerView = (RecyclerView) findViewById(R.id.dashboard_recycler);
		recyclerView.setLayoutManager(new ColumnGridLayoutManager(this,
				getResources().getInteger(R.integer.dashboard_columns)));
		recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
				View tile = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile, parent, false);
				return new RecyclerView.ViewHolder(tile) {};
			}

			@Override
			public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
			{
				((TextView) holder.itemView).setText(titles[position]);
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The position is read at tap time rather than captured at bind time, so a
						// recycled holder opens the class of the row it shows now.
						openScreen(classes[holder.getAdapterPosition()]);
					}
				});
			}

			@Override
			public int getItemCount()
			{
				// Shows only as many tiles as both arrays have entries. For example, 5 titles and
				// 4 classes give 4 tiles, so no index runs past either array.
				return Math.min(titles.length, classes.length);
			}
		});
	}

	protected void openScreen(String className)
	{
		Intent intent = new Intent();
		// The class name is resolved inside this context's package, so it must be the fully
		// qualified name of an activity in this app.
		intent.setClassName(this, className);
		startActivity(intent);
	}
}
