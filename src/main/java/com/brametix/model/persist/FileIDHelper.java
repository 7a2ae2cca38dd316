package com.brametix.model.persist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Identity of media files. A file gets an id stored with the file itself, in a user-defined file
 * attribute (an extended attribute on POSIX file systems, an alternate data stream on NTFS), so
 * it keeps its id when it is moved or renamed. The id is a random UUID, or an "AM hash" made
 * from the file's content, which is equal for files with equal content.
 */
public class FileIDHelper {

	/** Name of the file attribute that holds the id. */
	public static final String ATTRIBUTE = "brametix.id";

	/** AM hash: "AMH-" + MD5 of the whole content, 32 lower-case hex digits. */
	private static final Pattern AM_HASH = Pattern.compile("^AMH-[0-9a-f]{32}$");

	private static final int BUFFER = 1 << 16;

	private FileIDHelper(){
	}

	/** The id stored with the file, or null when it has none or the file system keeps no attributes. */
	public static String getId(File file){
		UserDefinedFileAttributeView view = view(file);
		if(view == null) return null;
		try {
			if(!view.list().contains(ATTRIBUTE)) return null;
			ByteBuffer buf = ByteBuffer.allocate(view.size(ATTRIBUTE));
			view.read(ATTRIBUTE, buf);
			buf.flip();
			String id = StandardCharsets.UTF_8.decode(buf).toString().trim();
			return id.isEmpty() ? null : id;
		} catch (IOException | UnsupportedOperationException e) {
			return null;
		}
	}

	public static String getId(String filePath){
		return filePath == null ? null : getId(new File(filePath));
	}

	/** Gives the file a new random id and returns it; null when the id could not be stored. */
	public static String setId(File file){
		String id = UUID.randomUUID().toString();
		return writeId(file, id) ? id : null;
	}

	public static String setId(String filePath){
		return filePath == null ? null : setId(new File(filePath));
	}

	/** True for an id made by extractAMHashId. */
	public static boolean isAMHash(String id){
		return id != null && AM_HASH.matcher(id).matches();
	}

	/**
	 * The AM hash of the file's content. It is also stored as the file's id (when the file system
	 * allows), so the file and its record keep the same id.
	 */
	public static String extractAMHashId(File file) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		byte[] buf = new byte[BUFFER];
		try (InputStream in = Files.newInputStream(file.toPath())) {
			int n;
			while((n = in.read(buf)) > 0){
				md5.update(buf, 0, n);
			}
		}
		StringBuilder sb = new StringBuilder("AMH-");
		for(byte b : md5.digest()){
			sb.append(String.format("%02x", b));
		}
		String id = sb.toString();
		writeId(file, id);
		return id;
	}

	/**
	 * CRC32 of the file's content in the form "[_" + 8 hex digits + "]", e.g. "[_1A2B3C4D]".
	 */
	public static String getCRC32HashUUID(String filePath) throws IOException {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[BUFFER];
		try (InputStream in = Files.newInputStream(new File(filePath).toPath())) {
			int n;
			while((n = in.read(buf)) > 0){
				crc.update(buf, 0, n);
			}
		}
		return String.format("[_%08X]", crc.getValue());
	}

	private static boolean writeId(File file, String id){
		UserDefinedFileAttributeView view = view(file);
		if(view == null) return false;
		try {
			view.write(ATTRIBUTE, StandardCharsets.UTF_8.encode(id));
			return true;
		} catch (IOException | UnsupportedOperationException | SecurityException e) {
			return false;
		}
	}

	private static UserDefinedFileAttributeView view(File file){
		if(file == null || !file.isFile()) return null;
		Path path = file.toPath();
		return Files.getFileAttributeView(path, UserDefinedFileAttributeView.class);
	}
}
