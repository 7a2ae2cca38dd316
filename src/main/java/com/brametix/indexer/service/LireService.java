package com.brametix.indexer.service;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.AMDBConnection;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.imagefeatures.GlobalDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.DBException;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.DuplicateEntity;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.indexer.type.AMLireExtractor;

/**
 * Image index of the library for similar-image search and duplicate search. Every library file
 * with a thumbnail (movie_file.thumb) gets its thumbnail's CEDD and FCTH descriptors stored in the
 * AMDB table {@code image_index}. Images are compared by the Tanimoto similarity of their
 * descriptors: 1 (100 %) for equal descriptors, down to 0.
 */
public class LireService {
	private static final Logger logger = LoggerFactory.getLogger(LireService.class);

	/** Hits a similar-image search returns at most. */
	public static final int MAX_HITS = 50;

	private static LireService instance;

	private LireService() {
	}

	public static synchronized LireService getInstance() {
		if(instance == null) {
			instance = new LireService();
		}
		return instance;
	}

	/**
	 * Brings the index up to date with the library: files whose thumbnail is new or changed are
	 * (re)indexed, entries of files that left the library or lost their thumbnail are removed.
	 * Thumbnails that can't be decoded are skipped.
	 * @throws OperationCanceledException when the monitor is cancelled; what was indexed so far
	 *         stays
	 */
	public void imageIndexing(IProgressMonitor monitor) {
		IProgressMonitor pm = monitor == null ? new NullProgressMonitor() : monitor;
		Map<String, Long> indexed = new HashMap<>();
		for(Object[] row : Jdbc.query(DBType.AMDB, "SELECT filePath, imageCrc FROM image_index", rs -> new Object[] { rs.getString(1), rs.getLong(2) })) {
			indexed.put((String) row[0], (Long) row[1]);
		}
		int total = (int) Jdbc.count(DBType.AMDB, "SELECT COUNT(*) FROM movie_file WHERE thumb IS NOT NULL");
		pm.beginTask("이미지 인덱싱", total + 1);

		Set<String> seen = new HashSet<>();
		int added = 0;
		String sql = "SELECT filePath, docId, mediaType, thumb FROM movie_file WHERE thumb IS NOT NULL";
		try(Connection con = AMDBConnection.getInstance().getConnection(DBType.AMDB); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			while(rs.next()) {
				if(pm.isCanceled()) {
					throw new OperationCanceledException();
				}
				String filePath = rs.getString(1);
				byte[] thumb = rs.getBytes(4);
				pm.subTask(filePath);
				if(thumb == null || thumb.length == 0) {
					pm.worked(1);
					continue;
				}
				long crc = crc(thumb);
				Long old = indexed.get(filePath);
				if(old != null && old == crc) {
					seen.add(filePath);
					pm.worked(1);
					continue;
				}
				BufferedImage image = decode(thumb);
				if(image == null) {
					logger.debug("thumbnail can't be decoded: {}", filePath);
					pm.worked(1);
					continue;
				}
				GlobalDescriptor cedd = extract(AMLireExtractor.CEDD, image);
				GlobalDescriptor fcth = extract(AMLireExtractor.FCTH, image);
				Jdbc.update(con, "MERGE INTO image_index (filePath, docId, mediaType, imageCrc, cedd, fcth, indexDate) KEY (filePath) VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
						filePath, nvl(rs.getString(2)), nvl(rs.getString(3)), crc, cedd.getByteArrayRepresentation(), fcth.getByteArrayRepresentation());
				seen.add(filePath);
				added++;
				pm.worked(1);
			}
		} catch(SQLException e) {
			throw new DBException("image indexing failed", e);
		}

		int removed = 0;
		for(String filePath : indexed.keySet()) {
			if(!seen.contains(filePath)) {
				removed += Jdbc.update(DBType.AMDB, "DELETE FROM image_index WHERE filePath = ?", filePath);
			}
		}
		pm.worked(1);
		logger.info("image index: {} indexed, {} removed, {} in index", added, removed, seen.size());
		pm.done();
	}

