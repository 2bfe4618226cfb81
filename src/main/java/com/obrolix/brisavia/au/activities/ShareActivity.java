/*
 * Shows a list of apps that can send plain text, with a Facebook row pinned at the top, and shares
 * the message from the SHARE_MESSAGE extra. The list comes from the package manager with the first
 * Facebook entry removed and a blank placeholder put at index 0. As a result, position 0 means
 * Facebook in both the adapter and the click handler. Other rows launch that app's send activity
 * directly with the message as text. The Facebook row asks for Facebook authorisation and, once it
 * completes, posts the message to the user's feed.
 */
package com.obrolix.brisavia.au.activities;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavia.tvguide.au.free.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.Collections;
import java.util.List;

public class ShareActivity extends ListActivity {
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private AppAdapter adapter = null;
	
	private String shareMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_main_screen);
		
		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		shareMessage = getIntent().getExtras().getString("SHARE_MESSAGE");
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
		
		//removing Facebook from the list, because Facebook in sharing now with his own specific window
		for (int i=0;i<activityList.size(); i++) {
			
			ResolveInfo app = activityList.get(i);
			if (app.activityInfo.name.contains("facebook")) {
				activityList.remove(i);
				break;
			}
			
			Log.e("###", "Name: "+app.activityInfo.name + " App icon id = " +app.icon);
			
		}

		// Sorting happens before the placeholder is added, so index 0 stays outside the
		// alphabetical order.
		Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(pm));
		
		// The empty ResolveInfo only holds position 0; bindView and onListItemClick never read it
		// and treat that row as Facebook.
		activityList.add(0,new ResolveInfo());

		adapter = new AppAdapter(pm, activityList);
		setListAdapter(adapter);
	}

	class AppAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager pm = null;

		AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(ShareActivity.this, R.layout.share_cell, apps);
			this.pm = pm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only rebound, so a view is inflated just when none is
			// offered.
			if (convertView == null) {
				convertView = newView(parent);
			}
			
			bindView(position, convertView);

			return (convertView);
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.share_cell,
					parent, false));
		}

		private void bindView(int position, View row) {
			
			if (position == 0) {
				
				TextView label = (TextView) row.findViewById(R.id.shareCellLabel);
				label.setText("Facebook!");
				
				ImageView icon = (ImageView) row.findViewById(R.id.shareCellIcon);
				icon.setImageResource(R.drawable.facebook_icon);
				
			} else {
			
				TextView label = (TextView) row.findViewById(R.id.shareCellLabel);
				// Label and icon are loaded through the package manager on each bind.
				label.setText(getItem(position).loadLabel(pm));
			
				ImageView icon = (ImageView) row.findViewById(R.id.shareCellIcon);
				icon.setImageDrawable(getItem(position).loadIcon(pm));
			}
		}
	}

    private void postOnWall(String msg) {
        
        Log.d("Tests", "Testing graph API wall post");
        
           try
        {
                Bundle params = new Bundle();
                  params.putString("message", msg);
                  params.putString("name", "ShowGuide");
                  params.putString("link", "http://www.guide-portal.example/tv/");
                  params.putString("description", "Australia's original online entertainment guide");
                  params.putString("picture", "http://www.guide-portal.example/pic/portal-nav-left.gif");
                  
                  // The request is sent asynchronously and its response only reaches
                  // PostRequestListener, which logs it. Any exception while building or queuing
                  // the request is printed and dropped.
                  mAsyncRunner.request("me/feed", params, "POST", new PostRequestListener());
        }
           catch(Exception e)
           {
                e.printStackTrace();
           }
           
    }
    
    /*
     Share via Facebook
    */
    private void sendViaFacebook() {
    	
    	mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

        // The runner is created right after authorisation is requested; postOnWall, called from
        // AuthorizeListener.onComplete, sends through it.
        mFacebook.authorize(this, 
                new String[] {"offline_access", "publish_stream"},
                new AuthorizeListener());

        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
    }
    
    class AuthorizeListener implements Facebook.DialogListener {
        
        public void onComplete(Bundle values) {
        	
        	postOnWall(shareMessage);
        }

        
    /**
     * Errors and cancellation are ignored, so nothing is posted and the user sees no message.
     */
    public void onError(DialogError e) {
                
    }


    public void onFacebookError(FacebookError e) {
        }


		public void onCancel() {
		}
    }
    public class PostRequestListener extends BaseRequestListener {
        public void onComplete(final String response) {
            Log.e("Facebook-Example", "Got response: " + response);
            
        }
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
    	if (position == 0) {
    		sendViaFacebook();
		} else {
			// The explicit component sends straight to the chosen app instead of showing a system
			// chooser again.
			ResolveInfo launchable = adapter.getItem(position);
			ActivityInfo activity = launchable.activityInfo;
			ComponentName name = new ComponentName(
					activity.applicationInfo.packageName, activity.name);
			Intent i = new Intent(Intent.ACTION_SEND);

			i.setComponent(name);
			
			i.setType("text/plain");
			// The same text the Facebook path posts goes out as the body, with a fixed subject.
			i.putExtra(Intent.EXTRA_TEXT, shareMessage);
			
			i.putExtra(Intent.EXTRA_SUBJECT, "ShowGuide... ");
			
		
			startActivity(i);
	
		}
	}
}
