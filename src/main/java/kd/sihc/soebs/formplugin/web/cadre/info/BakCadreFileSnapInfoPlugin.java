/*
 * Sets up a cadre snapshot form: when new data is created it copies employee, assignment, file id
 * and entity from the show parameters into the model, loads the enabled file view config and
 * caches the group numbers of its main and head entries. Before binding it caches the ref form
 * numbers of the header's embedded forms and the keys of the main panel's embedded forms. When
 * each embedded form is about to show, it passes context parameters and may cancel or hide forms
 * the file view does not list. Otherwise it appends an anchor item for the form. All shared state
 * is page cache entries holding JSON lists, plus a static key map.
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
 * @description 干部快照信息
 */
public final class BakCadreFileSnapInfoPlugin extends HRDynamicFormBasePlugin implements EmbedFormListener {
    /**
     * Maps an embedded form's key to the key of the flex panel that wraps it; filled in
     * setEmbedFormCache and read when building anchor targets. Being static, entries are shared by
     * every instance of this plugin.
     */
    private static final Map<String, String> EMBED_MAP = new ConcurrentHashMap<>(16);
    /**
     * Page cache keys; each value stored under them is a JSON list written with
     * SerializationUtils.
     */
    private static final String CACHE_EMBED_ITEMS = "embedform_items";
    private static final String CACHE_EMBED_ITEMS_VIEW_MAIN = "embedform_items_view_main";
    private static final String CACHE_EMBED_ITEMS_VIEW_HEAD = "embedform_items_view_head";
    private static final String CACHE_HEAD_EMBEDFORM = "head_embedform";
    private static final String CACHE_ANCHOR_ITEMS = "anchorctrol_items";
    private static final String FLEXPANELAPHEAD = "flexpanelaphead";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        this.getModel().setValue("employee", customParams.get("employee"));
        this.getModel().setValue("assignment", customParams.get("assignment"));
        // The parameter is read as "fileId" but stored in the "fileid" field; a missing parameter
        // sets null.
        this.getModel().setValue("fileid", customParams.get("fileId"));
        this.getModel().setValue("entity", customParams.get("entity"));
        // dealFileView returns 0 when no enabled config exists, and dealFileViewDetail then caches
        // no view lists.
        long fileViewId = dealFileView();
        dealFileViewDetail(fileViewId);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The header list must be cached before embedded forms show, because dealShowForm reads it
        // to tell header forms from main ones.
        putHeadEmbedInCache();
        // 获取flexpanelap组件
        // 将所有主页签的标签页key基目标key对应起来
        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        // Runtime metadata is read instead of the live view because the design-time types
        // EmbedFormAp and FlexPanelAp are needed to tell forms from wrapper panels.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> collect = formMetadata.getItems().stream().filter(item -> "flexpanelapmain".equals(item.getKey())).collect(Collectors.toList());
        FlexPanelAp flexPanelAp = (FlexPanelAp) collect.get(0);
        // Assumes a "flexpanelapmain" item exists and that its first child is a FlexPanelAp;
        // otherwise get(0) or the cast throws.
        flexPanelAp = (FlexPanelAp) flexPanelAp.getItems().get(0);
        setEmbedFormCache(flexPanelAp);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initAnchor();
    }

    private long dealFileView() {
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_fileviewconfig");
        // Loads the single config matching the fixed file type id with enable flag "1"; null when
        // none matches.
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter[]{new QFilter("erfiletype", "=", Long.valueOf(1824701747554163712L)), new QFilter("enable", "=", "1")});
        if (cnfDy == null) {
            return 0L;
        }
        // 缓存
        this.getModel().setValue("fileview", cnfDy.getLong("id"));
        return cnfDy.getLong("id");
    }

    private void putHeadEmbedInCache() {
        // 获取表单所有的头部组件
        Container headContainer = (Container) this.getView().getControl(FLEXPANELAPHEAD);
        List<Control> items = headContainer.getItems();
        // 过滤出来组件中附表单的形式
        List<EmbedForm> headEmbedForm = items.stream().filter(EmbedForm.class::isInstance).map(EmbedForm.class::cast)
            .collect(Collectors.toList());
        // 取出对应的编码
        List<String> headRefFormNumberList = headEmbedForm.stream().map(EmbedForm::getRefFormNumber)
            .collect(Collectors.toList());
        // Ref form numbers are stored, not control keys, because dealShowForm compares them with
        // the showing form's ref form number.
        this.getPageCache().putBigObject(CACHE_HEAD_EMBEDFORM, SerializationUtils.toJsonString(headRefFormNumberList));

    }

    private void initAnchor() {
        AnchorControl anchorControl = (AnchorControl) this.getView().getControl("anchorcontrolap");
        List<AnchorItems> items = new ArrayList<>(10);
        // Fills the anchor control with 50 items whose target and caption are empty strings.
        for (int i = 0; i < 50; i++) {
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget("");
            anchorItems.setCaption("");
            items.add(anchorItems);
        }
        anchorControl.addItems(items);
    }

    private void setEmbedFormCache(FlexPanelAp flexPanelAp) {
        List<String> embedKeyList = new ArrayList<>();
        List<ControlAp<?>> items = flexPanelAp.getItems();
        // Direct embedded forms add their own key. A flex panel counts only when its first child
        // is an embedded form; then the child's key is listed and mapped to the panel. Example:
        // panel "p1" holding form "e1" adds "e1" and EMBED_MAP e1→p1.
        items.forEach(controlAp -> {
            if (controlAp instanceof EmbedFormAp) {
                embedKeyList.add(controlAp.getKey());
            } else if (controlAp instanceof FlexPanelAp) {
                List<ControlAp<?>> childItems = ((FlexPanelAp) controlAp).getItems();
                if (HRCollUtil.isEmpty(childItems)) {
                    // Returning inside the lambda skips only this panel.
                    return;
                }
                ControlAp<?> childControlAp = childItems.get(0);
                if (childControlAp instanceof EmbedFormAp) {
                    embedKeyList.add(childControlAp.getKey());
                    EMBED_MAP.put(childControlAp.getKey(), controlAp.getKey());
                }
            }
        });
        // Overwrites the cached list on each bind.
        this.getPageCache().putBigObject(CACHE_EMBED_ITEMS, SerializationUtils.toJsonString(embedKeyList));
    }

    private void dealFileViewDetail(long fileViewId) {
        if (fileViewId == 0) {
            return;
        }
        // The result is expected to hold "mainentry" and "headentity" as lists of maps; other
        // value types make the casts fail.
        Map<String, Object> data = FileViewUtil.invokeGetFileViewById(fileViewId, "0");
        List<HashMap<String, Object>> mainEntryList = (List<HashMap<String, Object>>) data.get("mainentry");
        List<HashMap<String, Object>> headEntryList = (List<HashMap<String, Object>>) data.get("headentity");
        // 主体标签页专用的待显示列表
        if (mainEntryList != null) {
            // Collects each entry's "groupnumber"; dealShowForm compares these values with
            // embedded forms' ref form numbers.
            List<Object> entityList = mainEntryList.stream().map(map -> map.get("groupnumber"))
                .collect(Collectors.toList());
            this.getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN, SerializationUtils.toJsonString(entityList));
        }
        // When a list is absent, its cache key stays unset and dealShowForm treats it as empty.
        if (headEntryList != null) {
            List<Object> headEntityList = headEntryList.stream().map(map -> map.get("groupnumber"))
                .collect(Collectors.toList());
            this.getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD, SerializationUtils.toJsonString(headEntityList));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Callbacks without return data change nothing.
        if (returnData == null) {
            return;
        }
        // The action id is used as the control key of the embedded form to reload.
        EmbedForm embedForm = (EmbedForm) this.getView().getControl(actionId);
        if (embedForm == null) {
            return;
        }
        embedForm.showForm();
    }

    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        // 获取主体页签中所有嵌入表单的key
        String strEmbed = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS);
        if (StringUtils.isBlank(strEmbed)) {
            return;
        }
        List<String> embedFormList = SerializationUtils.fromJsonStringToList(strEmbed, String.class);
        // 需要显示的表单key
        EmbedForm embedForm = (EmbedForm) event.getSource();
        String embedFormKey = embedForm.getKey();
        String refFormNumber = embedForm.getRefFormNumber();
        if (event.getShowParameter() == null) {
            return;
        }
        // 详情页新增显示方式
        event.getShowParameter().setCustomParam("showType", embedForm.getShowType());
        // 补充数据
        event.getShowParameter().setCustomParam("employee", this.getModel().getValue("employee_id"));
        event.getShowParameter().setCustomParam("entity", this.getModel().getValue("entity"));
        Object fileView = this.getView().getModel().getValue("fileview");
        // The field holds a DynamicObject; 0 is passed when no config was found.
        long fileViewId = fileView == null ? 0L : ((DynamicObject) fileView).getLong("id");
        event.getShowParameter().setCustomParam("fileview", fileViewId);
        event.getShowParameter().getPageId();
        // View filtering runs only when a config was found; a true result means the event was
        // already cancelled.
        if (this.getModel().getValue("fileview") != null) {
            String embedItemsViewMainStr = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN);
            String embedItemsViewHeadStr = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD);
            String headEmbedKeyListStr = this.getPageCache().getBigObject(CACHE_HEAD_EMBEDFORM);
            if (dealShowForm(event, refFormNumber, embedItemsViewMainStr, embedItemsViewHeadStr, headEmbedKeyListStr)) {
                return;
            }
        }
        if (event.getShowParameter() == null) {
            return;
        }
        // Forms outside the main panel list receive parameters but get no anchor item.
        if (!embedFormList.contains(embedFormKey)) {
            return;
        }
        if (embedForm.isInvisible()) {
            // 嵌入表单不可见时取消显示
            event.setCancel(true);
            return;
        }
        // 锚点组件赋值
        String anchorCache = this.getPageCache().getBigObject(CACHE_ANCHOR_ITEMS);
        List<AnchorItems> items = new ArrayList<>();
        if (HRStringUtils.isEmpty(anchorCache)) {
            items = new ArrayList<>();
        } else {
            items = SerializationUtils.fromJsonStringToList(anchorCache, AnchorItems.class);
        }
        AnchorItems anchorItems = new AnchorItems();
        anchorItems.setCaption(embedForm.getName().getLocaleValue());
        // Targets the wrapper panel when there is one, so the anchor points at the whole section;
        // otherwise it targets the form's own key.
        anchorItems.setTarget(EMBED_MAP.getOrDefault(embedFormKey, embedFormKey));
        items.add(anchorItems);
        AnchorControl anchorControl = (AnchorControl) this.getView().getControl("anchorcontrolap");
        anchorControl.addItems(items);
        this.getPageCache().putBigObject(CACHE_ANCHOR_ITEMS, SerializationUtils.toJsonString(items));
    }

    private boolean dealShowForm(BeforeShowEmbedFormEvent event, String refFormNumber, String embedItemsViewMainStr, String embedItemsViewHeadStr, String headEmbedKeyListStr) {

        // This form number always skips view filtering.
        if (HRStringUtils.equals(refFormNumber, "soebs_bakcadreinfo_dv")) {
            return false;
        }
        List<String> embedItemsViewList = new ArrayList<>();
        List<String> embedItemsHeadList = new ArrayList<>();
        List<String> headEmbedKeyList = new ArrayList<>();
        if (!HRStringUtils.isEmpty(embedItemsViewMainStr)) {
            // 主体部分清单页拿到的待显示列表
            embedItemsViewList = SerializationUtils.fromJsonStringToList(embedItemsViewMainStr, String.class);
        }
        if (!HRStringUtils.isEmpty(embedItemsViewHeadStr)) {
            embedItemsHeadList = SerializationUtils.fromJsonStringToList(embedItemsViewHeadStr, String.class);
        }
        if (!HRStringUtils.isEmpty(headEmbedKeyListStr)) {
            headEmbedKeyList = SerializationUtils.fromJsonStringToList(headEmbedKeyListStr, String.class);
        }
        // A header form is cancelled only when the head list is empty; a non-empty head list lets
        // every header form show, whether or not it is listed.
        if (headEmbedKeyList.contains(refFormNumber)) {
            if (embedItemsHeadList.isEmpty()) {
                event.setCancel(true);
                return true;
            }
        } else {
            // A main form whose number is not in the view's main list is located in the metadata,
            // hidden, and its show cancelled.
            if (!embedItemsViewList.contains(refFormNumber)) {
                String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
                FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                List<ControlAp<?>> collect = formMetadata.getItems().stream().filter(item -> "flexpanelapmain".equals(item.getKey())).collect(Collectors.toList());
                FlexPanelAp flexPanelAp = (FlexPanelAp) collect.get(0);
                flexPanelAp = (FlexPanelAp) flexPanelAp.getItems().get(0);
                List<ControlAp<?>> items = flexPanelAp.getItems();
                // 如果不包含 则遍历组件找出这个组件然后将其隐藏
                ControlAp<?> targetControl = null;
                // Scans only the first level of the inner main panel, plus the first child of each
                // nested flex panel, matching on ref form number.
                for (ControlAp<?> controlAp : items) {
                    if (controlAp instanceof EmbedFormAp) {
                        if (((EmbedFormAp) controlAp).getShowParam().getRefFormNumber().equals(refFormNumber)) {
                            targetControl = controlAp;
                            break;
                        }
                    }
                    if (controlAp instanceof FlexPanelAp) {
                        List<ControlAp<?>> childItems = ((FlexPanelAp) controlAp).getItems();
                        if (CollectionUtils.isEmpty(childItems)) {
                            continue;
                        }
                        ControlAp<?> childControlAp = childItems.get(0);
                        if (!(childControlAp instanceof EmbedFormAp)) {
                            continue;
                        }
                        EmbedFormAp embedFormAp = (EmbedFormAp) childControlAp;
                        if (embedFormAp.getShowParam() == null) {
                            continue;
                        }
                        if (embedFormAp.getShowParam().getRefFormNumber().equals(refFormNumber)) {
                            // The wrapper panel is hidden instead of the embedded form, so its
                            // whole section disappears.
                            targetControl = controlAp;
                            break;
                        }
                    }
                }
                if (targetControl != null) {
                    // 隐藏掉
                    this.getView().setVisible(Boolean.FALSE, new String[]{targetControl.getKey()});
                }
                // The show is cancelled even when no matching control was found to hide.
                event.setCancel(true);
                return true;

            }
        }
        // False lets beforeShowEmbedForm continue with the key check and anchor handling.
        return false;
    }
}
