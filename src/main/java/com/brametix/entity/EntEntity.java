package com.brametix.entity;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.brametix.model.type.EntGubunType;

/**
 * An entertainer (actor, singer, director). Two entertainers are equal when their ids are equal;
 * an entertainer without an id is named by its name.
 */
public class EntEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	private static final Pattern DATE = Pattern.compile("(\\d{4})(?:\\D+(\\d{1,2})(?:\\D+(\\d{1,2}))?)?");

	private String entId = "";
	private String entName = "";
	private String entNameKor = "";
	private String entNameJap = "";
	/** MediaType name the entertainer belongs to. */
	private String entType = "";
	/** EntGubunType name, e.g. Censored or Director. */
	private String entGubun = "";
	private String entNation = "";
	private byte[] entImage;
	/** Birth date as "yyyy-M-d" (or just a year). */
	private String birthDate = "";
	/** Debut year or date. */
	private String debut = "";
	private String height = "";
	private String bodySize = "";
	private String cupSize = "";
	private Integer myRate = 0;
	private Integer workCnt = 0;
	/** Tags, stored as a name list. */
	private String tag = "";
	/** The one tag a by-tag query returned this row for. */
	private String tagEach = "";
	/** Marks a row changed in the table, so that it gets saved. */
	private boolean updatable;

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getEntNameKor() {
		return entNameKor;
	}

	public void setEntNameKor(String entNameKor) {
		this.entNameKor = entNameKor;
	}

	public String getEntNameJap() {
		return entNameJap;
	}

	public void setEntNameJap(String entNameJap) {
		this.entNameJap = entNameJap;
	}

	public String getEntType() {
		return entType;
	}

	public void setEntType(String entType) {
		this.entType = entType;
	}

	public String getEntGubun() {
		return entGubun;
	}

	public void setEntGubun(String entGubun) {
		this.entGubun = entGubun;
	}

	/** Group label of the entertainer type; Unknown's when none or an unknown one is set. */
	public String getEntGubunDisplay() {
		if(isEmpty(entGubun)) {
			return EntGubunType.Unknown.toString();
		}
		try {
			return EntGubunType.valueOf(entGubun.trim()).toString();
		} catch(IllegalArgumentException e) {
			return EntGubunType.Unknown.toString();
		}
	}

	public String getEntNation() {
		return entNation;
	}

	public void setEntNation(String entNation) {
		this.entNation = entNation;
	}

	public byte[] getEntImage() {
		return entImage;
	}

	public void setEntImage(byte[] entImage) {
		this.entImage = entImage;
	}

	/** Size of the stored image in bytes, 0 without one. */
	public int getEntImageLength() {
		return entImage == null ? 0 : entImage.length;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	/** Age in full years today, from the birth date; 0 when it is unknown. */
	public int getAge() {
		LocalDate birth = parseDate(birthDate);
		if(birth == null) {
			return 0;
		}
		LocalDate today = LocalDate.now();
		if(birth.isAfter(today)) {
			return 0;
		}
		return Period.between(birth, today).getYears();
	}

	/** Age for the table, "" when unknown. */
	public String getAgeStr() {
		int age = getAge();
		return age > 0 ? String.valueOf(age) : "";
	}

	/** Age in the debut year, "" when the birth or debut year is unknown. */
	public String getAgeDebutStr() {
		LocalDate birth = parseDate(birthDate);
		LocalDate debutDate = parseDate(debut);
		if(birth == null || debutDate == null) {
			return "";
		}
		int age = debutDate.getYear() - birth.getYear();
		return age > 0 ? String.valueOf(age) : "";
	}

	public String getDebut() {
		return debut;
	}

	public void setDebut(String debut) {
		this.debut = debut;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBodySize() {
		return bodySize;
	}

	public void setBodySize(String bodySize) {
		this.bodySize = bodySize;
	}

	public String getCupSize() {
		return cupSize;
	}

	public void setCupSize(String cupSize) {
		this.cupSize = cupSize;
	}

	public Integer getMyRate() {
		return myRate == null ? 0 : myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	/** A favourite is any rated entertainer (registering as favourite rates 6). */
	public boolean isFav() {
		return getMyRate() > 0;
	}

	public void setFav(boolean fav) {
		if(!fav) {
			myRate = 0;
		} else if(getMyRate() == 0) {
			myRate = 6;
		}
	}

	/** Number of works in the library. */
	public Integer getWorkCnt() {
		return workCnt == null ? 0 : workCnt;
	}

	public void setWorkCnt(int workCnt) {
		this.workCnt = workCnt;
	}

	/** Stored tag list text. */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTag(List<String> tagList) {
		this.tag = toJson(tagList);
	}

	public List<String> getTagList() {
		return toList(tag);
	}

	/** Tags as "a, b, c". */
	public String getTagDisplay() {
		return String.join(", ", getTagList());
	}

	/** Never null, so rows can be grouped by it. */
	public String getTagEach() {
		return nvl(tagEach);
	}

	public void setTagEach(String tagEach) {
		this.tagEach = tagEach;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	@Override
	public String getDisplayName() {
		return entName;
	}

	private String key() {
		return isEmpty(entId) ? nvl(entName) : entId;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof EntEntity)) {
			return false;
		}
		return key().equals(((EntEntity) obj).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	/** First date in the text: "1990-3-7" or "1990.03.07"; a lone year counts as January 1st. */
	static LocalDate parseDate(String text) {
		if(isEmpty(text)) {
			return null;
		}
		Matcher m = DATE.matcher(text);
		if(!m.find()) {
			return null;
		}
		try {
			int year = Integer.parseInt(m.group(1));
			int month = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
			int day = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
			return LocalDate.of(year, month, day);
		} catch(RuntimeException e) {
			return null;
		}
	}
}
