/*
 * Builds the cadre file information board, whose groups are embedded forms filtered by an enabled
 * file view configuration, with an anchor bar for navigation. On creation it copies the employee
 * and file context from the show parameters into the model. It then finds the view configuration
 * and caches the group numbers for the main and head sections. Before binding it caches the head
 * forms' reference numbers and the main panel's embedded form keys. After binding it seeds the
 * anchor control. As each embedded form is about to show, beforeShowEmbedForm reads those caches
 * to pass context, cancel groups outside the view, and append an anchor for each group shown. The
 * lifecycle order matters because beforeShowEmbedForm only reads caches that the earlier events
 * wrote.
 */
package kd.sihc.soebs.formplugin.web.cadre.info;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.util.FileViewUtil;

/**
 * 干部档案信息板插件。
 * 按档案视图配置控制各信息分组嵌入页面的显示，并为显示的分组添加锚点。
 */
public final class BakCadreFileInfoPlugin extends HRDynamicFormBasePlugin implements EmbedFormListener {

    /**
     * Maps an embedded form key to the key of the flex panel that wraps it, so that anchors target
     * the wrapper. It is filled by setEmbedFormCache, and because it is static it is shared by
     * every page opened with this plugin.
     */
    private static final Map<String, String> EMBED_MAP = new ConcurrentHashMap<>(16);
    /**
     * Page-cache key for the JSON list of embedded form keys in the main panel. Only forms in this
     * list receive anchors.
     */
    private static final String CACHE_EMBED_ITEMS = "embedform_items";
    /**
     * Page-cache key for the group numbers of the view's main entries. Non-head forms whose
     * reference number is absent from this list are cancelled.
     */
    private static final String CACHE_EMBED_ITEMS_VIEW_MAIN = "embedform_items_view_main";
    /**
     * Page-cache key for the group numbers of the view's head entries. Only its emptiness is
     * checked.
     */
    private static final String CACHE_EMBED_ITEMS_VIEW_HEAD = "embedform_items_view_head";
    /**
     * Page-cache key for the reference form numbers of the embedded forms in the head panel.
     */
    private static final String CACHE_HEAD_EMBEDFORM = "head_embedform";
    /**
     * Page-cache key for the anchors added so far, one per shown main-panel form.
     */
    private static final String CACHE_ANCHOR_ITEMS = "anchorctrol_items";
    private static final String FLEXPANELAPHEAD = "flexpanelaphead";

