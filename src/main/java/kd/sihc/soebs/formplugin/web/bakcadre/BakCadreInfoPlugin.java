/*
 * Shows one person's reserve cadre period records as a row of at most three tabs, with arrow
 * paging, and fills the form fields and attachment panels for the selected record. Records come
 * from soecs_bakcadreperiod by employee, or from soebs_bakcadreperiod by snapshot id when the
 * parent model's entity is soebs_bakcadrefilesnap. They are sorted newest first. The page cache
 * carries state between events: "bakcadreInfo" holds the sorted array as Base64, "startIndex" is
 * the first record in the tab window, "currentIndex" is the selected tab inside that window, and
 * "num" is the tab count. beforeBindData loads the records and seeds the cache, creatTabs fills
 * the tab headers, and setCurPeriodValues fills the detail for record startIndex + currentIndex.
 * Edit clicks are checked in beforeClick, then open the edit form modally, and its close either
 * reloads the tabs or re-binds attachments.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.formservice.SoeBsMultiViewSnapHelper;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @desc 后备干部信息显示界面插件
 */
public final class BakCadreInfoPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(BakCadreInfoPlugin.class);

    /**
     * 限制后备干部界面最多显示几条数据
     */
    private static final int MAX_NUM = 3;

    /**
     * Shared service read in setCurPeriodValues on every tab render. It decides whether the party
     * committee card (bakexamineflex) can show at all.
     */
    private static final BakParamConfigService bakParamConfigService =
            (BakParamConfigService)ServiceFactory.getService(BakParamConfigService.class);

    /**
     * Style value put under "cstyles" by setTabStyle for the selected tab header.
     */
    private String periodSelectStyle =
            "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgYmFja2dyb3VuZC1pbWFnZTogcmFkaWFsLWdyYWRpZW50KGNpcmNsZSBhdCAwJSAwJSwg"
                    + "dmFyKC0tdGhlbWUtY29sb3ItbGV2ZWw3KSAwJSwgdmFyKC0tdGhlbWUtY29sb3ItbGV2ZWw1KSAxMzglKTtcbiAgYm94LXNoYWRvdzo"
                    + "gaW5zZXQgMHB4IDBweCAycHggMHB4IHJnYmEoNiw3NiwxNTYsMC4yNSk7XG4gIGNvbG9yOiNGRkYgIWltcG9ydGFudDtcbn1cbiQ+ZG"
                    + "l2e1xuIGNvbG9yOiNmMmYyZjI7XG59XG4kPmRpdjpmaXJzdC1jaGlsZHtcbiBjb2xvcjojRkZGO1xufSJ9";
    /**
     * Style value put under "cstyles" by setTabStyle for every unselected tab header. It is
     * applied before the selected style, so exactly one tab ends up with periodSelectStyle.
     */
    private String periodNoSelectStyle =
            "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgYmFja2dyb3VuZC1pbWFnZTogcmFkaWFsLWdyYWRpZW50KGNpcmNsZSBhdCAwJSAwJSw"
                    + "gdmFyKC0tdGhlbWUtY29sb3ItbGV2ZWwzKSAwJSwgcmdiYSgyNTUsMjU1LDI1NSwwLjQ3KSAzNSUsIHZhcigtLXRoZW1lLWNvbG"
                    + "9yLWxldmVsMykgMTA5JSk7XG4gIGJveC1zaGFkb3c6IGluc2V0IDBweCAwcHggMnB4IDBweCByZ2JhKDYsNzYsMTU2LDAuMjUpO"
                    + "1xuICBjb2xvcjojNjY2ICFpbXBvcnRhbnQ7XG59XG4kPmRpdjpmaXJzdC1jaGlsZHtcbiAgY29sb3I6IzIxMjEyMSAhaW1wb3J0"
                    + "YW50O1xufSJ9";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Five tab headers and five edit_more buttons are registered. creatTabs makes only the
        // first num (at most MAX_NUM) tabs visible, so tabchild3 and tabchild4 stay hidden from
        // beforeBindData.
        addClickListeners("edit", "edit_one", "edit_more0", "edit_more1", "edit_more2", "edit_more3", "edit_more4",
                "delete", "flex_leftarrow", "flex_rightarrow", "tabchild0", "tabchild1", "tabchild2", "tabchild3",
                "tabchild4");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // Any key containing "edit" (edit, edit_one, edit_more0 to edit_more4) runs both checks.
        // Each check can cancel the click by itself. checkBakCadreStatus runs even when the
        // permission check has already failed, so both messages can appear.
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        if (source.getKey().contains("edit")) {
            // 校验权限及档案是否已变化
            String permType = "0";
            // permShowClickError returns false after cancelling and showing its own confirm box,
            // so the cancel and log below repeat that outcome.
            boolean hasPerm = BakCadreInfoPlugin.permShowClickError(this.getView(), "4715a0df000000ac", evt, permType);
            BakCadreInfoPlugin.checkBakCadreStatus(this.getView(), evt);
            if (!hasPerm) {
                logger.info("youDonNotHaveTheAccess");
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        // Dispatches by control key. The order of the branches matters because "tabchild" keys are
        // tested before the arrows, the add button and the edit buttons.
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (key.contains("tabchild")) {
            // The tab index is taken from the last character of the key, for example "tabchild2"
            // gives 2. This relies on the tab keys ending in one digit from 0 to 4.
            int index = Integer.parseInt(key.substring(key.length() - 1, key.length()));
            setCurPeriodValues(index);
        } else if (HRStringUtils.equals("flex_leftarrow", key)) {
            clickArrow(-1);
        } else if (HRStringUtils.equals("flex_rightarrow", key)) {
            clickArrow(1);
        } else if ("button_add".contains(key)) {
            // Opens the add form in ADDNEW status with the file id from the "erfileid" custom
            // param. No close callback is set here, so the tabs are not reloaded when this form
            // closes.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_addbakcadreperiod");
            formShowParameter.setCustomParam("SIHCBAKCADREID",
                this.getView().getFormShowParameter().getCustomParam("erfileid"));
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(formShowParameter);
        } else if (source.getKey().contains("edit")) {
            // Reloads the current records with the same employee filter that getBakInfos uses
            // outside snapshot mode. The result is only used to detect whether the cached list is
            // stale.
            DynamicObject[] bakcadreInfo =
                new HRBaseServiceHelper("soecs_bakcadreperiod")
                    .loadDynamicObjectArray(new QFilter[] {new QFilter("employee", "=",
                        this.getView().getParentView() == null
                            ? this.getView().getFormShowParameter().getCustomParam("employee")
                            : this.getView().getParentView().getModel().getValue("employee_id"))});

            DynamicObject[] bakcadreInfos = (DynamicObject[])SerializationUtils
                .deSerializeFromBase64(this.getView().getPageCache().get("bakcadreInfo"));

            // 校验数据是否为最新数据
            if (ArrayUtils.isEmpty(bakcadreInfo) || bakcadreInfo.length != bakcadreInfos.length) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。",
                        "AddBakCadrePeriodPlugin_23", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            // 取到Tab的起始下标和当前Tab被选中的下标
            Integer startIndex = Integer.valueOf(this.getView().getPageCache().get("startIndex"));
            Integer curIndex = Integer.valueOf(this.getView().getPageCache().get("currentIndex"));
            // 两者相加得当前被选中的信息在数据中的下标
            int dataIndex = curIndex + startIndex;

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_addbakcadreperiod");
            // The edit form receives the cached serialized record plus its id and the source key.
            // The close callback id lets closedCallBack react to the form's return data.
            formShowParameter.setCustomParam("SIHC_BAKCADREPEROID",
                SerializationUtils.serializeToBase64(bakcadreInfos[dataIndex]));
            formShowParameter.setCustomParam("source", "soebs_bakcadreinfo_dv");
            formShowParameter.setCustomParam("id", bakcadreInfos[dataIndex].getLong("id"));
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setCaption(ResManager.loadKDString("后备信息", "BakCadreInfoPlugin_0",
                "sihc-soebs-formplugin", new Object[0]));

            formShowParameter.setCloseCallBack(new CloseCallBack(this, "soebs_addbakcadreperiod"));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the return data is checked, not the callback action id. "1" means saved:
        // getBakInfos reloads, re-sorts and re-caches the records, and creatTabs keeps the cached
        // startIndex, currentIndex and num so the same tab stays selected.
        if ("1".equals(closedCallBackEvent.getReturnData())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String snapFlag = (String)formShowParameter.getCustomParam("cadre_file_snap_flag");
            creatTabs(this.getBakInfos(snapFlag));
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ReportDisplayEntryPlugin_8",
                "sihc-soebs-formplugin", new Object[0]));
        } else {
            // 点击取消刷新附件
            DynamicObject[] bakcadreInfos = (DynamicObject[])SerializationUtils
                .deSerializeFromBase64(this.getView().getPageCache().get("bakcadreInfo"));
            // Any other return, including none, leaves the records as cached and only re-reads
            // attachments for record startIndex + currentIndex.
            if (bakcadreInfos != null && bakcadreInfos.length > 0) {
                int dataIndex = Integer.parseInt(this.getView().getPageCache().get("currentIndex"))
                    + Integer.parseInt(this.getView().getPageCache().get("startIndex"));
                setAllAttach(bakcadreInfos[dataIndex]);
            }
        }
    }

    /**
     * 向左/右点击箭头，换起始位置
     */
    private void clickArrow(int num) {
        // 取到Tab的起始下标，加上num，刷新
        Integer startIndex = Integer.valueOf(this.getView().getPageCache().get("startIndex"));
        // Shifts the tab window by one while currentIndex stays the same, so the highlighted tab
        // position is kept and the record under it changes. For example, start 0 and current 2
        // become start 1, which shows record 3. The range is kept only by the arrow visibility set
        // in setCurPeriodValues.
        startIndex = startIndex + num;
        this.getView().getPageCache().put("startIndex", String.valueOf(startIndex));
        // Re-renders from the cached array; nothing is reloaded from the database.
        creatTabs((DynamicObject[])SerializationUtils
            .deSerializeFromBase64(this.getView().getPageCache().get("bakcadreInfo")));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // All arrows and tabs start hidden. creatTabs shows the first num tabs, and
        // setCurPeriodValues shows the arrows only when there are more than MAX_NUM records.
        this.getView().setVisible(Boolean.FALSE,
            new String[] {"flex_leftarrow", "flex_rightarrow", "tabchild0", "tabchild1", "tabchild2", "tabchild3",
                "tabchild4"});
        DynamicObject[] bakcadreInfo;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String snapFlag = (String)formShowParameter.getCustomParam("cadre_file_snap_flag");
        bakcadreInfo = this.getBakInfos(snapFlag);
        // 没有后备信息时显示“无后备信息”界面
        if (null == bakcadreInfo || bakcadreInfo.length < 1) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"flex_nodata"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"flex_content"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"flex_nodata"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"flex_content"});
            // The tab count is min(length, MAX_NUM). For example, 5 records give 3 tabs and 2
            // records give 2 tabs.
            int num = bakcadreInfo.length < MAX_NUM ? bakcadreInfo.length : MAX_NUM;
            // The cache is seeded before creatTabs because creatTabs, setCurPeriodValues and
            // setTabStyle all parse these keys.
            this.getView().getPageCache().put("startIndex", "0");
            this.getView().getPageCache().put("currentIndex", "0");
            this.getView().getPageCache().put("num", String.valueOf(num));
            creatTabs(bakcadreInfo);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 刷新附件展示
        DynamicObject[] bakcadreInfos = (DynamicObject[])SerializationUtils
            .deSerializeFromBase64(this.getView().getPageCache().get("bakcadreInfo"));
        if (bakcadreInfos != null && bakcadreInfos.length > 0) {
            // Index 0 matches the startIndex and currentIndex of 0 seeded in beforeBindData.
            setAllAttach(bakcadreInfos[0]);
        }
    }

    /**
     * 设置视图中所有附件
     *
     * @param dyn 含附件数据的对象
     */
    private void setAllAttach(DynamicObject dyn) {
        // The primary key is cast to Long. Each panel key below doubles as the attachment field
        // key passed to setAttach.
        Long id = (Long)dyn.getPkValue();
        this.setAttach(id, "surveyattachment");
        this.setAttach(id, "talkattachment");
        this.setAttach(id, "reviewattachment");
        this.setAttach(id, "applyattachment");
        this.setAttach(id, "partyattachment");
        this.setAttach(id, "attachmentpanelap");
        this.setAttach(id, "reportattachment");
    }

    /**
     * 展示一个形态的附件
     *
     * @param pkId 要展示附件的对象的id
     * @param attachPanle 要展示的附件控件的id
     */
    private void setAttach(Long pkId, String attachPanle) {
        // The control is looked up by the same key that names the attachment field.
        AttachmentPanel attachmentPanel = (AttachmentPanel)this.getView().getControl(attachPanle);
        List<Map<String, Object>> attachments;
        // 是否快照查看
        boolean fileSnap = SoeBsMultiViewSnapHelper.isFileSnap(this.getView().getFormShowParameter());
        //是否快照状态，获取历史快照数据
        if(fileSnap){
           // In snapshot view the attachments come from the snapshot's business object id;
           // otherwise they come from the live soecs_bakcadreperiod record.
           attachments =  getAttachHis(pkId,attachPanle);
        } else {
            attachments = AttachmentServiceHelper.getAttachments("soecs_bakcadreperiod", pkId, attachPanle, false);
        }
        // The panel receives null when getAttachHis finds no snapshot rows for the entity.
        attachmentPanel.bindData(attachments);
    }

    /**
     * Looks up the snapshot rows stored for soecs_bakcadreperiod in the form parameter and loads
     * attachments for the row whose entityFid equals periodId. It returns null when there are no
     * rows for the entity, and an empty list when no row matches.
     */
    private List<Map<String, Object>> getAttachHis(Long periodId,String attachPanle){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, List<CadreFileSnapDataBo>> formParameterFileSnapData = SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(formShowParameter);
        List<CadreFileSnapDataBo> cadreFileSnapDataBos = formParameterFileSnapData.get("soecs_bakcadreperiod");
        List<Map<String, Object>> returnValue = new ArrayList<>();
        if(CollectionUtils.isEmpty(cadreFileSnapDataBos)){
            return null;
        }
        // compareTo equal to 0 tests numeric equality of the ids. If several rows match, findAny
        // takes one of them.
        cadreFileSnapDataBos.stream().filter(obj->obj.getEntityFid().compareTo(periodId) == 0).findAny().ifPresent(cadreFileSnapDataBo->{
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecs_bakcadreperiod", cadreFileSnapDataBo.getEntityFBoid(), attachPanle, false);
            returnValue.addAll(attachments);
        });
        return returnValue;
    }

    /**
     * The snapFlag argument is not read in this method. Snapshot mode is decided from the parent
     * view's "entity" value instead.
     */
    private DynamicObject[] getBakInfos(String snapFlag) {
        DynamicObject[] bakcadreInfo;
        // Without a parent view the entity is an empty string, so the live-data branch is taken.
        String entity = (String)(this.getView().getParentView() == null ? ""
            : this.getView().getParentView().getModel().getValue("entity"));
        boolean isSnap = HRStringUtils.equals(entity, "soebs_bakcadrefilesnap");
        if (isSnap) {
            long fileId = (Long)(this.getView().getParentView() == null ? ""
                : this.getView().getParentView().getModel().getValue("fileid"));
            // Snapshot records are filtered by cadresnapid equal to the parent model's fileid.
            bakcadreInfo = new HRBaseServiceHelper("soebs_bakcadreperiod").loadDynamicObjectArray(
                new QFilter[] {new QFilter("cadresnapid", "=", Long.valueOf(fileId))});
        } else {
            // Live records are filtered by employee, taken from the parent's employee_id or,
            // without a parent, from the "employee" custom param.
            bakcadreInfo =
                new HRBaseServiceHelper("soecs_bakcadreperiod")
                    .loadDynamicObjectArray(new QFilter[] {new QFilter("employee", "=",
                        this.getView().getParentView() == null
                            ? this.getView().getFormShowParameter().getCustomParam("employee")
                            : this.getView().getParentView().getModel().getValue("employee_id"))});
        }
        // 按照起始时间 + 创建时间倒序排序
        List<DynamicObject> sortedInfos = Arrays.stream(bakcadreInfo).sorted(new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                if (0 == ((Date)o1.get("idestartdate")).compareTo((Date)o2.get("idestartdate"))) {
                    Date o1Date = (Date)o1.get("createtime");
                    Date o2Date = (Date)o2.get("createtime");
                    if (0 == o1Date.compareTo(o2Date)) {
                        o1Date = (Date)o1.get("createtime");
                        o2Date = (Date)o2.get("createtime");
                        return o1Date.compareTo(o2Date);
                    } else {
                        return o1Date.compareTo(o2Date);
                    }
                } else {
                    Date o1Date = (Date)o1.get("idestartdate");
                    Date o2Date = (Date)o2.get("idestartdate");
                    return o1Date.compareTo(o2Date);
                }
            }
        }.reversed()).collect(Collectors.toList());
        // The array is rebuilt in sorted order with the same length.
        bakcadreInfo = sortedInfos.toArray(new DynamicObject[bakcadreInfo.length]);
        // The cache is overwritten on every load. Clicks, arrows and callbacks index into this
        // sorted order, so it must match what the tabs display.
        this.getView().getPageCache().put("bakcadreInfo", SerializationUtils.serializeToBase64(bakcadreInfo));
        return bakcadreInfo;
    }

    /**
     * 切换tab展示页面
     *
     * @param bakcadreInfos 后备信息
     */
    private void creatTabs(DynamicObject[] bakcadreInfos) {
        // A single record fills the unsuffixed single-panel fields. Several records fill fields
        // suffixed 0 to num-1 in the multi-record panel. Both paths read the first reportinfo row,
        // so each record needs at least one row there.
        if (bakcadreInfos.length == 1) {
            // 若只有一个，数据按照一个来，tab放在一个panle里
            this.getView().setVisible(Boolean.TRUE, new String[] {"flex_onedata"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"flex_moredata"});
            DynamicObject dynOne = bakcadreInfos[0];
            DynamicObjectCollection reportinfoOne = (DynamicObjectCollection)dynOne.get("reportinfo");
            DynamicObject objectOne = reportinfoOne.get(0);
            this.getModel().setValue("idensubject", objectOne.get("idensubject"));
            this.getModel().setValue("idesstartdate", dynOne.get("idestartdate"));
            this.getModel().setValue("unitoutop", getValueOrDef(objectOne.getString("reportorg.name")));
            // The unit row is hidden when the reporting organization name is null.
            this.getView().setVisible(objectOne.getString("reportorg.name") != null, new String[] {"flex_unitoutop"});
        } else {
            // 若多于一个，数据按照多个来，tab放在对应panle里
            this.getView().setVisible(Boolean.FALSE, new String[] {"flex_onedata"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"flex_moredata"});
            // The window covers records startIndex to startIndex+num-1. For example, start 2 with
            // num 3 over 5 records shows records 2, 3 and 4.
            Integer startIndex = Integer.valueOf(this.getView().getPageCache().get("startIndex"));
            Integer num = Integer.valueOf(this.getView().getPageCache().get("num"));
            for (int tabI = 0; tabI < num; tabI++) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"tabchild" + tabI});
            }
            for (int index = 0; index < num; index++) {
                DynamicObject dyn = bakcadreInfos[startIndex + index];
                DynamicObjectCollection reportinfo = (DynamicObjectCollection)dyn.get("reportinfo");
                DynamicObject object = reportinfo.get(0);
                this.getModel().setValue("idensubject" + index, object.get("idensubject"));
                this.getModel().setValue("idesstartdate" + index, dyn.get("idestartdate"));
                this.getModel().setValue("unitout" + index, getValueOrDef(object.getString("reportorg.name")));
                this.getView().setVisible(object.getString("reportorg.name") != null, new String[] {"flex_unitout" + index});
            }
        }
        // After the headers are filled, the detail for the cached selected tab is re-rendered.
        setCurPeriodValues(Integer.parseInt(this.getView().getPageCache().get("currentIndex")));
    }

    /**
     * 展示选中的Tab
     *
     * @param index 被选中的下标
     */
    private void setCurPeriodValues(int index) {
        // currentIndex is stored first because the edit click and closedCallBack later read it to
        // find the record.
        this.getView().getPageCache().put("currentIndex", String.valueOf(index));
        Integer startIndex = Integer.valueOf(this.getView().getPageCache().get("startIndex"));
        int dataIndex = index + startIndex;
        // 设置Tab的样式
        setTabStyle(index);
        // 取缓存中的所有数据
        DynamicObject[] bakcadreInfos = (DynamicObject[])SerializationUtils
            .deSerializeFromBase64(this.getView().getPageCache().get("bakcadreInfo"));
        // 向左向右箭头的显示控制
        if (bakcadreInfos.length > MAX_NUM) {
            // Arrows are only updated when there are more than MAX_NUM records. With 5 records,
            // start 0 shows only the right arrow (0+3<5), and start 2 shows only the left arrow
            // (5<5 is false).
            this.getView().setVisible(startIndex > 0, new String[] {"flex_leftarrow"});
            this.getView().setVisible(startIndex + MAX_NUM < bakcadreInfos.length, new String[] {"flex_rightarrow"});
        }
        // 找到被选中的数据
        DynamicObject dyn = bakcadreInfos[dataIndex];
        // 编辑按钮的显示控制,如果是删除页面进来不展示
        this.getView().setVisible(Boolean.FALSE,
            new String[] {"edit_more0", "edit_more1", "edit_more2", "edit_more3", "edit_more4"});

        // The edit buttons show only when the form was not opened with isRemoveBakAPPr "true", the
        // record has no ideenddate, and either initdatasource is not "3" or traininfo has rows.
        // For example, an open record with source "3" and no training rows gets no edit button.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String isRemoveBakAPPr = (String)formShowParameter.getCustomParam("isRemoveBakAPPr");
        this.getView().setVisible(
            !HRStringUtils.equals(isRemoveBakAPPr, "true") && dyn.get("ideenddate") == null
                && (!dyn.get("initdatasource").equals("3") || !dyn.getDynamicObjectCollection("traininfo").isEmpty()),
            new String[] {"edit_one", "edit_more" + index});
        // 报告任免
        DynamicObjectCollection reportinfos = (DynamicObjectCollection)dyn.get("reportinfo");
        // The flags on the first reportinfo row decide which section cards show: baksurvey,
        // bakapply, baktraininfo, bakrecominfo and bakexamine.
        DynamicObject reportinfo = reportinfos.get(0);
        this.getModel().setValue("unitoutbody", getValueOrDef(reportinfo.getString("reportorg.name")));
        this.getModel().setValue("repdate", reportinfo.get("repdate"));
        // Date and reference fields are paired with a placeholder label. The label shows when the
        // value is null and the field shows otherwise; the same pattern repeats for the meeting,
        // talk, review, application and group leader values.
        this.getView().setVisible(reportinfo.get("repdate") == null, new String[] {"label_nodata"});
        this.getView().setVisible(reportinfo.get("repdate") != null, new String[] {"repdate"});
        this.getModel().setValue("reportdesc", getValueOrDef(reportinfo.getString("reportdesc")));

        // 基本情况
        // 调研工作
        if (reportinfo.getBoolean("baksurvey")) {
            // Inside the survey card, each of the three sub-cards is toggled by its own flag on
            // the record.
            if (dyn.getBoolean("researchmeet")) {
                // 组织人员谈话
                this.getModel().setValue("remeetsubjcet", getValueOrDef(dyn.getString("remeetsubjcet")));
                this.getModel().setValue("remeettime", dyn.get("remeettime"));
                this.getView().setVisible(dyn.get("remeettime") == null, new String[] {"labelap42"});
                this.getView().setVisible(dyn.get("remeettime") != null, new String[] {"remeettime"});
                this.getModel().setValue("remeetlocation", getValueOrDef(dyn.getString("remeetlocation")));
                this.getModel().setValue("remeetconclusion", getValueOrDef(dyn.getString("remeetconclusion")));
                this.getModel().setValue("remeetillustrate", getValueOrDef(dyn.getString("remeetillustrate")));
                this.getView().setVisible(Boolean.TRUE, new String[] {"researchmeet"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap12"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {"researchmeet"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap12"});
            }
            if (dyn.getBoolean("researchtalk")) {
                // 别单位组织人员谈话
                this.getModel().setValue("talkdate", dyn.get("talkdate"));
                this.getView().setVisible(dyn.get("talkdate") == null, new String[] {"labelap43"});
                this.getView().setVisible(dyn.get("talkdate") != null, new String[] {"talkdate"});
                this.getModel().setValue("talklocation", getValueOrDef(dyn.getString("talklocation")));
                this.getModel().setValue("talkopinion", getValueOrDef(dyn.getString("talkopinion")));
                this.getModel().setValue("talkillustrate", getValueOrDef(dyn.getString("talkillustrate")));
                this.getView().setVisible(Boolean.TRUE, new String[] {"researchtalk"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap14"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {"researchtalk"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap14"});
            }
            if (dyn.getBoolean("personfilereview")) {
                // 干部档案审核
                this.getModel().setValue("reviewdate", dyn.get("reviewdate"));
                this.getView().setVisible(dyn.get("reviewdate") == null, new String[] {"labelap44"});
                this.getView().setVisible(dyn.get("reviewdate") != null, new String[] {"reviewdate"});
                this.getModel().setValue("reviwer", dyn.get("reviwer"));
                this.getView().setVisible(dyn.get("reviwer") == null, new String[] {"labelap47"});
                this.getView().setVisible(dyn.get("reviwer") != null, new String[] {"reviwer"});
                this.getModel().setValue("reviewopinion", getValueOrDef(dyn.getString("reviewopinion")));
                this.getModel().setValue("reviewillustrate", getValueOrDef(dyn.getString("reviewillustrate")));
                this.getView().setVisible(Boolean.TRUE, new String[] {"personfilereview"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap21"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {"personfilereview"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap21"});
            }
            // 设置panel是否显示
            if (dyn.getBoolean("researchmeet") || dyn.getBoolean("researchtalk") || dyn.getBoolean("personfilereview")) {
                // The outer survey block shows only if at least one of the three sub-cards is
                // shown.
                this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap11"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap11"});
            }
            this.getView().setVisible(Boolean.TRUE, new String[] {"baksurveyflex"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"baksurveyflex"});
        }

        // 后备申请
        if (reportinfo.getBoolean("bakapply")) {
            this.getModel().setValue("appdate", dyn.get("appdate"));
            this.getView().setVisible(dyn.get("appdate") == null, new String[] {"labelap45"});
            this.getView().setVisible(dyn.get("appdate") != null, new String[] {"appdate"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"bakapplyflex"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"bakapplyflex"});
        }
        // 培养情况
        if (reportinfo.getBoolean("baktraininfo")) {
            DynamicObjectCollection traininfos = (DynamicObjectCollection)dyn.get("traininfo");
            // The entry is cleared and rebuilt with one row per training row, so row indexes match
            // the source indexes.
            this.getModel().deleteEntryData("traininfo");
            for (int trainIndex = 0; trainIndex < traininfos.size(); trainIndex++) {
                this.getModel().createNewEntryRow("traininfo");
                this.getModel().setValue("traintarget", traininfos.get(trainIndex).get("traintarget"), trainIndex);
                this.getModel().setValue("trainmeasure", traininfos.get(trainIndex).get("trainmeasure"), trainIndex);
                this.getModel().setValue("trainresult", traininfos.get(trainIndex).get("trainresult"), trainIndex);
                this.getModel().setValue("traindesc", traininfos.get(trainIndex).get("traindesc"), trainIndex);
            }
            this.getView().setVisible(Boolean.TRUE, new String[] {"trainsituation"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"trainsituation"});
        }
        // 干部推荐情况
        if (reportinfo.getBoolean("bakrecominfo")) {
            DynamicObjectCollection recominfos = (DynamicObjectCollection)dyn.get("recominfo");
            this.getModel().deleteEntryData("recominfo");
            for (int recomIndex = 0; recomIndex < recominfos.size(); recomIndex++) {
                this.getModel().createNewEntryRow("recominfo");
                this.getModel().setValue("recomorgtype", recominfos.get(recomIndex).get("recomorgtype"), recomIndex);
                // Recommender type "0" takes the names of the referenced organization and person.
                // Any other type copies the free-text fields.
                if ("0".equals(recominfos.get(recomIndex).getString("recomorgtype"))) {
                    this.getModel().setValue("recomorgtext", recominfos.get(recomIndex).getString("recomorg.name"),
                        recomIndex);
                    this.getModel().setValue("recomerout", recominfos.get(recomIndex).getString("recomer.name"),
                        recomIndex);
                } else {
                    this.getModel().setValue("recomorgtext", recominfos.get(recomIndex).get("recomorgtext"), recomIndex);
                    this.getModel().setValue("recomerout", recominfos.get(recomIndex).get("recomerout"), recomIndex);
                }
                this.getModel().setValue("recomdate", recominfos.get(recomIndex).get("recomdate"), recomIndex);
                this.getModel().setValue("recomeva", recominfos.get(recomIndex).get("recomeva"), recomIndex);
            }
            this.getView().setVisible(Boolean.TRUE, new String[] {"recommend"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"recommend"});
        }
        /**
         * 如果党委操作不需要审查和管控流程，那么不展示党委操作卡片 如果后备任免报告中选择包含了党委操作，那么展示党委操作卡片 + 如果后备任免报告中未选择包含了党委操作，不展示党委操作卡片
         */
        Boolean partyCommitteeStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();
        // When the configured status is false, the card is hidden whatever the report's bakexamine
        // flag says. The Boolean is unboxed here.
        if (!partyCommitteeStatus) { // 不需要党委操作
            this.getView().setVisible(Boolean.FALSE, new String[] {"bakexamineflex"});
        } else {
            if (reportinfo.getBoolean("bakexamine")) {
                // 干部审批及党委情况
                this.getModel().setValue("meetsubject", getValueOrDef(dyn.getString("meetsubject")));
                this.getModel().setValue("meettime", dyn.get("meettime"));
                this.getView().setVisible(dyn.get("meettime") == null, new String[] {"labelap46"});
                this.getView().setVisible(dyn.get("meettime") != null, new String[] {"meettime"});
                this.getModel().setValue("meetlocation", getValueOrDef(dyn.getString("meetlocation")));
                this.getModel().setValue("meetconclusion", getValueOrDef(dyn.getString("meetconclusion")));
                this.getModel().setValue("partyillustrate", getValueOrDef(dyn.getString("partyillustrate")));
                this.getView().setVisible(Boolean.TRUE, new String[] {"bakexamineflex"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {"bakexamineflex"});
            }
        }
        // 审核情况
        String snapFlag = (String)this.getView().getFormShowParameter().getCustomParam("cadre_file_snap_flag");
        // Snapshot view hides every edit button. This runs after the visibility rule above, so it
        // overrides that rule.
        if ("1".equals(snapFlag)) {
            this.getView().setVisible(Boolean.FALSE,
                new String[] {"edit_more0", "edit_more1", "edit_more2", "edit_more3", "edit_more4"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"edit_one", "edit_more" + index});
        }
        this.getModel().setValue("researchconclusion", getValueOrDef(dyn.getString("researchconclusion")));
        this.getModel().setValue("rereportdesc", getValueOrDef(dyn.getString("rereportdesc")));
        this.getModel().setValue("groupleader", dyn.get("groupleader"));
        this.getView().setVisible(dyn.get("groupleader") == null, new String[] {"labelap50"});
        this.getView().setVisible(dyn.get("groupleader") != null, new String[] {"groupleader"});
        this.getModel().setValue("groupmember", dyn.get("groupmember"));
        // An empty member list shows the placeholder label instead of the field.
        List groupMember = (List)dyn.get("groupmember");
        this.getView().setVisible(groupMember.size() == 0, new String[] {"memberlabelap"});
        this.getView().setVisible(groupMember.size() > 0, new String[] {"groupmember"});
        this.getModel().setValue("groupopinion", getValueOrDef(dyn.getString("groupopinion")));
        // 设置审核情况的附件
        this.setAllAttach(dyn);
    }

    private void setTabStyle(int tabIndex) {
        // The capacity argument only sizes each one-entry map.
        Map<String, Object> periodSelect = new HashMap<>(MAX_NUM);
        Map<String, Object> periodNoSelect = new HashMap<>(MAX_NUM);
        periodSelect.put("cstyles", periodSelectStyle);
        periodNoSelect.put("cstyles", periodNoSelectStyle);
        Integer num = Integer.valueOf(this.getView().getPageCache().get("num"));
        for (int index = 0; index < num; index++) {
            // Only the first num tabs are reset; the tabIndex passed in is expected to be below
            // num.
            this.getView().updateControlMetadata("tabchild" + index, periodNoSelect);
        }
        this.getView().updateControlMetadata("tabchild" + tabIndex, periodSelect);
    }

    /**
     * 判断String是否为空，为空返回-，不为空返回原值
     */
    private String getValueOrDef(final String value) {
        // Null and empty strings both become "-".
        return HRStringUtils.isEmpty(value) ? "-" : value;
    }

    /***
     * 校验点击事件相关权限是否发生变更
     */
    public static boolean permShowClickError(final IFormView view, final String permItemId, final BeforeClickEvent evt,
        final String currentPage) {
        // Reads cancelDataRight from the show parameter of the view two levels above this one.
        // When it is set, the method cancels the click, shows a confirm box and returns false. The
        // currentPage and permItemId arguments are not read.
        String entityName = "soebs_bakcadreinfo_dv";
        if (HRStringUtils.isEmpty(entityName)) {
            return false;
        }
        // The grandparent view is used. When the parent, the grandparent or its parent is missing, the
        // click is allowed.
        IFormView parentView = view.getParentView() == null ? null : view.getParentView().getParentView();
        if (Objects.isNull(parentView) || Objects.isNull(parentView.getParentView())) {
            // 异常场景进来 不做处理
            return true;
        }
        // The same grandparent view that was checked for null above is read again through view
        // here.
        boolean cancelDataRight = view.getParentView().getParentView().getFormShowParameter().isCancelDataRight();
        logger.info("AbstractFormDrawEdit permShowClickError cancelDataRight:{}", cancelDataRight);
        if (cancelDataRight) {
            evt.setCancel(true);
            view.showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                "CadreFileListPlugin_12", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.None);
            return false;
        }
        return true;
    }

    /***
     * 校验当前档案卡片是否已删除
     * @param view
     *          当前页面
     * @param evt
     *          事件Event
     */
    public static void checkBakCadreStatus(final IFormView view, final BeforeClickEvent evt) {
        // fileid comes from the parent model, or without a parent from the custom param erfileid.
        // A changed file cancels the click with a tip.
        Long bakCadreId = (Long)(view.getParentView() == null ? view.getFormShowParameter().getCustomParam("erfileid")
            : view.getParentView().getModel().getValue("fileid"));
        // The changed check uses the entity soebs_bakcadrefile. The Boolean result is unboxed in
        // the condition below.
        CadreFileQueryService cadreFileQueryService = new CadreFileQueryService();
        Boolean cadreFileChanged = cadreFileQueryService.getCadreFileChanged("soebs_bakcadrefile", bakCadreId);
        if (cadreFileChanged) {
            view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。",
                "AddBakCadrePeriodPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            evt.setCancel(true);
        }
    }
}
