/*
 * Utility methods for the view plan display page. getType and getQueryPage read the plan type from
 * the open parameters and map it to a query page. buildCheckMap and hideDel keep a page-cached map
 * from shown node id to entry row and hide the delete button on default rows. freeze, unFreeze and
 * refreshSecondaryHeaderByFreeze set the freeze flag and editability of the "detailshowentity"
 * entry rows, and setLblTotal shows the field count.
 */
package kd.sihc.soebs.formplugin.web.report.helper;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.ReportTypeEnum;

/**
 * @Description 视图方案展示页工具类
 */
public class ReportDisplayHelper {

    /**
     * Node ids whose row delete button hideDel hides for the CADRE and SNAPCADRE types.
     */
    public final static Set<String> DEFAULT_NODE_SET = new CopyOnWriteArraySet<>(Arrays.asList("employee.empnumber", "employee.name", "job.information"));

    /**
     * These are shared, mutable static sets; CopyOnWriteArraySet lets callers read and change them
     * from several threads.
     */
    public final static Set<String> DEFAULT_NODE_APPOINTREMOVEREL = new CopyOnWriteArraySet<>(Arrays.asList("hrpi_appointremoverel", "soebs_appointremoverel", "soebs_rosterapprel"));
    /**
     * Lists the same sort-only aliases that CadreReportHelper.setFilterFields leaves out of the
     * filter grid.
     */
    public final static Set<String> DEFAULT_HIDE_SORT = new CopyOnWriteArraySet<>(Arrays.asList("createtime", "adminorg.sortcode", "cadrecategory.categorygrade", "rulesortnum", "usersortnum"));

    /**
     * @return java.lang.String
     * @description 根据打开的链接地址判断当前视图方案对应的type
     */
    public static String getType(IFormView iFormView) {
        String type = (String) iFormView.getFormShowParameter().getCustomParam("type");
        // An absent or empty "type" parameter falls back to the CADRE type.
        if (HRStringUtils.isEmpty(type)) {
            type = ReportTypeEnum.CADRE.getType();
        }
        return type;
    }

    /**
     * @return java.lang.String
     * @description 根据type会对应的查询的ApId
     */
    public static String getQueryPage(IFormView iFormView) {
        String type = (String) iFormView.getFormShowParameter().getCustomParam("type");
        // Without a "type" parameter, the type is read from the model's "type" field, so the
        // form's model must already hold it.
        if (HRStringUtils.isEmpty(type)) {
            DynamicObject dataEntity = iFormView.getModel().getDataEntity();
            type = dataEntity.getString("type");
        }
        String apId;
        // The type must be a key of STATUS_CACHE. The enum's own query page wins, and the
        // "queryPage" open parameter is used only when the enum defines none.
        if (HRStringUtils.isEmpty(((ReportTypeEnum) ReportTypeEnum.STATUS_CACHE.get(type)).getQueryPage())){
            apId = (String) iFormView.getFormShowParameter().getCustomParam("queryPage");
        }else{
            apId = ((ReportTypeEnum) ReportTypeEnum.STATUS_CACHE.get(type)).getQueryPage();
        }
        return apId;
    }

    /**
     * @description 重新构建显示字段选中map
     */
    public static void buildCheckMap(IFormView iFormView, Map<String, Integer> checkMap, HRPageCache pageCache) {
        // Rebuilds both the cache entry and the caller's map from the current entry rows. A node
        // id that appears twice keeps its last row index.
        pageCache.remove("check");
        checkMap.clear();
        IDataModel model = iFormView.getModel();
        DynamicObjectCollection entitys = model.getEntryEntity("detailshowentity");
        for (int i = 0; i < entitys.size(); i++) {
            DynamicObject entity = entitys.get(i);
            String nodeid = entity.getString("shownodeid");
            checkMap.put(nodeid, i);
        }
        pageCache.put("check", checkMap);
        addLinkInfoPage(iFormView, entitys);
    }

