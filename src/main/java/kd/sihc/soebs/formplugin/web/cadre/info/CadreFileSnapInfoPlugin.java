/*
 * Builds the basic-info page of a cadre file snapshot. On new data it copies employee, assignment,
 * file id and entity from the show parameters into the model, selects an enabled field-view
 * config, and caches the main and head group numbers of that view. Before binding it caches the
 * head embed forms' reference form numbers and the main panel's embed-form keys, and decides
 * whether the restrack card is visible. Each embedded form then passes through
 * beforeShowEmbedForm, which forwards context parameters, hides or cancels forms the field view
 * leaves out, and appends an anchor for the rest. The page cache is the shared state: the embed
 * events read what afterCreateNewData and beforeBindData wrote.
 */
package kd.sihc.soebs.formplugin.web.cadre.info;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
 * 干部档案快照-基本信息
 *
 */
public final class CadreFileSnapInfoPlugin extends HRDynamicFormBasePlugin implements EmbedFormListener {

    /**
     * Maps the key of an embed form that is the first child of a flex panel to that panel's key,
     * so its anchor targets the wrapping panel; filled by setEmbedFormCache and, being static,
     * shared by every instance.
     */
    private final static Map<String,String> EMBED_MAP = new ConcurrentHashMap<>(16);
    /**
     * Page-cache key for the JSON list of embed-form keys under the main panel;
     * beforeShowEmbedForm adds anchors only for keys in this list.
     */
    private static final String CACHE_EMBED_ITEMS = "embedform_items";
    /**
     * Page-cache key for the group numbers of the field view's main entries, matched against the
     * embed forms' reference form numbers.
     */
    private static final String CACHE_EMBED_ITEMS_VIEW_MAIN = "embedform_items_view_main";
    /**
     * Page-cache key for the group numbers of the field view's head entries; an empty list cancels
     * the head embed forms.
     */
    private static final String CACHE_EMBED_ITEMS_VIEW_HEAD = "embedform_items_view_head";
    /**
     * Page-cache key for the reference form numbers of embed forms placed directly in the head
     * panel.
     */
    private static final String CACHE_HEAD_EMBEDFORM = "head_embedform";

    /**
     * Page-cache key for the anchor items collected so far, so each shown form re-adds the whole
     * list.
     */
    private static final String CACHE_ANCHOR_ITEMS = "anchorctrol_items";

    private static final String FLEXPANELAPHEAD = "flexpanelaphead";
    /**
     * Page-cache flag that is "1" when the restrack card should show; an absent or different value
     * keeps the card without an anchor.
     */
    private static final String CACHE_KEY_SHOW_CADRERESTRACK = "showcadrerestrack";



    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A missing custom parameter passes null to setValue for that field.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        this.getModel().setValue("employee", customParams.get("employee"));
        this.getModel().setValue("assignment", customParams.get("assignment"));
        this.getModel().setValue("fileid", customParams.get("fileId"));
        this.getModel().setValue("entity", customParams.get("entity"));
        // dealFileView returns 0 when no enabled config is found; dealFileViewDetail then caches
        // nothing, and "fileview" stays unset, so beforeShowEmbedForm skips the field-view
        // filtering.
        long fileViewId = dealFileView();
        dealFileViewDetail(fileViewId);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs first so that dealShowForm can tell head embed forms apart from main ones.
        putHeadEmbedInCache();

        // The form must contain a control keyed "flexpanelapmain" whose first child is a flex
        // panel; otherwise get(0) or the cast fails.
        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> collect = formMetadata.getItems().stream().filter(e1 -> "flexpanelapmain"
                .equals(e1.getKey())).collect(Collectors.toList());
        FlexPanelAp flexPanelAp = (FlexPanelAp) collect.get(0);
        flexPanelAp = (FlexPanelAp)flexPanelAp.getItems().get(0);
        setEmbedFormCache(flexPanelAp);

