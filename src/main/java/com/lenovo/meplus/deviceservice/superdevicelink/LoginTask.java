/*
 * An AsyncTask that holds the owning service; its background step returns null.
 */
package com.lenovo.meplus.deviceservice.superdevicelink;

import android.os.AsyncTask;

public class LoginTask extends AsyncTask{

    final SuperDeviceLinkService service;
    
    public LoginTask(SuperDeviceLinkService aService) {
        service = aService;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

}
