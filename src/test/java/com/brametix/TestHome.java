package com.brametix;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.brametix.conf.ConfigManager;
import com.brametix.dbs.impl.AMDBConnection;
import com.brametix.model.preferences.AMPropService;

/**
 * Points the data folder at a test folder; {@link #restart()} drops what the program keeps in memory,
 * as a new start of the program does.
 */
public final class TestHome {

	private TestHome(){
	}

	/** Also closes what an earlier test left open (notice popups, windows). */
	public static void use(Path dir){
		System.setProperty("brametix.home", dir.toString());
		restart();
		Display display = Display.getCurrent();
		if(display != null){
			for(Shell shell : display.getShells()){
				shell.dispose();
			}
		}
	}

	public static void restart(){
		AMDBConnection.getInstance().close();
		clear(AMPropService.class, "instance");
		clear(ConfigManager.class, "instance");
	}

	private static void clear(Class<?> type, String field){
		try{
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}catch(ReflectiveOperationException e){
			throw new IllegalStateException(e);
		}
	}
}
