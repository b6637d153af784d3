/*
 * Plugin for the edit form of a report display plan, where the entry grid detailshowentity lists
 * the chosen fields and the tree treeviewap holds their source nodes. Successful grid operations
 * move selected rows up, down, to the top or to the bottom, or delete them, and each then rebuilds
 * the map kept under page-cache key check through ReportDisplayHelper. After any move, the freeze
 * flags are redrawn as one unbroken block from the first row. Save is cancelled when no field rows
 * exist or the plan name is blank. On binding, the tree's root nodes are expanded, and a
 * system-preset plan has its per-row delete buttons and panel flexpanelap4 hidden.
 */
package kd.sihc.soebs.formplugin.web.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.roster.ReportDisplayDomainService;
import kd.sihc.soebs.formplugin.web.report.helper.ReportDisplayHelper;

public final class ReportDisplayEntryEdit extends HRDataBaseEdit {

    private static final String OP_MOVEUP = "donothing_moveup";
    private static final String OP_MOVEDOWN = "donothing_movedown";
    private static final String OP_STICK = "donothing_stick";
    private static final String OP_LOWER = "donothing_lower";
    private static final String CACHE_ROOTNODE = "rootnode";
    /**
     * Row operation keys handled by handleDetailEntryOp; any other key makes that handler return
     * at once.
     */
    private static final Set<String> ENTRY_OP = new CopyOnWriteArraySet<String>(Arrays.asList(OP_MOVEUP, OP_MOVEDOWN, OP_STICK, OP_LOWER));
    /**
     * Loads the plan record by primary key in beforeBindData to read its issyspreset flag.
     */
    private static final HRBaseServiceHelper REPORT_PLAN_HELPER = new HRBaseServiceHelper("soebs_reportplan");
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only the save operation is checked here; every other key passes through unchanged.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        switch (key) {
            case "save":
                checkBeforeSave(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed result skips all grid handling, so nothing moves or is deleted when
        // the operation itself failed.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String key = args.getOperateKey();
        // Both handlers get every key and each filters for its own, so at most one of them acts.
        handleShowEntryOp(key);
        handleDetailEntryOp(key);
    }

    private void handleShowEntryOp(String key) {
        // After the delete, the check map is rebuilt from the view and the total label is set to
        // that map's size.
        if ("donothing_entrydel".equals(key)) {
            HRPageCache pageCache = new HRPageCache(getView());
            Map<String, Integer> checkMap = (Map<String, Integer>) pageCache.get("check", Map.class);
            IFormView view = this.getView();
            EntryGrid grid = (EntryGrid) getControl("detailshowentity");
            delete(grid.getSelectRows());
            ReportDisplayHelper.buildCheckMap(view, checkMap, pageCache);
            ReportDisplayHelper.setLblTotal(this.getView(), checkMap.size());
        }
    }

    private void handleDetailEntryOp(String key) {
        if (!ENTRY_OP.contains(key)) {
            return;
        }
        EntryGrid grid = (EntryGrid) getControl("detailshowentity");
        int[] rows = grid.getSelectRows();
        IFormView view = this.getView();
        // Runs before any move, so every move method below can rely on at least one selected row.
        if (rows.length < 1) {
            view.showTipNotification(
                    ResManager.loadKDString("请选择一条数据。", "ReportDisplayEntryPlugin_0", "sihc-soebs-formplugin"));
            return;
        }
        HRPageCache pageCache = new HRPageCache(getView());
        Map<String, Integer> checkMap = (Map<String, Integer>) pageCache.get("check", Map.class);
        switch (key) {
            case OP_MOVEUP:
                moveUp(rows);
                break;
            case OP_MOVEDOWN:
                moveDown(rows);
                break;
            case OP_STICK:
                moveToTop(rows);
                break;
            case OP_LOWER:
                moveToBottom(rows);
                break;
            default:
                break;
        }
        // Row order has changed, so the check map is rebuilt whatever the move outcome, including
        // when a move only showed a tip.
        ReportDisplayHelper.buildCheckMap(view, checkMap, pageCache);
    }

    /**
     * 保存时校验
     */
    private void checkBeforeSave(BeforeDoOperationEventArgs args) {
        // Loads the data entity with its entries so that an empty detail collection truly means no
        // field rows remain.
        DynamicObjectCollection detailShowEntity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("detailshowentity");
        if (CollectionUtils.isEmpty(detailShowEntity)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请至少选择一个字段。", "ReportDisplayEntryPlugin_10", "sihc-soebs-formplugin"));
            args.setCancel(true);
            return;
        }
        OrmLocaleValue name = (OrmLocaleValue)this.getModel().getValue("name");
        // Checks only the locale value of the multilingual name, so an empty current-language text
        // cancels the save.
        if(HRStringUtils.isEmpty(name.getLocaleValue())){
            this.getView().showTipNotification(
                    ResManager.loadKDString("请输入方案名称！", "ReportDisplayEntryPlugin_7", "sihc-soebs-formplugin"));
            args.setCancel(true);
        }
    }

    /**
     * 上移，第一条数据不可上移
     */
    private boolean moveUp(int[] rows) {
        // Only the first selected index is tested, so a multi-row selection is refused only when
        // it includes row 0.
        if (rows[0] == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("已到达顶部", "ReportDisplayEntryPlugin_4", "sihc-soebs-formplugin"));
            return false;
        }
        this.getModel().moveEntryRowsUp("detailshowentity", rows);
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("detailshowentity");
        // 获取最后一个冻结列
        DynamicObject lastFreezedCol = entryEntities.stream()
                .filter(entryEntity -> Boolean.TRUE.equals(entryEntity.getBoolean("freeze")))
                .sorted(Comparator.comparingInt((DynamicObject entity) -> entity.getInt("seq")).reversed()).findFirst().orElse(null);
        if (lastFreezedCol == null) {
            return true;
        }
        // seq is read as a 1-based position, so index is the 0-based row of the last frozen field
        // after the move. Example: frozen seq 1 to 3 and the row at seq 4 moves up; the frozen row
        // it passes drops to seq 4, so rows 0 to 3 are all frozen and the moved row joins the
        // block.
        int index = (lastFreezedCol).getInt("seq") - 1;
        // The flag writes and view refreshes run between beginInit and endInit so they count as
        // initialisation rather than user edits.
        this.getModel().beginInit();
        for (int i = 0; i <= index; i++) {
            entryEntities.get(i).set("freeze", Boolean.TRUE);
            this.getView().updateView("freeze", i);
            this.getView().updateView("displayalias", i);
        }
        this.getModel().endInit();
        return true;
    }

