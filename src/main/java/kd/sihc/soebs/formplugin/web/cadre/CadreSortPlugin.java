/*
 * Shows a sortable grid of cadre files for one organization, optionally including its
 * subordinates, and saves the order the user sets. afterCreateNewData reads the parent page's
 * parameters, loads the files, orders them by rule sort number and then by user sort number, and
 * fills the "entryentity" rows. The move up and move down operations go through moveValidate in
 * beforeDoOperation, so a row can only move among rows with the same rule sort number. On save,
 * afterDoOperation hands the group's existing user sort numbers back out in the new row order,
 * persists them, and refreshes the parent list. Any other operation only renumbers the visible
 * "sortnum" column.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.sort.CadreSortRuleMappingEntityService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.FunPermUtils;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 任干部排序
 *
 */
public final class CadreSortPlugin extends HRDynamicFormBasePlugin {
    /**
     * Shared by all instances and resolved once when the class loads; supplies the cadre files
     * that fill the grid.
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE =
            ServiceFactory.getService(CadreFileQueryService.class);

    /**
     * Permission item id passed to funPermCheck by permValidate before any sort numbers are saved.
     */
    public static final String SORT_PERM_ITEM = "3MCSQ9S6=ND5";

    /**
     * 任干部档案应用服务
     */
    private final CadreFileApplicationService cadreFileAppService = ServiceFactory.getService(CadreFileApplicationService.class);

    /**
     * Operation keys for the grid's row-move operations. beforeDoOperation validates only these
     * two keys.
     */
    private static final String MOVEENTRYUP = "moveentryup";
    private static final String MOVEENTRYDOWN = "moveentrydown";
    /**
     * Key of the control whose "max" metadata is set to the row count. noMovingTip resets it to 0
     * when a move is refused.
     */
    private static final String TARGETROW = "targetrow";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers click listeners for the move labels; no click handler is defined in this
        // class.
        this.addClickListeners(new String[] { "moveup_lbl", "movedown_lbl", "movetop_lbl", "movebottom_lbl" });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 获取父页面排序传递数据
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // All four parameters must come from the parent page. Casting a missing "includechild" to
        // boolean throws NullPointerException, and managerOrgId must be a numeric string for
        // Long.parseLong.
        String orgLongNumber = (String) formShowParameter.getCustomParam("orgLongNumber");
        String orgNameParam = (String) formShowParameter.getCustomParam("orgName");
        String managerOrgId = (String) formShowParameter.getCustomParam("managerOrgId");
        boolean includeChild = (boolean) formShowParameter.getCustomParam("includechild");
        Label orgName = this.getView().getControl("orgname");
        if (includeChild) {
            orgName.setText(ResManager.loadKDString("%s（包含下级）", "CadreSortPlugin_3", "sihc-soebs-formplugin", new Object[]{orgNameParam}));
        } else {
            orgName.setText(orgNameParam);
        }
        // The query takes the check-right app id from the show parameter, so the loaded files
        // depend on the caller's permission context.
        final DynamicObject[] objs = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByOrgId(orgLongNumber, Long.parseLong(managerOrgId), includeChild, formShowParameter.getCheckRightAppId());

        // 按照表中排序规则排序
        List<DynamicObject> cadreFileObjs = Arrays.stream(objs)
                .sorted(Comparator.comparing((DynamicObject obj) -> obj.getInt("rulesortnum"))
                        .thenComparing((DynamicObject obj) -> obj.getInt("usersortnum")))
                .collect(Collectors.toList());

        // 数据填充页面
        this.getModel().batchCreateNewEntryRow("entryentity", objs.length);
        for (int i = 0; i < cadreFileObjs.size(); i++) {
            DynamicObject obj = cadreFileObjs.get(i);
            this.getModel().setValue("cadrefile", obj, i);
            this.getModel().setValue("rulesortnum", obj.get("rulesortnum"), i);
            this.getModel().setValue("usersortnum", obj.get("usersortnum"), i);
        }
        // Runs after the rows exist, because getMaxRowNum counts the grid's current data entities.
        Map<String, Object> map = getDecimalControlData();
        this.getView().updateControlMetadata(TARGETROW, map);

