/*
 * Small working replacement for the web sites the program reads (the movie, TV and actor
 * catalogues): the catalogue they would answer from. It is the made-up file
 * /stubs-data/ws-catalogue.tsv, read from the bundle (src/main/resources/stubs-data), and the
 * stand-ins in com.brametix.ws.* search it.
 */
package com.brametix.ws;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInCatalogue {

	public static final String RESOURCE = "/stubs-data/ws-catalogue.tsv";

	/** Address a title's refUrl carries, e.g. "catalogue://tv/20003". */
	public static final String REF_PREFIX = "catalogue://";

	private static final Pattern YEAR = Pattern.compile("(?<!\\d)(19|20)\\d{2}(?!\\d)");

	/** One catalogue row: its kind (MOVIE, TV, ACTOR) and column values by name. */
	public static final class Row {
		public final String kind;
		private final Map<String, String> values;

		Row(String kind, Map<String, String> values) {
			this.kind = kind;
			this.values = values;
		}

		public String get(String column) {
			String v = values.get(column);
			return v == null ? "" : v.trim();
		}

		public List<String> list(String column) {
			List<String> list = new ArrayList<>();
			for(String s : get(column).split("~")) {
				if(!s.trim().isEmpty()) list.add(s.trim());
			}
			return list;
		}
	}

	private static List<Row> rows;

	private StandInCatalogue() {
	}

	/** All rows of a kind, in file order. */
	public static synchronized List<Row> rows(String kind) {
		if(rows == null) {
			rows = load();
		}
		List<Row> list = new ArrayList<>();
		for(Row r : rows) {
			if(r.kind.equals(kind)) list.add(r);
		}
		return list;
	}

	private static List<Row> load() {
		List<Row> list = new ArrayList<>();
		Map<String, String[]> headers = new HashMap<>();
		try (InputStream in = StandInCatalogue.class.getResourceAsStream(RESOURCE)) {
			if(in == null) {
				return list;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while((line = reader.readLine()) != null) {
				if(line.trim().isEmpty() || line.startsWith("# ")) continue;
				String[] cells = line.split("\t", -1);
				if(line.startsWith("#")) {
					headers.put(cells[0].substring(1), cells);
					continue;
				}
				String[] header = headers.get(cells[0]);
				if(header == null) continue;
				Map<String, String> values = new LinkedHashMap<>();
				for(int i = 1; i < header.length && i < cells.length; i++) {
					values.put(header[i], cells[i]);
				}
				list.add(new Row(cells[0], values));
			}
		} catch(IOException e) {
			return Collections.emptyList();
		}
		return list;
	}

	/**
	 * Rows of a kind whose named columns match the keyword, best first. A row matches when its
	 * text contains the whole keyword or at least half of the keyword's words (ignoring case,
	 * spaces and punctuation); a year in the keyword counts for rows of that year.
	 */
	public static List<Row> search(String kind, String keyword, String dateColumn, String... columns) {
		List<Row> hits = new ArrayList<>();
		if(keyword == null || keyword.trim().isEmpty()) {
			return hits;
		}
		String year = null;
		Matcher m = YEAR.matcher(keyword);
		String words = keyword;
		if(m.find()) {
			year = m.group();
			words = keyword.replace(year, " ");
		}
		String whole = norm(words);
		List<String> tokens = new ArrayList<>();
		for(String t : words.split("[\\s\\p{Punct}·]+")) {
			String n = norm(t);
			if(!n.isEmpty()) tokens.add(n);
		}
		if(whole.isEmpty()) {
			return hits;
		}
		Map<Row, Double> scores = new HashMap<>();
		for(Row r : rows(kind)) {
			double best = 0;
			for(String c : columns) {
				String text = norm(r.get(c));
				if(text.isEmpty()) continue;
				double s;
				if(text.equals(whole)) {
					s = 3;
				} else if(text.startsWith(whole)) {
					s = 2.5;
				} else if(text.contains(whole)) {
					s = 2;
				} else {
					int found = 0;
					for(String t : tokens) {
						if(text.contains(t)) found++;
					}
					s = tokens.isEmpty() ? 0 : (double) found / tokens.size();
					if(s < 0.5) s = 0;
				}
				best = Math.max(best, s);
			}
			if(best > 0) {
				if(year != null && dateColumn != null && r.get(dateColumn).startsWith(year)) best += 0.5;
				scores.put(r, best);
			}
		}
		hits.addAll(scores.keySet());
		hits.sort((a, b) -> {
			int c = Double.compare(scores.get(b), scores.get(a));
			return c != 0 ? c : Integer.compare(rows(kind).indexOf(a), rows(kind).indexOf(b));
		});
		return hits;
	}

	/** The row of a kind whose column equals value (ignoring case), null when none. */
	public static Row find(String kind, String column, String value) {
		if(value == null) return null;
		for(Row r : rows(kind)) {
			if(r.get(column).equalsIgnoreCase(value.trim())) return r;
		}
		return null;
	}

	/** Lower case, width-folded, without spaces and punctuation: "The Glass-Harbor" gives "theglassharbor". */
	public static String norm(String s) {
		if(s == null) return "";
		String n = Normalizer.normalize(s, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
		return n.replaceAll("[\\s\\p{Punct}·・「」『』（）]+", "");
	}

	/** A catalogue title as a search hit or, with detail, with its actors' profiles. */
	public static MovieEntity toMovie(Row r, String mediaType, String partNo, boolean detail) {
		MovieEntity m = new MovieEntity();
		m.setMediaType(mediaType);
		m.setPartNo(partNo);
		m.setTitle(r.get("title"));
		boolean tv = "TV".equals(r.kind);
		m.setReleasedDate(r.get(tv ? "firstAired" : "released"));
		m.setRegion(tv ? "Korea" : r.get("region"));
		m.setMaker(tv ? r.get("channel") : "");
		m.setDirector(r.get("director"));
		m.setEntName(tilde(r.list("actors")));
		m.setCategory(tilde(r.list("genres")));
		m.setMediaGroup(tv ? "TV" : "Movie");
		m.setDesc(r.get("desc"));
		m.setRefUrl(REF_PREFIX + r.kind.toLowerCase(Locale.ROOT) + "/" + r.get(tv ? "id" : "code"));
		try {
			m.setVideoLength(Integer.parseInt(r.get("minutes")) * 60);
		} catch(NumberFormatException e) {
			m.setVideoLength(0);
		}
		m.setDetail(detail);
		if(detail) {
			List<ActorEntity> actors = new ArrayList<>();
			for(String name : r.list("actors")) {
				actors.add(toActor(name));
			}
			m.setActorList(actors);
		}
		return m;
	}

	/** The actor's profile from the catalogue; only the name when it has none. */
	public static ActorEntity toActor(String name) {
		Row a = find("ACTOR", "name", name);
		ActorEntity actor = new ActorEntity(name);
		actor.setEntId(name);
		if(a == null) {
			return actor;
		}
		actor.setEntNameKor(a.get("nameKor"));
		actor.setEntNameJap(a.get("nameJap"));
		actor.setEntNation(a.get("nation"));
		actor.setBirthDate(a.get("birthDate"));
		actor.setDebut(a.get("debut"));
		actor.setHeight(a.get("height"));
		actor.setBodySize(a.get("bodySize"));
		actor.setCupSize(a.get("cupSize"));
		actor.setEntGubun(a.get("gubun"));
		actor.setEntType(a.get("type"));
		actor.setDesc(a.get("desc"));
		actor.setRefUrl(REF_PREFIX + "actor/" + name);
		return actor;
	}

	/** "~A~B~", the catalogue's list form; "" for none. */
	public static String tilde(List<String> list) {
		return list.isEmpty() ? "" : "~" + String.join("~", list) + "~";
	}

	/** The id after REF_PREFIX + kind + "/", null when refUrl is no catalogue address of that kind. */
	public static String refId(String refUrl, String kind) {
		String prefix = REF_PREFIX + kind.toLowerCase(Locale.ROOT) + "/";
		if(refUrl == null || !refUrl.startsWith(prefix)) return null;
		return refUrl.substring(prefix.length());
	}
}
