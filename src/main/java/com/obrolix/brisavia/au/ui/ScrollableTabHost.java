/*
 * Builds the main tab screen. On creation it installs a delegate that logs tab changes, then adds
 * four tabs, each given a label, an icon and an Intent for its activity, and calls commit after
 * all of them are added.
 */
package com.obrolix.brisavia.au.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.activities.CinemaMainActivity;
import com.obrolix.brisavia.au.activities.FollowedTVProgramsActivity;
import com.obrolix.brisavia.au.activities.ScrollableTabActivity;
import com.obrolix.brisavia.au.activities.SettingsActivity;
import com.obrolix.brisavia.au.activities.TVGuideActivity;

public class ScrollableTabHost extends ScrollableTabActivity {
  @Override
public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
        SliderBarActivityDelegateImpl delegate = new SliderBarActivityDelegateImpl();
        setDelegate(delegate);              
          
        addTab("TV Times", R.drawable.icon_tv, new Intent(this, TVGuideActivity.class));        
        addTab("Movie Times", R.drawable.icon_cinema, new Intent(this, CinemaMainActivity.class));      
        addTab("Following", R.drawable.icon_follow, new Intent(this, FollowedTVProgramsActivity.class));
        addTab("Settings", R.drawable.icon_settings, new Intent(this, SettingsActivity.class));
                      
        getWindowManager().getDefaultDisplay().getWidth();
        
        // commit is called only after every addTab call has run.
        commit();
  }
  
  /**
   * A private delegate whose only override writes the index it receives to the debug log, with no
   * other action on a tab change.
   */
  private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate  {
        @Override
            protected void onTabChanged(int tabIndex) {
              Log.d("onTabChanged", "" + tabIndex);
            }
  }
  
}
