// Part of the stand-in for the native media-control library libtwonky-jni (see Nmc): the natives of
// com.pv.nmc.LDMR2, the host of the app's own renderer. While NMC runs, enable_ writes nmcInstance and
// enabledState as the native side does and puts the renderer on the network, where control points
// reach its Java methods; disable_, delete_ and NMC's exit take it away. The event* calls report the
// renderer's changes to the contexts on it, with the state read back from the renderer (the int they
// carry is not used).
// Natives not modelled here fail as without the library (callNativeMethodsByDefault).
// Publishing on UPnP (enableLdmrAsUpnp) reaches no other control point here.
package pvnative;

import com.pv.nmc.LDMR2;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.pv.nmc.LDMR2", isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowLdmr2 {

	@RealObject
	private LDMR2 real;

	private Renderer hosted() {
		for (Renderer r : Nmc.RENDERERS) {
			if (r.ldmr == real) {
				return r;
			}
		}
		return null;
	}

	/** Without NMC running there is no network to put the renderer on: POWER_DOWN. */
	@Implementation
	protected int enable_() {
		if (!Nmc.running) {
			return 11;
		}
		if (hosted() == null) {
			int instance = Nmc.newId();
			ReflectionHelpers.setField(real, "nmcInstance", instance);
			ReflectionHelpers.setField(real, "enabledState", true);
			String udn = ReflectionHelpers.getField(real, "udn");
			Renderer r = new Renderer(udn != null ? udn : "uuid:" + UUID.randomUUID(), null, null, real);
			Nmc.RENDERERS.add(r);
			Nmc.deviceEvent(16386, r.udn);
		}
		return 0;
	}

	@Implementation
	protected int disable_() {
		Renderer r = hosted();
		ReflectionHelpers.setField(real, "enabledState", false);
		if (r != null && Nmc.RENDERERS.remove(r)) {
			Nmc.deviceEvent(16385, r.udn);
		}
		return 0;
	}

	@Implementation
	protected int delete_() {
		return disable_();
	}

	@Implementation
	public void enableLdmrAsUpnp() {
	}

	@Implementation
	public void disableLdmrAsUpnp() {
	}

	private void changed(String change) {
		Renderer r = hosted();
		if (r != null) {
			Nmc.rendererEvent(r, real.getPlayState(), change);
		}
	}

	@Implementation
	public void eventState(int instance) {
		changed("DmrChangedState");
	}

	@Implementation
	public void eventStatus(int instance, String status) {
		changed("DmrChangedStatus");
	}

	@Implementation
	public void eventVolume(int instance, int volumeDb, int volumePercent) {
		changed("DmrChangedVolume");
	}

	@Implementation
	public void eventMute(int instance, boolean mute) {
		changed("DmrChangedMute");
	}

	@Implementation
	public void eventPlayinfo(int instance, String url, String metadata) {
		changed("DmrChangedMetadata");
	}

	@Implementation
	public void eventDuration(int instance, long duration) {
		changed("DmrChangedDuration");
	}

	@Implementation
	public void eventAvailableActionsBitfield(int instance, int bitfield) {
		changed("DmrChangedActions");
	}

	/** The next item is no change a control point is told of. */
	@Implementation
	public void eventNextPlayinfo(int instance, String url, String metadata) {
	}

	@Implementation
	public void eventLoudness(int instance, boolean loudness) {
		changed("DmrChangedLoudness");
	}

	@Implementation
	public void eventContrast(int instance, int contrast) {
		changed("DmrChangedContrast");
	}

	@Implementation
	public void eventBrightness(int instance, int brightness) {
		changed("DmrChangedBrightness");
	}

	@Implementation
	public void eventParentalRating(int instance, int rating) {
		changed("DmrChangedParentalRating");
	}
}
