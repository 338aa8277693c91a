/*
 * Builds lists of transfer records for a whole folder tree. For upload, scanDirectory walks the
 * local tree, collecting every visited folder in allPaths and every regular file in files.
 * uploadDir then sends the folders as one JSON array to create them remotely and turns each file
 * into an upload record. For download, fetchRemoteListing reads each remote folder's listing,
 * recurses into subfolders and records each file, creating matching local folders on the way.
 * Records pile up in items, read through getItems; no list is ever cleared, so each further call
 * appends to them.
 */
package com.lenovo.homecloud.asynctask;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.MessageInfo;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;

/**
 * Collects the files of a folder tree so that they can be uploaded or downloaded.
 */
public class DirectoryTransferTask {

    List files = new ArrayList();

    /**
     * Every directory visited by scanDirectory, starting with the root even when it does not
     * exist; toJsonPaths turns these into remote folder paths.
     */
    private List allPaths = new ArrayList();

    int count = 0;

    private List items = new ArrayList();

    /**
     * Built around this task and passed to fileListGet by downloadDir.
     */
    ExtendedMessageListener downloadCallback = new FileListCallback(this);

    private String sourceRoot;
    String targetRoot;

    public DirectoryTransferTask(String sourcePath, String targetPath) {
        sourceRoot = sourcePath;
        targetRoot = targetPath;
    }

    /**
     * Maps each scanned directory to its remote path by putting targetRoot in front of its
     * baseName, then passes the result through stripPrefixMarker. Example: targetRoot "/remote",
     * sourceRoot "/sd/photos" and folder "/sd/photos/a" give "/remote/photos/a".
     */
    private String toJsonPaths() {
        JSONArray jsonArray = new JSONArray();
        for (File file : (List<File>) allPaths) {
            jsonArray.put(FileTools.stripPrefixMarker(targetRoot + File.separator + baseName(file.getPath())));
        }
        return jsonArray.toString();
    }

    /**
     * Depth-first walk. The directory is recorded before the existence check, so a missing root
     * still yields one entry. listFiles returns null on an I/O error, which quietly ends that
     * branch.
     */
    private void scanDirectory(String directoryName) {
        File startingDirectory = new File(directoryName);
        allPaths.add(startingDirectory);
        if (!startingDirectory.exists() || !startingDirectory.isDirectory()){
            return;
        }

        File[] filesAndDirs = startingDirectory.listFiles();
        if (filesAndDirs == null) {
            return;
        }
        for (File file : filesAndDirs) {
            if (file.isDirectory()) {
                scanDirectory(file.getAbsolutePath());
            } else {
                files.add(file);
            }
        }
    }

    /**
     * Keeps the path from the last folder name of sourceRoot onward. Example: in sourceRoot
     * "/sd/photos" the last separator is at index 3, so "/sd/photos/a/b.jpg" becomes
     * "photos/a/b.jpg". Paths must share sourceRoot's prefix up to that separator, or the cut
     * lands in the wrong place.
     */
    final String baseName(String path) {
        int offset = sourceRoot.lastIndexOf(File.separator);
        // + 1 for omitting separator since it will be accounted for when creating the remote path
        return path.substring(offset + 1);
    }

    public void upload() {
        uploadDir(sourceRoot);//create dir then create file if dir sucess
    }

