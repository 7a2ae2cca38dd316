/*
 * Builds one actor tab: a row of combo boxes for grouping, nation filter, sort order and page,
 * above a Nebula gallery of actor thumbnails. Each combo change ends in loading, which reads the
 * current selections and fetches one page of actors from the actor DB, either favourites or by
 * nation group. loading then rebuilds the page combo through setTotalCnt and hands the rows to
 * loadingGallery. loadingGallery buckets the actors by groupingType and creates one gallery group
 * item per bucket. Clicking an actor, or moving to one with an arrow key, publishes the selection
 * and opens the detail part through IActorTabFolder. createComposite only builds widgets and fills
 * the nation combo; the first fetch comes from load, refresh or a combo selection.
 */
package com.brametix.movie.parts.actor.internal;

import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.sort.type.ActorSortType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.movie.type.ActorGroupingType;
import com.brametix.movie.util.MovieUtil;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

@SuppressWarnings({ "unused", "restriction" })
public class ActorGalleryTabItem extends AbstractActorGalleryPart<EntEntity> {

    // Sorted in place by the constructor by descending countNo. That order drives both the nation
    // combo rows and, for Nation grouping outside the Fav tab, the order of gallery groups.
    List<NationGroupEntity> nationList; // 관리되는 국적 List

    private TableCombo groupTC, nationTC, sortTC, pageTC;

    // Kept as a field so that refresh can resize gallery items after the saved actor size changes.
    DefaultGalleryGroupRenderer gr;

    // Gallery 의 아이템 사이즈
    int imgX = 110;
    // These defaults hold only until createComposite finds a saved actor size of exactly two
    // values; refresh overwrites them without that check.
    int imgY = 100;

    // Paging 관련 변수
    private int pageSize = 1000; // 한 페이지에 보여지는 리스트 개수
    private int pageNo = 1; // 현재 페이지 번호
    private long totalCnt = 0; // 총 정보 수

    Composite comp;

    // Read by loadingGallery on every rebuild and changed only by the grouping combo.
    ActorGroupingType groupingType = ActorGroupingType.Nation;

    Group filterGroup;

    // Set to the name of the first nation group after sorting, and left null for an empty list.
    // When it equals FAV_TAB_NAME, the tab uses favourite-list queries, the Fav sort property and
    // a disabled nation filter; otherwise it is passed to getActorList as the group.
    String tabName;

    // Guards load so that the first refresh runs only once.
    boolean isLoaded = false;

    IActorTabFolder actorTabFolder;

    public ActorGalleryTabItem(IActorTabFolder actorTabFolder, List<NationGroupEntity> nationList) {
        this.actorTabFolder = actorTabFolder;
        this.nationList = nationList;
        // countNo 가 큰 순으로 바로 소트
        nationList.sort(Comparator.comparing(NationGroupEntity::getCountNo).reversed());
        if (Utils.isNotEmpty(nationList)) {
            // tabName must be set before createComposite, which uses it to pick the sort property
            // and the enabled state of the nation filter.
            tabName = nationList.get(0).getNationGroup();
        }
        createComposite();
    }

