/*
 * Dialog that rebuilds a work-experience entry grid from data passed by the opening page and
 * returns the rows the user selects. beforeBindData deserializes the passed collection, merges it
 * with the cadre file id through CadreCVDataHelperService, sorts it and fills "entryentity". While
 * filling, it records rows flagged datamark "1" in SELECT_ROWS. afterBindData, which must come
 * after, selects those rows and, when resumeviewconf is "0", switches both date columns to a
 * year-month mask and renames a column header. Saving requires at least one selected row, sends
 * those rows to the parent and closes the dialog.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDataHelperService;

/**
 * @Description:  工作经历更新FormPlugin
 */
public final class WorkExUpdateEditPlugin extends HRDynamicFormBasePlugin {

    /**
     * Year-month mask with no month padding, so March 2020 displays as 2020年3月.
     */
    private static final String DATE_MASK_YM_1999 = "yyyy年M月";

    /**
     * 默认选中行
     */
    private List<Integer> SELECT_ROWS = new ArrayList<>(10);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //根据传入的工作经历填充分录
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The opener supplies both the cadre file id and a Base64-serialized entry collection as
        // custom params.
        Long cadreFileId = (Long)formShowParameter.getCustomParam("cadrefileid");
        //序列化的工作经历分录
        String workExperience = (String)formShowParameter.getCustomParam("workexpentry");
        // The grid is rebuilt only when serialized rows were passed and the file id is not zero;
        // otherwise the bound data stays and nothing is preselected.
        if (workExperience != null && cadreFileId != 0L) {
            //反序列化工作经历分录
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(workExperience);
            //更新员工工作经历
            List<Map<String, Object>> workExperienceList = CadreCVDataHelperService.cadreEmpposorgrelDataCV(dynamicObjectCollection,cadreFileId);
            // An empty merged list also leaves the grid untouched.
            if (workExperienceList.size() == 0) {
                return;
            }
            //日期为空的放到最后
            List<Map<String, Object>> startDateEmptyList = workExperienceList.stream().filter(item -> HRObjectUtils.isEmpty(item.get("startdate"))).collect(Collectors.toList());
            // Sorting on the "yyyy.MM" string is chronological because year and zero-padded month
            // compare lexically, e.g. "2019.11" before "2020.03". Entries in the same month keep
            // their relative order, and a null formatted value would sort first.
            workExperienceList = workExperienceList.stream().filter(item -> !HRObjectUtils.isEmpty(item.get("startdate"))).sorted(Comparator.comparing(x -> HRDateTimeUtils.format(x.get("startdate"), "yyyy.MM"),
                Comparator.nullsFirst(Comparator.naturalOrder()))).collect(Collectors.toList());
            // Undated entries are appended in their original order.
            workExperienceList.addAll(startDateEmptyList);
            IDataModel model = this.getView().getModel();
            // Clearing the rows and then creating exactly one row per entry makes grid row i match
            // list index i in the loop.
            model.deleteEntryData("entryentity");
            model.batchCreateNewEntryRow("entryentity", workExperienceList.size());
            for (int index = 0; index < workExperienceList.size(); index++) {
                Map<String, Object> workInfoMap = workExperienceList.get(index);
                //日期从map获取
                //开始日期
                model.setValue("startdate", workInfoMap.get("startdate"), index);
                //结束日期
                model.setValue("enddate", workInfoMap.get("enddate"), index);

                model.setValue("whitherto", workInfoMap.get("whitherto"), index);
                model.setValue("wworkunitposition", workInfoMap.get("wworkunitposition"), index);
                model.setValue("wcertifier", workInfoMap.get("wcertifier"), index);
                // 无数据兼容
                model.setValue("workdatasource", HRObjectUtils.isEmpty(workInfoMap.get("workdatasource")) ? "1" : workInfoMap.get("workdatasource"), index);
                model.setValue("worktype", workInfoMap.get("worktype"), index);
                // String.valueOf turns a null datamark into "null", so only a real "1" marks the
                // row for preselection.
                if(HRStringUtils.equals("1",String.valueOf(workInfoMap.get("datamark")))){
                    SELECT_ROWS.add(index);
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        EntryGrid entryGrid = this.getControl("entryentity");
        if(SELECT_ROWS.size() > 0){
            // The first recorded row also becomes the focused row.
            int[] selectArray = SELECT_ROWS.stream().mapToInt(Integer::valueOf).toArray();
            entryGrid.selectRows(selectArray, selectArray[0]);
        }
        // 简历展示配置参数
        String config = (String) this.getView().getFormShowParameter().getCustomParam("resumeviewconf");
        // Only the exact value "0" changes the grid; null or any other value keeps the default
        // masks and header.
        if (HRStringUtils.equals("0", config)){
            IClientViewProxy view = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
            view.invokeControlMethod("entryentity", "setColEditorProp", new Object[]{"startdate","mask", DATE_MASK_YM_1999});
            view.invokeControlMethod("entryentity", "setColEditorProp", new Object[]{"enddate","mask", DATE_MASK_YM_1999});
            // The column header is replaced with the localized "单位及职务" text.
            entryGrid.setColumnProperty("wworkunitposition", "header", new LocaleString
		    (
			 ResManager.loadKDString("单位及职务", "WorkExUpdateEditPlugin_1",
			     "sihc-soebs-formplugin", new Object[0])
		    ));

        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals("save", operateKey)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // Without a selection the user gets a tip and the dialog stays open.
            if(selectRows == null || selectRows.length == 0){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "WorkExUpdateEditPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            // Selected rows are collected from the model in the order the grid reports them, and
            // the parent receives them as a List of DynamicObject.
            List<DynamicObject> selectList = new ArrayList<>(selectRows.length);
            DynamicObjectCollection  entryEntity = this.getModel().getEntryEntity("entryentity");
            for (int selectRow : selectRows) {
                selectList.add(entryEntity.get(selectRow));
            }
            //返回父页面
            this.getView().returnDataToParent(selectList);
            // The dialog closes only after the data has been handed to the parent.
            this.getView().close();
        }
    }
}
