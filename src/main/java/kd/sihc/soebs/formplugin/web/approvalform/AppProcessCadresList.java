/*
 * Customises the list of appointment and removal process records. Clicking a username checks one
 * fixed permission item twice, first for the form and then for the clicked row, then opens the
 * approval form view in a new main tab, choosing the form by the record's person source. For each
 * page, beforePackageData loads the records, effective registrations, person info and cadre files
 * in bulk into fields. packageData then reads those fields to override the username, nation,
 * gender and workdate columns, so it relies on beforePackageData having run for the same page.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiRecordDomainService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.formservice.PermCheckHelper;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 人员流程库-拟任免人员（列表插件）
 */
public final class AppProcessCadresList extends HRDataBaseList {

    private final AppEdiFormDomainService appEdiFormDomainService = new AppEdiFormDomainService();
    private static final Log log = LogFactory.getLog(AppProcessCadresList.class);


    /**
     * Per-page caches filled by beforePackageData: row id to the (billid, employee id) pair, row
     * id to record, ids of effective registrations, person info by id, and cadre file by employee
     * id.
     */
    private Map<Long, Pair<Long, Long>> idBillIdEmployeeIdMap;
    private Map<Long, DynamicObject> appEditObjMap;
    private Set<Long> effectAppRemRegIdList;
    private Map<Object, Map<String, Object>> employeeInfoIdMap;
    private Map<Long, DynamicObject> cadreNonPropMap;

    //点击链接事件
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if ("username".equals(fieldName)) {
            // Cancels the default link handling so that only the custom form opens.
            args.setCancel(true);
            // Checks the fixed permission item on soebs_appediformview for the current user and
            // the app being checked.
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    this.getView().getFormShowParameter().getCheckRightAppId(), "soebs_appediformview", "47150e89000000ac");
            String permItemName = PermItemHelper.getPermItemNameById("47150e89000000ac");
            if (!isPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", new Object[]{permItemName}));
                return;
            }
            Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
            // Then checks the same item against the clicked row's id, so a user who holds the
            // general right may still be refused for this record.
            boolean hasRight = PermCheckHelper.permCheckVariable("47150e89000000ac",
                    Lists.newArrayList((Long) primaryKeyValue), "soebs_appediformview",
                    "soebs_appediformview", this.getView().getFormShowParameter().getCheckRightAppId());
            if (!hasRight) {
                this.getView().showErrorNotification(PermCheckHelper.noPermMessage());
                return;
            }

