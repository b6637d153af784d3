/*
 * Sets up an embedded list of bill records inside a parent view, driven by two values read from
 * that parent's model. The 'entity' value decides which bill form ids stay editable. The
 * 'fileview' value, when set, picks a view whose field definitions control which list columns and
 * card fields show and what captions they carry. In beforeCreateListColumns the view is fetched
 * through FileViewUtil, turned into a map keyed by field number, stored in the page cache and
 * applied to the list columns; afterBindData later reads that cached map to relabel or hide card
 * fields. The new, modify, modifyatt and view operations are cancelled and replaced by a modal
 * bill form that carries context from the parent, and closing that form with return data reloads
 * the list.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ListVisible;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListCardView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MergeListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sihc.soebs.business.util.FileViewUtil;

/**
 * Every hook that reads context calls getParentView().getModel() without a null check, so the list
 * must be opened inside a parent view whose model holds 'entity', 'fileview' and 'fileid'.
 */
public final class ERManFileCommonAttListTplReformListPlugin extends HRDataBaseList
    implements RowClickEventListener, ItemClickListener {

    /**
     * Used only for the info trace of the form id and field map in dealFileViewList.
     */
    private static final Log logger =
        LogFactory.getLog(ERManFileCommonAttListTplReformListPlugin.class);
    /**
     * Page cache key for the JSON map of view fields keyed by field number; dealFileView writes it
     * through the view's page cache and dealFileViewCardList reads it.
     */
    private static final String CACHE_FIELD_INFO = "field_info";
    /**
     * Page cache key for the JSON map from bill form id to page number; dealFileViewCardList only
     * checks that it is non-empty.
     */
    private static final String CACHE_PAGE_ENTITY_INFO = "page_entity";
    /**
     * Holds the selected view id as text, or "0" when the parent has no view; dealErManfileOp
     * passes it on as the "fileview" custom parameter.
     */
    private static final String CACHE_FILE_VIEW = "file_view";
    /**
     * Written as "1" only when a view exists; nothing writes it in the no-view branch.
     */
    private static final String CACHE_HAS_FILE_VIEW = "has_file_view";
    /**
     * Control key of the bill list, used to register listeners and to hide columns on the list's
     * own view.
     */
    public static final String BILLLISTAP = "billlistap";
    /**
     * Holds this list's bill form id, set in beforeBindData; it is the empty string when the show
     * parameter has none.
     */
    public String entity;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    /**
     * Records the view state in the page cache, then locks bill forms according to the parent's
     * 'entity'. For soebs_cadrefile the listed forms are the read-only ones. For the other three
     * parent entities the lists name the only forms that stay editable, so every other form id
     * loses its toolbar and edit controls.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Object entity = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        this.setEntity(entity == null ? "" : entity.toString());
        //如果视图有值，才处理视图，否则使用列表字段
        if (hasFileView()) {
            // The cast expects fileview to hold a DynamicObject; its id is stored as text, so id
            // 123 becomes "123".
            Object fileView = getView().getParentView().getModel().getValue("fileview");
            this.getPageCache().put(CACHE_FILE_VIEW, String.valueOf(((DynamicObject) fileView).getLong("id")));
            this.getPageCache().put(CACHE_HAS_FILE_VIEW, "1");
        } else {
            // Storing "0" means forms opened later still receive a fileview parameter when no view
            // is chosen.
            this.getPageCache().put(CACHE_FILE_VIEW, "0");
        }
        String openEntity = (String) this.getView().getParentView().getModel().getValue("entity");
        if (HRStringUtils.equals(openEntity, "soebs_cadrefile")) {
            // Forms in this list are denied editing: the toolbar is hidden, the view status
            // becomes VIEW and bar_modify is hidden.
            List<String> notEnableEditEntityList = new ArrayList<>(10);
            notEnableEditEntityList.add("soebs_assignment_ly");
            notEnableEditEntityList.add("soebs_appointremoverel_ly");
            notEnableEditEntityList.add("soebs_empcadre_ly");
            notEnableEditEntityList.add("soebs_cadreprobation_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (notEnableEditEntityList.contains(formId)) {
                this.getView().setVisible(false,"toolbarap");
            }
            if (notEnableEditEntityList.contains(formId)) {
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().setVisible(false,"bar_modify");
            }
        }
        // Only the three listed forms keep editing here; for example soebs_rotationinfo_ly stays
        // editable, while any other form id loses toolbarap, btn_edit, modify and the card's
        // btn_edit column.
        if (HRStringUtils.equals(openEntity, "soebs_bakcadrefile")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_rotationinfo_ly");
            enableEditEntityList.add("soebs_taketemposinfo_ly");
            enableEditEntityList.add("soebs_helpbuildinfo_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            //不允许编辑
            if (!enableEditEntityList.contains(formId)) {
                this.getView().setVisible(false,"toolbarap");
                this.getView().setVisible(Boolean.FALSE, "btn_edit", "modify");
                ListCardView listCardView = this.getView().getControl("cardview");
                // The card column is only hidden when a cardview control is found.
                if (listCardView != null) {
                    listCardView.setColumnProperty("btn_edit", "vi", 0);
                }
            }
        }
        // Same lock as above, but soebs_cadrerestrack_ly is the only form that stays editable.
        if (HRStringUtils.equals(openEntity, "soebs_cadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                this.getView().setVisible(false,"toolbarap");
                this.getView().setVisible(Boolean.FALSE, "btn_edit", "modify");
                ListCardView listCardView = this.getView().getControl("cardview");
                if (listCardView != null) {
                    listCardView.setColumnProperty("btn_edit", "vi", 0);
                }
            }
        }
        // Same rule as the snapshot parent above, with the same single editable form.
        if (HRStringUtils.equals(openEntity, "soebs_bakcadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                this.getView().setVisible(false,"toolbarap");
                this.getView().setVisible(Boolean.FALSE, "btn_edit", "modify");
                ListCardView listCardView = this.getView().getControl("cardview");
                if (listCardView != null) {
                    listCardView.setColumnProperty("btn_edit", "vi", 0);
                }
            }
        }
    }

    /**
     * After binding, applies the card edit-column hiding again for the three parent entities, then
     * relabels card fields when a view is present.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Runs on every bind, whatever the parent entity or view.
        hideListSetting();
        String entity = (String) this.getView().getParentView().getModel().getValue("entity");
        if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_rotationinfo_ly");
            enableEditEntityList.add("soebs_taketemposinfo_ly");
            enableEditEntityList.add("soebs_helpbuildinfo_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                ListCardView cardView = this.getControl("cardview");
                if (cardView != null) {
                    cardView.setColumnProperty("btn_edit", "vi", "0");
                }
            }
        }
        if (HRStringUtils.equals(entity, "soebs_cadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                ListCardView cardView = this.getControl("cardview");
                if (cardView != null) {
                    cardView.setColumnProperty("btn_edit", "vi", "0");
                }
            }
        }
        // For this parent the toolbar and edit buttons are hidden again as well, not only the card
        // column.
        if (HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                this.getView().setVisible(false,"toolbarap");
                this.getView().setVisible(Boolean.FALSE, "btn_edit", "modify");
                ListCardView listCardView = this.getView().getControl("cardview");
                if (listCardView != null) {
                    listCardView.setColumnProperty("btn_edit", "vi", 0);
                }
            }
        }

        // Without a view, card fields keep their designed headers and visibility.
        if (!hasFileView()) {
            return;
        }
        dealFileViewCardList();
    }

    /**
     * Pushes a fixed "cstyles" metadata value to the flexpanelap1 container and makes both
     * spellings of the credential type name column visible.
     */
    private void hideListSetting() {
        Map<String, Object> config = new HashMap<>(1);
        // The encoded style string is passed to updateControlMetadata unchanged.
        config.put("cstyles", "eyJ0eXBlIjoiMCIsImNvbnRlbnQiOiIkID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2ID4gZGl2IC50YWJsZS1jb25maWctb3BlcmF0aW9uIHsgZGlzcGxheTogbm9uZTsgfSJ9");
        this.getView().updateControlMetadata("flexpanelap1", config);
        this.getView().setVisible(true, 
            "credentialstype.name",
            "credentialstype_name");
    }

    /**
     * Applies the cached view to the card view: fields with a view entry get that entry's display
     * name as their header, and fields without one are hidden.
     */
    private void dealFileViewCardList() {
        ListCardView cardView = this.getControl("cardview");
        String fieldMapStr = this.getView().getPageCache().getBigObject(CACHE_FIELD_INFO);
        String pageEntityStr = this.getPageCache().getBigObject(CACHE_PAGE_ENTITY_INFO);
        // Both entries are written only by dealFileView, and the field map only when the view has
        // fields for this form id; until then the card view is left as designed.
        if (HRStringUtils.isEmpty(fieldMapStr) || HRStringUtils.isEmpty(pageEntityStr)) {
            return;
        }
        // The JSON is read back as plain maps, one field definition per field number.
        Map<String, Map<String, Object>> fieldMap = SerializationUtils.fromJsonString(fieldMapStr, Map.class);
        List<ListColumn> itemsKey = new ArrayList<>();
        // 获取平铺的所有items,包括内层的
        getAllItems(cardView.getItems(), itemsKey);
        itemsKey.forEach(key -> {
            Map<String, Object> map;
            String cardKey = key.getFieldKey();
            // For a dotted key the view is looked up by the part before the last dot, and the card
            // column by the key with dots turned into underscores; for example "org.name" looks up
            // "org" and targets column "org_name".
            if (key.getFieldKey().contains(".")) {
                String fieldKeyMapStr = key.getFieldKey().substring(0,key.getFieldKey().lastIndexOf("."));
                map = fieldMap.get(fieldKeyMapStr);
                cardKey = key.getFieldKey().replaceAll("\\.", "_");
            }else{
                map = fieldMap.get(key.getFieldKey());
            }
            // No view entry means the field is not in the view, so its card column is hidden with
            // vi 0.
            if (map == null) {
                String replaceKey = key.getFieldKey().replaceAll("\\.", "_");
                cardView.setColumnProperty(replaceKey, "vi", 0);
            } else {
                updateCardField(cardView, cardKey, map, null);
            }
        });
    }

    /**
     * Sets the card column header to the field's displayname as a one-entry map from the current
     * request locale, for example "zh_CN", to the text. A blank or empty map, or a blank name,
     * leaves the header unchanged.
     */
    private void updateCardField(final ListCardView cardView, final String replaceKey,
        final Map<String, Object> map, final String colon) {
        if (HRMapUtils.isEmpty(map)) {
            return;
        }
        String displayName = (String) map.get("displayname");
        if (HRStringUtils.isNotEmpty(displayName)) {
            // The colon is appended only when given; the only caller passes null.
            if (HRStringUtils.isNotEmpty(colon)) {
                displayName = displayName + colon;
            }
            Map<String, Object> title = new HashMap<>(2);
            Lang lang = RequestContext.get().getLang();
            Locale locale = lang.getLocale();
            title.put(locale.toString(), displayName);
            cardView.setColumnProperty(replaceKey, "header", title);
        }
    }

    /**
     * @Description: 获取所有item 包括上下层
     */
    private void getAllItems(final List<Control> items, final List<ListColumn> itemsKey) {
        // A null or empty list ends the recursion.
        if (items == null || items.isEmpty()) {
            return;
        }
        for (Control item : items) {
            // Containers are descended into rather than collected; only ListColumn leaves are
            // added, and any other control is skipped.
            if (item instanceof Container) {
                getAllItems(((Container)item).getItems(), itemsKey);
            } else if (item instanceof ListColumn) {
                itemsKey.add((ListColumn) item);
            }
        }

    }

    /**
     * Returns true whenever the parent's fileview value is set; the value itself is not checked
     * further.
     */
    private boolean hasFileView() {
        Object fileView = this.getView().getParentView().getModel().getValue("fileview");
        return fileView != null;
    }

    /**
     * Chooses columns before the list is built. Without a view, all columns stay and only
     * operation columns may be hidden. With a view, columns are filtered by it and the user's
     * saved list settings for this form are cleared.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        //视图无值，不处理视图，使用全字段
        if (!hasFileView()) {
            invisibleOperationColumn(args);
            return;
        }

        dealFileViewList(args);
        // Deletes the current user's saved settings for this form id every time a view is applied.
        clearListCache();
        invisibleOperationColumn(args);
    }

    /**
     * Hides every operation column when the parent entity locks this form id, using the same
     * editable lists as beforeBindData; a soebs_cadrefile parent is not handled here.
     */
    private void invisibleOperationColumn(BeforeCreateListColumnsArgs args) {
        String entity = (String) this.getView().getParentView().getModel().getValue("entity");
        if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_rotationinfo_ly");
            enableEditEntityList.add("soebs_taketemposinfo_ly");
            enableEditEntityList.add("soebs_helpbuildinfo_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                args.getListColumns().stream()
                        .filter(iListColumn -> iListColumn instanceof ListOperationColumn)
                        .forEach(iListColumn ->
                                iListColumn.setVisible(ListVisible.NOT.getVisible()));
            }
        }
        if (HRStringUtils.equals(entity, "soebs_cadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                args.getListColumns().stream()
                        .filter(iListColumn -> iListColumn instanceof ListOperationColumn)
                        .forEach(iListColumn ->
                                iListColumn.setVisible(ListVisible.NOT.getVisible()));
            }
        }
        if (HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
            List<String> enableEditEntityList = new ArrayList<>(10);
            enableEditEntityList.add("soebs_cadrerestrack_ly");
            ListShowParameter showParameter =
                    (ListShowParameter) this.getView().getFormShowParameter();
            String formId = showParameter.getBillFormId();
            if (!enableEditEntityList.contains(formId)) {
                args.getListColumns().stream()
                        .filter(iListColumn -> iListColumn instanceof ListOperationColumn)
                        .forEach(iListColumn ->
                                iListColumn.setVisible(ListVisible.NOT.getVisible()));
            }
        }
    }

    /**
     * Parses the request's user id as a long; a non-numeric id would throw NumberFormatException.
     */
    private void clearListCache() {
        String formId =
            ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        UserConfigServiceHelper
            .clearSetting(Long.parseLong(RequestContext.get().getUserId()), formId);
    }

    /**
     * Matches each non-operation list column against the view's field map: unmatched columns are
     * hidden, and matched ones are shown and captioned with the field's displayname.
     */
    private void dealFileViewList(BeforeCreateListColumnsArgs args) {
        Map<String, Map<String, Object>> filedMap = dealFileView();
        String formId =
            ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        logger.info("list show formId:{},field view:{}", formId, filedMap);
        List<IListColumn> listColumns = args.getListColumns();
        // 过滤掉操作列
        listColumns = listColumns.stream()
            .filter(listColumn -> !(listColumn instanceof ListOperationColumn))
            .collect(Collectors.toList());
        this.getModel().updateCache();
        // 列操作
        listColumns.forEach(listColumn -> {
            String listFieldKey = listColumn.getListFieldKey();
            // A dotted key uses its second-to-last segment, so "a.b.name" maps to "b" and
            // "org.name" maps to "org".
            if (listFieldKey.contains(".")) {
                String[] split = listFieldKey.split("\\.");
                listFieldKey = split[split.length - 2];
            }
            Map<String, Object> map = filedMap.get(listFieldKey);
            //序号字段不处理
            if ("fseq".equals(listFieldKey)) {
                return;
            }
            // 合并列，根据可见性判断
            if (listColumn instanceof MergeListColumn) {
                MergeListColumn mergeListColumn = (MergeListColumn)listColumn;
                List<Control> items = mergeListColumn.getItems();
                for (Control item : items) {
                    if (!(item instanceof ListColumn)) {
                        continue;
                    }
                    ListColumn listColumnItem = (ListColumn) item;
                    String key = listColumnItem.getListFieldKey();
                    if (key.contains(".")) {
                        key = key.split("\\.")[0];
                    }
                    if (!filedMap.containsKey(key)) {
                        // The column is hidden three ways: on this view, on the bill list's view
                        // and on the column object itself.
                        this.getView().setVisible(false, listFieldKey);
                        BillList list = (BillList)this.getControl(BILLLISTAP);
                        list.getView().setVisible(false, listFieldKey);
                        listColumn.setVisible(0);
                    } else {
                        Map<String, Object> filedValueMap = filedMap.get(key);
                        if (filedValueMap == null) {
                            continue;
                        }
                        String value = (String) filedValueMap.get("displayname");
                        if (HRStringUtils.isNotEmpty(value)) {
                            mergeListColumn.setCaption(new LocaleString(value));
                            break;
                        }
                    }
                }
                // Merged columns never reach the plain-column handling below.
                return;
            }
            if (map == null) {
                this.getView().setVisible(false, listFieldKey);
                BillList list = (BillList)this.getControl(BILLLISTAP);
                list.getView().setVisible(false, listFieldKey);
                listColumn.setVisible(0);
            } else {
                // Matched columns are shown the same three ways, which undoes any earlier hide on
                // the view.
                this.getView().setVisible(true, listFieldKey);
                BillList list = (BillList)this.getControl(BILLLISTAP);
                list.getView().setVisible(true, listFieldKey);
                listColumn.setVisible(63);
                String value = (String) map.get("displayname");
                // An empty displayname keeps the designed caption.
                if (HRStringUtils.isNotEmpty(value)) {
                    listColumn.setCaption(new LocaleString(value));
                }
            }
        });
    }

    /**
         * 处理视图
     *
     * @return 所有字段
     */
    private Map<String, Map<String, Object>> dealFileView() {
        Map<String, Map<String, Object>> fieldMap = new HashMap<>();
        Object fileView = this.getView().getParentView().getModel().getValue("fileview");
        if (fileView == null) {
            return fieldMap;
        }
        ListShowParameter listShowParameter =
            (ListShowParameter)this.getView().getFormShowParameter();
        String formId = listShowParameter.getBillFormId();
        //反查找出视图的详细信息
        Map<String, Object> data = FileViewUtil
            .invokeGetFileViewById(((DynamicObject) fileView).getLong("id"), null);
        List<Map<String, Object>> fieldList = new ArrayList<>();
        List<HashMap<String, Object>> mainEntryList =
            (List<HashMap<String, Object>>)data.get("mainentry");
        if (mainEntryList != null) {
            // Only entries whose groupnumber equals this form id contribute groups, and those
            // groups are flattened into fieldList.
            List<List<Map<String, Object>>> groups = mainEntryList.stream()
                .filter(map -> map.get("groupnumber").toString().equals(formId))
                .map(map -> (List<Map<String, Object>>)map.get("groups"))
                .collect(Collectors.toList());
            groups.forEach(fieldList::addAll);
            // 保存实体对字段的key value,用于还原
            Map<String, String> pageAndEntity = mainEntryList.stream()
                .filter(map -> map.get("groupnumber").toString().equals(formId)).collect(
                    Collectors
                        .toMap(map -> (String)map.get("groupnumber"),
                            map -> (String)map.get("pagenumber")));
            this.getPageCache()
                .putBigObject(CACHE_PAGE_ENTITY_INFO, SerializationUtils.toJsonString(pageAndEntity));
            // With no groups for this form id, nothing is stored under CACHE_FIELD_INFO and an
            // empty map is returned. dealFileViewList then hides every column except fseq and
            // operation columns.
            if (!fieldList.isEmpty()) {
                List<ArrayList<Map<String, Object>>> fields = fieldList.stream()
                    .map(map -> (ArrayList<Map<String, Object>>)map.get("fields"))
                    .collect(Collectors.toList());
                // Only the first group's fields are used. Each field is keyed by its "number", and
                // a repeated number makes Collectors.toMap throw IllegalStateException.
                fieldMap = fields.get(0).stream()
                    .collect(Collectors.toMap(map -> (String)map.get("number"), map -> map));
                this.getView().getPageCache()
                    .putBigObject(CACHE_FIELD_INFO, SerializationUtils.toJsonString(fieldMap));
                return fieldMap;
            }

        }
        return fieldMap;
    }

    /**
     * Cancels a hyperlink click when the parent is a backup cadre file whose record is not found
     * or has businessstatus "-1", and shows a "data has changed, please try again" tip.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String openEntity = (String) this.getView().getParentView().getModel().getValue("entity");
        Object fileId = this.getView().getParentView().getModel().getValue("fileid");
        if (HRStringUtils.equals(openEntity, "soebs_bakcadrefile")) {
            DynamicObject dynamicObject = HRBaseServiceHelper.create("soebs_bakcadrefile")
                    .queryOriginalOne("businessstatus", fileId);
            if (dynamicObject == null || HRStringUtils.equals(
                    dynamicObject.getString("businessstatus"), "-1")) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("数据已发生变化，请重新操作。",
                                "ERManFileCommonAttListTplReformPlugin_0",
                                "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Guards every list operation. It rejects the operation for a missing or "-1" backup file
     * record, or for a cadre file that fails the management-org check. It then lets
     * dealErManfileOp redirect form operations and drops selected rows with negative row keys.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String openEntity = (String) this.getView().getParentView().getModel().getValue("entity");
        Object fileId = this.getView().getParentView().getModel().getValue("fileid");
        if (HRStringUtils.equals(openEntity, "soebs_bakcadrefile")) {
            DynamicObject dynamicObject = HRBaseServiceHelper.create("soebs_bakcadrefile")
                    .queryOriginalOne("businessstatus", fileId);
            if (dynamicObject == null || HRStringUtils.equals(
                    dynamicObject.getString("businessstatus"), "-1")) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("数据已发生变化，请重新操作。",
                                "ERManFileCommonAttListTplReformPlugin_0",
                                "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        // 管理组织校验
        if (HRStringUtils.equals(openEntity, "soebs_cadrefile")) {
            // validateManageOrg returns a map keyed by file id; the lookup converts fileId through
            // its string form, so a Long 88 or the text "88" both become 88L.
            Map<Long, Boolean> map = FileViewUtil.validateManageOrg(Collections.singletonList(fileId), this.getView().getFormShowParameter().getCheckRightAppId());
            if (!map.get(Long.parseLong(String.valueOf(fileId)))) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("数据已发生变化，请重新操作。",
                                "ERManFileCommonAttListTplReformPlugin_0",
                                "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        // Runs before the selection filtering, so a redirect that cancels the operation still has
        // the selection filtered afterwards.
        dealErManfileOp(args);
        // 处理合计行
        ListSelectedRowCollection listSelectedData = source.getListSelectedData();
        ListSelectedRowCollection newList = new ListSelectedRowCollection();
        if (listSelectedData != null && !listSelectedData.isEmpty()) {
            // Keeps rows with a row key of 0 or above, and sets the filtered collection on both
            // the operation and the event args so both hold the same rows.
            listSelectedData.stream().filter(item -> item.getRowKey() >= 0).forEach(newList::add);
            source.setListSelectedData(newList);
            args.setListSelectedData(newList);
        }
    }

    /**
     * 监听列表RowClick行点击事件与单点事件
     * 
     * @param e 事件对象
     */
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        BillList billList = this.getView().getControl(BILLLISTAP);
        // The same plugin instance receives list row clicks, item clicks, clicks and row clicks.
        billList.addListRowClickListener(this);
        billList.addItemClickListener(this);
        billList.addClickListener(this);
        billList.addRowClickListener(this);

    }

    /**
     * Replaces new, modify/modifyatt and view with a modal bill form of this list's form id. The
     * form carries the assignment and employee ids, view id, showType, operation key, parent
     * entity and file id as custom parameters.
     */
    private void dealErManfileOp(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String key = source.getOperateKey();
        ListShowParameter listShowParameter =
                (ListShowParameter) this.getView().getFormShowParameter();
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId(listShowParameter.getBillFormId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        DynamicObject dataEntity =
                this.getView().getParentView().getModel().getDataEntity();
        // containsProperty checks mean only the ids the parent entity defines are passed.
        if (dataEntity.containsProperty("assignment")) {
            formShowParameter.setCustomParam("assignment",
                    dataEntity.getLong("assignment.id"));
        }
        if (dataEntity.containsProperty("employee")) {
            formShowParameter.setCustomParam("employee",
                    dataEntity.getLong("employee.id"));
        }
        formShowParameter.setCustomParam("fileview", this.getPageCache().get(CACHE_FILE_VIEW));
        formShowParameter.setCustomParam("showType", listShowParameter.getCustomParam("showType"));
        formShowParameter.setCustomParam("opKey", key);
        formShowParameter
            .setCustomParam("entity", this.getView().getParentView().getModel().getValue("entity"));
        formShowParameter
            .setCustomParam("fileId", this.getView().getParentView().getModel().getValue("fileid"));
        // Checks the listed permission item in the soecadm app; without permission the method
        // returns and leaves args uncancelled.
        if ("new".equals(key)) {
            boolean hasPerm = CommonUtil.hasPerm(this.getView().getEntityId(),
                "47156aff000000ac", "soecadm", getView());
            if (!hasPerm) {
                return;
            }
            // Cancelling stops the standard operation, and the close callback on this list's
            // targetKey routes the form's close to closedCallBack.
            args.setCancel(true);
            String targetKey = this.getView().getFormShowParameter().getOpenStyle().getTargetKey();
            formShowParameter.setCloseCallBack(new CloseCallBack(this, targetKey));
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().showForm(formShowParameter);
        } else if ("modify".equals(key) || "modifyatt".equals(key)) {
            boolean hasPerm = CommonUtil.hasPerm(this.getView().getEntityId(),
                "4715a0df000000ac", "soecadm", getView());
            if (!hasPerm) {
                return;
            }
            args.setCancel(true);
            FormOperate operate = (FormOperate) args.getSource();
            // The focused row's primary key becomes the opened bill's pk, shown in EDIT status.
            Object primaryKeyValue = operate.getListFocusRow().getPrimaryKeyValue();
            formShowParameter.setPkId(primaryKeyValue);
            formShowParameter.setStatus(OperationStatus.EDIT);
            String targetKey = this.getView().getFormShowParameter().getOpenStyle().getTargetKey();
            formShowParameter.setCloseCallBack(new CloseCallBack(this, targetKey));
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().showForm(formShowParameter);
        } else if ("view".equals(key)) {
            args.setCancel(true);
            Object primaryKeyValue = source.getListFocusRow().getPrimaryKeyValue();
            formShowParameter.setPkId(primaryKeyValue);
            formShowParameter.setStatus(OperationStatus.VIEW);
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        this.dealErManfileAfter(afterDoOperationEventArgs);
    }

    /**
     * After a successful delete the list is refreshed and its actions are sent; a failed or null
     * result changes nothing.
     */
    private void dealErManfileAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("delete".equals(operateKey)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult != null && operationResult.isSuccess()) {
                this.getView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView());
            }
        }
    }

    /**
     * Reloads the list only when the closed form returned data; a null return leaves it unchanged.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        this.reload();
    }

}
