/*
 * Builds the preview of an appointment and removal approval form for one cadre file, all inside
 * afterBindData. It loads the cadre file named by the "cadreFileId" custom parameter, asks the
 * helper for a Person from the file's employee and global person ids, then overlays values from
 * the saved approval form record when one exists. The person list is then sent as JSON to the
 * approval record form, opened inside the "previewflex" container. When the helper returns no
 * person, the preview form still opens with an empty list.
 */
package kd.sihc.soebs.formplugin.web.cadre.report;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;

/**
 * 预览干部任免审批表单页面插件
 */
public final class PreviewAppEdiFormFormPlugin extends HRDynamicFormBasePlugin implements AppEdiFormConstants {
    private static final AppEdiFormService APP_EDI_FORM_SERVICE =
            (AppEdiFormService) ServiceFactory.getService(AppEdiFormService.class);
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // soebs_cadrefile的id
        String cadreFileId = (String)formShowParameter.getCustomParam("cadreFileId");
        DynamicObject dynamicObject = HRBaseServiceHelper.create("soebs_cadrefile").loadSingle(Long.parseLong(cadreFileId));
        List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // 查询人员信息创建人员对象
        map.put("globalpersonid", dynamicObject.getLong("employee.globalperson.id") == 0 ? null : dynamicObject.getLong("employee.globalperson.id"));
        map.put("employeeid", dynamicObject.getLong("employee.id") == 0 ? null : dynamicObject.getLong("employee.id"));
        map.put("resource",  "0");
        personParam.add(map);
        List<Person> personObject = AppointEdiFormHelper.getPersonObject(personParam);

        if(personObject.size() > 0) {
            Person person = personObject.get(0);
            AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = new AppEdiRecQueryService();
            // 查询当前是否有审批表单记录
            DynamicObject appEdiDynObj =  APP_EDI_REC_QUERY_SERVICE.queryAppSPB(dynamicObject.getLong("employee.globalperson.id"), "0", 0L);
            if (appEdiDynObj != null) {
                String modJson = appEdiDynObj.getString("modfieldjson");
                // When a picture is stored, the person gets both its URL and a base64 copy from
                // the helper.
                if (HRStringUtils.isNotEmpty(appEdiDynObj.getString("picturefield"))) {
                    person.setTouXiangUrl(appEdiDynObj.getString("picturefield"));
                    String base64Str = AppointEditorHelper.getImgBase64Str(appEdiDynObj.getString("picturefield"));
                    person.setZhaoPian(base64Str);
                }
                if(HRStringUtils.isNotEmpty(appEdiDynObj.getString("calagetime"))) {
                    person.setJiSuanNianLingShiJian(appEdiDynObj.getString("calagetime"));
                } else {
                    // 计算年龄时间未计算 取系统默认时间
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
                    person.setJiSuanNianLingShiJian(simpleDateFormat.format(new Date()));
                }

                // Notes are copied whenever present, even when empty.
                if (!(appEdiDynObj.getString("notes_tag") == null)) {
                    person.setJianLi(appEdiDynObj.getString("notes_tag"));
                }
                // Each field is copied only when its key appears in the modified-field JSON; this
                // is a plain substring test, so a longer key containing the name also counts.
                if(modJson.contains("gender")) {
                    person.setXingBie(appEdiDynObj.getString("gender"));
                }
                if(modJson.contains("heacondition")) {
                    person.setJianKangZhuangKuang(appEdiDynObj.getString("heacondition"));
                }
                if(modJson.contains("proprofession")) {
                    person.setZhuanYeJiShuZhiWu(appEdiDynObj.getString("proprofession"));
                }
                if(modJson.contains("rewandpun")) {
                    person.setJiangChengQingKuang(appEdiDynObj.getString("rewandpun"));
                }
                if(modJson.contains("assreasons")) {
                    person.setNianDuKaoHeJieGuo(appEdiDynObj.getString("assreasons"));
                }
                if(modJson.contains("idcard")) {
                    person.setShenFenZheng(appEdiDynObj.getString("idcard"));
                }
                if(modJson.contains("joinpartydate")) {
                    person.setRuDangShiJian(appEdiDynObj.getString("joinpartydate"));
                }
                String oldCurPosition = appEdiDynObj.getString("oldcurposition");
                // The stored old position only fills the current position when the helper left it
                // empty; a non-empty current position is kept.
                if (StringUtils.isNotEmpty(oldCurPosition) && !oldCurPosition.equals(person.getXianRenZhiWu())) {
                    if(HRStringUtils.isEmpty(person.getXianRenZhiWu()) && HRStringUtils.isNotEmpty(oldCurPosition)) {
                        person.setXianRenZhiWu(oldCurPosition);
                    }
                }
                // Proposed appointment and removal positions are always taken from the record,
                // even when null.
                person.setNiRenZhiWu(appEdiDynObj.getString("proposition"));
                person.setNiMianZhiWu(appEdiDynObj.getString("proremposition"));

                // Because of the substring test, a JSON holding only "agetimedesc" also counts as
                // containing "agetime" and takes the else branch.
                if(!modJson.contains("agetime")) {
                    // 1、到龄年月不存在计算 根据出生年月和退休年龄类型进行计算
                    String chuShengNianYue = person.getChuShengNianYue();
                    String ageLimitType = appEdiDynObj.getString("agelimittype");
                    // The retirement month is derived from the birth year-month and the age limit
                    // type stored on the record.
                    Map<String, String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(chuShengNianYue, AgeTimeLimitTypeConstants.getByCode(ageLimitType));
                    if (HRStringUtils.isEmpty(modJson) || !modJson.contains("agetime")) {
                        String ageTimeStr = retireAge.get("agetime");
                        try {
                            // The derived yyyyMM value is reparsed and shown as yyyy.MM, i.e. with
                            // a dot between year and month; an empty value becomes an empty
                            // string, and a parse failure is rethrown unchecked.
                            Date ageTime = HRStringUtils.isEmpty(ageTimeStr) ? null : HRDateTimeUtils.parseDate(ageTimeStr, "yyyyMM");
                            ageTimeStr = ageTime == null ? "" : HRDateTimeUtils.format(ageTime, "yyyy.MM");
                        } catch (ParseException exception) {
                            throw new RuntimeException(exception);
                        }
                        person.setDaoLingNianYue(ageTimeStr);
                        person.setAgetimedesc(retireAge.get("agetimedesc"));
                    }
                } else {
                    // 2、有到龄年月直接设置
                    Date ageTime = appEdiDynObj.getDate("agetime");
                    // A saved age date is shown in the same yyyy.MM form, or empty when null, with
                    // its saved description.
                    String ageTimeStr = ageTime == null ? "" : HRDateTimeUtils.format(ageTime, "yyyy.MM");
                    person.setDaoLingNianYue(ageTimeStr);
                    person.setAgetimedesc(appEdiDynObj.getString("agetimedesc"));
                }
            }
        }
        // Opens the approval record form embedded in the "previewflex" container of this page
        // rather than as a new window.
        BaseShowParameter pageFormShowParameter = new BaseShowParameter();
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        pageFormShowParameter.getOpenStyle().setTargetKey("previewflex");
        pageFormShowParameter.setFormId("soebs_appedirecord");
        // 封装参数传递下一页面
        pageFormShowParameter.setCustomParam("personList", JSON.toJSONString(personObject));
        // Asks the embedded form to start on its first page.
        pageFormShowParameter.setCustomParam("showFirstPage", "1");
        this.getView().showForm(pageFormShowParameter);
    }
}