    /**
     * A parameter missing from the show parameters sets its field to null. dealFileView must run
     * first because its returned id, or 0, decides whether dealFileViewDetail fills the view
     * caches.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        //人员
        this.getModel().setValue("employee", customParams.get("employee"));
        //任职经历
        this.getModel().setValue("assignment", customParams.get("assignment"));
        //主任职
        this.getModel().setValue("mainassignment", customParams.get("mainassignment"));
        //干部档案id
        this.getModel().setValue("fileid", customParams.get("fileId"));
        // 记录当前数据所在实体
        this.getModel().setValue("entity", customParams.get("entity"));
        //给视图缓存赋值
        long fileViewId = dealFileView();
        dealFileViewDetail(fileViewId);
    }

    /**
     * The head cache is written here, before any embedded form shows, because beforeShowEmbedForm
     * depends on it.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //头部信息分组FlexPanel控件缓存
        putHeadEmbedInCache();
        //获取mianFlexPanel
        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> collect = formMetadata.getItems().stream().filter(item -> "flexpanelapmain".equals(item.getKey())).collect(Collectors.toList());
        FlexPanelAp flexPanelAp = (FlexPanelAp) collect.get(0);
        flexPanelAp = (FlexPanelAp) flexPanelAp.getItems().get(0);
        setEmbedFormCache(flexPanelAp);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 创建Anchor
        initAnchor();
    }

    /**
     * Loads the configuration whose erfiletype equals the fixed id and whose enable is "1". It
     * stores that id in fileview and returns it, or returns 0 when nothing matches and leaves
     * fileview unset.
     */
    private long dealFileView() {
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_fileviewconfig");
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter[]{new QFilter("erfiletype", "=", 1789042322663604224L), new QFilter("enable", "=", "1")});
        if (cnfDy == null) {
            return 0L;
        }
        this.getModel().setValue("fileview", cnfDy.getLong("id"));
        return cnfDy.getLong("id");
    }

    /**
     * Reference form numbers are stored rather than control keys, because dealShowForm compares
     * them with the reference number of the form being shown.
     */
    private void putHeadEmbedInCache() {
        Container headContainer = this.getView().getControl(FLEXPANELAPHEAD);
        List<Control> items = headContainer.getItems();
        List<EmbedForm> headEmbedForm = items.stream().filter(EmbedForm.class::isInstance).map(EmbedForm.class::cast).collect(Collectors.toList());
        List<String> headRefFormNumberList = headEmbedForm.stream().map(EmbedForm::getRefFormNumber).collect(Collectors.toList());
        this.getPageCache().putBigObject(CACHE_HEAD_EMBEDFORM, SerializationUtils.toJsonString(headRefFormNumberList));
    }

    /**
     * Adds 50 anchor items whose target and caption are both empty strings.
     */
    private void initAnchor() {
        final AnchorControl anchorControl = this.getView().getControl("anchorcontrolap");
        List<AnchorItems> items;
        items = new ArrayList(10);
        // 预先添加50个空锚点
        for (int i = 0; i < 50; i++) {
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget("");
            anchorItems.setCaption("");
            items.add(anchorItems);
        }
        anchorControl.addItems(items);
    }

    /**
     * An embedded form directly under the panel adds its own key. A flex panel adds its first
     * child's key only when that child is an embedded form, and records child → panel in
     * EMBED_MAP. For example, panel p1 holding embed e1 yields list [e1] and map e1 → p1, and an
     * empty panel is skipped because the lambda's return acts as continue.
     */
    private void setEmbedFormCache(FlexPanelAp flexPanelAp) {
        List<String> embedKeyList = new ArrayList<>();
        List<ControlAp<?>> items = flexPanelAp.getItems();
        items.forEach(controlAp -> {
            if (controlAp instanceof EmbedFormAp) {
                embedKeyList.add(controlAp.getKey());
            } else if (controlAp instanceof FlexPanelAp) {
                List<ControlAp<?>> embedFormItems = ((FlexPanelAp) controlAp).getItems();
                if (HRCollUtil.isEmpty(embedFormItems)) {
                    return;
                }
                ControlAp<?> childControlAp = embedFormItems.get(0);
                if (childControlAp instanceof EmbedFormAp) {
                    embedKeyList.add(childControlAp.getKey());
                    EMBED_MAP.put(childControlAp.getKey(), controlAp.getKey());
                }
            }
        });
        this.getPageCache().putBigObject(CACHE_EMBED_ITEMS, SerializationUtils.toJsonString(embedKeyList));
    }

    /**
     * 给页面缓存添加主子表编码
     * 获取视图详细
     */
    private void dealFileViewDetail(long fileViewId) {
        if (fileViewId == 0L) {
            return;
        }
        // The view definition is fetched with "0" as the second argument. When mainentry or
        // headentity is missing, its cache key stays unset, and dealShowForm then reads it as an
        // empty list.
        Map<String, Object> data = FileViewUtil.invokeGetFileViewById(fileViewId, "0");
        List<HashMap<String, Object>> mainEntryList = (List<HashMap<String, Object>>) data.get("mainentry");
        List<HashMap<String, Object>> headEntryList = (List<HashMap<String, Object>>) data.get("headentity");
        if (mainEntryList != null) {
            List<String> entityList = mainEntryList.stream().map(map -> (String) map.get("groupnumber")).collect(Collectors.toList());
            this.getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN, SerializationUtils.toJsonString(entityList));
        }
        if (headEntryList != null) {
            List<String> headEntityList = headEntryList.stream().map(map -> (String) map.get("groupnumber")).collect(Collectors.toList());
            this.getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD, SerializationUtils.toJsonString(headEntityList));
        }
    }

    /**
     * The action id is treated as an embedded form key, and that form is reloaded when the closed
     * page returned data. Null data or no such control ends the method.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        final EmbedForm embedForm = this.getView().getControl(actionId);
        if (embedForm == null) {
            return;
        }
        embedForm.showForm();
    }

    @Override
    public void beforeShowEmbedForm(final BeforeShowEmbedFormEvent event) {
        // Without the cached main key list, the method returns before any parameter is passed or
        // anchor is added.
        String strEmbed = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS);
        if (StringUtils.isBlank(strEmbed)) {
            return;
        }
        final List<String> embedFormList = SerializationUtils.fromJsonStringToList(strEmbed, String.class);
        EmbedForm embedForm = (EmbedForm) event.getSource();
        String embedFormKey = embedForm.getKey();
        String refFormNumber = embedForm.getRefFormNumber();
        if (event.getShowParameter() == null) {
            return;
        }
        // Every embedded form receives its show type, the employee id, the entity and the file
        // view id, which is 0 when no configuration was found.
        event.getShowParameter().setCustomParam("showType", embedForm.getShowType());
        event.getShowParameter().setCustomParam("employee", this.getModel().getValue("employee_id"));
        event.getShowParameter().setCustomParam("entity", this.getModel().getValue("entity"));


        Object fileView = this.getView().getModel().getValue("fileview");
        long fileViewId = fileView == null ? 0L : ((DynamicObject) fileView).getLong("id");
        event.getShowParameter().setCustomParam("fileview",fileViewId);
        event.getShowParameter().getPageId();
        // View filtering only runs when a configuration exists. A true result means the form was
        // cancelled, so no anchor is added.
        if(this.getModel().getValue("fileview") != null) {
            String embedItemsViewMainStr = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN);
            String embedItemsViewHeadStr = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD);
            String headEmbedKeyListStr = this.getPageCache().getBigObject(CACHE_HEAD_EMBEDFORM);
            if(dealShowForm(event, refFormNumber, embedItemsViewMainStr, embedItemsViewHeadStr, headEmbedKeyListStr)) return;
        }
        if (event.getShowParameter() == null) {
            return;
        }
        // Head-panel forms and any form outside the main list stop here without an anchor.
        if (!embedFormList.contains(embedFormKey)) {
            return;
        }
        // Forms that are already invisible are cancelled so that they neither load nor get an
        // anchor.
        if (embedForm.isInvisible()) {
            event.setCancel(true);
            return;
        }
        // 读取锚点缓存
        String anchorCache = this.getPageCache().getBigObject(CACHE_ANCHOR_ITEMS);
        List<AnchorItems> items = new ArrayList<>();
        if (HRStringUtils.isEmpty(anchorCache)) {
            new ArrayList<>();
        } else {
            items = SerializationUtils.fromJsonStringToList(anchorCache, AnchorItems.class);
        }
        AnchorItems anchorItems = new AnchorItems();
        anchorItems.setCaption(embedForm.getName().getLocaleValue());
        anchorItems.setTarget(EMBED_MAP.getOrDefault(embedFormKey, embedFormKey));
        items.add(anchorItems);

        AnchorControl anchorControl = this.getView().getControl("anchorcontrolap");
        anchorControl.addItems(items);
        // 缓存锚点控件内容
        this.getPageCache().putBigObject(CACHE_ANCHOR_ITEMS, SerializationUtils.toJsonString(items));
    }

    /**
     * 按档案视图配置判断分组是否显示，返回true表示已取消显示
     */
    private boolean dealShowForm(BeforeShowEmbedFormEvent event, String refFormNumber, String embedItemsViewMainStr, String embedItemsViewHeadStr, String headEmbedKeyListStr) {
        if (HRStringUtils.equals(refFormNumber, "soebs_bakcadreinfo_dv")) {
            return false;
        }
        List<String> embedItemsViewList = new ArrayList<>();
        List<String> embedItemsHeadList = new ArrayList<>();
        List<String> headEmbedKeyList = new ArrayList<>();
        if (!HRStringUtils.isEmpty(embedItemsViewMainStr)) {
            embedItemsViewList = SerializationUtils.fromJsonStringToList(embedItemsViewMainStr, String.class);
        }
        if (!HRStringUtils.isEmpty(embedItemsViewHeadStr)) {
            embedItemsHeadList = SerializationUtils.fromJsonStringToList(embedItemsViewHeadStr, String.class);
        }
        if (!HRStringUtils.isEmpty(headEmbedKeyListStr)) {
            headEmbedKeyList = SerializationUtils.fromJsonStringToList(headEmbedKeyListStr, String.class);
        }
        boolean isHeadEmbedForm = headEmbedKeyList.contains(refFormNumber);
        if (isHeadEmbedForm) {
            if (embedItemsHeadList.isEmpty()) {
                event.setCancel(true);
                return true;
            }
        } else {
            if (!embedItemsViewList.contains(refFormNumber)) {
                //不在视图配置中的分组：隐藏其容器并取消显示
                String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
                FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                List<ControlAp<?>> collect = formMetadata.getItems().stream().filter(item -> "flexpanelapmain".equals(item.getKey())).collect(Collectors.toList());
                FlexPanelAp flexPanelAp = (FlexPanelAp) collect.get(0);
                flexPanelAp = (FlexPanelAp) flexPanelAp.getItems().get(0);
                List<ControlAp<?>> items = flexPanelAp.getItems();
                ControlAp<?> targetControl = null;
                // A direct embedded form with a matching reference number becomes the target
                // itself. A flex panel whose first child is a matching embedded form becomes the
                // target, so the whole wrapper is hidden. The first match ends the search.
                for (ControlAp<?> controlAp : items) {
                    if (controlAp instanceof EmbedFormAp && ((EmbedFormAp) controlAp).getShowParam().getRefFormNumber().equals(refFormNumber)) {
                        targetControl = controlAp;
                        break;
                    }
                    if (!(controlAp instanceof FlexPanelAp)) {
                        continue;
                    }
                    List<ControlAp<?>> embedFormItems = ((FlexPanelAp) controlAp).getItems();
                    if (CollectionUtils.isEmpty(embedFormItems)) {
                        continue;
                    }
                    ControlAp<?> childControlAp = embedFormItems.get(0);
                    if (!(childControlAp instanceof EmbedFormAp)) {
                        continue;
                    }
                    EmbedFormAp embedFormAp = (EmbedFormAp) childControlAp;
                    if (embedFormAp.getShowParam() != null && embedFormAp.getShowParam().getRefFormNumber().equals(refFormNumber)) {
                        targetControl = controlAp;
                        break;
                    }
                }
                if (targetControl != null) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{targetControl.getKey()});
                }
                // The form is cancelled even when no container was found, in which case nothing is
                // hidden.
                event.setCancel(true);
                return true;
            }
        }
        return false;
    }
}
