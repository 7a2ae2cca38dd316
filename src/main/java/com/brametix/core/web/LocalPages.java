/*
 * Builds the HTML text of the local pages and serves the image bytes and clip files those pages
 * link back to. page picks one builder by path; each builder reads entities from the databases or
 * from lists held in ParamContext, keeps the list it shows under a numeric id, and writes that id
 * with an element index into image addresses and click payloads. A later "/image" or "/clip"
 * request, or the program receiving a click, then finds the same element again through element.
 * Every page starts with head, which adds the shared style and the call and pick script, and ends
 * with tail; entity text goes through esc in markup, js in script literals and enc in query
 * strings.
 */
package com.brametix.core.web;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.SearchEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.rule.PartNoCleaner;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.sort.type.SortType;
import com.brametix.util.ImageUtil;
import com.brametix.util.PatternUtil;
import com.brametix.web.servlet.entity.ImageEntity;
import com.brametix.web.util.ParamContext;
import com.brametix.web.util.ParamUtils;
import com.brametix.ws.daum.DaumTVService;
import com.brametix.ws.imdb.IMDBAutoComplete;
import com.brametix.ws.naver.movie.NaverMovieAutoComplete;
import com.brametix.ws.util.KeywordGenerator;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The HTML of the local pages {@link WebBridge} serves. Pages are plain HTML with a little
 * script; images come from "/image" (bytes the entities hold) and preview clips from "/clip"
 * (files in the data folder). A page reports a click to the program through
 * {@code callSWTScript(type, payload)}, which the hosting SWT browser defines (see
 * ScriptFunctionType); in any other browser the clicks do nothing.
 */
class LocalPages {

	/**
	 * Rows per table page: the catalogue branch turns page 3 into offset 200 and count 100, and
	 * the pager divides the total by this size.
	 */
	static final int TABLE_PAGE_SIZE = 100;
	/**
	 * At most this many timeline frames of one file are offered on the actor image page.
	 */
	private static final int ACTOR_FRAME_MAX = 30;
	/**
	 * At most this many of the actor's own files are looked at on the actor image page.
	 */
	private static final int ACTOR_FILE_MAX = 12;

	private LocalPages() {
	}

