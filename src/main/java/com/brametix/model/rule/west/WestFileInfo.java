package com.brametix.model.rule.west;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.type.FolderNameType;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a western scene name tells about a file: the site (maker), the release date, the actors and
 * the title. Made by {@link AdultPattern#parseWestFileInfo(String)}.
 */
public class WestFileInfo {

	/** Version of the parsing rules; a file whose meta comment holds it was parsed by this version. */
	public static final String VERSION = "west-1";

	private String maker = "";
	private String releasedDate = "";
	private String title = "";
	private List<String> entNameList = new ArrayList<>();

	WestFileInfo(String maker, String releasedDate, List<String> entNameList, String title) {
		this.maker = maker;
		this.releasedDate = releasedDate;
		this.entNameList = entNameList;
		this.title = title;
	}

	/** The site, e.g. "FallInLovia". */
	public String getMaker() {
		return maker;
	}

	/** "yyyy-MM-dd". */
	public String getReleasedDate() {
		return releasedDate;
	}

	/** Actor names, capitalized, e.g. [Anna Bell, Lily Rose]; may be empty. */
	public List<String> getEntNameList() {
		return entNameList;
	}

	/** The words after the actors, e.g. "Hot Day"; may be "". */
	public String getTitle() {
		return title;
	}

	/** The western part number: site, "-" and the date as yyMMdd, e.g. "FallInLovia-180801". */
	public String getPartNo() {
		return maker + "-" + releasedDate.substring(2).replace("-", "");
	}

	/**
	 * Writes maker and release date into the file's entity, the title and the part number where
	 * the entity has none, and the actors (as the JSON list the entity stores) unless the folder
	 * names its files' actors itself (folder name type Actor).
	 */
	public void copyInfo(MyFileFolder folder, MovieFileEntity entity) {
		entity.setMaker(maker);
		entity.setReleasedDate(releasedDate);
		if(Utils.isEmpty(entity.getTitle()) && Utils.isNotEmpty(title)){
			entity.setTitle(title);
		}
		if(Utils.isEmpty(entity.getPartNo())){
			entity.setPartNo(getPartNo());
		}
		boolean actorFolder = folder != null && FolderNameType.Actor.name().equals(folder.getFolderNameType());
		if(!actorFolder && !entNameList.isEmpty()){
			entity.setEntName(AMJsonHelper.toJson(entNameList));
		}
	}

	@Override
	public String toString() {
		return "WestFileInfo[maker=" + maker + ", releasedDate=" + releasedDate + ", entNameList=" + entNameList + ", title=" + title + "]";
	}
}
