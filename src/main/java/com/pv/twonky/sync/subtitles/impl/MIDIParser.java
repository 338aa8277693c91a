/*
 * Downloads a Standard MIDI File from a URL and turns its text meta events into timed subtitle
 * events. decode clears the instance's working state, calls parse to read the header and tracks
 * into mEvents, and calls createVerses to group those events into mVerses. It then converts each
 * event's tick delta into millisecond start and end times, and wraps each one in a TemporalEvent
 * whose metadata comes from getSubtitle. While parse runs, tempo and time-signature meta events
 * update mMPQN and mBPM as side effects.
 */
package com.pv.twonky.sync.subtitles.impl;

import com.pv.twonky.sync.eventstream.TemporalEvent;
import com.pv.twonky.sync.subtitles.SubtitleParser;
import com.pv.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the contents of an external MIDI file into a temporal event  
 * stream.
 * 
 */
public class MIDIParser extends SubtitleParser {
	/**
	 * The EOF event. This event is used to close off a track.
	 */

    private static final String EOF = "EOF";

	private static final String TAG = "MIDIText";

	/**
	 * first event in a file. Specifies a number.
	 */
	@SuppressWarnings("unused")
    private static final int SEQUENCE_NUMBER = 0;
	/**
	 * event text (marker, caption, etc).
	 */
	private static final int TEXT_EVENT = 1;
	/**
	 * copyright notice.
	 */
	@SuppressWarnings("unused")
    private static final int COPYRIGHT_NOTICE = 2;
	/**
	 * name of track (track 0).
	 */
	@SuppressWarnings("unused")
    private static final int TRACK_NAME = 3;
	/**
	 * name of instrument in track.
	 */
	@SuppressWarnings("unused")
    private static final int INSTRUMENT_NAME = 4;
	/**
	 * lyrics.
	 */
	@SuppressWarnings("unused")
    private static final int LYRICS = 5;
	/**
	 * used to mark an event in a particular part.
	 */
	@SuppressWarnings("unused")
    private static final int MARKER = 6;
	/**
	 * used to point to events.
	 */
	@SuppressWarnings("unused")
    private static final int CUE_POINT = 7;
	/**
	 * (midi channel)
	 */
	@SuppressWarnings("unused")
    private static final int MIDI_CHANNEL_PREFIX = 32;
	/**
	 * last event in a file.
	 */
	private static final int END_OF_TRACK = 47;
	/**
	 * microseconds per quarter note.
	 */
	private static final int TEMPO = 81;
	/**
	 * SMPTE offset.
	 */
	@SuppressWarnings("unused")
    private static final int SMPTE_OFFSET = 84;
	/**
	 * time signature.
	 */
	private static final int TIME_SIGNATURE = 88;
	/**
	 * key signature.
	 */
	private static final int KEY_SIGNATURE = 89;
	/**
	 * sequencer specific (program). Specifies a manufacturer.
	 */

	@SuppressWarnings("unused")
    private static final int SEQUENCER_SPECIFIC = 127;
	/**
	 * used to identify a midi file header.
	 */
	private static final byte[] HEADER = { 77, 84, 104, 100 }; // MThd
	/**
	 * used to identify a midi track.
	 */
	private static final byte[] TRACK = { 77, 84, 114, 107 }; // MTrk

	/**
	 * Fallback pulses per quarter note, stored in mPPQ when the data does not start with the
	 * header identifier.
	 */
	private static final int DEFAULT_RESOLUTION = 480;
	/**
	 * decode turns this into a starting tempo of 60000000 / 120 = 500000 microseconds per quarter
	 * note, which a tempo event can override.
	 */
	private static final long DEFAULT_BPM = 120;

	/**
	 * Parsed MIDI text events.
	 */
	ArrayList mEvents = new ArrayList();

