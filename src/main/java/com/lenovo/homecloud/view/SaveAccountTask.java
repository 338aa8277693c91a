/*
 * Wraps a call to the given AccountSettingPage's saveAccount in a Runnable, so it runs on
 * whichever thread or handler executes it.
 */
package com.lenovo.homecloud.view;

class SaveAccountTask implements Runnable{
	final AccountSettingPage host;

	SaveAccountTask(AccountSettingPage host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.saveAccount();
	}
}
