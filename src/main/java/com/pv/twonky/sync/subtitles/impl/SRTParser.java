/*
 * Reads a SubRip subtitle source into a list of timed subtitle events. decode gets a reader from
 * the base class and walks each block as an index line, a time line split on "-->", then text
 * lines up to a blank line. parseTime turns each side of the time line into milliseconds. Any
 * exception while reading or parsing yields null rather than a partial list.
 */
package com.pv.twonky.sync.subtitles.impl;

import com.pv.twonky.sync.eventstream.TemporalEvent;
import com.pv.twonky.sync.subtitles.Subtitle;
import com.pv.twonky.sync.subtitles.SubtitleParser;
import com.pv.twonky.sync.subtitles.SubtitleParser.Format;
import com.pv.util.Log;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle SubRipText parsing tasks. <br />
 * SubRipText format sample: <br />
 * <br />
 * <b>1</b> <br />
 * <b>00:00:20,54 --> 00:00:24,450</b> <br />
 * <i>This is the first subtitle.</i><br />
 * <br />
 * <b>2</b> <br />
 * <b>00:00:25,78 --> 00:00:28,179</b> <br />
 * <i>This is the second subtitle</i><br />
 */
public class SRTParser extends SubtitleParser {

    private static final String TAG = "SubRipText";

    public SRTParser() {
        super(SubtitleParser.Format.SRT);
    }

    /**
     * Converts "HH:MM:SS,mmm" to milliseconds, trimming the spaces around "-->"; for example "
     * 00:01:20,54 " gives 0 + 60000 + 20000 + 54 = 80054.
     */
    private long parseTime(String time) {
        return Long.parseLong(time.split(":")[0].trim()) * 60 * 60 * 1000
                + Long.parseLong(time.split(":")[1].trim()) * 60 * 1000
                + Long.parseLong(time.split(":")[2].split(",")[0].trim()) * 1000
                + Long.parseLong(time.split(":")[2].split(",")[1].trim());
    }

    @Override
    public List decode(String externalURL) {

        ArrayList<TemporalEvent> eventList = null;
        BufferedReader bufReader = getBufferredReader(externalURL);

        if (bufReader != null) {
            eventList = new ArrayList<TemporalEvent>();
            // ignore the first line with number of subtitle
            try {
                String index;
                while ((index = bufReader.readLine()) != null) {
                    // Blank lines between blocks are skipped, so the next non-blank line is taken
                    // as the index, which is never parsed.
                    if (index.trim().equals("")) {
                        continue;
                    }
                    // time
                    String time = bufReader.readLine();
                    // An index with no time line after it ends parsing and keeps the events
                    // already read.
                    if (time == null) {
                        break;
                    }
                    // subtitle
                    String text = "";
                    String temp;
                    // Each text line is kept with a trailing newline; the block ends at a blank
                    // line or at end of input.
                    while (((temp = bufReader.readLine()) != null) && (!temp.trim().equals(""))) {
                        text += temp + '\n';
                    }
                    long startTime = parseTime(time.split("-->")[0]);
                    long endTime = parseTime(time.split("-->")[1]);

                    Subtitle subtitle = new Subtitle(text);
                    eventList.add(new TemporalEvent(startTime, endTime, subtitle));
                }
                bufReader.close();

            } catch (Exception e) {
                Log.e(TAG, "Exception reading or parsing SRT file", e);
                eventList = null;
            }
        }

        // Null means no reader was obtained or parsing failed.
        return eventList;
    }

}
