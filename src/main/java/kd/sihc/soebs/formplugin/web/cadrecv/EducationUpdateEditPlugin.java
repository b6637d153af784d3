/*
 * Fills an education-history grid for a résumé editor from parameters passed by the opening form,
 * lets the user pick rows, and hands the picked rows back. beforeBindData merges the passed JSON
 * experiences with data looked up for the employee, writes one grid row per result and records
 * which rows to preselect in SELECT_ROWS. afterBindData then selects those rows and, depending on
 * configuration, switches the date masks. Saving returns the selected rows to the parent and
 * closes the form.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataUpdateService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * 干部简历：教育经历维护 普通表单，
 */
public final class EducationUpdateEditPlugin extends HRDynamicFormBasePlugin {

    /**
     * Display mask for year and month, applied to both date columns only when resumeviewconf is
     * "0".
     */
    private static final String DATE_MASK_YM_1999 = "yyyy年M月";
    /**
     * Row indexes written in beforeBindData and read in afterBindData, so binding must run in that
     * order for the preselection to appear.
     */
    private List<Integer> SELECT_ROWS = new ArrayList<>(10);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String experienceStr = (String) this.getView().getFormShowParameter().getCustomParam("eduexpentry");
        List<Experience> experienceList = new ArrayList<>(10);
        // An empty or missing eduexpentry leaves the list empty rather than null before the merge.
        if (HRStringUtils.isNotEmpty(experienceStr)) {
            experienceList = JSON.parseArray(experienceStr, Experience.class);
        }
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        List<String> educationWordList = (List<String>) this.getView().getFormShowParameter().getCustomParam("educationWord");
        List<Experience> educationList
                = CadreCVDataUpdateService.getEducationInfo(experienceList, employeeId, educationWordList);
        // With no merged rows the grid keeps whatever it had and nothing is preselected.
        if (educationList == null || educationList.size() == 0) {
            return;
        }
        //获取数据模型
        IDataModel model = this.getView().getModel();
        //获取值前清空单据体的所有行
        model.deleteEntryData("entryentity");
        // Rows are created in bulk right after clearing, so the row index equals the list index
        // when values are set below.
        model.batchCreateNewEntryRow("entryentity", educationList.size());
        for (int index = 0; index < educationList.size(); index++) {
            Experience experience = educationList.get(index);
            // Dates arrive as text such as "2010.09" and are parsed with the yyyy.MM pattern; a
            // blank end date stays null.
            model.setValue("admissiondate", DateUtils.parseDate(experience.getStartDateTime(), "yyyy.MM"), index);
            model.setValue("gradutiondate", HRStringUtils.isEmpty(experience.getEndDateTime()) ? null : DateUtils.parseDate(experience.getEndDateTime(), "yyyy.MM"), index);
            model.setValue("ehitherto", HRStringUtils.equals("1", experience.getUpToNow()), index);
            model.setValue("collegedeptmajor", experience.getSinExperience(), index);
            // A blank data source defaults to "1"; ehitherto is true only when upToNow is exactly
            // "1".
            model.setValue("edudatasource", HRStringUtils.isEmpty(experience.getDataSource()) ? "1" : experience.getDataSource(), index);
            model.setValue("gradution", experience.getGraduation(), index);
            model.setValue("ecertifier", experience.getCertifier(), index);
            // Experiences whose id is "1" become preselected rows.
            if (HRStringUtils.equals("1", experience.getId())) {
                SELECT_ROWS.add(index);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (SELECT_ROWS.size() > 0) {
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectArray = SELECT_ROWS.stream().mapToInt(Integer::valueOf).toArray();
            // The first recorded index also becomes the focused row.
            entryGrid.selectRows(selectArray, selectArray[0]);
        }
        String config = (String) this.getView().getFormShowParameter().getCustomParam("resumeviewconf");
        if (HRStringUtils.equals("0", config)) {
            //设置日期列的显示格式
            IClientViewProxy view = this.getView().getService(IClientViewProxy.class);
            view.invokeControlMethod("entryentity", "setColEditorProp",
                    new Object[]{"admissiondate", "mask", DATE_MASK_YM_1999});
            view.invokeControlMethod("entryentity", "setColEditorProp",
                    new Object[]{"gradutiondate", "mask", DATE_MASK_YM_1999});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals("save", operateKey)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            // Only rows the user has selected are returned; with none selected, a tip is shown and
            // the form stays open.
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择要执行的数据。", "EducationUpdateEditPlugin_0",
                                "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            List<DynamicObject> selectList = new ArrayList<>(selectRows.length);
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            for (int selectRow : selectRows) {
                selectList.add(entryEntity.get(selectRow));
            }
            // The parent receives a list of the selected row objects, in the order getSelectRows
            // reports them.
            this.getView().returnDataToParent(selectList);
            this.getView().close();
        }
    }
}
