/*
 * Holds static column definitions for the program's NatTable tables, with one nested class per
 * table. Each class keeps parallel arrays indexed by column position: PROP_NAMES gives a column's
 * property name, PROP_LABELS its header text, PROP_WIDTHS its width and ALIGNS its horizontal
 * alignment. A static block in each class then builds PROP_MAP from property name to label. Some
 * classes add HIDE_COL_LIST, which holds column positions in those arrays. The four arrays of a
 * class must stay the same length and in the same order, because one index picks the same column
 * in each of them.
 */
package com.brametix.movie.parts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;

public class PropData {

	/**
	 * Twelve columns, and each array has 12 entries. These arrays are declared final, unlike those
	 * in most other classes, so the references cannot be reassigned, but their elements can still
	 * change.
	 */
	public static class ReNameFile {

		public static final String[] PROP_NAMES = { "updatable", "folderName", "fileName", "newFileName", "partNo",
				"trackNo", "title", "entName", "releasedDate", "fileExt", "fileSizeStr", "fileDate" };

		/**
		 * Index 0, updatable, has an empty header. The labels are matched to PROP_NAMES by
		 * position only.
		 */
		public static final String[] PROP_LABELS = { "", "폴더명", "현재  파일명", "새로운 파일명", "Part No", "No", "Title",
				"배우/가수", "출시일", "확장자", "Size", "Date" };
		public static final int[] PROP_WIDTHS = { 30, 120, 220, 300, 100, 40, 200, 100, 65, 50, 60, 90 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.CENTER };

		/**
		 * A HashMap keeps no column order. Callers that need the order must use the arrays.
		 */
		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();

