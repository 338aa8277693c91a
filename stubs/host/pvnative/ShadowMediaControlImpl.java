// Part of the stand-in for the native media-control library libtwonky-jni (see Nmc): an empty shadow of
// com.pv.twonky.mediacontrol.MediaControlImpl. Being shadowed, the class is instrumented, so its
// System.loadLibrary("twonky-jni") does nothing and the natives come from the other shadows.
package pvnative;

import org.robolectric.annotation.Implements;

@Implements(className = "com.pv.twonky.mediacontrol.MediaControlImpl", isInAndroidSdk = false)
public class ShadowMediaControlImpl {
}
