/*
 * Combines up to three child renderers, chosen by feature flags: the Android media renderer, the
 * image renderer and the PCS renderer, added in that order. For each item, getRendererForItem
 * sends streaming formats to the PCS renderer and leaves every other item to the parent's choice.
 * The video surface, image switcher and activity are set after construction and passed on to the
 * matching children. The video-size getters ask whichever child is active.
 */
package com.pv.twonky.localrenderer.android;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageSwitcher;

import com.pv.twonky.localrenderer.CompositeLocalRenderer;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.TextUtils;

/**
 *  The composite implementation of LocalRenderer for Android.
 */
@SuppressWarnings("PMD.CompareObjectsWithEquals")
public class AndroidLocalRenderers extends CompositeLocalRenderer {

	private ImageSwitcher imageSwitcher;
	private SurfaceView videoSurface;
	private AndroidRenderer androidRenderer;
	private ImageRenderer imageRenderer;
	private PCSRenderer pcsRenderer;

	/**
	 * parentActivity is not used; this constructor turns on all three feature sets.
	 */
	public AndroidLocalRenderers(Context context, Activity parentActivity) {
		this(context, true, true, true);
	}

	public AndroidLocalRenderers(Context context, boolean hasAvFeatures, boolean hasPcsFeatures, boolean hasImageFeatures) {

		// See if we have audio/video or Image features:
		if (hasAvFeatures || hasPcsFeatures) {
			// Set-up the media renderer using Android's internal features:
			androidRenderer = new AndroidRenderer(hasAvFeatures, hasPcsFeatures, context, null);
			renderers().add(androidRenderer);
		}

		// See if we have image features:
		if (hasImageFeatures) {
			// The display is read here so the image renderer can size images for it. The
			// ImageSwitcher arrives later through setImageSwitcher.
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Set-up the media renderer using Android internal  features: (imageSwitcher is set later)
			imageRenderer = new ImageRenderer(context, display);
			renderers().add(imageRenderer);
		}

		if (hasAvFeatures || hasPcsFeatures) {
			// Any Throwable, including linkage errors, leaves pcsRenderer null, so routing and
			// surface setup simply skip it.
			try {
				pcsRenderer = new PCSRenderer(hasAvFeatures, hasPcsFeatures, context, null);
				renderers().add(pcsRenderer);
			} catch (Throwable e) {
				// Could not create PCSRenderer, we just do nothing...
			}
		}
	}

	@Override
	protected LocalRenderer getRendererForItem(MediaResource item) {
		String protocol = item.getProtocolInfo();
		String url = item.getUrl();
		// Matching is case-sensitive substring search, which is why both "manifest" and "Manifest"
		// variants are listed.
		String[] mediaTypes = { "m2ts", "mpeg-tts", "MPEG_TS", "MPTS", "vnd.apple.mpegurl", "video/mpeg", "AVC_MP4_BL_CIF15_AAC_520", "application/x-dtcp1" };
		String[] urlExtensions = { "isma", "ismv", ".ism/manifest", ".ism/Manifest", "isml/manifest", "isml/Manifest", ".m3u8" };
		// URL suffixes are only checked when protocol info is present. For example, protocol
		// "http-get:*:video/mpeg:*" contains "video/mpeg" and goes to the PCS renderer.
		if (!TextUtils.isEmpty(protocol) && pcsRenderer != null) {
			for (String mediaType : mediaTypes) {
				if (protocol.contains(mediaType)) {
					return pcsRenderer;
				}
			}
			for (String urlExtension : urlExtensions) {
				if (url.endsWith(urlExtension)) {
					return pcsRenderer;
				}
			}
		}
		// Items that match no listed type or suffix are left to the parent composite's choice of
		// child.
		return super.getRendererForItem(item);
	}

	public ImageSwitcher getImageSwitcher() {
		return imageSwitcher;
	}

	/**
	 * @return the height of the currently shown Video or 0 if not applicable
	 */
	public int getVideoHeight() {
		// An image renderer or no active renderer gives 0.
		LocalRenderer localRenderer = getActiveRenderer();
		if (localRenderer != null) {
			if (localRenderer instanceof AndroidRenderer) {
				return ((AndroidRenderer) localRenderer).getVideoHeight();
			} else if (localRenderer instanceof PCSRenderer) {
				return ((PCSRenderer) localRenderer).getVideoHeight();
			}
		}

		return 0;
	}

	/**
	 * @return  the SurfaceView that the currently shown video is played on
	 */
	public SurfaceView getVideoSurfaceView() {
		return videoSurface;
	}

	/**
	 * @return the width of the currently shown Video or 0 if not applicable
	 */
	public int getVideoWidth() {
		LocalRenderer localRenderer = getActiveRenderer();
		if (localRenderer != null) {
			if (localRenderer instanceof AndroidRenderer) {
				return ((AndroidRenderer) localRenderer).getVideoWidth();
			} else if (localRenderer instanceof PCSRenderer) {
				return ((PCSRenderer) localRenderer).getVideoWidth();
			}
		}

		return 0;
	}

	@Override
	protected boolean isDirectItemSupported(MediaResource currentItem) {
		if (currentItem != null) {
			MediaResource directItem = currentItem.getMediaObjectMetadata().getDirectMediaItem();
			if (directItem != null) {
				// Compares by reference, so the result is whether the direct item would be routed
				// to this PCS renderer instance.
				return pcsRenderer == getRendererForItem(directItem);
			}
		}

		return false;
	}

	@Override
	public void setActivity(Object activity) {
		super.setActivity(activity);

		if (pcsRenderer != null) {
			pcsRenderer.setActivity(activity);
		}
	}

	/**
	 * The switcher is stored even without an image renderer, so the getter still returns it.
	 */
	public void setImageSwitcher(ImageSwitcher imageSwitcher) {
		this.imageSwitcher = imageSwitcher;
		if (imageRenderer != null) {
			imageRenderer.setImageSwitcher(imageSwitcher);
		}
	}

	/**
	 * The Android and PCS renderers share one surface; the one that is active draws on it.
	 */
	public void setVideoSurfaceView(SurfaceView videoSurface) {
		this.videoSurface = videoSurface;
		if (pcsRenderer != null) {
			pcsRenderer.setSurface(videoSurface);
		}
		if (androidRenderer != null) {
			androidRenderer.setSurface(videoSurface);
		}
	}
}