	/**
	 * Beats per minute for the midi file's current signature.
	 */
	private float mBPM;
	/**
	 * Type of midi file (the algorithm used to play).
	 */
	private int mType;
	/**
	 * Microseconds per Quarter Note.
	 */
	private int mMPQN;
	// Type of the last channel event, for data bytes that come without a status byte.
	private int mRunningStatus;
	/**
	 * Number of tracks in the midi file.
	 */
	private int mTrackCount;
	/**
	 * Pulses (also known as ticks) per quarter note (used to convert ticks
	 * to time).
	 */
	private int mPPQ;

	ArrayList mE = new ArrayList();
	/**
	 * Verses built by createVerses from mEvents. getSubtitle searches them in list order, and
	 * decode clears them before each parse.
	 */
	protected ArrayList mVerses = new ArrayList();

	public MIDIParser() {
		// Registers under Format.MIDI, the key that SubtitleParser.addParser uses for this parser.
		super(Format.MIDI);
	}

	/**
	 * Compares the two arrays index by index over [startOffset, startOffset + length), reading the
	 * same index in both arrays. Any index past the end of either array makes the result false.
	 */
	@SuppressWarnings({ "ResultOfMethodCallIgnored" })
	private boolean bytesEqual(byte[] bytesToExpand, byte[] correctBytes, int startOffset, int length) {
		boolean equal = true;
		for (int i = startOffset; i < startOffset + length; i++) {
			if (i < bytesToExpand.length && i < correctBytes.length && bytesToExpand[i] == correctBytes[i]) {
				equal = true;
			} else {
				equal = false;
				break;
			}

		}
		return equal;
	}

	/**
	 * Reads length bytes from startOffset as an unsigned big-endian number: the last byte is
	 * shifted by 0, the one before it by 8, and so on. Example: {0x01, 0xE0} gives 256 + 224 =
	 * 480.
	 */
	private int bytesToInt(byte[] bytesToExpand, int startOffset, int length) {
		int results = 0;
		int multiplier = 0;
		for (int i = startOffset + length - 1; i >= startOffset; i--) {
			results += (bytesToExpand[i] & 255) << multiplier;
			multiplier += 8;
		}
		return results;
	}

	/**
	 * Walks mEvents in order and builds verse text from marker prefixes. A backslash starts a new
	 * verse, and the text after it opens that verse. A '/' adds a line break. Any other text is
	 * appended. Example: "\Hel", "lo", "/world" as the last three events give the verse "Hello<br
	 * />world" with all three events.
	 */
	private void createVerses() {

		ArrayList curVerseEvents = new ArrayList();
		int slashCount = 0;
		String curVerse = "";
		for (Object mEvent : mEvents) {
			MidiEvent event = (MidiEvent) mEvent;
			// Texts starting with '@' join no verse, so getSubtitle returns null for them.
			if (!event.getText().startsWith("@")) {
				curVerseEvents.add(event);
				String entry = event.getText();
				if (entry.startsWith("\\")) {
					// The marker event is taken out before the flush, so it opens the new verse
					// instead of closing the old one. The flush happens only if text has built up.
					curVerseEvents.remove(event);
					if (curVerse.length() > 0) {
						mVerses.add(new Verse(this, curVerse, curVerseEvents));
						curVerseEvents.clear();
					}
					curVerseEvents.add(event);
					curVerse = "" + entry.substring(1);
				} else if (entry.startsWith("/")) {
					slashCount++;
					// The first three '/' markers since the last reset become line breaks; the
					// reset happens only here, not at backslash markers. The fourth marker starts
					// a new verse and has its '/' rewritten to a backslash.
					if (slashCount > 3) {
						curVerseEvents.remove(event);
						if (curVerse.length() > 0) {
							mVerses.add(new Verse(this, curVerse, curVerseEvents));
							curVerseEvents.clear();
						}
						event.setText(event.getText().replace('/', '\\'));
						curVerseEvents.add(event);
						curVerse = "" + entry.substring(1);
						slashCount = 0;
					} else {
						curVerse += entry.replaceFirst("/", "<br />");
					}
				} else {
					curVerse += entry;
				}
				// The final verse is written only when the loop reaches the list's last element,
				// which is compared by identity.
				if (event == mEvents.get(mEvents.size() - 1)) {
					mVerses.add(new Verse(this, curVerse, curVerseEvents));
					curVerseEvents.clear();
				}
			}
		}
		for (Object mVerse : mVerses) {
			Verse verse = (Verse) mVerse;
			Log.v(TAG, verse.getVerse() + "  event count: " + verse.getEvents().size());
		}
	}

