/*
 * Edits which query fields a report shows: it builds a checkbox tree of selectable fields from the
 * report's query entity and keeps the "detailshowentity" entry rows in step with the checked
 * nodes. beforeBindData turns the select fields into entity groups (convertListType), flattens
 * them into tree nodes (createNode) and links and binds them (buildBillTreeNodes). That last step
 * caches the node-id map under "tree" and the root under "rootnode". Checking or unchecking a node
 * goes through treeNodeCheck and handleNodeCheck, which add or delete entry rows and keep a
 * node-id-to-row-index map under the "check" cache key. For cadre report types, a fixed set of
 * default fields is pre-filled, hidden from the tree and protected from removal. search steps
 * through matching nodes one press at a time using page-cache keys prefixed with the page id.
 */
package kd.sihc.soebs.formplugin.web.report;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.designer.query.QueryEntityTreeNode;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.enums.ReportTypeEnum;
import kd.sihc.soebs.formplugin.web.report.helper.ReportDisplayHelper;

/**
 * @description 报表字段显示信息表单插件
 */
public final class ReportDisplayEdit extends ReportPlanEdit implements TreeNodeCheckListener, SearchEnterListener {
    private static final String KEY_SEARCH = "searchap";
    /** root node */
    private static final String KEY_ROOT = "billheadnode";
    /** 主实体节点标识 */
    private static final String MAINCODE = "main";
    /**
     * Page-cache key for the node-id-to-TreeNode map written by buildBillTreeNodes. Readers get
     * each node back as a LinkedHashMap rather than a TreeNode.
     */
    private static final String CACHE_TREE = "tree";
    /**
     * Page-cache key for the root TreeNode that search reads. The same name is also the custom
     * show-parameter holding the set of parent nodes.
     */
    private static final String CACHE_ROOTNODE = "rootnode";
    /** 树节点上级字段属性 */
    private static final String FIELD_PARENTID = "parentid";
    /** 获取text字段的值 */
    private static final String FIELD_TEXT = "text";

    /**
     * The check listener is attached only when the plan is not system preset. For a preset plan,
     * checking tree nodes never reaches treeNodeCheck, so its entry rows cannot be changed from
     * the tree.
     */
    @Override
    public void registerListener(final EventObject evt) {
        super.registerListener(evt);
        IFormView view = getView();
        Boolean isSys = (Boolean) getModel().getValue("issyspreset");
        // 非系统预设时添加树形事件监听
        if(!isSys) {
            TreeView treeView = (TreeView) view.getControl("treeviewap");
            treeView.addTreeNodeCheckListener(this);
        }
        // 搜索的事件监听
        Search search = (Search) view.getControl(KEY_SEARCH);
        search.addEnterListener(this);

    }

    /**
     * Builds the field tree before data is bound. The query page's join entities are mapped from
     * alias to display name so convertListType can tell joined fields from main-entity fields.
     * Collectors.toMap throws IllegalStateException if two join entities share an alias.
     */
    @Override
    public void beforeBindData(final EventObject evt) {
        super.beforeBindData(evt);
        IFormView view = getView();
        // 实体选项，指定查询的业务实体，必填。
        String page = ReportDisplayHelper.getQueryPage(view);
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(page);
        List<QuerySelectField> fields = queryEntityType.getSelectFields();
        List<JoinEntity> joinEntityList = queryEntityType.getJoinEntitys();
        // 获取多选多别名映射
        Map<String, String> joinEntityAliasMap =
            joinEntityList.stream().collect(Collectors.toMap(JoinEntity::getAlias, JoinEntity::getDisplayName));
        // 转换业务实体所有字段
        List<QueryEntityTreeNode> queryEntityList = convertListType(joinEntityAliasMap, fields);
        // 表头实体
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(page);
        QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(mainType, queryEntityList);
        parameter.setIncludePKField(true);
        // 绑定业务实体所有字段
        TreeView treeView = (TreeView) view.getControl("treeviewap");
        // 生成并绑定树节点
        buildBillTreeNodes(treeView, parameter);
        // 避免出现请勿修改的提示
        getModel().setDataChanged(false);

    }

