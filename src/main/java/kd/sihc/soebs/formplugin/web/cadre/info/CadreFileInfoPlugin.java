/*
 * Drives a form that hosts embedded sub-forms in a head container and a main panel, shows or hides
 * each one according to an enabled file view configuration, and builds an anchor bar for them.
 * When data is created, the plugin copies the caller's custom parameters into the model, loads the
 * view configuration and caches the group numbers it lists for the main and head areas. Before
 * binding, it caches the reference form numbers of the head embeds and the keys of the main-panel
 * embeds, read from the runtime metadata. These page-cache entries are then read in
 * beforeShowEmbedForm, which fires for each embedded form. That handler passes context parameters
 * down, hides forms the view leaves out and appends an anchor item for each form it shows.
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
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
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

public final class CadreFileInfoPlugin extends HRDynamicFormBasePlugin implements EmbedFormListener {
    /**
     * 子单据标识与其所在容器标识
     */
    private static final Map<String,String> EMBED_MAP = new ConcurrentHashMap<>(16);
    /**
     * 子单据标识集合
     */
    private static final String CACHE_EMBED_ITEMS = "embedform_items";
    /**
     * 视图中需要显示的底部子单据数据集合
     */
    private static final String CACHE_EMBED_ITEMS_VIEW_MAIN = "embedform_items_view_main";
    /**
     * 视图中需要显示的头部子单据数据集合
     */
    private static final String CACHE_EMBED_ITEMS_VIEW_HEAD = "embedform_items_view_head";
    /**
     * 头部子单据集合
     */
    private static final String CACHE_HEAD_EMBEDFORM = "head_embedform";
    /**
     * 底部需要显示的锚点集合
     */
    private static final String CACHE_ANCHOR_ITEMS = "anchorctrol_items";

    private static final String FLEXPANELAPHEAD = "flexpanelaphead";
    private static final Log LOG = LogFactory.getLog(CadreFileInfoPlugin.class);
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The custom parameter "fileId" is stored in the model field "fileid". The other four
        // parameters keep the same name.
        Map<String, Object> customParams =
                this.getView().getFormShowParameter().getCustomParams();
        this.getModel().setValue("employee", customParams.get("employee"));
        this.getModel().setValue("assignment", customParams.get("assignment"));
        this.getModel().setValue("mainassignment", customParams.get("mainassignment"));
        this.getModel().setValue("fileid", customParams.get("fileId"));
        this.getModel().setValue("entity", customParams.get("entity"));

        // Returns 0 when no enabled configuration exists, and dealFileViewDetail then returns at
        // once without caching any view lists.
        long fileViewId = dealFileView();

        dealFileViewDetail(fileViewId);

    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so the head list is already cached when the embedded forms raise
        // beforeShowEmbedForm.
        putHeadEmbedInCache();
        String id = MetadataDao.getIdByNumber(getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        // The form must contain an item keyed "flexpanelapmain" whose first child is a
        // FlexPanelAp. Otherwise the get(0) call or the cast fails.
        List<ControlAp<?>> collect = formMetadata.getItems().stream()
                .filter(item -> "flexpanelapmain".equals(item.getKey())).collect(Collectors.toList());
        FlexPanelAp flexPanelAp = (FlexPanelAp) collect.get(0);
        flexPanelAp = (FlexPanelAp) flexPanelAp.getItems().get(0);
        setEmbedFormCache(flexPanelAp);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 初始化锚点
        initAnchor();
    }

    private long dealFileView(){
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_fileviewconfig");
        // Loads one configuration with the fixed file type id that is enabled ("1"). A null result
        // means no view applies.
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter[]{new QFilter("erfiletype","=",1777568566262990848L),new QFilter("enable","=","1")});
        if(cnfDy == null) {
            return 0L;
        }
        // The field holds the configuration, which beforeShowEmbedForm later reads back as a
        // DynamicObject. It also decides whether view filtering runs at all.
        this.getModel().setValue("fileview", cnfDy.getLong("id"));
        return cnfDy.getLong("id");
    }

    private void putHeadEmbedInCache(){
        Container headContainer = this.getView().getControl(FLEXPANELAPHEAD);
        List<Control> items = headContainer.getItems();
        // Only direct EmbedForm children of the head container are taken, and their reference form
        // numbers are cached, not their keys. dealShowForm compares these numbers against the
        // event's refFormNumber.
        List<EmbedForm> headEmbedForm = items.stream()
                .filter(EmbedForm.class::isInstance)
                .map(EmbedForm.class::cast)
                .collect(Collectors.toList());
        List<String> headRefFormNumberList = headEmbedForm.stream().map(EmbedForm::getRefFormNumber)
                .collect(Collectors.toList());
        this.getPageCache().putBigObject(CACHE_HEAD_EMBEDFORM, SerializationUtils.toJsonString(headRefFormNumberList));
    }

    /**初始化锚点*/
    private void initAnchor(){
        AnchorControl anchorControl = (AnchorControl) this.getView().getControl("anchorcontrolap");
        List<AnchorItems> items = new ArrayList<>(10);
        // Adds fifty items whose target and caption are both empty.
        for (int i = 0; i < 50; i++) {
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget("");
            anchorItems.setCaption("");
            items.add(anchorItems);

        }
        anchorControl.addItems(items);
    }
    /**
     * 将ap界面中的所有子单据缓存下来
     */
    private void setEmbedFormCache(FlexPanelAp flexPanelAp) {
        // Collects keys, not reference numbers; beforeShowEmbedForm checks an embed's key against
        // this list. A wrapping FlexPanelAp counts only through its first child. For example, a
        // panel "p1" whose first child is embed "e1" adds "e1" to the list and maps e1→p1.
        List<String> embedKeyList = new ArrayList<>();
        List<ControlAp<?>> items = flexPanelAp.getItems();
        items.forEach(controlAp ->{
            if (controlAp instanceof EmbedFormAp) {
                embedKeyList.add(controlAp.getKey());
            } else if (controlAp instanceof FlexPanelAp) {
                List<ControlAp<?>> childItems = ((FlexPanelAp) controlAp).getItems();
                if (HRCollUtil.isEmpty(childItems)) {
                    // Inside the lambda, return skips only this panel, acting like continue.
                    return;
                }
                ControlAp<?> childControlAp = childItems.get(0);
                if (childControlAp instanceof EmbedFormAp) {
                    embedKeyList.add(childControlAp.getKey());
                    EMBED_MAP.put(childControlAp.getKey(),controlAp.getKey());
                }
            }
        });
        this.getPageCache().putBigObject(CACHE_EMBED_ITEMS,SerializationUtils.toJsonString(embedKeyList));

    }

    /**
     * 获取档案视图中需要显示的子单据数据集合
     */
    private void dealFileViewDetail(long fileViewId){
        if(fileViewId == 0L){
            return ;
        }
        // The view is read with the argument "0". Each row of "mainentry" and "headentity"
        // contributes only its "groupnumber". For example, main rows with group numbers A and B
        // cache ["A","B"].
        Map<String, Object> data = FileViewUtil.invokeGetFileViewById(fileViewId, "0");
        List<HashMap<String,Object>> mainEntryList = (List<HashMap<String,Object>>) data.get("mainentry");
        List<HashMap<String,Object>> headEntryList = (List<HashMap<String,Object>>) data.get("headentity");
        // If a list is absent, its cache key is never written, and dealShowForm then treats that
        // list as empty.
        if (mainEntryList != null) {
            List<Object> entityList = mainEntryList.stream().map(map -> map.get("groupnumber")).collect(Collectors.toList());
            this.getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN,SerializationUtils.toJsonString(entityList));
        }
        if (headEntryList != null) {
            List<Object> headEntityList = headEntryList.stream().map(map -> map.get("groupnumber")).collect(Collectors.toList());
            this.getPageCache().putBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD,SerializationUtils.toJsonString(headEntityList));
        }
    }

    /**关闭弹窗回调*/
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id is looked up as the key of an embed control. Only when the closed pop-up
        // returned data and such a control exists is that embedded form reloaded with showForm.
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        EmbedForm embedForm = this.getView().getControl(actionId);
        if (embedForm == null) {
            return;
        }
        embedForm.showForm();
    }

    /**标签页容器加载前*/
    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        if(event.getShowParameter() != null){
            LOG.info("CadreFileInfoPlugin.beforeShowEmbedForm:{}",event.getShowParameter().getFormId());
        }


        // If setEmbedFormCache has not run yet, the event passes through untouched, with no
        // parameters set and no anchor added.
        String strEmbed = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS);
        if (StringUtils.isBlank(strEmbed)) {
            return;
        }
        List<String> embedFormList = SerializationUtils.fromJsonStringToList(strEmbed,String.class);
        EmbedForm embedForm = (EmbedForm) event.getSource();
        String embedFormKey = embedForm.getKey();
        String refFormNumber = embedForm.getRefFormNumber();
        if(event.getShowParameter() == null){
            return;
        }
        event.getShowParameter().setCustomParam("showType",embedForm.getShowType());
        // "employee_id" is read, meaning the id of the employee field rather than the object.
        event.getShowParameter().setCustomParam("employee", this.getModel().getValue("employee_id"));
        event.getShowParameter().setCustomParam("entity", this.getModel().getValue("entity"));
        event.getShowParameter().setCustomParam("fileId", this.getModel().getValue("fileid"));
        Object fileView = this.getView().getModel().getValue("fileview");
        // The view id is sent to the child as a long, and 0 stands for no configured view.
        long fileViewId = fileView == null ? 0L: ((DynamicObject)fileView).getLong("id");
        event.getShowParameter().setCustomParam("fileview", fileViewId);
        event.getShowParameter().getPageId();
        //List列表页
        if(event.getShowParameter() instanceof ListShowParameter){
            String billFormId = ((ListShowParameter) event.getShowParameter()).getBillFormId();
            List<String> notShowToolEntityList = new ArrayList<>(16);
            notShowToolEntityList.add("soebs_cadreprobation_ly");
            notShowToolEntityList.add("soebs_appointremoverel_ly");
            notShowToolEntityList.add("soebs_empcadre_ly");
            notShowToolEntityList.add("soebs_empentrel_ly");
            // List pages are switched to the shared template form, except for the four bill forms
            // named above, which keep their own list form.
            if (!notShowToolEntityList.contains(billFormId)) {
                event.getShowParameter().setFormId("soebs_listtpl_hrmanfile");
            }
        }

        if (this.getModel().getValue("fileview") != null) {//档案视图不为空
            String embedItemsViewMainStr = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_MAIN);
            String embedItemsViewHeadStr = this.getPageCache().getBigObject(CACHE_EMBED_ITEMS_VIEW_HEAD);
            String headEmbedKeyListStr = this.getPageCache().getBigObject(CACHE_HEAD_EMBEDFORM);
            // A true result means the form was cancelled, and possibly its control hidden, so no
            // anchor is added for it.
            if(dealShowForm(event, refFormNumber, embedItemsViewMainStr, embedItemsViewHeadStr, headEmbedKeyListStr)){
                return;
            }
        }

        if(event.getShowParameter() == null){
            return;
        }
        // Embeds that are not in the main panel's key list, such as head embeds, stop here and get
        // no anchor.
        if (!embedFormList.contains(embedFormKey)) {
            return;
        }


        // A control already hidden is cancelled instead of loaded, which also keeps it out of the
        // anchor bar.
        if(embedForm.isInvisible()){
            event.setCancel(true);
            return;
        }

        String anchorCache = this.getPageCache().getBigObject(CACHE_ANCHOR_ITEMS);

        // Anchors build up across events in the page cache. Each shown form appends one item, the
        // whole list is handed to addItems, and the list is stored back. For example, when the
        // third form shows, the cache holds two items and three are passed.
        List<AnchorItems> items = new ArrayList<>();
        if (HRStringUtils.isEmpty(anchorCache)) {
            List<AnchorItems> newItems = new ArrayList<>();
            items = newItems;
        } else {
            items = SerializationUtils.fromJsonStringToList(anchorCache,AnchorItems.class);
        }
        AnchorItems anchorItems = new AnchorItems();
        anchorItems.setCaption(embedForm.getName().getLocaleValue());
        // A wrapped embed points at its wrapping panel, so the anchor scrolls to the panel.
        anchorItems.setTarget(EMBED_MAP.getOrDefault(embedFormKey,embedFormKey));
        items.add(anchorItems);
        AnchorControl anchorControl = (AnchorControl) this.getView().getControl("anchorcontrolap");

        anchorControl.addItems(items);

        this.getPageCache().putBigObject(CACHE_ANCHOR_ITEMS, SerializationUtils.toJsonString(items));
    }

    private boolean dealShowForm(BeforeShowEmbedFormEvent event, String refFormNumber, String embedItemsViewMainStr, String embedItemsViewHeadStr, String headEmbedKeyListStr) {
        // The lists default to empty when their cache entry is blank, so a view without head rows
        // cancels every head embed.
        List<String> embedItemsViewList = new ArrayList<String>();
        List<String> embedItemsHeadList = new ArrayList<String>();
        List<String> headEmbedKeyList = new ArrayList<String>();

        if(!HRStringUtils.isEmpty(embedItemsViewMainStr)) {
            embedItemsViewList = SerializationUtils.fromJsonStringToList(embedItemsViewMainStr, String.class);
        }
        if(!HRStringUtils.isEmpty(embedItemsViewHeadStr)) {
            embedItemsHeadList = SerializationUtils.fromJsonStringToList(embedItemsViewHeadStr, String.class);
        }
        if(!HRStringUtils.isEmpty(headEmbedKeyListStr)) {
            headEmbedKeyList = SerializationUtils.fromJsonStringToList(headEmbedKeyListStr, String.class);
        }
        // A head embed is cancelled only when the view lists no head entries at all. Otherwise it
        // shows, whether or not its own number is listed.
        if(headEmbedKeyList.contains(refFormNumber)) {
            //如果是头部标签页且档案视图中没有配置头部子单据，则隐藏
            if(embedItemsHeadList.isEmpty()) {
                event.setCancel(true);
                return true;
            }
        } else {
            // A main embed whose reference number the view does not list is hidden and cancelled.
            // For example, with the view list ["A"] and refFormNumber "B", the matching control is
            // hidden and true is returned.
            if(!embedItemsViewList.contains(refFormNumber)) {
                // The metadata is read again here to find the design-time control whose reference
                // number matches, so its container can be hidden.
                String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
                FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                List<ControlAp<?>> collect = formMetadata.getItems().stream().filter(item -> "flexpanelapmain".equals(item.getKey())).collect(Collectors.toList());
                FlexPanelAp flexPanelAp = (FlexPanelAp) collect.get(0);
                flexPanelAp = (FlexPanelAp) flexPanelAp.getItems().get(0);
                List<ControlAp<?>> items = flexPanelAp.getItems();
                ControlAp<?> targetControl = null;
                // The first match wins. A direct embed is matched on its own show parameters,
                // while a wrapping panel is matched through its first child, and then the panel
                // itself is hidden.
                for (ControlAp<?> controlAp : items) {
                    if( controlAp instanceof EmbedFormAp &&
                            ((EmbedFormAp)controlAp).getShowParam().getRefFormNumber().equals(refFormNumber)) {
                        targetControl = controlAp;
                        break;
                    } else if(controlAp instanceof FlexPanelAp) {
                        List<ControlAp<?>> childItems = ((FlexPanelAp)controlAp).getItems();
                        if(CollectionUtils.isEmpty(childItems)) {
                            continue;
                        }
                        ControlAp<?> childControlAp = childItems.get(0);
                        if(!(childControlAp instanceof EmbedFormAp)) {
                            continue;
                        }
                        EmbedFormAp embedFormAp = (EmbedFormAp)childControlAp;
                        if(embedFormAp.getShowParam() == null) {
                            continue;	//未设置关联表单时 getShowParam()为空，防止空指针
                        }
                        if( embedFormAp.getShowParam().getRefFormNumber()
                                .equals(refFormNumber)) {
                            targetControl = controlAp;
                            break;
                        }
                    }
                }
                if(targetControl != null) {
                    // Hiding the control keeps the empty slot off the page, and the cancel stops
                    // the sub-form from loading.
                    this.getView().setVisible(false, targetControl.getKey());
                }
                event.setCancel(true);
                return true;
            }
        }
        return false;
    }
}
