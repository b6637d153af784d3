/*
 * Dialog that lists family-member rows and returns the ones the user selects to the parent form.
 * On creation it decodes the parent's rows from the Base64 param_dataflag parameter. It adds
 * members parsed from the JSON in param_fammem unless an existing row already matches them, and it
 * resolves their relation and political-status names to ids through AppEdiRecQueryService. The
 * grid positions of the kept existing rows are stored in SELECT_ROWS so that afterBindData can
 * preselect them. On the determine operation it checks modify permission on the parent view,
 * accepts one to ten selected rows, sorts them and sends them back Base64-encoded under
 * return_dataflag.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

/**
 * @description 更改家庭成员时，见附表数据列表
 */
public final class AppEdiFamUpdatePlugin extends AbstractFormPlugin implements AppEdiFormConstants {

    private static final AppEdiFormService APP_EDI_FORM_SERVICE = (AppEdiFormService) ServiceFactory.getService(AppEdiFormService.class);

    /**
     * Filled in afterCreateNewData with the grid positions of rows copied from the parent's data
     * and read in afterBindData, so afterCreateNewData has to run first. Positions of appended
     * incoming members are never added, so those rows start unselected.
     */
    private List<Integer> SELECT_ROWS = new ArrayList<>(10);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        EntryGrid entryGrid = this.getControl("entryentity");
        // An empty list means nothing is preselected, and this check keeps selectArray[0] from
        // failing on an empty array.
        if (SELECT_ROWS.size() > 0) {
            int[] selectArray = SELECT_ROWS.stream().mapToInt(Integer::valueOf).toArray();
            // The first preselected position is passed as the second argument.
            entryGrid.selectRows(selectArray, selectArray[0]);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String dynStr = (String) formShowParameter.getCustomParam("param_dataflag");
        // Without param_dataflag the method returns at once, so even members passed in
        // param_fammem are not shown.
        if (null == dynStr) {
            return;
        }
        DynamicObjectCollection dynObjColl = (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(dynStr);
        String paramModifyTime = (String) formShowParameter.getCustomParam("param_modifytime");
        String famStr = (String) formShowParameter.getCustomParam("param_fammem");
        // These start as an empty list and empty maps, so a missing or empty param_fammem still
        // lets the later size checks and map lookups run, with the lookups returning null.
        List<FamilyMember> incFamMemberList = new ArrayList<>(16);
        Map<String, Long> relMap = new HashMap<>(16);
        Map<String, Long> polStsMap = new HashMap<>(16);
        if (null != famStr) {
            incFamMemberList = JSON.parseArray(famStr, FamilyMember.class);
            if (incFamMemberList.size() > 0) {
                //得到关系和政治面目名称到数据库id的映射关系，避免后面添加行中，需要一次次查数据库，影响效率；
                AppEdiRecQueryService service = new AppEdiRecQueryService();
                // Empty relation names are filtered out so that only real names are queried.
                List<String> chengWeiList = incFamMemberList.stream().map(FamilyMember::getChengWei).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                if (chengWeiList.size() > 0) {
                    DynamicObject[] relationDys = service.queryRelByName(chengWeiList);
                    if (null != relationDys && relationDys.length > 0) {
                        // The maps are keyed by record name. If the query returns two records with
                        // the same name, Collectors.toMap throws IllegalStateException.
                        relMap = Arrays.stream(relationDys).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
                    }
                }
                List<String> polStsList = incFamMemberList.stream().map(FamilyMember::getZhengZhiMianMao).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                if (polStsList.size() > 0) {
                    DynamicObject[] polStsArray = service.queryPolStsByName(polStsList);
                    polStsMap = Arrays.stream(polStsArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
                }
            }
        }
        // When the parent passed existing rows, the grid is rebuilt from them and the incoming
        // members are merged in. Otherwise the grid is filled only from the incoming members.
        if (dynObjColl.size() > 0) {
            this.getView().getModel().deleteEntryData("entryentity");
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            // The order of addField calls defines the column order, and every Object[] passed to
            // addRow must follow it. Rows built from incoming members supply values only for the
            // first eight columns.
            TableValueSetter vs = new TableValueSetter();
            vs.addField("memtitle");
            vs.addField("memberrel");
            vs.addField("menname");
            vs.addField("membirth");
            vs.addField("mempolitlook");
            vs.addField("mempolstatus");
            vs.addField("memunit");
            vs.addField("fammodtime");
            vs.addField("memtype");
            int index = 0;
            for (DynamicObject dynamicObject : dynObjColl) {
                // A row with both memtitle and menname empty is skipped and index is not advanced,
                // so SELECT_ROWS holds positions in the new grid. For example, parent rows A,
                // blank, B become grid rows 0 and 1, and SELECT_ROWS becomes [0, 1].
                if (ObjectUtils.isEmpty(dynamicObject.get("memtitle")) && ObjectUtils.isEmpty(dynamicObject.get("menname"))) {
                    continue;
                }
                // Reference fields are set by id through the .id paths, and every copied row gets
                // paramModifyTime as its fammodtime regardless of its own value.
                vs.addRow(new Object[]{dynamicObject.get("memtitle"), dynamicObject.getLong("memberrel.id"), dynamicObject.get("menname"), dynamicObject.get("membirth"),
                        dynamicObject.get("mempolitlook"), dynamicObject.getLong("mempolstatus.id"), dynamicObject.get("memunit"), paramModifyTime, dynamicObject.get("memtype")});
                SELECT_ROWS.add(index++);
            }
            
            if (incFamMemberList.size() > 0) {
                for (FamilyMember familyMember : incFamMemberList) {
                    // An incoming member is dropped only if one parent row matches it on all five
                    // values: name, relation name, birth date string, political-status name and
                    // unit. The check runs against the full parent collection, including rows
                    // skipped above.
                    if (dynObjColl.stream().anyMatch(entryRow -> HRStringUtils.equals(familyMember.getXingMing(), entryRow.getString("menname"))
                            && HRStringUtils.equals(familyMember.getChengWei(), entryRow.getString("memberrel.name"))
                            && HRStringUtils.equals(familyMember.getChuShengRiQi(), entryRow.getString("membirth"))
                            && HRStringUtils.equals(familyMember.getZhengZhiMianMao(), entryRow.getString("mempolstatus.name"))
                            && HRStringUtils.equals(familyMember.getGongZuoDanWeiJiZhiWu(), entryRow.getString("memunit")))) {
                        continue;
                    }
                    // The relation and political-status ids come from the maps built earlier. An
                    // id is null when the name is empty or was not found by the query.
                    vs.addRow(new Object[]{familyMember.getChengWei(), HRStringUtils.isEmpty(familyMember.getChengWei()) ? null : relMap.get(familyMember.getChengWei()), familyMember.getXingMing(),
                            familyMember.getChuShengRiQi(), familyMember.getZhengZhiMianMao(), HRStringUtils.isEmpty(familyMember.getZhengZhiMianMao()) ? null : polStsMap.get(familyMember.getZhengZhiMianMao()),
                            familyMember.getGongZuoDanWeiJiZhiWu(), familyMember.getModifytime()});
                }
            }
            model.batchCreateNewEntryRow("entryentity", vs);
            model.endInit();
            this.getView().updateView("entryentity");
        } else {
            //没有已有数据时，直接添加传入的家庭成员
            if (incFamMemberList.size() > 0) {
                this.getView().getModel().deleteEntryData("entryentity");
                // This branch creates one empty row per incoming member and fills it cell by cell
                // by row index. It runs outside beginInit and endInit, and it sets no memtype.
                this.getView().getModel().batchCreateNewEntryRow("entryentity", incFamMemberList.size());
                for (int num = 0; num < incFamMemberList.size(); num++) {
                    this.getView().getModel().setValue("memtitle", incFamMemberList.get(num).getChengWei(), num);
                    // When the member's relation name is null, HashMap.get returns null, so the
                    // field is left empty.
                    this.getView().getModel().setValue("memberrel", relMap.get(incFamMemberList.get(num).getChengWei()), num);
                    this.getView().getModel().setValue("menname", incFamMemberList.get(num).getXingMing(), num);
                    this.getView().getModel().setValue("membirth", incFamMemberList.get(num).getChuShengRiQi(), num);
                    this.getView().getModel().setValue("mempolitlook", incFamMemberList.get(num).getZhengZhiMianMao(), num);
                    this.getView().getModel().setValue("mempolstatus", polStsMap.get(incFamMemberList.get(num).getZhengZhiMianMao()), num);
                    this.getView().getModel().setValue("memunit", incFamMemberList.get(num).getGongZuoDanWeiJiZhiWu(), num);
                    this.getView().getModel().setValue("fammodtime", incFamMemberList.get(num).getModifytime(), num);
                }
            }
        }
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("determine".equals(operateKey)) {
            // The permission is checked against the parent view. A non-empty message stops the
            // operation before the selection is read.
            String errorMsg = APP_EDI_FORM_SERVICE.checkPermission("modify", this.getView().getParentView());
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
                return;
            }
            this.getView().getModel();
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // The selection must hold one to ten rows. For example, eleven selected rows only
            // produce the tip, and nothing is returned.
            if (selectRows.length > 10) {
                this.getView().showTipNotification(ResManager.loadKDString("最多支持10条数据。", "AppEdiFamUpdatePlugin_0", "sihc-soebs-formplugin"));
                return;
            }
            DynamicObjectCollection conDynObjColl = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            List<DynamicObject> dynObjList = new ArrayList<>(conDynObjColl.size());
            if (selectRows.length > 0) {
                for (int selectRow : selectRows) {
                    // The selected grid indexes are used directly as positions in the entry
                    // collection.
                    dynObjList.add(conDynObjColl.get(selectRow));
                }
                Map<String, String> map = new HashMap<>(1);
                AppEdiFormDomainService appEdiFormDomainService = new AppEdiFormDomainService();
                //按称谓顺序排序
                dynObjList.sort(Comparator.comparingInt(dynObj -> appEdiFormDomainService.getMemtitleIndex(dynObj.getLong("memberrel.id"))));
                // The selected rows are serialized in the same Base64 form this dialog reads from
                // param_dataflag.
                map.put("return_dataflag", SerializationUtils.serializeToBase64(dynObjList));
                this.getView().returnDataToParent(map);
                this.getView().close();
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。", "AppEdiResUpdatePlugin_0", "sihc-soebs-formplugin"));
            }
        }
    }

}
