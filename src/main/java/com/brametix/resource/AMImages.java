package com.brametix.resource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The program's image registry. Each constant is an icon under the bundle's <code>icons/</code>
 * folder; {@link #getImage()} gives the shared image (never dispose it), {@link #getDescriptor()} a
 * descriptor for images the caller owns.
 * <p>
 * The static <code>get...Img</code> methods give the small overlay badges the galleries put in the
 * corners of their items (rating stars, CD/season number, file count, work count, screen size).
 * They are drawn once per value, shared, and disposed with the display; they return
 * <code>Image[]</code> because the gallery renderer reads its overlays as arrays.
 */
public enum AMImages {
	Actor("common/actor.png"),
	Actor_None("model/actor_none.png"),
	All_Search_Media("common/all_search_media.png"),
	All_View_Actor_Media("common/all_view_actor_media.png"),
	Backgroud_Board1("background/board1.png"),
	Backgroud_Board2("background/board2.png"),
	Browser_Go("common/browser_go.png"),
	Cart48("common/cart48.png"),
	Category("common/category.png"),
	Category_Group("common/category_group.png"),
	Config("common/config.png"),
	Copy_Text("common/copy_text.png"),
	Cover_Slide("common/cover_slide.png"),
	DB_Search("common/db_search.png"),
	Day("common/day.png"),
	Delete("common/delete.png"),
	Exit("common/exit.png"),
	Fav("common/fav.png"),
	Folder("common/folder.png"),
	Folder_Image("common/folder_image.png"),
	Folder_Open("common/folder_open.png"),
	Has_Movie48("common/has_movie48.png"),
	Image_Blank("common/image_blank.png"),
	Image_Has("common/image_has.png"),
	Movie("media/movie.png"),
	Movie_Cut("media/movie_cut.png"),
	Movie_File("media/movie_file.png"),
	Music_Next("player/next.png"),
	Music_Next_1_B("player/next_1_b.png"),
	Music_Next_1_G("player/next_1_g.png"),
	Music_Pause_1_B("player/pause_1_b.png"),
	Music_Pause_1_G("player/pause_1_g.png"),
	Music_Play_1_B("player/play_1_b.png"),
	Music_Play_1_G("player/play_1_g.png"),
	Music_Prev("player/prev.png"),
	Music_Prev_1_B("player/prev_1_b.png"),
	Music_Prev_1_G("player/prev_1_g.png"),
	Music_Vol_Medium("player/vol_medium.png"),
	Music_Vol_Mute("player/vol_mute.png"),
	MyTag("common/my_tag.png"),
	My_Pc("common/my_pc.png"),
	Nation("common/nation.png"),
	Next("common/next.png"),
	None_Image_Cover("model/none_cover.png"),
	None_Image_Thumb("model/none_thumb.png"),
	Page_Next("common/page_next.png"),
	Page_Prev("common/page_prev.png"),
	PartNo("common/part_no.png"),
	Play_List2("player/play_list2.png"),
	Player32("player/player32.png"),
	Player_Pot("player/player_pot.png"),
	Prev("common/prev.png"),
	Resize_Full("player/resize_full.png"),
	SideBar_Show("player/sidebar_show.png"),
	Speak_Choice1("player/speak_choice1.png"),
	Speak_Choice2("player/speak_choice2.png"),
	StarYellow_High("common/star_yellow_high.png"),
	Studio("common/studio.png"),
	Subtitle("media/subtitle.png"),
	Subtitle_CanSync("media/subtitle_cansync.png"),
	Subtitle_Choice1("player/subtitle_choice1.png"),
	Subtitle_Choice2("player/subtitle_choice2.png"),
	Sync_ImageThumb("sync/image_thumb.png"),
	Sync_MediaInfo("sync/media_info.png"),
	Sync_MovieThumb("sync/movie_thumb.png"),
	Tag("common/tag.png"),
	Thumb_Make_24("media/thumb_make_24.png"),
	Timeline("media/timeline.png"),
	Timeline_Make_24("media/timeline_make_24.png"),
	Web_Icon("common/web.png"),
	Window_Link("common/window_link.png"),
	Woman("common/woman.png"),
	;

	/** Folder of the file-type icons: ext/&lt;lower-case extension&gt;.png. */
	private static final String EXT_DIR = "ext/";

	/** Key colour of the drawn badges; it becomes their transparent pixel. */
	private static final RGB KEY = new RGB(255, 0, 255);
	private static final RGB STAR_MY = new RGB(255, 196, 0);
	private static final RGB STAR_NET = new RGB(90, 170, 255);
	private static final RGB BADGE_BACK = new RGB(30, 30, 30);
	private static final RGB BADGE_FORE = new RGB(255, 255, 255);
	private static final RGB BADGE_HIGHLIGHT = new RGB(200, 60, 20);
	private static final RGB SCREEN_BACK = new RGB(20, 90, 160);

	/** Drawn badges by key, e.g. "cd:2"; disposed with the display. */
	private static final Map<String, Image> badges = new HashMap<>();
	/** File-type icons by extension; a missing icon is stored as null. */
	private static final Map<String, String> extPaths = new HashMap<>();

	private final String path;

	AMImages(String path) {
		this.path = path;
	}

	/** The icon's path under icons/. */
	public String getPath() {
		return path;
	}

	/** A new descriptor; images made from it belong to the caller. */
	public ImageDescriptor getDescriptor() {
		return IconLocator.getDescriptor(path);
	}

	/** The shared image; it must not be disposed. */
	public Image getImage() {
		return IconLocator.getImage(path);
	}

	/**
	 * The icon of a file type, e.g. "mkv" or ".MKV"; null when there is no icon for it, so the
	 * caller can fall back to its own.
	 */
	public static Image getFileExtIcon(String ext) {
		if(ext == null) {
			return null;
		}
		String key = ext.trim().toLowerCase(Locale.ROOT);
		if(key.startsWith(".")) {
			key = key.substring(1);
		}
		if(key.isEmpty()) {
			return null;
		}
		String iconPath;
		synchronized (extPaths) {
			if(extPaths.containsKey(key)) {
				iconPath = extPaths.get(key);
			} else {
				iconPath = EXT_DIR + key + ".png";
				if(!IconLocator.exists(iconPath)) {
					iconPath = null;
				}
				extPaths.put(key, iconPath);
			}
		}
		return iconPath == null ? null : IconLocator.getImage(iconPath);
	}

	/**
	 * My rating as a row of stars (at most 5); null for a rate of 0 or less, which leaves the
	 * corner empty.
	 */
	public static Image[] getMyStarImg(int rate) {
		if(rate <= 0) {
			return null;
		}
		int stars = Math.min(rate, 5);
		return new Image[] { badge("mystar:" + stars, () -> drawStars(stars, STAR_MY)) };
	}

	/**
	 * The rating from the web (a 0–10 score such as 7.8) as a star and the score; null for 0 or
	 * less.
	 */
	public static Image[] getNetStarImg(double rate) {
		if(rate <= 0) {
			return null;
		}
		String text = (rate == Math.rint(rate)) ? String.valueOf((long) rate) : String.format(Locale.ROOT, "%.1f", rate);
		return new Image[] { badge("netstar:" + text, () -> drawStarText(text, STAR_NET)) };
	}

	/** The CD (or season) number as a round badge. */
	public static Image[] getCDImg(int no) {
		String text = String.valueOf(no);
		return new Image[] { badge("cd:" + text, () -> drawRound(text, BADGE_BACK, BADGE_FORE)) };
	}

	/** The number of files in a group as a badge; highlighted in an accent colour when asked. */
	public static Image[] getFileCntImg(int count, boolean highlight) {
		String text = count + " files";
		RGB back = highlight ? BADGE_HIGHLIGHT : BADGE_BACK;
		return new Image[] { badge("filecnt:" + highlight + ":" + count, () -> drawBox(text, back, BADGE_FORE)) };
	}

	/** The number of works of an actor, category or studio as a badge. */
	public static Image[] getWorkCntImage(int count) {
		String text = String.valueOf(Math.max(count, 0));
		return new Image[] { badge("workcnt:" + text, () -> drawBox(text, BADGE_BACK, BADGE_FORE)) };
	}

	/**
	 * The screen class of a video from its codec text ("1920x1080,h264,aac": size first): 4K from
	 * 2160 lines, FHD from 1080, HD from 720, SD below. Null when the size can't be read.
	 */
	public static Image[] getScreenImg(String codec) {
		String label = screenLabel(codec);
		if(label == null) {
			return null;
		}
		return new Image[] { badge("screen:" + label, () -> drawBox(label, SCREEN_BACK, BADGE_FORE)) };
	}

	/** "4K", "FHD", "HD", "SD" or null; see {@link #getScreenImg(String)}. */
	static String screenLabel(String codec) {
		if(codec == null) {
			return null;
		}
		String size = codec.split(",", -1)[0].trim().toLowerCase(Locale.ROOT);
		int x = size.indexOf('x');
		if(x <= 0) {
			return null;
		}
		int width;
		int height;
		try {
			width = Integer.parseInt(size.substring(0, x).trim());
			height = Integer.parseInt(size.substring(x + 1).trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if(width <= 0 || height <= 0) {
			return null;
		}
		// A portrait video is classed by its shorter side as well.
		int lines = Math.min(width, height);
		if(lines >= 2160) return "4K";
		if(lines >= 1080) return "FHD";
		if(lines >= 720) return "HD";
		return "SD";
	}

	/* ---------------------------------------------------------------- drawn badges */

	private interface Painter {
		Image paint();
	}

	private static Image badge(String key, Painter painter) {
		synchronized (badges) {
			Image image = badges.get(key);
			if(image == null || image.isDisposed()) {
				if(badges.isEmpty()) {
					IconLocator.getDisplay().disposeExec(AMImages::disposeBadges);
				}
				image = painter.paint();
				badges.put(key, image);
			}
			return image;
		}
	}

	private static void disposeBadges() {
		synchronized (badges) {
			for(Image image : badges.values()) {
				if(!image.isDisposed()) {
					image.dispose();
				}
			}
			badges.clear();
		}
	}

	/** Draws on a canvas filled with the key colour and turns that colour transparent. */
	private interface Drawing {
		void draw(GC gc, Display display);
	}

	private static Image draw(int width, int height, Drawing drawing) {
		Display display = IconLocator.getDisplay();
		Image canvas = new Image(display, width, height);
		GC gc = new GC(canvas);
		try {
			gc.setAntialias(SWT.OFF);
			gc.setTextAntialias(SWT.OFF);
			Color key = new Color(display, KEY);
			gc.setBackground(key);
			gc.fillRectangle(0, 0, width, height);
			drawing.draw(gc, display);
		} finally {
			gc.dispose();
		}
		ImageData data = canvas.getImageData();
		canvas.dispose();
		try {
			data.transparentPixel = data.palette.getPixel(KEY);
		} catch (IllegalArgumentException e) {
			// An indexed palette without the key colour: the badge stays opaque.
		}
		return new Image(display, data);
	}

	private static Font smallBold(Display display) {
		FontData[] fd = display.getSystemFont().getFontData();
		for(FontData d : fd) {
			d.setHeight(Math.max(7, d.getHeight() - 1));
			d.setStyle(SWT.BOLD);
		}
		return new Font(display, fd);
	}

	private static Point textSize(String text) {
		Display display = IconLocator.getDisplay();
		Image probe = new Image(display, 1, 1);
		GC gc = new GC(probe);
		Font font = smallBold(display);
		try {
			gc.setFont(font);
			return gc.textExtent(text);
		} finally {
			gc.dispose();
			font.dispose();
			probe.dispose();
		}
	}

	private static Image drawBox(String text, RGB back, RGB fore) {
		Point ts = textSize(text);
		int w = ts.x + 8;
		int h = ts.y + 2;
		return draw(w, h, (gc, display) -> {
			Font font = smallBold(display);
			try {
				gc.setBackground(new Color(display, back));
				gc.fillRoundRectangle(0, 0, w, h, 6, 6);
				gc.setForeground(new Color(display, fore));
				gc.setFont(font);
				gc.drawText(text, 4, 1, true);
			} finally {
				font.dispose();
			}
		});
	}

	private static Image drawRound(String text, RGB back, RGB fore) {
		Point ts = textSize(text);
		int d = Math.max(ts.x, ts.y) + 4;
		return draw(d, d, (gc, display) -> {
			Font font = smallBold(display);
			try {
				gc.setBackground(new Color(display, back));
				gc.fillOval(0, 0, d, d);
				gc.setForeground(new Color(display, fore));
				gc.setFont(font);
				gc.drawText(text, (d - ts.x) / 2, (d - ts.y) / 2, true);
			} finally {
				font.dispose();
			}
		});
	}

	private static final int STAR = 12;

	private static Image drawStars(int count, RGB color) {
		return draw(count * STAR + 1, STAR + 1, (gc, display) -> {
			gc.setBackground(new Color(display, color));
			gc.setForeground(new Color(display, BADGE_BACK));
			for(int i = 0; i < count; i++) {
				int[] star = star(i * STAR, 0, STAR);
				gc.fillPolygon(star);
				gc.drawPolygon(star);
			}
		});
	}

	private static Image drawStarText(String text, RGB color) {
		Point ts = textSize(text);
		int h = Math.max(STAR, ts.y) + 2;
		int w = STAR + ts.x + 8;
		return draw(w, h, (gc, display) -> {
			Font font = smallBold(display);
			try {
				gc.setBackground(new Color(display, BADGE_BACK));
				gc.fillRoundRectangle(0, 0, w, h, 6, 6);
				gc.setBackground(new Color(display, color));
				gc.fillPolygon(star(2, (h - STAR) / 2, STAR));
				gc.setForeground(new Color(display, BADGE_FORE));
				gc.setFont(font);
				gc.drawText(text, STAR + 5, (h - ts.y) / 2, true);
			} finally {
				font.dispose();
			}
		});
	}

	/** A five-pointed star inside the square (x, y, size). */
	private static int[] star(int x, int y, int size) {
		int[] points = new int[20];
		double cx = x + size / 2.0;
		double cy = y + size / 2.0;
		double outer = size / 2.0;
		double inner = outer * 0.45;
		for(int i = 0; i < 10; i++) {
			double r = (i % 2 == 0) ? outer : inner;
			double a = -Math.PI / 2 + i * Math.PI / 5;
			points[i * 2] = (int) Math.round(cx + r * Math.cos(a));
			points[i * 2 + 1] = (int) Math.round(cy + r * Math.sin(a));
		}
		return points;
	}
}
