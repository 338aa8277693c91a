/*
 * Checks the first launch: StartActivity moves on to the intro tabs within 4 s, skipping them
 * shows the user agreement, and confirming it opens device search. Cancelling the agreement leaves
 * no screen open.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private final Host host = new Host();

	@Test
	public void firstStartShowsIntroAndAgreementThenFindsDevicesAndRemembersTheAgreement() {
		assertTrue(host.launch() instanceof StartActivity);
		assertTrue(host.settle(4000) instanceof DescriptionTabActivity);
		assertTrue(host.tap("skip_button") instanceof StartActivity);
		assertEquals(View.VISIBLE, host.find("lenovo_ageement_layout").getVisibility());
		assertTrue(host.screen().contains("user agreement"));
		assertTrue(host.tap("confirm_button") instanceof FindDeviceActivity);

		// A second launch goes straight to device search, so the accepted agreement outlives the
		// closed screens.
		host.launch();
		assertTrue(host.settle(4000) instanceof FindDeviceActivity);
	}

	@Test
	public void cancellingTheAgreementCloses() {
		host.launch();
		host.settle(4000);
		host.tap("skip_button");
		assertNull(host.tap("cancel_button"));
	}
}
