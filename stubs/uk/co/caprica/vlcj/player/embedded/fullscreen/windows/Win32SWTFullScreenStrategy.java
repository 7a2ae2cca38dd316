// Small working replacement for vlcj-swt's
// uk.co.caprica.vlcj.player.embedded.fullscreen.windows.Win32SWTFullScreenStrategy (vlcj-swt is not
// on Maven Central): only the members this program calls.
package uk.co.caprica.vlcj.player.embedded.fullscreen.windows;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import uk.co.caprica.vlcj.player.embedded.fullscreen.FullScreenStrategy;

/**
 * Full screen by the SWT shell that holds the video composite (Shell.setFullScreen), which works on
 * every platform SWT runs on.
 */
public class Win32SWTFullScreenStrategy implements FullScreenStrategy {

	private final Composite composite;

	public Win32SWTFullScreenStrategy(Composite composite) {
		this.composite = composite;
	}

	@Override
	public void enterFullScreenMode() {
		onShell(shell -> shell.setFullScreen(true));
	}

	@Override
	public void exitFullScreenMode() {
		onShell(shell -> shell.setFullScreen(false));
	}

	@Override
	public boolean isFullScreenMode() {
		boolean[] full = new boolean[1];
		onShell(shell -> full[0] = shell.getFullScreen());
		return full[0];
	}

	private void onShell(java.util.function.Consumer<Shell> action) {
		if (composite.isDisposed()) return;
		Display display = composite.getDisplay();
		Runnable r = () -> {
			if (!composite.isDisposed()) action.accept(composite.getShell());
		};
		if (Display.getCurrent() == display) {
			r.run();
		} else {
			display.syncExec(r);
		}
	}
}
