package com.obrolix.brisavia.au;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.After;
import org.junit.Before;

/**
 * The TV jobs' start: city Sydney, one more feed day served beside the sample (listed in meta.xml
 * until the test ends), and a wait for the guide's plain thread that stores a day.
 */
public abstract class TVTestBase extends AppTestBase {
	/** A next day's channels ({D} = its date): ABC1 and Seven only. */
	protected static final String NEXT_DAY = "<ch v='2'><t v='{D} 19:00' e='{D} 19:30' d='ABC News' l='Friday news.' p='27' o='27' c='News' r='G'/></ch>"
			+ "<ch v='7'><t v='{D} 18:00' e='{D} 19:00' d='Seven News' l='Local news.' p='25' o='26' c='News' r='PG'/>"
			+ "<t v='{D} 20:30' e='{D} 22:30' d='Night Train' l='Strangers share a secret.' p='30' o='33' c='Movie' r='M'/></ch>";

	/**
	 * Null until the first serveDay of a test. sampleMeta keeps meta.xml's bytes from before that
	 * call.
	 */
	private Path meta;
	private byte[] sampleMeta;
	private Path day;

	@Before
	public void sydney() {
		setCity("SYD", "NSW");
	}

	@After
	public void unserveDay() throws Exception {
		// Runs only if serveDay ran. It restores meta.xml and deletes that file, because the feeds
		// directory is shared with later tests. Files made by writeDay alone are not removed here.
		if (day != null) {
			Files.write(meta, sampleMeta);
			Files.delete(day);
		}
	}

	protected static Date daysAfter(Date date, int days) {
		// One day is 86,400,000 ms. The 1000L makes the final product a long.
		return new Date(date.getTime() + days * 24 * 3600 * 1000L);
	}

	/** Serves the day's feed and lists it in meta.xml with the timestamp (replacing an earlier one). */
	protected void serveDay(Date date, String channels, String timestamp) throws Exception {
		Path tv = feeds().toPath().resolve("www.tvfeed.example/datafeeds/apps/tv_fta");
		// meta.xml is read only once per test. Each call then rebuilds it from sampleMeta, so a
		// second serveDay replaces the earlier date entry instead of adding to it.
		if (meta == null) {
			meta = tv.resolve("meta.xml");
			sampleMeta = Files.readAllBytes(meta);
		}
		String name = format("ddMMyyyy", date);
		day = writeDay(date, channels);
		// The single date entry goes just before the closing meta tag. The timestamp is written as
		// given.
		Files.write(meta, new String(sampleMeta, UTF_8).replace("</meta>", "<date v='" + name + "' timestamp='" + timestamp + "'/></meta>").getBytes(UTF_8));
	}

	/** Writes the day's feed file, unlisted in meta.xml. */
	protected static Path writeDay(Date date, String channels) throws Exception {
		String name = format("ddMMyyyy", date);
		Path file = feeds().toPath().resolve("www.tvfeed.example/datafeeds/apps/tv_fta/bystate/SYD/" + name + ".xml");
		// The file name uses ddMMyyyy, while {D} in the channels becomes yyyy-MM-dd.
		Files.write(file, ("<city d='" + name + "' v='SYD'>" + channels.replace("{D}", format("yyyy-MM-dd", date)) + "</city>").getBytes(UTF_8));
		return file;
	}

	/** Waits until the day is marked synchronised: the guide's thread does that after storing it. */
	protected void awaitStored(Date date) throws InterruptedException {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		// Polls up to 200 × 50 ms = 10 s. On timeout it returns silently, and the caller's
		// assertions fail instead.
		for (int i = 0; i < 200 && pref.getString("TVG_D_LAST_SYNCHSYD" + format("ddMMyyyy", date), null) == null; i++)
			Thread.sleep(50);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