        this.refreshSortNum();
    }

    /**
     * Builds the metadata patch {"item": {"max": rowCount}} for updateControlMetadata; only "max"
     * is set.
     */
    private Map<String, Object> getDecimalControlData() {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(4);
        map.put("item", itemMap);
        itemMap.put("max", getMaxRowNum());
        return map;
    }

    private int getMaxRowNum() {
        EntryGrid entryGrid = (EntryGrid) getView().getControl("entryentity");
        return entryGrid.getEntryData().getDataEntitys().length;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cancel callback is only passed to moveValidate. When no row is selected,
        // moveValidate shows a tip without calling it, so the operation is not cancelled at this
        // point.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        int maxRowLine = entryGrid.getEntryData().getDataEntitys().length - 1;

        if (MOVEENTRYUP.equals(operateKey)) {
            // Up compares each selected row with the row above it (index - 1). Down compares it
            // with the row below (index + 1).
            moveValidate((row)->row - 1, ()->args.setCancel(true));
        }

        if (MOVEENTRYDOWN.equals(operateKey)) {
            moveValidate((row)->row + 1, ()->args.setCancel(true));
        }
    }

    private void noMovingTip() {
        // Resets the target row value before the refusal tip is shown.
        this.getModel().setValue(TARGETROW, 0);

        DynamicObject[] conf =
                ((CadreSortRuleMappingEntityService) ServiceFactory.getService(CadreSortRuleMappingEntityService.class))
                        .getCadreSortRuleConf("soebs_cadrefile");
        // Lists the names of the effective sort rule configurations for soebs_cadrefile, joined
        // with "、", so the tip shows the active sort dimensions.
        String confName = Arrays.stream(conf).filter(obj -> obj.getBoolean("effect")).map(obj->obj.getString("name")).collect(Collectors.joining("、"));
        this.getView().showTipNotification(ResManager.loadKDString("不可移动，超出排序规则的维度限制，当前排序维度为%s。",
                "CadreSortPlugin_0", "sihc-soebs-formplugin", new Object[]{confName}));
    }

    private void selectDataTip() {
        this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CadreSortPlugin_1", "sihc-soebs-formplugin", new Object[0]));
    }

    /**
     * 校验移动功能是否可用
     * @param validRowFun 验证移动后的行数 up:index-1; down:index+1
     * @param failRun 校验失败时执行
     * @return 是否允许移动
     */
    private boolean moveValidate(Function<Integer, Integer> validRowFun, Runnable failRun) {
        // Validates in two passes and stops at the first failure, which shows the tip and runs
        // failRun.
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();

        if (ArrayUtils.isEmpty(selectRows)) {
            selectDataTip();
            return false;
        }

        // Pass one: every selected row must have the same rule sort number as the first selected
        // row.
        int selOneRowRuleSortNum = getEntityEntities()[selectRows[0]].getInt("rulesortnum");

        for (int i = 1; i < selectRows.length; i++) {
            int curRowRuleSortNum = getEntityEntities()[selectRows[i]].getInt("rulesortnum");
            if (selOneRowRuleSortNum != curRowRuleSortNum) {
                noMovingTip();
                failRun.run();
                return false;
            }
        }

        // Pass two: each selected row's neighbour in the move direction must have the same rule
        // number. Example: rule numbers [1,1,2] with row 1 selected and moving down; row 2 has
        // rule 2, so the move is refused. Moving row 0 up is skipped because there is no target
        // row.
        for (int curRow : selectRows) {
            int targetRow = validRowFun.apply(curRow);
            // 首行上移或末行下移时没有目标行，无需比较
            if (targetRow < 0 || targetRow >= entryGrid.getEntryData().getDataEntitys().length) {
                continue;
            }
            int curRowRuleNum = entryGrid.getEntryData().getDataEntitys()[curRow].getInt("rulesortnum");
            int targetRowRuleNum = entryGrid.getEntryData().getDataEntitys()[targetRow].getInt("rulesortnum");
            if (curRowRuleNum != targetRowRuleNum) {
                noMovingTip();
                failRun.run();
                return false;
            }
        }
        return true;
    }

    /**
     * 保存时校验权限，并按排序规则分组重新分配用户排序号后刷新父列表；其他操作后刷新行号
     * 实现思路：按照排序规则字段分组排序，然后同一组内通过排序号进行二次排序，最后依次映射
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        // On save, any other operation's row move is already reflected in the row order, and rows
        // keep their original user sort numbers.
        final String operateKey = args.getOperateKey();
        if ("save".equals(operateKey)) {
            // The permission check runs before any data is grouped or written.
            permValidate();
            final DynamicObjectCollection coll = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Groups rows by rule sort number. Rows can never cross groups, so the user sort
            // numbers are reshuffled only inside each group.
            Map<String, List<DynamicObject>> movedGroupObjs =
                    coll.stream().collect(Collectors.groupingBy((obj) -> obj.getInt("rulesortnum") + ""));
            Map<Long, Integer> userRuleSortNumMap = Maps.newHashMapWithExpectedSize(coll.size());
            for (Map.Entry<String, List<DynamicObject>> entry : movedGroupObjs.entrySet()) {
                // Sorts the group's existing numbers ascending and gives them out by current row
                // position. Example: after moves a group reads A(5), B(3), C(9). The sorted
                // numbers are [3,5,9], so A gets 3, B gets 5 and C gets 9, and the new visual
                // order is stored without creating new numbers.
                List<Integer> userSortNums =
                        entry.getValue().stream().map(obj -> obj.getInt("usersortnum")).sorted(Comparator.comparing(i -> i)).collect(Collectors.toList());
                for (int i = 0; i < entry.getValue().size(); i++) {
                    // Keyed by cadre file id. The whole map is sent to the application service in
                    // one update call.
                    userRuleSortNumMap.put(entry.getValue().get(i).getLong("cadrefile_id"), userSortNums.get(i));
                }
            }
            cadreFileAppService.updateUserSortNum(userRuleSortNumMap);
            // Returns early so the grid is not renumbered after a save.
            this.refreshListView();
            return;
        }

        this.refreshSortNum();
    }

    private void permValidate() {
        FunPermUtils.getInstance().funPermCheck("soebs_cadrefile", CadreSortPlugin.SORT_PERM_ITEM,
                ResManager.loadKDString("在任干部档案", "CadreSortPlugin_2", "sihc-soebs-formplugin", new Object[0]),
                FunPermUtils.PermItemName.SORT.getName(), this.getView().getFormShowParameter().getCheckRightAppId());
    }

    private void refreshListView() {
        final IFormView parentView = this.getView().getParentView();

        // Runs the parent's refresh operation, then sendFormAction pushes the parent view's
        // pending actions to the client so the list visibly reloads.
        parentView.invokeOperation("refresh");
        this.getView().sendFormAction(parentView);
    }

    /**
     * 刷新表格行号，并将选中行选中
     */
    private void refreshSortNum() {
        // The selection is captured before updateView so the same row indexes can be selected
        // again afterwards.
        int[] selectRows = getSelectRows();
        DynamicObjectCollection objColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int i = 0; i < objColl.size(); i++) {
            // Display numbers are 1-based positions in the current row order and are independent
            // of the stored sort numbers.
            objColl.get(i).set("sortnum", i + 1);
        }

        this.getView().updateView("entryentity");
        if (ArrayUtils.isNotEmpty(selectRows)) {
            final EntryGrid entryGrid = this.getView().getControl("entryentity");
            // The first previously selected row becomes the focused row.
            entryGrid.selectRows(selectRows, selectRows[0]);
        }
    }

    private EntryData getEntryData() {
        final EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        return entryGrid.getEntryData();
    }

    private DynamicObject[] getEntityEntities() {
        return getEntryData().getDataEntitys();
    }

    private int[] getSelectRows() {
        final EntryGrid entryGrid = this.getView().getControl("entryentity");
        return entryGrid.getSelectRows();
    }
}