    //完成数据绑定后事件
    @Override
    public void afterBindData(EventObject evt) {
        // In view mode ("is_view" equal to "1") the name stays read-only and the save, cancel and
        // delete buttons are hidden. The cadre defaults below are added only when the form opens
        // as a new record.
        super.afterBindData(evt);
        // 查看时控制不可编辑
        String isView = (String) getView().getFormShowParameter().getCustomParam("is_view");
        if (HRStringUtils.equals(isView, "1")) {
            // 查看下报表方案名称不可编辑
            getView().setEnable(Boolean.FALSE, "name");
            // 查看状态下，隐藏按钮
            getView().setVisible(Boolean.FALSE, "btnsave","btncancel","btndelete");
        }
        // 新增时指定默认值
        if (OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus())) {
            // 默认信息
            String type = (String) getView().getFormShowParameter().getCustomParam("type");
            /** 干部相关表设置默认值 */
            if(HRStringUtils.equals(type, ReportTypeEnum.CADRE.getType()) ||
                HRStringUtils.equals(type, ReportTypeEnum.SNAPCADRE.getType())){
                // 姓名
                String name = ResManager.loadKDString("姓名", "ReportDisplayPlugin_98", "sihc-soebs-formplugin");
                IDataModel model = this.getModel();
                // createNewEntryRow returns the index of the row it appends. The following
                // setValue calls and hideDel target that row, so each default field fills exactly
                // one new row.
                int detailIndex = model.createNewEntryRow("detailshowentity");
                model.setValue("systemalias", name, detailIndex);
                model.beginInit();
                model.endInit();
                model.setValue("shownodeid", "employee.name", detailIndex);
                // 隐藏删除按钮
                ReportDisplayHelper.hideDel(getView(), "employee.name", detailIndex);
                // 工号
                String number = ResManager.loadKDString("工号", "ReportDisplayPlugin_99", "sihc-soebs-formplugin");
                detailIndex = model.createNewEntryRow("detailshowentity");
                model.setValue("systemalias", number, detailIndex);
                model.beginInit();
                model.endInit();
                model.setValue("shownodeid", "employee.empnumber", detailIndex);
                // 隐藏删除按钮
                ReportDisplayHelper.hideDel(getView(), "employee.empnumber", detailIndex);
                // 职务信息
                String job = ResManager.loadKDString("职务信息", "ReportDisplayPlugin_100", "sihc-soebs-formplugin");
                detailIndex = model.createNewEntryRow("detailshowentity");
                model.setValue("systemalias", job, detailIndex);
                model.beginInit();
                model.endInit();
                model.setValue("shownodeid", "job.information", detailIndex);
                // 隐藏删除按钮
                ReportDisplayHelper.hideDel(getView(), "job.information", detailIndex);
                // The check map was built before these rows existed; rebuilt, later counts include them.
                ReportDisplayHelper.buildCheckMap(getView(), new HashMap<>(), new HRPageCache(getView()));
                // The count label is set from the size of DEFAULT_NODE_SET rather than from the
                // number of rows created here. These default fields are left out of the tree by
                // convertListType, so no checked node accounts for them.
                ReportDisplayHelper.setLblTotal(getView(), ReportDisplayHelper.DEFAULT_NODE_SET.size());
            }else {
                // Non-cadre reports start with no rows, so the label starts at zero.
                ReportDisplayHelper.setLblTotal(getView(), 0);
            }
        }
    }

    /**
     * Each Enter press focuses the next match. Example: with three matches, presses one to three
     * focus matches 0, 1 and 2 and raise the stored index to 3. The fourth press shows "已完成搜索" and
     * resets it to 0, and the fifth focuses match 0 again.
     */
    @Override
    public void search(SearchEnterEvent evt) {
        String searchText = evt.getText();
        IFormView view = getView();
        TreeView control = (TreeView) getControl("treeviewap");
        HRPageCache hrPageCache = new HRPageCache(view);
        // 根节点
        TreeNode rootNode = (TreeNode) hrPageCache.get(CACHE_ROOTNODE, TreeNode.class);
        IPageCache pageCache = getPageCache();
        // 搜索集合缓存key
        String searchNodesCacheKey = view.getPageId() + "_searchNodes";
        // 匹配结果集合缓存key
        String matchNodesCacheKey = view.getPageId() + "_matchNodes";
        // 上一次搜索内容缓存key
        String oldSearchTextCacheKey = view.getPageId() + "_oldSearchText";
        // 搜索焦点索引缓存key
        String searchIndexCacheKey = view.getPageId() + "_searchIndex";
        // 上一次的搜索内容
        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        // 更新当前的搜索内容
        pageCache.put(oldSearchTextCacheKey, searchText);
        String matchNodesCache = pageCache.get(matchNodesCacheKey);
        List<?> treeNodes;
        // Reuse applies on the first search of the page (no previous text) or when the text is
        // unchanged, and only if a match list is already cached. Any change of text falls through
        // to a fresh search of the whole tree.
        boolean flag = (oldSearchText == null || oldSearchText.equals(searchText)) && !HRStringUtils.isEmpty(matchNodesCache);
        if(flag){
            // 如果此次搜索内容和上次搜索内容相同, 则从缓存的搜索节点中搜索
            String treeView = pageCache.get(searchNodesCacheKey);
            if(HRStringUtils.isEmpty(treeView)){
                // 匹配节点集合缓存时，反序列化
                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            }else{
                // 获取缓存中的剩余搜索节点，反序列化
                treeNodes = SerializationUtils.fromJsonStringToList(treeView, TreeNode.class);
            }
        // 如果第一次搜索或者搜索内容改变, 则从全量树节点中搜索
        }else{
            // A fresh search stores the same list as both the full match list and the remaining
            // list, and resets the focus index to 0.
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, 16);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            // 设置搜索焦点索引
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        }
        // An empty result searches the whole tree again with the same text and resets all three
        // caches before the "not found" tip. A later press with the same text therefore starts
        // from a fresh state.
        if (treeNodes.isEmpty()) {
            // 当树节点为空的时候, 从全量树节点中搜索
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, 16);
            // 记录搜索到的节点集合
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            // 设置搜索焦点索引
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
            view.showTipNotification(ResManager.loadKDString("未找到搜索结果。", "ReportDisplayPlugin_0", "sihc-soebs-formplugin"));
        } else {
            // 自带的search不支持搜索后的高亮提示。目前是直接选中搜索结果第一个，或继续选中下一个，直到结束，重新查找。
            if(HRStringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))){
                // The stored index points at the next match to focus and is advanced after each
                // focus. Once it reaches the list size, the next press only reports completion and
                // resets it.
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                if(indexCache < treeNodes.size()){
                    // 强制展开指定的树节点的所有父节点
                    control.showNode(((TreeNode) treeNodes.get(indexCache)).getParentid());
                    // 树选中指定的树节点
                    control.focusNode(((TreeNode) treeNodes.get(indexCache)));
                    indexCache++;
                    pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
                }else{
                    view.showTipNotification(ResManager.loadKDString("已完成搜索", "ReportDisplayPlugin_1", "sihc-soebs-formplugin"));
                    pageCache.put(searchIndexCacheKey, String.valueOf(0));
                }
            }else{
                // 强制展开指定的树节点的所有父节点
                control.showNode(((TreeNode) treeNodes.get(0)).getParentid());
                // 树选中指定的树节点
                control.focusNode(((TreeNode) treeNodes.get(0)));
                // When no index was cached, the first match is focused and 0 is stored. The next
                // press therefore focuses that same first match again before moving on.
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }
            // 将所有匹配到的节点缓存
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
        }
    }

    /**
     * Only events from "treeviewap" are handled. For cadre report types, two cases are undone
     * before any entry row changes: a click on a default field, or unchecking the "hrpi_employee"
     * node (it is then absent from the checked list).
     */
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent evt) {
        String nodeId = (String) evt.getNodeId();
        TreeView treeView = (TreeView) evt.getSource();
        if(HRStringUtils.equals("treeviewap", treeView.getKey())){
            // 获取当前选择的树节点
            List<String> selectNodeIds = treeView.getTreeState().getCheckedNodeIds();
            String type = (String) getView().getFormShowParameter().getCustomParam("type");
            /** 干部相关表设置默认值 */
            if(HRStringUtils.equals(type, ReportTypeEnum.CADRE.getType()) ||
                HRStringUtils.equals(type, ReportTypeEnum.SNAPCADRE.getType())){
                // 点击默认字段，或取消勾选员工节点时，保持勾选
                boolean isUncheckDefaultField = ReportDisplayHelper.DEFAULT_NODE_SET.contains(nodeId) ||
                    ("hrpi_employee".equals(nodeId) && !selectNodeIds.contains(nodeId));
                if(isUncheckDefaultField){
                    // 弹出默认字段不可移除的提示
                    HRPageCache pageCache = new HRPageCache(getView());
                    // 缓存中的树节点
                    Map<String, LinkedHashMap<String, Object>> nodeMap = (Map<String, LinkedHashMap<String, Object>>) pageCache
                        .get(CACHE_TREE, Map.class);
                    // 当前点击的树节点
                    JSONObject nodeJson = JSONObject.parseObject(JSONObject.toJSONString(nodeMap.get(nodeId)));
                    // 重新勾选当前点击的节点
                    TreeNode treeNode = JSONObject.parseObject(nodeJson.toJSONString(), TreeNode.class);
                    List<TreeNode> nodeList = new ArrayList<>(10);
                    nodeList.add(treeNode);
                    treeView.checkNodes(nodeList);
                    getView().showTipNotification(ResManager.loadKDString("默认字段不可移除", "ReportDisplayPlugin_2", "sihc-soebs-formplugin"));
                    // 结束当前方法
                    return;
                }
            }
            // 处理其他数据校验、分录生成
            handleNodeCheck(treeView, nodeId);
        }
    }

    /**
     * Only changes to "displayalias" are checked for duplicates, and only the first change in the
     * set is examined. A multilingual value arrives as a LocaleDynamicObjectCollection, so its
     * first item's text is used for the empty check.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // 获取属性名
        String propertyName = evt.getProperty().getName();
        // 获取新属性值
        Object newValue = evt.getChangeSet()[0].getNewValue();
        String displayaValue = newValue.toString();
        // 通过转换后再判断
        if (newValue instanceof LocaleDynamicObjectCollection && "displayalias".equals(propertyName)) {
            LocaleDynamicObjectCollection localeDyCoExpand = (LocaleDynamicObjectCollection) newValue;
            displayaValue = (String) localeDyCoExpand.get(0).get("displayalias");
        }
        if(!displayaValue.equals("") && "displayalias".equals(propertyName)){
            handleDisplayNameChange(
                    ResManager.loadKDString( "显示名称“%s”重复。", "ReportDisplayPlugin_7", "sihc-soebs-formplugin"),
                    newValue);
        }
    }

    /** 处理显示别名重复 */
    private void handleDisplayNameChange(String errMsg, Object value) {
        String addDisplayAlias = "";
        if (value instanceof ILocaleString) {
            addDisplayAlias = ((ILocaleString) value).getLocaleValue();
        } else if (value instanceof LocaleDynamicObjectCollection) {
            LocaleDynamicObjectCollection localeValue = (LocaleDynamicObjectCollection) value;
            DynamicObject dy = localeValue.getOrCreateItemByLocaleId(RequestContext.get().getLang().name());
            addDisplayAlias = dy.getString("displayalias");
        } else {
            addDisplayAlias = (String) value;
        }

        DynamicObjectCollection entity = this.getModel().getEntryEntity("detailshowentity");
        // 显示名称相同的分录行集合
        Map<String, List<DynamicObject>> displayAliasListMap = entity.stream()
                .collect(Collectors.groupingBy(dy -> dy.getLocaleString("displayalias").getLocaleValue()));
        for (Map.Entry<String, List<DynamicObject>> entry : displayAliasListMap.entrySet()) {
            List<DynamicObject> dyList = entry.getValue();
            if (dyList.size() > 1) {
                String displayAlias = entry.getKey();
                if (HRStringUtils.equals(addDisplayAlias, displayAlias)) {
                    getView().showTipNotification(String.format(errMsg, displayAlias));
                }
            }
        }
    }

    /**
     * Decides between check and uncheck from the tree state. If the clicked node is among the
     * checked ids, rows are added; otherwise stale rows are removed. The updated map is written
     * back under "check", and the label shows its size.
     */
    private void handleNodeCheck(TreeView treeView, String nodeId){
        IFormView view = getView();
        HRPageCache pageCache = new HRPageCache(view);
        // 缓存中的树节点
        Map<String, LinkedHashMap<String, Object>> nodeMap =
                (Map<String, LinkedHashMap<String, Object>>) pageCache.get(CACHE_TREE, Map.class);
        // 已勾选节点与分录行号的映射
        Map<String, Integer> checkMap = (Map<String, Integer>) pageCache.get("check", Map.class);
        // 当前选择的树节点
        List<String> selectNodeIds = treeView.getTreeState().getCheckedNodeIds();
        if(!selectNodeIds.isEmpty() && selectNodeIds.contains(nodeId)) {
            // 处理选中树节点进分录事件
            checkNode(selectNodeIds, nodeMap, checkMap);
        }else{
            // 处理分录行销毁事件
            unCheckNode(selectNodeIds, checkMap, pageCache);
        }
        ReportDisplayHelper.setLblTotal(view, checkMap.size());
        // 更新map
        pageCache.put("check", checkMap);
    }

    /**
     * Walks every checked id, not just the clicked one. Ids already present in checkMap are
     * skipped, so repeated events never duplicate a row.
     */
    private void checkNode(List<String> selectNodeIds, Map<String, LinkedHashMap<String, Object>> nodeMap, Map<String, Integer> checkMap){
        IDataModel model = getModel();
        String type = (String) getView().getFormShowParameter().getCustomParam("type");
        for (String selectNodeId : selectNodeIds) {
            if (KEY_ROOT.equals(selectNodeId)) {
                continue;
            }
            LinkedHashMap<String, Object> selectNode = nodeMap.get(selectNodeId);
            // 父节点id
            String parentString = (String) selectNode.get(FIELD_PARENTID);
            // Nodes whose parent is the root are entity group nodes, because createNode gives
            // top-level groups the root id as parent. Only field nodes under them become rows.
            if(!KEY_ROOT.equals(selectNodeId) && !KEY_ROOT.equals(selectNode.get(FIELD_PARENTID)) && !checkMap.containsKey(selectNodeId)) {
                // 将父节点的主实体名称换成自己的name，以此来过滤主附实体的显示信息
                if(parentString.equals(MAINCODE)){
                    // A parent of "main" is replaced by the report type's main entity name before
                    // being stored as the row's group.
                    parentString = ReportTypeEnum.STATUS_CACHE.get(type).getMainName();
                }
                // 新增一行分录
                int detailIndex = model.createNewEntryRow("detailshowentity");
                model.setValue("systemalias", selectNode.get(FIELD_TEXT), detailIndex);
                model.beginInit();
                String displayAlias = (String) selectNode.get(FIELD_TEXT);
                model.endInit();
                model.setValue("shownodeid", selectNodeId, detailIndex);
                model.setValue("group", parentString, detailIndex);
                // The new row's index is recorded against the node id. unCheckNode uses it to find
                // the row to delete.
                checkMap.put(selectNodeId, detailIndex);
                // 隐藏删除按钮
                ReportDisplayHelper.hideDel(getView(), selectNodeId, detailIndex);
                // The field's tree text is compared against existing display aliases, so a tip
                // appears if another row already shows the same name.
                handleDisplayNameChange(ResManager.loadKDString( "%s显示名称重复，请前往显示名称修改字段显示名", "ReportDisplayPlugin_9", "sihc-soebs-formplugin"), displayAlias);
            }
        }
    }

    /**
     * Collects the row indexes of nodes in checkMap that are no longer checked. For cadre types,
     * default fields are never collected, so their rows survive even if their ids are absent from
     * the tree state.
     */
    private void unCheckNode(List<String> selectNodeIds, Map<String, Integer> checkMap, HRPageCache pageCache){
        // 接收行号
        Iterator<Map.Entry<String, Integer>> it = checkMap.entrySet().iterator();
        List<Integer> rows = Lists.newArrayListWithExpectedSize(selectNodeIds.size());
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            // 校验节点是否仍被选中,如果没被选中则获取这行的索引接收
            String type = (String) getView().getFormShowParameter().getCustomParam("type");
            /** 干部相关表设置默认值,默认字段不作删除处理 */
            if((!HRStringUtils.equals(type, ReportTypeEnum.CADRE.getType()) &&
                !HRStringUtils.equals(type, ReportTypeEnum.SNAPCADRE.getType())) ||
                !ReportDisplayHelper.DEFAULT_NODE_SET.contains(entry.getKey())) {
                // 干部相关默认字段不做删除处理
                if (!selectNodeIds.contains(entry.getKey())) {
                    rows.add(entry.getValue());
                }
            }
        }
        // 删除节点对应分录中的那一行(根据索引)
        IDataModel dataModel = getModel();
        int[] removeRows = rows.stream().mapToInt(Integer::valueOf).toArray();
        // All stale rows are deleted in one call, using indexes taken before any deletion, so
        // earlier deletions cannot shift the later targets.
        dataModel.deleteEntryRows("detailshowentity", removeRows);
        // 更新索引
        ReportDisplayHelper.buildCheckMap(getView(), checkMap, pageCache);
    }

    /**
     * Lays out the flat node list as a tree under a synthetic open root with id "billheadnode".
     * Nodes already recorded in the check map are collected so the saved selection shows as
     * checked after binding.
     */
    private void buildBillTreeNodes(TreeView treeView, QueryEntityTreeBuildParameter parameter) {
        // 构建一个单据主节点对象
        final TreeNode billNode = new TreeNode("", KEY_ROOT, "");
        billNode.setIsOpened(true);
        // 根据单据实体主键集合获取所有实体节点
        List<TreeNode> fldNodes = createNode(parameter.getQueryEntityList(), KEY_ROOT);
        Map<String, TreeNode> nodeMap =  Maps.newHashMapWithExpectedSize(fldNodes.size());
        // 已勾选节点与分录行号的映射
        Map<String, Integer> checkMap = new HashMap<>(16);
        List<TreeNode> checkNodes = new ArrayList<>(checkMap.size());
        Iterator<TreeNode> treeFileds = fldNodes.iterator();
        HRPageCache pageCache = new HRPageCache(getView());
        // getCheckMap
        ReportDisplayHelper.buildCheckMap(getView(), checkMap, pageCache);
        while(treeFileds.hasNext()){
            TreeNode node = treeFileds.next();
            nodeMap.put(node.getId(), node);
            if(checkMap.containsKey(node.getId())){
                checkNodes.add(node);
            }
        }
        // 缓存树节点，后续需要用到
        pageCache.put(CACHE_TREE, nodeMap);
        // 干部相关表需加上默认不可删除字段的数量
        String type = (String) getView().getFormShowParameter().getCustomParam("type");
        /** 干部相关表设置默认值 */
        if(HRStringUtils.equals(type, ReportTypeEnum.CADRE.getType()) ||
            HRStringUtils.equals(type, ReportTypeEnum.SNAPCADRE.getType())){
            // For cadre types the label adds the default fields, which have rows but no tree node.
            ReportDisplayHelper.setLblTotal(getView(), checkNodes.size() + ReportDisplayHelper.DEFAULT_NODE_SET.size());
        }else {
            ReportDisplayHelper.setLblTotal(getView(), checkNodes.size());
        }
        final Set<TreeNode> nodeSet = new HashSet<>();
        // A node whose parent id is in nodeMap becomes that node's child. All others, such as
        // top-level groups whose parent is the root id (the root is not in nodeMap), are
        // reparented to the root.
        for (TreeNode node : fldNodes) {
            TreeNode parentNode = nodeMap.get(node.getParentid());
            if (parentNode != null) {
                parentNode.addChild(node);
                nodeSet.add(parentNode);
                continue;
            }
            else {
                node.setParentid(billNode.getId());
            }
            billNode.addChild(node);
            nodeSet.add(billNode);
        }
        // 获取页面的构造参数，
        final FormShowParameter formShowParameter = getView().getFormShowParameter();
        // nodeSet holds every node that received a child, including the root, and is stored as a
        // custom show parameter.
        formShowParameter.setCustomParam(CACHE_ROOTNODE, nodeSet);
        // 树加载数据
        treeView.addNode(billNode);
        //将rootNode缓存，后续需要用到
        pageCache.put(CACHE_ROOTNODE, billNode);
        // 选中指定主键ID的树节点
        treeView.checkNodes(checkNodes);
    }

    /**
     * Flattens the entity tree depth first, with each group's descendants listed before the group
     * itself. A group's label gets the size of its flattened descendant list through the
     * "{0}({1}个)" resource. Example: a group with three fields gives "name(3个)". A null list gives
     * an empty result.
     */
    private List<TreeNode> createNode(List<QueryEntityTreeNode> queryEntityList, String parentId) {
        List<TreeNode> nodes = new ArrayList<>();
        if (queryEntityList != null) {
            for (QueryEntityTreeNode queryEntity : queryEntityList) {
                List<QueryEntityTreeNode> nextNodes = queryEntity.getChildList();
                String displayName = queryEntity.getEntityName();
                if (nextNodes != null) {
                    List<TreeNode> childNode = createNode(nextNodes, queryEntity.getEntityAlias());
                    nodes.addAll(childNode);
                    // 实体：字段数量
                    displayName =
                        MessageFormat.format(ResManager.loadKDString("{0}({1}个)", "ReportDisplayPlugin_4", "sihc-soebs-formplugin"), displayName, childNode.size());
                }else{
                    // 字段：取名称第一段
                    displayName = displayName.split("\\.")[0];
                }
                TreeNode queryentityNode = new TreeNode(parentId, queryEntity.getEntityAlias(), displayName);
                nodes.add(queryentityNode);
            }
        }
        return nodes;
    }


    /**
     * Groups select fields into one node per entity, in order of first appearance. Cadre default
     * fields and fields excluded by the helper's hide sets are skipped. Example: display name
     * "Contract.Start date" with alias "ct.startdate", where "ct" is a join alias, lands in group
     * "Contract" as "Start date". A non-join field lands in the main entity's group.
     */
    private List<QueryEntityTreeNode> convertListType(Map<String, String> joinEntityAliasMap,
        List<QuerySelectField> list) {
        List<QueryEntityTreeNode> secondList = new ArrayList<>();
        // key:实体名称 value:实体的字段
        Map<String, List<QueryEntityTreeNode>> pages =  new HashMap<>(32);
        for (QuerySelectField querySelectField : list) {
            // 不展示默认预览字段
            String type = (String) getView().getFormShowParameter().getCustomParam("type");
            /** 干部相关表设置默认值 */
            if((!HRStringUtils.equals(type, ReportTypeEnum.CADRE.getType()) &&
                !HRStringUtils.equals(type, ReportTypeEnum.SNAPCADRE.getType())) ||
                !ReportDisplayHelper.DEFAULT_NODE_SET.contains(querySelectField.getAlias())){
                // 默认查询字段不显示在树节点上
                if (!ReportDisplayHelper.DEFAULT_NODE_APPOINTREMOVEREL.contains(querySelectField.getAlias().split("\\.")[0]) &&
                    !ReportDisplayHelper.DEFAULT_HIDE_SORT.contains(querySelectField.getAlias())) {
                    // 默认取报表类型的主实体名称
                    String name = querySelectField.getLocaleDisplayName().getLocaleValue();
                    // The report type must be a key of STATUS_CACHE. Its main name is the default
                    // group for fields that are not from a join entity.
                    String entityName =  ReportTypeEnum.STATUS_CACHE.get(type).getMainName();
                    String[] nameArray = name.split("\\.");
                    if(nameArray.length > 1){
                        name = name.split("\\.")[nameArray.length - 1];
                    }
                    String page = entityName;
                    String entityAlias = querySelectField.getAlias().split("\\.")[0];
                    // 判断是否是多选多实体
                    if(joinEntityAliasMap.containsKey(entityAlias)){
                        page = querySelectField.getLocaleDisplayName().getLocaleValue().split("\\.")[0];
                        entityName =  querySelectField.getLocaleDisplayName().getLocaleValue().split("\\.")[0];
                        name = name.replaceFirst(entityName + "\\.","");
                    }
                    // 单独处理数据分组展示
                    if (specialFieldInGroup(name, entityName, page, secondList, querySelectField, pages)) {
                        continue;
                    }
                    // 如果map中没有这个实体，那么就添加一个新的实体
                    if (!pages.containsKey(page)) {
                        // 过滤任免经历实体
                        if(!HRStringUtils.equals(page, ResManager.loadKDString( "任免经历",
                                "ReportDisplayPlugin_10", "sihc-soebs-formplugin"))){
                            // 一个实体表中有多个字段，每个字段需要重新构建
                            QueryEntityTreeNode secondEntityTreeNode = new QueryEntityTreeNode();
                            // The group node takes the id of the first field that created it. Its
                            // alias, the group name, becomes the parent id of its fields in
                            // createNode.
                            secondEntityTreeNode.setEntityNumber(querySelectField.getId());
                            secondEntityTreeNode.setEntityName(entityName);
                            secondEntityTreeNode.setEntityAlias(page);
                            List<QueryEntityTreeNode> queryList = new ArrayList<>(list.size());
                            secondEntityTreeNode.setChildList(queryList);
                            secondList.add(secondEntityTreeNode);
                            pages.put(page, queryList);
                        }
                    }
                    List<QueryEntityTreeNode> queryList = pages.get(page);
                    QueryEntityTreeNode childEntityTreeNode = new QueryEntityTreeNode();
                    childEntityTreeNode.setEntityNumber(querySelectField.getId());
                    childEntityTreeNode.setEntityName(name);
                    childEntityTreeNode.setEntityAlias(querySelectField.getAlias());
                    queryList.add(childEntityTreeNode);
                }
            }
        }
        return secondList;
    }

    /**
     * birthday, age and beginservicedate are placed in the group named by REPORTRAPIDACCESS's main
     * name instead of their own. This relies on that group already being in pages from an earlier
     * field, since the list is taken from pages without a check.
     */
    private boolean specialFieldInGroup(String name, String entityName, String page,
                                        List<QueryEntityTreeNode> secondList, QuerySelectField querySelectField,
                                        Map<String, List<QueryEntityTreeNode>> pages) {
        boolean isDone = false;
        String alias = querySelectField.getAlias();
        if (HRStringUtils.equals(alias, "birthday")
            || HRStringUtils.equals("age", alias)
            || HRStringUtils.equals("beginservicedate", alias)) {
            List<QueryEntityTreeNode> queryList = pages.get(ReportTypeEnum.REPORTRAPIDACCESS.getMainName());
            QueryEntityTreeNode childEntityTreeNode = new QueryEntityTreeNode();
            childEntityTreeNode.setEntityNumber(querySelectField.getId());
            childEntityTreeNode.setEntityName(name);
            childEntityTreeNode.setEntityAlias(querySelectField.getAlias());
            queryList.add(childEntityTreeNode);
            isDone = true;
        }
        return isDone;
    }

    /**
     * After the parent's save handling, the current entry rows are handed to the helper's
     * addLinkInfoPage.
     */
    @Override
    protected void handleOtherSave() {
        super.handleOtherSave();
        DynamicObjectCollection entity = this.getModel().getEntryEntity("detailshowentity");
        ReportDisplayHelper.addLinkInfoPage(getView(), entity);
    }

    /**
     * Puts the query page into the operation option as the "reportpage" variable, so the operation
     * receives which query entity the plan is built on.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // 传递报表查询页面
        formOperate.getOption().setVariableValue("reportpage", ReportDisplayHelper.getQueryPage(getView()));
    }
}
