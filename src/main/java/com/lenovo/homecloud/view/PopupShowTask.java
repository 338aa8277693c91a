package com.lenovo.homecloud.view;

/**
 * Only calls host.saveAccount(), on whatever thread runs it.
 */
class PopupShowTask implements Runnable{
	final AccountSettingPage host;

	PopupShowTask(AccountSettingPage host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.saveAccount();
	}
}
