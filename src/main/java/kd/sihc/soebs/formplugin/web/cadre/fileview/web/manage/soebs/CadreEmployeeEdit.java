/*
 * Fills and shows the cadre-specific fields (birthday, age, start of work, speciality) on the
 * employee form inside a cadre file page, choosing the data source from the parent page's entity.
 * After load, the code decides whether the employee counts as a cadre: by a live check for the two
 * file entities, and by the snapshot's quit date for the two snapshot entities. It then copies
 * values from the snapshot, from the current cadre file, or from the assignment's service length.
 * After binding, the code hides fields that the parent's file view does not cover. Edits to the
 * birthday recompute the age, and confirmchange passes the file id and entity on to the operation.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.util.FileViewUtil;

public final class CadreEmployeeEdit extends HRDataBaseEdit {

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        //id为空时无需后续操作
        final Object id = this.getModel().getValue("id");
        if (id == null) {
            return;
        }
        boolean isCadre = false;
        // Entity, fileid and employee_id all come from the parent view's model, so this form only
        // works when opened inside that parent page.
        final String entity = (String) getView().getParentView().getModel().getValue("entity");
        final Long fileid = (Long) getView().getParentView().getModel().getValue("fileid");
        final Long employeeId = (Long) getView().getParentView().getModel().getValue("employee_id");
        // For the live file entities, the cadre status comes from a current check on the single
        // employee id.
        if (HRStringUtils.equals(entity, "soebs_bakcadrefile") || HRStringUtils.equals(entity, "soebs_cadrefile")) {
            final Map<Long, Boolean> validCadre = new CadreFileDomainServiceImpl().isValidCadre(
                    Collections.singletonList(employeeId));
            isCadre = validCadre.get(employeeId);
        }
        // For snapshot entities, the status is judged against the snapshot's quit date. A snapshot
        // that fails to load leaves isCadre false.
        if (HRStringUtils.equals(entity, "soebs_bakcadrefilesnap") || HRStringUtils.equals(entity, "soebs_cadrefilesnap")) {
            final DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileid);
            if (dynamicObject != null) {
                final Date quitdate = dynamicObject.getDate("quitdate");
                isCadre = new CadreFileDomainServiceImpl().isValidCadreForSnap(employeeId, quitdate);
                //干部快照：拷贝出生日期、年龄、参加工作年月、特长
                if (HRStringUtils.equals(entity, "soebs_cadrefilesnap")) {
                    this.getModel().setValue("cadrebirthday", dynamicObject.get("birthday"));
                    this.getModel().setValue("cadreage", dynamicObject.get("age"));
                    this.getModel().setValue("cadrebeginservicedate", dynamicObject.get("beginservicedate"));
                    this.getModel().setValue("cadrespeciality", dynamicObject.get("speciality"));
                    // The cadre snapshot uses only its own stored values and returns before the
                    // cadre file lookup below. A backup snapshot that counts as cadre falls
                    // through to that lookup.
                    return;
                }
            }
        }

        if (isCadre) {
            // Takes the employee's cadre file that is the current version and has business status
            // "1". If none matches, no field is changed.
            final DynamicObject cadreFileDO = HRBaseServiceHelper.create("soebs_cadrefile")
                    .loadDynamicObject(new QFilter[]{new QFilter("employee", "=", employeeId),
                            new QFilter("iscurrentversion", "=", "1"),
                            new QFilter("businessstatus", "=", "1")});
            if (cadreFileDO != null) {
                //出生日期、参加工作年月、年龄、特长针对干部去取
                this.getModel().setValue("cadrebirthday", cadreFileDO.get("birthday"));
                this.getModel().setValue("cadreage", cadreFileDO.get("age"));
                this.getModel().setValue("cadrebeginservicedate", cadreFileDO.get("beginservicedate"));
                this.getModel().setValue("cadrespeciality", cadreFileDO.get("speciality"));
                //同时拷贝出生日期、年龄
                if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
                    this.getModel().setValue("birthday", cadreFileDO.get("birthday"));
                    this.getModel().setValue("age", cadreFileDO.get("age"));
                }
                // Clears the changed flag so that values filled in during load do not make the
                // form count as edited.
                this.getModel().setDataChanged(false);
            }

        } else if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
            //非干部时，从任职的工龄信息中带入参加工作时间
            final DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileid);
            // The assignment is read from the backup file record. Without one, there is no service
            // length to look up.
            final DynamicObject assignment = dynamicObject.getDynamicObject("assignment");
            if (assignment == null) {
                return;
            }
            final DynamicObject perSerLen = IAssignmentWrapperService.getInstance()
                    .queryPerserlenByAssignmentId(assignment.getLong("id"), null);
            if (!HRObjectUtils.isEmpty(perSerLen)) {
                // Fills the start of work from joinworktime only when a service length record
                // exists.
                this.getModel().setValue("cadrebeginservicedate", perSerLen.getString("joinworktime"));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Visibility is decided per parent entity after binding, so the hidden fields never show
        // for that page.
        final String entity = (String) getView().getParentView().getModel().getValue("entity");
        if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
            // The backup file hides the cadre speciality, age and birthday fields.
            this.getView().setVisible(Boolean.FALSE, "cadrespeciality", "cadreage", "cadrebirthday");
        }
        // 干部档案视图中基本信息的出生日期和年龄属性，若视图不包含此分组，则隐藏这2个属性
        if (HRStringUtils.equals(entity, "soebs_cadrefile")) {
            final Long fileViewId = (Long) getView().getParentView().getModel().getValue("fileview_id");
            final List<HashMap<String, Object>> mainEntryList = FileViewUtil.getMainEntryList(fileViewId, "");
            // Checks whether any group in the file view's main entries has this number. A missing
            // groupnumber becomes the text "null" and so never matches.
            final boolean haveFileView = mainEntryList.stream().anyMatch(map -> HRStringUtils.equals(String.valueOf(map.get("groupnumber")), "soebs_employeenew_ly"));
            if (!haveFileView) {
                this.getView().setVisible(Boolean.FALSE, "age", "birthday");
            }
        }
        // 干部快照视图中基本信息的出生日期和年龄属性，若视图不包含此分组，则隐藏这2个属性
        if (HRStringUtils.equals(entity, "soebs_cadrefilesnap")) {
            final Long fileViewId = (Long) getView().getParentView().getModel().getValue("fileview_id");
            final List<HashMap<String, Object>> mainEntryList = FileViewUtil.getMainEntryList(fileViewId, "");
            // The snapshot checks its own group number, which differs from the live file's.
            final boolean haveFileView = mainEntryList.stream().anyMatch(map -> HRStringUtils.equals(String.valueOf(map.get("groupnumber")), "soebs_emp_sly"));
            if (!haveFileView) {
                this.getView().setVisible(Boolean.FALSE, "age", "birthday");
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String name = e.getProperty().getName();
        if (HRStringUtils.equals(name, "cadrebirthday")) {
            // Only the first change in the set is read.
            final Date birthday = (Date) e.getChangeSet()[0].getNewValue();
            // A cleared birthday gives age 0. Otherwise the age is the year difference between the
            // birthday and today, as reported by dateDiff with the "yyyy" unit.
            final BigDecimal age = birthday == null ? BigDecimal.ZERO : BigDecimal.valueOf(HRDateTimeUtils.dateDiff("yyyy", birthday, new Date()));
            // Setting cadreage fires propertyChanged again for cadreage, which the name check
            // ignores, so no loop arises.
            this.getModel().setValue("cadreage", age);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate operate = (AbstractOperate) args.getSource();
        // Only confirmchange gets the extra variables. Other operations pass through unchanged.
        if (HRStringUtils.equals(operate.getOperateKey(), "confirmchange")) {
            final String entity = (String) getView().getParentView().getModel().getValue("entity");
            // Unboxed to a primitive, so the parent must hold a fileid here.
            final long fileid = (Long) getView().getParentView().getModel().getValue("fileid");
            final OperateOption option = operate.getOption();
            // The option variables carry the file id as text and the parent entity name to
            // whatever handles the operation.
            option.setVariableValue("fileId", String.valueOf(fileid));
            option.setVariableValue("entity", entity);
        }
    }
}
