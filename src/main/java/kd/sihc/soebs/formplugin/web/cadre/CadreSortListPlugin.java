/*
 * List plugin for cadre files that handles the "sort" and "donothing_syncsort" operations. For
 * "sort" with a focused tree node, beforeDoOperation cancels the platform operation. sortAble then
 * checks the manage-org filter, that cadre files exist under the focused org, and the user's
 * data-rule and org permissions. Only when every check passes does it log the action and open the
 * "soebs_cadresortpop" modal. "donothing_syncsort" re-sorts by rule configuration in its own
 * transaction and refreshes the list. The "treeview" control's focused node feeds both the file
 * query and the pop-up parameters.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.AppLogUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 干部档案排序列表插件
 *
 */
public final class CadreSortListPlugin extends AbstractListPlugin implements ItemClickListener {

    /**
     * 操作参数：手动排序
     */
    public static final String OP_SORT = "sort";

    /**
     * 干部档案查询服务
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE =
            ServiceFactory.getService(CadreFileQueryService.class);

    /** 干部档案服务 */
    private static final CadreFileApplicationService cadreFileAppService =
        ServiceFactory.getService(CadreFileApplicationService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (OP_SORT.equals(operateKey)) {
            TreeView.TreeState treeState = getTreeState();
            // Without a tree or a focused node the operation is not cancelled and proceeds as
            // usual.
            if (treeState != null && !MapUtils.isEmpty(treeState.getFocusNode())) {
                // Cancelled whenever a node is focused, whether or not the checks pass; the actual
                // sorting is done in the pop-up form.
                args.setCancel(true);
                Pair<Boolean, Long> sortAble = sortAble();
                // sortAble has already shown a tip for each failed check, so a false result needs
                // no further handling.
                if (sortAble.getLeft()) {
                    // 记录操作痕迹
                    String opName = ResManager.loadKDString("手动排序", "CadreFileListPlugin_24", "sihc-soebs-formplugin");
                    String appId = this.getView().getFormShowParameter().getAppId();
                    // The trace is written before the form opens, under entity "soebs_cadrefile"
                    // and the "sort" key.
                    AppLogUtils.recordNew(appId, "soebs_cadrefile", OP_SORT, opName, "1", "",
                        new MultiLangEnumBridge(), new String[] {});
                    this.showSortForm(sortAble.getRight());
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        // 立即同步排序
        if ("donothing_syncsort".equals(operateKey)) {
            // TX.requiresNew gives the sync its own transaction. Any exception marks it for
            // rollback and is rethrown, and try-with-resources closes the handle either way. The
            // refresh sits inside the try, so a failed sync does not refresh the list.
            try (TXHandle syncsortHandle = TX.requiresNew("syncsortHandle");) {
                try {
                    cadreFileAppService.sortByRuleConfig();
                    this.getView().invokeOperation("refresh");
                } catch (Exception ex) {
                    syncsortHandle.markRollback();
                    throw ex;
                }
            }
        }
    }
    /**
     * 显示排序窗口
     * 
     * @param managerOrgId 干部管理权组织ID
     */
    private void showSortForm(Long managerOrgId) {
        TreeView.TreeState treeState = getTreeState();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("soebs_cadresortpop");
        // The same long number that sortAble used for its query, read again from the focused node.
        showParameter.setCustomParam("orgLongNumber", getFocusOrgLongNumber());
        // Passed as text, e.g. 123L becomes "123".
        showParameter.setCustomParam("managerOrgId", String.valueOf(managerOrgId));
        showParameter.setCustomParam("orgName", treeState.getFocusNode().get("text"));
        // The include-child flag comes from the list's "chkincludechild" field, matching the flag
        // sortAble queried with.
        showParameter.setCustomParam("includechild", this.getModel().getDataEntity().getBoolean("chkincludechild"));
        this.getView().showForm(showParameter);
    }

    /**
     * 是否可排序
     * 
     * @return 是否可排序及干部管理权组织ID
     */
    private Pair<Boolean, Long> sortAble() {
        // ableFlag collects every check's outcome; checks after the first failure still run, so
        // more than one tip can appear.
        boolean ableFlag = true;
        ControlFilters filters = ((IListView)this.getView()).getControlFilters();
        List<Object> manageOrgIdFilter = filters.getFilter("manageorg.id");
        List<Object> manageOrgNameFilter = filters.getFilter("manageorg.name");
        boolean includeChild = this.getModel().getDataEntity().getBoolean("chkincludechild");
        DynamicObject[] cadreFiles;
        String focusOrgLongNumber = this.getFocusOrgLongNumber();
        String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
        // 查询行政组织下符合查询条件的所有干部详情
        if (CollectionUtils.isNotEmpty(manageOrgIdFilter)) {
            long managerOrgId = Long.parseLong(String.valueOf(manageOrgIdFilter.get(0)));
            cadreFiles = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByOrgId(focusOrgLongNumber, managerOrgId,
                includeChild, checkRightAppId);
        } else {
            if (CollectionUtils.isNotEmpty(manageOrgNameFilter)) {
                String manageOrgName = (String)manageOrgNameFilter.get(0);
                cadreFiles = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByOrgName(focusOrgLongNumber, manageOrgName,
                    includeChild, checkRightAppId);
            } else {
                // With neither filter set, no query is made and the method returns (false, null)
                // immediately.
                getView()
                    .showTipNotification(ResManager.loadKDString("请选择“干部管理权组织”。", "CadreFileListPlugin_15",
                        "sihc-soebs-formplugin"));
                return Pair.of(false, null);
            }
        }

        // An empty result clears the flag, but the permission checks below still run on the empty
        // array.
        if (ArrayUtils.isEmpty(cadreFiles)) {
            getView()
                .showTipNotification(ResManager.loadKDString("请选择有干部数据的行政组织进行排序。",
                    "CadreFileListPlugin_0", "sihc-soebs-formplugin"));
            ableFlag = false;
        }
        // 校验是否有权限
        List<Long> cadreFileIds = Arrays.stream(cadreFiles).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        // matchDataRule yields a permission flag per file id; a single false fails the check.
        Map<Object, Boolean> cadreFileDataRule = cadreFileAppService.matchDataRule(cadreFileIds,
            this.getView().getFormShowParameter().getCheckRightAppId());
        boolean anyDataNoPerm = cadreFileDataRule.values().stream().anyMatch(hasPerm -> !hasPerm);
        if (anyDataNoPerm) {
            getView()
                .showTipNotification(ResManager.loadKDString("您没有所选行政组织的全部数据权限，无法操作排序。",
                    "CadreFileListPlugin_11", "sihc-soebs-formplugin"));
            ableFlag = false;
        }

        // 登入用户是否拥有干部文件管理所有行政下的干部档案权限
        Set<Long> orgIds = Arrays.stream(cadreFiles).map(obj -> obj.getLong("org_id")).collect(Collectors.toSet());
        // A copy is kept because retainAll below shrinks orgIds in place, and the sizes are
        // compared afterwards.
        Set<Long> copyOrgIds = new HashSet<>(orgIds);
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        // Fetches the orgs the current user holds permission for on "soebs_cadrefile" under the
        // check-right app.
        HasPermOrgResult allPermOrges = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
            "25", appId, "soebs_cadrefile", "47150e89000000ac");
        List<Long> hasPermOrges = allPermOrges.getHasPermOrgs();
        orgIds.retainAll(hasPermOrges);
        // Example: files under orgs {1, 2, 3} and permitted orgs {1, 2} leave {1, 2}, and 2 ≠ 3
        // fails; the test is skipped when the user has permission on all orgs.
        if (!allPermOrges.hasAllOrgPerm() && copyOrgIds.size() != orgIds.size()) {
            getView()
                .showTipNotification(ResManager.loadKDString("您没有所选行政组织的全部数据权限，无法操作排序。",
                    "CadreFileListPlugin_11", "sihc-soebs-formplugin"));
            ableFlag = false;
        }
        // The manager org id comes from the first file only when the flag is still true, and the
        // flag is false whenever the array is empty.
        return Pair.of(ableFlag, ableFlag ? cadreFiles[0].getLong("manageorg_id") : null);
    }

    /**
     * 获取聚焦节点
     * 
     * @return 聚焦节点的长编码
     */
    private String getFocusOrgLongNumber() {
        TreeView.TreeState treeState = getTreeState();
        String focusNodeId = treeState.getFocusNodeId();
        // The focused node id is resolved from the root of the list's tree model; a focused node
        // is required here, which beforeDoOperation checks before calling.
        TreeNode rootNode = ((IListView)this.getView()).getTreeListView().getTreeModel().getRoot();
        TreeNode treeNode = rootNode.getTreeNode(focusNodeId);
        return treeNode.getLongNumber();
    }

    /**
     * 获取树节点状态
     * 
     * @return 树节点状态
     */
    private TreeView.TreeState getTreeState() {
        // The tree control has the key "treeview".
        TreeView treeview = this.getView().getControl("treeview");
        return treeview.getTreeState();
    }

}
