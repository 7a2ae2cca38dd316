/*
 * Builds a modal dialog that edits the tag set of one or more actors at once. The left list shows
 * the actor tags the cache returns for the media type. The right list shows the merged tags of the
 * given actors, held in actTagList, which is also the right viewer's input, so edits to the list
 * appear after a refresh. Double-click, the '>' button and typed input move tags into the right
 * list. Global rename and delete go through the actor database and the cache, then post a refresh
 * event with the old and new names. Nothing is written to the actors until OK, which stores the
 * right list on every actor.
 */
package com.brametix.movie.dialog;

import com.brametix.conf.ConfigManager;
import com.brametix.core.service.CacheService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.dialog.BaseDialog;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import com.brametix.nebula.textassist.TextAssist;
import com.brametix.nebula.textassist.TextAssistContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AcotrTagDialog extends BaseDialog {

	/**
	 * Used only to post the "TOPIC_BRAMETIX/REFRESH_TAG" event after a global rename or delete.
	 */
	IEventBroker eventBroker;
	private ListViewer leftListViewer;
	private ListViewer rightListViewer;
	private TextAssist inputTag;

	// 선택된 배우들에 적용된 Tag 전체 목록
	List<String> actTagList = new ArrayList<String>();

	/**
	 * Every actor in this list receives the same tag list on OK; the first one also decides the
	 * media type.
	 */
	List<ActorEntity> actList;
	/**
	 * Key for the cache lookups in dataLoad and for the global delete, so both panes and the
	 * delete stay within one media type.
	 */
	String mediaType = "";
	/**
	 * Static, so it is shared by every instance of the dialog and keeps its value after one
	 * closes. It is set whenever a tag leaves the right list and is cleared by the next dataLoad,
	 * which then queries the cache with true instead of false.
	 */
	static boolean DEL_FLAG = false;

	public AcotrTagDialog(Shell parentShell, List<ActorEntity> actList, IEventBroker eventBroker) {
		super(parentShell, "배우 태그 관리", AMImages.Tag.getImage());
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
		this.eventBroker = eventBroker;
		this.actList = actList;
		// With no actors there is no entity type to read, so the configured media type is used
		// instead.
		if ( !actList.isEmpty() ) {
			mediaType = actList.get(0).getEntType();
		} else {
			mediaType = ConfigManager.instance().getMediaType().name();
		}
	}

	@Override
	protected Composite createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		SashForm sashForm = new SashForm(container, SWT.HORIZONTAL);
		sashForm.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).create());
		sashForm.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).hint(600, 550).create());

		createLeftPane(sashForm);
		createMiddleButtons(sashForm);
		createRightPane(sashForm);

		sashForm.setWeights(new int[] {45, 10, 45});

		// Must run after both panes are built, because it sets the input of both viewers.
		dataLoad();

		return container;
	}

	/**
	 * Merges the tags of all actors, dropping duplicates, and sorts the result. For example,
	 * actors tagged [b, a] and [a, c] give [a, b, c].
	 */
	private void dataLoad() {
		for (EntEntity act : actList ) {
			for (String tag: act.getTagList()) {
				if ( !actTagList.contains(tag) ) {
					actTagList.add(tag);
				}
			}
		}
		Collections.sort(actTagList);
		// The viewer gets the list object itself, so later adds and removes on actTagList only
		// need refresh(), not another setInput.
		rightListViewer.setInput(actTagList);

		List<String> allTagList = CacheService.getInstance().getActorTagList(mediaType, false);
		// The second call with true is taken when the first call returns nothing or a tag was
		// removed earlier. Resetting the flag means only the next load after a removal takes this
		// path.
		if ( allTagList.isEmpty() || DEL_FLAG ) {
			allTagList = CacheService.getInstance().getActorTagList(mediaType, true);
			DEL_FLAG = false;
		}

		Collections.sort(allTagList);
		leftListViewer.setInput(allTagList);

	}

	private void createLeftPane(Composite parent) {
		Composite leftComposite = new Composite(parent, SWT.NONE);
		leftComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).create());

		CLabel lbl = new CLabel(leftComposite,SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		lbl.setText("사용되고 있는 모든 태그");

		leftListViewer = new ListViewer(leftComposite, SWT.BORDER | SWT.V_SCROLL);
		leftListViewer.getList().setLayoutData(
			GridDataFactory.fillDefaults()
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.create()
		);

		leftListViewer.setContentProvider(ArrayContentProvider.getInstance());
		leftListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
			}
		});

		// Double-click copies the chosen tag to the right list, the same as the '>' button, and
		// skips tags already present.
		leftListViewer.addDoubleClickListener(new IDoubleClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				String selTag = (String) selection.getFirstElement();
				if ( Utils.isNotEmpty(selTag) ) {
					if ( !actTagList.contains(selTag)) {
						actTagList.add(selTag);
						rightListViewer.refresh();
					}
				}
			}
		});

		Composite buttonComposite = new Composite(leftComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		buttonComposite.setLayout(new GridLayout(2, true));

		Button editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText("Tag명 변경");
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		editButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
			(e) -> {
				IStructuredSelection selection = (IStructuredSelection) leftListViewer.getSelection();
				String oldTag = (String) selection.getFirstElement();
				// Rename asks twice, first to confirm the global change and then for the new name.
				// An unchanged name does nothing.
				if ( Utils.isNotEmpty(oldTag) ) {
					if ( AMDialog.isConfirmed("확인","[" + oldTag +"]가 적용되어있는 모든 배우의 정보도 함께 변경됩니다. Tag명 변경을 진행하시겠습니까 ?") ) {
						InputDialog dlg  = new InputDialog(getParentShell(), "전체 Tag 변경", "전체에 적용된 Tag을 새로운 Tag명으로 변경합니다.", oldTag, null);
						if ( dlg.open() == Window.OK) {
							String newTag = dlg.getValue();
							if ( !oldTag.equals(newTag) ) {
								// The database is updated first, then the cache swaps the old
								// entry for the new one, and only then is the left viewer
								// refreshed.
								AMDB.getActorDB().updateTagName(oldTag, newTag);
								CacheService.getInstance().removeActorTag(oldTag);
								CacheService.getInstance().addActorTag(newTag);
								leftListViewer.refresh();
								// The right list changes only if it held the old name, and the new
								// name is not added twice. For example, [a, old, z] renamed to b
								// gives [a, b, z].
								if (actTagList.contains(oldTag)) {
									actTagList.remove(oldTag);
									if ( !actTagList.contains(newTag) ) {
										actTagList.add(newTag);
									}
									Collections.sort(actTagList);
									rightListViewer.refresh();
								}
								// Subscribers get the rename as the map keys "old" and "new".
								HashMap<String, String> map = new HashMap<String,String>();
								map.put("old", oldTag);
								map.put("new", newTag);
								eventBroker.post("TOPIC_BRAMETIX/REFRESH_TAG", map);
							}
						}
					}
				}
			})
		);
		Button deleteButton = new Button(buttonComposite, SWT.PUSH);
		deleteButton.setText("삭제");
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		deleteButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
				(e) -> {
					IStructuredSelection selection = (IStructuredSelection) leftListViewer.getSelection();
					String tagName = (String) selection.getFirstElement();
					if ( Utils.isNotEmpty(tagName) ) {
						if ( AMDialog.isConfirmed("주의","[" + tagName +"]가 적용되어있는 모든곳에서 삭제가 됩니다. Tag명을 완전 삭제하시겠습니까 ?") ) {
							// The database delete is limited to mediaType, while the cache removal
							// is by name only.
							AMDB.getActorDB().removeTagName(mediaType, tagName);
							CacheService.getInstance().removeActorTag(tagName);
                            leftListViewer.refresh();
                            if (actTagList.contains(tagName)) {
                                actTagList.remove(tagName);
                                Collections.sort(actTagList);
                                rightListViewer.refresh();
                            }

							HashMap<String, String> map = new HashMap<String,String>();
							map.put("old", tagName);
							// An empty "new" value marks a deletion while keeping the same event
							// shape as a rename.
							map.put("new", "");
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_TAG", map);
							AMDialog.inform("해당 태그가 적용된 모든 곳에서 삭제되었습니다.");
						}
					}
				}
			)
		);
	}

	private void createMiddleButtons(Composite parent) {
		Composite middleComposite = new Composite(parent, SWT.NONE);
		middleComposite.setLayout(new GridLayout(1, false));

		Button addButton = new Button(middleComposite, SWT.PUSH);
		addButton.setText(">");
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
				(e) -> {
				// Same rule as double-click on the left list: the first selected tag is added once
				// and the list is not re-sorted.
				IStructuredSelection selection = (IStructuredSelection) leftListViewer.getSelection();
				String selTag = (String) selection.getFirstElement();
				if ( Utils.isNotEmpty(selTag) ) {
					if ( !actTagList.contains(selTag)) {
						actTagList.add(selTag);
						rightListViewer.refresh();
					}
				}
			})
		);

	}

	private void createRightPane(Composite parent) {

		Listener keyDownListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Enter or keypad Enter sends the typed text to addTag, which also registers it in
				// the cache, and then clears the field. The text is not trimmed on this path.
				switch (event.keyCode) {
					case SWT.CR:
					case SWT.KEYPAD_CR: {
						String tag = inputTag.getText();
						if ( Utils.isNotEmpty(tag) ) {
							addTag(tag);
		    				inputTag.setText("");
						}
		    			break;
		    		}
		    	}
	        }
		};

		Composite rightComposite = new Composite(parent, SWT.NONE);
		rightComposite.setLayout(new GridLayout(2, false));

		CLabel lbl = new CLabel(rightComposite,SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		lbl.setText("선택한 배우에 적용된 태그");

		// The suggestions come from TagAutoCompleteProvider, whose field name argument is empty
		// here.
		inputTag = new TextAssist(rightComposite, SWT.BORDER | SWT.SINGLE, new TagAutoCompleteProvider("")) ;
		inputTag.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		inputTag.addListener(SWT.KeyDown, keyDownListener);

		Button addButton = new Button(rightComposite, SWT.PUSH);
		addButton.setText("추가");
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
				(e) -> {
				// Unlike the Enter path, this button trims the text and adds it to the right list
				// only, without touching the cache or sorting.
				String tag = inputTag.getText();
				if ( Utils.isNotEmpty(tag) ) {
					tag = tag.trim();
					if ( !actTagList.contains(tag)) {
						actTagList.add(tag);
						rightListViewer.refresh();
					}
				}
			})
		);

        rightListViewer = new ListViewer(rightComposite, SWT.BORDER | SWT.V_SCROLL);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        rightListViewer.getList().setLayoutData(gridData);

		rightListViewer.setContentProvider(ArrayContentProvider.getInstance());
		rightListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
			}
		});
		rightListViewer.addDoubleClickListener(new IDoubleClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				String selTag = (String) selection.getFirstElement();
				if ( Utils.isNotEmpty(selTag) ) {
					// Removing a tag only changes the pending list for the selected actors. It
					// also sets DEL_FLAG, so the next dialog opened loads the full tag list again.
					actTagList.remove(selTag);
					rightListViewer.refresh();
				    DEL_FLAG = true;
				}
			}
		});

		Composite buttonComposite = new Composite(rightComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		buttonComposite.setLayout(new GridLayout(2, true));

		Button editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText("변경");
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		editButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
				(e) -> {
					IStructuredSelection selection = (IStructuredSelection) rightListViewer.getSelection();
					String selTag = (String) selection.getFirstElement();
					if ( Utils.isNotEmpty(selTag) ) {
						InputDialog dlg = new InputDialog(getParentShell(), "배우 Tag 변경",
							"배우에 적용된 선택된 Tag를 변경합니다.", selTag, null);
						if ( dlg.open() == Window.OK) {
							String newTag = dlg.getValue();
							// Replaces the tag in place and re-sorts. The new value is added even
							// if it is already in the list.
							if ( !selTag.equals(newTag) ) {
								actTagList.remove(selTag);
								actTagList.add(newTag);
								Collections.sort(actTagList);
								rightListViewer.refresh();
								DEL_FLAG = true;
							}
						}
		   			}
				})
		);
        editButton.setVisible(false);

		Button deleteButton = new Button(buttonComposite, SWT.PUSH);
		deleteButton.setText("제거");
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		deleteButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
				(e) -> {
					IStructuredSelection selection = (IStructuredSelection) rightListViewer.getSelection();
					String selTag = (String) selection.getFirstElement();
					if ( Utils.isNotEmpty(selTag) ) {
						// Same effect as double-clicking a tag in the right list.
						actTagList.remove(selTag);
						rightListViewer.refresh();
					    DEL_FLAG = true;
					}
				}
			)
		);
		// Places the cursor in the tag field, so a tag can be typed and entered as soon as the
		// dialog opens.
		inputTag.setFocus();
	}


	/**
	 * Ignores empty input. It registers the tag in the cache before refreshing the left viewer,
	 * then adds the tag to the right list and re-sorts it only if the tag is not already there.
	 */
	public void addTag(String tag) {
		if ( Utils.isEmpty(tag) ) {
			return ;
		}

		CacheService.getInstance().addActorTag(tag);
		leftListViewer.refresh();
		if ( !actTagList.contains(tag) ) {
			actTagList.add(tag);
			Collections.sort(actTagList);
			rightListViewer.refresh();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "적용",false);
        createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
        // Runs after the buttons are created, so the theme colours also reach them.
        AMColor.applyThemeColor(this);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("배우 태그 관리");
	}

	@Override
	protected void okPressed() {
        // Only a change to more than one actor asks for confirmation; a single actor is saved
        // directly, and declining keeps the dialog open.
        if (actList.size() > 1 ) {
			if ( !AMDialog.isConfirmed("선택된 " + actList.size() +"명의 배우에 현재의 Tag를 일괄 적용하시겠습니까?") ) {
				return;
			}
		}
		for ( ActorEntity act : actList ) {
			// Each actor gets the same actTagList object and is then saved by name to the AMDB
			// database, in list order.
			act.setTag(actTagList);
			AMDB.getActorDB().updateActorByName(act, IDBConnection.DBType.AMDB);
		}
		super.okPressed();
	}

	@Override
	public boolean close() {
		// Hides the autocomplete popup before the dialog shell is closed.
		inputTag.hidePopup();
		return super.close();
	}

	/**
	 * Suggests cache tags that start with the trimmed entry. The match is case-sensitive and uses
	 * the no-argument tag list, not the per-media-type list. For example, " ac" becomes "ac" and
	 * matches "action" but not "Action". An empty entry gives an empty list.
	 */
	public class TagAutoCompleteProvider extends TextAssistContentProvider {

		String fieldName="";

		public TagAutoCompleteProvider( String fieldName ) {
			this.fieldName = fieldName;
		}

		@Override
		public List<String> getContent(String entry) {

			if ( Utils.isEmpty(entry)) {
				return new ArrayList<String>();
			}
			entry = entry.trim();
			List<String> retList = new ArrayList<String>();

			for (String tag : CacheService.getInstance().getActorTagList()) {
				if ( tag.startsWith(entry)) {
					retList.add(tag);
				}
			}

			if ( retList.isEmpty() ) {
			}
			return retList;

		}
	}

}