    @Override
    public void createComposite() {
        // Created directly under the shared CTabFolder; getComposite hands it out to the tab
        // folder owner.
        comp = new Composite(actorTabFolder.getCTabFolder(), SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

        // ========= Top Composite ==========
        Composite topComp = new Composite(comp, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginHeight = 0;
        // wrap and pack let the four combo groups flow onto a new line when the tab is narrow.
        rowLayout.wrap = true;
        rowLayout.pack = true;
        rowLayout.justify = false;
        rowLayout.type = SWT.HORIZONTAL;
        topComp.setLayout(rowLayout);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(topComp);

        // ----------------- Group ----------------------------------------------------------------
        Group groupingGroup = new Group(topComp, SWT.SMOOTH);
        groupingGroup.setText(MovieMessages.Grouping);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(groupingGroup);
        groupTC = new TableCombo(groupingGroup, SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().hint(70, -1).grab(false, false).align(SWT.LEFT, SWT.CENTER)
                .applyTo(groupTC);
        groupTC.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each row's data holds the ActorGroupingType constant stored in the loop below,
                // so the selected index maps straight to a grouping.
                int i = groupTC.getTable().getSelectionIndex();
                groupingType = (ActorGroupingType) groupTC.getTable().getItem(i).getData();
                if (groupingType == null)
                    return;
                // The job only defers the work: its body runs back on the UI thread through
                // syncExec, because both calls touch widgets.
                Job job = Job.create("Grouping", (ICoreRunnable) monitor -> GUIHelper.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        // Rebuilding the nation combo resets the filter to its first placeholder
                        // row before the current page is reloaded with the new grouping.
                        loadingNationCombo();
                        loading(pageNo);
                    }
                }));
                job.schedule();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        // One row for each enum constant, in declaration order. Row 0 is selected below without a
        // reload.
        for (ActorGroupingType grouping : ActorGroupingType.values() ) {
            TableItem ti = new TableItem(groupTC.getTable(), SWT.NONE);
            ti.setText(grouping.toString());
            ti.setImage(grouping.getImage());
            ti.setData(grouping);
        }
        groupTC.select(0);
        //---------------------------------------------------------------------

        // ----------------- Group ----------------------------------------------------------------
        filterGroup = new Group(topComp, SWT.SMOOTH);
        filterGroup.setText("\uad6d\uac00");
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(filterGroup);
        nationTC = new TableCombo(filterGroup, SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().hint(75, -1).grab(false, false).align(SWT.LEFT, SWT.CENTER)
                .applyTo(nationTC);
        nationTC.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int i = nationTC.getTable().getSelectionIndex();
                // A new filter changes the result set and page count, so paging restarts at page
                // 1.
                Job job = Job.create("Filtering", (ICoreRunnable) monitor -> GUIHelper.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        pageNo = 1;
                        loading(pageNo);
                    }
                }));
                job.schedule();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        //---------------------------------------------------------------------
        int[] sizeXY = AMPropService.getInstance().getActorSize(); // 이미지 사이즈 저장해둠
        // Any length other than two keeps the 110 x 100 defaults.
        if (sizeXY.length == 2) {
            imgX = sizeXY[0];
            imgY = sizeXY[1];
        }

        // ----------------- Group ----------------------------------------------------------------
        Group sortGroup = new Group(topComp, SWT.SMOOTH);
        sortGroup.setText(MovieMessages.Sort);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(sortGroup);
        sortTC = new TableCombo(sortGroup, SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(sortTC);
        sortTC.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int i = sortTC.getTable().getSelectionIndex();
                ActorSortType sortType = (ActorSortType) sortTC.getTable().getItem(i).getData();
                // Fav tabs and other tabs store their sort order under separate properties, so
                // each kind of tab restores its own order.
                PropType actorSortPropType = PropType.OtherActorSortType;
                if (IActorTabFolder.FAV_TAB_NAME.equals(tabName)) {
                    actorSortPropType = PropType.FavActorSortType;
                }
                // 정렬타입 저장
                AMPropService.getInstance().setProp(actorSortPropType, sortType.name());

                if (sortType == null)
                    return;
                Job job = Job.create("Sorting", (ICoreRunnable) monitor -> GUIHelper.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        // The new sort is applied to the page currently shown, not reset to page
                        // 1.
                        loading(pageNo);
                    }
                }));
                job.schedule();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        for (ActorSortType sort : ActorSortType.values() ) {
            TableItem ti = new TableItem(sortTC.getTable(), SWT.NONE);
            ti.setText(sort.toString());
            ti.setData(sort);
        }

        // 저장된 sortType 값 가져와서 셋팅하기
        PropType actorSortPropType = PropType.OtherActorSortType;
        if (IActorTabFolder.FAV_TAB_NAME.equals(tabName)) {
            actorSortPropType = PropType.FavActorSortType;
        }
        // The stored value is an enum constant name. An unknown name makes valueOf throw and the
        // combo falls back to row 0, as it does for an empty value.
        String actSortType = AMPropService.getInstance().getString(actorSortPropType);
        if (Utils.isNotEmpty(actSortType)) {
            try {
                ActorSortType sortType = ActorSortType.valueOf(actSortType);
                // Selects by display text, which matches the row text set from toString in the
                // loop above.
                sortTC.setText(sortType.toString());
            } catch (Exception e) {
                sortTC.select(0);
            }
        } else {
            sortTC.select(0);
        }

        //---------------------------------------------------------------------

        // ----------------- Group ----------------------------------------------------------------
        Group pageGroup = new Group(topComp, SWT.SMOOTH);
        pageGroup.setText("Page");
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(pageGroup);
        pageTC = new TableCombo(pageGroup, SWT.BORDER | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(pageTC);
        pageTC.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int i = pageTC.getTable().getSelectionIndex();

                // Item data is the 1-based page number stored in setTotalCnt. This reload runs
                // directly on the UI thread, without a job.
                pageNo = (Integer) pageTC.getTable().getItem(i).getData();
                loading(pageNo);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        //---------------------------------------------------------------------

        gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
        // gallery is inherited. MULTI allows several selected items, but only the first one opens
        // a part.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

        // Group Renderer
        gr = new DefaultGalleryGroupRenderer();
        gr.setMinMargin(3);
        // Item cells take their size from imgX and imgY, which createComposite has already loaded
        // from the saved actor size.
        gr.setItemWidth(imgX);
        gr.setItemHeight(imgY);
        gr.setAutoMargin(true);
        gr.setMaxImageHeight(17);
        // Caps the group header icon at 17 by 17 pixels.
        gr.setMaxImageWidth(17);

        gallery.setGroupRenderer(gr);

        // enable low quality rendering during user actions
        gallery.setLowQualityOnUserAction(true);
        // After user actions, full-quality rendering resumes after a 500 ms delay.
        gallery.setHigherQualityDelay(500);

        //Item Renderer
        DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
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
                // An empty or null selection does nothing. Otherwise the whole selection goes to
                // the selection service, but only the first item's entity is shown.
                if (selection == null || selection.length < 1) {
                    return;
                }
                GalleryItem item = selection[0];
                // Item data is the EntEntity stored by loadingGallery.
                EntEntity actor = (EntEntity) item.getData();

                // => selectionService
                actorTabFolder.getSelectionService().setSelection(selection);
                showPart(actor);
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        });

        gallery.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
                // Only the four arrow keys republish the selection and show the first selected
                // actor; other keys are ignored here.
                if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_UP
                        || e.keyCode == SWT.ARROW_DOWN) {
                    GalleryItem[] selection = gallery.getSelection();
                    // => selectionService
                    actorTabFolder.getSelectionService().setSelection(selection);
                    List<EntEntity> list = getSelectedItem();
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

        // The combo is filled here once. The Fav tab keeps the combo but disables it, because
        // getFavActorList takes no nation argument.
        loadingNationCombo();
        // Tab 명이 'Fav' 인 경우, Nation TC 비활성
        if (IActorTabFolder.FAV_TAB_NAME.equals(tabName)) {
            nationTC.setEnabled(false);
        } else {
            nationTC.setEnabled(true);
        }

    }

    // Opens the inherited mPart for the entity through the part service without forcing a new
    // instance, then posts the entity on the selected-entity topic for its subscribers.
    private void showPart(AMEntity entity) {
        //==> AMPartService
        actorTabFolder.getAMPartService().showPart(mPart, entity, false);

        //==> Selection Notify
        actorTabFolder.getEventBroker().post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
    }

    /*
     * 국가 ComboBox 의 값을 채운다.
     */
    private void loadingNationCombo() {
        Table sTable = nationTC.getTable();
        // Clearing first keeps repeated calls, from a grouping change or from refresh, from adding
        // the rows twice.
        sTable.removeAll();

        List<TableItem> rowList = new ArrayList<TableItem>();

        // 1. 첫번째 row를 "<국가>" 로 한다.
        TableItem fTi = new TableItem(sTable, SWT.NONE);
        fTi.setText("<\uad6d\uac00>");
        // The placeholder row carries an entity whose group is "All"; no nation name is set on it
        // here.
        NationGroupEntity allNation = new NationGroupEntity();
        allNation.setNationGroup("All");
        fTi.setData(allNation);

        // 2. 국가 만큼 추가
        for (NationGroupEntity nation : nationList) {
            TableItem ti = new TableItem(sTable, SWT.NONE);
            ti.setText(nation.getNationName());
            ti.setData(nation);
            // 국기 set
            Image image = NationType.getFlagImageByKorName(nation.getNationName());
            if (image != null) {
                ti.setImage(image);
            }
            rowList.add(ti);
        }

        // 3. "<국가>" 를 선택한다.
        nationTC.select(0);
    }

    // Builds the query from the combos and fetches one page of pageSize rows. The gallery fill is
    // queued for a later UI turn.
    private void loading(int pageNo) {
        String nation = "";
        int i = nationTC.getTable().getSelectionIndex();
        if (i != -1) {
            NationGroupEntity nationGroup = (NationGroupEntity) nationTC.getTable().getItem(i).getData();
            if (nationGroup != null) {
                nation = nationGroup.getNationName();
            }
        }
        if (nation.indexOf("ALL") != -1) {
            nation = null;
        }

        // Sort Type 를 구한다.
        i = sortTC.getTable().getSelectionIndex(); // 정렬타입 Default : 작품수
        // MovieNo is the fallback when no sort row is selected.
        ActorSortType sortType = ActorSortType.MovieNo;
        if (i != -1) {
            sortType = (ActorSortType) sortTC.getTable().getItem(i).getData();
        }
        PageInfo<ActorEntity> pageInfo = null;
        // 저장된 언어 이름 추출 (English | Korean)
        String entLanguage = AMPropService.getInstance().getString(PropType.Lang_EntName);
        MediaType mediaType = AMPropService.getInstance().getMediaType();
        // The Fav tab queries favourites without a nation or group. Other tabs pass the nation
        // filter, with tabName as the group.
        if (IActorTabFolder.FAV_TAB_NAME.equals(tabName)) {
            pageInfo = AMDB.getActorDB().getFavActorList(mediaType, sortType, pageNo, pageSize, entLanguage);
        } else {
            pageInfo = AMDB.getActorDB().getActorList(mediaType, nation, sortType, tabName, pageNo, pageSize,
                    entLanguage);
        }
        // 총 값의 개수를 구한다.
        if (pageInfo != null) {
            // The page combo is rebuilt first. setTotalCnt may reset pageNo to 1 when the
            // requested page is beyond the new page count.
            setTotalCnt(pageInfo.getTotal(), pageInfo.getPages());

            List<?> actList = pageInfo.getList();
            // Filling is posted with asyncExec and skipped when the gallery has been disposed in
            // the meantime.
            GUIHelper.asyncExec(() -> { if(!gallery.isDisposed()) loadingGallery(actList); });
        }
    }

    // Grouping 을 설정해서 loading 한다.
    @SuppressWarnings("deprecation")
    private void loadingGallery(List<?> actList) {
        // Old items are always cleared, so a null list leaves the gallery empty.
        galleryClear(); // Clear
        if (actList == null) {
            return;
        }

        // 0. Grouping
        Hashtable<String, List<EntEntity>> hash = new Hashtable<String, List<EntEntity>>();
        // Set by MyRate, Cup and Height grouping, so those group headers are listed in descending
        // key order.
        boolean reverse = false;
        for (int i = 0; i < actList.size(); i++) {
            EntEntity ent = (EntEntity) actList.get(i);
            // The nation is the starting key. A groupingType not matched below keeps the nation as
            // the group.
            String group = ent.getEntNation();

            if (groupingType == ActorGroupingType.Nation) {
                group = ent.getEntNation(); // groupName 설정
            } else if (groupingType == ActorGroupingType.EntType) {
                group = ent.getEntGubunDisplay(); // groupName 설정
            } else if (groupingType == ActorGroupingType.MyRate) {
                reverse = true;
                // For example, a rate of 4 puts the actor in group "4 Point".
                group = ent.getMyRate() + " Point";
            } else if (groupingType == ActorGroupingType.Cup) {
                reverse = true;
                String cup = ent.getCupSize();
                // An empty cup size gives a key ending in "?"; otherwise the cup size plus " Cup".
                if (Utils.isEmpty(cup)) {
                    group = ent.getCupSize() + "?";
                } else {
                    group = ent.getCupSize() + " Cup";
                }
            } else if (groupingType == ActorGroupingType.Height) {
                reverse = true;
                String heightStr = "-";
                // Non-digits are stripped from the height text. For example, "163cm" gives 163 and
                // the "160 cm ~ 165 cm" group, and text without digits becomes 0 and lands in "-".
                String onlyNum = ent.getHeight().replaceAll("[^0-9]", ""); // 숫자만 남긴다.
                if (Utils.isEmpty(onlyNum)) {
                    onlyNum = "0";
                }
                int height = Integer.parseInt(onlyNum);
                if (height > 0 && height < 140) {
                    heightStr = "140 cm \uc774\ud558";
                } else if (height >= 140 && height < 150) {
                    heightStr = "140 ~ 149 cm";
                } else if (height >= 150 && height <= 155) {
                    heightStr = "150 cm ~ 155 cm";
                } else if (height > 155 && height <= 159) {
                    heightStr = "156 cm ~ 159 cm";
                } else if (height >= 160 && height <= 165) {
                    heightStr = "160 cm ~ 165 cm";
                } else if (height > 165 && height < 170) {
                    heightStr = "166 cm ~ 169 cm";
                } else if (height >= 170 && height <= 175) {
                    heightStr = "170 cm ~ 175 cm";
                } else if (height > 175) {
                    heightStr = "175 cm \uc774\uc0c1";
                }
                group = heightStr;
            } else if (groupingType == ActorGroupingType.Age) {
                String ageStr = "-";
                int age = ent.getAge();
                // An age of 0 or below stays in "-". For example, 34 takes the label for 30 to 39.
                if (age > 0 && age < 20) {
                    ageStr = "10 \ub300";
                } else if (age >= 20 && age < 30) {
                    ageStr = "20 \ub300";
                } else if (age >= 30 && age < 40) {
                    ageStr = "30 \ub300";
                } else if (age >= 40 && age < 50) {
                    ageStr = "40 \ub300";
                } else if (age >= 50 && age < 60) {
                    ageStr = "50 \ub300";
                } else if (age >= 60) {
                    ageStr = "60 \ub300 \uc774\uc0c1";
                }
                group = ageStr;
            } else if (groupingType == ActorGroupingType.Debut) {
                String debut = ent.getDebut();
                // An empty debut groups under "-"; otherwise the key is the debut text plus a
                // suffix.
                if (Utils.isEmpty(debut)) {
                    group = "-";
                } else {
                    group = debut + " \ub144\ub3c4";
                }
            } else if (groupingType == ActorGroupingType.None) {
                group = "None Group";
            }
            // Within a group, actors keep the order in which the query returned them.
            List<EntEntity> list = hash.get(group); // 그룹명
            if (list == null) {
                list = new ArrayList<EntEntity>();
                list.add(ent);
                hash.put(group, list);
            } else {
                list.add(ent);
            }
        }
        String lang = AMPropService.getInstance().getString(PropType.Lang_EntName);
        List<String> groupList = new ArrayList<String>(hash.keySet());
        // For Nation grouping outside the Fav tab, groups follow nationList order (highest countNo
        // first) instead of the hash keys. Only nations in nationList get a group.
        if (groupingType == ActorGroupingType.Nation && !IActorTabFolder.FAV_TAB_NAME.equals(tabName)) {
            groupList.clear();
            groupList = nationList.stream().map(m -> m.getNationName()).collect(Collectors.toList());
        } else {
            // Other cases sort the keys as strings, reversed when reverse is set.
            Collections.sort(groupList);
            if (reverse) {
                Collections.reverse(groupList);
            }
        }
        for (String group : groupList) {
            // 해당 그룹 카테고리
            List<EntEntity> entList = (List<EntEntity>) hash.get(group);
            // Groups with no actors on this page are skipped.
            if (entList == null) {
                continue;
            }
            GalleryItem groupItem = new GalleryItem(gallery, SWT.NONE);
            // GroupDisp 설정
            groupItem.setImage(AMImages.Woman.getImage());
            groupItem.setExpanded(true);
            groupItem.setBackground(AMColor.getColor(0, 50, 75));
            groupItem.setForeground(AMColor.getColor(255, 255, 255));

            // Each group gets its own bold copy of its font. The dispose listener frees it
            // together with the group item, so fonts are not kept after the item goes away.
            FontDescriptor boldDescriptor = FontDescriptor.createFrom(groupItem.getFont()).setStyle(SWT.BOLD);
            final Font boldFont = boldDescriptor.createFont(groupItem.getDisplay());

            groupItem.setFont(boldFont);
            groupItem.setText(group);
            groupItem.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (!boldFont.isDisposed()) {
                        boldFont.dispose();
                    }
                }
            });

            // A failure on one actor is printed and that actor skipped, so the rest of the group
            // is still shown.
            for (Object obj : entList) {
                try {
                    EntEntity entity = (EntEntity) obj;

                    GalleryItem item = new GalleryItem(groupItem, SWT.NONE);
                    item.setData(entity);
                    // A null image leaves the item with text only.
                    Image image = MovieUtil.getActorImage(entity.getEntImage(), item);
                    if (image != null) {
                        item.setImage(image);
                    }
                    String entName = entity.getEntName();
                    // 한국어로 명칭 노출하기 (선택했을 경우)
                    if (LanguageType.isKorean(lang) && Utils.isNotEmpty(entity.getEntNameKor())) {
                        entName = entity.getEntNameKor();
                    }
                    item.setText(entName);
                    // 작품수를 하단 오버레이에 노출 처리
                    int workCnt = entity.getWorkCnt();
                    // The Nebula item renderer reads these data keys and draws the images as
                    // corner overlays: work count at bottom right, star rating at bottom left.
                    item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay",
                            AMImages.getWorkCntImage(workCnt));
                    // 평점에 대한 이미지를 '좌측' 오버레이에 노출 처리
                    item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay",
                            AMImages.getMyStarImg(entity.getMyRate().intValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Relayout and repaint so that the rebuilt groups appear right away.
        comp.redraw();
        comp.layout();
        comp.update();
        gallery.redraw();
    }

    @Override
    public void refresh() {
        // Reapplies the saved item size, which must hold two values here, and passes the current
        // media type to setMediaType. Media types other than Adult, Movie and TV only clear the
        // gallery.
        int[] sizeXY = AMPropService.getInstance().getActorSize(); // 이미지 사이즈 저장해둠
        // Item Size 조절
        imgX = sizeXY[0];
        imgY = sizeXY[1];
        gr.setItemWidth(imgX);
        gr.setItemHeight(imgY);

        MediaType mediaType = AMPropService.getInstance().getMediaType();
        setMediaType(mediaType);

        if (mediaType == MediaType.Adult || mediaType == MediaType.Movie || mediaType == MediaType.TV) {
            // Country Combo Refresh
            loadingNationCombo();
            // Reloading the nation combo resets the filter to the placeholder row, but the current
            // page number is kept.
            loading(this.pageNo);
        } else {
            galleryClear(); // Clear
        }
    }

    public Composite getComposite() {
        return this.comp;
    }

    /**
     * @param totalCnt
     * @param pages
     */
    public void setTotalCnt(long totalCnt, long pages) {
        // For example, with pages 3 and pageNo 5, pageNo becomes 1, rows "1" to "3" get Integer
        // data 1 to 3, and index 0 is selected. With 0 pages, pageNo becomes 1 and no rows are
        // added.
        if (this.pageNo < 1 || this.pageNo > pages) {
            this.pageNo = 1;
        }
        pageTC.setEnabled(true);
        pageTC.getTable().clearAll();
        pageTC.getTable().removeAll();
        this.totalCnt = totalCnt;
        for (int i = 1; i <= pages; i++ ) {
            TableItem ti = new TableItem(pageTC.getTable(), SWT.NONE);
            ti.setText(i + "");
            ti.setData(i);
        }

        // The combo index is pageNo - 1, since the rows start at page 1.
        pageTC.select(this.pageNo - 1);
    }

    @Override
    protected void receiveSelectedEntity(List<Object> entityList) {
    }

    public String getTabName() {
        return tabName;
    }

    /**
     * 현재 OBJECT 값인 TABITEM 을 구한다.
     */
    public static CTabItem getTabItem(CTabFolder tabFolder, Object data) {
        // Matches item data by identity (==), so the same object must be passed in. Returns null
        // when no tab matches.
        for (CTabItem item : tabFolder.getItems() ) {
            if (item.getData() == data) {
                return item;
            }
        }
        return null;
    }

    public void load() {
        // Only the first call fetches; after that, reloading goes through refresh or the combos.
        if (isLoaded) {
            return;
        }
        refresh();
        this.isLoaded = true;
    }

}
