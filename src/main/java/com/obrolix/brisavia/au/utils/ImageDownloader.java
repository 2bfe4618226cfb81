/*
 * Loads a bitmap off the UI thread and puts it into the given ImageView. Each download call starts
 * its own AsyncTask, whose background step fetches through MovieGuideSynchronize.downloadBitmap.
 * Its UI-thread step sets the image only when a bitmap came back, leaving the view unchanged on
 * null.
 */
package com.obrolix.brisavia.au.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageDownloader {
	
	public void download(String url, ImageView imageView) {
		new BitmapDownloaderTask(imageView).execute(url);
	}
	
	private static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;
		
		public BitmapDownloaderTask(ImageView imageView) {
			this.imageView = imageView;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return MovieGuideSynchronize.downloadBitmap(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
