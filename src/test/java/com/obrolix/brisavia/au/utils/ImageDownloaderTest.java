/*
 * The first test synchronises a TV day and opens the single-channel screen for primhd. It checks
 * that the logo shown is the very bitmap cached in MovieGuideSynchronize.moviesPosters under the
 * logo URL. The second test serves a poster that is not an image and expects downloadBitmap to
 * return null. It then swaps in a real PNG at the same URL and expects a bitmap, so a failed
 * decode is not remembered.
 */
package com.obrolix.brisavia.au.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brisavia.tvguide.au.free.R;
import com.obrolix.brisavia.au.AppTestBase;
import com.obrolix.brisavia.au.activities.SingleChannelTVProgramsActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

/** A channel logo without a bundled drawable is downloaded and shown (posters: the movie screens' tests). */
public class ImageDownloaderTest extends AppTestBase {

	@Test
	public void channelLogoWithoutDrawableIsDownloadedAndShown() throws Exception {
		setCity("SYD", "NSW");
		TVGuideSynchronize.synchronizeTVGuideProgramsForDay(app, tvDay());
		Intent intent = new Intent(app, SingleChannelTVProgramsActivity.class).putExtra("ChannelID", "primhd").putExtra("DATE", format("yyyyMMdd", tvDay()));
		Activity screen = Robolectric.buildActivity(SingleChannelTVProgramsActivity.class, intent).setup().get();
		settle();
		ImageView logo = (ImageView) screen.findViewById(R.id.singleChannelTVProgramsIcon);
		// assertSame requires that the view holds the cached Bitmap object itself, not an equal
		// one.
		assertSame(MovieGuideSynchronize.moviesPosters.get("http://www.tvlogos.example/tv/channels/logos/100x100/primhd.png"), ((BitmapDrawable) logo.getDrawable()).getBitmap());
	}

	@Test
	public void aPictureThatCannotBeDecodedIsFetchedAgain() throws Exception {
		// This makes Robolectric's decoder reject bytes that are not an image, so "not yet" yields
		// no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The server maps host and path to this folder, so a file written here is served at the
		// matching URL.
		Path posters = feeds().toPath().resolve("www.feeds-host.example/posters");
		Path poster = posters.resolve("later.png");
		Files.write(poster, "not yet".getBytes(StandardCharsets.UTF_8));
		try {
			assertNull(MovieGuideSynchronize.downloadBitmap("http://www.feeds-host.example/posters/later.png"));
			Files.copy(posters.resolve("blank.png"), poster, StandardCopyOption.REPLACE_EXISTING);
			assertNotNull(MovieGuideSynchronize.downloadBitmap("http://www.feeds-host.example/posters/later.png"));
		} finally {
			// The temporary poster is deleted even if an assertion fails, so later tests never see
			// it.
			Files.delete(poster);
		}
	}
}
