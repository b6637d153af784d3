/*
 * List plugin that limits template records to the administrative organizations the current user is
 * authorized for. getUserHasPermAdminOrgs calls the HR permission service under hrcs and returns
 * null when the user has all-organization permission, or otherwise an in-filter on the given
 * property. Outside lookup mode, setFilter applies that filter to admorg. In lookup mode it
 * instead removes any core base-data filter on admorg. filterColumnSetFilter restricts the
 * admorg.name filter column's candidates by id in the same way.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

import org.apache.commons.lang3.ObjectUtils;

public final class TempManagePermList extends HRDataBaseList {

	public static final Log LOG = LogFactory.getLog(TempManagePermList.class);

	@Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        FilterColumn source = (FilterColumn) args.getSource();
        String fieldName = source.getFieldName();
        if ("admorg.name".equals(fieldName)) {
            List<QFilter> qFilters = args.getQFilters();
            // The filter column lists the organizations themselves, so the permission filter is
            // built on id rather than on admorg.
            QFilter admorg = getUserHasPermAdminOrgs("id");
            if (null != admorg) {
                qFilters.add(admorg);
            }
        }
    }

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy("createtime desc");

        // The selected main organization IDs are only logged here and are not applied.
        List<Long> list = this.getSelectedMainOrgIds();
        LOG.info("TempManagePermList.setFilter.selectedMainOrgIds->{}", list);

        final ListShowParameter lsp = (ListShowParameter) this.getView().getFormShowParameter();
        final boolean lookUp = lsp.isLookUp();
        if (!lookUp) {
            final QFilter admorg = this.getUserHasPermAdminOrgs("admorg");
            LOG.info("TempManagePermList.setFilter.admorg->{}", admorg);

            if (admorg != null) {
                setFilterEvent.addCustomQFilter(admorg);
            }
        } else {
            // In lookup mode the core admorg filter is removed, so the lookup list is not narrowed
            // by administrative organization.
            final List<QFilter> basedataCoreQFilters = setFilterEvent.getBasedataCoreQFilters();
            if (ObjectUtils.isNotEmpty(basedataCoreQFilters)) {
                final Iterator<QFilter> iterator = basedataCoreQFilters.iterator();
                while (iterator.hasNext()) {
                    final QFilter next = iterator.next();
                    if ("admorg".equals(next.getProperty())) {
                        iterator.remove();
                    }
                }
            }
        }

        LOG.info("TempManagePermList.setFilter.getQFilters->{}", setFilterEvent.getQFilters());
        LOG.info("TempManagePermList.setFilter.getCustomQFilters->{}", setFilterEvent.getCustomQFilters());
        LOG.info("TempManagePermList.setFilter.getDataPermQFilters->{}", setFilterEvent.getDataPermQFilters());
        LOG.info("TempManagePermList.setFilter.getMainOrgQFilter->{}", setFilterEvent.getMainOrgQFilter());

        LOG.info("TempManagePermList.setFilter.setFilterEvent->{}", setFilterEvent);
    }

    /**
     * 用户组织的授权的查询条件
     *
     * @param propKey
     * @return
     */
    private QFilter getUserHasPermOrgs(String propKey) {
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
        LOG.info("TempManagePermList.getUserHasPermOrgs.result->{}", result);
        // Full organization permission means no filter, so null is returned.
        if (result.hasAllOrgPerm()) {
            return null;
        }

        return new QFilter(propKey, "in", result.getHasPermOrgs());
    }

    /**
     * 用户管理组织授权的查询条件
     *
     * @param propKey
     * @return
     */
    private QFilter getUserHasPermAdminOrgs(String propKey) {
        // The arguments for getUserAdminOrgs are the current user, the form's check-right app ID,
        // the entity soebs_temmanage, a fixed code string, the admorg property and an empty map.
        Object[] permParams = {RequestContext.get().getCurrUserId(),
                getView().getFormShowParameter().getCheckRightAppId(), "soebs_temmanage", "47150e89000000ac", "admorg",
                Collections.emptyMap()};
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", permParams);
        // Null means no restriction, and every caller checks for it before adding the filter.
        if (result.isHasAllOrgPerm()) {
            return null;
        }
        // For example, authorized organizations 10 and 20 give propKey in (10, 20).
        return new QFilter(propKey, "in", result.getHasPermOrgs());
    }
}