            DynamicObject appEdiObj = appEdiFormDomainService.queryOne(primaryKeyValue);
            String perSource = appEdiObj.getString("persource");
            String appRemStatus = appEdiObj.getString("appremstatus");
            BaseShowParameter param = new BaseShowParameter();
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The page id joins the parent page id, 'appointing_' and the row id, so opening the
            // same row again targets the same tab page.
            param.setPageId(this.getView().getParentView().getPageId() + "appointing_" + primaryKeyValue);
            param.setCustomParam("id", Long.valueOf(primaryKeyValue.toString()));
            param.setPkId(primaryKeyValue);
            param.setCustomParam("billid", appEdiObj.getLong("id"));
            param.setCustomParam("username", appEdiObj.getString("username"));
            param.setCustomParam("globalpersonid", appEdiObj.getLong("employee.globalperson.id"));
            param.setCustomParam("employeeid", appEdiObj.getLong("employee.id"));
            // Person source '0' opens soebs_appediformview with the row id as fileId; any other
            // source opens the ext form without a fileId.
            if ("0".equals(perSource)) {
                param.setFormId("soebs_appediformview");
                param.setCustomParam("fileId", Long.valueOf(primaryKeyValue.toString()));
            } else {
                param.setFormId("soebs_appediformviewext");
            }
            param.setCustomParam("formId", "soebs_appediformview");
            param.setCustomParam("resource", "1");
            param.setCustomParam("page_resource", "2");
            // 'is_finish_appremreg' is '1' when the status is C, D or empty; any other status
            // gives '0'.
            if (isFinish(appEdiObj) || HRStringUtils.isEmpty(appRemStatus)) {
                param.setCustomParam("is_finish_appremreg", "1");
            } else {
                param.setCustomParam("is_finish_appremreg", "0");
            }
            // Marks the show parameter as already permitted, because both checks above have
            // passed.
            param.setHasRight(true);
            this.getView().showForm(param);
        }
    }

    //预先加载本页各行所需的人员信息
    public void beforePackageData(BeforePackageDataEvent e) {
        final DynamicObjectCollection pageData = e.getPageData();
        // Every lookup below is keyed only by the ids of this page's rows.
        final List<Long> appProcessIdList = pageData.stream()
                .map(obj -> obj.getLong("id")).collect(Collectors.toList());
        final List<DynamicObject> appProcessFormEdit = appEdiFormDomainService.queryPersonId(appProcessIdList);
        appEditObjMap = appProcessFormEdit.stream()
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
        //拟任免人员登记id
        final List<Long> appRemIdList = appProcessFormEdit.stream()
                .map(obj -> obj.getLong("billid")).collect(Collectors.toList());

        final DynamicObject[] appRemEffective = new AppEdiRecordDomainService().getAppRemEffective(appRemIdList);
        // Registrations returned as effective. Rows with these billids keep their own gender and
        // workdate, and their employees are left out of the person lookups.
        effectAppRemRegIdList = Arrays.stream(appRemEffective).map(obj -> obj.getLong("id")).collect(Collectors.toSet());

        // If a row id appears twice, the first pair is kept.
        idBillIdEmployeeIdMap =
                appProcessFormEdit.stream().collect(Collectors.toMap(obj -> obj.getLong("id"),
                        obj -> Pair.of(obj.getLong("billid"), obj.getLong("employee.id")),
                        (first, second) -> first));


        // Only employees whose registration is not effective are looked up.
        final List<Long> employeeIdList = (appProcessFormEdit.stream()
                .filter(obj -> !effectAppRemRegIdList.contains(obj.getLong("billid")))
                .map(obj -> obj.getLong("employee.id")).collect(Collectors.toList()));

        log.info("AppProcessCadresList.beforePackageData,employeeIdList {}", employeeIdList);
        final List<Map<String, Object>> personInfo = AppointExternalService.listPersonInfos(employeeIdList);
        // Keyed by each person map's 'id' value, which packageData looks up with the employee id;
        // duplicates keep the first map.
        employeeInfoIdMap = personInfo.stream()
                .collect(Collectors.toMap(obj -> obj.get("id"), Function.identity(), (first, second) -> first));

        // Loads the employee and begin-service date from the cadre files of the same employees,
        // keyed by employee id, keeping the first file for each.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadrefile");
        QFilter filter = new QFilter("employee", "in", employeeIdList);
        final DynamicObject[] result = helper.load("employee,beginservicedate", new QFilter[]{filter});
        cadreNonPropMap = Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getLong("employee.id"),
                Function.identity(), (first, second) -> first));
    }

    //重写自定义字段加载值的事件
    public void packageData(PackageDataEvent e) {
        final String colKey = e.getColKey();
        // Only these four columns are overridden; all other columns keep their loaded values.
        if (!("username".equals(colKey) || "nation".equals(colKey)
                || "gender".equals(colKey) || "workdate".equals(colKey))) {
            return;
        }
        final DynamicObject rowData = e.getRowData();
        long pk = rowData.getLong("id");
        DynamicObject appEdiObj = appEditObjMap.get(pk);
        if (null == appEdiObj) {
            return;
        }
        String modFieldJson = appEdiObj.getString("modfieldjson");

        Pair<Long, Long> idBillIdEmployeeIdMap = this.idBillIdEmployeeIdMap.get(pk);
        // Rows missing from the caches, or with no employee, keep their stored values.
        if (idBillIdEmployeeIdMap == null || idBillIdEmployeeIdMap.getValue() == null) {
            return;
        }
        Long employeeId = idBillIdEmployeeIdMap.getValue();
        // Person info exists only for employees whose registration is not effective, so rows with
        // an effective registration stay unchanged in all four columns.
        Map<String, Object> personInfo = employeeInfoIdMap.get(employeeId);
        if (MapUtils.isNotEmpty(personInfo)) {
            if ("username".equals(colKey)) {
                e.setFormatValue(personInfo.get("name"));
            }
            if ("nation".equals(colKey)) {
                e.setFormatValue(personInfo.get("folk"));
            }
            // Gender and workdate are replaced only when the record's modified-field JSON does not
            // mention the field and its registration is not effective, so manual edits are kept.
            if ("gender".equals(colKey) && !modFieldJson.contains("gender") && !effectAppRemRegIdList.contains(idBillIdEmployeeIdMap.getLeft())) {
                e.setFormatValue(personInfo.get("gender"));
            }
            if ("workdate".equals(colKey) && !modFieldJson.contains("workdatedis") && !effectAppRemRegIdList.contains(idBillIdEmployeeIdMap.getLeft())) {
                DynamicObject cadreNonProp = cadreNonPropMap.get(employeeId);
                // Workdate is filled only when the person info has a non-empty begin-service date.
                if (personInfo.get("beginservicedate") != null
                        && HRStringUtils.isNotEmpty(personInfo.get("beginservicedate").toString())) {
                    Date beginServiceDate = (Date) personInfo.get("beginservicedate");
                    // 干部档案中的参加工作时间优先
                    if (cadreNonProp != null) {
                        beginServiceDate = cadreNonProp.getDate("beginservicedate");
                    }
                    String beginWorkDate = (beginServiceDate == null) ? "" : HRDateTimeUtils.format(beginServiceDate, "yyyyMM");
                    e.setFormatValue(beginWorkDate);
                }
            }
        }
    }

    private boolean isFinish(DynamicObject appEdiObj) {
        String appremstatus = appEdiObj.getString("appremstatus");

        // Statuses 'C' and 'D' count as finished; any other value, including null, does not.
        return HRStringUtils.equals("C", appremstatus) || HRStringUtils.equals("D", appremstatus);
    }

}
