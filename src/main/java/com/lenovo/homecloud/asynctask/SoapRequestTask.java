/*
 * Makes a SOAP call through SoapClient in the background and packs the reply into a MessageInfo.
 * Parameters are (requestId, String, optional SoapObject), possibly followed by more. The result
 * reaches the listener through onResult as onMessageReply and, for an ExtendedMessageListener,
 * onMessageReplyExtended. onPreExecute and onCancelled report onMessageSent and onMessageFailed
 * with the stored request id.
 */
package com.lenovo.homecloud.asynctask;

import android.util.Log;

import org.ksoap2.serialization.SoapObject;

import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.MessageInfo;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.SoapClient;

public class SoapRequestTask extends BackgroundTask {
	private RequestListener listener;
	private int requestId;

	/**
	 * Constructor
	 * 
	 * @param actionListener
	 *            a listener to be notified of the message status
	 */
	public SoapRequestTask(RequestListener actionListener) {
		listener = actionListener;
	}

	@Override
	protected Object runInBackground(Object... params) {
		return requestSoap(params);
	}

	public void setRequestId(int _id) {
		requestId = _id;
	}

	/**
	 * Deliver extended callback result to listener whenever posible
	 * 
	 * @param message
	 *            Result of asynchronous call
	 */
	protected void deliverResult(MessageInfo message) {
		if (listener != null) {
			listener.onMessageReply(message.code, message.status, message.text);
			if (listener instanceof ExtendedMessageListener) {
				ExtendedMessageListener l = (ExtendedMessageListener) listener;
				l.onMessageReplyExtended(message.code, message.status, message.text, message.detail);
			}
		}
		super.onResult(message);
	}

	@Override
	protected void onResult(Object result) {
		MessageInfo message = (MessageInfo) result;
		deliverResult(message);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onMessageSent(requestId);
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled() {
		if (listener != null) {
			Log.e("tasklog", "asy cancel!");
			listener.onMessageFailed(requestId);
		}
		super.onCancelled();
	}

	protected MessageInfo requestSoap(Object... params) {
		// With fewer than two params no call is made and null is returned.
		if (params.length > 1) {
			requestId = (Integer) params[0];
			MessageInfo info = new MessageInfo();
			info.code = requestId;
			if (params.length > 2) {
				// A third param must be a SoapObject; any params after it are not passed to the
				// call.
				info.text = SoapClient.callSoap(requestId, (String) params[1], (SoapObject) params[2]);
			} else {
				info.text = SoapClient.callSoap(requestId, (String) params[1], null);
			}
			if (info.text != null) {
				// A non-null reply sets status 0; a null reply leaves status at MessageInfo's
				// default.
				info.status = 0;
			}
			if (listener instanceof ExtendedMessageListener) {
				// detail gets the last param only if it is a String. With (id, "x"), detail is
				// "x". With (id, "x", soapObject), the last param is the SoapObject, so detail
				// stays unset.
				if (params.length > 1 && params[params.length - 1] instanceof String) {
					info.detail = (String) params[params.length - 1];
				}
			}
			return info;
		}
		return null;
	}
}
