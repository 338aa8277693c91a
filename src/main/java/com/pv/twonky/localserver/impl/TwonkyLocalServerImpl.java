/*
 * Android side of the local server. init stores the Context, registers a scan-completed listener
 * that starts the video thumbnail thread, creates the secure and cache folders and starts the WiFi
 * manager. newDefaultSettings places the server's data, database and cache directories under the
 * executable directory. getDefaultShareSettings shares each storage root that exists. At most one
 * VideoThumbGenerator is tracked at a time; it is cleared by stopThumbGenerator or by the thread's
 * own onThumbGeneratorDone callback.
 */
package com.pv.twonky.localserver.impl;

import android.content.Context;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.mediacontrol.impl.PlatformUtils;
import com.pv.util.Log;
import com.pv.wifi.PVWifiManager;

import java.io.File;

/**
 * Implementation of TwonkyLocalServer.
 * Starts the local server, and does initialization.
 * 
 */
public class TwonkyLocalServerImpl extends TwonkyLocalServer {
    private static final String TAG = "TwonkyLocalServer";
    /**
     * Built when the class loads; entries that do not exist on the device are skipped by
     * getDefaultShareSettings.
     */
    public static final String[] SHARE_PATHS = {Environment.getExternalStorageDirectory().getAbsolutePath(),
                                                "/Removable/MicroSD",
                                                "/Removable/SD",
                                                "/Removable/SDCARD",
                                                "/mnt/external1",
                                                "/sdcard-ext",
                                                "/mnt/sdcard2"
                                        };
    
    /**
     * Non-null only while a generator thread is tracked; package-private.
     */
    VideoThumbGenerator mThumbGenerator;
    private Context mContext;
    

    /**
     * @see TwonkyLocalServer#TwonkyLocalServer(MediaControlDelegate)
     */
    public TwonkyLocalServerImpl(MediaControlDelegate mediaControl) {
        super(mediaControl);
    }
    
    @Override
    public void init(Object platformContext, LocalServerSettings settings) {
        // A ClassCastException is thrown if platformContext is not an Android Context.
        mContext = (Context)platformContext;
        PlatformUtils.init(mContext);

        // Thumbnails are made only after a media scan has finished; further scan completions do
        // nothing while a generator is still tracked.
        addLocalServerListener(new LocalServerAdapter() {
            @Override
            public void onLocalServerScanCompleted(LocalServer server) {
                startThumbGenerator();
            }
        });

        // create secure folder
        String secureFolder = settings.getOption(LocalServerOption.SECURE_FOLDER_PATH);
        // The secure folder is optional and is only created when the option is set.
        if (secureFolder != null) {
            Log.d(TAG, "Create secure folder: " + secureFolder + "'");
            PlatformUtils.instance().createDir(secureFolder);
        }

        // create cache directory if necessary
        String cacheDir = settings.getOption(LocalServerOption.CACHE_DIR);
        // new File throws NullPointerException on a null path, so the settings must carry
        // CACHE_DIR; newDefaultSettings always sets it.
        File dirFile = new File(cacheDir);
        // A failed mkdirs is only logged, and init carries on.
        if (dirFile.exists() && dirFile.isDirectory())
            Log.d(TAG, "Directory already exists: " + cacheDir);
        else if (dirFile.mkdirs())
            Log.d(TAG, "Created directory: " + cacheDir);
        else
            Log.e(TAG, "Could not create directory: " + cacheDir);

        // initialize PV WiFi manager
        try {
            // Any exception from the WiFi manager is logged as a warning so that init still
            // completes.
            PVWifiManager.getInstance().init(mContext);
        }
        catch (Exception e) {
            Log.w(TAG, "Exception starting WiFi Manager", e);
        }
    }

    /**
     * @see TwonkyLocalServer#newDefaultMediaServerSettings()
     */
    public LocalServerSettings newDefaultMediaServerSettings() {
        // Uses the Context stored by init, so init must run before this.
        return newDefaultSettings(mContext);
    }

    /**
     * Static so that default settings can be built before a server instance exists; it initializes
     * PlatformUtils itself.
     */
    public static LocalServerSettings newDefaultSettings(Context platformContext) {
        PlatformUtils.init(platformContext);
        String twonkyVersion = null;
        String twonkyCodeName = null;

        LocalServerSettings settings = new LocalServerSettings(null, null, null);
        // Example: an executable directory "/x" gives database "/x/db" and cache "/x/db/cache".
        String appDataDir = PlatformUtils.instance().getExeDirectory();
        settings.setOption(LocalServerOption.APP_DATA_DIRECTORY, appDataDir);
        settings.setOption(LocalServerOption.DATABASE_DIRECTORY, appDataDir + "/db");
        settings.setOption(LocalServerOption.CACHE_DIR, appDataDir + "/db/cache");
        // request Twonky(tm) default settings
        settings.setOption(LocalServerOption.INI_NAME, "twonky-default.ini");
        settings.setOption(LocalServerOption.LANGUAGE, getAndroidLanguage(platformContext)); // could be null
        
        // A default secure folder is set only when the package has DTCP and the platform returns a
        // non-null path.
        if (PlatformUtils.instance().packageHasDtcp()) {
            // try to set default secure folder path
            String defaultFolderPath = PlatformUtils.instance().getDefaultSecureFolderPath();
            if (defaultFolderPath != null) 
                settings.setOption(LocalServerOption.SECURE_FOLDER_PATH, defaultFolderPath);
        }
        
        return settings;
    }

    /**
     * Maps the platform language to the language code used by the server.
     */
    public static String getAndroidLanguage(Context platformContext) {
        // The language comes from the current configuration locale. Japanese "ja" is mapped to
        // "jp", and every other code is returned as is, for example "de" stays "de".
        String language = platformContext.getResources().getConfiguration().locale.getLanguage();

        if (language == null)
            return null;

        // see if there is a special case
        if (language.equals("ja"))
            return "jp";

        // for most languages, ISO 639-1 language code is used
        return language;
    }

    @Override
    public com.pv.twonky.localserver.ShareSettings getDefaultShareSettings() {
        com.pv.twonky.localserver.ShareSettings shareSettings = new com.pv.twonky.localserver.ShareSettings();
        // One WiFi reading supplies all three addShare flags, so when WiFi is off each share is
        // added with all three set to false.
        boolean autoIndex = isWifiEnabled();
        
        // share predefined folders
        for (String s: SHARE_PATHS) {
            // Only paths that exist are shared.
            File root = new File(s);
            if (root.exists())
                shareSettings.addShare(s, autoIndex, autoIndex, autoIndex);
        }
        
        return shareSettings;
    }
    
    protected boolean isWifiEnabled() {
        return PVWifiManager.getInstance().isWifiEnabled();
    }
    
    public Context getContext() {
    	return mContext;
    }

    protected void startThumbGenerator() {
        // A new thread is created only when none is tracked.
        if (mThumbGenerator == null) {
            Log.d(TAG, "Video thumbnail generator: starting.");
            mThumbGenerator = new VideoThumbGenerator(this);
            mThumbGenerator.start();
        }

    }

    protected void stopThumbGenerator() {
        if (mThumbGenerator != null) {
            Log.d(TAG, "Video thumbnail generator: canceling.");
            // interrupt only asks the thread to stop; it ends at its next isInterrupted check and
            // still calls onThumbGeneratorDone.
            mThumbGenerator.interrupt();
            // The reference is cleared at once, so a new generator can start before the
            // interrupted one has finished.
            mThumbGenerator = null;
        }
    }

    public void onThumbGeneratorDone() {
        // Called from the generator thread at the end of its run.
        mThumbGenerator = null;
    }
}
