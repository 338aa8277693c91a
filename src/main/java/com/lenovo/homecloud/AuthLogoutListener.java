/*
 * When an authentication callback finishes, whatever its outcome, this stops each P2P relay server
 * whose flag says it was started. It then stops P2P itself and clears every flag on the shared
 * FindDeviceActivity. Finally it drops the activity's Meplus listeners and registers the Meplus
 * app again.
 */
package com.lenovo.homecloud;

import com.lenovo.androidp2p.P2PInit;
import com.lenovo.homecloud.network.SoapClient;

class AuthLogoutListener implements com.lenovo.lsf.account.PsAuthenServiceL.OnAuthenListener
{
	final FindDeviceActivity findDeviceActivity;

	AuthLogoutListener(FindDeviceActivity findDeviceActivity)
	{
		super();
		this.findDeviceActivity = findDeviceActivity;
	}

	@Override
	public void onFinished(boolean success, String errorMsg)
	{
		// tear down the P2P relay servers before registering again
		if (findDeviceActivity.p2pStarted)
		{
			// Each flag is cleared right after its server is stopped, so a later logout stops only
			// servers that are still marked as running.
			if (findDeviceActivity.httpRelayStarted)
			{
				P2PInit.stopServer(SoapClient.getHttpPort());
				findDeviceActivity.httpRelayStarted = false;
			}
			if (findDeviceActivity.httpsRelayStarted)
			{
				P2PInit.stopServer(SoapClient.getHttpsPort());
				findDeviceActivity.httpsRelayStarted = false;
			}
			if (findDeviceActivity.twonkyRelayStarted)
			{
				P2PInit.stopServer(SoapClient.getTwonkyPort());
				findDeviceActivity.twonkyRelayStarted = false;
			}
			P2PInit.stop(findDeviceActivity);
			findDeviceActivity.p2pStarted = false;
		}
		findDeviceActivity.unregisterMeplusListeners();
		findDeviceActivity.registerMeplusApp();
	}
}
