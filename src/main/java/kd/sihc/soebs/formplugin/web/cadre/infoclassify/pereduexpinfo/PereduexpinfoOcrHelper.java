/*
 * Runs OCR recognition of education certificates on a personal education form and on its
 * attachment popup. initOcrTipsFlex decides which OCR tip panels and which add-certificate link
 * are shown, based on the OCR parameter, the license check, hire status and edit permission.
 * setOCRValueNew maps a certificate type to a recognition template and calls the OCR service, then
 * passes the typed result to the diploma or degree filler. Each filler writes the certificate
 * number into the last matching expcert row, then fills text, date and base-data fields through
 * shared helpers that skip absent fields and empty values. When the active form is
 * soebs_neweduattach, values go to the parent model and the parent view is refreshed afterwards.
 */
package kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo;

import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sihc.soebs.business.infrastructure.client.IOCRWrapperService;
import kd.sihc.soebs.business.mservice.IHspmOcrService;
import kd.sihc.soebs.business.util.HpfsParamUtil;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;
import kd.sihc.soebs.common.entity.ocr.DegreeResult;
import kd.sihc.soebs.common.entity.ocr.EducationResult;

/**
 * @Description: 学历信息列表-OCR识别
 */
public class PereduexpinfoOcrHelper {

    /** 通过 LOGGER 调用日志方法。 */
    private static final Log LOGGER = LogFactory.getLog(PereduexpinfoOcrHelper.class);

    /**
     * Shared by every instance; initOcrTipsFlex uses it for the license check, while
     * setOCRValueNew fetches a fresh instance for the same check.
     */
    private static final IOCRWrapperService OCR_WRAPPER_SERVICE = IOCRWrapperService.getInstance();

    /**
     * OCRTipsFlex控制
     *
     * @param view 视图
     */
    public void initOcrTipsFlex(IFormView view) {
        Object employeeIdStr = view.getFormShowParameter().getCustomParam("employee");
        // A missing employee parameter becomes id 0, so the hire lookup below still runs with a
        // one-element set.
        Long employeeId = employeeIdStr == null ? 0L : Long.parseLong(employeeIdStr.toString());
        Map<Long, Boolean> isHiredMap =
            IEmployeeApplicationService.getInstance().checkEmployeeIsHired(Sets.newHashSet(employeeId));
        // 默认提示隐藏
        view.setVisible(Boolean.FALSE, new String[] {"ocrtipshide"});
        // 证书OCR识别功能开启且功能组件开放授权
        if (HpfsParamUtil.isOpenOcr() && OCR_WRAPPER_SERVICE.checkCVPLicense()) {
            // 控制OCR识别界面按钮可见性 - 未正式入职(待入职,拟录用,其它)
            Boolean isEmp = (isHiredMap != null && isHiredMap.get(employeeId) != null && !isHiredMap.get(employeeId));
            // isEmp is true only when the lookup has an entry for this employee and that entry is
            // false; a missing map or entry leaves the link visible. In that case the link is
            // hidden if info-classify editing is off or the user lacks the permission checked by
            // validEditPerm.
            if (isEmp && (!BusinessUtils.isAllowInfoClassifyEdit() || !validEditPerm(view))) {
                view.setVisible(Boolean.FALSE, new String[] {"hrefaddcert"});
            }
        } else {// 控制OCR识别界面出现“开启OCR”提示
            LOGGER.info("PereduexpinfoOcrHelper#initOcrTipsFlex checkOcrLicenseGroup is false.");
            // OCR parameter off or license check failed: the normal tip panel is hidden and the
            // alternative panel, hidden by default above, is shown instead.
            view.setVisible(Boolean.FALSE, new String[] {"ocrtips"});
            view.setVisible(Boolean.TRUE, new String[] {"ocrtipshide"});
        }
    }

    /**
     * Checks the current user against this form's entity, in the app the form checks rights for,
     * using one fixed permission item id.
     */
    public static boolean validEditPerm(IFormView view) {

        final long userId = RequestContext.get().getCurrUserId();
        final String appId = view.getFormShowParameter().getCheckRightAppId();
        final String entityName = view.getModel().getDataEntityType().getName();
        return PermissionServiceHelper.checkPermission(userId, appId, entityName, "4715a0df000000ac");
    }

