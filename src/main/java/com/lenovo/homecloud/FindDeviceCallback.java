/*
 * Drives the device connection sequence, one step per reply, with every reply handled under this
 * listener's lock. Reply 53 sets the transport mode, may set up P2P relay ports, and then sends
 * initStepGet. Reply 52 either stops at the init alert, sends userLogin, or opens the local login
 * screen. A successful reply 0 fills the session and sends udnGet. Reply 60 stores the device id
 * and sends three follow-up requests. The state all lives on the shared FindDeviceActivity and in
 * SessionState, SoapClient, SharedPrefsHelper and the application object.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.widget.Toast;

import com.lenovo.androidp2p.P2PInit;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles replies to the requests made while finding and logging in to the device, keyed by
 * serviceCode. Replies 1, 74 and 9 each remove their own pendingRequests entry, and the one that empties
 * the map opens the main screen.
 */
class FindDeviceCallback implements RequestListener
{
	/**
	 * Activity whose fields every reply reads and writes directly, including requestTask,
	 * pendingRequests, the relay flags and waitDialog.
	 */
	final FindDeviceActivity findDeviceActivity;

	FindDeviceCallback(FindDeviceActivity findDeviceActivity)
	{
		super();
		this.findDeviceActivity = findDeviceActivity;
	}

	@Override
	public void onMessageSent(int serviceCode)
	{
		// The wait message is shown only when a dialog exists, is not already showing and the
		// activity is not finishing, since showing a dialog on a finishing activity can fail.
		if (findDeviceActivity.waitDialog != null)
		{
			if (!findDeviceActivity.waitDialog.isShowing() && !findDeviceActivity.isFinishing())
			{
				findDeviceActivity.waitDialog.showMessage(findDeviceActivity.getString(R.string.proccess_wait));
			}
		}
	}

