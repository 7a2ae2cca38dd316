/*
 * Builds a manual sync view made of a search row above a Nebula gallery that lists movie or TV
 * candidates for files selected elsewhere. receiveSelectedEntity turns the first received file
 * into a keyword and calls search. The Enter key and the button call search too. search runs the
 * web lookups on a new thread and passes the result to loadingGallery on the UI thread through
 * sync.asyncExec. Clicking or using the arrow keys in the gallery publishes the selected entities
 * to the active part's selection service, and getSyncTargetFileList returns the received file
 * list.
 */
package com.brametix.movie.parts.sync;

import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.rule.PartNoCleaner;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.movie.MovieImages;
import com.brametix.nebula.gallery.AMListItemRenderer;
import com.brametix.nebula.textassist.TextAssist;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;
import com.brametix.ws.daum.DaumTVService;
import com.brametix.ws.imdb.IMDBAutoComplete;
import com.brametix.ws.naver.movie.NaverMovieAutoComplete;
import com.brametix.ws.util.KeywordGenerator;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SyncGalleryPart extends AbstractGalleryPart<MovieEntity> {

  @Inject
  IEventBroker eventBroker;

  @Inject
  IAMPartService amPartService;

  @Inject
  EPartService partService;

  @Inject
  UISynchronize sync;

  DefaultGalleryGroupRenderer gr;

  /**
   * Width and height in pixels of each gallery item; they are passed to the group renderer once,
   * in createComposite.
   */
  int imgX = 270;
  int imgY = 100;

  Composite comp;

  /**
   * Holds the whole list passed to receiveSelectedEntity when its first element is a
   * MovieFileEntity; it is null until that happens.
   */
  List<Object> movieFileList;

  TextAssist txtKeyword;

  /**
   * The result shown last; it is replaced only on the UI thread, and search starts from it when
   * the media type is neither TV nor Movie.
   */
  List<MovieEntity> galleryList = new ArrayList<MovieEntity>();

  TVMovieAutoCompleteProvider autoProvider;

  @PostConstruct
  public void createComposite(Composite parent) {
    comp = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
    Composite compSearch = new Composite(comp, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(3).applyTo(compSearch);
    GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(compSearch);

    Label descLbl = new Label(compSearch, SWT.NONE);
    GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).span(3, 1)
        .applyTo(descLbl);

    Label lbl = new Label(compSearch, SWT.NONE);
    lbl.setText("검색 : ");
    GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

    KeyAdapter keyAdapter = new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // Both Enter keys start a search when released.
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
          String keyword = txtKeyword.getText().trim();
          search(keyword);
        }
      }
    };
    // The media type is read once here and kept by the key listener and the autocomplete provider,
    // while search reads it again on every call.
    MediaType mediaType = AMPropService.getInstance().getMediaType();
    autoProvider = new TVMovieAutoCompleteProvider(mediaType);
    txtKeyword = new TextAssist(compSearch, SWT.BORDER | SWT.SINGLE, autoProvider);
    txtKeyword.addKeyListener(keyAdapter);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(txtKeyword);
    txtKeyword.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        String keyword = txtKeyword.getText().trim();
        if (e.keyCode == SWT.CR) {
          search(keyword);
        } else if (mediaType == MediaType.Movie) {
          sync.asyncExec(() -> {
          });
        }
      }

    });
    Button searchBtn = new Button(compSearch, SWT.NONE);
    searchBtn.setText("검색");
    searchBtn.setForeground(AMColor.COLOR_BLUE);
    GridDataFactory.fillDefaults().grab(false, false).applyTo(searchBtn);

    // The button searches the trimmed field text, and search ignores empty text.
    SelectionAdapter listener = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        String keyword = txtKeyword.getText().trim();
        search(keyword);
      }
    };
    searchBtn.addSelectionListener(listener);

    gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

    gr = new DefaultGalleryGroupRenderer();

    gr.setMinMargin(1);
    gr.setItemWidth(imgX);
    gr.setItemHeight(imgY);
    gr.setAutoMargin(true);
    gallery.setGroupRenderer(gr);

    AMListItemRenderer ir = new AMListItemRenderer();

    gallery.setItemRenderer(ir);

    if (AMPropService.getInstance().isDarkTheme()) {
      gallery.setBackground(AMColor.COLOR_BLACK);
      gallery.setForeground(AMColor.COLOR_WHITE);
    }
    gallery.addMouseListener(new MouseListener() {

      @Override
      public void mouseUp(MouseEvent e) {

      }

      @Override
      public void mouseDown(MouseEvent e) {
        GalleryItem[] selection = gallery.getSelection();

        // A click on empty space leaves no selection, so nothing is published or opened.
        if (selection == null || selection.length < 1) {
          return;
        }
        GalleryItem item = selection[0];
        // The first selected item drives showPart and the link, while the whole multi-selection
        // goes to the selection service.
        MovieEntity movie = (MovieEntity) item.getData();

        List<MovieEntity> list = getSelectedItem();
        // The selection service comes from the context of whichever part is active when the event
        // fires.
        ESelectionService selectionService =
            (ESelectionService) partService.getActivePart().getContext().get(ESelectionService.class);
        selectionService.setSelection(list);

        // e.count tells a single press from the second press of a double click; on the second
        // press the entity's reference URL, if it has one, is opened with the system's default
        // handler.
        if (e.count == 1) {

          showPart(movie);

        } else if (e.count == 2) {

          String url = movie.getRefUrl();
          if (Utils.isNotEmpty(url)) {
            Program.launch(url);
          }

        }

      }

      @Override
      public void mouseDoubleClick(MouseEvent e) {

      }
    });

    gallery.addKeyListener(new KeyListener() {
      @Override
      public void keyReleased(KeyEvent e) {
        // Arrow keys move the selection, so on release the new selection is published the same way
        // a click publishes it, and its first entity is shown.
        if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_RIGHT
            || e.keyCode == SWT.ARROW_LEFT) {

          gallery.getSelection();

          List<MovieEntity> list = getSelectedItem();
          ESelectionService selectionService =
              (ESelectionService) partService.getActivePart().getContext().get(ESelectionService.class);
          selectionService.setSelection(list);

          if (list.size() > 0) {
            showPart(list.get(0));
          }
        }
      }

      @Override
      public void keyPressed(KeyEvent e) {

        if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
          int keyCode = e.keyCode;
        }
      }

    });

    mPart.setLabel("수동 싱크");

    setMediaType(mediaType);
  }

  private void showPart(AMEntity entity) {
  }

  /**
   * This clears the gallery and rebuilds one group from the list. It touches widgets, so it must
   * run on the UI thread, as search() does through asyncExec.
   */
  private void loadingGallery(final List<MovieEntity> list) {
    galleryClear();

    List<MovieEntity> gList = list;

    // Sorting by season number, highest first, goes into a new list, so the caller's list keeps
    // its order; seasons 1, 3, 2 appear as 3, 2, 1.
    if (gList.size() > 1) {
      // 정렬

      gList = gList.stream().sorted(Comparator.comparing(MovieEntity::getSeasonNo).reversed())
          .collect(Collectors.toList());
    }

    // A single group item holds every result, and its text shows whether the search found
    // anything.
    GalleryItem group = new GalleryItem(gallery, SWT.NONE);

    group.setBackground(AMColor.getColor(5, 48, 53));
    group.setForeground(AMColor.getColor(250, 250, 250));

    if (gList.isEmpty()) {
      group.setText("검색 결과가 없습니다...");
    } else {
      group.setText("싱크 가능한 미디어 리스트");
    }

    group.setExpanded(true);

    for (MovieEntity entity : gList) {
      String title = entity.getTitle();

      // Each entry is built in its own try block, so an entry whose cover bytes cannot be decoded
      // is logged and left out while the other entries are still added.
      try {
        byte[] imgData = entity.getCover();

        Image itemImage = null;
        if (imgData != null) {
          itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
        }
        // Entries without cover bytes get the placeholder cover image.
        if (itemImage == null) {
          itemImage = AMImages.None_Image_Cover.getDescriptor().createImage();
        }

        GalleryItem item = new GalleryItem(group, SWT.NONE);
        item.setImage(itemImage);
        // A new Image is made for every entry on each reload, so it is registered with
        // GUIHelper.addDisposer together with its item.
        GUIHelper.addDisposer(item, new Resource[] {itemImage});

        item.setData(entity);

        String displayName = title;
        item.setText(0, displayName);

        String releasedDate = entity.getReleasedDate();

        // A positive episode count is added in brackets, for example 16 episodes add [16부작] after
        // the released date; trim drops the leading space when the date text is empty.
        if (entity.getEpisodeNo() > 0) {
          releasedDate += " [" + entity.getEpisodeNo() + "부작]";
        }
        item.setText(1, releasedDate.trim());
        // For movies the third text line shows entName with any empty [] pair removed; for other
        // media types it shows the description.
        if (mediaType == MediaType.Movie) {
          String entName = entity.getEntName();
          entName = entName.replace("[]", "");
          item.setText(2, entName);
        } else {
          item.setText(2, entity.getDesc());
        }
        int sesaonNo = entity.getSeasonNo();
        if (sesaonNo > 0) {
          // A positive season number adds the image from AMImages.getCDImg as the item's top-right
          // overlay, using the Nebula gallery overlay data key.
          item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", AMImages.getCDImg(sesaonNo));
        }

        // Entries whose part number PartNoManager reports as an IMDB part number get the IMDB
        // image as a bottom-right overlay.
        if (PartNoManager.getInstance().isIMDBPartNoMovie(entity.getPartNo())) {
          item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", MovieImages.IMDB.getImage());
        }
        item.setFont(AMFonts.getFont(AMFontType.Serif));

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    // The composite is laid out and redrawn after the items are built, so the new group shows at
    // once.
    comp.redraw();
    comp.layout();
    comp.update();
    gallery.redraw();

  }

  @Override
  public void refresh() {

  }

  @Override
  protected void receiveSelectedEntity(List<Object> entityList) {
    // A search starts only for a non-empty list whose first element is a MovieFileEntity; other
    // selections leave the gallery and movieFileList unchanged.
    if (!entityList.isEmpty()) {
      Object obj = entityList.get(0);
      if (obj instanceof MovieFileEntity) {
        movieFileList = entityList;
        MovieFileEntity movieFile = (MovieFileEntity) obj;
        String keyword = "";
        MediaType mediaType = AMPropService.getInstance().getMediaType();

        // The keyword comes from the file's title, or from its file name when the title is empty;
        // PartNoCleaner cleans it for movies and KeywordGenerator for TV. Any other media type
        // leaves the keyword empty, so search does nothing.
        if (mediaType == MediaType.Movie) {
          if (Utils.isEmpty(movieFile.getTitle())) {
            keyword = PartNoCleaner.cleanTitleForMovie(movieFile.getFileName());
          } else {
            keyword = PartNoCleaner.cleanTitleForMovie(movieFile.getTitle());
          }
        } else if (mediaType == MediaType.TV) {
          if (Utils.isEmpty(movieFile.getTitle())) {
            keyword = KeywordGenerator.getKeywordForTV(movieFile.getFileName());
          } else {
            keyword = KeywordGenerator.getKeywordForTV(movieFile.getTitle());
          }
        }
        txtKeyword.setText(keyword);
        search(keyword);
      }
    }
  }

  private void search(String keyword) {
    // An empty keyword or a disposed gallery ends the call before any thread starts.
    if (Utils.isEmpty(keyword)) {
      return;
    }

    if (gallery.isDisposed()) {
      return;
    }
    MediaType mediaType = AMPropService.getInstance().getMediaType();

    // The lookups and cover downloads run on a background thread so the UI thread stays free.
    new Thread(() -> {
      // Because the list starts as galleryList, a media type other than TV or Movie just shows the
      // current results again.
      List<MovieEntity> list = galleryList;
      if (mediaType == MediaType.TV) {
        list = DaumTVService.searchTV(keyword);
      } else if (mediaType == MediaType.Movie) {
        list = NaverMovieAutoComplete.getAutoComplete(keyword);

        // Covers are downloaded one by one on the background thread. A failed download is logged
        // and the entry stays without a cover.
        for (MovieEntity m : list) {
          String coverUrl = m.getCoverUrl();
          if (Utils.isNotEmpty(coverUrl)) {
            coverUrl += "?type=f125";
            try {
              m.setCover(ImageUtil.getImage(coverUrl));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        // IMDB suggestions are added only when the keyword has no Hangul, and they are added to
        // the Naver list, which must therefore accept additions. They come after the cover loop,
        // so no cover is downloaded for them here.
        if (!PatternUtil.isIncludeHangul(keyword)) {
          List<MovieEntity> imdbList = IMDBAutoComplete.getAutoComplete(keyword);
          if (!imdbList.isEmpty()) {
            list.addAll(imdbList);
          }
        }
      }

      // The gallery is rebuilt on the UI thread once the network calls above have finished.
      final List<MovieEntity> result = list;
      sync.asyncExec(() -> {
        // The part may have been closed while the lookups ran, so the gallery is checked again
        // before it is touched.
        if (gallery.isDisposed()) {
          return;
        }
        galleryList = result;
        loadingGallery(galleryList);
      });
    }).start();
  }
  
  
  /**
   * Returns the list last received by receiveSelectedEntity, or null if no MovieFileEntity list
   * has arrived yet.
   */
  public List<Object> getSyncTargetFileList() {
    return movieFileList;
  }

}