        //查询当前履历是否离职人员
        Object fileId = getModel().getValue("fileid");
        // The snapshot is loaded by file id only to read its quit type.
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soebs_cadrefilesnap");
        DynamicObject cadreFileSnapDO = serviceHelper.loadSingle(fileId);
        //获取职务异动履历追踪配置
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("soebs_resumeversionconfig");
        // The card shows only when this fixed-id config exists, has trackempinfo set, and the
        // snapshot's quit type id equals the fixed value; any other case hides both controls.
        DynamicObject config = helper.loadSingle(1875413080259702784L);
        if(null != config && config.getBoolean("trackempinfo") && null != cadreFileSnapDO
                && Objects.equals(Long.valueOf(1786390237266628608L), cadreFileSnapDO.getLong("quittype.id"))){
            this.getView().setVisible(true,"flexpanelap22","embedformap3");
            // The flag is written only in this branch, and both dealShowForm and
            // beforeShowEmbedForm read it.
            getPageCache().put(CACHE_KEY_SHOW_CADRERESTRACK,"1");
        }else {
            this.getView().setVisible(false,"flexpanelap22","embedformap3");
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding, once the anchor control exists on the bound view.
        initAnchor();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only a callback that returned data and whose action id is the key of an embed form on
        // this view reloads that form; any other callback is ignored.
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        EmbedForm embedForm = getView().getControl(actionId);
        if (embedForm == null) {
            return;
        }
        embedForm.showForm();
    }

    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {

        // A blank key cache makes the event return before any custom parameter is set on the child
        // form.
        String strEmbed = getPageCache().getBigObject(CACHE_EMBED_ITEMS);
        if (StringUtils.isBlank(strEmbed)) {
            return;
        }
        List<String> embedFormList = SerializationUtils.fromJsonStringToList(strEmbed, String.class);
        EmbedForm embedForm = (EmbedForm)event.getSource();
        String embedFormKey = embedForm.getKey();
        // 获取配置参数关联
        String refFormNumber = embedForm.getRefFormNumber();

        // 空指针处理
        if (event.getShowParameter() == null) {
            return;
        }


        // 增加showType等参数
        event.getShowParameter().setCustomParam("showType", embedForm.getShowType());
        event.getShowParameter().setCustomParam("employee", this.getModel().getValue("employee_id"));
        event.getShowParameter().setCustomParam("entity", this.getModel().getValue("entity"));
        event.getShowParameter().setCustomParam("fileId", this.getModel().getValue("fileid"));
        Object fileView = this.getView().getModel().getValue("fileview");
        // With no view config the model value is null, so 0 is passed as the view id.
        long fileViewId = fileView == null ? 0 : ((DynamicObject)fileView).getLong("id");
        event.getShowParameter().setCustomParam("fileview", fileViewId);
        event.getShowParameter().getPageId();
        // Field-view filtering applies only when dealFileView found a config.
        if (getModel().getValue("fileview") != null) {
            // 进行参数设置
            String embedItemsViewMainStr = getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN);
            String embedItemsViewHeadStr = getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD);
            String headEmbedKeyListStr = getPageCache().getBigObject(CACHE_HEAD_EMBEDFORM);
            // A true result stops here with no anchor. For the restrack card this happens when the
            // show flag is not "1"; with the flag set it goes on to get its anchor like the others.
            if (dealShowForm(event, refFormNumber, embedItemsViewMainStr, embedItemsViewHeadStr, headEmbedKeyListStr))
                return;
        }

        // 空指针处理
        if (event.getShowParameter() == null) {
            return;
        }
        // 不包含，不进行锚点信息注入
        if (!embedFormList.contains(embedFormKey)) {
            return;
        }
        // 设置不可见，不进行锚点信息注入
        if (embedForm.isInvisible()) {
            // An invisible embed form is cancelled and gets no anchor.
            event.setCancel(true);
            return;
        }
        // The anchor list is rebuilt from the cache, this form is appended, and the full list is
        // added again and stored; for example, the third form shown adds a list of three items.
        String anchorCache = getPageCache().getBigObject(CACHE_ANCHOR_ITEMS);
        List<AnchorItems> items = new ArrayList<>();
        if (HRStringUtils.isEmpty(anchorCache)){
            items = new ArrayList<>();
        }else {
            items = SerializationUtils.fromJsonStringToList(anchorCache, AnchorItems.class);
        }

        //如果是人员异动履历追踪卡片且没有配置则不显示
        if(HRStringUtils.equals(refFormNumber,"soebs_cadrerestrack_ly")){
            String showFlag = getPageCache().get(CACHE_KEY_SHOW_CADRERESTRACK);
            if(!HRStringUtils.equals(showFlag,"1")){
                return;
            }
        }

        AnchorItems anchorItems = new AnchorItems();
        anchorItems.setCaption(embedForm.getName().getLocaleValue());
        // The anchor target is the wrapping flex panel when EMBED_MAP holds one, otherwise the
        // embed form's own key.
        anchorItems.setTarget(EMBED_MAP.getOrDefault(embedFormKey, embedFormKey));
        items.add(anchorItems);
        AnchorControl anchorControl = (AnchorControl) getView().getControl("anchorcontrolap");
        anchorControl.addItems(items);
        getPageCache().putBigObject(CACHE_ANCHOR_ITEMS, SerializationUtils.toJsonString(items));
    }

    /**
     * 在视图中进行显示控制
     */
    private boolean dealShowForm(BeforeShowEmbedFormEvent event, String refFormNumber, String embedItemsViewMainStr,
        String embedItemsViewHeadStr, String headEmbedKeyListStr) {
        //人员异动履历追踪卡片: true (stop, no anchor) when it is not configured to show
        if(HRStringUtils.equals(refFormNumber,"soebs_cadrerestrack_ly")){
            String isShow = getPageCache().get(CACHE_KEY_SHOW_CADRERESTRACK);
            return !HRStringUtils.equals(isShow,"1");
        }
        // Returns true after cancelling (or hiding) a form the view excludes; false lets the
        // caller go on to add the anchor. Blank cache strings give empty lists.
        List<String> embedItemsViewList = new ArrayList<>(), embedItemsHeadList = new ArrayList<>(),
            headEmbedKeyList = new ArrayList<>();
        if (!HRStringUtils.isEmpty(embedItemsViewMainStr)) {
            embedItemsViewList = SerializationUtils.fromJsonStringToList(embedItemsViewMainStr, String.class);
        }
        if (!HRStringUtils.isEmpty(embedItemsViewHeadStr)) {
            embedItemsHeadList = SerializationUtils.fromJsonStringToList(embedItemsViewHeadStr, String.class);
        }
        if (!HRStringUtils.isEmpty(headEmbedKeyListStr)) {
            headEmbedKeyList = SerializationUtils.fromJsonStringToList(headEmbedKeyListStr, String.class);
        }
        //如果从头部配置过来的
        if (headEmbedKeyList.contains(refFormNumber)) {
            //判断头部是否有字段了，没有移除
            if (embedItemsHeadList.isEmpty()) {
                // A head form is cancelled only when the view has no head entries at all;
                // otherwise it shows whatever its reference number is.
                event.setCancel(true);
                return true;
            }
        } else {
            // A main form whose reference number is not among the view's main group numbers is
            // hidden; for example, with main groups [A, B] a form referring to C has its container
            // hidden and the event cancelled.
            if (!embedItemsViewList.contains(refFormNumber)) {
                // Re-reads the same layout as beforeBindData to find the design-time control that
                // holds the form.
                String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
                FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                List<ControlAp<?>> collect = formMetadata.getItems().stream()
                    .filter(e -> "flexpanelapmain".equals(e.getKey())).collect(Collectors.toList());
                FlexPanelAp flexPanelAp = (FlexPanelAp)collect.get(0);
                flexPanelAp = (FlexPanelAp)flexPanelAp.getItems().get(0);
                List<ControlAp<?>> items = flexPanelAp.getItems();
                // 遍历items，找到refFormNumber对应的EmbedForm或其所在的FlexPanel并隐藏
                ControlAp<?> targetControl = null;
                // Checks direct embed forms, and flex panels whose first child is an embed form;
                // in the second case the panel itself is hidden so its frame disappears too.
                for (ControlAp<?> controlAp : items) {
                    if (controlAp instanceof EmbedFormAp) {
                        if (((EmbedFormAp)controlAp).getShowParam().getRefFormNumber().equals(refFormNumber)) {
                            targetControl = controlAp;
                            break;
                        }
                    } else if (controlAp instanceof FlexPanelAp) {
                        List<ControlAp<?>> childItems = ((FlexPanelAp)controlAp).getItems();
                        if (CollectionUtils.isEmpty(childItems)) {
                            continue;
                        }
                        ControlAp<?> childControlAp = childItems.get(0);
                        if (!(childControlAp instanceof EmbedFormAp)) {
                            continue;
                        }
                        EmbedFormAp embedFormAp = (EmbedFormAp)childControlAp;
                        if (embedFormAp.getShowParam() != null
                            && embedFormAp.getShowParam().getRefFormNumber().equals(refFormNumber)) {
                            targetControl = controlAp;
                            break;
                        }
                    }
                }
                if (targetControl != null) {
                    this.getView().setVisible(false, targetControl.getKey());
                }
                // The event is cancelled even when no matching control was found.
                event.setCancel(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the anchor control with 50 items whose target and caption are empty strings.
     */
    private void initAnchor() {
        AnchorControl anchorControl = (AnchorControl) getView().getControl("anchorcontrolap");
        List<AnchorItems> items = new ArrayList<>(10);
        for(int i = 0; i < 50; i++){
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget("");
            anchorItems.setCaption("");
            items.add(anchorItems);
        }
        anchorControl.addItems(items);

    }

    /**
     * Records direct embed forms and embed forms that are the first child of a nested flex panel;
     * embed forms nested any deeper are not recorded.
     */
    private void setEmbedFormCache(FlexPanelAp flexPanelAp) {
        List<String> embedKeyList = new ArrayList<>();
        List<ControlAp<?>> items = flexPanelAp.getItems();
        items.forEach(controlAp -> {
            if (controlAp instanceof EmbedFormAp) {
                embedKeyList.add(controlAp.getKey());
            } else if (controlAp instanceof FlexPanelAp) {
                List<ControlAp<?>> childItems = ((FlexPanelAp)controlAp).getItems();
                if (HRCollUtil.isEmpty(childItems)){
                    // This return only skips the current item inside the lambda.
                    return;
                }
                ControlAp<?> childControlAp = childItems.get(0);
                if (childControlAp instanceof EmbedFormAp) {
                    embedKeyList.add(childControlAp.getKey());
                    EMBED_MAP.put(childControlAp.getKey(),controlAp.getKey());
                }
            }
        });
        getPageCache().putBigObject(CACHE_EMBED_ITEMS, SerializationUtils.toJsonString(embedKeyList));
    }

    /**
     * 缓存头部嵌入表单的引用实体编码
     */
    private void putHeadEmbedInCache() {
        // Only direct children of the head panel are checked, and only embed forms are kept.
        Container headContainer = this.getView().getControl(FLEXPANELAPHEAD);
        List<Control> items = headContainer.getItems();
        List<EmbedForm> headEmbedForm = items.stream().filter(EmbedForm.class::isInstance).map(EmbedForm.class::cast)
            .collect(Collectors.toList());
        List<String> headRefFormNumberList =
            headEmbedForm.stream().map(EmbedForm::getRefFormNumber).collect(Collectors.toList());
        getPageCache().putBigObject(CACHE_HEAD_EMBEDFORM, SerializationUtils.toJsonString(headRefFormNumberList));
    }

    /**
     * 处理FileView
     */
    private long dealFileView() {
        // Loads one enabled view config for a fixed file type id and stores its id in the model's
        // "fileview" field.
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_fileviewconfig");
        DynamicObject cnfDy = configHelper.loadDynamicObject(
            new QFilter[] {new QFilter("erfiletype", "=", Long.valueOf(1787004807962185728L)), new QFilter("enable", "=", "1")});
        if (cnfDy == null) {
            // A return of 0 tells afterCreateNewData that no view applies.
            return 0;
        }
        this.getModel().setValue("fileview", cnfDy.getLong("id"));
        return cnfDy.getLong("id");
    }

    /**
     * 遍历字段视图明细实体
     */
    private void dealFileViewDetail(long fileViewId) {
        if (fileViewId == 0) {
            return;
        }
        // The returned map is read for "mainentry" and "headentity" lists of maps, each carrying a
        // "groupnumber".
        Map<String, Object> data = FileViewUtil.invokeGetFileViewById(fileViewId,"0");
        List<HashMap<String, Object>> mainEntryList = (List<HashMap<String, Object>>)data.get("mainentry");
        List<HashMap<String, Object>> headEntryList = (List<HashMap<String, Object>>)data.get("headentity");
        // When "mainentry" is absent the main cache stays unset, and dealShowForm then treats the
        // list as empty and hides every main form except the restrack card.
        if (mainEntryList != null) {
            // An entry with no "groupnumber" contributes a null element.
            List<String> entityList = mainEntryList.stream().map(map -> (String) map.get("groupnumber")).collect(Collectors.toList());
            getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN, SerializationUtils.toJsonString(entityList));
        }
        // When "headentity" is absent the head cache stays unset, so every head embed form is
        // cancelled.
        if (headEntryList != null) {
            List<String> headEntityList = headEntryList.stream().map(map -> (String) map.get("groupnumber")).collect(Collectors.toList());
            getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD, SerializationUtils.toJsonString(headEntityList));
        }

    }

}
