/*
 * Provides a read-only drop-down listing every SortType and restores the stored sort choice from
 * preferences. On each pick it broadcasts the chosen SortType on the sort-change topic and saves
 * the type's name back. Each row carries its enum constant as widget data, so the handler reads
 * the type from that data instead of parsing the displayed text. A stored value that fails to
 * parse is replaced by FileName, which is saved at once.
 */
package com.brametix.movie.toolcontrol;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.sort.type.SortType;
import com.brametix.ui.AMColor;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class MovieSortToolControl {

    @Inject
    private IEventBroker eventBroker;

    /**
     * Package-private field that the selection listener reads to find the picked row.
     */
    TableCombo sortCombo;

    @PostConstruct
    public void createGui(Composite parent) {

        sortCombo = new TableCombo(parent, SWT.BORDER | SWT.READ_ONLY);

        sortCombo.setBorderColor(AMColor.getColor(200, 200, 200));
        sortCombo.setBackground(AMColor.getColor(245, 245, 245));
        sortCombo.setLayoutData(new GridData(100, -1));
        sortCombo.setOddLinesBackgroundColor(AMColor.getColor(230, 230, 230));
        // Up to 13 rows show before the list scrolls.
        sortCombo.setVisibleItemCount(13);

        for (SortType type : SortType.values()) {
            // There is one row per constant, in declaration order, so row index i corresponds to
            // SortType.values()[i].
            TableItem ti = new TableItem(sortCombo.getTable(), SWT.BORDER | SWT.READ_ONLY);
            String disp = type.getDisplay();
            ti.setText(disp);
            ti.setData(type);
        }

        // 선호설정에서 값을 가져와 콤보 선택 설정
        String sortTypeStr = AMPropService.getInstance().getString(PropType.MovieFileSortType);

        try {

            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null one, and the catch below handles both. For example, a stored "Foo" falls
            // through to FileName.
            SortType sortType = SortType.valueOf(sortTypeStr);
            sortCombo.setText(sortType.getDisplay());

        } catch (Exception e) {
            e.printStackTrace();
            // The stored value is overwritten and saved immediately, so the fallback persists on
            // later starts.
            AMPropService.getInstance().setProp(PropType.MovieFileSortType, SortType.FileName.name());
            AMPropService.getInstance().save();
            // The text is the display string, which matches the FileName row's label.
            sortCombo.setText(SortType.FileName.getDisplay());
        }

        sortCombo.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Both a plain and a default selection go through one handler.
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {

                int i = sortCombo.getTable().getSelectionIndex();
                // The cast is sound because every row's data was set from SortType.values() in the
                // loop above.
                SortType sortType = (SortType) sortCombo.getTable().getItem(i).getData();
                eventBroker.post("TOPIC_BRAMETIX/SORT_TYPE_CHANGE", sortType);

                // 변경된 값을 선호설정에 저장
                AMPropService.getInstance().setProp(PropType.MovieFileSortType, sortType.name());
                // Calling save after setProp writes the new sort to the preference store right
                // away.
                AMPropService.getInstance().save();
            }
        });

    }

}