    /**
     * 根据证书类型判断是学历还是学位证书，并调用对应的OCR处理方法
     *
     * @param view 视图
     * @param educerttypeId 教育证书类型ID
     * @param url OCR识别的图片地址
     */
    public void setOCRValueNew(IFormView view, long educerttypeId, String url) {
        // Same gate as initOcrTipsFlex; when it fails the call only logs, and the form is left
        // unchanged.
        if (HpfsParamUtil.isOpenOcr() && IOCRWrapperService.getInstance().checkCVPLicense()) {
            String number = "";

            // Type id 1010 selects the OPM-Diploma template and later the EducationResult path;
            // 1020 selects OPM-CertificateOfDegree and the DegreeResult path.
            if (educerttypeId == 1010L) {
                number = "OPM-Diploma";
            } else if (educerttypeId == 1020L) {
                number = "OPM-CertificateOfDegree";
            }

            // Any other type id returns here, before the loading mask is shown, so nothing needs
            // hiding.
            if (HRStringUtils.isEmpty(number)) {
                return;
            }
            // The mask opened here is closed in the finally block, so it goes away on every later
            // path, including the early return on null data and any exception.
            view.showLoading(new LocaleString(ResManager.loadKDString("证件内容智能识别中，请稍候。",
                "PereduexpinfoEditPlugin_2", "hr-hspm-formplugin", new Object[0])));
            try {
                LOGGER.info(String.format("PereduexpinfoOcrHelper#setOCRValue url: %s", url));
                AlgoResultData data =
                    IHspmOcrService.getInstance().distinguishOcrImage(view.getEntityId(), number, url);

                // A null result has no error code to inspect, so it gets the generic failure
                // message on the parent view; sendFormAction pushes that notification to the
                // parent.
                if (data == null) {
                    view.getParentView().showErrorNotification(ResManager.loadKDString("OCR识别失败，无法填充字段。",
                        "PercreDrawPlugin_35", "hr-hspm-formplugin", new Object[0]));
                    view.sendFormAction(view.getParentView());
                    return;
                }
                LOGGER.info(String.format("PereduexpinfoOcrHelper#setOCRValue data: %s", data));
                Object resultData = data.getData();
                // A nonzero error code shows the service's own description instead of filling
                // fields, and resultData is then ignored.
                if (data.getErrorCode() != 0) {
                    view.getParentView().showErrorNotification(data.getDescription());
                    view.sendFormAction(view.getParentView());
                } else if (educerttypeId == 1010L) {
                    // The generic data object is serialized to JSON and read back to turn it into
                    // the typed result class.
                    EducationResult educationResult =
                        SerializationUtils.fromJsonString(SerializationUtils.toJsonString(resultData),
                            EducationResult.class);
                    setEducationOCRValueNew(view, educationResult, educerttypeId);
                } else if (educerttypeId == 1020L) {
                    DegreeResult degreeResult = SerializationUtils.fromJsonString(
                        SerializationUtils.toJsonString(resultData), DegreeResult.class);
                    setDegreeOCRValueNew(view, degreeResult, educerttypeId);
                }
            } catch (Exception exception) {
                view.getParentView().showErrorNotification(ResManager.loadKDString("OCR识别失败，无法填充字段。",
                    "PercreDrawPlugin_35", "hr-hspm-formplugin", new Object[0]));
                view.sendFormAction(view.getParentView());
                LOGGER.error("PereduexpinfoOcrHelper#setOCRValue error!", exception);
            } finally {
                view.hideLoading();
            }

        } else {
            LOGGER.info("PereduexpinfoOcrHelper#setOCRValue checkOcrLicenseGroup is false.");
        }

    }

    /**
     * 填充学历证书OCR填充字段 1、专业 2、毕业院校 3、学历 4、学制 5、入学时间 6、毕业时间 7、学历证书编号
     *
     * @param view
     *            视图
     * @param educationResult
     *            学历证书结果
     * @param educerttypeId
     *            学历证书id
     */
    private void setEducationOCRValueNew(IFormView view, EducationResult educationResult, long educerttypeId) {
        IDataModel dataModel = view.getModel();

        // In the attachment popup the fields belong to the parent form, so all writes below target
        // the parent model.
        if (view.getEntityId().equals("soebs_neweduattach")) {
            dataModel = view.getParentView().getModel();
        }
        DynamicObjectCollection entryEntity = dataModel.getEntryEntity("expcert");

        // 获取学历证书DO
        for (int index = entryEntity.size() - 1; index >= 0; index--) {
            if (entryEntity.get(index).getLong("certtype.id") == educerttypeId) {
                entryEntity.get(index).set("certnumber", educationResult.getDiplomaId());
                break;
            }
        }
        // 专业
        setOCRTextValue(dataModel, "major", educationResult.getDiscipline());
        // 毕业院校
        isAuditBaseData(dataModel, "graduateschool", educationResult.getSchool(),
            "hbss_college");
        // 学历
        isAuditBaseData(dataModel, "education", educationResult.getEducation(),
            "hbss_diploma");
        // 学制
        setOCRTextValue(dataModel, "schoolsystem", educationResult.getYears());
        // 入学时间
        setOCRDateValue(dataModel, "admissiondate", educationResult.getStartYear());
        // 毕业时间
        setOCRDateValue(dataModel, "gradutiondate", educationResult.getEndYear());
        // Pushes the parent model changes to the parent view; in the normal form the current view
        // already shows them.
        if (view.getEntityId().equals("soebs_neweduattach")) {
            view.sendFormAction(view.getParentView());
        }
    }

