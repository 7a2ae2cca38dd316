package com.brametix.entity;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import com.brametix.dbs.AMDB;
import com.brametix.resource.AMImages;

/**
 * A node of the new-release tree. A root (year 0) stands for a catalogue section (Censored,
 * UnCensored, Manga); below it come the years, the months and the days (type Day) down to today.
 * Year and month nodes keep their root's type; the counts are those of the catalogue titles
 * released in the node's period.
 */
public class DateEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	/** Years listed under a root, counting back from the current one. */
	private static final int YEAR_COUNT = 10;

	public enum DateType {
		Censored,
		UnCensored,
		Manga,
		Day
	}

	private final DateType type;
	private final int year;
	private final int month;
	private final int day;
	private DateEntity parent;
	private List<DateEntity> subEntityList;
	private int movieCnt;

	public DateEntity(DateType type, int year, int month, int day) {
		this.type = type;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public DateType getType() {
		return type;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** The catalogue section the node belongs to: the type of its root. */
	public DateType getCategory() {
		DateEntity node = this;
		while(node.parent != null) {
			node = node.parent;
		}
		return node.type;
	}

	public DateEntity getParent() {
		return parent;
	}

	public boolean hasSubList() {
		return type != DateType.Day;
	}

	/** Child nodes, newest first; built on first use. A day has none. */
	public List<DateEntity> getSubEntityList() {
		if(subEntityList == null) {
			subEntityList = createSubList();
		}
		return subEntityList;
	}

	private List<DateEntity> createSubList() {
		List<DateEntity> list = new ArrayList<>();
		if(!hasSubList()) {
			return list;
		}
		LocalDate today = LocalDate.now();
		if(year == 0) {
			for(int y = today.getYear(); y > today.getYear() - YEAR_COUNT; y--) {
				list.add(child(type, y, 0, 0));
			}
		} else if(month == 0) {
			int last = year == today.getYear() ? today.getMonthValue() : 12;
			for(int m = last; m >= 1; m--) {
				list.add(child(type, year, m, 0));
			}
		} else {
			YearMonth ym = YearMonth.of(year, month);
			int last = ym.equals(YearMonth.from(today)) ? today.getDayOfMonth() : ym.lengthOfMonth();
			for(int d = last; d >= 1; d--) {
				list.add(child(DateType.Day, year, month, d));
			}
		}
		return list;
	}

	private DateEntity child(DateType childType, int y, int m, int d) {
		DateEntity child = new DateEntity(childType, y, m, d);
		child.parent = this;
		return child;
	}

	/** The node's period as a release-date prefix: "2024", "2024-05", "2024-05-17"; "" for a root. */
	public String getFullValue() {
		if(year == 0) {
			return "";
		}
		if(month == 0) {
			return String.format("%04d", year);
		}
		if(day == 0) {
			return String.format("%04d-%02d", year, month);
		}
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	@Override
	public String getDisplayName() {
		return year == 0 ? type.name() : getFullValue();
	}

	public Image getImage() {
		return type == DateType.Day ? AMImages.Day.getImage() : AMImages.Folder.getImage();
	}

	public int getMovieCnt() {
		return movieCnt;
	}

	/** Counts the node's titles in the catalogue again; true when the count changed. */
	public boolean updateMovieCnt() {
		int cnt = AMDB.getMediaDB().getMovieListCntByEntity(this);
		boolean changed = cnt != movieCnt;
		movieCnt = cnt;
		return changed;
	}
}
