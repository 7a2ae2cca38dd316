/*
 * Checks the file gallery's jobs over all its files: translating titles and writing Excel reports,
 * from the gallery or, with no active part, from the main menu. gallery() opens the gallery part
 * on the media folder and waits until it lists the expected number of files. run() invokes a
 * handler through injection with the active part and report type set in a child context. Titles
 * are read back from the database by canonical path, and reports are read back from their first
 * sheet with Apache POI, comparing a column as a set so row order does not matter.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;

/**
 * Jobs of the file gallery's menu that work on all its files: translate the titles, and the Excel
 * report of the gallery or, from the main menu, of the whole library.
 */
class GalleryJobsTest {

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		// A fresh home per test also gives each test its own reports folder.
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/** The gallery showing the media folder, as chosen in the folder tree. */
	private MovieFileGalleryPart gallery(int files){
		// Selecting the folder on the selected-entity topic makes the gallery load it; loading
		// ends after deliver returns, hence the wait for the exact file count.
		MovieFileGalleryPart gallery = h.make(MovieFileGalleryPart.class, "com.brametix.movie.partdescriptor.moviefile.Gallery");
		h.deliver(gallery, AMPart.TOPIC_SELECTED_ENTITY, new MyFileFolder(media.toString(), MediaType.Adult.name()));
		h.waitFor(() -> gallery.getList().size() == files);
		return gallery;
	}

	private Object run(Class<?> handler, Object activePart, String reportType){
		// A null active part stands for the main menu; otherwise h.part supplies the model part
		// for the given part object.
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_PART, activePart == null ? null : h.part(activePart));
		c.set("com.brametix.app.commandparameter.reportType", reportType);
		Object made = ContextInjectionFactory.make(handler, c);
		return ContextInjectionFactory.invoke(made, Execute.class, c);
	}

	private String title(Path file) throws Exception{
		// Looks the row up by canonical path; a file with no stored row makes getTitle fail with a
		// NullPointerException.
		return AMDB.getMovieFileDB().getMovieFile(file.toFile().getCanonicalPath()).getTitle();
	}

	static XSSFSheet sheet(Path xlsx) throws Exception{
		try(FileInputStream in = new FileInputStream(xlsx.toFile())){
			// The workbook is read fully into memory, so the sheet stays usable after the stream
			// closes.
			return new XSSFWorkbook(in).getSheetAt(0);
		}
	}

	static Set<String> column(XSSFSheet sheet, int col){
		Set<String> values = new HashSet<>();
		// Starts at row 1 to skip the header; every data row must hold a string cell in that
		// column.
		for(int r = 1; r <= sheet.getLastRowNum(); r++){
			Row row = sheet.getRow(r);
			values.add(row.getCell(col).getStringCellValue());
		}
		return values;
	}

	@Test
	void translateReplacesTheTitlesTheTranslatorKnowsAndKeepsTheOthers() throws Exception{
		// One title the translator knows, one it cannot know, and one already Korean.
		Path known = Files.writeString(media.resolve("ABP-001 The Glass Harbor.mp4"), "video");
		Path unknown = Files.writeString(media.resolve("ABP-002 Zorblax Quimby Nights.mp4"), "video");
		Path korean = Files.writeString(media.resolve("ABP-003 유리 항구 이야기 모음집.mp4"), "video");
		MovieFileGalleryPart gallery = gallery(3);
		// The loader derives the stored titles, so the unchanged titles are compared with their
		// values before the run.
		String unknownBefore = title(unknown);
		String koreanBefore = title(korean);

		// "Yes" confirms the translation and "OK" closes the closing message.
		Dialogs.pressEach("Yes", "OK");
		run(TransHandler.class, gallery, null);

		assertEquals("유리 항구", title(known));
		assertEquals(unknownBefore, title(unknown));
		assertEquals(koreanBefore, title(korean));
		List<Object> refreshed = h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM");
		assertEquals(1, refreshed.size());
		// One refresh event carrying all three gallery entities, changed or not.
		assertEquals(3, ((List<?>) refreshed.get(0)).size());
	}

	@Test
	void galleryReportHasARowPerFileOfTheFolderAndItsSubFolders() throws Exception{
		Files.writeString(media.resolve("ABP-010 First.mp4"), "video");
		Files.writeString(media.resolve("ABP-011 Second.mkv"), "video");
		// Stored only in the database, in a subfolder and not on disk, so the gallery lists two
		// files while the report has three rows.
		MovieFileEntity below = new MovieFileEntity();
		below.setMediaType(MediaType.Adult.name());
		below.setFilePath(media.resolve("sub/ABP-012 Below.mp4").toString());
		AMDB.getMediaFileDB().insertMediaFile(below);
		MovieFileGalleryPart gallery = gallery(2);

		// Button texts queued for the report's choice dialogs, pressed in order.
		Dialogs.pressEach("\u2192  Text 양식", "\u2192  취소");
		run(ExcelReportHandler.class, gallery, "gallery");

		// The gallery report is named after the media folder and written under the home's reports
		// folder.
		XSSFSheet sheet = sheet(home.resolve("reports").resolve(media.getFileName() + ".xlsx"));
		// In this layout column 11 holds the file names, without their extensions.
		assertEquals("File name", sheet.getRow(0).getCell(11).getStringCellValue());
		assertEquals(Set.of("ABP-010 First", "ABP-011 Second", "ABP-012 Below"), column(sheet, 11));
	}

	@Test
	void libraryReportFromTheMenuEmbedsTheCovers() throws Exception{
		// One 300x200 PNG, used both as a cover and as a thumb.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		// Three Movie rows: one with a cover only, one with a thumb only, and one with neither.
		for(String name : new String[] {"With Cover", "With Thumb", "No Image"}){
			MovieFileEntity file = new MovieFileEntity();
			file.setMediaType(MediaType.Movie.name());
			file.setFilePath(media.resolve(name + ".mp4").toString());
			file.setCover(name.equals("With Cover") ? png.toByteArray() : null);
			file.setThumb(name.equals("With Thumb") ? png.toByteArray() : null);
			AMDB.getMediaFileDB().insertMediaFile(file);
		}

		// the dialog's first choices: the layout with pictures, media type Movie
		Dialogs.pressEach("OK", "\u2192  취소");
		run(ExcelReportHandler.class, null, null);

		try(var reports = Files.list(home.resolve("reports"))){
			// The only report this test writes is taken as the first one listed.
			Path xlsx = reports.findFirst().orElseThrow();
			// The library report's name begins with the chosen media type.
			assertTrue(xlsx.getFileName().toString().startsWith("Movie_"));
			XSSFSheet sheet = sheet(xlsx);
			assertEquals("Cover", sheet.getRow(0).getCell(0).getStringCellValue());
			// With pictures, column 0 is headed Cover and the names move to column 12.
			assertEquals(Set.of("With Cover", "With Thumb", "No Image"), column(sheet, 12));
			// Three rows give two pictures, one for each row that has a cover or a thumb.
			assertEquals(2, sheet.getDrawingPatriarch().getShapes().size());
		}
	}
}
