/*
 * Lets a user pick resume experiences of one employee in an entry grid and send them back to the
 * parent form. afterCreateNewData loads the employee's unprocessed resume experiences and caches
 * them in the page cache under PAG_EEXPERIENCES. It fills the grid, merged with the rows the
 * parent passed in when there are any, and records each filled row in SELECT_ROWS for
 * afterBindData to pre-select. On the "determine" operation, each selected row is mapped back to a
 * cached experience through its busid and grouped by contype. The groups are converted by
 * AppointEdiFormHelper, filtered by start date against the parent's rows and returned to the
 * parent as a Base64 string before the form closes.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.constants.SOEBSDateUtils;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * 简历经历弹框更新
 */

public final class AppEdiResUpdatePlugin extends AbstractFormPlugin implements AppEdiFormConstants {
    /**
     * Used only for the modify-permission check in afterDoOperation.
     */
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);
    private static final Log LOGGER = LogFactory.getLog(AppEdiResUpdatePlugin.class);

    /**
     * 待选择行
     */
    private List<Integer> SELECT_ROWS = new ArrayList<>(10);

    /**
     * 绑定数据后
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        EntryGrid entryGrid = this.getControl("entryentity");
        // 默认选中行
        LOGGER.info("afterBindData SELECT_ROWS.size(): {}", SELECT_ROWS.size());
        // SELECT_ROWS is filled by afterCreateNewData with rows that got both dates, so skipped
        // rows stay unselected; with no rows nothing is selected.
        if (SELECT_ROWS.size() > 0) {
            // The indexes are unboxed in insertion order; e.g. [0, 2, 3] selects those three rows
            // and makes row 0 the focused row.
            int[] selectArray = SELECT_ROWS.stream().mapToInt(Integer::valueOf).toArray();
            entryGrid.selectRows(selectArray, selectArray[0]);
        }
    }

    /**
     * 截取经历描述中 '+' 之后的部分
     *
     * @param edu 教育经历
     * @return '+' 之后的内容，没有 '+' 时为空串
     */
    private String getEduInfo(Experience edu) {
        // Only the first '+' counts: "A+B+C" yields "B+C", "A+" yields an empty string, and text
        // without '+' also yields an empty string.
        int index = edu.getSinExperience().indexOf('+');
        String res = "";
        if (index >= 0) {
            res = edu.getSinExperience().substring(index + 1);
        }
        return res;
    }

    /**
     * 新建数据后
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 员工简历经历
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // param_dataflag holds the parent's current rows as a Base64-serialized
        // DynamicObjectCollection; param_employeeid must be present in both branches because its
        // toString is parsed as a long.
        String dynStr = (String) formShowParameter.getCustomParam("param_dataflag");
        Object employeeIdObj = formShowParameter.getCustomParam("param_employeeid");
        if (dynStr != null) {
            DynamicObjectCollection dynObjColl = (DynamicObjectCollection) SerializationUtils
                    .deSerializeFromBase64(dynStr);

            // 未处理的员工简历经历
            List<Experience> oldExp = AppointEdiFormHelper.getResumeExpListNoHandle(
                    Long.parseLong(employeeIdObj.toString()));
            // The full unprocessed list is cached so that a later operation can turn a row's busid
            // back into its Experience through getExperienceByBusId.
            this.getPageCache().put("PAG_EEXPERIENCES", SerializationUtils.serializeToBase64(oldExp));

            LOGGER.info("AppointEditorHelper getResumeExpListNoHandle resumeExpList is :{} and size is :{}",
                    oldExp, oldExp.size());

            List<Experience> newExp;
            // With no resume experiences the grid is left untouched and nothing is pre-selected,
            // even when the parent passed rows.
            if (oldExp.size() > 0) {
                newExp = new ArrayList<>(dynObjColl.size());
                // Each parent row becomes an Experience with yyyy.MM date strings (an empty string
                // for a missing date), its content, its contype and the fixed id "1", so that it
                // can be compared with the resume list.
                for (DynamicObject resDynObj : dynObjColl) {
                    Experience experience = new Experience();
                    experience.setStartDateTime(resDynObj.get("constartdate") != null
                            ? DateUtils.getLocalDateStr(resDynObj.getDate("constartdate"), "yyyy.MM")
                            : "");
                    experience.setEndDateTime(resDynObj.get("conenddate") != null
                            ? DateUtils.getLocalDateStr(resDynObj.getDate("conenddate"), "yyyy.MM")
                            : "");
                    experience.setSinExperience(resDynObj.getString("concontent"));

                    experience.setConType(resDynObj.getString("contype"));

                    experience.setId("1");
                    newExp.add(experience);
                }

                LOGGER.info("AppEdiResUpdatePlugin  oldExp is :{}", oldExp);
                LOGGER.info("AppEdiResUpdatePlugin  newExp is :{}", newExp);

                // comResumeExpList decides from the resume list and the parent's rows which
                // experiences to show; an empty result leaves the grid as it was.
                List<Experience> experiences = AppointEdiFormHelper.comResumeExpList(oldExp, newExp);
                if (experiences.size() > 0) {
                    LOGGER.info("AppEdiResUpdatePlugin  experiences is :{}", experiences);
                    // 清空实体中的entryentity分录
                    this.getView().getModel().deleteEntryData("entryentity");

                    // 循环几条，就生成多少条分录。
                    this.getView().getModel().batchCreateNewEntryRow("entryentity", experiences.size());
                    // Rows are created before the loop, so row num matches list index num; an
                    // experience skipped below leaves a blank row that is never added to
                    // SELECT_ROWS.
                    for (int num = 0; num < experiences.size(); num++) {

                        //处理 日期为空的情况 或者结束时间为空的情况
                        if (experiences.get(num).getStartDateTime() == null || experiences.get(num).getEndDateTime() == null) {
                            continue;
                        }

                        // 实体中初始化时间
                        if (experiences.get(num).getStartDateTime().trim().length() > 0) {
                            // A date is stored only when it is non-blank after trimming; e.g.
                            // "2019.03" is parsed with the yyyy.MM pattern into a date in March
                            // 2019.
                            Date startData = DateUtils.parseDate(experiences.get(num).getStartDateTime(), "yyyy.MM");
                            this.getView().getModel().setValue("constartdate", startData, num);
                        }
                        if (experiences.get(num).getEndDateTime().trim().length() > 0) {
                            Date endData = DateUtils.parseDate(experiences.get(num).getEndDateTime(), "yyyy.MM");
                            this.getView().getModel().setValue("conenddate", endData, num);
                        }

                        String endDateTime = experiences.get(num).getEndDateTime();
                        String maxEndSysDateStr = SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils
                                .getSysMaxDate(), "yyyy.MM");
                        // An end equal to the system maximum date, formatted as yyyy.MM, marks an
                        // open-ended experience and is shown blank, so start "2019.03" with that
                        // end gives "2019.03--" in the time column.
                        if (maxEndSysDateStr.equals(endDateTime)) {
                            endDateTime = "";
                        }

                        //时间区间
                        this.getView().getModel().setValue("time", experiences.get(num).getStartDateTime() + "--" + endDateTime, num);

                        String concontent_str = "";
                        // Types 1010 and 1020 join company, department and experience text with no
                        // separator; 1030 keeps only the part after '+'; any other type shows the
                        // experience text unchanged.
                        if (experiences.get(num).getExpType().equals("1010") || experiences.get(num).getExpType()
                                .equals("1020")) {
                            concontent_str = experiences.get(num).getCompany() + experiences.get(num).getDepartment()
                                    + experiences.get(num).getSinExperience();

                        } else if (experiences.get(num).getExpType().equals("1030")) {
                            concontent_str = getEduInfo(experiences.get(num));
                        } else {
                            concontent_str = experiences.get(num).getSinExperience();
                        }
                        this.getView().getModel().setValue("concontent", concontent_str, num);
                        this.getView().getModel().setValue("contype", experiences.get(num).getConType(), num);
                        this.getView().getModel()
                                .setValue("contypetext", getConTypeText(experiences.get(num)), num);
                        // busid carries the experience id, which afterDoOperation uses to find the
                        // cached Experience for a selected row.
                        this.getView().getModel().setValue("busid", experiences.get(num).getId(), num);

                        SELECT_ROWS.add(num);
                    }
                }
            }
        } else {
            // 员工简历经历
            List<Experience> oldExp = AppointEdiFormHelper.getResumeExpListNoHandle(
                    Long.parseLong(employeeIdObj.toString()));
            // Cached for the same reason as in the other branch, since the selection lookup reads
            // only the page cache.
            this.getPageCache().put("PAG_EEXPERIENCES", SerializationUtils.serializeToBase64(oldExp));
            if (oldExp.size() > 0) {
                // 清空实体中的entryentity分录
                this.getView().getModel().deleteEntryData("entryentity");

                // 循环几条，就生成多少条分录。
                this.getView().getModel().batchCreateNewEntryRow("entryentity", oldExp.size());
                // Without parent rows every unprocessed experience is listed in its original
                // order, with the same date, time and content rules as the merged branch.
                for (int num = 0; num < oldExp.size(); num++) {

                    //处理 日期为空的情况 或者结束时间为空的情况
                    if (oldExp.get(num).getStartDateTime() == null || oldExp.get(num).getEndDateTime() == null) {
                        continue;
                    }

                    // 实体中初始化时间
                    if (oldExp.get(num).getStartDateTime().trim().length() > 0) {
                        Date startData = DateUtils.parseDate(oldExp.get(num).getStartDateTime(), "yyyy.MM");
                        this.getView().getModel().setValue("constartdate", startData, num);
                    }
                    if (oldExp.get(num).getEndDateTime().trim().length() > 0) {
                        Date endData = DateUtils.parseDate(oldExp.get(num).getEndDateTime(), "yyyy.MM");
                        this.getView().getModel().setValue("conenddate", endData, num);
                    }

                    String endDateTime = oldExp.get(num).getEndDateTime();

                    if (SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM")
                            .equals(endDateTime)) {
                        endDateTime = "";
                    }

                    //时间区间
                    this.getView().getModel()
                            .setValue("time", oldExp.get(num).getStartDateTime() + "--" + endDateTime, num);

                    String concontent_str = "";
                    if (oldExp.get(num).getExpType().equals("1010") || oldExp.get(num).getExpType()
                            .equals("1020")) {
                        concontent_str = oldExp.get(num).getCompany() + oldExp.get(num).getDepartment()
                                + oldExp.get(num).getSinExperience();

                    } else if (oldExp.get(num).getExpType().equals("1030")) {
                        //教育经历只取 '+' 之后的部分
                        concontent_str = getEduInfo(oldExp.get(num));
                    } else {
                        concontent_str = oldExp.get(num).getSinExperience();
                    }
                    this.getView().getModel().setValue("concontent", concontent_str, num);
                    this.getView().getModel().setValue("contype", oldExp.get(num).getConType(), num);
                    this.getView().getModel()
                            .setValue("contypetext", getConTypeText(oldExp.get(num)), num);
                    this.getView().getModel().setValue("busid", oldExp.get(num).getId(), num);

                    SELECT_ROWS.add(num);
                }
            }
        }
    }

    /**
     * Builds the contype label: "0" is education with the education nature filled into the %s
     * placeholder, "1" is previous work, and "2" is an appointment labelled full-time for 1010 or
     * part-time for 1020; any other combination yields an empty label.
     */
    private String getConTypeText(Experience expInfo) {
        // 经历类型
        String contypetext = "";
        if ("0".equals(expInfo.getConType())) {
            contypetext = ResManager.loadKDString("教育经历（%s）", "AppEdiResUpdatePlugin_2", "sihc-soebs-formplugin",
                    new Object[]{expInfo.getEduNature()});
        } else if ("1".equals(expInfo.getConType())) {
            contypetext = ResManager.loadKDString("前工作经历", "AppEdiResUpdatePlugin_3", "sihc-soebs-formplugin");
        } else if ("2".equals(expInfo.getConType())) {
            if (expInfo.getExpType().equals("1010")) {
                contypetext = ResManager.loadKDString("任职经历（全职任职）", "AppEdiResUpdatePlugin_4", "sihc-soebs-formplugin");
            } else if (expInfo.getExpType().equals("1020")) {
                contypetext = ResManager.loadKDString("任职经历（兼职任职）", "AppEdiResUpdatePlugin_5", "sihc-soebs-formplugin");
            }
        }
        return contypetext;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        // Only the "determine" operation is handled; every other operation leaves the form
        // unchanged.
        if ("determine".equals(operateKey)) {
            // 校验修改权限
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView().getParentView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }

            IDataModel model = this.getView().getModel();
            // 选中的行
            EntryGrid entryGrid = this.getControl("entryentity");
            // The selected indexes address the entry collection read through getDataEntity(true),
            // so row i of the grid is element i of conDynObjColl.
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObjectCollection conDynObjColl =
                    this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            List<DynamicObject> dynObjList;
            dynObjList = new ArrayList<>(conDynObjColl.size());

            List<Experience> eduInfo = new ArrayList<>(1);
            List<Experience> preWork = new ArrayList<>(1);
            List<Experience> experienceList = new ArrayList<>(1);

            // With no selection only a tip is shown and the form stays open.
            if (selectRows.length > 0) {

                for (int selectRow : selectRows) {

                    String conType =
                            conDynObjColl.get(selectRow).getString("contype");

                    String busId = conDynObjColl.get(selectRow).getString("busid");
                    // Each selected row is resolved through its busid and put into the education,
                    // previous-work or appointment list according to its contype.
                    classifyExperience(conType, busId, eduInfo, preWork, experienceList);
                }

                processAndReturnExpData(eduInfo, preWork, experienceList, conDynObjColl, dynObjList);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。", "AppEdiResUpdatePlugin_0",
                        "sihc-soebs-formplugin"));
            }
        }
    }

    /**
     * The three grouped lists are converted into one list, filtered by start date, turned into
     * objects of the entry type and sent to the parent under return_dataflag; the form is closed
     * afterwards, so this is the last step of the operation.
     */
    private void processAndReturnExpData(List<Experience> eduInfo, List<Experience> preWork,
                                         List<Experience> experienceList,
                                         DynamicObjectCollection conDynObjColl, List<DynamicObject> dynObjList) {
        LOGGER.info("AppEdiResUpdatePlugin List<Experience> eduInfo:{}", eduInfo);
        LOGGER.info("AppEdiResUpdatePlugin List<Experience> preWork:{}", preWork);
        LOGGER.info("AppEdiResUpdatePlugin List<Experience> experienceList:{}", experienceList);
        List<Experience> expsHandle = AppointEdiFormHelper.getResumeExpListByExps(eduInfo, preWork, experienceList);
        LOGGER.info("AppEdiResUpdatePlugin List<Experience> expsHandle:{}", expsHandle);

        // 只保留不早于页面已有经历最晚开始时间的经历
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String dynStr = (String) formShowParameter.getCustomParam("param_dataflag");
        // The param_dataflag read when the form opened is used again, so the filter compares
        // against the parent's rows as they were passed in.
        List<Experience> expsHandleThenHandleTime = resumeHandleStartDate(expsHandle, dynStr);

        LOGGER.info("AppEdiResUpdatePlugin List<Experience> expsHandleThenHandleTime:{}",
                SerializationUtils.toJsonString(expsHandleThenHandleTime));
        for (Experience exp : expsHandleThenHandleTime) {
            buildReturnDO(exp, conDynObjColl, dynObjList);
        }

        Map<String, String> map = new HashMap<>(1);
        // The parent receives the returned rows as one Base64 string under the key
        // return_dataflag.
        map.put("return_dataflag", SerializationUtils.serializeToBase64(dynObjList));
        this.getView().returnDataToParent(map);
        this.getView().close();
    }

    /**
     * Build the return data into collection to parentpage
     *
     * @param exp
     * @param conDynObjColl
     * @param dynObjList
     */
    public void buildReturnDO(Experience exp, DynamicObjectCollection conDynObjColl,
                              List<DynamicObject> dynObjList) {
        // 返回父级界面
        DynamicObject returnDO = new DynamicObject(conDynObjColl.getDynamicObjectType());
        // Objects built with the entry's DynamicObjectType carry the same fields as the grid rows;
        // a blank or unparseable date is stored as null.
        returnDO.set("constartdate", parseExpDate(exp.getStartDateTime()));
        returnDO.set("conenddate", parseExpDate(exp.getEndDateTime()));
        // The raw experience text is returned, not the composed content that the grid displayed.
        returnDO.set("concontent", exp.getSinExperience());
        returnDO.set("contype", exp.getConType());
        dynObjList.add(returnDO);
    }

    /**
     * classify the selection experience to different type arraylist in order to using [AppointEdiFormHelper.getResumeExpListByExps] function
     *
     * @param conType
     * @param busId
     * @param eduInfo
     * @param preWork
     * @param experienceList
     */
    public void classifyExperience(String conType, String busId, List<Experience> eduInfo, List<Experience> preWork,
                                   List<Experience> experienceList) {
        // selectExperence is null when no cached experience has this busId, and that null is still
        // added to the chosen list; a conType other than "0", "1" or "2" adds nothing.
        Experience selectExperence = getExperienceByBusId(busId);
        if (conType.equals("0")) {
            eduInfo.add(selectExperence);
        } else if (conType.equals("1")) {
            preWork.add(selectExperence);
        } else if (conType.equals("2")) {
            experienceList.add(selectExperence);
        }
    }

    /**
     * 只保留开始时间不早于页面已有经历最晚开始时间的经历
     *
     * @param expsHandle
     * @param dynStrFromPage 页面传入的经历数据，为空时不过滤
     * @return
     */
    public List<Experience> resumeHandleStartDate(List<Experience> expsHandle, String dynStrFromPage) {
        List<Experience> resumeExpListHandleStartDate = new ArrayList<>(expsHandle.size());
        this.getView().getFormShowParameter();
        // A null dynStrFromPage returns expsHandle itself, unfiltered and uncopied.
        if (dynStrFromPage != null) {
            // 页面经历
            DynamicObjectCollection dynObjColl = (DynamicObjectCollection) SerializationUtils
                    .deSerializeFromBase64(dynStrFromPage);
            List<Experience> pageExpList = new ArrayList<>(dynObjColl.size());
            // The parent's rows are rebuilt into Experience objects the same way as in
            // afterCreateNewData.
            for (DynamicObject resDynObj : dynObjColl) {
                Experience experience = new Experience();
                experience.setStartDateTime(resDynObj.get("constartdate") != null ? DateUtils.getLocalDateStr(resDynObj.getDate("constartdate"), "yyyy.MM") : "");
                experience.setEndDateTime(resDynObj.get("conenddate") != null ? DateUtils.getLocalDateStr(resDynObj.getDate("conenddate"), "yyyy.MM") : "");
                experience.setSinExperience(resDynObj.getString("concontent"));

                experience.setConType(resDynObj.getString("contype"));

                experience.setId("1");
                pageExpList.add(experience);
            }

            // At least one page row is expected. Equal-width yyyy.MM strings compare
            // chronologically as text, and a missing date is an empty string that sorts lowest;
            // e.g. starts "2018.05" and "2020.01" give a maximum of "2020.01".
            String maxPageStartDateTime = pageExpList.get(0).getStartDateTime();
            for (Experience pageExp : pageExpList) {
                if (pageExp.getStartDateTime().compareTo(maxPageStartDateTime) > 0) {
                    maxPageStartDateTime = pageExp.getStartDateTime();
                }
            }

            for (Experience exp : expsHandle) {
                // Experiences that start before the maximum are dropped and an equal start is
                // kept; with a maximum of "2020.01", "2019.12" is dropped and "2020.01" stays.
                if (exp.getStartDateTime().compareTo(maxPageStartDateTime) < 0) {
                    continue;
                }
                resumeExpListHandleStartDate.add(exp);// after the maxStartData add list
            }
        } else {
            resumeExpListHandleStartDate = expsHandle;
        }
        return resumeExpListHandleStartDate;
    }

    /**
     * 将格式是 yyyy.MM 的字符串 生成 日期
     *
     * @param dateStr @yyyy.MM  格式的字符串
     * @return 日期
     */
    private static Date parseExpDate(String dateStr) {
        Date returnDate = null;
        // Blank input returns null without parsing; a parse failure is logged and also returns
        // null, so callers get null for any unusable date.
        String endDateTime = dateStr.trim();
        if (!endDateTime.isEmpty()) {
            try {
                returnDate = DateUtils.parseDate(endDateTime, "yyyy.MM");
            } catch (Exception exception) {
                LOGGER.error("AppEdiResUpdatePlugin personIdObj:", exception);
            }
        }
        return returnDate;
    }

    /**
     * 获取接口请求中经历的详细信息
     *
     * @param busId 经历内码，接口请求中返回的
     * @return 经历数据的接口交互对象
     */
    private Experience getExperienceByBusId(String busId) {
        Experience selectExperence = null;
        // The cached list is deserialized again on every call, so each lookup gets new objects
        // that are not shared with other lookups.
        List<Experience> oldExp = (List<Experience>) SerializationUtils.deSerializeFromBase64(
                this.getPageCache().get("PAG_EEXPERIENCES"));
        for (Experience exp : oldExp) {
            // The first cached entry whose id equals busId is returned; when none matches, the
            // result is null.
            if (exp.getId().equals(busId)) {
                selectExperence = exp;
                break;
            }
        }
        return selectExperence;
    }
}