	/**
	 * The indexed files whose thumbnails look most like the image, best first, at most
	 * {@link #MAX_HITS}, each with its thumbnail and its similarity (score 0..1).
	 * @param mediaType MediaType name to search in; empty for all
	 * @param imgData the image (jpg, png, ...); a picture that can't be decoded gives no hits
	 */
	public List<IndexEntity> similarImageSearch(AMLireExtractor extractor, String mediaType, byte[] imgData) {
		List<IndexEntity> hits = new ArrayList<>();
		BufferedImage image = imgData == null ? null : decode(imgData);
		if(image == null) {
			return hits;
		}
		AMLireExtractor kind = extractor == null ? AMLireExtractor.CEDD : extractor;
		GlobalDescriptor query = extract(kind, image);

		List<Entry> entries = loadEntries(mediaType);
		for(Entry e : entries) {
			e.score = 1 - query.getDistance(e.descriptor(kind));
		}
		entries.sort(Comparator.comparingDouble((Entry e) -> e.score).reversed().thenComparing(e -> e.filePath));
		for(Entry e : entries.subList(0, Math.min(MAX_HITS, entries.size()))) {
			LireEntity hit = e.toEntity();
			hit.setExtractor(kind);
			hit.setScore(e.score);
			hit.setImageData(thumb(e.filePath));
			hits.add(hit);
		}
		return hits;
	}

	/**
	 * The index entry of a file with its thumbnail (score 1), or null when the file is not
	 * indexed or has no thumbnail any more.
	 */
	public IndexEntity getImageIndexEntity(String docId) {
		if(docId == null || docId.trim().isEmpty()) {
			return null;
		}
		LireEntity entity = Jdbc.queryOne(DBType.AMDB,
				"SELECT i.filePath, i.docId, i.mediaType, f.thumb FROM image_index i JOIN movie_file f ON f.filePath = i.filePath WHERE i.docId = ? AND f.thumb IS NOT NULL",
				rs -> {
					LireEntity e = new LireEntity(rs.getString(1), rs.getString(2), rs.getString(3));
					e.setImageData(rs.getBytes(4));
					e.setScore(1);
					return e;
				}, docId);
		return entity;
	}

	/** Groups of files whose thumbnails are the same image (100 %), see the full form. */
	public List<DuplicateEntity> findAllDuplicates() {
		return findAllDuplicates(null, 100.0, null);
	}

	/** Groups of files whose thumbnails are at least {@code threshold} % alike, see the full form. */
	public List<DuplicateEntity> findAllDuplicates(IProgressMonitor monitor, double threshold) {
		return findAllDuplicates(monitor, threshold, null);
	}

