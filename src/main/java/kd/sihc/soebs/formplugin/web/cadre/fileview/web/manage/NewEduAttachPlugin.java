/*
 * Backs a dialog for attaching diploma and degree certificates in bulk, then hands them to the
 * parent education-experience form. When the dialog opens, it adds one entry row for each enabled
 * certificate type with status C, skipping the types whose ids the caller passed as already
 * attached, and it may cap the number of attachments. Changing a row's attachments stamps that
 * row's uploader and upload time, or clears them. The OK button sets an "ok" flag in the page
 * cache before the dialog closes. beforeClosed runs the copy only when that flag is present, so
 * closing the dialog any other way transfers nothing.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo.PereduexpinfoOcrHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 我的档案-履历-教育经历—批量添加毕业证/学位证附件 formplugin
 *
 *
 */
public final class NewEduAttachPlugin extends HRDynamicFormBasePlugin {

    /**
     * Logger
     */
    private static final Log LOGGER = LogFactory.getLog(NewEduAttachPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering the listener is what makes beforeClick fire for btnok, which in turn sets
        // the flag that beforeClosed checks.
        Button btnok = this.getControl("btnok");
        btnok.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The parameter is a JSON set of certificate-type ids given as strings. When it is absent
        // or empty, the set is empty and no type is excluded.
        String hasAttachEduCertType = (String)formShowParameter.getCustomParam("hasAttachEducerttype");
        Set<String> educerttypeIdSet = HRStringUtils.isEmpty(hasAttachEduCertType)
            ? new HashSet<>(16)
            : SerializationUtils.fromJsonString(hasAttachEduCertType, Set.class);
        this.setAttType(educerttypeIdSet);

        // 配置最大上传文件数
        String allowAttachSize = (String)formShowParameter.getCustomParam("allowAttachSize");
        LOGGER.info("allowAttachSize: {}", allowAttachSize);
        if (!HRStringUtils.isEmpty(allowAttachSize)) {
            AttachmentEdit attachmentEdit = this.getControl("attachmentfield");
            AttachmentProp attachmentProp = (AttachmentProp)attachmentEdit.getProperty();
            // The parameter must be a plain integer string, because Integer.parseInt throws
            // NumberFormatException on anything else.
            attachmentProp.setMaxAtmCount(Integer.parseInt(allowAttachSize));
            LOGGER.info("attachmentProp.getMaxAtmCount(): {}", attachmentProp.getMaxAtmCount());
        }
    }

    /**
     * 设置证件类型
     *
     * @param educerttypeIdSet
     *            已存在的文凭类
     */
    private void setAttType(Set<String> educerttypeIdSet) {
        QFilter qFilter = new QFilter("enable", QCP.equals, "1");
        qFilter.and("status", QCP.equals, "C");
        // Each id string is parsed with Long.parseLong, so a non-numeric id makes the dialog fail
        // to open.
        if (!CollectionUtils.isEmpty(educerttypeIdSet)) {
            qFilter.and("id", QCP.not_in, educerttypeIdSet.stream().map(Long::parseLong).collect(Collectors.toList()));
        }
        DynamicObject[] allCerttype = BusinessDataServiceHelper.load("hbss_educerttype", "id", qFilter.toArray(), "id");
        if (allCerttype == null || allCerttype.length == 0) {
            // When no certificate type matches the filter, no rows are created and the grid stays
            // empty.
            return;
        }
        // The call returns one row index per loaded type, and types are ordered by id. Row
        // rowIndex[i] receives allCerttype[i].
        int[] rowIndex = this.getModel().batchCreateNewEntryRow("entryentity", allCerttype.length);
        for (int i = 0; i < rowIndex.length; i++) {
            this.getModel().setValue("atttype", allCerttype[i], rowIndex[i]);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (!HRStringUtils.equals(name, "attachmentfield")) {
            return;
        }
        // Only the first change in the change set is read, so the code assumes one row changes per
        // event.
        ChangeData changeData = args.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        DynamicObjectCollection attachDys = (DynamicObjectCollection)newValue;
        int rowIndex = changeData.getRowIndex();
        if (attachDys.size() > 0) {
            DynamicObjectCollection entryentityNow = this.getModel().getEntryEntity("entryentity");
            // change当前行的uploader及uploadtime
            DynamicObject row = entryentityNow.get(rowIndex);
            // The row is changed directly on the entity rather than through setValue, which is why
            // the grid needs updateView to show the new uploader and time.
            row.set("uploader", UserServiceHelper.getUserInfoByID(RequestContext.get().getCurrUserId()).get("name"));
            row.set("uploadtime", new Date());
            this.getView().updateView("entryentity");
        } else {
            // When the last attachment is removed, the stamps are cleared through the model, so
            // the grid refreshes without an explicit updateView.
            this.getModel().setValue("uploader", "", rowIndex);
            this.getModel().setValue("uploadtime", "", rowIndex);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);

        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {
            // 设置ok为1,beforeClosed中判断ok是否存在，存在执行dataDealForPage
            this.getView().getPageCache().put("ok", "1");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        String ok = this.getView().getPageCache().get("ok");
        // The flag is removed after the copy, so a repeated close event does not add the rows to
        // the parent a second time.
        if (HRStringUtils.isNotEmpty(ok)) {
            this.dataDealForPage();
            this.getView().getPageCache().remove("ok");
        }
    }

    private void dataDealForPage() {
        // 取出当前页面值
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Nothing reaches the parent when no row has attachments. The parent's view is then
        // neither refreshed nor sent.
        if (entryEntity == null || entryEntity.isEmpty()
            || entryEntity.stream().allMatch(dy -> ObjectUtils.isEmpty(dy.getDynamicObjectCollection("attachmentfield")))) {
            return;
        }
        // 获取父页面
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel();
        // 获取父页面证明材料分录
        DynamicObjectCollection expcertDys = parentModel.getEntryEntity("expcert");
        // Each row that has attachments appends exactly one expcert row to the parent. That row
        // carries the row's certificate type and its whole attachment collection. Rows without
        // attachments are skipped.
        for (DynamicObject row : entryEntity) {
            // 证明材料
            DynamicObjectCollection attachmentfield = row.getDynamicObjectCollection("attachmentfield");
            if (attachmentfield == null || attachmentfield.isEmpty()) {
                continue;
            }
            // 新增证明材料到父页面
            DynamicObject newRow = expcertDys.addNew();
            newRow.set("certtype", row.getDynamicObject("atttype"));
            newRow.set("attachmentfield", attachmentfield);
            // 调对应证件类别OCR识别，取第一个附件
            long educerttypeId = row.getLong("atttype.id");
            // OCR is run on the first attachment's URL only, and it receives this dialog's view
            // rather than the parent's.
            new PereduexpinfoOcrHelper().setOCRValueNew(this.getView(), educerttypeId,
                attachmentfield.get(0).getDynamicObject("fbasedataid").getString("url"));
        }
        // The parent's entry cache is updated before its view is refreshed, so the new expcert
        // rows are what updateView("expcert") renders.
        parentModel.updateEntryCache(expcertDys);
        parentView.updateView("expcert");
        // 将父页面的指令发送到客户端
        this.getView().sendFormAction(parentView);
    }
}
