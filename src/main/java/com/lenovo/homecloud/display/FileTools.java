/*
 * Static helpers for local file browsing: sorting files by extension into video, image and other
 * groups, picking icons, formatting sizes and dates, trimming known folder prefixes from paths,
 * validating names, deleting trees and starting copy, move and delete tasks. The only shared state
 * is threadPool, which runs every background task started here. Several date methods share the
 * pattern "EEE, dd MMM yyyy HH:mm:ss Z" in US locale, so strings made by formatHttpDate can be
 * read back by compareDates, convertDateFormat and parseTimeMillis.
 */
package com.lenovo.homecloud.display;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.AppPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileTools {

    /**
     * Five fixed threads shared by copyFileAsync, moveFileAsync and deleteFileAsync, so at most
     * five of these tasks run at once and later ones wait in the queue.
     */
    public static final Executor threadPool=Executors.newFixedThreadPool(5);

    /**
     * The extension is the text after the last dot, lowercased: "Trip.MKV" gives "mkv" and so 'v'.
     * A name without a dot is taken whole, so "mp4" alone also gives 'v'.
     */
    public static char getMediaType(String fileName) {
        String subFileName = fileName.substring(fileName.lastIndexOf(".") + 1)
                .toLowerCase();
        if (subFileName.equals("rmvb") || subFileName.equals("wmv")
                || subFileName.equals("avi") || subFileName.equals("dat")
                || subFileName.equals("ts") || subFileName.equals("mp4")
                || subFileName.equals("rm") || subFileName.equals("3gp")
                || subFileName.equals("mpeg") || subFileName.equals("mov")
                || subFileName.equals("vob") || subFileName.equals("mkv")
                || subFileName.equals("flv") || subFileName.equals("f4v")) {
            return 'v';

        } else if (subFileName.equals("jpeg") || subFileName.equals("png")
                || subFileName.equals("bmp") || subFileName.equals("jpg")) {
            return 'p';
        } else {
            return 'e';
        }
    }

    /**
     * Uses the same extension lists as getMediaType but returns 0, 1 or 2, and compares the
     * argument as given without lowercasing, so "MP4" yields 2.
     */
    public static int getMediaCode(String subFileName) {
        if (subFileName.equals("rmvb") || subFileName.equals("wmv")
                || subFileName.equals("avi") || subFileName.equals("dat")
                || subFileName.equals("ts") || subFileName.equals("mp4")
                || subFileName.equals("rm") || subFileName.equals("3gp")
                || subFileName.equals("mpeg") || subFileName.equals("mov")
                || subFileName.equals("vob") || subFileName.equals("mkv")
                || subFileName.equals("flv") || subFileName.equals("f4v")) {
            return 0;
        } else if (subFileName.equals("jpeg") || subFileName.equals("png")
                || subFileName.equals("bmp") || subFileName.equals("jpg")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Mode 0 allows one sync per clock hour and any other mode one per day. If the last sync was
     * within the past hour (3,600,000 ms) in mode 0, the result is the start of the next hour,
     * otherwise now; for example, now 14:20 with a last sync at 13:50 gives 15:00:00. In the daily
     * mode, a sync within the past 86,400,000 ms pushes the result to the next local midnight.
     */
    public static long getNextSyncTime(Context context, int mode) {

        long lastTime = TaskDao.getLastSyncTime(context);

        long nextTime = System.currentTimeMillis();

        Date lastDate;
        // -1 means no sync yet
        if (lastTime == -1) {
            return nextTime;
        } else {
            // This date holds the current time, not the last sync. The deprecated setters work in
            // the local time zone, and hour 24 rolls over to the next day; milliseconds are not
            // cleared.
            lastDate = new Date(System.currentTimeMillis());
            nextTime = lastDate.getTime();
            if ( mode==0) {
                if (nextTime -lastTime <= 3600000) {
                    lastDate.setHours(lastDate.getHours() + 1);
                    lastDate.setMinutes(0);
                    lastDate.setSeconds(0);
                    nextTime = lastDate.getTime();
                }
            } else {
                if (nextTime - lastTime <= 86400000) {
                    lastDate.setDate(lastDate.getDate() + 1);
                    lastDate.setHours(0);
                    lastDate.setMinutes(0);
                    lastDate.setSeconds(0);
                    nextTime = lastDate.getTime();
                }
            }
            return nextTime;
        }
    }

    public static Drawable getFileIcon(Context context, File mFile) {
        Drawable mIcon = null;
        String subFileName = mFile.getName()
                .substring(mFile.getName().lastIndexOf(".") + 1).toLowerCase();
        // Directories get the folder icon before the extension is looked at. For APKs the result
        // comes from getApkIcon and can be null.
        if (mFile.isDirectory()) {
            mIcon = context.getResources().getDrawable(R.drawable.folder);
        } else {
            if (subFileName.equals("mp3") || subFileName.equals("mid")) {
                mIcon = context.getResources().getDrawable(
                        R.drawable.music_file);
            } else if (subFileName.equals("rmvb") || subFileName.equals("wmv")
                    || subFileName.equals("avi") || subFileName.equals("dat")
                    || subFileName.equals("ts") || subFileName.equals("mp4")
                    || subFileName.equals("rm") || subFileName.equals("3gp")
                    || subFileName.equals("mpeg") || subFileName.equals("mov")
                    || subFileName.equals("vob") || subFileName.equals("mkv")
                    || subFileName.equals("flv") || subFileName.equals("f4v")) {
                mIcon = context.getResources().getDrawable(
                        R.drawable.video_file);
            } else if (subFileName.equals("apk")) {
                mIcon = getApkIcon(context, mFile.getAbsolutePath());
            } else if (subFileName.equals("jpeg") || subFileName.equals("png")
                    || subFileName.equals("bmp") || subFileName.equals("jpg")) {
                mIcon = context.getResources().getDrawable(
                        R.drawable.photo_file);
            } else {
                mIcon = context.getResources().getDrawable(R.drawable.file);
            }
        }

        return mIcon;
    }

    // Loads the icon of an APK file through the hidden PackageParser and AssetManager APIs.
    public static Drawable getApkIcon(Context context, String apkPath) {

        try {

            // The package is parsed to read its ApplicationInfo, an AssetManager is pointed at the
            // APK, and a Resources object over those assets resolves the icon id. Any reflective
            // failure is caught and yields null.
            Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");

            Object packageParser = pkgParserCls.getConstructor(String.class)
                    .newInstance(apkPath);

            DisplayMetrics displayMetrics = new DisplayMetrics();

            displayMetrics.setToDefaults();

            Method mPackageParser = pkgParserCls.getDeclaredMethod(
                    "parsePackage",
                    new Class[] { File.class, String.class,
                            DisplayMetrics.class, int.class });

            Object pkgParserPkg = mPackageParser.invoke(packageParser,
                    new Object[] { new File(apkPath), apkPath, displayMetrics,
                            0 });

            Field appInfoFld = pkgParserPkg.getClass().getDeclaredField(
                    "applicationInfo");

            ApplicationInfo info = (ApplicationInfo) appInfoFld
                    .get(pkgParserPkg);
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetMagCls.newInstance();

            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
                    "addAssetPath", new Class[] { String.class });

            assetMag_addAssetPathMtd.invoke(assetMag, apkPath);

            Resources res = context.getResources();
            // This Resources reads from the APK's assets but uses this app's display metrics and
            // configuration, so info.icon is resolved inside the APK rather than in this app.
            @SuppressWarnings("rawtypes")
            Constructor resCtor = Resources.class.getConstructor(new Class[] {
                    assetMag.getClass(), res.getDisplayMetrics().getClass(),
                    res.getConfiguration().getClass() });

            Resources resource = (Resources) resCtor.newInstance(assetMag,
                    res.getDisplayMetrics(), res.getConfiguration());

            if (info != null) {
                // An icon id of 0 means the package declares no icon, and null is returned.
                if (info.icon != 0) {
                    return resource.getDrawable(info.icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each unit step divides by 1024 and shows two decimals, but the smallest unit is KB: 512
     * bytes gives "0.50KB", 1,572,864 gives "1.50MB", and anything from 1024 GB up stays in GB.
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if ((size * 1.0) / 1024 < 1024) {
            return df.format((size * 1.0) / 1024) + "KB";
        } else if ((size * 1.0) / 1024 / 1024 < 1024) {
            return df.format((size * 1.0) / 1024 / 1024) + "MB";
        } else {
            return df.format((size * 1.0) / 1024 / 1024 / 1024) + "GB";
        }
    }

    /**
     * With groupTag 0, a path that starts with the sync folder and is longer than it loses the
     * folder and one more character, the separator: folder "/sdcard/Sync" and path
     * "/sdcard/Sync/a/b.txt" give "a/b.txt". With groupTag 1, the path must start with a separator
     * followed by the Hcc sync folder, and that plus one more character is removed: folder "Home"
     * and path "/Home/x" give "x". Other tags and non-matching paths come back unchanged.
     */
    public static String stripSyncFolder(Context context, String path,
            int groupTag) {

        if (groupTag == 0) {
            if (path != null
                    && path.length() > ((BeaconApplication) context
                            .getApplicationContext()).getSyncFolder().length()
                    && path.substring(
                            0,
                            ((BeaconApplication) context.getApplicationContext())
                                    .getSyncFolder().length()).equals(
                            ((BeaconApplication) context
                                    .getApplicationContext()).getSyncFolder())) {

                path = path
                        .substring(((BeaconApplication) context
                                .getApplicationContext()).getSyncFolder()
                                .length() + 1);
            }
        } else if (groupTag == 1) {
            if (path != null
                    && path.length() > ((BeaconApplication) context
                            .getApplicationContext()).getHccSyncFolder().length() + 1
                    && path.substring(
                            0,
                            ((BeaconApplication) context.getApplicationContext())
                                    .getHccSyncFolder().length() + 1).equals(
                            File.separator
                                    + ((BeaconApplication) context
                                            .getApplicationContext()).getHccSyncFolder())) {

                path = path
                        .substring(((BeaconApplication) context
                                .getApplicationContext()).getHccSyncFolder()
                                .length() + 2);
            }
        }
        return path;
    }

    /**
     * Only direct children are deleted. File.delete does not remove a non-empty directory, so
     * nested folders that still hold files stay.
     */
    public static void clearCacheDir() {
        File cacheDir = new File(AppPaths.shareCacheDir);
        if (cacheDir.isDirectory()) {
            File[] children = cacheDir.listFiles();
            for (int i = 0; i < children.length; i++) {
                children[i].delete();
            }
        }
    }

    /**
     * The context must be an Activity, because the task finishes it when the copy ends.
     */
    public static void copyFileAsync(Context context, String fromPath, String toPath) {
        CopyFileTask copyFileTask=new CopyFileTask(context);
        copyFileTask.executeOnExecutor(threadPool,fromPath,toPath);
    }

    /**
     * Sorts in place. The raw List must hold elements that CloudItemComparator accepts.
     */
    public static void sortFiles(Context context,List files){
        Collections.sort(files, new CloudItemComparator(context));
    }

    public static void writeLog(byte[] content) {

        File logRoot = new File(AppPaths.logDir);

        if (!logRoot.exists())
            logRoot.mkdirs();

        // One file per call, named from the GMT time at one-second resolution. Two calls in the
        // same second open the same name, and the second one overwrites the first because the
        // stream does not append.
        File log = new File(AppPaths.logDir + "/LOG " + formatGmtDate(System.currentTimeMillis()) + ".txt");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(log);
            fos.write(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false at the first forbidden ASCII or full-width punctuation character, after a
     * toast that names it. havePoint in fact records spaces, so a name made only of spaces is
     * rejected, while "a b" passes. An empty name passes, because neither flag gets set.
     */
    public static boolean checkFileName(Context context, String fileName, boolean isFolder) {
        boolean haveChar = false;
        boolean havePoint = false;
        int signIndex;

        for (signIndex = 0; signIndex < fileName.length(); signIndex++) {
            switch (fileName.charAt(signIndex)) {
            case '"':
            case '\'':
            case '/':
            case '\\':
            case '$':
            case ':':
            case ',':
            case '|':
            case ';':
            case '”':
            case '“':
            case '‘':
            case '’':
            case '：':
            case '，':
            case '；':
            case '﹩':
                Toast.makeText(context,String.format(context.getResources().getString(R.string.file_list_name_erroe),
                        fileName.charAt(signIndex)),Toast.LENGTH_SHORT).show();
                return false;
            case ' ':
                havePoint = true;
                break;
            default:
                haveChar = true;
                break;
            }
        }

        if (havePoint && !haveChar) {
            Toast.makeText(context,isFolder ? R.string.file_list_dir_space_only
                    : R.string.file_list_file_space_only,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The return value reflects only the final delete of the given file or folder; results for
     * children are ignored. A missing path prints a message and returns false.
     */
    public static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            System.out.println("文件或文件夹不存在！");
        } else {// 文件或文件夹存在
            if (file.isFile()) {// 文件删除
                return file.delete();// 返回删除状态
            } else {// 文件夹
                String[] fileList = file.list();// 获得文件的子目录的文件名
                for (int i = 0; i < fileList.length; i++) {
                    deleteRecursive(new File(file.getPath() + "/" + fileList[i]));
                }
                return file.delete();
            }
        }
        return false;
    }

    /**
     * True when searchPath equals currentPath or continues it right after a '/': "/a" and "/a/b"
     * give true, "/a" and "/ab" give false.
     */
    public static boolean isSubPath(String currentPath, String searchPath) {
        if (searchPath.contains(currentPath)) {
            if (searchPath.length() != currentPath.length()) {
                if (searchPath.length() > currentPath.length()) {
                    if (searchPath.substring(0, currentPath.length())
                            .equals(currentPath)) {
                        if (searchPath.charAt(currentPath.length()) == '/') {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        // Reached only when searchPath contains currentPath and both have the same length, which
        // means the strings are equal.
        return true;
    }

    /**
     * Available bytes on external storage.
     */
    public static long getAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both counts are held as long before they are multiplied, so the product is computed in
        // 64 bits.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Uses the device's default time zone with a numeric offset such as "+0800", in the same
     * pattern that compareDates, convertDateFormat and parseTimeMillis parse.
     */
    public static String formatHttpDate(long time) {

        Date date = new Date(time);

        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

        return sDateFormat.format(date);
    }

    /**
     * A leading '|' marks a public path: the result is the public-file label, a newline and the
     * rest of the path. A path whose first segment is exactly "Private" loses that segment, so
     * "Private/docs/a" gives "docs/a". Everything else, including null and empty input, gives
     * null.
     */
    public static String getDisplayPath(Context context, String currentPath) {
        if (currentPath != null && currentPath.length() > 0) {
            if (currentPath.charAt(0) == '|') {
                return context.getResources().getString(
                        R.string.public_file_btn)
                        + "\n" + currentPath.substring(1);
            } else {
                if (currentPath.indexOf(File.separator) >= 0
                        && "Private".equals(currentPath.substring(0,
                        currentPath.indexOf(File.separator)))) {
                    currentPath = currentPath.substring(currentPath
                            .indexOf(File.separator) + 1);
                    return currentPath;
                }
            }
        }

        return null;
    }

    public static void deleteFileAsync(Context context, File file) {
        DeleteFileTask deleteFileTask=new DeleteFileTask(context, file);
        // The file is passed both to the task's constructor and as its execute parameter.
        deleteFileTask.executeOnExecutor(threadPool, file);
    }

    public static void moveFileAsync(Context context, String fromPath, String toPath) {
        MoveFileTask moveFileTask=new MoveFileTask(context);
        moveFileTask.executeOnExecutor(threadPool, fromPath, toPath);
    }

    /**
     * Plain File.delete: false for a missing file or a non-empty directory.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Orders dates newest first: -1 when date1 is later, 1 when it is earlier. A parse failure
     * shows a toast and returns 0, the same value as for equal dates.
     */
    public static int compareDates(Context context, String date1, String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(date1);
            dt2 = sdf.parse(date2);
        } catch (ParseException e) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.file_list_time_erroe), Toast.LENGTH_SHORT)
                    .show();
            Log.e("hcdev", "" + e);
            return 0;
        }
        if (dt1.getTime() > dt2.getTime()) {
            return -1;
        } else if (dt1.getTime() < dt2.getTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    public static String getTotalSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        // Reports the total size of external storage, not the free space, already formatted by
        // formatSize.
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * The 'z' pattern letter with a zero-offset zone prints the zone as "GMT". writeLog uses this
     * string in its log file names.
     */
    public static String formatGmtDate(long time) {
        Date date = new Date(time);

        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

        sDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));

        return sDateFormat.format(date);

    }

    /**
     * Reformats a string in the shared pattern to "yyyy/MM/dd" plus four spaces and "HH:mm" in the
     * default time zone. Input that cannot be parsed is returned unchanged.
     */
    public static String convertDateFormat(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        SimpleDateFormat bartDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd    HH:mm", new Locale("ENGLISH", "US"));

        try {
            time = bartDateFormat.format(sdf.parse(time));
        } catch (ParseException e) {
            Log.e("hcdev", "getTime()" + e);
        }
        return time;
    }

    /**
     * Returns epoch milliseconds as a decimal string, or null when the input does not match the
     * shared pattern.
     */
    public static String parseTimeMillis(String dateString) {

        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        String time = null;
        try {
            time = String.valueOf(sdf.parse(dateString).getTime());
        } catch (ParseException e) {

            Log.e("hcdev", "FileTools.getLongTime(String time): " + e);

        }

        return time;
    }

    /**
     * Null or input of one character or less gives "|". Input starting with '|' loses its first
     * two characters, so "|/music" gives "music". Anything else is returned as is.
     */
    public static String stripPrefixMarker(String uriPath) {
        if (uriPath == null || uriPath.length() <= 1) {
            return "|";
        } else if (uriPath.charAt(0) == '|') {
            return uriPath.substring(2);
        }
        return uriPath;
    }

    /**
     * After deleteDirectory, the folder is checked again and a leftover is deleted once more, with
     * a failure logged through FileLog. Exceptions are printed, not rethrown.
     */
    public static void deleteQuietly(String folder) {
        try {
            deleteDirectory(folder);
            File lastFile = new File(folder);
            if (lastFile.exists()) {
                if (!lastFile.delete()) {
                    FileLog.error("hcdev", "delete lastFile "
                            + lastFile.getPath() + " fail!!!");
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * deleteDirectory and deleteQuietly call each other for subfolders. Each call returns at once
     * for a path that no longer exists, so the second pass over an already deleted folder does
     * nothing.
     */
    public static void deleteDirectory(String sPath) {

        File flie = new File(sPath);

        // 如果dir对应的文件不存在，则退出
        if (!flie.exists()) {
            return;
        } else {
            if (flie.isFile()) {
                if (!flie.delete()) {
                    Log.e("hcdev", "delete file " + flie.getPath()
                            + " fail!!!");
                }
                return;
            }

            if (flie.isDirectory()) {
                String[] fileList = flie.list();
                File file = null;
                for (int i = 0; i < fileList.length; i++) {
                    // Avoids a doubled separator when sPath already ends with one.
                    if (sPath.endsWith(File.separator)) {
                        file = new File(sPath + fileList[i]);
                    } else
                        file = new File(sPath + File.separator + fileList[i]);
                    if (file.isFile()) {
                        file.delete();
                    }

                    if (file.isDirectory()) {
                        // The recursive calls join with a literal "/" whatever File.separator is.
                        deleteDirectory(sPath + "/" + fileList[i]);
                        deleteQuietly(sPath + "/" + fileList[i]);

                    }
                }
                // The folder is deleted last. This succeeds only if every child is already gone,
                // and a failure here is not logged.
                flie.delete();
            }
        }
    }

}