    /**
     * 填充学位证书OCR填充字段 1、专业 2、毕业院校 3、学历 4、学位 5、学位证书编号
     *
     * @param view
     *            视图
     * @param degreeResult
     *            学位证书结果
     * @param educerttypeId
     *            学位证书id
     */
    private void setDegreeOCRValueNew(IFormView view, DegreeResult degreeResult, long educerttypeId) {
        IDataModel dataModel = view.getModel();

        if (view.getEntityId().equals("soebs_neweduattach")) {
            dataModel = view.getParentView().getModel();
        }
        DynamicObjectCollection entryEntity = dataModel.getEntryEntity("expcert");

        // 获取学位证书DO
        for (int index = entryEntity.size() - 1; index >= 0; index--) {
            if (entryEntity.get(index).getLong("certtype.id") == educerttypeId) {
                entryEntity.get(index).set("certnumber", degreeResult.getDegreeCertificationId());
                break;
            }
        }
        // 专业
        setOCRTextValue(dataModel, "major", degreeResult.getDiscipline());
        // 毕业院校
        isAuditBaseData(dataModel, "graduateschool", degreeResult.getSchool(),
            "hbss_college");
        // 学历
        isAuditBaseData(dataModel, "education", degreeResult.getEducation(),
            "hbss_diploma");
        // 学位
        isAuditBaseData(dataModel, "degree", degreeResult.getDegree(), "hbss_degree");
        // Refreshes the parent view only in the attachment popup case, as in the diploma filler.
        if (view.getEntityId().equals("soebs_neweduattach")) {
            view.sendFormAction(view.getParentView());
        }
    }

    /**
     * OCR识别结果自动填充(文本)
     *
     * @param dataModel
     *            数据模型
     * @param toField
     *            界面字段标识
     * @param value
     *            OCR识别结果
     */
    private void setOCRTextValue(IDataModel dataModel, String toField, String value) {
        // Empty OCR values never overwrite what the user already entered, and fields the current
        // entity lacks are skipped silently.
        if (isContainsField(dataModel, toField) && HRStringUtils.isNotEmpty(value)) {
            dataModel.setValue(toField, value);
        }
    }

    private void isAuditBaseData(IDataModel dataModel, String toField, String name, String formId) {
        if (isContainsField(dataModel, toField) && HRStringUtils.isNotEmpty(name)) {
            // The OCR text must match a base-data name exactly; with no match the field keeps its
            // current value.
            DynamicObject dynamicObject = getAuditBaseDataByName(formId, name);
            if (dynamicObject != null) {
                dataModel.setValue(toField, dynamicObject);
            }
        }
    }

    /**
     * 按名称查询已审核且启用的基础资料
     *
     * @param entityName 业务实体名称
     * @param name 名称
     * @return dynamicObject
     */
    public static DynamicObject getAuditBaseDataByName(String entityName, String name) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        // Only records with enable "1" and status "C" qualify, which the doc comment describes as
        // enabled and audited.
        QFilter qFilter = new QFilter("name", "=", name).and("enable", "=", "1").and("status",
            "=", "C");
        return helper.loadDynamicObject(qFilter);
    }

    /**
     * OCR识别结果自动填充(日期)
     *
     * @param dataModel
     *            数据模型
     * @param toField
     *            界面字段标识
     * @param value
     *            OCR识别结果（yyyy年MM月）
     */
    private void setOCRDateValue(IDataModel dataModel, String toField, String value) {
        try {
            if (isContainsField(dataModel, toField) && HRStringUtils.isNotEmpty(value)) {
                // The localized year marker becomes a dash and the month marker is removed; for
                // example "2015年9月" becomes "2015-9".
                String date = value
                    .replace(ResManager.loadKDString("年", "EducationExpEditPlugin_1", "hr-hspm-formplugin", new Object[0]), "-")
                    .replace(ResManager.loadKDString("月", "EducationExpEditPlugin_2", "hr-hspm-formplugin", new Object[0]), "");
                String[] split = date.split("-");
                // A value with no month, such as "2015年", becomes "2015-", and split drops the
                // trailing empty part, so reading index 1 throws and the catch below sets today's
                // date.
                String month = split[1];
                // Single-digit months are padded to two digits: "2015-9" becomes "2015-09", which
                // parses as the first day of that month; "12" is left as it is.
                if (Integer.parseInt(month) <= 9) {
                    month = "0" + month;
                }
                String newDateStr = split[0] + "-" + month;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                Date newDate = null;
                try {
                    newDate = format.parse(newDateStr);
                } catch (ParseException eve) {
                    LOGGER.error("setOCRDateValueException", eve);
                    newDate = HRDateTimeUtils.getNowDate();
                }
                dataModel.setValue(toField, newDate);
            }
        } catch (ArrayIndexOutOfBoundsException exp) {
            LOGGER.error("SetOCRDateValue===", exp);
            dataModel.setValue(toField, HRDateTimeUtils.getNowDate());
        }

    }

    /**
     * 判断数据模型是否包含指定字段
     *
     * @param dataModel 数据模型
     * @param field 字段标识
     * @return boolean
     */
    private boolean isContainsField(IDataModel dataModel, String field) {
        // Checks the entity's full field map by key, so one filler can serve forms that lack some
        // target fields.
        return dataModel.getDataEntityType().getAllFields().containsKey(field);
    }

}