    /**
     * @description 将显示方案已有字段添加到集合中
     */
    public static void addLinkInfoPage(IFormView iFormView, DynamicObjectCollection linkEntrys) {
        for (int i = 0; i < linkEntrys.size(); i++) {
            DynamicObject dy = linkEntrys.get(i);
            String nodeid = dy.getString("shownodeid");
            // Delegates each row to hideDel, which acts only on default node ids for the cadre
            // types.
            hideDel(iFormView, nodeid, i);
        }
    }

    /**
     * @return void
     * @description 设置列表显示字段数量
     */
    public static void setLblTotal(IFormView iFormView, int size) {
        Label labelTotal = iFormView.getControl("lbltotal1");
        // The count is substituted into the localized template through MessageFormat, for example
        // 12 gives "已显示字段（共12项）".
        String tips = MessageFormat.format(ResManager.loadKDString("已显示字段（共{0}项）",
                "ReportDisplayHelper_0", "sihc-soebs-formplugin", new Object[0]), size);
        labelTotal.setText(tips);
    }

    /**
     * @return void
     * @description 员工和和任职经历 以及默认字段 隐藏删除按钮
     */
    public static void hideDel(IFormView iFormView, String shownodeid, int index) {
        // Unlike getType this reads the raw parameter with no CADRE fallback, so an empty type
        // hides no delete buttons.
        String type = (String) iFormView.getFormShowParameter().getCustomParam("type");
        // 干部异动 默认字段隐藏删除按钮
        if ((HRStringUtils.equals(type, ReportTypeEnum.CADRE.getType())
                || HRStringUtils.equals(type, ReportTypeEnum.SNAPCADRE.getType()))
                && ReportDisplayHelper.DEFAULT_NODE_SET.contains(shownodeid)) {
            EntryGrid entryGrid = (EntryGrid) iFormView.getControl("detailshowentity");
            entryGrid.hideOperateItems("operationcolumnap"
                    , index, Collections.singletonList("donothing_entrydel"));
        }
    }

    /**
     * @return void
     * @description 冻结按钮点击事件
     */
    public static void freeze(int rowIndex, IFormView iFormView) {
        // 将选中行之前的隐藏字段全部设置为可冻结字段
        for (int i = 0; i < rowIndex; i++) {
            // Rows 0 to rowIndex − 1 are frozen and the clicked row is not; for example rowIndex 3
            // freezes rows 0, 1 and 2.
            iFormView.getModel().setValue("freeze", Boolean.TRUE, i);
        }
    }

    /**
     * @return void
     * @description 取消冻结点击事件
     */
    public static void unFreeze(DynamicObjectCollection entitys, int rowIndex, IFormView iFormView) {
        // Rows from rowIndex to the end are unfrozen, while rows before it keep their freeze flag.
        for (int i = rowIndex; i < entitys.size(); i++) {
            iFormView.setEnable(Boolean.TRUE, i, "displayalias");
            iFormView.getModel().setValue("freeze", Boolean.FALSE, i);
        }
        // Every row is re-enabled and the delete-button hiding is reapplied to each row before the
        // entry is redrawn.
        for (int i = 0; i < entitys.size(); i++) {
            iFormView.setEnable(Boolean.TRUE, i, "displayalias");
            hideDel(iFormView, entitys.get(i).getString("shownodeid"), i);
        }
        iFormView.updateView("detailshowentity");
        refreshSecondaryHeaderByFreeze(iFormView);
    }

    /**
     * @return void
     * @description 根据冻结状态刷新第二标题
     */
    public static void refreshSecondaryHeaderByFreeze(IFormView iFormView) {
        // Enables the alias column on every row whatever its freeze flag.
        DynamicObjectCollection entryEntity = iFormView.getModel().getEntryEntity("detailshowentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            iFormView.setEnable(Boolean.TRUE, i, "displayalias");
        }
    }
}
