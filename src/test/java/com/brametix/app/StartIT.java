/*
 * Launches the assembled product in its own JVM through the Equinox launcher, with the data folder
 * and the workspace inside a temporary folder. It then polls the X window tree until a window
 * titled "Media Library" appears. The console output, written to a log file, serves as every
 * failure message and must contain no exception.
 */
package com.brametix.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product (target/e4app) the way the README does and waits for its main window.
 */
class StartIT {

	@Test
	void productOpensMainWindow(@TempDir Path home) throws Exception{
		File appDir = new File("target/e4app");
		Path log = home.resolve("console.log");
		// -clearPersistedState starts the product from the model file rather than from a saved
		// layout; stderr is merged into console.log.
		Process process = new ProcessBuilder("java", "-Dbrametix.home=" + home, "-Declipse.e4.inject.javax.warning=false",
				"-jar", "plugins/org.eclipse.equinox.launcher.jar", "-configuration", "configuration",
				"-data", home.resolve("workspace").toString(), "-clearPersistedState", "-consoleLog")
				.directory(appDir).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		try{
			boolean shown = false;
			// At most 120 polls, 500 ms apart, which is about a minute; the loop stops early once
			// the window is shown or the process has exited.
			for(int i = 0; i < 120 && !shown && process.isAlive(); i++){
				Thread.sleep(500);
				Process xwininfo = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true).start();
				// xwininfo prints window names in quotes, so the title must match exactly.
				shown = new String(xwininfo.getInputStream().readAllBytes()).contains("\"Media Library\"");
				xwininfo.waitFor(5, TimeUnit.SECONDS);
			}
			// Gives the product time to log late errors or exit before the checks run.
			Thread.sleep(2000);
			String console = Files.readString(log);
			assertTrue(shown, console);
			assertTrue(process.isAlive(), console);
			assertFalse(console.contains("Exception"), console);
		}finally{
			// Runs even when an assertion fails; a process still alive after 10 s is killed
			// forcibly.
			process.destroy();
			if(!process.waitFor(10, TimeUnit.SECONDS)){
				process.destroyForcibly();
			}
		}
	}
}
