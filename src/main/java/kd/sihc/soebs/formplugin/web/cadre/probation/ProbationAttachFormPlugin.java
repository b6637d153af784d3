/*
 * Fills two attachment panels, attachmentpanelap_std and attachmentpanelap_reg, before data
 * binding, for the record and form named by the pkid and formid custom parameters. Normally each
 * panel shows all current attachments of that record. When the show parameter marks a file
 * snapshot, the snapshot data for formid supplies a business object id and the attachment ids
 * saved at snapshot time, and only those attachments are shown. Values are pushed straight to the
 * client view proxy rather than set through the data model.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.formservice.SoeBsMultiViewSnapHelper;

public class ProbationAttachFormPlugin extends AbstractBasePlugIn {

    private static Log logger = LogFactory.getLog(ProbationAttachFormPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        this.setTotalAttachment(formShowParameter);
    }

    private void setTotalAttachment(FormShowParameter formShowParameter) {
        // Snapshot views take the history path and skip the current-attachment lookup entirely.
        if (SoeBsMultiViewSnapHelper.isFileSnap(this.getView().getFormShowParameter())) {
            this.setTotalAttachmentHis(formShowParameter);
            return;
        }
        // Both custom parameters are cast to String, so the caller must pass them as strings.
        String pkId = (String) formShowParameter.getCustomParam("pkid");
        String formId = (String) formShowParameter.getCustomParam("formid");
        List<String> attachAps = Lists.newArrayListWithExpectedSize(10);
        //需要回显的附件面板标识
        attachAps.add("attachmentpanelap_std");
        attachAps.add("attachmentpanelap_reg");
        // A missing panel control returns from the method, so any panel after it is left unfilled
        // too.
        for (String attachKey : attachAps) {
            List<Map<String, Object>> repAttachments = AttachmentServiceHelper.getAttachments(formId, pkId, attachKey);
            AttachmentPanel attachmentEdit = this.getView().getControl(attachKey);
            if (attachmentEdit == null) {
                return;
            }
            IClientViewProxy proxy = attachmentEdit.getView().getService(IClientViewProxy.class);
            // Sets the panel's client-side v property directly to the fetched attachment list.
            proxy.setFieldProperty(attachmentEdit.getKey(), "v", repAttachments);
        }
    }

   private void setTotalAttachmentHis(FormShowParameter formShowParameter) {
       String pkId = (String) formShowParameter.getCustomParam("pkid");
       String formId = (String) formShowParameter.getCustomParam("formid");
        // Snapshot data is grouped by form id; if there is no entry for formid, nothing is shown.
        Map<String, List<CadreFileSnapDataBo>> formParameterFileSnapData = SoeBsMultiViewSnapHelper.getFormParameterFileSnapData(this.getView().getFormShowParameter());
        List<CadreFileSnapDataBo> cadreFileSnapDataBos = formParameterFileSnapData.get(formId);
        if (CollectionUtils.isEmpty(cadreFileSnapDataBos)) {
            return;
        }
       // Picks any snapshot whose entity fid equals pkid parsed as a long, so pkid has to be
       // numeric here.
       Optional<CadreFileSnapDataBo> cadreFileSnapDataBo = cadreFileSnapDataBos.stream().filter(obj -> obj.getEntityFid().equals(Long.parseLong(pkId))).findAny();
       if (cadreFileSnapDataBo.isPresent()) {
           // Attachments are loaded by the snapshot's boid, not by pkid, and then narrowed to the
           // ids captured in the snapshot.
           Long boid = cadreFileSnapDataBo.get().getEntityFBoid();
           // When neither id list was recorded, both panels keep their default value.
           if (StringUtils.isBlank(cadreFileSnapDataBo.get().getAttachmentIds()) && StringUtils.isBlank(cadreFileSnapDataBo.get().getAttachmentRegIds())) {
               return;
           }
           String attachmentIds = cadreFileSnapDataBo.get().getAttachmentIds();
           //按快照记录的附件ID筛选出本次快照的附件
           Set<String> attachmentIdSet = StringUtils.isBlank(attachmentIds) ? new HashSet<>()
                   : Arrays.stream(attachmentIds.split(",")).collect(Collectors.toSet());
           String attachmentRegIds = cadreFileSnapDataBo.get().getAttachmentRegIds();
           if (!StringUtils.isBlank(attachmentRegIds)) {
               attachmentIdSet.addAll(Arrays.asList(attachmentRegIds.split(",")));
           }
           List<String> attachAps = Lists.newArrayListWithExpectedSize(10);
           attachAps.add("attachmentpanelap_std");
           attachAps.add("attachmentpanelap_reg");
           for (String attachKey : attachAps) {
               List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, boid, attachKey);
               attachments.removeIf(att -> !attachmentIdSet.contains(String.valueOf(att.get("attPkId"))));
               // A panel left empty after filtering is skipped and keeps its default value, while
               // a missing control still ends the whole loop.
               if (CollectionUtils.isEmpty(attachments)) {
                   continue;
               }
               AttachmentPanel attachmentEdit = this.getView().getControl(attachKey);
               if (attachmentEdit == null) {
                   return;
               }
               IClientViewProxy proxy = attachmentEdit.getView().getService(IClientViewProxy.class);
               proxy.setFieldProperty(attachmentEdit.getKey(), "v", attachments);
           }
       }
    }
}
