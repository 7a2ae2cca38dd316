/*
 * Shows details of one selected movie file in a read-only panel: its path, containing folder,
 * readable size and date, plus a button that opens the folder. createGui builds the widgets once.
 * After that, selection events on the shared topic clear the fields. When the posted object
 * resolves to a non-virtual MovieFileEntity, setFileInfo fills the fields. The folder button reads
 * the directory path that setFileInfo stores as its data, so on a cleared panel the button does
 * nothing.
 */
package com.brametix.movie.parts;

import com.brametix.dbs.AMDB;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFolder;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * <pre>
 * 이 클래스는 더이상 사용하지 않는다.
 * </pre>
 * @deprecated 
 */
@Deprecated
public class FileInfoPart {
	
	private Text path_txt;
	private Text size_txt;
	private Text fileNameTxt;
	private Text date_txt;
	private Button folderBtn;


	/**
	 * Lays the parent out as a single column with no margins so that the file info composite fills
	 * it.
	 */
	@PostConstruct
	public void createGui(Composite parent){
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

		createFileInfoSelction(parent);
	}
	
	//파일 정보를 보여주는 Composite
	protected final void createFileInfoSelction(Composite parent){
		
		Composite fileComp = new Composite(parent, SWT.NONE);
		// Four columns hold three rows: the name text spans all four; the folder button sits
		// beside the path, which spans three; then come the size label and text, then the date
		// label and text.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(2, 2).numColumns(4).applyTo(fileComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fileComp);
		
		fileNameTxt = new Text(fileComp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).hint(SWT.DEFAULT, 35).applyTo(fileNameTxt);
		
		folderBtn = new Button(fileComp, SWT.NONE);
		folderBtn.setImage(AMImages.Folder_Open.getImage());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(folderBtn);
		// The button carries the directory path as widget data. An empty or cleared value skips
		// the launch; otherwise the path goes to the platform's default program.
		folderBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->  {
			String filePath = (String) folderBtn.getData();
			if(!Utils.isEmpty(filePath)){
				Program.launch(filePath);
			}

		}));

		path_txt = new Text(fileComp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(path_txt);
		
		Label size_lbl = new Label(fileComp, SWT.NONE);
		size_lbl.setText(MovieMessages.Size);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(size_lbl);
		
		size_txt = new Text(fileComp, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(size_txt);
		
		Label lbl = new Label(fileComp, SWT.NONE);
		lbl.setText("Date");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		date_txt = new Text(fileComp, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(date_txt);
	}

	/**
	 * Selecting a folder only empties the panel. Each receiveEvent overload gets the events on
	 * this topic whose payload matches its parameter type.
	 */
	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") MyFolder folder){
		infoClear();
	}

	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") List<Object> entityList){
		infoClear();
		
		if(entityList == null || entityList.isEmpty()){
			return;
		}
		
		// Only the first entry is shown. A list whose first element is not a MovieFileEntity
		// leaves the panel cleared.
		Object obj = entityList.get(0);
		if(obj instanceof MovieFileEntity){
			MovieFileEntity entity = (MovieFileEntity) obj;
			setFileInfo(entity);
		}
	}
	
	@Inject @Optional
	public void receiveEvent(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") IndexEntity iEntity){
		// Resolves the index hit back to its stored movie file by path. A lookup that returns null
		// ends as a cleared panel inside setFileInfo.
		String filePath = iEntity.getFilePath();
		MovieFileEntity entity =AMDB.getMovieFileDB().getMovieFile(filePath);
		setFileInfo(entity);
	}
	
	
	/**
	 * Resets every field and the button data, so values from the previous selection never remain.
	 */
	private void infoClear(){
		fileNameTxt.setText("");
		folderBtn.setData(null);
		path_txt.setText("");
		size_txt.setText("");
		date_txt.setText("");
	}
	
	private void setFileInfo(MovieFileEntity entity){
		infoClear();
		if(entity == null){
			return;
		}

		// Virtual entries are left blank, exactly as if nothing were selected.
		if(entity.isVirtual()){
			return;
		}

		fileNameTxt.setText(entity.getFilePath());
		folderBtn.setData(entity.getDirPath());
		path_txt.setText(entity.getDirPath());
		// The raw file size is formatted by FileUtil.getHumanSize rather than shown as a plain
		// number.
		size_txt.setText(FileUtil.getHumanSize(entity.getFileSize()));
		date_txt.setText(entity.getFileDate());
	}
}
