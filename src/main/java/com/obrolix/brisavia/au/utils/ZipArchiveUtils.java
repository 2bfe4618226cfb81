/*
 * Walks the entries of a zip stream in order and hands each one to a handler, collecting one
 * result per entry. The wrapper's close does nothing, so handlers may close what they read. The
 * underlying stream is closed once at the end, even when a handler throws.
 */
package com.obrolix.brisavia.au.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchiveUtils {
	
	public interface ZipEntryHandler<T> {
		T handle(ZipEntry entry, ZipInputStream zin) throws IOException;
	}
	
	public static <T> List<T> extract(InputStream is, ZipEntryHandler<T> handler) throws IOException {
		List<T> results = new ArrayList<T>();
		// the DOM parsers close the stream they read: keep it open for the next entries
		ZipInputStream zin = new ZipInputStream(is) {
			@Override
			public void close() {
			}
		};
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// A null result is still added, so results stay aligned with entry order.
				results.add(handler.handle(entry, zin));
			}
		} finally {
			is.close();
		}
		return results;
	}
}
