package com.brametix.report.excel;

import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.MediaType;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An Excel (.xlsx) list of the user's files of one media type: all of them, or those of an
 * entity (a folder with its sub-folders, an actor, a category, ...). One row per file with the
 * file's media information; the file goes to "reports" in the data folder, named after
 * setFileName or, without a name, after the media type and the time.
 */
public abstract class ExcelReport {

	protected static final String[] COLUMNS = { "No", "Part no.", "Title", "Actors", "Category", "Maker", "Label",
			"Released", "Region", "Rate", "Length", "File name", "Size", "Folder", "Path" };
	private static final int[] WIDTHS = { 6, 14, 40, 24, 24, 16, 14, 12, 10, 6, 9, 40, 10, 40, 60 };

	protected final MediaType mediaType;
	protected final AMEntity entity;
	private String fileName = "";
	private String outputFilePath = "";

	protected ExcelReport(MediaType mediaType, AMEntity entity) {
		this.mediaType = mediaType;
		this.entity = entity;
	}

	/** Name of the report file without ".xlsx"; characters a file name can't hold are dropped. */
	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "" : fileName.replaceAll("[\\\\/:*?\"<>|]", "").trim();
	}

	/** Path of the written file; "" before report() ran. */
	public String getOutputFilePath() {
		return outputFilePath;
	}

	/**
	 * Reads the files and writes the report. Cancelling the monitor stops it with an
	 * InterruptedException and leaves no file.
	 */
	public void report(IProgressMonitor monitor) throws InterruptedException {
		monitor.beginTask("Excel report", IProgressMonitor.UNKNOWN);
		monitor.subTask("Reading the files..");
		List<MovieFileEntity> files = loadFiles();
		checkCanceled(monitor);
		monitor.beginTask("Excel report", files.size() + 1);

		File out = outputFile();
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			XSSFSheet sheet = book.createSheet(mediaType.name());
			int first = firstDataColumn();
			CellStyle head = headStyle(book);
			CellStyle body = book.createCellStyle();
			body.setVerticalAlignment(VerticalAlignment.CENTER);
			body.setWrapText(false);
			Row header = sheet.createRow(0);
			for(int c = 0; c < first; c++) {
				header.createCell(c).setCellStyle(head);
			}
			for(int c = 0; c < COLUMNS.length; c++) {
				Cell cell = header.createCell(first + c);
				cell.setCellValue(COLUMNS[c]);
				cell.setCellStyle(head);
				sheet.setColumnWidth(first + c, WIDTHS[c] * 256);
			}
			prepareSheet(book, sheet);
			for(int i = 0; i < files.size(); i++) {
				checkCanceled(monitor);
				MovieFileEntity f = files.get(i);
				Row row = sheet.createRow(i + 1);
				Object[] values = { i + 1, f.getPartNo(), f.getTitle(), String.join(", ", f.getEntNameList()),
						String.join(", ", f.getCategoryList()), f.getMaker(), f.getLabel(), f.getReleasedDate(), f.getRegion(),
						f.getMyRate(), length(f.getVideoLength()), f.getFileName(), f.getFileSizeStr(), f.getDirPath(),
						f.getFilePath() };
				for(int c = 0; c < values.length; c++) {
					Cell cell = row.createCell(first + c);
					cell.setCellStyle(body);
					Object v = values[c];
					if(v instanceof Number) {
						cell.setCellValue(((Number) v).doubleValue());
					} else {
						cell.setCellValue(v == null ? "" : v.toString());
					}
				}
				writeRow(book, sheet, row, f);
				monitor.worked(1);
				if(i % 100 == 0) monitor.subTask((i + 1) + " / " + files.size());
			}
			sheet.createFreezePane(0, 1);
			sheet.setAutoFilter(new CellRangeAddress(0, Math.max(1, files.size()), 0, first + COLUMNS.length - 1));
			checkCanceled(monitor);
			monitor.subTask("Writing " + out.getName());
			try (OutputStream os = new FileOutputStream(out)) {
				book.write(os);
			}
		} catch(IOException e) {
			throw new UncheckedIOException("The report could not be written: " + out, e);
		}
		outputFilePath = out.getAbsolutePath();
		monitor.worked(1);
		monitor.done();
	}

	/** Columns before "No" (the image report puts the picture there). */
	protected int firstDataColumn() {
		return 0;
	}

	/** Called once after the header row. */
	protected void prepareSheet(XSSFWorkbook book, XSSFSheet sheet) {
	}

	/** Called for each file after its cells are written. */
	protected abstract void writeRow(XSSFWorkbook book, XSSFSheet sheet, Row row, MovieFileEntity file);

	/** The entity's files (a folder with its sub-folders) or, without an entity, all files of the media type. */
	protected List<MovieFileEntity> loadFiles() {
		List<MovieFileEntity> list = new ArrayList<>();
		if(entity == null) {
			List<MovieFileEntity> all = AMDB.getMovieFileDB().getMovieFileAll(mediaType);
			if(all != null) list.addAll(all);
			return list;
		}
		AMEntity target = entity;
		if(entity instanceof MyFileFolder) {
			MyFileFolder folder = ((MyFileFolder) entity).copy();
			folder.setSubOpen(true);
			target = folder;
		}
		PageInfo<MovieFileEntity> page = AMDB.getMovieFileDB().getMovieFileList(mediaType.name(), target, -1, -1, SortType.FileName);
		if(page != null && page.getList() != null) list.addAll(page.getList());
		return list;
	}

	private File outputFile() {
		File dir = new File(AppDirDescriptor.getInstance().getHomeDirPath(), "reports");
		dir.mkdirs();
		String name = fileName.isEmpty()
				? mediaType.name() + "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
				: fileName;
		return new File(dir, name + ".xlsx");
	}

	private static CellStyle headStyle(XSSFWorkbook book) {
		CellStyle style = book.createCellStyle();
		Font font = book.createFont();
		font.setBold(true);
		style.setFont(font);
		style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setBorderBottom(BorderStyle.THIN);
		return style;
	}

	/** "1:02:05" for 3725 seconds; "" for none. */
	static String length(int seconds) {
		if(seconds <= 0) return "";
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	private static void checkCanceled(IProgressMonitor monitor) throws InterruptedException {
		if(monitor.isCanceled()) {
			throw new InterruptedException("Excel report cancelled");
		}
	}
}
