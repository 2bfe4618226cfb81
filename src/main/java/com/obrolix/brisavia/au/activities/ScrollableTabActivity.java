/*
 * Hosts several child activities in one screen behind a bottom bar of buttons. Callers queue tabs
 * with addTab and then call commit once. commit inflates the layout, builds one equal-width button
 * per queued tab and shows tab 0. The lists titles, icons and intents share one index per tab, and
 * commit fills tabButtons in that same order. A click starts that tab's activity through the local
 * activity manager, swaps its window into the content area, re-highlights the buttons and tells
 * the delegate if one is set.
 */
package com.obrolix.brisavia.au.activities;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brisavia.tvguide.au.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity group showing a bar of tab buttons at the bottom; the selected tab's activity is shown above it.
 */
public class ScrollableTabActivity extends ActivityGroup
{
	private SliderBarActivityDelegate delegate;
	private List<String> titles = new ArrayList<String>();
	private List<Integer> icons = new ArrayList<Integer>();
	private List<Intent> intents = new ArrayList<Intent>();
	private List<Button> tabButtons = new ArrayList<Button>();
	private ViewGroup contentViewLayout;

	/**
	 * Subclass and override onTabChanged to hear of tab switches; the base method does nothing.
	 */
	public static class SliderBarActivityDelegate
	{
		protected void onTabChanged(int tabIndex)
		{
		}
	}

	public void setDelegate(SliderBarActivityDelegate delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * Only records the tab, so nothing is drawn until commit; a tab added after commit gets no
	 * button.
	 */
	public void addTab(String title, int iconResource, Intent intent)
	{
		titles.add(title);
		icons.add(iconResource);
		intents.add(intent);
	}

	public void commit()
	{
		setContentView(R.layout.customslidingtabhost);
		contentViewLayout = (ViewGroup) findViewById(R.id.contentViewLayout);

		ViewGroup bottomMenu = (ViewGroup) findViewById(R.id.bottomMenu);
		getLayoutInflater().inflate(R.layout.scrollgroupradiobuttonview, bottomMenu, true);
		LinearLayout buttonsLayout = (LinearLayout) bottomMenu.findViewById(R.id.scrolLNavLinearLayout);

		// Splits the screen width evenly, e.g. 1080 px over 4 tabs gives 270 px per button;
		// Math.max keeps the divisor at 1 when no tabs were added.
		int buttonWidth = getResources().getDisplayMetrics().widthPixels / Math.max(1, titles.size());
		for (int i = 0; i < titles.size(); i++)
		{
			// Copied into a final local so each click listener captures its own index rather than
			// the loop variable.
			final int tabIndex = i;
			Button button = new Button(this);
			button.setText(titles.get(i));
			button.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
			button.setBackgroundResource(R.drawable.bottom_bar);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setCurrentTab(tabIndex);
				}
			});
			buttonsLayout.addView(button, new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			tabButtons.add(button);
		}

		// Needs at least one queued tab, because with none titles.get(0) throws
		// IndexOutOfBoundsException.
		setCurrentTab(0);
	}

	private void setCurrentTab(int tabIndex)
	{
		// the tab's activity is known to the local activity manager by the tab's title
		View tabView = getLocalActivityManager().startActivity(titles.get(tabIndex), intents.get(tabIndex)).getDecorView();
		// Clearing first leaves only the selected tab's window in the content area.
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(tabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Every button is reset, so only the selected index ends up with the highlight background.
		for (int i = 0; i < tabButtons.size(); i++)
			tabButtons.get(i).setBackgroundResource(i == tabIndex ? R.drawable.bottom_bar_highlight : R.drawable.bottom_bar);

		if (delegate != null)
			delegate.onTabChanged(tabIndex);
	}
}
