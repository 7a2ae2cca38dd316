// Small working replacement for vlcj-swt's uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory
// (vlcj-swt is not on Maven Central): only the members this program calls.
package uk.co.caprica.vlcj.factory.swt;

import uk.co.caprica.vlcj.factory.MediaPlayerFactory;

/**
 * vlcj's MediaPlayerFactory plus {@link #swt()}, which makes video surfaces for SWT composites.
 */
public class SwtMediaPlayerFactory extends MediaPlayerFactory {

	private final SwtApi swtApi = new SwtApi();

	public SwtMediaPlayerFactory(String... libvlcArgs) {
		super(libvlcArgs);
	}

	public SwtApi swt() {
		return swtApi;
	}
}