	/**
	 * Returns null if no verse holds the event. Otherwise it adds up the escaped text lengths of
	 * the verse's events, up to and including this one, to get its span [startPos, endPos).
	 * Example: with escaped lengths 3, 2 and 6, the second event gets [3, 5).
	 */
	private MIDISubtitle getSubtitle(MidiEvent event) {
		MIDISubtitle subtitle = null;
		int startPos = 0;
		int endPos = 0;
		for (Object mVerse : mVerses) {
			Verse verse = (Verse) mVerse;
			ArrayList eventList = verse.getEvents();
			if (eventList.contains(event)) {
				endPos = 0;
				for (Object anEventList : eventList) {
					MidiEvent e = (MidiEvent) anEventList;
					String sEvent = e.getTextEscaped();
					int vRange = sEvent.length();
					endPos += vRange;
					startPos = endPos - vRange;
					if (startPos < 0) {
						startPos = 0;
					}
					if (e.equals(event)) {
						break;
					}
				}
				subtitle = new MIDISubtitle(event.getText(), verse.getVerse(), startPos, endPos);
				break;
			}
		}
		return subtitle;
	}

	/**
	 * Only the first 14 bytes are taken as the header. When the identifier does not match, mEvents
	 * stays empty and defaults are set.
	 */
	private void parse(BufferedInputStream bis) throws IOException {
		byte bytes[] = new byte[14];
		bis.read(bytes);
		if (bytesEqual(bytes, HEADER, 0, 4)) {
			// After the 4-byte identifier and a 4-byte length that is not used, the format type,
			// track count and pulses per quarter note follow as 2-byte big-endian values.
			mType = bytesToInt(bytes, 8, 2);
			mTrackCount = bytesToInt(bytes, 10, 2);
			mPPQ = bytesToInt(bytes, 12, 2);

			Log.i(TAG, "type = " + mType + "  trackcount = " + mTrackCount + "  resolution = " + mPPQ);

			// start reading tracks
			int readTracks = 0;
			while (readTracks < mTrackCount) {
				bytes = new byte[32];

				bis.read(bytes, 0, 4);

				if (bytesEqual(bytes, TRACK, 0, 4)) {
					// Discards the 4-byte track length. The track is instead read event by event
					// until parseEvent yields the EOF text.
					bis.read(bytes, 0, 4);
					long timeStamp = 0;
					long lastEventTime = 0;
					mRunningStatus = 0;
					while (true) {
						int delta = parseBytes(bis);
						timeStamp += delta;
						// The delta is measured from the last kept text event, so ticks of skipped
						// events fold into the next text event. Example: text at tick 100, tempo
						// at 150 and text at 300 give a delta of 200.
						MidiEvent event = parseEvent(timeStamp, timeStamp - lastEventTime, bis);
						if (event != null) {
							if (event.getText().equals(EOF)) {
								readTracks++;
								break;
							} else {
								mEvents.add(event);
								lastEventTime = timeStamp;
							}
						}
					}

				} else {
					// An unexpected chunk identifier stops reading, and later tracks are left
					// unread.
					break;
				}

			}
		} else {
			Log.e(TAG, "File identifier not MThd. Exiting");
			mType = 0;
			mTrackCount = 0;
			mPPQ = DEFAULT_RESOLUTION;
		}
	}

