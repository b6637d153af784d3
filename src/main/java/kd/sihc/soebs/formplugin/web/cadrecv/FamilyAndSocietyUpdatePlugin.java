/*
 * Lets the user review family-member or social-relation rows for a résumé and send the chosen ones
 * back to the opening form. The type parameter picks the mode: "0" works on family members plus a
 * spouse, and "1" works on social relations. preOpenForm sets the caption for mode "1".
 * beforeBindData rebuilds the shared grid from serialized entries passed through
 * CadreCVDataHelperService and records rows to preselect in SELECT_ROWS. afterBindData applies the
 * selection, headers, mask and tip text, and the save operation returns the picked rows.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDataHelperService;

/**
 * 家庭成员及社会关系情况维护
 */
public final class FamilyAndSocietyUpdatePlugin extends HRDynamicFormBasePlugin {

    /**
     * Day-level birthday mask, used only when resumeviewconf is "0".
     */
    private static final String DATE_FORMAT_YMD_1999 = "yyyy年M月d日";
    /**
     * Indexes of rows to preselect, written by beforeBindData and consumed by afterBindData.
     */
    private List<Integer> SELECT_ROWS = new ArrayList<>(10);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        String type = (String) formShowParameter.getCustomParam("type");
        // Only social-relation mode gets a caption here; resumeviewconf "0" and "1" choose between
        // two titles, and any other value keeps the form's own caption.
        if (HRStringUtils.equals("1", type)) {
            String config = (String) args.getFormShowParameter().getCustomParam("resumeviewconf");
            if (HRStringUtils.equals("0", config)) {
                String caption = ResManager.loadKDString("国内外主要社会关系情况维护",
                        "FamilyAndSocietyUpdatePlugin_0",
                        "sihc-soebs-formplugin", new Object[0]);
                formShowParameter.setCaption(caption);
            } else if (HRStringUtils.equals("1", config)) {
                String caption = ResManager.loadKDString("重要社会关系情况更新",
                        "FamilyAndSocietyUpdatePlugin_6",
                        "sihc-soebs-formplugin", new Object[0]);
                formShowParameter.setCaption(caption);
            }

        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String type = (String) parameter.getCustomParam("type");
        // The caller's modification time is passed through to the helper in both modes.
        String modifytimeCV = (String) parameter.getCustomParam("modifytime");
        if (HRStringUtils.equals("0", type)) {
            String familyInfo = (String) parameter.getCustomParam("othmementry");
            Long cadreFileId = (Long) parameter.getCustomParam("cadrefileid");
            Map<String, Object> spouse = (Map<String, Object>) parameter.getCustomParam("spouse");
            // Family mode needs the serialized member entries, a nonzero cadre file id and the
            // spouse map; without them the grid is left as bound.
            if (familyInfo == null || cadreFileId == 0L || spouse == null) {
                return;
            }
            // othmementry holds a Base64-serialized DynamicObjectCollection from the caller.
            DynamicObjectCollection familyEntry =
                    (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(familyInfo);
            // The spouse map, member rows, type, cadre file id and modification time go to the
            // helper; each returned map fills one grid row.
            List<Map<String, Object>> familyList
                    = CadreCVDataHelperService.cadreFamilyInfoDataCV(spouse, familyEntry, type, cadreFileId, modifytimeCV);

            // An empty result leaves the grid untouched and nothing preselected.
            if (familyList.size() == 0) {
                return;
            }
            //获取数据模型
            IDataModel model = this.getView().getModel();
            //获取值前清空单据体的所有行
            model.deleteEntryData("entryentity");
            // The grid is emptied and then given exactly one new row per map, so the loop index
            // addresses the matching row.
            model.batchCreateNewEntryRow("entryentity", familyList.size());
            for (int index = 0; index < familyList.size(); index++) {
                Map<String, Object> socialMap = familyList.get(index);
                model.setValue("omrelationship", socialMap.get("omrelationship"), index);
                model.setValue("omfullname", socialMap.get("omfullname"), index);
                model.setValue("ombirthday", socialMap.get("ombirthday"), index);
                model.setValue("ompoliticalstatus", socialMap.get("ompoliticalstatus"), index);
                model.setValue("omworkunitposition", socialMap.get("omworkunitposition"), index);
                // An empty data source defaults to "1"; the map's modifytime feeds the fammodtime
                // column.
                model.setValue("familydatasource", HRObjectUtils.isEmpty(socialMap.get("familydatasource")) ? "1" : socialMap.get("familydatasource"), index);
                model.setValue("fammodtime", socialMap.get("modifytime"), index);
                // datamark is compared as text, so a numeric 1 and the string "1" both mark the
                // row for preselection; a missing key becomes "null" and does not.
                if (HRStringUtils.equals("1", String.valueOf(socialMap.get("datamark")))) {
                    SELECT_ROWS.add(index);
                }
            }
        } else if (HRStringUtils.equals("1", type)) {
            // Social mode reads socialrelentry instead and passes no spouse to the helper.
            String socialInfo = (String) parameter.getCustomParam("socialrelentry");
            Long cadreFileId = (Long) parameter.getCustomParam("cadrefileid");
            // Here only the serialized entries and a nonzero cadre file id are required.
            if (socialInfo == null || cadreFileId == 0L) {
                return;
            }
            DynamicObjectCollection socialEntry =
                    (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(socialInfo);
            List<Map<String, Object>> socialList
                    = CadreCVDataHelperService.cadreFamilyInfoDataCV(null, socialEntry, type, cadreFileId, modifytimeCV);
            if (socialList.size() == 0) {
                return;
            }
            //获取数据模型
            IDataModel model = this.getView().getModel();
            //获取值前清空单据体的所有行
            model.deleteEntryData("entryentity");
            model.batchCreateNewEntryRow("entryentity", socialList.size());
            for (int index = 0; index < socialList.size(); index++) {
                Map<String, Object> socialMap = socialList.get(index);
                // The returned maps use sr* keys and societydatasource, which are copied into the
                // same om* and familydatasource columns the family mode uses, so one grid serves
                // both modes.
                model.setValue("omrelationship", socialMap.get("srrelationship"), index);
                model.setValue("omfullname", socialMap.get("srfullname"), index);
                model.setValue("ombirthday", socialMap.get("srbirthday"), index);
                model.setValue("ompoliticalstatus", socialMap.get("srpoliticalstatus"), index);
                model.setValue("omworkunitposition", socialMap.get("srworkunitposition"), index);
                model.setValue("familydatasource", HRObjectUtils.isEmpty(socialMap.get("societydatasource")) ? "1" : socialMap.get("societydatasource"), index);
                model.setValue("fammodtime", socialMap.get("modifytime"), index);
                if (HRStringUtils.equals("1", String.valueOf(socialMap.get("datamark")))) {
                    SELECT_ROWS.add(index);
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        EntryGrid entryGrid = this.getControl("entryentity");
        Label label = (Label) this.getView().getControl("labeltips");
        if (SELECT_ROWS.size() > 0) {
            int[] selectArray = SELECT_ROWS.stream().mapToInt(Integer::valueOf).toArray();
            // Preselects the recorded rows and focuses the first of them.
            entryGrid.selectRows(selectArray, selectArray[0]);
        }
        String config = (String) this.getView().getFormShowParameter().getCustomParam("resumeviewconf");
        // With resumeviewconf "0" the birthday column shows year, month and day, and the
        // relationship and work-unit columns get the headers 关系 and 工作单位及职务.
        if (HRStringUtils.equals("0", config)) {
            //设置出生日期列的显示格式及列标题
            IClientViewProxy view = this.getView().getService(IClientViewProxy.class);
            view.invokeControlMethod("entryentity", "setColEditorProp",
                    new Object[]{"ombirthday", "mask", DATE_FORMAT_YMD_1999});
            entryGrid.setColumnProperty("omrelationship", "header",
                    new LocaleString(ResManager.loadKDString("关系", "FamilyAndSocietyUpdatePlugin_7",
                            "sihc-soebs-formplugin", new Object[0])));
            entryGrid.setColumnProperty("omworkunitposition", "header",
                    new LocaleString(ResManager.loadKDString("工作单位及职务", "FamilyAndSocietyUpdatePlugin_8",
                            "sihc-soebs-formplugin", new Object[0])));

        }
        String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
        // The tip label is filled only in social-relation mode; for config "0" or "1" it names the
        // section that the confirmed data will update.
        if (HRStringUtils.equals("1", type)) {
            if (HRStringUtils.equals("0", config)) {
                label.setText(ResManager.loadKDString(
                        "确定后，已选择数据将更新当前页面的“国内外主要社会关系情况”。",
                        "FamilyAndSocietyUpdatePlugin_10",
                        "sihc-soebs-formplugin", new Object[0]));
            } else if (HRStringUtils.equals("1", config)) {
                label.setText(ResManager.loadKDString(
                        "确定后，已选择数据将更新当前页面的“重要社会关系情况”。",
                        "FamilyAndSocietyUpdatePlugin_11",
                        "sihc-soebs-formplugin", new Object[0]));
            }

        }


    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals("save", operateKey)) {
            EntryGrid entryGrid = this.getControl("entryentity");
            // Saving with no selected rows shows a tip and keeps the form open.
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择要执行的数据。", "FamilyAndSocietyUpdatePlugin_1",
                                "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
            List<DynamicObject> selectList = new ArrayList<>(selectRows.length);
            if (HRStringUtils.equals("0", type)) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                String spouseName = ResManager.loadKDString("配偶", "FamilyAndSocietyUpdatePlugin_2",
                        "sihc-soebs-formplugin", new Object[0]);
                String wifeName = ResManager.loadKDString("妻子", "FamilyAndSocietyUpdatePlugin_3",
                        "sihc-soebs-formplugin", new Object[0]);
                String husbandName = ResManager.loadKDString("丈夫", "FamilyAndSocietyUpdatePlugin_4",
                        "sihc-soebs-formplugin", new Object[0]);
                // A row counts as a spouse when its relationship text exactly equals one of these
                // three strings loaded through ResManager.
                List<String> spouseList = Arrays.asList(spouseName, wifeName, husbandName);
                List<DynamicObject> spouseDyList = new ArrayList<>(10);
                // Selected rows are split into spouse rows and the rest. For example, selecting
                // rows with relationships 妻子, 儿子 and 母亲 yields one spouse row and an othmementry
                // list holding the other two.
                for (int selectRow : selectRows) {
                    DynamicObject selectDy = entryEntity.get(selectRow);
                    if (spouseList.contains(selectDy.getString("omrelationship"))) {
                        spouseDyList.add(selectDy);
                    } else {
                        selectList.add(selectDy);
                    }
                }
                // Picking two spouse rows, such as 配偶 and 丈夫, stops here with a tip, and the form
                // stays open.
                if (spouseDyList.size() > 1) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("只能选择一条配偶数据。", "FamilyAndSocietyUpdatePlugin_5",
                                    "sihc-soebs-formplugin", new Object[0]));
                    return;
                }
                // The map always carries othmementry, which is empty if only a spouse was picked,
                // and carries spouse only when exactly one spouse row was selected.
                Map<String, Object> returnMap = new HashMap<>(2);
                if (spouseDyList.size() == 1) {
                    returnMap.put("spouse", spouseDyList.get(0));
                }
                returnMap.put("othmementry", selectList);
                this.getView().returnDataToParent(returnMap);
                this.getView().close();
            } else if (HRStringUtils.equals("1", type)) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                for (int selectRow : selectRows) {
                    selectList.add(entryEntity.get(selectRow));
                }
                // Social-relation mode returns the plain list of selected rows without any spouse
                // check.
                this.getView().returnDataToParent(selectList);
                this.getView().close();
            }
        }
    }
}
