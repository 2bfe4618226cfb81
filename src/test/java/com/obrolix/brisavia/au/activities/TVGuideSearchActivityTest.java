/*
 * Serves and synchronizes the next day's programmes, confirms that an ACTION_SEARCH intent for
 * this package resolves to the search activity, and runs a query for "news". The result list must
 * hold the two matching programmes in the asserted order, each cell showing the name and "Time :"
 * followed by the day and start. Tapping the second result must start the details screen with the
 * id of the stored ABC News row.
 */
package com.obrolix.brisavia.au.activities;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.TVTestBase;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.utils.TVGuideSynchronize;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The search the manifest declares: the stored upcoming programmes matching the query; a tap opens one. */
public class TVGuideSearchActivityTest extends TVTestBase {

	@Test
	public void listsMatchingProgrammesAndOpensOne() throws Exception {
		Date next = daysAfter(new Date(), 1);
		serveDay(next, NEXT_DAY, "1");
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, next);
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "news");
		// Resolving the intent through the package manager shows that the manifest routes
		// ACTION_SEARCH to the search activity.
		assertEquals(TVGuideSearchActivity.class.getName(), app.getPackageManager().queryIntentActivities(search, 0).get(0).activityInfo.name);
		TVGuideSearchActivity activity = Robolectric.buildActivity(TVGuideSearchActivity.class, search).setup().get();
		settle();
		ListView list = activity.findViewById(R.id.searchTvProgramsListView);
		String found = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			found += text(cell, R.id.followedTvProgramsCellTVProgramNameTextView) + " " + text(cell, R.id.followedTvProgramsCellTDetailsTextView) + "|";
		}
		String day = format("E MMM dd", next);
		assertEquals("Seven News Time :" + day + " 06.00 PM|ABC News Time :" + day + " 07.00 PM|", found);

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent details = nextStartedActivity();
		assertEquals(SingleTVProgramActivity.class.getName(), details.getComponent().getClassName());
		// The id extra is looked up in the database to confirm it names ABC News.
		assertEquals("ABC News", new TVProgramsHelper(app).getTVProgramByID(details.getIntExtra("TV_PROGRAM_ID", 0)).getColTVProgramDescription());
	}
}
