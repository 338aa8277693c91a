package com.lenovo.homecloud;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): launches the app as its manifest says, makes the taps given in
 * -Dtaps (view id names, comma-separated; "id#n" taps row n of a list, "id=text" types into a
 * field) and prints each screen it reaches, and the intent of another app's screen it opens.
 * -Dlicensed=true first lays out media control's data folder as an earlier install with its
 * licence leaves it (Host.licensed).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host host = Boolean.getBoolean("licensed") ? new Host().licensed() : new Host();
		host.launch();
		host.settle(Long.getLong("settle", 5000));
		System.out.println(host.screen());
		Intent shown = null;
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.contains("=")) {
				host.type(tap.substring(0, tap.indexOf('=')), tap.substring(tap.indexOf('=') + 1));
				continue;
			} else if (tap.contains("#")) {
				host.tapItem(tap.substring(0, tap.indexOf('#')), Integer.parseInt(tap.substring(tap.indexOf('#') + 1)));
			} else if (!tap.isEmpty()) {
				host.tap(tap);
			} else {
				continue;
			}
			host.settle(Long.getLong("settle", 5000));
			System.out.println("-- " + tap + "\n" + host.screen());
			if (host.otherApp() != shown) {
				shown = host.otherApp();
				System.out.println("[other app] " + shown);
			}
		}
	}
}
