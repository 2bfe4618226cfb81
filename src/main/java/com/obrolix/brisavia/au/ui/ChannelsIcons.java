/*
 * Maps short lowercase channel IDs to bundled logo drawables and display names, and puts a
 * channel's logo into an ImageView. The constructor fills both maps once per instance.
 * displayChannelIcon looks up the lowercased channel ID and uses the bundled drawable when one
 * exists. Otherwise it shows a placeholder background, fills in an empty logo path from the local
 * database through reloadChannelDetails, and passes a URL built from that path to ImageDownloader.
 */
package com.obrolix.brisavia.au.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ImageView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.database.TVProgramsHelper;
import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class ChannelsIcons {
	
	//Map from Channel to appropriate logo
	private  Map<String, Integer> ICONS = new HashMap<String, Integer>();
	
	//Map for friendly names for channels
	private  Map<String, String> FRIENDLY_NAMES = new HashMap<String, String>();
	
	public ChannelsIcons(){
		ICONS.put("10", new Integer(R.drawable.ch_10));
		ICONS.put("11", new Integer(R.drawable.ch_11));
		ICONS.put("10cap", new Integer(R.drawable.ch_10cap));
		ICONS.put("10nth", new Integer(R.drawable.ch_10nth));		
		ICONS.put("2", new Integer(R.drawable.ch_2));		
		ICONS.put("31", new Integer(R.drawable.ch_31));		
		ICONS.put("7", new Integer(R.drawable.ch_7));		
		ICONS.put("7c", new Integer(R.drawable.ch_7c));		
		ICONS.put("7gts", new Integer(R.drawable.ch_7gts));		
		ICONS.put("7mate", new Integer(R.drawable.ch_7mate));		
		ICONS.put("7two", new Integer(R.drawable.ch_7two));		
		ICONS.put("9", new Integer(R.drawable.ch_9));
		ICONS.put("abc2", new Integer(R.drawable.ch_abc2));
		ICONS.put("abc3", new Integer(R.drawable.ch_abc3));
		ICONS.put("abcn", new Integer(R.drawable.ch_abcn));
		ICONS.put("ddt", new Integer(R.drawable.ch_ddt));
		ICONS.put("gem", new Integer(R.drawable.ch_gem));		
		ICONS.put("go", new Integer(R.drawable.ch_go));
		ICONS.put("imp", new Integer(R.drawable.ch_imp));
		ICONS.put("nbn", new Integer(R.drawable.ch_nbn));
		ICONS.put("one", new Integer(R.drawable.ch_one));
		ICONS.put("prime", new Integer(R.drawable.ch_prime));
		ICONS.put("primn", new Integer(R.drawable.ch_primn));
		ICONS.put("prims", new Integer(R.drawable.ch_prims));
		ICONS.put("gwn", new Integer(R.drawable.ch_gwn));		
		ICONS.put("sbs", new Integer(R.drawable.ch_sbs));
		ICONS.put("sbs2", new Integer(R.drawable.ch_sbs2));
		ICONS.put("sc", new Integer(R.drawable.ch_sc));
		ICONS.put("tdt", new Integer(R.drawable.ch_tdt));		
		ICONS.put("tvs", new Integer(R.drawable.ch_tvs));
		ICONS.put("win", new Integer(R.drawable.ch_win));
		ICONS.put("win10", new Integer(R.drawable.ch_win10));
		ICONS.put("win9", new Integer(R.drawable.ch_win9));		
		ICONS.put("winsa", new Integer(R.drawable.ch_winsa));
		
		FRIENDLY_NAMES.put("10", "Ten");
		FRIENDLY_NAMES.put("11", "Eleven");
		FRIENDLY_NAMES.put("10cap", "10");
		FRIENDLY_NAMES.put("10nth", "10 Northern NSW");		
		FRIENDLY_NAMES.put("2", "ABC1");		
		FRIENDLY_NAMES.put("31", "Community TV");		
		FRIENDLY_NAMES.put("7", "Seven");		
		FRIENDLY_NAMES.put("7c", "7 Central");		
		FRIENDLY_NAMES.put("7gts", "Central GTS/BKN");		
		FRIENDLY_NAMES.put("7mate", "7mate");		
		FRIENDLY_NAMES.put("7two", "7TWO");		
		FRIENDLY_NAMES.put("9", "Nine");
		FRIENDLY_NAMES.put("abc2", "ABC2");
		FRIENDLY_NAMES.put("abc3", "ABC3");
		FRIENDLY_NAMES.put("abcn", "ABC News 24");
		FRIENDLY_NAMES.put("ddt", "DDT");
		FRIENDLY_NAMES.put("gem", "GEM");		
		FRIENDLY_NAMES.put("go", "GO!");
		FRIENDLY_NAMES.put("imp", "Imparja");
		FRIENDLY_NAMES.put("nbn", "NBN");
		FRIENDLY_NAMES.put("one", "ONE HD");
		FRIENDLY_NAMES.put("prime", "Prime");
		FRIENDLY_NAMES.put("primn", "Prime North");
		FRIENDLY_NAMES.put("prims", "Prime South");	
		FRIENDLY_NAMES.put("primhd", "Prime HD");		
		FRIENDLY_NAMES.put("gwn", "GWN");		
		FRIENDLY_NAMES.put("sbs", "SBS One");
		FRIENDLY_NAMES.put("sbs2", "SBS Two");
		FRIENDLY_NAMES.put("sc", "Southern Cross");
		FRIENDLY_NAMES.put("tdt", "TDT");		
		FRIENDLY_NAMES.put("tvs", "TVS");
		FRIENDLY_NAMES.put("win", "WIN");
		FRIENDLY_NAMES.put("win10", "Win10");
		FRIENDLY_NAMES.put("win9", "Win9");		
		FRIENDLY_NAMES.put("winsa", "WIN SA");
	}
	
	/**
	 * Returns the live map, not a copy, so every caller shares this instance's entries and can
	 * change them.
	 */
	public Map<String, Integer> getChannelsLogos(){
		return ICONS;
	}
	
	public Map<String, String> getChannelsFriendlyNames() {
		return FRIENDLY_NAMES;
	}
	
	/**
	 * The lookup is case-insensitive only because every stored key is lowercase. For example, ID
	 * "SBS2" becomes "sbs2" and picks ch_sbs2. An ID with no logo entry, such as "primhd", takes
	 * the download branch instead.
	 */
	public void displayChannelIcon(Context context, Channel channel, ImageView channelLogo){
		Integer resourceID = getChannelsLogos().get(channel.getChannelID().toLowerCase());
		if(resourceID!=null){
			int chLogoID = resourceID.intValue();
			channelLogo.setImageResource(chLogoID);
		}else{
			// The placeholder is set as the background rather than the image, so it stays behind
			// whatever image the view is given later.
			channelLogo.setBackgroundResource(R.drawable.ch_missing);
			// A null path and an empty path both count as unset, and only then is the database
			// queried.
			if(channel.getLogoPath()==null || "".equals(channel.getLogoPath())){
				//logo path is not set on this channel, reload it from the db
				channel = reloadChannelDetails(context, channel);										
			}
			ImageDownloader downloader = new ImageDownloader();			
			// The URL is the fixed 100x100 logo folder followed by the channel's logo path as it
			// stands, so a path "x.png" ends in ".../100x100/x.png".
			downloader.download("http://www.tvlogos.example/tv/channels/logos/100x100/" + channel.getLogoPath(), channelLogo);
		}
	}

	/**
	 * Copies the name and logo path from the first matching database row onto the given Channel
	 * and returns that same object. If there is no row, or an exception occurs, the Channel comes
	 * back holding only what was set before that point.
	 */
	private Channel reloadChannelDetails(Context context,
			Channel channel) {
		TVProgramsHelper mHelper= null;
		SQLiteDatabase db=null;
		TVProgramsHelper.ChannelsCursor channels=null;
		try{
			mHelper = new TVProgramsHelper(context);
			db = mHelper.getReadableDatabase();
			// getChannelByID receives the whole Channel, and only the row at position 0 is read
			// even when several rows match.
			channels = mHelper.getChannelByID(channel);
			if(channels.getCount()>0){
				channels.moveToPosition(0);
				channel.setChannelName(channels.getColChannelName());
				channel.setLogoPath(channels.getColChannelLogo());
			}
		} catch (Exception e) {
			// The exception is logged with an empty tag and swallowed, so the caller always gets a
			// Channel back.
			Log.e("", e.toString());
		} finally{
			// Each close has its own try, so one failure does not skip the others, including a
			// null left behind when an earlier step threw.
			try{
				mHelper.close();
			} catch(Exception e){
				
			}
			try{
				db.close();
			} catch(Exception e){
				
			}
			try{
				channels.close();
			} catch(Exception e){
				
			}
		} 		
		return channel;
	}
}
