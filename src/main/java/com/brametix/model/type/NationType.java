package com.brametix.model.type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Nation of an actor or region of a title. Records store the label (toString()), which is the
 * nation name the "...ByKorName" lookups take.
 */
public enum NationType {
	JP("Japan", "Asia", "flags/jp.png"),
	WestETC("West/ETC", "West", "flags/west.png"),
	Unknown("Unknown", "ETC", null);

	/** Group given to a nation name that matches no constant. */
	private static final String DEFAULT_GROUP = "ETC";

	private final String label;
	private final String group;
	private final String flagIcon;

	NationType(String label, String group, String flagIcon){
		this.label = label;
		this.group = group;
		this.flagIcon = flagIcon;
	}

	@Override
	public String toString(){
		return label;
	}

	/** The constant whose label (or name) is the given nation name, ignoring case; null if none. */
	public static NationType toEnumByKorName(String name){
		if(name == null) return null;
		String value = name.trim();
		for(NationType type : values()){
			if(type.label.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)){
				return type;
			}
		}
		return null;
	}

	/** Flag icon of the named nation, or null when the name is unknown or has no flag. */
	public static Image getFlagImageByKorName(String name){
		NationType type = toEnumByKorName(name);
		if(type == null || type.flagIcon == null) return null;
		return TypeImages.get(type.flagIcon);
	}

	/** Nation group a newly seen nation name is put in until the user changes it. */
	public static String getNationDefaultGroup(String nationName){
		NationType type = toEnumByKorName(nationName);
		return type == null ? DEFAULT_GROUP : type.group;
	}

	/** The nations a region combo offers first: every constant except Unknown. */
	public static List<NationType> majorCountryList(){
		List<NationType> list = new ArrayList<>();
		for(NationType type : values()){
			if(type != Unknown) list.add(type);
		}
		return list;
	}
}
