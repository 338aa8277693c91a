package com.pv.twonky.sync.subtitles;

import com.pv.twonky.sync.subtitles.impl.MIDIParser;
import com.pv.twonky.sync.subtitles.impl.SRTParser;
import com.pv.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * ABSTRACT CLASS
 * 
 * 
 * Parsing Strategy 1. decode the content (from an external URL) into a
 * temporalEventStream (see com.pv.twonky.sync.eventstream) #. map the event time [long
 * Start, long End] with a Subtitle Event (ex. Verse and HyperLink)
 * 
 */
public abstract class SubtitleParser {
	private static final String TAG = "SubtitleParser";

	/** @noinspection JavaDoc*/
	private static final Map parsers = new EnumMap(Format.class);

	static {
		addParser(new SRTParser());
        addParser(new MIDIParser());
	}

	/**
	 * An enumerated list of subtitle file formats
	 * 
	 */
	public enum Format  {

		DEFAULT(), SRT(), MIDI();

	}

	public static SubtitleParser addParser(SubtitleParser parser) {
		//noinspection unchecked,unchecked
		return (SubtitleParser) parsers.put(parser.getFormat(), parser);
	}

	public static SubtitleParser getParser(Format format) {
		SubtitleParser parser = (SubtitleParser) parsers.get(format);
		if (parser == null)
			parser = (SubtitleParser) parsers.get(Format.DEFAULT);
		return parser;
	}

	public static SubtitleParser setDefaultParser(SubtitleParser parser) {
		SubtitleParser oldDefault = (SubtitleParser) parsers.get(Format.DEFAULT);
		//noinspection unchecked,unchecked
		parsers.put(Format.DEFAULT, parser);
		return oldDefault;
	}

	private Format mFormat;

	protected SubtitleParser(Format format) {
		super();
		mFormat = format;
	}

	/**
	 * Decodes a media resource from an external source and returns a collection
	 * of temporal events. This method is synchronous.
	 * 
	 * @param externalURL
	 * @return List of @see TemporalEvent
	 * 
	 */
	public abstract List decode(String externalURL);
	
	protected BufferedReader getBufferredReader(String externalURL) {
		BufferedReader bufReader = null;
		try {
			URL url = new URL(externalURL);
			bufReader = new BufferedReader(new InputStreamReader(url.openStream()));
		} catch (Exception e) {
			Log.e(TAG, "Exception opening stream: " + externalURL, e);
		}
		return bufReader;
	}

	public Format getFormat() {
		return mFormat;
	}

}
