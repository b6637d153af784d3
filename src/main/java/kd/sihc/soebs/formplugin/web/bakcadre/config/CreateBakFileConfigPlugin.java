/*
 * Copies the date chosen in this dialog into the meettime field of every row selected in the
 * parent form's entryentity grid when btnok is clicked. It then refreshes those cells and pushes
 * the changes to the parent view. It expects to be opened from a parent whose grid is entryentity
 * with a meettime field.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.config;

import java.text.SimpleDateFormat;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description:为父页面选中的分录行设置会议时间
 */
public final class CreateBakFileConfigPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(CreateBakFileConfigPlugin.class);

    private final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    /**
     * click-事件
     *
     * @param evt evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control target = (Control) evt.getSource();
        IFormView parentview = this.getView().getParentView();
        EntryGrid entryGrid= (EntryGrid) parentview.getControl("entryentity");
        // Selected rows are read from the parent grid before the button check; each index is used
        // both to find the entry object and to refresh that row.
        int[] selectRows =entryGrid.getSelectRows();
        if ("btnok".equals(target.getKey())) {
            DynamicObject bindData = parentview.getModel().getDataEntity(true);
            DynamicObjectCollection entryEntity = bindData.getDynamicObjectCollection("entryentity");
            for(int selectRow:selectRows){
                entryEntity.get(selectRow).set("meettime", getModel().getValue("validdate"));
                getView().getParentView().updateView("meettime", selectRow);
            }
            // The parent's pending updates are sent along with this dialog's response so the
            // refreshed cells reach the parent page.
            getView().sendFormAction(getView().getParentView());
        }
    }
}
