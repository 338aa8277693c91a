package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class MediaControlSettings implements Serializable {
    private static final long   serialVersionUID = 1L;
    private static final String TAG              = "MediaControlSettings";

    /**
     * Levels run from DEBUG 0 to CRITICAL 5. toLogLevel gives UNKNOWN for any other value, such as
     * 6 or -2.
     */
    public static enum LogLevel {
        UNKNOWN(-1),
        DEBUG(0),
        TRACE(1),
        NORMAL(2),
        WARNINGS(3),
        ERRORS(4),
        CRITICAL(5);

        private int mLevel;

        private LogLevel(int level) {
            mLevel = level;
        }

        static LogLevel toLogLevel(int value) {
            for (LogLevel lvl : LogLevel.values()) {
                if (lvl.mLevel == value) {
                    return lvl;
                }
            }

            return UNKNOWN;
        }

        int getLevel() {
            return mLevel;
        }

    }

    /**
     * Each constant stores a bit index and keeps the mask 1 << index. For example, CGI(11) gives
     * 0x800, as the trailing comments list.
     */
    public static enum LogSource {
        // @formatter:off
		SYSTEM      (0),    // 0x00001
		SSDP        (1),    // 0x00002
		DB          (2),    // 0x00004
		HTTP        (3),    // 0x00008
		CLIENT      (4),    // 0x00010
		EVENTING    (5),    // 0x00020
		XML         (6),    // 0x00040
		PLUGIN      (7),    // 0x00080
		SCAN        (8),    // 0x00100 
        RMEDIA      (9),// 0x00200
        MEDIAFUSION (10),    // 0x00400
        CGI         (11),    // 0x00800
        LINKPROT	(12),	// 0x01000
        TUNER		(13),	// 0x02000
        PROXY       (14),   // 0x04000

        /**
         * Bits 15 to 17 give masks 0x8000, 0x10000 and 0x20000. Each name carries its mask in
         * decimal.
         */
        RESERVED_32768   (15),
        RESERVED_65536   (16),
        RESERVED_131072  (17)
        ;
                // @formatter:on

        private int mSource;

        private LogSource(int bitIndex) {
            mSource = 1 << bitIndex;
        }

        /**
         * ORs the masks, so duplicates are harmless and an empty collection gives 0. A null
         * collection throws NullPointerException when the loop starts.
         */
        public static int getCode(Collection<LogSource> sources) {
            int code = 0;

            for (LogSource src : sources) {
                code |= (sources == null) ? 0 : src.mSource;
            }

            return code;
        }

        /**
         * Same as the collection form. No arguments gives 0.
         */
        public static int getCode(LogSource... sources) {
            int code = 0;

            for (LogSource src : sources) {
                code |= (sources == null) ? 0 : src.mSource;
            }

            return code;
        }

        /**
         * Any set bit selects its source. For example, 0x9 gives SYSTEM and HTTP. Bits above 17
         * are dropped.
         */
        public static EnumSet<LogSource> getSources(int code) {
            EnumSet<LogSource> set = EnumSet.noneOf(LogSource.class);

            for (LogSource src : values()) {
                if ((src.mSource & code) != 0) {
                    set.add(src);
                }
            }

            return set;
        }
    }

    /**
     * ALL sets the low four bits. KEY is the setting name the code is stored under.
     */
    public static enum MediaFusionReporting {
        ALL( 0x0f ),
        NONE( 0x00 );

        static final String KEY = "enablereporting";

        private final int mCode;

        private MediaFusionReporting( int code ) {
            mCode = code;
        }

        int getCode() {
            return mCode;
        }
    }

    /**
     * Held per instance. A setting added through one instance shows only in that instance, and
     * the map is written when the instance is serialized.
     */
    private final Map<String, String>        mExtras        = new HashMap<String, String>();

    private LogLevel                         mLogLevel      = LogLevel.DEBUG;

    /**
     * A new instance logs SYSTEM only.
     */
    private EnumSet<LogSource>               mLogSources    = EnumSet.<LogSource> of(LogSource.SYSTEM);

    private String                           mUserAgent     = null;
    
    /**
     * Null means reporting was never chosen.
     */
    private MediaFusionReporting			 mReporting		= null;
    
    
    public MediaControlSettings() {
        super();
    }

    /**
     * A null level becomes CRITICAL and null sources leave the set empty, through the setters.
     */
    public MediaControlSettings(LogLevel level, Collection<LogSource> sources) {
        this();
        setLogLevel(level);
        setLogSources(sources);
    }

    public MediaControlSettings(LogLevel level, LogSource... sources) {
        this();
        setLogLevel(level);
        setLogSources(sources);
    }

    /**
     * Adds the key/value to the internal settings map. The key is checked with {@link TextUtils#checkString(String)}.
     * Passing null for value removes the key from the internal map.
     *
     * @param key the setting name.
     * @param value the value to set or null to remove the key from the internal settings map.
     */
    public void addSetting(String key, String value) {
        TextUtils.checkString(key);

        if (value == null) {
            mExtras.remove(key);
        } else {
            mExtras.put(key, value);
        }
    }

    /**
     * Returns the internal reference to the extra properties.
     *
     *
     * @return the internal reference to the extra properties.
     */
    Map<String, String> extraProperties() {
        // The caller receives this instance's map, so edits change these settings.
        return mExtras;
    }

    /**
     * Get the current log level value.
     *
     * @return the current level set.
     */
    public LogLevel getLogLevel()
    {
        return mLogLevel;
    }

    public EnumSet<LogSource> getLogSources() {
        // The live set is returned, so edits by the caller change these settings.
        return mLogSources;
    }
    
    public MediaFusionReporting getMediaFusionReporting() {
    	return mReporting;
    }

    /**
     * Get the current user agent set.
     *
     * @return the current user agent or null.
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Sets the engine logging level. Passing null selects {@link LogLevel#CRITICAL}.
     *
     * @param level the new level.
     */
    public void setLogLevel(LogLevel level)
    {
        mLogLevel = (level == null) ? LogLevel.CRITICAL : level;
    }

    public void setLogSources(Collection<LogSource> sources) {
        // Clearing first makes this a replace, not a merge. Null leaves no sources.
        mLogSources.clear();

        if (sources != null) {
            mLogSources.addAll(sources);
        }
    }

    public void setLogSources(LogSource... sources) {
        mLogSources.clear();

        if (sources != null) {
            for (LogSource src : sources) {
                // EnumSet rejects a null element with NullPointerException, after the clear has
                // already run.
                mLogSources.add(src);
            }
        }
    }
    
    public void setMediaFusionReporting( MediaFusionReporting reporting ) {
    	mReporting = reporting;
    }

    /**
     * Set the internal user agent value.
     *
     * @param userAgent the value to set, may be null.
     */
    public void setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;

    }
}
