/*
 * Formats and guards the cadre probation bill list. Before a page is packaged, it loads that
 * page's full bills into a map keyed by id. Packaging then reads that map to render the
 * holdposition column as company, department and post text, built by getPositionInfo and then
 * getSplicingRes. Before export_from_list_hr and discard run, the affected bills' employees are
 * checked through the cert service, and a failed check cancels the operation. After a successful
 * enterresult it locks the first selected bill and opens a modal decision form; after discard it
 * refreshes the list.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.entity.porbation.GroupBean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * List plugin for cadre probation bills.
 */
public final class CadreProbationBillListPlugin extends HRCoreBaseBillList {

    /**
     * Filled per page by beforePackageData and read per cell by packageData, so packaging relies
     * on beforePackageData having run for the same page first.
     */
    Map<Long, DynamicObject> pkIdCadreProbationDyMap = null;
    /**
     * Shared domain service used to load the full probation bills, including their officeentry
     * rows, for the page being displayed.
     */
    private static final CadreProbationBillServiceImpl cadreProbationBillDomainService =
            (CadreProbationBillServiceImpl) ServiceFactory.getService(CadreProbationBillServiceImpl.class);

    private static final Log LOG = LogFactory.getLog(CadreProbationBillListPlugin.class);

    /**
     * Certificate service used by verifyCert. It is resolved once for the class and shared by
     * every instance.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService)ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    @Override
    public void beforePackageData(final BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        DynamicObjectCollection pageData = evt.getPageData();
        // Collects the primary keys of the rows on the current page only, so each page triggers
        // one batched load instead of one query per row.
        List<Object> pkValues = pageData.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // Load the full bills of the current page, keyed by id
        DynamicObject[] cadreProbationDys = cadreProbationBillDomainService.queryByCondition(pkValues);
        // If two loaded bills share an id, the merge function keeps the first one. That keeps
        // toMap from throwing on a duplicate key.
        pkIdCadreProbationDyMap =
                Arrays.stream(cadreProbationDys)
                        .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (pkId, cadreProbationDy) -> pkId));
    }

    @Override
    public void packageData(final PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc source = (AbstractColumnDesc)evt.getSource();
        String fieldKey = source.getFieldKey();

        DynamicObject rowData = evt.getRowData();
        Long rowPkId = rowData.getLong("id");

        // Only the holdposition column gets a custom display value; every other column keeps the
        // value set by the parent.
        if (HRStringUtils.equals(fieldKey, "holdposition")) {
            DynamicObject cadreProbationDy = pkIdCadreProbationDyMap.get(rowPkId);
            DynamicObjectCollection officeEntry = cadreProbationDy.getDynamicObjectCollection("officeentry");
            List<GroupBean> officeGroupList = getPositionInfo(officeEntry);
            evt.setFormatValue(getSplicingRes(officeGroupList));
        }
    }

    /**
     * Turns each office entry into a GroupBean. An entry is dropped when its company or department
     * is missing, or when its post pattern is neither "1" nor "2". If the matching position or job
     * is null, the bean is still kept but has no post name.
     */
    private List<GroupBean> getPositionInfo(DynamicObjectCollection officeEntry) {
        LinkedList<GroupBean> officeCategoryInfo = new LinkedList<>();
        for (DynamicObject officeInfo : officeEntry) {
            GroupBean groupBean = new GroupBean();
            DynamicObject companyDy = officeInfo.getDynamicObject("company");
            DynamicObject departmentDy = officeInfo.getDynamicObject("department");
            String postPattern = officeInfo.getString("postpattern");
            DynamicObject position = officeInfo.getDynamicObject("position");
            DynamicObject job = officeInfo.getDynamicObject("job");
            DynamicObject cadreCategoryDy = officeInfo.getDynamicObject("cadrecategory");

            // Entries without company or department are skipped
            if (Objects.isNull(companyDy) || Objects.isNull(departmentDy)) {
                continue;
            }

            groupBean.setCompanyId(companyDy.getLong("id"));
            groupBean.setCompanyName(companyDy.getString("name"));

            groupBean.setAdminOrgId(departmentDy.getLong("id"));
            groupBean.setAdminOrgName(departmentDy.getString("name"));

            // Post pattern "1" takes the position name, "2" the job name; others are skipped
            if ("1".equals(postPattern)) {
                if (Objects.nonNull(position)) {
                    groupBean.setPostName(position.getString("name"));
                }
            } else if ("2".equals(postPattern)) {
                if (Objects.nonNull(job)) {
                    groupBean.setPostName(job.getString("name"));
                }
            } else {
                continue;
            }

            // The cadre category is optional, so a missing one only leaves the post type unset.
            if (Objects.nonNull(cadreCategoryDy)) {
                groupBean.setPostType(cadreCategoryDy.getString("name"));
            }
            officeCategoryInfo.add(groupBean);
        }
        return officeCategoryInfo;
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Export is only allowed to proceed once the employees on every exported bill have passed
        // verifyCert.
        if (HRStringUtils.equals(operateKey, "export_from_list_hr")) {
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            Object[] primaryKeyValues;
            // Without a selection, all rows of the list are exported
            if (CollectionUtils.isEmpty(selectedRows)) {
                BillList list = this.getControl("billlistap");
                // Reads rows from index 0 up to the list's total count, so every row matching the
                // current list query is checked, not only the visible page.
                QueryResult queryResult = list.queryBatchData(true, 0, list.queryBillDataCount());
                DynamicObjectCollection collection = queryResult.getCollection();
                if (CollectionUtils.isEmpty(collection)) {
                    return;
                }
                primaryKeyValues = collection.stream().map(dy -> dy.getLong("id")).toArray();
            } else {
                primaryKeyValues = selectedRows.getPrimaryKeyValues();
            }
            if (ArrayUtils.isEmpty(primaryKeyValues)) {
                return;
            }
            // Loads the bills through the list's own bill form id, so the records carry the
            // empperson field that verifyCert reads.
            String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(primaryKeyValues);
            // A missing operation name is passed as an empty string, so the cert service and the
            // prompt never receive null.
            if (!verifyCert(dynamicObjects, formOperate.getOperateName() == null ? "" : formOperate.getOperateName().getLocaleValue())) {
                args.setCancel(true);
            }
        } else if (HRStringUtils.equals(operateKey, "discard")) {
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // Discard only checks the rows that are currently selected, and the bills are loaded
            // through the fixed soebs_cadreprobation entity.
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadreprobation").loadDynamicObjectArray(primaryKeyValues);
            if (!verifyCert(dynamicObjects, ResManager.loadKDString("\u5e9f\u5f03", "CadreProbationBillListPlugin_6", "sihc-soebs-formplugin", new Object[0]))) {
                args.setCancel(true);
            }
        }
    }