		static {
			// The loop runs over PROP_NAMES.length and reads PROP_LABELS[i]. If the labels array
			// were shorter, class initialization would fail with ArrayIndexOutOfBoundsException. A
			// repeated name would keep only its last label.
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * Seven columns, and each array has 7 entries. Index 5, countNo, is the only right-aligned
	 * column.
	 */
	public static class NationGroup {

		public static String[] PROP_NAMES = { "updatable", "sortNoStr",
				"icon", "nationGroup", "nationName", "countNo", "description" };

		public static String[] PROP_LABELS = { "C", "정렬",
				"Icon", "국가 그룹명", "국가명", "배우수", "설명" };
		public static int[] PROP_WIDTHS = { 40, 100,
				100, 150, 150, 100, 300 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.LEFT };

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * Eighteen columns. Each array line groups entries differently, so count by index rather than
	 * by line. For example, index 4 is entImageLength with label "I", width 30 and center
	 * alignment.
	 */
	public static class Ent {
		public static String[] PROP_NAMES = { "updatable", "workCnt",
				"entNation", "entGubun", "entImageLength",
				"fav",
				"entName", "entNameKor", "entNameJap", "ageStr", "ageDebutStr",
				"birthDate", "height", "bodySize", "cupSize", "debut", "myRate", "entId" };

		/**
		 * The label 데뷔 appears at index 10 (ageDebutStr) and at index 15 (debut). PROP_MAP is
		 * keyed by name, so both entries survive.
		 */
		public static String[] PROP_LABELS = { "C", "보유",
				"국적", "배우구분", "I",
				"관심",
				"이름(대표) ", "이름(한글)", "이름(일어)", "현재", "데뷔",
				"생일", "키", "몸매", "가슴", "데뷔",
				"내 평가", "ID" };
		public static int[] PROP_WIDTHS = { 30, 40,
				80, 90, 30, 40,
				120, 100, 100, 40, 40,
				90, 55, 100, 40, 110,
				50, 50 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER };

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * Nine columns, and each array has 9 entries. Indexes 5 to 7 are left-aligned and all the
	 * others are centered.
	 */
	public static class Category {
		public static String[] PROP_NAMES = { "updatable", "workCnt", "myTagType",
				"categoryGroup", "fav", "categoryName",
				"categoryNameKor", "desc", "myRate" };

		public static String[] PROP_LABELS = { "C", "보유", "MyTag",
				"카테고리 그룹", "관심", "카테고리 명",
				"대체 카테고리 명", "설명", "내평점" };
		public static int[] PROP_WIDTHS = { 30, 50, 70,
				120, 30, 120,
				160, 300, 50 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * Five columns. Columns 3 and 4 hold counts and are right-aligned.
	 */
	public static class CategoryShort {
		public static String[] PROP_NAMES = { "fav", "categoryGroup", "displayName", "workCnt", "total" };

		public static String[] PROP_LABELS = { "관심",
				"카테고리 그룹",
				"카테고리 명", // displayName
				"보유",
				"총작품"
		};
		public static int[] PROP_WIDTHS = { 30, 90, 130, 50, 50 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.RIGHT
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
		/**
		 * Holds positions, not names. Indexes 1 and 4 point to categoryGroup and total. Reordering
		 * PROP_NAMES would silently change which columns these indexes select.
		 */
		public static List<Integer> HIDE_COL_LIST = new ArrayList<>();
		static {
			HIDE_COL_LIST.add(1);
			HIDE_COL_LIST.add(4);
		}
	}

	/**
	 * Three columns, and each array has 3 entries.
	 */
	public static class Studio {
		public static String[] PROP_NAMES = { "mediaGroup", "displayName", "workCnt" };

		public static String[] PROP_LABELS = { "구분", // media-group
				"스튜디오 명", // display-name
				"보유", // working-count
		};
		public static int[] PROP_WIDTHS = { 80, 150, 60 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.RIGHT,
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
		/**
		 * Index 0 is mediaGroup, the 구분 column.
		 */
		public static List<Integer> HIDE_COL_LIST = new ArrayList<>();
		static {
			HIDE_COL_LIST.add(0);
		}
	}

	/**
	 * Nine columns. Index 2, hasCover, has an empty label and a width of 30.
	 */
	public static class Movie {
		public static String[] PROP_NAMES = {
				"mediaGroup",
				"hasFile",
				"hasCover",
				"partNo",
				"releasedDate",
				"title",
				"entName", "maker",
				"category"
		};

		/**
		 * The label array is laid out in lines of a different shape from PROP_NAMES, but the
		 * pairing is still by index. For example, index 7 maker maps to "Studio".
		 */
		public static String[] PROP_LABELS = {
				"구분", "보유",
				"", "Part No",
				"출시일",
				"Title",
				"배우",
				"Studio", "분류"
		};
		public static int[] PROP_WIDTHS = {
				80, 40, // mediaGroup, hasFile
				30, 100, // hasCover, partNo
				95, // releasedDate
				300,
				200, 100,
				200
		};

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * Nineteen columns. The label "C" is used for both index 0 (updatable) and index 2 (cover), so
	 * a header label cannot identify a column. Use PROP_NAMES or the index instead.
	 */
	public static class MovieFile {
		public static String[] PROP_NAMES = {
				"updatable", "thumb", "cover",
				"region", "mediaGroup",
				"fav", "partNo", "title", "entNameDisplay",
				"maker", "categoryDisplay",
				"label", "myTagDisplay",

				"releasedDate",
				"fileName",
				"fileDate", "fileSizeStr",
				"codec", "dirPath" };

		public static String[] PROP_LABELS = {
				"C", "T", "C",
				"국가", "구분",
				"관심", "Part No", "Title", "배우",
				"스튜디오/감독", "분류",
				"라벨", "나의 태그",

				"출시일",
				"파일명",
				"수정일", "크기", "코덱", "폴더 경로" };

		/**
		 * The third line ends with 80, which belongs to index 13 (releasedDate) and not to a tag
		 * column. The last line then covers indexes 14 to 18, from fileName to dirPath.
		 */
		public static int[] PROP_WIDTHS = {
				30, 30, 30,
				50, 65,
				30, 100, 200, 150,
				100, 150,
				100, 100, 80,
				150, 80, 60, 90, 250 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * Twenty-one columns. Compared with MovieFile it adds hasLiveThumb at index 3 and newFileName
	 * at index 16, and it uses entName, category and myTag instead of the Display names. Every
	 * index from 3 onward is therefore shifted: title is index 7 in MovieFile but index 8 here.
	 */
	public static class MovieFile_org {
		public static String[] PROP_NAMES = {
				"updatable", "thumb", "cover", "hasLiveThumb",
				"region", "mediaGroup",
				"fav", "partNo", "title", "entName",
				"maker", "category",
				"label", "myTag",

				"releasedDate",
				"fileName", "newFileName",
				"fileDate", "fileSizeStr",
				"codec", "dirPath" };

		public static String[] PROP_LABELS = {
				"C", "T", "C", "L",
				"국가", "구분",
				"관심", "Part No", "Title", "배우",
				"스튜디오/감독", "분류",
				"라벨", "나의 태그",

				"출시일",
				"파일명", "새파일명",
				"수정일", "크기", "코덱", "폴더 경로" };

		public static int[] PROP_WIDTHS = {
				30, 30, 30, 30,
				50, 65,
				30, 100, 200, 150,
				100, 150,
				100, 100, 80,
				150, 150, 80, 60, 90, 250 };

		/**
		 * Index 7, partNo, is centered here as it is in MovieFile. Because of the extra
		 * hasLiveThumb column, the first left-aligned column here is index 8 rather than 7.
		 */
		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * Six columns, and each array has 6 entries. Only index 2, fileSizeStr, is right-aligned.
	 */
	public static class EpFile {
		public static String[] PROP_NAMES = { "fileName", "partGubun", "fileSizeStr", "title", "releasedDate", "viewDate" };

		public static String[] PROP_LABELS = { "파일명", "파일 구분", "파일크기", "Title", "출시일", "최근 본 날짜" };
		public static int[] PROP_WIDTHS = { 300, 70, 90, 200, 90, 120 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			// This loop fills PROP_MAP the same way as in the other classes, so it yields six
			// entries here.
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * The video cut file list (SimpleFileListPart): six columns per array.
	 */
	public static class SimpleMovieFile {
		public static String[] PROP_NAMES = { "fileName", "fileExt", "codec", "fileSizeStr", "fileDate", "dirPath" };

		public static String[] PROP_LABELS = { "파일명", "확장자", "코덱", "크기", "수정일", "폴더 경로" };
		/**
		 * Index 3, fileSizeStr, is 70 wide and right-aligned, matching the size column in
		 * MovieFileForMerge.
		 */
		public static int[] PROP_WIDTHS = { 300, 50, 90, 70, 130, 250 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}

	/**
	 * The video merge file list (FileVideoInfoPart): eight columns per array. FileVideoInfoPart
	 * groups its rows by column index 7, newFileName, the name the files of one merge share, so
	 * newFileName must stay at index 7.
	 */
	public static class MovieFileForMerge {
		public static String[] PROP_NAMES = { "fileName", "partGubun", "fileExt", "codec", "metaScreenSize",
				"fileSizeStr", "fileDate", "newFileName" };

		/**
		 * The label at index 7, "합칠 파일명", belongs to newFileName. Keep both arrays aligned if
		 * either one changes.
		 */
		public static String[] PROP_LABELS = { "파일명", "파일 구분", "확장자", "코덱", "해상도",
				"크기", "수정일", "합칠 파일명" };
		public static int[] PROP_WIDTHS = { 300, 70, 50, 90, 90, 70, 130, 250 };

		public static final HorizontalAlignmentEnum ALIGNS[] = {
				HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.RIGHT,
				HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.LEFT,
		};

		public static HashMap<String, String> PROP_MAP = new HashMap<String, String>();
		static {
			// This loop yields eight entries. A label added without a matching name would never
			// reach PROP_MAP.
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], PROP_LABELS[i]);
			}
		}
	}
}
