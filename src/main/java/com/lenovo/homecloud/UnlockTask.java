/*
 * Releases a WebDAV lock in the background with a Sardine client and then clears the stored file
 * token and path. When no client is passed, one is built from the session's user name and
 * password.
 */
package com.lenovo.homecloud;

import android.os.AsyncTask;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

public class UnlockTask extends AsyncTask<Void, Void, Boolean>
{
	private String lockToken;
	private String remotePath;
	private Sardine sardine;
	
	public UnlockTask(String lockToken, String remotePath, Sardine sardine)
	{
		this.lockToken = lockToken;
		this.remotePath = remotePath;
		this.sardine = sardine;
		if (sardine == null)
		{
			this.sardine = SardineFactory.begin(SessionState.getUserName(),
			                               SessionState.getPassword());
		}
	}
	
	protected Boolean unlockInBackground(Void... params)
	{
		FileLog.error("jdoe", "UnlockAsyncTask");
		try
		{
			// A null token means there is nothing to unlock, so the call returns without touching
			// the preferences.
			if (this.lockToken != null)
			{
				if (this.sardine == null)
				{
					this.sardine = SardineFactory.begin(SessionState.getUserName(),
					                               SessionState.getPassword());
				}
				// The preferences are cleared only after unlock returns. An exception leaves
				// lockToken and the stored token and path unchanged and is only printed.
				this.sardine.unlock(this.remotePath,
				               this.lockToken);
				this.lockToken = null;
				SharedPrefsHelper.setFileToken(null);
				SharedPrefsHelper.setFilePath("");
				SharedPrefsHelper.commitPreferences();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The result is null on every path, whether the unlock succeeded, failed or was skipped.
		return null;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return unlockInBackground(params);
	}
}
