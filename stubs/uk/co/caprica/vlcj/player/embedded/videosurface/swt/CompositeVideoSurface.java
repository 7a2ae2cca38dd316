// Small working replacement for vlcj-swt's
// uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface (vlcj-swt is not on
// Maven Central): only the members this program calls.
package uk.co.caprica.vlcj.player.embedded.videosurface.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurface;
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurfaceAdapter;

/**
 * Hands the native window of an SWT composite to libvlc, which then draws the video into it. On
 * GTK (X11) an SWT.EMBEDDED composite owns an X window whose id is Composite.embeddedHandle;
 * elsewhere the composite's own handle is the window.
 */
public class CompositeVideoSurface extends VideoSurface {

	private final Composite composite;

	public CompositeVideoSurface(Composite composite, VideoSurfaceAdapter videoSurfaceAdapter) {
		super(videoSurfaceAdapter);
		this.composite = composite;
	}

	@Override
	public void attach(MediaPlayer mediaPlayer) {
		long[] id = new long[1];
		Display display = composite.getDisplay();
		if (Display.getCurrent() == display) {
			id[0] = windowId();
		} else {
			display.syncExec(() -> id[0] = windowId());
		}
		videoSurfaceAdapter.attach(mediaPlayer, id[0]);
	}

	private long windowId() {
		return composite.embeddedHandle != 0 ? composite.embeddedHandle : composite.handle;
	}
}