	@Override
	public synchronized void onMessageReply(int serviceCode, int status, String response)
	{
		FileLog.error("FindDeviceActivity", "onComplete: api = " +
		                                         serviceCode + "; responseCode = " +
		                                         status);
		switch (serviceCode)
		{
			case 1:
			{
				findDeviceActivity.pendingRequests.remove(Integer.valueOf(1));
				// A null response or the strings "9998" and "9999" count as no data. The entry has
				// already been removed, so the main screen can still open.
				if (response != null && !response.equals("9998")
					&& !response.equals("9999"))
				{
					try
					{
						JSONObject jo = new JSONObject(response);
						// Each port is set only if its key is present. On a parse failure the
						// exception is printed and the application keeps its previous ports.
						if (jo.has("webdav_port"))
						{
							((BeaconApplication) findDeviceActivity.getApplication()).setWebdavport(jo.getInt("webdav_port"));
						}
						if (jo.has("webdav_ssl_port"))
						{
							((BeaconApplication) findDeviceActivity.getApplication()).setWebdavsslport(jo.getInt("webdav_ssl_port"));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Whichever of replies 1, 74 and 9 arrives last finds the map empty and opens the
				// main screen.
				if (findDeviceActivity.pendingRequests.size() == 0)
				{
					findDeviceActivity.openMainActivity();
				}
				break;
			}
			case 9:
			{
				findDeviceActivity.pendingRequests.remove(Integer.valueOf(9));
				if (response != null && !response.equals("9998")
					&& !response.equals("9999"))
				{
					try
					{
						JSONObject jo = new JSONObject(response);
						// Only the group key is read. Without it the group keeps its previous
						// value, which a successful reply 0 sets to the empty string.
						if (jo.has("group"))
						{
							SessionState.setUserGroup(jo.getString("group"));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if (findDeviceActivity.pendingRequests.size() == 0)
				{
					findDeviceActivity.openMainActivity();
				}
				break;
			}
			case 60:
			{
				if (response != null && !response.equals("9998")
					&& !response.equals("9999"))
				{
					// Line breaks are removed from the raw response before it is stored as the
					// device id. The follow-up requests below are sent even when the response is
					// null or a sentinel.
					SessionState.setCurrentDeviceId(response.replaceAll("\n", ""));
				}
				
				// the main screen opens once all three follow-up requests have replied
				JSONArray nodeArray = new JSONArray();
				nodeArray.put("webdav_port");
				nodeArray.put("webdav_ssl_port");
				
				// The keys 1, 74 and 9 match the cases that remove them, so the map holds the
				// replies still outstanding.
				findDeviceActivity.pendingRequests.put(Integer.valueOf(1),
				              ServiceRequestFactory.getInstance().propertyGet(nodeArray.toString(),
				                                                              findDeviceActivity.requestCallback));
				findDeviceActivity.pendingRequests.put(Integer.valueOf(74), ServiceRequestFactory.getInstance()
				                                                                                .renderUdnGet(findDeviceActivity.requestCallback));
				findDeviceActivity.pendingRequests.put(Integer.valueOf(9),
				              ServiceRequestFactory.getInstance().userPropertyGet(SessionState.getUserName(),
				                                                                  findDeviceActivity.requestCallback));
				
				break;
			}
			
			case 52:
			{
				// The finished task is cleared first, so the cancel listener finds nothing to
				// cancel until a new request is stored.
				findDeviceActivity.requestTask = null;
				if (status == 0)
				{
					// toInitStep converts the response. Any step below 3 (for example 2) dismisses
					// the wait dialog and shows the init alert, while 3 or more goes on to log in.
					findDeviceActivity.initStep = findDeviceActivity.toInitStep(response);
					// An init step below 3 shows the init alert and stops the chain here.
					if (findDeviceActivity.initStep < 3)
					{
						if (findDeviceActivity.waitDialog != null)
						{
							if (findDeviceActivity.waitDialog.isShowing())
							{
								findDeviceActivity.waitDialog.dismiss();
							}
						}
						findDeviceActivity.showInitAlert();
						break;
					}
					// When stored credentials load, the login request becomes the new requestTask,
					// so cancelling the dialog can stop it. Otherwise loginUser is passed as the
					// userName extra to the local login screen.
					if (findDeviceActivity.loadAccountCredentials())
					{
						findDeviceActivity.requestTask = ServiceRequestFactory.getInstance().userLogin(findDeviceActivity.loginUser,
						                                                            findDeviceActivity.loginPassword,
						                                                            findDeviceActivity.requestCallback);
					}
					else
					{
						if (findDeviceActivity.waitDialog != null)
						{
							if (findDeviceActivity.waitDialog.isShowing())
							{
								findDeviceActivity.waitDialog.dismiss();
							}
						}
						Intent it = new
						                     Intent(findDeviceActivity,
						                            LoginLocalActivity.class);
						it.putExtra("userName", findDeviceActivity.loginUser);
						findDeviceActivity.startActivity(it);
					}
				}
				else
				{
					// Any status other than 0 is reported as a network error.
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					Toast.makeText(findDeviceActivity.getApplicationContext(),
						               R.string.error_network,
						               Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			case 53:
			{
				findDeviceActivity.requestTask = null;
				
				if (status == 0)
				{
					// "0001" stores that mode in SoapClient and may need both an HTTPS relay and a
					// Twonky relay. Any other value leaves the mode unchanged and sets up only the
					// Twonky relay.
					if (response.equals("0001"))
					{
						SoapClient.setTransportMode("0001");
						// Relays are set up only when the device mode is 0. For any other mode the
						// HTTPS port is the fixed 443 and no relay is added.
						if (((BeaconApplication) findDeviceActivity.getApplication()).getHccDevice().getMode() == 0)
						{
							String targetDeviceId = ((BeaconApplication) findDeviceActivity.getApplication()).getHccDevice()
							                                                              .getDeviceId();
							try
							{
								// If findFreePort throws, the exception is printed and addServer
								// below is called with whatever HTTPS port was set before.
								SoapClient.setHttpsPort(FindDeviceActivity.findFreePort());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							FileLog.error("relay", "P2PInit try to add server: " + SoapClient.getHttpsPort() + ":443");
							// Registers the local port against port 443 of the target device. The
							// result is kept in httpsRelayStarted, so AuthLogoutListener stops
							// this server only if it started.
							findDeviceActivity.httpsRelayStarted = P2PInit.addServer(SoapClient.getHttpsPort(),
							                                        443, targetDeviceId);
							FileLog.error("relay",
							               "P2PInit.addServer(SoapClient.getHttpsPort(), 443) ret = +" + findDeviceActivity.httpsRelayStarted);
							FileLog.error("relay", "https port: " + SoapClient.getHttpsPort());
							
							// Only a failed HTTPS relay is reported to the user; the Twonky result
							// is only written to the log.
							if (!findDeviceActivity.httpsRelayStarted)
							{
								Toast.makeText(findDeviceActivity.getApplicationContext(), R.string.relay_add_server_fail,
								               Toast.LENGTH_SHORT).show();
							}
							
							try
							{
								SoapClient.setTwonkyPort(FindDeviceActivity.findFreePort());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							FileLog.error("relay",
							               "P2PInit try to add server: " + SoapClient.getTwonkyPort() + ":9000");
							findDeviceActivity.twonkyRelayStarted = P2PInit.addServer(SoapClient.getTwonkyPort(),
							                                        9000, targetDeviceId);
							FileLog.error("relay",
							               "P2PInit.addServer(SoapClient.getTwonkyPort(), 9000, targetDeviceId) ret = +" + findDeviceActivity.twonkyRelayStarted);
							FileLog.error("relay", "twonky port: " + SoapClient.getTwonkyPort());
						}
						else
						{
							SoapClient.setHttpsPort(443);
						}
					}
					else
					{
						// With a non-"0001" mode and device mode 0, only the Twonky relay is
						// added; its local port comes from findFreePort in the same way.
						if (((BeaconApplication) findDeviceActivity.getApplication()).getHccDevice().getMode() == 0)
						{
							try
							{
								SoapClient.setTwonkyPort(FindDeviceActivity.findFreePort());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							FileLog.error("relay",
							               "P2PInit try to add server: " + SoapClient.getTwonkyPort() + ":9000");
							findDeviceActivity.twonkyRelayStarted = P2PInit.addServer(SoapClient.getTwonkyPort(),
							                                        9000,
							                                        ((BeaconApplication) findDeviceActivity.getApplication()).getHccDevice()
							                                                                              .getDeviceId());
							FileLog.error("relay",
							               "P2PInit.addServer(SoapClient.getTwonkyPort(), 9000, targetDeviceId) ret = +" + findDeviceActivity.twonkyRelayStarted);
							FileLog.error("relay", "twonky port: " + SoapClient.getTwonkyPort());
						}
					}
					// Whatever the transport, a status of 0 always continues with initStepGet,
					// stored as requestTask.
					findDeviceActivity.requestTask = ServiceRequestFactory.getInstance().initStepGet(findDeviceActivity.requestCallback);
				}
				else
				{
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					Toast.makeText(findDeviceActivity.getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			
			case 74:
			{
				// On a null or sentinel response, the render UDN and name are cleared to empty
				// strings.
				findDeviceActivity.pendingRequests.remove(Integer.valueOf(74));
				if (response != null && !response.equals("9998")
					&& !response.equals("9999"))
				{
					try
					{
						// The UDN is stored first, with line breaks removed. If FriendlyName is
						// missing, the exception is thrown after the UDN is set, so only the name
						// keeps its old value.
						JSONObject jo = new JSONObject(response);
						((BeaconApplication) findDeviceActivity.getApplication()).setRenderUdn(jo.getString("UDN")
						                                                      .replaceAll("\n", ""));
						((BeaconApplication) findDeviceActivity.getApplication()).setRenderName(jo.getString("FriendlyName"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					((BeaconApplication) findDeviceActivity.getApplication()).setRenderUdn("");
					((BeaconApplication) findDeviceActivity.getApplication()).setRenderName("");
				}
				if (findDeviceActivity.pendingRequests.size() == 0)
				{
					findDeviceActivity.openMainActivity();
				}
				break;
			}
			
			case 0:
			{
				// Status -1 is a network error. Any other status is parsed as a JSON login result.
				findDeviceActivity.requestTask = null;
				if (status == -1)
				{
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					Toast.makeText(findDeviceActivity.getApplicationContext(),
						               findDeviceActivity.getString(R.string.error_network),
						               Toast.LENGTH_SHORT).show();
					break;
				}
				// code starts empty, so a response that fails to parse or has no code falls
				// through to the network error branch. access_id is stored even when the code
				// reports a failure.
				String code = "";
				try
				{
					JSONObject jo = new JSONObject(response);
					if (jo.has("access_id"))
					{
						SessionState.setDeviceKey(jo.getString("access_id"));
					}
					if (jo.has("code"))
					{
						code = jo.getString("code");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// "0000" is success. The credentials go into SessionState, the group is cleared
				// for reply 9 to refill, and the sync folders are built from the user name. For
				// example, user1 gives "Private/user1/Auto_Sync" on the device and
				// autoSyncDir/<device ip>/user1 locally.
				if ("0000".equals(code))
				{
					SessionState.setUserName(findDeviceActivity.loginUser);
					SessionState.setPassword(findDeviceActivity.loginPassword);
					SessionState.setUserGroup("");
					((BeaconApplication) findDeviceActivity.getApplication())
					                                      .setHccSyncFolder("Private/" +
							                                                        SessionState.getUserName() + "/Auto_Sync");
					((BeaconApplication) findDeviceActivity.getApplication())
					                                      .setSyncFolder(AppPaths.autoSyncDir + File.separator +
							                                                     ((BeaconApplication) findDeviceActivity.getApplication())
									                                                     .getHccDevice()
									                                                     .getIp() + File.separator +
							                                                     SessionState.getUserName());
					((BeaconApplication) findDeviceActivity.getApplication()).setFolderPath(SessionState.getUserName());
					
					findDeviceActivity.initUserSettings();
					// The device id is saved to preferences only after a successful login.
					SharedPrefsHelper.setDeviceId(((BeaconApplication) findDeviceActivity.getApplication()).getHccDevice().getDeviceId());
					SharedPrefsHelper.commitPreferences();
					
					// The wait dialog stays open through udnGet and the follow-up requests, and
					// requestTask stays null from here on.
					ServiceRequestFactory.getInstance().udnGet(findDeviceActivity.requestCallback);
				}
				else if ("9996".equals(code))
				{
					// "9996" only reports that the device is not initialised; the saved password
					// is kept.
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					Toast.makeText(findDeviceActivity.getApplicationContext(),
						               findDeviceActivity.getString(R.string.odm_error_action_hcc_not_initialize),
						               Toast.LENGTH_SHORT).show();
				}
				else if ("9997".equals(code))
				{
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					// "9997", "9998" and "9999" each clear the saved password and reopen the local
					// login screen before showing their own message.
					findDeviceActivity.clearPassword();
					Intent it = new Intent(findDeviceActivity, LoginLocalActivity.class);
					it.putExtra("userName", findDeviceActivity.loginUser);
					findDeviceActivity.startActivity(it);
					Toast.makeText(findDeviceActivity.getApplicationContext(),
						               findDeviceActivity.getString(R.string.odm_error_user_not_exist),
						               Toast.LENGTH_SHORT).show();
				}
				else if ("9998".equals(code))
				{
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					findDeviceActivity.clearPassword();
					Intent it = new Intent(findDeviceActivity, LoginLocalActivity.class);
					it.putExtra("userName", findDeviceActivity.loginUser);
					findDeviceActivity.startActivity(it);
					Toast.makeText(findDeviceActivity.getApplicationContext(),
						               findDeviceActivity.getString(R.string.odm_error_action_user_not_active),
						               Toast.LENGTH_SHORT).show();
				}
				else if ("9999".equals(code))
				{
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					findDeviceActivity.clearPassword();
					Intent it = new Intent(findDeviceActivity, LoginLocalActivity.class);
					it.putExtra("userName", findDeviceActivity.loginUser);
					findDeviceActivity.startActivity(it);
					Toast.makeText(findDeviceActivity.getApplicationContext(),
						               findDeviceActivity.getString(R.string.odm_error_password_error),
						               Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (findDeviceActivity.waitDialog != null)
					{
						if (findDeviceActivity.waitDialog.isShowing())
						{
							findDeviceActivity.waitDialog.dismiss();
						}
					}
					// Any other code, including the empty default, shows the generic network
					// error.
					Toast.makeText(findDeviceActivity.getApplicationContext(),
						               findDeviceActivity.getString(R.string.error_network),
						               Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			// Service codes with no case, and any reply after onMessageFailed, change nothing
			// here.
			default:
				break;
		}
	}

	@Override
	public void onMessageFailed(int serviceCode)
	{
	}

}