    /**
     * scans a local directory and creates it on the remote side
     * creates the directories on remote side
     */
    public void uploadDir(String directoryName) {
        // Folders must exist remotely before files can go into them, so file records are built
        // only after dirAddV2 has answered.
        scanDirectory(directoryName);
        String filepath = toJsonPaths();
        MessageInfo info = new MessageInfo();
        SoapObject request = new SoapObject(String.format("http://vendor.example/hcc/%1$s", "filemanager"), "dirAddV2 ");
        request.addProperty("filepath", filepath);
        info.text = SoapClient.callSoap(102, "filemanager", request);
        // A null reply leaves items empty and builds no records.
        if (info.text == null)
            return;
        Log.i("dirtask", "新建文件夹返回码" + info.text);
        // The two listed reply codes end the upload with no records; any other reply counts as
        // success.
        if (info.text.equals("9996") || info.text.equals("9999")) {
            return;
        } else {
            for (File file : (List<File>) files) {
                // Each record starts paused ("1") with zero bytes moved. Type 2 is the value used
                // for uploads here, against 1 for downloads below. Its remote path mirrors the
                // local one under targetRoot.
                TransferRecord entry = new TransferRecord();
                entry.setFileName(file.getName());
                entry.setFileSize(file.length());
                entry.setTaskType(2);
                entry.setPause("1");
                entry.setTransferredBytes(0);
                entry.setFilePath(targetRoot + File.separator + baseName(file.getPath()));
                entry.setLocalPath(file.getPath());
                items.add(entry);
            }
        }
    }

    // download all the Files inside this Folder
    public void download() {
        fetchRemoteListing(sourceRoot);
    }

    /**
     * Creates the local mirror of the remote folder, then hands the listing to fileListGet with
     * downloadCallback instead of parsing it here as fetchRemoteListing does.
     */
    public void downloadDir(String targetRemotePath){
        // create the local folder
        String localPath = targetRoot + File.separator + baseName(FileTools.stripPrefixMarker(targetRemotePath));
        File localDir = new File(localPath);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(targetRemotePath), downloadCallback);
    }

    public List getItems() {
        return items;
    }

    /**
     * Rejects "." and "..", and any name holding a separator, so a listing entry cannot make the
     * recursion revisit a folder or build a path outside the listed one.
     */
    private static boolean isSingleName(String name) {
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Lists a remote folder recursively and collects the files found in it.
     */
    public void fetchRemoteListing(String targetRemotePath){
        // The local folder is made before the listing is fetched, so it exists even when the reply
        // is empty or the call fails.
        String localPath = targetRoot + File.separator + baseName(FileTools.stripPrefixMarker(targetRemotePath));
        File localDir = new File(localPath);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;

        String result = null;
        String fileName = null;
        MessageInfo info = new MessageInfo();

        SoapObject request = new SoapObject(String.format("http://vendor.example/hcc/%1$s", "filemanager"), "fileListGet ");
        request.addProperty("path", FileTools.stripPrefixMarker(targetRemotePath));
        info.text = SoapClient.callSoap(18, "filemanager", request);
        // whether the call succeeded
        if (info.text == null || info.text.equals("")){
            return;
        }

        try {

            result = info.text;
            jsonArray = new JSONArray(result);

            // Each entry needs name, size and type, and size is read even for folders. A missing
            // key throws JSONException, which stops this folder's listing but keeps the records
            // already added.
            for (int i = 0; i < jsonArray.length(); i++) {
                // get all the  files inside each folder
                jsonObject = jsonArray.getJSONObject(i);
                fileName = jsonObject.getString("name"); //$NON-NLS-1$
                if (!isSingleName(fileName)) {
                    continue;
                }
                String sizeText = jsonObject.getString("size"); //$NON-NLS-1$
                // Subfolders recurse depth-first with the child path, so their records land in
                // items before the rest of this folder's files.
                if(jsonObject.getString("type").equals("dir")){
                    fetchRemoteListing(targetRemotePath + File.separator+""+fileName);
                }else{
                    TransferRecord entry1 = new TransferRecord();
                    entry1.setFileName(fileName);
                    entry1.setFileSize(Long.valueOf(sizeText).longValue());
                    entry1.setTaskType(1);
                    entry1.setPause("1");
                    entry1.setTransferredBytes(0);
                    entry1.setFilePath(targetRemotePath + File.separator+""+fileName);
                    // localPath is the local folder, not the file. Example: sourceRoot
                    // "/nas/docs", targetRoot "/sd" and folder "/nas/docs/x" give "/sd/docs/x".
                    entry1.setLocalPath(targetRoot + File.separator+""+baseName(targetRemotePath));
                    items.add(entry1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