	/**
	 * Reads a MIDI variable-length quantity of up to four bytes. Each byte gives its low 7 bits,
	 * and a set high bit means another byte follows. Example: 0x81 0x00 ends with i = 2 and gives
	 * 1 << 7 = 128.
	 */
	private int parseBytes(BufferedInputStream bis) throws IOException {
		int i = 1;
		int rawBytes[] = new int[4];
		int variableinteger = 0;
		boolean continu = false;

		try {
			int j = bis.read();
			for (i = 1; i <= 4; i++) {
				continu = (j & 128) > 0;
				if (continu) {
					rawBytes[i - 1] = j & 127;
				} else {
					rawBytes[i - 1] = j & 127;
					break;
				}
				j = bis.read();
			}

			// each 7-bit group shifts the previous ones left
			int nBits = 0;
			// Leaves nBits at 7 * (i - 1), the shift for the first and most significant group.
			int power = 1;
			while (power < i) {
				power++;
				nBits += 7;
			}
			int mask = 0;
			byte bytes[] = new byte[i];
			for (int x = 0; x < i; x++) {
				bytes[x] = (byte) rawBytes[x];
				mask = rawBytes[x] << nBits;
				variableinteger += mask;
				nBits -= 7;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return variableinteger;

	}

	/**
	 * Consumes one event's bytes and returns a MidiEvent only for text meta events. A read of -1
	 * throws, which ends the otherwise endless track loop in parse.
	 */
	private MidiEvent parseEvent(long time, long delta, BufferedInputStream bis) throws IOException {
		int statusbyte = -1;
		int eventtype = -1;
		int channel = -1;
		bis.mark(1);
		int i = bis.read();
		if (i < 0) {
			throw new EOFException("Unexpected end of MIDI track data");
		}
		eventtype = i >> 4;
		channel = i & 15;
		// Channel messages take two data bytes, except types 12 and 13, which take one. The type
		// is kept as running status for later events that have no status byte.
		if (eventtype >= 8 && eventtype <= 14) {
			statusbyte = i;
			mRunningStatus = eventtype;
			bis.read();
			if (eventtype != 12 && eventtype != 13) {
				bis.read();
			}
		} else if (i == 255) {
			statusbyte = i;
		} else if (eventtype == 15) {
			statusbyte = i;
			bis.skip(parseBytes(bis));
		} else if (mRunningStatus != 0) {
			eventtype = -1;
			if (mRunningStatus != 12 && mRunningStatus != 13) {
				bis.read();
			}
		} else {
			eventtype = -1;
			// Puts the byte back, so the next parseBytes call in parse reads it again as part of
			// the following delta.
			bis.reset();
		}

		// only meta events are needed
		if (!(eventtype >= 8 && eventtype <= 14) && statusbyte == 255) {
			String text = parseEvents(bis);
			if (text != null) {
				return new MidiEvent(delta, text);
			}
		}
		return null;
	}

	/**
	 * Reads the meta type byte and its body. It returns the text of a text event, the EOF sentinel
	 * at end of track, and null otherwise. Tempo and time signature update fields, and any
	 * exception yields null.
	 */
	private String parseEvents(BufferedInputStream bis) {
		byte bytes[] = null;
		try {
			int i = bis.read();
			int j = 0;
			boolean hasTextData = false;
			switch (i) {
			case SEQUENCE_NUMBER:
			case MIDI_CHANNEL_PREFIX:
			case END_OF_TRACK:
			case TEMPO:
			case SMPTE_OFFSET:
			case TIME_SIGNATURE:
			case KEY_SIGNATURE:
				break;
			default:
				hasTextData = true;
				break;
			}

			if (hasTextData) {
				switch (i) {
				case TEXT_EVENT:
					// The length is a variable-length quantity, and the bytes are decoded with the
					// platform default charset.
					j = parseBytes(bis);
					bytes = new byte[j];
					bis.read(bytes);
					return new String(bytes);
				case COPYRIGHT_NOTICE:
					break;
				case TRACK_NAME:

					break;
				case INSTRUMENT_NAME:

					break;
				case LYRICS:

					break;
				case MARKER:

					break;
				case CUE_POINT:

					break;
				case SEQUENCER_SPECIFIC:

					break;
				default:
					break;
				}
				// Skips the bodies of other text-bearing meta types by their length.
				bis.skip(parseBytes(bis));
				return null;
			}

			switch (i) {
			case END_OF_TRACK:
				// Consumes the length byte of end-of-track before returning the sentinel.
				bis.read();
				return EOF;
			case TEMPO:

				bis.read();
				bytes = new byte[3];
				bis.read(bytes);
				mMPQN = bytesToInt(bytes, 0, 3);

				break;
			case TIME_SIGNATURE:

				bis.read();
				bis.read();
				int exp = bis.read();
				bis.read();
				bis.read();
				// Example: denominator exponent 2 and mMPQN 500000 give 4 / 4 * 120 = 120.
				mBPM = (int) Math.pow(2.0, exp) / 4.0f * (6.0E07f / mMPQN);
				Log.i(TAG, "MPQN = " + mMPQN + "  BPM = " + mBPM);
				break;
			case KEY_SIGNATURE:
				bis.skip(parseBytes(bis));
				break;
			case SMPTE_OFFSET:
				bis.skip(parseBytes(bis));
				break;
			case MIDI_CHANNEL_PREFIX:
				bis.skip(parseBytes(bis));
				break;
			case SEQUENCE_NUMBER:
				bis.skip(parseBytes(bis));
				break;
			default:

				break;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Events get cumulative times in milliseconds. Each event's end starts out as one quarter note
	 * after its start and is then cut back to the next event's start, so only the last event keeps
	 * the quarter-note length.
	 */
	@Override
    @SuppressWarnings("unchecked")
    public List decode(String externalURL) {
		List temporalEventStream = new ArrayList();
		
		BufferedInputStream bis = null;
		try {
			mEvents.clear();
			mVerses.clear();
			// Reset before every parse, so a tempo from an earlier file does not carry over.
			mMPQN = (int) (60000000L / DEFAULT_BPM);
			URL url = new URL(externalURL);
			URLConnection urlConn = url.openConnection();
			bis = new BufferedInputStream(urlConn.getInputStream());
			parse(bis);
			createVerses();

			float runningTotal = 0.0f;
			MidiEvent event = null;
			long eventStartTime = 0;
			long eventEndTime = 0;
			for (int i = 0; i < mEvents.size(); i++) {
				event = (MidiEvent) mEvents.get(i);
				// Every event uses the mMPQN left after parsing, which is the last tempo read.
				// Example: 500000 and mPPQ 480 make a delta of 960 equal 1000 ms.
				float msPerQuarterNote = mMPQN / 1000.0f;
				float msPerTick = msPerQuarterNote / mPPQ;
				float deltaMs = msPerTick * event.getDelta();
				runningTotal += deltaMs;
				// runningTotal stays a float, so fractions of a millisecond carry over between
				// events before the cast truncates.
				eventStartTime = (long) runningTotal;
				eventEndTime = (long) (msPerQuarterNote + eventStartTime);
				if (i > 0) {
					// Index i - 1 matches because each iteration adds exactly one entry.
					TemporalEvent temporalEvent = (TemporalEvent) temporalEventStream.get(i - 1);
					temporalEvent.setEndTime(eventStartTime);
				}
				Log.v(TAG,
						"delta Tick = " + event.getDelta() + "  startTime " + eventStartTime + "  endTime = "
								+ eventEndTime + "  text = " + event.getText());

				temporalEventStream.add(new TemporalEvent(eventStartTime, eventEndTime, getSubtitle(event)));
			}

		} catch (Exception e) {
			// Any failure returns null rather than a partial list.
			Log.e(TAG, "Exception opening stream: " + externalURL, e);
			return null;
		} finally {
			try {
				// Runs whether parsing succeeded or failed, so the connection's stream is always
				// closed here.
				if(bis!=null) bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return temporalEventStream;
	}

}
