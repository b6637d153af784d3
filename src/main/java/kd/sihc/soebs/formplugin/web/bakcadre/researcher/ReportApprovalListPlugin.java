/*
 * Customises the report-approval list by narrowing the rows shown, adjusting two filter controls
 * and guarding the submit operations. setFilter adds a custom filter so that rows in status A or G
 * show only for their creator. It also widens data-permission filters on reportorg so that creator
 * still sees those rows. The other three handlers each react to their own event and share no
 * state.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

/**
 * @Description 上报审批单列表插件
 */
public final class ReportApprovalListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void setFilter(final SetFilterEvent event) {
        super.setFilter(event);
        //拼数据权限
        QFilter saveStatus = new QFilter("billstatus", "=", "A").or("billstatus", "=", "G");
        QFilter statusFilter = new QFilter("billstatus", "!=", "A").and("billstatus", "!=", "G");
        QFilter personFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());

        saveStatus.and(personFilter);
        // The and/or calls discard their return values, so the combined condition is carried by
        // the objects themselves: statusFilter ends up matching any row whose status is neither A
        // nor G, or a row in status A or G that the current user created.
        statusFilter.or(saveStatus);

        event.getCustomQFilters().add(statusFilter);
        // Data-permission filters are built separately from the custom filters. Without the loop
        // below, the creator's own A/G rows would still be hidden when their reporting
        // organisation lies outside the user's permitted organisations.
        List<QFilter> dataPermQFilters = event.getDataPermQFilters();
        if (!dataPermQFilters.isEmpty()) {
            for (QFilter qFilter : dataPermQFilters) {
                if (Objects.isNull(qFilter)) {
                    continue;
                }
                String property = qFilter.getProperty();
                // A permission filter on reportorg, either at top level or inside one of its
                // nests, gets saveStatus ORed in. Filters on other properties are left as they
                // are, and null entries are skipped.
                if (HRStringUtils.equals("reportorg", property)) {
                    qFilter.or(saveStatus);
                } else {
                    List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                    if (HRCollUtil.isNotEmpty(nests)) {
                        for (QFilter.QFilterNest nest : nests) {
                            QFilter filter2 = nest.getFilter();
                            if (filter2 == null) {
                                continue;
                            }
                            if (HRStringUtils.equals(filter2.getProperty(), "reportorg")) {
                                qFilter.or(saveStatus);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(final BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // This applies only to the manageorg selector, matched by either its name or its id field
        // key. It passes a flag set to "true" and a JSON array holding the single id 1040 as
        // custom parameters to the F7 lookup.
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 设置默认值
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            // The common filter on org.id gets an empty string as its default, replacing whatever
            // default the column had.
            if (HRStringUtils.equals(fieldName, "org.id")) {
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        if ("submit".equals(key) || "submiteffect".equals(key)) {
            // This blocks multi-row submit and submiteffect. Selecting one row or none gets past
            // this check unchanged.
            if (args.getListSelectedData().size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据操作。", "ReportApprovalListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }
}
