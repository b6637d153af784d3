/*
 * Hides columns of the education list according to the parent page. On the backup file and the
 * backup snapshot, the list shows either the general highest degree flag or the cadre one,
 * depending on whether the employee counts as a cadre. On the live file and the cadre snapshot,
 * the highest degree column is hidden when the file view lacks the matching education group. All
 * inputs are read from the parent view's model while the columns are being built.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ListVisible;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.util.FileViewUtil;

/**
 * 干部个人学历信息视图
 */
public final class CadrePerEduExpList extends HRDataBaseList {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // The parent's entity selects which of the three rules below applies. Any other entity
        // leaves all columns visible.
        String entity = (String) getView().getParentView().getModel().getValue("entity");
        //人员id和档案id
        final Long employeeId = (Long) getView().getParentView().getModel().getValue("employee_id");
        final Long fileid = (Long) getView().getParentView().getModel().getValue("fileid");
        //干部隐藏最高学历列，非干部隐藏干部最高学历列
        if (HRStringUtils.equals(entity, "soebs_bakcadrefile") || HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
            // Defaults to non-cadre, which hides the cadre highest degree column whenever the
            // check cannot run.
            boolean isCadre = false;
            if (HRStringUtils.equals(entity, "soebs_bakcadrefile")) {
                final Map<Long, Boolean> validCadre = new CadreFileDomainServiceImpl().isValidCadre(Collections.singletonList(employeeId));
                // The live backup file uses the current cadre status of the single employee.
                isCadre = validCadre.get(employeeId);
            }
            if (HRStringUtils.equals(entity, "soebs_bakcadrefilesnap")) {
                // The backup snapshot is judged by its quit date. If the snapshot is missing,
                // isCadre stays false.
                final DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).loadSingle(fileid);
                if (dynamicObject != null) {
                    final Date quitdate = dynamicObject.getDate("quitdate");
                    isCadre = new CadreFileDomainServiceImpl().isValidCadreForSnap(employeeId, quitdate);
                }
            }
            if (isCadre) {
                // Cadres hide the general highest degree column and keep the cadre one. findFirst
                // hides only the first column with that key.
                args.getListColumns().stream().filter(iListColumn ->
                        HRStringUtils.equals(iListColumn.getListFieldKey(), "ishighestdegree")).findFirst().ifPresent(
                        iListColumn -> iListColumn.setVisible(ListVisible.NOT.getVisible()));
            } else {
                // Non-cadres hide the cadre highest degree column instead, so exactly one of the
                // two flags stays in view.
                args.getListColumns().stream().filter(iListColumn ->
                        HRStringUtils.equals(iListColumn.getListFieldKey(), "iscadrehighestdegree")).findFirst().ifPresent(
                        iListColumn -> iListColumn.setVisible(ListVisible.NOT.getVisible()));
            }
        }
        // 干部视图中个人学历属性在不包含视图字段时隐藏，需根据视图过滤。
        if (HRStringUtils.equals(entity, "soebs_cadrefile")) {
            final Long fileViewId = (Long) getView().getParentView().getModel().getValue("fileview_id");
            final List<HashMap<String, Object>> mainEntryList = FileViewUtil.getMainEntryList(fileViewId, "");
            // Looks for the live file's education group among the view's main entries. A null
            // groupnumber turns into the text "null" and never matches.
            final boolean haveFileView = mainEntryList.stream().anyMatch(map -> HRStringUtils.equals(String.valueOf(map.get("groupnumber")), "soebs_pereduexp_ly"));
            if (!haveFileView) {
                args.getListColumns().stream().filter(iListColumn ->
                        HRStringUtils.equals(iListColumn.getListFieldKey(), "ishighestdegree")).findFirst().ifPresent(
                        iListColumn -> iListColumn.setVisible(ListVisible.NOT.getVisible()));
            }
        }
        // 干部快照中个人学历属性在不包含视图字段时隐藏，需根据视图过滤。
        if (HRStringUtils.equals(entity, "soebs_cadrefilesnap")) {
            final Long fileViewId = (Long) getView().getParentView().getModel().getValue("fileview_id");
            final List<HashMap<String, Object>> mainEntryList = FileViewUtil.getMainEntryList(fileViewId, "");
            // The cadre snapshot checks its own group number, which differs from the one on the
            // live file.
            final boolean haveFileView = mainEntryList.stream().anyMatch(map -> HRStringUtils.equals(String.valueOf(map.get("groupnumber")), "soebs_pereduexp_sly"));
            if (!haveFileView) {
                // Only the general highest degree column is hidden here. The cadre column is left
                // as it is for both file and snapshot.
                args.getListColumns().stream().filter(iListColumn ->
                        HRStringUtils.equals(iListColumn.getListFieldKey(), "ishighestdegree")).findFirst().ifPresent(
                        iListColumn -> iListColumn.setVisible(ListVisible.NOT.getVisible()));
            }
        }
    }
}