	/** The page for path, null when there is none. */
	static String page(String path, Map<String, String> q) {
		// The path must match exactly, so a trailing slash or an unknown path falls to the default
		// and gives null; a null path throws, as a switch on a null String does.
		switch(path) {
		case "/live": return live(q);
		case "/timeline": return timeline(q);
		case "/table": return table(q);
		case "/slide": return slide(q);
		case "/sync": return sync(q);
		case "/actorimage": return actorImage(q);
		case "/vlc": return vlc();
		case "/imagesearch": return imageSearch(q);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- images and clips

	/**
	 * Image bytes: "key" names an ImageEntity in ParamContext, "kept" a kept byte[], "list" and
	 * "i" an element of a kept list (a file's thumbnail, else its cover; kind=cover for the cover
	 * first; a title's cover; a timeline frame).
	 */
	static byte[] image(Map<String, String> q) {
		// The parameters are tried in a fixed order: "key" wins over "kept", and "kept" over the
		// "list" and "i" pair.
		ParamContext ctx = ParamContext.getInstance();
		if(q.containsKey("key")) {
			Object v = ctx.getParam(q.get("key"));
			return v instanceof ImageEntity ? ((ImageEntity) v).getImgData() : null;
		}
		if(q.containsKey("kept")) {
			// A "kept" value that is not a number reads as 0 through num, so id 0 is looked up.
			Object v = ctx.getKept(num(q, "kept"));
			return v instanceof byte[] ? (byte[]) v : null;
		}
		Object o = element(q);
		if(o instanceof MovieFileEntity) {
			MovieFileEntity f = (MovieFileEntity) o;
			// first takes its first array only when it is non-empty: with a null thumbnail and a
			// stored cover the cover comes back, and kind=cover reverses the order.
			return "cover".equals(q.get("kind")) ? first(f.getCover(), f.getThumb()) : first(f.getThumb(), f.getCover());
		}
		if(o instanceof MovieEntity) {
			return ((MovieEntity) o).getCover();
		}
		if(o instanceof TimelineEntity) {
			return ((TimelineEntity) o).getThumbImage();
		}
		return null;
	}

	/** The preview clip of the file at list/i, null when it has none. */
	static File clip(Map<String, String> q) {
		Object o = element(q);
		// A file is returned only when hasLiveThumb confirms the clip, so the page's video address
		// answers null for a file without one.
		if(o instanceof MovieFileEntity && AppDirDescriptor.getInstance().hasLiveThumb((MovieFileEntity) o)) {
			return new File(AppDirDescriptor.getInstance().getMovieThumbFilePath((MovieFileEntity) o));
		}
		return null;
	}

	private static Object element(Map<String, String> q) {
		// Both "list" and "i" go through num, so a missing value reads as 0.
		Object v = ParamContext.getInstance().getKept(num(q, "list"));
		int i = (int) num(q, "i");
		// The bounds check turns a negative or too large index into null instead of an exception.
		if(v instanceof List && i >= 0 && i < ((List<?>) v).size()) {
			return ((List<?>) v).get(i);
		}
		return null;
	}

	// ---------------------------------------------------------------- live view

	/** The files of a kept list as cards: the preview clip when there is one, else the image. */
	static String live(Map<String, String> q) {
		// id names a list kept earlier; every card reuses it with the card's index, so image and
		// clip resolve the same file later.
		long id = num(q, "id");
		List<MovieFileEntity> files = ParamContext.getInstance().getKeptList(id, MovieFileEntity.class);
		StringBuilder sb = head("Live view");
		sb.append("<div class=bar>").append(files.size()).append(" files</div><div class=grid>");
		for(int i = 0; i < files.size(); i++) {
			MovieFileEntity f = files.get(i);
			String src = "/image?list=" + id + "&i=" + i;
			// Same test as image: a thumbnail or a cover present decides between an image and the
			// extension placeholder.
			boolean hasImage = f.getThumb() != null || f.getCover() != null;
			// The click payload is "list|index", for example "7|3" for the fourth file of kept
			// list 7; pick marks the card and reports SelectEntity.
			sb.append("<div class=card onclick=\"pick(this,'SelectEntity','").append(id).append('|').append(i).append("')\">");
			if(AppDirDescriptor.getInstance().hasLiveThumb(f)) {
				sb.append("<video src=\"/clip?list=").append(id).append("&i=").append(i).append('"');
				// The poster shows the file's image until the clip has loaded.
				if(hasImage) sb.append(" poster=\"").append(src).append('"');
				sb.append(" autoplay muted loop playsinline></video>");
			} else if(hasImage) {
				sb.append("<img src=\"").append(src).append("\" loading=lazy>");
			} else {
				// Without any image the extension stands in, upper-cased: "mp4" shows as "MP4".
				sb.append("<div class=noimg>").append(esc(nvl(f.getFileExt()).toUpperCase())).append("</div>");
			}
			sb.append("<div class=cap>").append(esc(f.getFileName())).append("</div>");
			// join drops blank parts, so part number "ABC-1", no title and size "1.2 GB" give
			// "ABC-1 · 1.2 GB".
			sb.append("<div class=sub>").append(esc(join(" · ", f.getPartNo(), f.getTitle(), f.getFileSizeStr()))).append("</div>");
			sb.append("</div>");
		}
		sb.append("</div>");
		return tail(sb);
	}

	// ---------------------------------------------------------------- timeline view

	/** Each file of the entity with its timeline frames; a frame click seeks the preview. */
	static String timeline(Map<String, String> q) {
		// pId is parsed by num and handed to ParamUtils; a missing pId asks for entity 0.
		AMEntity entity = ParamUtils.getParamEntity(num(q, "pId"));
		String mediaType = nvl(q.get("mediaType"));
		// Only the literal "false" turns the filter off; a missing or other value keeps files
		// without a timeline out.
		boolean only = !"false".equals(q.get("only"));
		StringBuilder sb = head("Timeline");
		if(entity == null) {
			sb.append("<p class=note>Nothing selected.</p>");
			return tail(sb);
		}
		List<MovieFileEntity> shown = new ArrayList<>();
		List<TimelineEntity> frames = new ArrayList<>();
		// For the file at shown index i, ranges holds [start, end) into frames: files with 3, 0
		// and 2 frames give [0,3], [3,3] and [3,5].
		List<int[]> ranges = new ArrayList<>();
		int without = 0;
		for(MovieFileEntity f : files(mediaType, entity)) {
			List<TimelineEntity> tl = TimelineService.getInstance().search(f);
			if(tl == null) tl = new ArrayList<>();
			if(tl.isEmpty()) {
				// Files without frames are counted whether or not they are skipped; the count is
				// only printed while the filter is on.
				without++;
				if(only) continue;
			}
			shown.add(f);
			ranges.add(new int[] { frames.size(), frames.size() + tl.size() });
			frames.addAll(tl);
		}
		// Both lists are kept so the frame images ("/image?list=tid&i=j") and the click payloads
		// ("fid|i") resolve after the page is sent; each build keeps two new lists.
		long fid = ParamContext.getInstance().keep(shown);
		long tid = ParamContext.getInstance().keep(frames);
		sb.append("<div class=bar>").append(esc(entity.getDisplayName())).append(" · ").append(shown.size()).append(" files");
		if(only && without > 0) {
			sb.append(" · ").append(without).append(" files without a timeline are not listed");
		}
		sb.append("</div>");
		for(int i = 0; i < shown.size(); i++) {
			MovieFileEntity f = shown.get(i);
			sb.append("<h2 onclick=\"pick(this,'SelectEntity','").append(fid).append('|').append(i).append("')\">")
					.append(esc(f.getFileName())).append("</h2><div class=strip>");
			int[] r = ranges.get(i);
			// An empty range can only reach here when the filter is off.
			if(r[0] == r[1]) {
				sb.append("<span class=note>No timeline yet.</span>");
			}
			for(int j = r[0]; j < r[1]; j++) {
				TimelineEntity t = frames.get(j);
				// The timeline payload is "files list|file index|frame time", so the program can
				// seek that file to the frame.
				sb.append("<figure onclick=\"pick(this,'SelectTimeline','").append(fid).append('|').append(i).append('|')
						.append(t.getThumbTime()).append("')\"><img src=\"/image?list=").append(tid).append("&i=").append(j)
						.append("\" loading=lazy><figcaption>").append(esc(t.getThumbTimeStr())).append("</figcaption></figure>");
			}
			sb.append("</div>");
		}
		return tail(sb);
	}

	/** The user's files of the entity (a single file stands for itself). */
	private static List<MovieFileEntity> files(String mediaType, AMEntity entity) {
		List<MovieFileEntity> list = new ArrayList<>();
		// A single file gives a one-element list without asking the database.
		if(entity instanceof MovieFileEntity) {
			list.add((MovieFileEntity) entity);
			return list;
		}
		// Any other entity is looked up with page and size -1 and sorted by file name; a null page
		// or list leaves the result empty.
		PageInfo<MovieFileEntity> page = AMDB.getMovieFileDB().getMovieFileList(mediaType, entity, -1, -1, SortType.FileName);
		if(page != null && page.getList() != null) {
			list.addAll(page.getList());
		}
		return list;
	}

	// ---------------------------------------------------------------- web table

	/**
	 * A page of the entity's titles as a table: dbType MediaDB lists the catalogue (titles the
	 * user has a file of are marked), AMDB the user's files (a row click selects the file).
	 */
	static String table(Map<String, String> q) {
		AMEntity entity = ParamUtils.getParamEntity(num(q, "pId"));
		String mediaType = nvl(q.get("mediaType"));
		String dbType = nvl(q.get("dbType"));
		// The page is never below 1: a missing value or "0" gives page 1.
		int page = Math.max(1, (int) num(q, "page"));
		StringBuilder sb = head("Table");
		if(entity == null) {
			sb.append("<p class=note>Nothing selected.</p>");
			return tail(sb);
		}
		long total;
		// Only the exact name of the MediaDB type chooses the catalogue; anything else, the empty
		// string included, lists the user's files.
		if(IDBConnection.DBType.MediaDB.name().equals(dbType)) {
			List<MovieEntity> list = AMDB.getMediaDB().getMovieListByEntity(entity, (page - 1) * TABLE_PAGE_SIZE, TABLE_PAGE_SIZE);
			if(list == null) list = new ArrayList<>();
			total = AMDB.getMediaDB().getMovieListCntByEntity(entity);
			// The user's part numbers are upper-cased so that a file "abc-001" marks the title
			// "ABC-001" as owned.
			Set<String> owned = new HashSet<>();
			PageInfo<MovieFileEntity> mine = AMDB.getMovieFileDB().getMovieFileList(mediaType, entity);
			if(mine != null && mine.getList() != null) {
				for(MovieFileEntity f : mine.getList()) owned.add(nvl(f.getPartNo()).toUpperCase());
			}
			long lid = ParamContext.getInstance().keep(list);
			bar(sb, entity, total, "titles");
			sb.append("<table><tr><th></th><th>Part no.</th><th>Title</th><th>Actors</th><th>Maker</th><th>Label</th>"
					+ "<th>Released</th><th>Min.</th><th>Mine</th></tr>");
			for(int i = 0; i < list.size(); i++) {
				MovieEntity m = list.get(i);
				sb.append("<tr><td>").append(coverImg(lid, i, m)).append("</td><td>").append(esc(m.getPartNo()))
						.append("</td><td>").append(esc(m.getTitle())).append("</td><td>")
						.append(esc(String.join(", ", m.getEntNameList()))).append("</td><td>").append(esc(m.getMaker()))
						.append("</td><td>").append(esc(m.getLabel())).append("</td><td>").append(esc(m.getReleasedDate()))
						.append("</td><td>").append(m.getVideoLength() > 0 ? String.valueOf(m.getVideoLength() / 60) : "")
						.append("</td><td>").append(owned.contains(nvl(m.getPartNo()).toUpperCase()) ? "&#9679;" : "")
						.append("</td></tr>");
			}
		} else {
			// Unlike the catalogue branch, this call takes the page number itself, not an offset.
			PageInfo<MovieFileEntity> p = AMDB.getMovieFileDB().getMovieFileList(mediaType, entity, page, TABLE_PAGE_SIZE, SortType.FileName);
			List<MovieFileEntity> list = p == null || p.getList() == null ? new ArrayList<>() : p.getList();
			// The total comes from PageInfo, so the pager counts all matching files, not only this
			// page; a null result counts 0.
			total = p == null ? 0 : p.getTotal();
			long lid = ParamContext.getInstance().keep(list);
			bar(sb, entity, total, "files");
			sb.append("<table><tr><th></th><th>File</th><th>Part no.</th><th>Title</th><th>Actors</th><th>Size</th></tr>");
			for(int i = 0; i < list.size(); i++) {
				MovieFileEntity f = list.get(i);
				// A row click reports the file as "list|index", the same payload as a live card.
				sb.append("<tr onclick=\"pick(this,'SelectEntity','").append(lid).append('|').append(i).append("')\"><td>");
				if(f.getThumb() != null || f.getCover() != null) {
					sb.append("<img class=thumb src=\"/image?list=").append(lid).append("&i=").append(i).append("\" loading=lazy>");
				}
				sb.append("</td><td>").append(esc(f.getFileName())).append("</td><td>").append(esc(f.getPartNo()))
						.append("</td><td>").append(esc(f.getTitle())).append("</td><td>")
						.append(esc(String.join(", ", f.getEntNameList()))).append("</td><td>").append(esc(f.getFileSizeStr()))
						.append("</td></tr>");
			}
		}
		sb.append("</table>");
		// Rounds up: a total of 250 gives (250 + 99) / 100 = 3 pages; a total of 0 still shows
		// page 1 of 1.
		long pages = Math.max(1, (total + TABLE_PAGE_SIZE - 1) / TABLE_PAGE_SIZE);
		sb.append("<div class=pager>");
		// The links repeat the query with mediaType and dbType URL-encoded and pId as parsed,
		// changing only the page number.
		String base = "/table?mediaType=" + enc(mediaType) + "&pId=" + num(q, "pId") + "&dbType=" + enc(dbType) + "&page=";
		// "previous" appears only past page 1 and "next" only before the last page, so a page
		// number past the end shows neither next.
		if(page > 1) sb.append("<a href=\"").append(base).append(page - 1).append("\">&laquo; previous</a> ");
		sb.append("page ").append(page).append(" / ").append(pages);
		if(page < pages) sb.append(" <a href=\"").append(base).append(page + 1).append("\">next &raquo;</a>");
		sb.append("</div>");
		return tail(sb);
	}

	private static void bar(StringBuilder sb, AMEntity entity, long total, String what) {
		sb.append("<div class=bar>").append(esc(entity.getDisplayName())).append(" · ").append(total).append(' ').append(what).append("</div>");
	}

	private static String coverImg(long lid, int i, MovieEntity m) {
		// Stored cover bytes are preferred, served through image's title case; a cover address is
		// the fallback.
		if(m.getCover() != null) {
			return "<img class=thumb src=\"/image?list=" + lid + "&i=" + i + "\" loading=lazy>";
		}
		if(notEmpty(m.getCoverUrl())) {
			// A remote cover that fails to load removes its own image element, leaving the cell
			// empty.
			return "<img class=thumb src=\"" + esc(m.getCoverUrl()) + "\" loading=lazy onerror=\"this.remove()\">";
		}
		return "";
	}

	// ---------------------------------------------------------------- cover slide

	/**
	 * Full-screen slide of the covers of a kept list (files: cover, else thumbnail; titles:
	 * cover bytes, else cover address). Arrows and space step, Escape closes through the
	 * hosting dialog's closeSlide function.
	 */
	static String slide(Map<String, String> q) {
		long id = num(q, "id");
		Object v = ParamContext.getInstance().getKept(id);
		// Anything held under the id that is not a list shows the "No covers" text.
		List<?> list = v instanceof List ? (List<?>) v : new ArrayList<>();
		StringBuilder items = new StringBuilder("[");
		for(int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			String src = null;
			String cap = "";
			if(o instanceof MovieFileEntity) {
				MovieFileEntity f = (MovieFileEntity) o;
				// kind=cover makes image put the cover before the thumbnail for this slide.
				if(f.getCover() != null || f.getThumb() != null) src = "/image?list=" + id + "&i=" + i + "&kind=cover";
				cap = join(" · ", f.getPartNo(), f.getTitle(), f.getFileName());
			} else if(o instanceof MovieEntity) {
				MovieEntity m = (MovieEntity) o;
				if(m.getCover() != null) src = "/image?list=" + id + "&i=" + i;
				else if(notEmpty(m.getCoverUrl())) src = m.getCoverUrl();
				cap = join(" · ", m.getPartNo(), m.getTitle());
			}
			// Elements without a picture are skipped, so slide positions need not match list
			// indexes and the count shown is that of the kept items.
			if(src == null) continue;
			if(items.length() > 1) items.append(',');
			// Each item is a two-element script array [address, caption], both written through js.
			items.append('[').append(js(src)).append(',').append(js(cap)).append(']');
		}
		items.append(']');
		StringBuilder sb = head("Cover slide");
		sb.append("<style>body{margin:0;overflow:hidden;background:#000}#im{position:fixed;inset:0;width:100%;height:100%;"
				+ "object-fit:contain}#cap{position:fixed;left:0;right:0;bottom:0;padding:8px 16px;background:rgba(0,0,0,.55);"
				+ "font-size:18px}#none{padding:40px}</style>");
		// show wraps at with (at + length) % length, so ArrowLeft from the first item goes to the
		// last; the timer advances every 4000 ms, and each key or click restarts it so a manual
		// step gets a full interval. Escape calls closeSlide when the host defines it, else
		// window.close.
		sb.append("<img id=im><div id=cap></div><script>var items=").append(items).append(";var at=0,timer=null;"
				+ "function close_(){if(window.closeSlide){closeSlide();}else{window.close();}}"
				+ "function show(){if(!items.length){document.body.innerHTML='<div id=none>No covers to show. Esc closes.</div>';return;}"
				+ "at=(at+items.length)%items.length;document.getElementById('im').src=items[at][0];"
				+ "document.getElementById('cap').textContent=(at+1)+' / '+items.length+'  '+items[at][1];}"
				+ "function restart(){if(timer)clearInterval(timer);timer=setInterval(function(){at++;show();},4000);}"
				+ "document.onkeydown=function(e){if(e.key=='Escape'){close_();}else if(e.key=='ArrowLeft'){at--;show();restart();}"
				+ "else if(e.key=='ArrowRight'||e.key==' '){at++;show();restart();}};"
				+ "document.onclick=function(){at++;show();restart();};show();restart();</script>");
		return tail(sb);
	}

	// ---------------------------------------------------------------- sync search

	/**
	 * Searches the web catalogues for one file and lists the hits; the hits become
	 * ParamContext's title list, and a hit's button reports its index as "Sync".
	 */
	static String sync(Map<String, String> q) {
		String mediaType = nvl(q.get("mediaType"));
		List<MovieFileEntity> files = ParamContext.getInstance().getKeptList(num(q, "list"), MovieFileEntity.class);
		String filePath = nvl(q.get("filePath"));
		// The first kept file names the search; with none, the last segment of filePath does.
		String fileName = files.isEmpty() ? new File(filePath).getName() : files.get(0).getFileName();
		// A keyword in the query, even an empty one, replaces the derived one; an empty keyword
		// finds nothing, since search returns at once.
		String keyword = q.containsKey("keyword") ? q.get("keyword").trim() : defaultKeyword(mediaType, files, fileName);
		List<MovieEntity> hits = search(mediaType, keyword);
		// The hits replace ParamContext's title list, and a hit's button reports its index into
		// that list, so each new search changes what the indexes mean.
		ParamContext.getInstance().setMovieList(hits);

		StringBuilder sb = head("Sync");
		// The form sends mediaType, list and filePath back with the new keyword, so a new search
		// stays on the same file.
		sb.append("<form class=bar action=\"/sync\" method=get>").append(esc(fileName)).append(" &nbsp; ")
				.append("<input type=hidden name=mediaType value=\"").append(esc(mediaType)).append("\">")
				.append("<input type=hidden name=list value=\"").append(num(q, "list")).append("\">")
				.append("<input type=hidden name=filePath value=\"").append(esc(filePath)).append("\">")
				.append("<input name=keyword size=40 value=\"").append(esc(keyword)).append("\"> <button>Search</button></form>");
		if(hits.isEmpty()) {
			sb.append("<p class=note>No title found for \"").append(esc(keyword)).append("\".</p>");
		}
		for(int i = 0; i < hits.size(); i++) {
			MovieEntity m = hits.get(i);
			sb.append("<div class=hit>");
			if(notEmpty(m.getCoverUrl())) {
				sb.append("<img class=thumb src=\"").append(esc(m.getCoverUrl())).append("\" onerror=\"this.remove()\">");
			}
			sb.append("<div><b>").append(esc(m.getTitle())).append("</b> <span class=sub>")
					.append(esc(join(" · ", m.getPartNo(), m.getReleasedDate(), m.getRegion(), m.getMaker(), m.getDirector())))
					.append("</span><div class=sub>").append(esc(String.join(", ", m.getEntNameList()))).append("</div><div>")
					.append(esc(m.getDesc())).append("</div><button onclick=\"call('Sync','").append(i)
					.append("')\">Sync with this title</button></div></div>");
		}
		return tail(sb);
	}

	private static String defaultKeyword(String mediaType, List<MovieFileEntity> files, String fileName) {
		String keyword = "";
		// The media type is compared as an exact string; anything but "Adult" and "TV" takes the
		// movie cleanup.
		if("Adult".equals(mediaType)) {
			String full = files.isEmpty() ? fileName : files.get(0).getFileFullName();
			keyword = PartNoManager.getInstance().getAdultPartNo(full);
		} else if("TV".equals(mediaType)) {
			keyword = KeywordGenerator.getKeywordForTV(fileName);
		} else {
			keyword = PartNoCleaner.cleanTitleForMovie(fileName);
		}
		// A blank derived keyword falls back to the file name.
		return notEmpty(keyword) ? keyword : nvl(fileName);
	}

	/** Movie: both movie catalogues (the English one only for keywords without Hangul); TV: the TV catalogue; Adult: the local catalogue. */
	static List<MovieEntity> search(String mediaType, String keyword) {
		List<MovieEntity> hits = new ArrayList<>();
		// A blank keyword returns an empty list without calling any service.
		if(!notEmpty(keyword)) {
			return hits;
		}
		if("TV".equals(mediaType)) {
			hits.addAll(DaumTVService.searchTV(keyword));
		} else if("Adult".equals(mediaType)) {
			SearchEntity s = new SearchEntity();
			s.setOr(true);
			s.setMyFile(false);
			// The keyword is wrapped in "%" on both sides for the part number and the title, with
			// setOr so either field may match and setMyFile(false).
			s.addSearch("partNo", "%" + keyword + "%");
			s.addSearch("title", "%" + keyword + "%");
			// Offset 0 and count 50, the same argument order as the table's catalogue page.
			List<MovieEntity> list = AMDB.getMediaDB().getMovieListByEntity(s, 0, 50);
			if(list != null) hits.addAll(list);
		} else {
			hits.addAll(NaverMovieAutoComplete.getAutoComplete(keyword));
			// The second movie catalogue is asked only when the keyword holds no Hangul.
			if(!PatternUtil.isIncludeHangul(keyword)) {
				hits.addAll(IMDBAutoComplete.getAutoComplete(keyword));
			}
		}
		return hits;
	}

	// ---------------------------------------------------------------- actor image

	/**
	 * Images to take an actor's photo from: the picked file (ParamContext's image), then by
	 * urlType the file's cover, thumbnail and timeline frames (file), the image at the address
	 * (url) or the actor's current photo and the images of the actor's files (none). The user
	 * takes a whole image or drags a rectangle over it and takes that.
	 */
	static String actorImage(Map<String, String> q) {
		ParamContext ctx = ParamContext.getInstance();
		List<ImageEntity> images = new ArrayList<>();
		// The picked image comes first; add drops null or empty data, so a missing one adds
		// nothing.
		add(images, ctx.getImageData(), "Picked file");
		String url = nvl(q.get("url"));
		String urlType = nvl(q.get("urlType"));
		if("file".equals(urlType) && notEmpty(url)) {
			// For urlType "file" the url value is the argument to getMovieFile.
			MovieFileEntity f = AMDB.getMovieFileDB().getMovieFile(url);
			if(f != null) {
				add(images, f.getCover(), "Cover");
				add(images, f.getThumb(), "Thumbnail");
				List<TimelineEntity> tl = TimelineService.getInstance().search(f);
				if(tl != null) {
					for(int i = 0; i < tl.size() && i < ACTOR_FRAME_MAX; i++) {
						add(images, tl.get(i).getThumbImage(), tl.get(i).getThumbTimeStr());
					}
				}
			}
		} else if("url".equals(urlType) && notEmpty(url)) {
			add(images, ImageUtil.getImage(url), "Cover");
		} else if("none".equals(urlType)) {
			String entName = nvl(q.get("entName"));
			EntEntity actor = AMDB.getActorDB().getActorByName(entName, IDBConnection.DBType.AMDB);
			if(actor != null) {
				add(images, actor.getEntImage(), "Current photo");
			}
			// The actor's files are read with a null media type and a new ActorEntity built from
			// the name.
			PageInfo<MovieFileEntity> mine = AMDB.getMovieFileDB().getMovieFileList(null, new ActorEntity(entName));
			if(mine != null && mine.getList() != null) {
				int n = 0;
				for(MovieFileEntity f : mine.getList()) {
					// The cap counts files, not images: a file whose images are both empty still
					// uses one of the twelve.
					if(n++ >= ACTOR_FILE_MAX) break;
					add(images, first(f.getThumb(), f.getCover()), f.getFileName());
				}
			}
		}
		StringBuilder sb = head("Actor image");
		sb.append("<div class=bar>Click an image, then take all of it or drag a rectangle over the face and take that.</div>");
		if(images.isEmpty()) {
			sb.append("<p class=note>No image found. Pick an image file with the button above.</p>");
		}
		sb.append("<div class=grid>");
		for(int i = 0; i < images.size(); i++) {
			String key = "actorimg" + i;
			// Each image is held under "actorimg" plus its index, and image returns it for
			// "/image?key=…"; the next build of this page writes the same keys again.
			ctx.setParam(key, images.get(i));
			sb.append("<div class=card onclick=\"edit(this,'").append(key).append("')\"><img src=\"/image?key=").append(key)
					.append("\"><div class=cap>").append(esc(images.get(i).getCaption())).append("</div></div>");
		}
		// "Take the whole image" reports the held key of the chosen card; cropping reports the cut
		// image instead.
		sb.append("</div><div id=editor style=\"display:none\"><canvas id=cv></canvas><div>"
				+ "<button onclick=\"call('ActorImageChange',cur)\">Take the whole image</button> "
				+ "<button onclick=\"crop()\">Take the dragged area</button></div></div>");
		// The canvas scale is min(1, 760/width, 560/height): a 1520×900 image gives 0.5 and a
		// 760×450 canvas. crop divides the rectangle by that scale to get image pixels, rejects
		// rectangles under 8 canvas pixels wide or high, and reports a JPEG data URL at quality
		// 0.92 as ActorImageChangeFromBlob.
		sb.append("<script>var cur=null,img=new Image(),sel=null,drag=null,cv=document.getElementById('cv'),g=cv.getContext('2d');"
				+ "function edit(el,key){pick(el);cur=key;img.onload=function(){var s=Math.min(1,760/img.width,560/img.height);"
				+ "cv.width=Math.round(img.width*s);cv.height=Math.round(img.height*s);cv.s=s;sel=null;draw();"
				+ "document.getElementById('editor').style.display='block';cv.scrollIntoView();};img.src='/image?key='+key;}"
				+ "function draw(){g.drawImage(img,0,0,cv.width,cv.height);if(sel){g.strokeStyle='#ff0';g.lineWidth=2;"
				+ "g.strokeRect(sel.x,sel.y,sel.w,sel.h);}}"
				+ "cv.onmousedown=function(e){drag={x:e.offsetX,y:e.offsetY};sel=null;};"
				+ "cv.onmousemove=function(e){if(!drag)return;sel={x:Math.min(drag.x,e.offsetX),y:Math.min(drag.y,e.offsetY),"
				+ "w:Math.abs(e.offsetX-drag.x),h:Math.abs(e.offsetY-drag.y)};draw();};"
				+ "cv.onmouseup=function(){drag=null;};"
				+ "function crop(){if(!sel||sel.w<8||sel.h<8){alert('Drag a rectangle over the image first.');return;}"
				+ "var s=cv.s,c=document.createElement('canvas');c.width=Math.round(sel.w/s);c.height=Math.round(sel.h/s);"
				+ "c.getContext('2d').drawImage(img,sel.x/s,sel.y/s,sel.w/s,sel.h/s,0,0,c.width,c.height);"
				+ "call('ActorImageChangeFromBlob',c.toDataURL('image/jpeg',0.92));}</script>");
		return tail(sb);
	}

	private static void add(List<ImageEntity> images, byte[] data, String caption) {
		if(data != null && data.length > 0) {
			images.add(new ImageEntity(data, caption));
		}
	}

	// ---------------------------------------------------------------- VLC and image search

	static String vlc() {
		// A fixed page with install notes for the library the preview player needs; it reads no
		// parameters.
		StringBuilder sb = head("VLC");
		sb.append("<h1>The preview needs VLC</h1><p>The preview player plays through VLC's library (libvlc), which was not "
				+ "found on this computer.</p><ul><li>Debian and Ubuntu: <code>sudo apt-get install vlc-bin vlc-plugin-base</code></li>"
				+ "<li>Other systems: install VLC from <a href=\"https://www.videolan.org/vlc/\">www.videolan.org/vlc</a> "
				+ "(the same architecture as Java: 64-bit).</li></ul><p>Start the program again after installing.</p>");
		return tail(sb);
	}

	/** A kept image, to save or drag into a web image search. */
	static String imageSearch(Map<String, String> q) {
		long id = num(q, "id");
		StringBuilder sb = head("Image search");
		// The id must still hold image bytes; otherwise only a note is shown.
		if(!(ParamContext.getInstance().getKept(id) instanceof byte[])) {
			sb.append("<p class=note>The image is no longer held; start the search again.</p>");
			return tail(sb);
		}
		// The same "/image?kept=" address feeds the save link, which has a download name, and the
		// shown image.
		String src = "/image?kept=" + id;
		sb.append("<div class=bar>Drag this image into a web image search, or save it and upload it there.</div>")
				.append("<p><a href=\"").append(src).append("\" download=\"search-image\">Save the image</a> &nbsp; ")
				.append("<a href=\"https://lens.google.com/\">Google Lens</a> &nbsp; <a href=\"https://tineye.com/\">TinEye</a></p>")
				.append("<img style=\"max-width:100%\" src=\"").append(src).append("\">");
		return tail(sb);
	}

	// ---------------------------------------------------------------- page frame and text

	private static StringBuilder head(String title) {
		// Starts with room for 8192 characters, grown by StringBuilder as needed.
		StringBuilder sb = new StringBuilder(8192);
		// call URL-encodes the payload and reaches the program only where the host defines
		// callSWTScript. pick clears every ".sel" element, marks the clicked one and reports only
		// when a type is given, which is how actorImage's edit marks a card without reporting.
		sb.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(esc(title)).append("</title><style>"
				+ "body{font-family:sans-serif;font-size:13px;background:#202124;color:#ddd;margin:8px}a{color:#8ab4f8}"
				+ ".bar{padding:6px 4px;margin-bottom:8px;border-bottom:1px solid #444}.note{color:#aaa}"
				+ ".grid{display:flex;flex-wrap:wrap;gap:8px}.card{width:220px;background:#2b2c2f;border:2px solid transparent;cursor:pointer}"
				+ ".card img,.card video{width:220px;height:150px;object-fit:cover;display:block;background:#000}"
				+ ".noimg{height:150px;display:flex;align-items:center;justify-content:center;color:#777;font-size:22px}"
				+ ".cap{padding:3px 4px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis}"
				+ ".sub{color:#999;font-size:11px;padding:0 4px 3px}.sel{border-color:#8ab4f8}"
				+ "h2{font-size:14px;margin:12px 0 4px;cursor:pointer}h2.sel{color:#8ab4f8}"
				+ ".strip{display:flex;flex-wrap:wrap;gap:4px}figure{margin:0;cursor:pointer;border:2px solid transparent}"
				+ "figure img{height:90px;display:block}figcaption{font-size:11px;text-align:center}"
				+ "table{border-collapse:collapse;width:100%}td,th{border-bottom:1px solid #3a3a3a;padding:3px 6px;text-align:left}"
				+ "tr.sel{background:#33415c}img.thumb{height:60px}.pager{padding:8px}"
				+ ".hit{display:flex;gap:10px;padding:8px 0;border-bottom:1px solid #3a3a3a}.hit img{height:120px}"
				+ "canvas{margin-top:10px;cursor:crosshair;border:1px solid #555}</style><script>"
				+ "function call(t,p){if(window.callSWTScript){return callSWTScript(t,encodeURIComponent(p));}}"
				+ "function pick(el,t,p){var o=document.querySelectorAll('.sel');for(var i=0;i<o.length;i++)o[i].classList.remove('sel');"
				+ "el.classList.add('sel');if(t)call(t,p);}"
				+ "</script></head><body>");
		return sb;
	}

	private static String tail(StringBuilder sb) {
		// Closes the document opened by head; every page builder returns through here.
		return sb.append("</body></html>").toString();
	}

	/** Text for HTML content and quoted attributes. */
	static String esc(String s) {
		// null becomes "", so callers need not test entity fields first.
		if(s == null) return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for(char c : s.toCharArray()) {
			// `Tom & "Jerry"` becomes `Tom &amp; &quot;Jerry&quot;`; the apostrophe is escaped
			// too, so single-quoted attributes hold the text as well.
			switch(c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A JavaScript string literal that is also safe inside a script element. */
	static String js(String s) {
		StringBuilder sb = new StringBuilder("'");
		for(char c : nvl(s).toCharArray()) {
			// Backslashes and both quotes get a backslash; "<" becomes \x3c so text such as
			// "</script>" cannot end the element.
			if(c == '\\' || c == '\'' || c == '"') sb.append('\\').append(c);
			else if(c == '<') sb.append("\\x3c");
			else if(c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('\'').toString();
	}

	private static String enc(String s) {
		try {
			// Form encoding in UTF-8: a space becomes "+" and null encodes as "".
			return URLEncoder.encode(nvl(s), "UTF-8");
		} catch(UnsupportedEncodingException e) {
			return "";
		}
	}

	/** The number in q under name; 0 when missing or not a number. */
	static long num(Map<String, String> q, String name) {
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42; "abc" or a value beyond the long
			// range throws NumberFormatException and reads as 0.
			return Long.parseLong(nvl(q.get(name)).trim());
		} catch(NumberFormatException e) {
			return 0;
		}
	}

	private static String join(String sep, String... parts) {
		StringBuilder sb = new StringBuilder();
		// Each non-blank part is trimmed and the separator goes only between kept parts, so ("a",
		// null, " b ") gives "a · b".
		for(String p : parts) {
			if(notEmpty(p)) {
				if(sb.length() > 0) sb.append(sep);
				sb.append(p.trim());
			}
		}
		return sb.toString();
	}

	private static byte[] first(byte[] a, byte[] b) {
		// a wins only when non-empty; otherwise b comes back as it is, null or empty included.
		return a != null && a.length > 0 ? a : b;
	}

	private static boolean notEmpty(String s) {
		// A string of spaces only counts as empty.
		return s != null && !s.trim().isEmpty();
	}

	private static String nvl(String s) {
		// Turns null into "" so string calls and equality tests need no null check.
		return s == null ? "" : s;
	}
}
