// Small working replacement for vlcj-swt's uk.co.caprica.vlcj.factory.swt.SwtApi
// (vlcj-swt is not on Maven Central): only the members this program calls.
package uk.co.caprica.vlcj.factory.swt;

import org.eclipse.swt.widgets.Composite;

import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurfaceAdapters;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

/**
 * SWT part of the factory.
 */
public final class SwtApi {

	SwtApi() {
	}

	/**
	 * A video surface that draws into the composite (create it with SWT.EMBEDDED).
	 */
	public CompositeVideoSurface newCompositeVideoSurface(Composite composite) {
		return new CompositeVideoSurface(composite, VideoSurfaceAdapters.getVideoSurfaceAdapter());
	}
}
