package com.brametix.core.dnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

import com.brametix.entity.AMEntity;

/**
 * Drag and drop transfer of the program's entities. The data is a List of AMEntity; it travels
 * serialized, so a drop in another window of the program gets copies of the entities.
 */
public class AMEntityTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.brametix.core.dnd.AMEntityTransfer";
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final AMEntityTransfer INSTANCE = new AMEntityTransfer();
	/** Only the classes a List of the program's entities holds are read from dropped data. */
	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config
			.createFilter("java.util.*;java.lang.*;com.brametix.entity.*;com.brametix.model.type.*;!*");

	private AMEntityTransfer() {
	}

	public static AMEntityTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected boolean validate(Object object) {
		if(!(object instanceof List<?>)) {
			return false;
		}
		for(Object obj : (List<?>) object) {
			if(!(obj instanceof AMEntity)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		if(!validate(object) || !isSupportedType(transferData)) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new ArrayList<>((List<?>) object));
		} catch(IOException e) {
			return;
		}
		super.javaToNative(bytes.toByteArray(), transferData);
	}

	/** The dropped entities as a List of AMEntity, or null when the data cannot be read. */
	@Override
	protected Object nativeToJava(TransferData transferData) {
		if(!isSupportedType(transferData)) {
			return null;
		}
		byte[] data = (byte[]) super.nativeToJava(transferData);
		if(data == null) {
			return null;
		}
		try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			in.setObjectInputFilter(FILTER);
			Object object = in.readObject();
			return validate(object) ? object : null;
		} catch(IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
