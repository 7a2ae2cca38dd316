package com.brametix.report.excel;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The Excel report with pictures: the text columns of the general layout behind a first column
 * with each file's cover (its thumbnail when it has no cover), scaled into the row. Only the
 * first {@value #IMAGE_ROW_MAX} rows get a picture; later rows are text only.
 */
public class ExcelImageReport extends ExcelReport {

	public static final int IMAGE_ROW_MAX = 10000;

	/** Picture box in pixels; the row is made as high (at 96 dpi, 0.75 pt per pixel). */
	private static final int BOX_WIDTH = 150;
	private static final int BOX_HEIGHT = 110;

	private XSSFDrawing drawing;
	private int imageRows;

	public ExcelImageReport(MediaType mediaType, AMEntity entity) {
		super(mediaType, entity);
	}

	@Override
	protected int firstDataColumn() {
		return 1;
	}

	@Override
	protected void prepareSheet(XSSFWorkbook book, XSSFSheet sheet) {
		sheet.getRow(0).getCell(0).setCellValue("Cover");
		// Column width unit is 1/256 of a character, about 7 pixels per character.
		sheet.setColumnWidth(0, (BOX_WIDTH + 8) * 256 / 7);
		drawing = sheet.createDrawingPatriarch();
		imageRows = 0;
	}

	@Override
	protected void writeRow(XSSFWorkbook book, XSSFSheet sheet, Row row, MovieFileEntity file) {
		if(imageRows >= IMAGE_ROW_MAX) return;
		byte[] data = file.getCover() != null ? file.getCover() : file.getThumb();
		byte[] jpeg = fitJpeg(data);
		if(jpeg == null) return;
		imageRows++;
		row.setHeightInPoints((BOX_HEIGHT + 6) * 0.75f);
		int index = book.addPicture(jpeg, Workbook.PICTURE_TYPE_JPEG);
		XSSFClientAnchor anchor = book.getCreationHelper().createClientAnchor();
		anchor.setCol1(0);
		anchor.setRow1(row.getRowNum());
		anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
		XSSFPicture picture = drawing.createPicture(anchor, index);
		picture.resize();
	}

	/** The image scaled into the picture box as JPEG; null when it can't be read. */
	static byte[] fitJpeg(byte[] data) {
		if(data == null || data.length == 0) return null;
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if(src == null) return null;
			double scale = Math.min(1.0, Math.min((double) BOX_WIDTH / src.getWidth(), (double) BOX_HEIGHT / src.getHeight()));
			int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, java.awt.Color.WHITE, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch(IOException | RuntimeException e) {
			return null;
		}
	}
}
