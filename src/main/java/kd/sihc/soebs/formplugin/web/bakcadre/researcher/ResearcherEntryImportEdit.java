/*
 * Customizes a multi-entry Excel import that fills the rserentity entry with researcher rows. It
 * rebuilds the entry's template columns so that only employee number and start date are required.
 * Before validation it stores the user's report organization and app id in a distributed cache and
 * installs PermissionValidator. Before back-fill it resolves each row's employee, drops unusable,
 * already-present and duplicate rows, and has ResearcherDomainService create a researcher for the
 * kept row. After back-fill it saves the entry's researcher ids in the page cache and deletes the
 * two cache keys, which are removed only there.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hies.common.dto.KeyValue;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterParseBillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.bakcadre.researcher.validator.PermissionValidator;

public class ResearcherEntryImportEdit extends HRDataBaseEdit implements HREntryImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(ResearcherEntryImportEdit.class);

    /**
     * Used in groupImportData to find an employee by employee number as of a start date. It is
     * fetched once from ServiceFactory and shared by every instance.
     */
    private static final HRCSEmployeeDomainService service = (HRCSEmployeeDomainService) ServiceFactory
            .getService(HRCSEmployeeDomainService.class);

    /**
     * Used in initData to create a researcher from an employee's imported rows and to read that
     * researcher's recommendation status.
     */
    private static final ResearcherDomainService researcherDomainService = (ResearcherDomainService) ServiceFactory
            .getService(ResearcherDomainService.class);

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        //必录性重新设置
        LinkedHashMap<String, List<KeyValue>> headerWriterFormats = args.getHeaderWriterFormats();
        // The existing column list for the entry is emptied in place and then replaced under the
        // same key, so none of the default columns or their required flags survive.
        List<KeyValue> rserEntity = headerWriterFormats.get("rserentity");
        if (CollectionUtils.isNotEmpty(rserEntity)) {
            Iterator<KeyValue> iterator = rserEntity.iterator();
            while (iterator.hasNext()) {
                KeyValue next = iterator.next();
                iterator.remove();
            }
        }
        // Two shared format objects, one marking a column as required and one as optional. Every
        // KeyValue below points to one of them.
        FieldHeaderWriterFormat fieldHeaderWriterFormat = new FieldHeaderWriterFormat();
        fieldHeaderWriterFormat.setMustInput(true);
        FieldHeaderWriterFormat notMustInputFormat = new FieldHeaderWriterFormat();
        notMustInputFormat.setMustInput(false);

        List<KeyValue> keyValues = new ArrayList<>(10);
        // The last KeyValue argument is the column position, 0 through 30 in this list. Only
        // empnumber and startdate are required, and their titles carry a leading asterisk; these
        // are the two values groupImportData needs to find the employee.
        KeyValue keyValue = new KeyValue("empnumber", ResManager.loadKDString("*工号", "ResearcherEntryImportEdit_0", "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 0);
        KeyValue keyValue2 = new KeyValue("startdate", ResManager.loadKDString("*入职日期", "ResearcherEntryImportEdit_1", "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 1);
        keyValues.add(keyValue);
        keyValues.add(keyValue2);
        keyValues.add(new KeyValue("traintarget", ResManager.loadKDString("培养目标", "ResearcherEntryImportEdit_2", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 2));
        keyValues.add(new KeyValue("trainmeasure", ResManager.loadKDString("培养方式", "ResearcherEntryImportEdit_3", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 3));
        keyValues.add(new KeyValue("traindesc", ResManager.loadKDString("备注", "ResearcherEntryImportEdit_4", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 4));
        keyValues.add(new KeyValue("recomorgtype", ResManager.loadKDString("推荐单位类型", "ResearcherEntryImportEdit_5", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 5));
        keyValues.add(new KeyValue("recomorg", ResManager.loadKDString("推荐单位（系统内）", "ResearcherEntryImportEdit_6", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 6));
        keyValues.add(new KeyValue("recomorgtext", ResManager.loadKDString("推荐单位（系统外）", "ResearcherEntryImportEdit_7", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 7));
        keyValues.add(new KeyValue("recomer", ResManager.loadKDString("推荐人（系统内）", "ResearcherEntryImportEdit_8", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 8));
        keyValues.add(new KeyValue("recomerout", ResManager.loadKDString("推荐人（系统外）", "ResearcherEntryImportEdit_9", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 9));
        keyValues.add(new KeyValue("recomeva", ResManager.loadKDString("推荐原因", "ResearcherEntryImportEdit_10", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 10));
        keyValues.add(new KeyValue("recomdate", ResManager.loadKDString("推荐日期", "ResearcherEntryImportEdit_11", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 11));
        keyValues.add(new KeyValue("appdate", ResManager.loadKDString("申请日期", "ResearcherEntryImportEdit_12", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 12));
        keyValues.add(new KeyValue("remeetsubjcet", ResManager.loadKDString("会议主题", "ResearcherEntryImportEdit_13", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 13));
        keyValues.add(new KeyValue("remeettime", ResManager.loadKDString("会议日期", "ResearcherEntryImportEdit_14", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 14));
        keyValues.add(new KeyValue("remeetlocation", ResManager.loadKDString("会议地点", "ResearcherEntryImportEdit_15", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 15));
        keyValues.add(new KeyValue("remeetconclusion", ResManager.loadKDString("会议结论", "ResearcherEntryImportEdit_16", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 16));
        keyValues.add(new KeyValue("remeetillustrate", ResManager.loadKDString("会议情况说明", "ResearcherEntryImportEdit_17", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 17));
        keyValues.add(new KeyValue("talkdate", ResManager.loadKDString("谈话日期", "ResearcherEntryImportEdit_18", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 18));
        keyValues.add(new KeyValue("talklocation", ResManager.loadKDString("谈话地点", "ResearcherEntryImportEdit_19", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 19));
        keyValues.add(new KeyValue("talkopinion", ResManager.loadKDString("谈话结论", "ResearcherEntryImportEdit_20", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 20));
        keyValues.add(new KeyValue("talkillustrate", ResManager.loadKDString("谈话情况说明", "ResearcherEntryImportEdit_21", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 21));
        keyValues.add(new KeyValue("reviewdate", ResManager.loadKDString("核查日期", "ResearcherEntryImportEdit_22", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 22));
        keyValues.add(new KeyValue("reviwer", ResManager.loadKDString("核查人", "ResearcherEntryImportEdit_23", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 23));
        keyValues.add(new KeyValue("reviewopinion", ResManager.loadKDString("结论性意见", "ResearcherEntryImportEdit_24", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 24));
        keyValues.add(new KeyValue("reviewillustrate", ResManager.loadKDString("核查情况说明", "ResearcherEntryImportEdit_25", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 25));
        keyValues.add(new KeyValue("groupleader", ResManager.loadKDString("调研组组长", "ResearcherEntryImportEdit_26", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 26));
        keyValues.add(new KeyValue("groupmember", ResManager.loadKDString("调研组成员", "ResearcherEntryImportEdit_27", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 27));
        keyValues.add(new KeyValue("researchresult", ResManager.loadKDString("调研结论", "ResearcherEntryImportEdit_28", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 28));
        keyValues.add(new KeyValue("groupopinion", ResManager.loadKDString("调研组意见", "ResearcherEntryImportEdit_29", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 29));
        keyValues.add(new KeyValue("rereportdesc", ResManager.loadKDString("备注", "ResearcherEntryImportEdit_30", "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat}, 30));
        // Putting the new list under rserentity makes these 31 columns the header written for the
        // entry.
        headerWriterFormats.put("rserentity", keyValues);
    }

    /**
     * The empty overrides below satisfy HREntryImportPlugin; this import adds nothing at these
     * stages.
     */
    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {

    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {

    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {

    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {

    }

    @Override
    public void afterParseBillData(AfterParseBillDataEventArgs args) {

    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {

    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // The user id is appended to both cache keys, so two users importing at the same time
        // write separate entries.
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject org = (DynamicObject)args.getDataModel().getValue("org");
        org.getLong("id");
        // Values in the distributed cache can be read by user-id key outside this form's page.
        // Both entries are removed again in afterBackFillData.
        DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache();

        //当前组织
        distributeSessionlessCache.put("REPORT_ORG_" + currUserId,
                args.getDataModel().getDataEntity().getString("reportorg.id"));
        //当前应用id
        distributeSessionlessCache.put("CURRENT_APPID_" + currUserId,
                args.getFormView().getFormShowParameter().getAppId());
        // Installs PermissionValidator as the import's custom validation step.
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR,new PermissionValidator());
    }

    @Override
    public void afterValidate(AfterValidateEventArgs args) {

    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        List<EntryImptBillData> rowDatas = args.getRowData();
        // Collects the employee ids of researchers already on the form's entry. groupImportData
        // drops imported rows for these employees, so an import never adds a second row for them.
        DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("rserentity");
        // Starts as an empty list so that initResearcherInfo always receives a non-null list, even
        // when the entry has no rows.
        List<Long> collect = Lists.newArrayListWithCapacity(0);
        if (!HRObjectUtils.isEmpty(entryEntity) && !entryEntity.isEmpty()) {
            // Entry rows with no researcher, or whose researcher lacks the employee property, are
            // skipped rather than read.
            collect = entryEntity.stream().map(entry -> entry.getDynamicObject("researcher"))
                    .filter(reseacher -> !HRObjectUtils.isEmpty(reseacher) && reseacher.containsProperty("employee"))
                    .map(reseacher -> reseacher.getLong("employee.id"))
                    .collect(Collectors.toList());
        }
        initResearcherInfo(rowDatas, collect, args);
    }

    /**
     * Reduces the import to one row per new employee and fills that row's researcher fields. For
     * example, rows seq 1 (employee 001), seq 2 (002) and seq 3 (001) group as {001: [1, 3], 002:
     * [2]}. Rows 1 and 2 are kept and row 3 is removed.
     */
    private void initResearcherInfo(List<EntryImptBillData> rowDatas, List<Long> rsrEntity, BeforeBackFillDataEventArgs args) {
        Iterator<EntryImptBillData> importBillDataIterator = rowDatas.iterator();
        Map<Long, List<EntryImptBillData>> groupImportBillDataMap = new HashMap<>(rowDatas.size());
        // The iterator runs over rowDatas itself, so rows rejected while grouping are removed from
        // the import immediately.
        groupImportData(importBillDataIterator, groupImportBillDataMap, rsrEntity);

        List<EntryImptBillData> waitDeleteImportData = new ArrayList<>(rowDatas.size());
        // Each group keeps only its first row. Every later row in the group is added to
        // waitDeleteImportData.
        groupImportBillDataMap.forEach((employId, importList) -> initData(employId, importList, waitDeleteImportData, args));

        // Rows are deleted by matching seq. If two rows share a seq, the merge function keeps the
        // first, which avoids the IllegalStateException that Collectors.toMap throws on duplicate
        // keys.
        Map<Integer, EntryImptBillData> waitDeleteMap = waitDeleteImportData.stream()
                .collect(Collectors.toMap(EntryImptBillData::getSeq, importBillData -> importBillData, (V1, V2) -> V1));
        // Because removal matches by seq, the surviving rows stay in their input order, whatever
        // order the HashMap groups were processed in.
        rowDatas.removeIf(importBillData -> waitDeleteMap.containsKey(importBillData.getSeq()));
    }

    /**
     * Handles one employee group: it creates the researcher from every row's rserentity JSON,
     * writes the result onto the first row's JSON, and queues the remaining rows for deletion.
     */
    private void initData(Long employeeId, List<EntryImptBillData> importBillDataList, List<EntryImptBillData> waitDeleteImportData, BeforeBackFillDataEventArgs args) {
        List<JSONObject> jsonObjectList = importBillDataList
                .stream()
                .map(data -> data.getData().getJSONObject("rserentity"))
                .collect(Collectors.toList());
        // The whole group's JSON is passed together with the form's data entity. A null result
        // leaves the first row without a researcher value, and only a log line is written.
        Object researcherObj = researcherDomainService.createResearcherByEmployeeId(employeeId, jsonObjectList, args.getFormView().getModel().getDataEntity());
        if (researcherObj != null) {
            String bakRecommendInfo = researcherDomainService.getRecommendResult((DynamicObject) researcherObj);
            JSONObject jsonObject = new JSONObject();
            // Builds the value for the researcher reference field from number, name and id, with
            // $bdSplit set to ##. It is put on the JSON taken from the first row, the row that is
            // kept.
            jsonObject.put("number", ((DynamicObject) researcherObj).getString("number"));
            jsonObject.put("$bdSplit", "##");
            jsonObject.put("name", ((DynamicObject) researcherObj).getString("name"));
            jsonObject.put("id", ((DynamicObject) researcherObj).getLong("id"));
            jsonObjectList.get(0).put("researcher", jsonObject);
            // bakrecominfo gets the localized "entered" text only when getRecommendResult returns
            // exactly "1". Any other value, including null, gives "not entered".
            jsonObjectList.get(0).put("bakrecominfo", "1".equals(bakRecommendInfo) ?
                    ResManager.loadKDString("已录入","ResearcherEntryImportEdit_31","sihc-soebs-formplugin",new Object[0]) : ResManager.loadKDString("未录入","ResearcherEntryImportEdit_32","sihc-soebs-formplugin",new Object[0]));
        } else {
            LOGGER.info("ResearcherEntryImportEdit.initData employeeId : {} no has valid effective for data", employeeId);
        }
        // This runs whether or not a researcher was created, so three rows for one employee always
        // end as a single row.
        if (importBillDataList.size() > 1) {
            waitDeleteImportData.addAll(importBillDataList.subList(1, importBillDataList.size()));
        }
    }

    /**
     * Walks the import rows, removes through the iterator any row that cannot be used, and groups
     * the remaining rows by employee id in encounter order.
     */
    private void groupImportData(Iterator<EntryImptBillData> importBillDataIterator, Map<Long, List<EntryImptBillData>> groupImportBillDataMap, List<Long> rsrEntity) {
        while (importBillDataIterator.hasNext()) {
            EntryImptBillData next = importBillDataIterator.next();
            JSONObject entityData = next.getData();
            JSONObject entityJson = (JSONObject) entityData.get("rserentity");
            // String.valueOf turns a missing empnumber into the text "null", which is passed to
            // queryEmployee unchanged.
            String employeeNumber = String.valueOf(entityJson.get("empnumber"));
            Date workStartDate;
            try {
                // A start date that fails to parse removes the row without recording an error for
                // it.
                workStartDate = HRDateTimeUtils.parseDate(entityJson.getString("startdate"));
            } catch (ParseException e) {
                importBillDataIterator.remove();
                continue;
            }
            // The employee is looked up by number as of the start date. When no employee matches,
            // the row is removed.
            DynamicObject employee = service.queryEmployee(employeeNumber, workStartDate);
            if (HRObjectUtils.isEmpty(employee)) {
                importBillDataIterator.remove();
                continue;
            }

            long employeeId = employee.getLong("id");
            //当前导入数据在对应账表中已存在
            if (rsrEntity.contains(employeeId)) {
                // Rows removed here never reach initData, so no researcher is created for them.
                importBillDataIterator.remove();
                continue;
            }
            // Rows for the same employee id share one list in the order they appear. The first row
            // in each list is the one initData keeps.
            if (groupImportBillDataMap.containsKey(employeeId)) {
                groupImportBillDataMap.get(employeeId).add(next);
            } else {
                List<EntryImptBillData> list = new ArrayList<>(16);
                list.add(next);
                groupImportBillDataMap.put(employeeId, list);
            }
        }
    }

    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs args) {
        // The entry is read after back-fill, so the ids cover rows that were already on the form
        // as well as the newly imported ones.
        DynamicObjectCollection rsrentity = args.getDataModel().getDataEntity(true).getDynamicObjectCollection("rserentity");
        List<Long> researcherIds = new ArrayList<>(rsrentity.size());
        rsrentity.forEach(entity -> researcherIds.add(entity.getLong("researcher.id")));

        //researcherIds 存入 pageCache，key 为当前页面id
        SessionManager sessionManager = SessionManager.getCurrent();
        // Clears this view's page session under its root page before the new ids are written, so
        // values from an earlier import are not mixed in.
        sessionManager.clearPageSession(args.getFormView().getFormShowParameter().getRootPageId(), args.getFormView().getPageId());
        sessionManager.setRequestThread(true);
        // The page id serves as both the cache name and the key. The ids are stored as a JSON
        // array that any code holding the page id can read back.
        PageCache pageCache = new PageCache(args.getFormView().getPageId(), false);
        pageCache.put(args.getFormView().getPageId(), SerializationUtils.toJsonString(researcherIds));

        DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache();

        //移除当前组织及应用id缓存
        distributeSessionlessCache.remove(new String[]{"REPORT_ORG_" + RequestContext.get().getCurrUserId()
                ,"CURRENT_APPID_" + RequestContext.get().getCurrUserId()});
        LOGGER.info("updatePageCacheResearcherId researcherIds:{}", researcherIds);
    }
}
