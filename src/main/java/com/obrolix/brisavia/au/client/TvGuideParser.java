/*
 * Turns three kinds of XML feed into model objects: a day's guide into channels mapped to their
 * programmes, a list of per-day files with their timestamps, and a channel list. Every public
 * method first builds a DOM tree through getDocument, with external entity and DTD loading turned
 * off, then walks elements by tag name. The guide path, parse, sets the date and result fields,
 * which parseChannel and parseProgram read and fill. It then hands back a copy of result and
 * clears both fields. The other two public methods use no fields and build their output locally.
 */
package com.obrolix.brisavia.au.client;

import com.obrolix.brisavia.au.model.Channel;
import com.obrolix.brisavia.au.model.TVProgram;
import com.obrolix.brisavia.au.model.UpdateFileInfo;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TvGuideParser {
	/*
	  Sample XML:
	  <city d='03032012' v='ADE'>	
      <ch v='ABC'>
        <t v='2012-03-03 08:00' e='2012-03-03 09:00' d='350' l='350' p='97' o='98' c='Childrens Programs'></t>
        <t v='2012-03-03 09:00' e='2012-03-03 09:30' d='15-150-11242' l='15-150-' p='99'  c='Home and Garden'>Brighter Living</t>
      </ch>
    </city>
	*/
	
	private static final String TAG_CITY = "city";
	/**
	 * Read with the ddMMyyyy pattern in dateFormat; the resulting day is stamped on every
	 * programme of the guide.
	 */
	private static final String TAG_CITY_ATTR_DATE = "d";
	
	private static final String TAG_TVGUIDE_META_DATE_HEADER = "date";
	private static final String TAG_TVGUIDE_META_DATE_DAY = "v";
	private static final String TAG_TVGUIDE_META_DATE_TIMESTAMP = "timestamp";
	
	private static final String TAG_TVPROGRAM_CHANNEL = "ch";
	private static final String TAG_TVPROGRAM = "t";
	
	/**
	 * "v" is the channel ID on ch elements and the start time on t elements; each is read from its
	 * own element, so they never clash.
	 */
	private static final String TAG_TVPROGRAM_ATTR_CHANNELID = "v";
	private static final String TAG_TVPROGRAM_ATTR_START_TIME = "v";
	private static final String TAG_TVPROGRAM_ATTR_END_TIME = "e";
	private static final String TAG_TVPROGRAM_ATTR_DESCRIPTION = "d";
	private static final String TAG_TVPROGRAM_ATTR_LONGDESCRIPTION = "l";
	/**
	 * START_PERIOD and PERIOD share "p", so a programme's period string and its numeric start
	 * period come from the same attribute.
	 */
	private static final String TAG_TVPROGRAM_ATTR_START_PERIOD = "p";
	private static final String TAG_TVPROGRAM_ATTR_END_PERIOD = "o";
	private static final String TAG_TVPROGRAM_ATTR_RATING = "r";
	private static final String TAG_TVPROGRAM_ATTR_CATEGORY = "c";
	private static final String TAG_TVPROGRAM_ATTR_PERIOD = "p";
	
	/**
	 * Element tag in the channel-list feed; it does not collide with the "c" category attribute on
	 * programmes, because getElementsByTagName matches only elements.
	 */
	private static final String TAG_CHANNEL = "c";
	private static final String TAG_CHANNEL_ID= "n";
	private static final String TAG_CHANNEL_NAME = "d";
	private static final String TAG_CHANNEL_LOGO_URL = "f";
	private static final String TAG_CHANNEL_ORDER = "o";
	
	/**
	 * Keeps channels in document order, each with its programmes. parse sets it to null at the
	 * end, so an instance serves a single parse call.
	 */
	private Map<Channel, List<TVProgram>> result = new LinkedHashMap<Channel, List<TVProgram>>();
	
	/**
	 * SimpleDateFormat holds internal state while parsing, so, like result and date, these formats
	 * tie an instance to one thread at a time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
	
	private SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Day of the guide being parsed; set at the start of parse and null again once parse returns.
	 */
	private Date date;
	
	/**
	 * Any failure, including I/O errors and malformed XML, is wrapped in IllegalStateException, so
	 * callers see a single unchecked type. normalize merges adjacent text nodes before the tree is
	 * walked.
	 */
	private Document getDocument(InputStream is) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			document = factory.newDocumentBuilder().parse(is);
			document.normalize();
		} catch (Throwable e) {
			throw new IllegalStateException("Failed to parse the TVGuide XML", e);
		}
		return document;
	}
	
	/**
	 * Each feature is set on its own, so a parser that rejects one still gets the others turned
	 * off; a rejected feature is skipped silently.
	 */
	static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
				// the parser does not support this feature
			}
		}
	}
	
	public Map<Channel, List<TVProgram>> parse(InputStream is) {
		Document document = getDocument(is);
		
		NodeList city = document.getElementsByTagName(TAG_CITY);
		try {
			// Only the first city element supplies the date. A value that does not fit ddMMyyyy
			// aborts the whole parse with a RuntimeException wrapping the ParseException.
			date = dateFormat.parse(((Element) city.item(0)).getAttribute(TAG_CITY_ATTR_DATE));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
		NodeList channels = document.getElementsByTagName(TAG_TVPROGRAM_CHANNEL);
		for (int i = 0; i < channels.getLength(); i++)
			parseChannel((Element) channels.item(i));
		
		// Return first and make sure that the local one is null to avoid "spill over"
		Map<Channel, List<TVProgram>> safeResult = new LinkedHashMap<Channel, List<TVProgram>>(result);
		result = null;
		date = null;
		return safeResult;
	}
	
	/**
	 * getDocument runs before clear, so a feed that fails to parse leaves the caller's map
	 * untouched. Otherwise the map ends up holding only this feed's entries, keyed by each date
	 * element's v attribute; a repeated day keeps the last element's info.
	 */
	public void parseTVGuideMeta(InputStream is, Map<String, UpdateFileInfo> files) {
		Document document = getDocument(is);
		
		files.clear();
		
		NodeList tvGuideFilesMeta = document.getElementsByTagName(TAG_TVGUIDE_META_DATE_HEADER);
		for (int i = 0; i < tvGuideFilesMeta.getLength(); i++) {
			UpdateFileInfo fileInfo = parseTVGuideMetaElement((Element) tvGuideFilesMeta.item(i));			
			files.put(fileInfo.getFileDayString(), fileInfo);
		}
	}
	
	/**
	 * Each c element yields an enabled Channel. A missing or non-numeric o attribute makes
	 * Integer.parseInt throw NumberFormatException out of this method, and no list is returned.
	 */
	public List<Channel> parseChannels(InputStream is) {
		List<Channel> channels = new ArrayList<Channel>();
		
		Document document = getDocument(is);
		
		NodeList channelsNodeList = document.getElementsByTagName(TAG_CHANNEL);
		
		for (int i=0; i< channelsNodeList.getLength(); i++) {
			Channel channel = parseChannelElement((Element) channelsNodeList.item(i));			
			channels.add(channel);
		}
		return channels;
	}
	
	private UpdateFileInfo parseTVGuideMetaElement(Element tvGuideMetaElement) {
		UpdateFileInfo fileInfo = new UpdateFileInfo();
		String fileLastUpdatedDay = tvGuideMetaElement.getAttribute(TAG_TVGUIDE_META_DATE_DAY);
		String fileLastUpdatedTimeStamp = tvGuideMetaElement.getAttribute(TAG_TVGUIDE_META_DATE_TIMESTAMP);
		fileInfo.setFileDayString(fileLastUpdatedDay).setModificationTimeString(fileLastUpdatedTimeStamp);
		return fileInfo;
	}
	
	private Channel parseChannelElement(Element channelElement) {
		Channel channel = new Channel();
		String channelID = channelElement.getAttribute(TAG_CHANNEL_ID);
		String channelName = channelElement.getAttribute(TAG_CHANNEL_NAME);
		String channelLogo = channelElement.getAttribute(TAG_CHANNEL_LOGO_URL);
		
		int channelOrder = Integer.parseInt(channelElement.getAttribute(TAG_CHANNEL_ORDER));
		
		channel.setChannelID(channelID).setChannelName(channelName).setLogoPath(channelLogo).setChannelOrder(channelOrder).setEnabled(true);
		
		return channel;
	}
	
	/**
	 * The name is set to the ID because guide ch elements carry only the ID. The empty list must
	 * be registered before the loop, since parseProgram fetches it with result.get. Channel
	 * equality goes by ID, so a second ch with the same ID replaces the earlier list with a fresh
	 * one, keeping the original key and position.
	 */
	private void parseChannel(Element channelElement) {
		Channel channel = new Channel();
		String channelId = channelElement.getAttribute(TAG_TVPROGRAM_ATTR_CHANNELID);
		channel.setChannelID(channelId);
		channel.setChannelName(channelId);
		NodeList programs = channelElement.getElementsByTagName(TAG_TVPROGRAM);
		result.put(channel, new ArrayList<TVProgram>(programs.getLength()));
		for (int i = 0; i < programs.getLength(); i++)
			parseProgram(channel, (Element) programs.item(i));
	}
	
	/**
	 * getAttribute returns an empty string for an absent attribute, so a missing category,
	 * description, long description, period or rating is stored as "" rather than null.
	 */
	private void parseProgram(Channel channel, Element programElement) {
		TVProgram program = new TVProgram();
		program.setChannel(channel);
		result.get(channel).add(program);
		
		String category = programElement.getAttribute(TAG_TVPROGRAM_ATTR_CATEGORY);
		program.setCategory(category);
	
		String description = programElement.getAttribute(TAG_TVPROGRAM_ATTR_DESCRIPTION);
		program.setDescription(description);		
		
		String longDescription = programElement.getAttribute(TAG_TVPROGRAM_ATTR_LONGDESCRIPTION);
		program.setLongdescription(longDescription);
		
		String period = programElement.getAttribute(TAG_TVPROGRAM_ATTR_PERIOD);
		program.setPeriod(period);
		
		String rating = programElement.getAttribute(TAG_TVPROGRAM_ATTR_RATING);
		program.setRating(rating);
		
		program.setDataDayDate(date);		
		
		// Both times start as separate "now" instances. If the start attribute fails to parse,
		// neither setter runs, and the duration is the gap between these two, normally 0.
		Date startTime = new Date();
		Date endTime = new Date();
		try {
			startTime = fullTimeFormat.parse(programElement.getAttribute(TAG_TVPROGRAM_ATTR_START_TIME));
			program.setStartTime(startTime);
			// without an end time the programme ends as it starts
			endTime = startTime;
			program.setEndTime(endTime);
			// If the end attribute is missing or malformed, the exception leaves endTime equal to
			// startTime, giving a duration of 0.
			endTime = fullTimeFormat.parse(programElement.getAttribute(TAG_TVPROGRAM_ATTR_END_TIME));
			program.setEndTime(endTime);
		}
		catch(Exception e) {			
		}
		// Example: start 08:00 and end 09:00 on the same day share the year and day terms, so the
		// duration is 540 - 480 = 60.
		int duration = (int) (minutesOfDate(endTime) - minutesOfDate(startTime));
		program.setDuration(duration);
		
		
		// The p attribute is required; a missing or non-numeric value throws NumberFormatException
		// out of parse. Stored periods are one lower, so p='97' becomes start period 96.
		int startPeriod = Integer.parseInt(programElement.getAttribute(TAG_TVPROGRAM_ATTR_START_PERIOD));
		program.setStartPeriod(startPeriod - 1);
		
		// When o is absent, as in the sample's second programme with p='99', the end period falls
		// back to the start, and both become 98.
		try {
			int endPeriod = Integer.parseInt(programElement.getAttribute(TAG_TVPROGRAM_ATTR_END_PERIOD));
			program.setEndPeriod(endPeriod - 1);
		} catch (Exception e) {
			program.setEndPeriod(startPeriod -1);
		}
	}	
	
	/**
	 * Counts minutes from calendar fields in the default time zone, the same zone fullTimeFormat
	 * parses in. Only the difference between two results is meaningful, not the absolute value.
	 */
	private long minutesOfDate(Date date) {
		long minutesOfDate = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		int year = cal.get(Calendar.YEAR);
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		
		minutesOfDate += year * 365 * 24 * 60;
		minutesOfDate += dayOfYear * 24 * 60;
		minutesOfDate += hours * 60;
		minutesOfDate += minutes;
		
		return minutesOfDate;
	}
}
