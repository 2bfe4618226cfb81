/*
 * Feeds a one-channel XML guide to TvGuideParser, then reads back each programme of channel 2 as
 * its description, start and end period, and duration in minutes. The expected string checks three
 * things: p and o count half-hour slots from one while the model counts from zero, a programme
 * without o ends in its start slot, and a programme without e has zero duration.
 */
package com.obrolix.brisavia.au.client;

import static org.junit.Assert.assertEquals;

import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TvGuideParserTest {

	@Test
	public void periodsCountFromOneAMissingEndIsTheStartAndDurationsCrossMidnight() {
		String feed = "<city d='31122026' v='SYD'><ch v='2'>"
				+ "<t v='2026-12-31 06:00' e='2026-12-31 06:30' d='First' p='1' o='1'/>"
				+ "<t v='2026-12-31 19:30' e='2026-12-31 21:00' d='Drama' p='28' o='30'/>"
				+ "<t v='2026-12-31 23:30' e='2027-01-01 00:45' d='New Year' p='36'/>"
				+ "<t v='2027-01-01 05:30' d='No End Time' p='48' o='48'/>"
				+ "</ch></city>";
		String parsed = "";
		for (TVProgram program : new TvGuideParser().parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8))).get(new Channel().setChannelID("2")))
			parsed += program.getDescription() + " " + program.getStartPeriod() + "-" + program.getEndPeriod() + " " + program.getDuration() + "|";
		// Drama has p=28 and o=30, which become 27 and 29, and it runs 19:30 to 21:00, which is 90
		// minutes. New Year runs from 23:30 to 00:45 on the next date, which is 75 minutes.
		assertEquals("First 0-0 30|Drama 27-29 90|New Year 35-35 75|No End Time 47-47 0|", parsed);
	}
}