    /**
     * 下移，最后一条数据不能下移
     */
    private boolean moveDown(int[] rows) {
        DynamicObjectCollection entity = this.getModel().getEntryEntity("detailshowentity");
        int size = entity.size() - 1;
        if (rows[0] == size) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("已到达底部", "ReportDisplayEntryPlugin_5", "sihc-soebs-formplugin"));
            return false;
        }
        this.getModel().moveEntryRowsDown("detailshowentity", rows);

        DynamicObjectCollection movedEntryEntities = this.getModel().getEntryEntity("detailshowentity");

        DynamicObject firstUnFreezedCol = movedEntryEntities.stream()
                .filter(entryEntity -> Boolean.FALSE.equals(entryEntity.getBoolean("freeze")))
                .sorted(Comparator.comparingInt(moveEntity -> moveEntity.getInt("seq"))).findFirst()
                .orElse(null);

        if (firstUnFreezedCol == null) {
            return true;
        }
        // Index is the 0-based row of the first unfrozen field. When every row is frozen, nothing
        // is unfrozen.
        int index = (firstUnFreezedCol).getInt("seq") - 1;
        // 从第一个非冻结列起取消冻结
        this.getModel().beginInit();
        // The loop stops before the last row, which is handled by the else branch instead.
        // Example: frozen seq 1 to 3 and row 2 moves down past unfrozen row 3; the first unfrozen
        // row is now index 2, so the last row is cleared there, and at i=3 the moved frozen row is
        // unfrozen, leaving rows 0 and 1 frozen.
        for (int i = index; i < size; i++) {
            DynamicObject entryObj = movedEntryEntities.get(i);
            if (entryObj.getBoolean("freeze")) {
                // 取消冻结列
                entryObj.set("freeze", Boolean.FALSE);
                this.getView().setEnable(Boolean.TRUE, i, "displayalias");
                this.getView().updateView("freeze", i);
            } else {
                // 取消最后一行的冻结
                DynamicObject lastObj = movedEntryEntities.get(size);
                lastObj.set("freeze", Boolean.FALSE);
                this.getView().setEnable(Boolean.TRUE, size, "displayalias");
                this.getView().updateView("freeze", size);
            }
        }
        this.getModel().endInit();
        return true;
    }

    /**
     * 删除
     */
    private boolean delete(int[] rows) {
        // Tree node ids are read from the rows before deleting them, since those row indexes are
        // no longer valid once the rows are gone.
        TreeView treeView = (TreeView) this.getView().getControl("treeviewap");
        List<String> nodes = new ArrayList<String>(rows.length);

        for (int row : rows) {
            DynamicObject entity = this.getModel().getEntryRowEntity("detailshowentity", row);
            nodes.add(entity.getString("shownodeid"));
        }
        // Unchecking the matching tree nodes keeps the tree selection in line with the remaining
        // grid rows.
        treeView.uncheckNodes(nodes);
        this.getModel().deleteEntryRows("detailshowentity", rows);
        return true;
    }

    /**
     * 冻结、移到顶部
     */
    private boolean moveToTop(int[] rows) {
        if (rows.length != 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择单条数据操作。", "ReportDisplayEntryPlugin_6", "sihc-soebs-formplugin"));
            return false;
        }
        if (rows[0] == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("已到达顶部", "ReportDisplayEntryPlugin_4", "sihc-soebs-formplugin"));
            return false;
        }
        // Moves the row up one step at a time until it reaches index 0; a row at index 3 takes
        // three moves, and each row it passes shifts down by one.
        for (int row = rows[0]; row > 0; row--) {
            this.getModel().moveEntryRowsUp("detailshowentity", new int[] {row });
        }
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("detailshowentity");
        // 获取最后一个冻结列
        DynamicObject lastFreezedCol = entryEntities.stream()
                .filter(entryEntity -> Boolean.TRUE.equals(entryEntity.getBoolean("freeze")))
                .sorted(Comparator.comparingInt((DynamicObject entity) -> entity.getInt("seq")).reversed()).findFirst().orElse(null);
        if (lastFreezedCol == null) {
            return true;
        }
        // Same fill as moveUp: every row up to the last frozen one is frozen. Example: with frozen
        // seq 1 and 2, the top-moved row pushes them to seq 2 and 3, so rows 0 to 2 are frozen,
        // the new top row included.
        int index = (lastFreezedCol).getInt("seq") - 1;
        this.getModel().beginInit();
        for (int i = 0; i <= index; i++) {
            entryEntities.get(i).set("freeze", Boolean.TRUE);
            this.getView().updateView("freeze", i);
            this.getView().updateView("displayalias", i);
        }
        this.getModel().endInit();
        return true;
    }

    /**
     * 取消冻结、移到底部，最后一条数据不能调至底部
     */
    private boolean moveToBottom(int[] rows) {
        DynamicObjectCollection entity = this.getModel().getEntryEntity("detailshowentity");
        if (rows.length != 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择单条数据操作。", "ReportDisplayEntryPlugin_6", "sihc-soebs-formplugin"));
            return false;
        }
        int size = entity.size() - 1;
        if (rows[0] == size) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("已到达底部", "ReportDisplayEntryPlugin_5", "sihc-soebs-formplugin"));
            return false;
        }
        // Moves the single row down one step at a time until it sits at the last index.
        for (int row = rows[0]; row < size; row++) {
            this.getModel().moveEntryRowsDown("detailshowentity", new int[] {row });
        }

        DynamicObjectCollection movedEntryEntities = this.getModel().getEntryEntity("detailshowentity");

        DynamicObject firstUnFreezedCol = movedEntryEntities.stream()
                .filter(entryEntity -> Boolean.FALSE.equals(entryEntity.getBoolean("freeze")))
                .sorted(Comparator.comparingInt(moveEntity -> moveEntity.getInt("seq"))).findFirst()
                .orElse(null);

        if (firstUnFreezedCol == null) {
            return true;
        }
        // Same unfreeze pass as moveDown. Example: frozen seq 1 to 3 and row 0 sent to the bottom;
        // rows 0 and 1 stay frozen, index 2 is the first unfrozen row, and the else branch clears
        // the moved row now at the last index.
        int index = (firstUnFreezedCol).getInt("seq") - 1;
        // 从第一个非冻结列起取消冻结
        this.getModel().beginInit();
        for (int i = index; i < size; i++) {
            DynamicObject entryObj = movedEntryEntities.get(i);
            if (entryObj.getBoolean("freeze")) {
                // 取消冻结列
                entryObj.set("freeze", Boolean.FALSE);
                this.getView().setEnable(Boolean.TRUE, i, "displayalias");
                this.getView().updateView("freeze", i);
            } else {
                // 取消最后一行的冻结
                DynamicObject lastObj = movedEntryEntities.get(size);
                lastObj.set("freeze", Boolean.FALSE);
                this.getView().setEnable(Boolean.TRUE, size, "displayalias");
                this.getView().updateView("freeze", size);
            }
        }
        this.getModel().endInit();
        return true;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers click handling for the control keyed checkboxfield.
        addClickListeners("checkboxfield");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            // Only changes to the freeze field are acted on; other properties just go through the
            // base handling.
            case "freeze":
                columnFreeze(e);
                break;
            default:
                break;
        }
    }

    private void columnFreeze(PropertyChangedArgs args) {
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("detailshowentity");
        // Only the first change in the set is read, so the row index and new value come from a
        // single row.
        ChangeData changeData = args.getChangeSet()[0];
        boolean isFreeze = (Boolean) changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        if (isFreeze) {
            // 冻结
            ReportDisplayHelper.freeze(rowIndex, this.getView());
        } else {
            // 取消冻结
            ReportDisplayHelper.unFreeze(entryEntities, rowIndex, this.getView());
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeView treeView = (TreeView) this.getView().getControl("treeviewap");
        IFormView view = this.getView();
        // The form must be opened with custom parameter rootnode holding the set of tree root
        // nodes, and each of them is expanded here.
        HashSet<TreeNode> nodes = (HashSet<TreeNode>) view.getFormShowParameter()
                .getCustomParam(CACHE_ROOTNODE);
        for (TreeNode node : nodes) {
            treeView.expand(node.getId());
        }
        BaseShowParameter formShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        Long  pkId = (Long ) formShowParameter.getPkId();
        // Without a primary key the form is not tied to a saved plan, so preset handling is
        // skipped and flexpanelap4 keeps its default visibility.
        if (pkId != null) {
            DynamicObject dynamicObject = REPORT_PLAN_HELPER.loadDynamicObject(new QFilter("id", "=", pkId));
            if (dynamicObject == null){
                return;
            }
            // For a preset plan, every field returned for the plan has the delete button hidden in
            // its grid row, and panel flexpanelap4 is hidden.
            if (dynamicObject.get("issyspreset").equals(true)) {
                Map<String, String> fields = ReportDisplayDomainService.getField(pkId);
                List<String> fieldNames = new ArrayList<String>(fields.keySet());
                final EntryGrid grid = view.getControl("detailshowentity");
                //按照表体index移除操作按钮
                fields.forEach((key, value) -> {
                    // Index is the key's position in the key list built from the same map, so the
                    // delete buttons hidden are those of rows 0 to n-1 for n fields.
                    int index = fieldNames.indexOf(key);
                    grid.hideOperateItems("operationcolumnap", index, Collections.singletonList("donothing_entrydel"));
                });
                this.getView().setVisible(false,"flexpanelap4");
            }else {
                this.getView().setVisible(true,"flexpanelap4");
            }
        }
    }
}
