// Part of the stand-in for the native media-control library libtwonky-jni (see Nmc): the natives of
// com.pv.nmc.tm_nmc_common_j: NMC's start and stop with their run-state callbacks, whether the device
// of a context's position is online, and the best thumbnail of a server object.
package pvnative;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.pv.nmc.tm_nmc_common_j", isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowNmcCommon {

	/** MediaControlImpl passes the command line, then "no server". */
	@Implementation
	public static int nativeInit(String args, boolean noServer, boolean checkDuplicate) {
		return Nmc.init(args, noServer);
	}

	@Implementation
	public static int nativeExit() {
		return Nmc.exit();
	}

	@Implementation
	public static void enableStateCallback() {
		Nmc.stateCallbacks = true;
	}

	@Implementation
	public static void disableStateCallback() {
		Nmc.stateCallbacks = false;
	}

	/** Whether the server or renderer of the context's position is on the network. */
	@Implementation
	public static int tm_nmc_check_is_online_jni(int id, tm_boolean_class_j online) {
		Nmc.Dms s = Nmc.DMS.get(id);
		Nmc.Dmr r = Nmc.DMR.get(id);
		if (s == null && r == null) {
			return ShadowDmsCp.INVALID_PARAM;
		}
		Server server = s == null ? null : ShadowDmsCp.server(s);
		online.Value = s != null ? server != null && Nmc.server(server.udn) != null : ShadowDmrCp.renderer(r) != null;
		return 0;
	}

	/**
	 * The album art of the selected server object (type 1, ITEM_ON_SERVER); the devices have no icons.
	 * The holders are filled as the Java caller reads them: the URL, then original and scaled sizes.
	 */
	@Implementation
	public static int getBestThumbnailUri(int id, int type, String url, int size, boolean fallback, tm_string_class_j thumb,
			tm_int32_class_j width, tm_int32_class_j height, tm_int32_class_j scaledWidth, tm_int32_class_j scaledHeight) {
		Nmc.Dms c = Nmc.DMS.get(id);
		if (c == null) {
			return ShadowDmsCp.INVALID_PARAM;
		}
		Object o = ShadowDmsCp.current(c);
		String art = type != 1 || !(o instanceof Server.Node) ? null : Renderer.first(ShadowDmsCp.metadata(o), "AlbumArtURI");
		if (art == null) {
			return ShadowDmsCp.NOT_FOUND;
		}
		thumb.Value = art;
		return 0;
	}
}