    /**
     * Returns false only when the cert service answers with an unsuccessful result; in that case
     * the caller cancels the operation. Any other outcome returns true, including a null response,
     * no effective cadre found, or a WARNING or EXCEED result, where a prompt is shown first.
     */
    private boolean verifyCert (DynamicObject[] dynamicObjects, String operateName) {
        List<Long> employeeIdList = Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("empperson.id")).collect(Collectors.toList());
        // Only employees that resolve to effective cadre records are checked, so bills for
        // non-cadres add nothing to the verification.
        DynamicObject[] cadreByEmployeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIdList);
        // Maps each global person id to its employee id, keeping the first one when a person
        // appears twice. The keys are sent to the cert service, and the whole map goes to the
        // prompt builder.
        Map<Long, Long> employeeIdPidMap = Arrays.stream(cadreByEmployeeIdsEffect).collect(Collectors
                .toMap(entry -> entry.getLong("employee.globalperson.id"), entry -> entry.getLong("employee.id"),
                        (globalpersonOne, globalpersonTwo) -> globalpersonOne));
        List<Long> pidList = new ArrayList<>(employeeIdPidMap.keySet());
        if (CollectionUtils.isEmpty(pidList)) {
            return true;
        }
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD",
                "soebs_cadreprobation",
                pidList, operateName);
        LOG.info("CadreProbationBillListPlugin.verifyCert operate:{},result:{}", operateName, certResDTO);
        // Warnings are shown but do not block the operation; failures block it
        if (certResDTO != null && certResDTO.getSuccess()) {
            String result = certResDTO.getResult();
            if (HRStringUtils.equals(result, "WARNING")
                    || HRStringUtils.equals(result, "EXCEED")) {
                FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName, employeeIdPidMap);
                this.getView().showForm(showParameter);
            }
        }
        // A failed result shows the same prompt form as a warning, but it also blocks the
        // operation.
        if (certResDTO != null && !certResDTO.getSuccess()) {
            FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, operateName, employeeIdPidMap);
            this.getView().showForm(showParameter);
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView view = this.getView();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRObjectUtils.equals(operateKey,"enterresult")){
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // A failed enterresult leaves the list unchanged: no lock is taken and no form is
            // opened.
            if (!operationResult.isSuccess()){
                return;
            }
            ListSelectedRowCollection selectedRows = getSelectedRows();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // Only the first selected bill is used, even when several rows are selected.
            String id = primaryKeyValues[0].toString();
            MutexLockInfo mutexLockInfo = new MutexLockInfo(id,
                    null, null,
                    "soebs_cadreprobation",
                    "enterresult", true, null);
            // Takes the enterresult mutex on this bill under soebs_cadreprobation before the
            // decision form opens; the form opens only when the lock is taken.
            StringBuilder lockErrorMsg = new StringBuilder();
            if (!MutexHelper.require(mutexLockInfo, lockErrorMsg)) {
                view.showTipNotification(lockErrorMsg.toString());
                return;
            }

            FormShowParameter recDiscFormParameter = new FormShowParameter();
            recDiscFormParameter.setFormId("soebs_recdiscdecisions");
            // The callback action id matches the form id, so a close handler can tell when this
            // decision form has been closed.
            recDiscFormParameter.setCloseCallBack(new CloseCallBack(this, "soebs_recdiscdecisions"));
            recDiscFormParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Hands the bill id to the decision form as a Long under the enterresult key.
            recDiscFormParameter.setCustomParam("enterresult", Long.valueOf(id));
            view.showForm(recDiscFormParameter);
        } else if (HRStringUtils.equals(operateKey, "discard")) {
            // Refreshes the list after discard so that the new state of the discarded bills is
            // shown.
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * Joins the posts grouped by company, then by department.
     */
    private static StringBuilder getSplicingRes(List<GroupBean> groupBeanList) {
        // The TreeMap orders companies by ascending id, so the text comes out the same on every
        // render. For example, entries for companies 2 and 1 always print company 1 first.
        Map<Long, List<GroupBean>> companyGroup =
                groupBeanList.stream().collect(Collectors.groupingBy(GroupBean::getCompanyId, TreeMap::new, Collectors.toList()));
        StringBuilder res = new StringBuilder();
        // Counts down the companies still left, so that a separator is only added between groups.
        // For two companies it goes 2, then 1: the separator is added after the first company and
        // skipped after the last.
        int companyIndex = companyGroup.size();

        for (Map.Entry<Long, List<GroupBean>> companyGroupEntry : companyGroup.entrySet()) {
            // The name is taken from the first bean in the group, because every bean in the group
            // shares the same company id.
            String companyName = companyGroupEntry.getValue().get(0).getCompanyName();
            res.append(companyName);
            Map<Long, List<GroupBean>> adminOrgGroup =
                    companyGroupEntry.getValue().stream().collect(Collectors.groupingBy(GroupBean::getAdminOrgId, TreeMap::new, Collectors.toList()));
            int adminOrgIndex = adminOrgGroup.size();
            for (Map.Entry<Long, List<GroupBean>> adminOrgGroupEntry : adminOrgGroup.entrySet()) {
                String adminOrgName = adminOrgGroupEntry.getValue().get(0).getAdminOrgName();
                res.append(adminOrgName);
                // Each post is rendered as name(type). For a department with posts A and B of type
                // T, this gives A(T) and B(T) joined by the separator.
                String posSplicing = adminOrgGroupEntry.getValue().stream()
                        .map(groupBean -> groupBean.getPostName() + "(" + groupBean.getPostType()
                                + ")")
                        .filter(StringUtils::isNotBlank).collect(Collectors.joining("\u3001"));
                res.append(posSplicing);

                // No separator after the last department
                if (adminOrgIndex != 1) {
                    res.append("\u3001");
                }
                // Decrementing the counter after each department makes the check fire only for the
                // final department of this company.
                adminOrgIndex--;
            }
            // No separator after the last company
            if (companyIndex != 1) {
                res.append("\uff0c");
            }
            companyIndex--;
        }
        return res;
    }
}