	/**
	 * Groups of indexed files of the same media type whose thumbnails are at least
	 * {@code threshold} percent alike by both descriptors (the lower of the CEDD and FCTH
	 * similarities counts); a file alike to any member joins the group. Groups are numbered by
	 * seq from 1 in the order of their first file's path; files within a group are in path order.
	 * Files the library no longer holds are left out, and so are groups left with one file.
	 * @param targetList only these files are compared with each other; null for the whole index
	 * @throws OperationCanceledException when the monitor is cancelled
	 */
	public List<DuplicateEntity> findAllDuplicates(IProgressMonitor monitor, double threshold, List<MovieFileEntity> targetList) {
		IProgressMonitor pm = monitor == null ? new NullProgressMonitor() : monitor;
		List<Entry> entries = loadEntries(null);
		Map<String, MovieFileEntity> targets = null;
		if(targetList != null) {
			targets = new HashMap<>();
			for(MovieFileEntity f : targetList) {
				if(f != null && f.getFilePath() != null) {
					targets.put(f.getFilePath(), f);
				}
			}
			final Map<String, MovieFileEntity> t = targets;
			entries.removeIf(e -> !t.containsKey(e.filePath));
		}
		entries.sort(Comparator.comparing(e -> e.filePath));

		int n = entries.size();
		int[] parent = new int[n];
		for(int i = 0; i < n; i++) {
			parent[i] = i;
		}
		double minSimilarity = threshold / 100.0;
		pm.beginTask("중복 파일 검사", n);
		for(int i = 0; i < n; i++) {
			if(pm.isCanceled()) {
				throw new OperationCanceledException();
			}
			Entry a = entries.get(i);
			for(int j = i + 1; j < n; j++) {
				Entry b = entries.get(j);
				if(!a.mediaType.equals(b.mediaType)) {
					continue;
				}
				double ceddSim = 1 - a.cedd.getDistance(b.cedd);
				if(ceddSim < minSimilarity) {
					continue;
				}
				double fcthSim = 1 - a.fcth.getDistance(b.fcth);
				if(fcthSim >= minSimilarity) {
					union(parent, i, j);
				}
			}
			pm.worked(1);
		}

		// groups by root, in the order of their first (smallest) path
		Map<Integer, List<Entry>> groups = new LinkedHashMap<>();
		for(int i = 0; i < n; i++) {
			groups.computeIfAbsent(find(parent, i), k -> new ArrayList<>()).add(entries.get(i));
		}
		List<DuplicateEntity> result = new ArrayList<>();
		int seq = 1;
		for(List<Entry> group : groups.values()) {
			if(group.size() < 2) {
				continue;
			}
			DuplicateEntity dup = new DuplicateEntity();
			for(Entry e : group) {
				MovieFileEntity file = targets != null ? targets.get(e.filePath) : AMDB.getMovieFileDB().getMovieFile(e.filePath);
				if(file != null) {
					dup.add(file);
				}
			}
			if(dup.getDuplicatedList().size() < 2) {
				continue;
			}
			dup.setSeq(seq++);
			result.add(dup);
		}
		pm.done();
		return result;
	}

	private static int find(int[] parent, int i) {
		while(parent[i] != i) {
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}

	private static void union(int[] parent, int a, int b) {
		int ra = find(parent, a);
		int rb = find(parent, b);
		if(ra != rb) {
			// the smaller index stays root, so groups keep the order of their first path
			parent[Math.max(ra, rb)] = Math.min(ra, rb);
		}
	}

	/** The index entries of a media type (all for an empty type). */
	private List<Entry> loadEntries(String mediaType) {
		Jdbc.RowMapper<Entry> mapper = rs -> new Entry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBytes(4), rs.getBytes(5));
		if(mediaType == null || mediaType.trim().isEmpty()) {
			return Jdbc.query(DBType.AMDB, "SELECT filePath, docId, mediaType, cedd, fcth FROM image_index", mapper);
		}
		return Jdbc.query(DBType.AMDB, "SELECT filePath, docId, mediaType, cedd, fcth FROM image_index WHERE mediaType = ?", mapper, mediaType);
	}

	/** The file's thumbnail, or null. */
	private static byte[] thumb(String filePath) {
		return Jdbc.queryOne(DBType.AMDB, "SELECT thumb FROM movie_file WHERE filePath = ?", rs -> rs.getBytes(1), filePath);
	}

	private static GlobalDescriptor extract(AMLireExtractor kind, BufferedImage image) {
		GlobalDescriptor d = kind.newDescriptor();
		d.extract(image);
		return d;
	}

	private static BufferedImage decode(byte[] data) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch(IOException | RuntimeException e) {
			return null;
		}
	}

	private static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}

	/** One row of the index with its descriptors. */
	private static final class Entry {
		final String filePath;
		final String docId;
		final String mediaType;
		final GlobalDescriptor cedd;
		final GlobalDescriptor fcth;
		double score;

		Entry(String filePath, String docId, String mediaType, byte[] cedd, byte[] fcth) {
			this.filePath = filePath;
			this.docId = nvl(docId);
			this.mediaType = nvl(mediaType);
			this.cedd = AMLireExtractor.CEDD.newDescriptor();
			this.cedd.setByteArrayRepresentation(cedd);
			this.fcth = AMLireExtractor.FCTH.newDescriptor();
			this.fcth.setByteArrayRepresentation(fcth);
		}

		GlobalDescriptor descriptor(AMLireExtractor kind) {
			return kind == AMLireExtractor.FCTH ? fcth : cedd;
		}

		LireEntity toEntity() {
			return new LireEntity(filePath, docId, mediaType);
		}
	}
}
