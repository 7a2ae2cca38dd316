package com.brametix.report.excel;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The text layout of the Excel report: one table row per file, no pictures.
 */
public class ExcelGeneralReport extends ExcelReport {

	public ExcelGeneralReport(MediaType mediaType, AMEntity entity) {
		super(mediaType, entity);
	}

	@Override
	protected void writeRow(XSSFWorkbook book, XSSFSheet sheet, Row row, MovieFileEntity file) {
	}
}
