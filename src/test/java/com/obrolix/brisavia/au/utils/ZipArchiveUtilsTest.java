/*
 * Zips three small XML entries in memory and runs ZipArchiveUtils.extract with a handler that
 * returns each entry's name followed by its whole text. It checks that the results come back as a
 * list in entry order.
 */
package com.obrolix.brisavia.au.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** One result per entry, in order, even when the handler closes the stream as the DOM parsers do. */
public class ZipArchiveUtilsTest {

	@Test
	public void handlesEveryEntry() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : new String[] { "a.xml", "b.xml", "c.xml" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(("<" + name.charAt(0) + "/>").getBytes("UTF-8"));
		}
		zip.close();

		assertEquals(Arrays.asList("a.xml <a/>", "b.xml <b/>", "c.xml <c/>"), ZipArchiveUtils.extract(new ByteArrayInputStream(bytes.toByteArray()),
				new ZipArchiveUtils.ZipEntryHandler<String>() {
					@Override
					public String handle(ZipEntry entry, ZipInputStream zin) throws IOException {
						// With the \A delimiter, a single next() reads the whole rest of the
						// entry. Closing the Scanner also closes the ZipInputStream, yet extract
						// must still reach b.xml and c.xml.
						Scanner scanner = new Scanner(zin, "UTF-8");
						String text = entry.getName() + " " + scanner.useDelimiter("\\A").next();
						scanner.close();
						return text;
					}
				}));
	}
}
