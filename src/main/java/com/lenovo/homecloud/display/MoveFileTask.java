package com.lenovo.homecloud.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.CircleProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class MoveFileTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private CircleProgressDialog progressDialog=null;

    MoveFileTask(Context context) {
        super();
        this.context = context;
    }

    /**
     * A move is a copy followed by deleting the source. The target lands in the toPath directory
     * under the source's name, overwriting any file already there. Returns null, or a description
     * of the error if the copy failed.
     */
    protected String moveInBackground(String... params) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        String fromPath = params[0];
        String toPath = params[1];
        int read_count = 0;
        byte[] buffer = new byte[2048];
        File fromFile = new File(fromPath);
        if(fromFile.exists()){
            String fileName = fromFile.getName();
            File toFile = new File(toPath + File.separator + fileName);
            try {
                if (toFile.getCanonicalPath().equals(fromFile.getCanonicalPath())) {
                    return null;
                }
                fileInputStream = new FileInputStream(fromFile);
                fileOutputStream = new FileOutputStream(toFile);
                while (true) {
                    read_count = fileInputStream.read(buffer);
                    if (read_count <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read_count);
                }
                fileOutputStream.flush();
                // Reached only after every chunk was written and flushed, so an IOException leaves
                // the source in place. The delete result is not checked.
                fromFile.delete();
            } catch (IOException e) {
                Log.e("hcdev", "ERROE:  " + e);
                if (fileOutputStream != null) {
                    toFile.delete();
                }
                return e.toString();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.e("hcdev", "ERROE:  " + e);
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Log.e("hcdev", "ERROE:  " + e);
                    }
                }
            }
        }else {
            // the toast is shown on the UI thread, by onProgressUpdate
            publishProgress();
        }
        return null;
    }

    /**
     * Runs on the UI thread. The context must be an Activity, which is finished here, and
     * progressDialog was created in onPreExecute. The broadcast goes out whether or not the move
     * succeeded; the toast shows the error if the copy failed.
     */
    protected void finishMove(String error) {
        context.sendBroadcast(new Intent("localfile_list_updata"));
        progressDialog.dismiss();
        ((Activity) context).finish();
        Toast.makeText(context, error != null ? error : context.getResources().getString(R.string.move_finish), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String doInBackground(String... params) {
        return moveInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        Toast.makeText(context, context.getResources().getString(R.string.file_no_exist), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(String result) {
        finishMove(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CircleProgressDialog.createCircleProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.moving));
        progressDialog.show();
    }

}
