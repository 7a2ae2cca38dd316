package com.brametix.entity;

import java.util.Objects;

import com.brametix.model.type.LanguageType;

/**
 * A category (genre) or one of the user's own tags ("my tag") of a media type. A category is
 * named by its media type, its name and whether it is a tag.
 */
public class CategoryEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	/** MediaType name. */
	private String categoryType = "";
	private String categoryName = "";
	private String categoryNameKor = "";
	private String categoryNameJap = "";
	/** Group the category is listed under, e.g. "Category", "Genre", "MyTag". */
	private String categoryGroup = "";
	private byte[] catePic;
	private String desc = "";
	private Integer myRate = 0;
	private Integer workCnt = 0;
	private boolean myTagType;
	/** Date or origin of the row. */
	private String flag = "";
	private int sortNo;
	/** Marks a row changed in the table, so that it gets saved. */
	private boolean updatable;

	public CategoryEntity() {
	}

	public CategoryEntity(String categoryName) {
		this.categoryName = categoryName;
	}

	public CategoryEntity(String categoryType, String categoryName, boolean myTagType) {
		this.categoryType = categoryType;
		this.categoryName = categoryName;
		this.myTagType = myTagType;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryNameKor() {
		return categoryNameKor;
	}

	public void setCategoryNameKor(String categoryNameKor) {
		this.categoryNameKor = categoryNameKor;
	}

	public String getCategoryNameJap() {
		return categoryNameJap;
	}

	public void setCategoryNameJap(String categoryNameJap) {
		this.categoryNameJap = categoryNameJap;
	}

	public String getCategoryGroup() {
		return categoryGroup;
	}

	public void setCategoryGroup(String categoryGroup) {
		this.categoryGroup = categoryGroup;
	}

	public byte[] getCatePic() {
		return catePic;
	}

	public void setCatePic(byte[] catePic) {
		this.catePic = catePic;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getMyRate() {
		return myRate == null ? 0 : myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	/** A favourite is any rated category (registering as favourite rates 6). */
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

	public boolean isMyTagType() {
		return myTagType;
	}

	public void setMyTagType(boolean myTagType) {
		this.myTagType = myTagType;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public boolean getUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	@Override
	public String getDisplayName() {
		return nvl(categoryName);
	}

	/**
	 * Name in the given language: the Korean name for a Korean code, the Japanese name for a
	 * Japanese code ("ja", "jp", ...), when known; else the name.
	 */
	public String getDisplayName(String lang) {
		if(lang != null) {
			if(LanguageType.isKorean(lang) && !isEmpty(categoryNameKor)) {
				return categoryNameKor;
			}
			String code = lang.trim().toLowerCase();
			if((code.startsWith("ja") || code.startsWith("jp")) && !isEmpty(categoryNameJap)) {
				return categoryNameJap;
			}
		}
		return getDisplayName();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof CategoryEntity)) {
			return false;
		}
		CategoryEntity other = (CategoryEntity) obj;
		return myTagType == other.myTagType && Objects.equals(nvl(categoryType), nvl(other.categoryType))
				&& Objects.equals(nvl(categoryName), nvl(other.categoryName));
	}

	@Override
	public int hashCode() {
		return Objects.hash(nvl(categoryType), nvl(categoryName), myTagType);
	}
}
