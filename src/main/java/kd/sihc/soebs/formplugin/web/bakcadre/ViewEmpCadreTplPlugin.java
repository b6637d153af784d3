/*
 * Shows a PDF preview of one record, printed with a template the user may choose. On new data it
 * picks, from the templates the current user may use for entity hspm_assignmentquery, the one
 * whose id is in the page cache, else those flagged default, else the whole list. It takes the
 * first of these, stores it in the printtemplate field and renders it into the iframe. The
 * template picker is limited to the permitted templates other than the current one. Changing the
 * template re-renders the preview and caches the choice for later new data, while clearing it
 * restores the previous template.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.template.orgctrl.service.IPrintTemplateService;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * <h1> 员工履历打印模板预览插件</h1>
 */
public final class ViewEmpCadreTplPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Shared by every instance; each template list below comes from it, filtered by the current
     * user's permissions.
     */
    private static final IPrintTemplateService PRINT_TEMPLATE_SERVICE = PrintTemplateServiceFactory.getService();
    private static final String CACHE_PRINT_ID = "printTemplateId";
    /**
     * Loads bos_manageprinttpl records by id, so the printtemplate field holds a full record
     * rather than the id alone.
     */
    private static final HRBaseServiceHelper MANAGEPRINTTPL_HELPER = new HRBaseServiceHelper("bos_manageprinttpl");

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
        // Registering on the printtemplate control is what makes beforeF7Select run for this
        // field.
        BasedataEdit printTemplate = (BasedataEdit) this.getView().getControl("printtemplate");
        printTemplate.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Holds the id cached by propertyChanged; it is empty when no template has been picked on
        // this page.
        String printTplId = this.getView().getPageCache().get(CACHE_PRINT_ID);
        // 根据权限获取打印模板选项
        List<Map<String, Object>> entityPrtTplList = PRINT_TEMPLATE_SERVICE.getUserPermPrintTemplateList("hspm_assignmentquery");
        List<Map<String, Object>> isDefaults;
        if (HRStringUtils.isNotEmpty(printTplId)) {
            // The cache holds text, so ids are compared as strings.
            isDefaults = entityPrtTplList.stream().filter(map -> printTplId.equals(String.valueOf(map.get("id")))).collect(Collectors.toList());
        } else {
            isDefaults = entityPrtTplList.stream().filter(map -> ((Boolean) map.get("isDefault"))).collect(Collectors.toList());
        }
        // Falls back to the whole permitted list when the cached id is no longer permitted or no
        // template is flagged default.
        if (HRCollUtil.isEmpty(isDefaults)) {
            isDefaults = entityPrtTplList;
        }
        if (HRCollUtil.isNotEmpty(isDefaults)) {
            // The first candidate wins: with no cached id, no default, and templates A then B, A
            // is shown.
            Map<String, Object> printTpl = isDefaults.get(0);
            long printTemplateId = (long) printTpl.get("id");
            String printMetaId = (String) printTpl.get("metaId");
            // The field receives the manage-template record, while the preview is rendered from
            // the template's metaId.
            this.getModel().setValue("printtemplate", MANAGEPRINTTPL_HELPER.queryOne(printTemplateId));
            // 设置默认PDF
            setEmpCadreTplPriViewUrl(printMetaId);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        String name = property.getName();
        if ("printtemplate".equals(name)) {
            evt.getFormShowParameter().setCaption(ResManager.loadKDString("员工履历模板", "ViewEmpCadreTplPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            List<Map<String, Object>> entityPrtTplList = PRINT_TEMPLATE_SERVICE.getUserPermPrintTemplateList("hspm_assignmentquery");
            // metaId holds template ids from the permitted list, despite its name.
            List<Long> metaId = entityPrtTplList.stream().map(stringObjectMap -> (Long) stringObjectMap.get("id")).collect(Collectors.toList());
            DynamicObject selectPrintTpl = (DynamicObject) this.getModel().getValue("printtemplate");
            // Drops the currently selected template so the picker offers only the other permitted
            // ones. This reads the field's id, so the field must already hold a value.
            metaId.removeIf(id -> id == selectPrintTpl.getLong("id"));
            List<QFilter> customQFilters = evt.getCustomQFilters();
            // Adds the remaining ids as an in filter, which limits the F7 list to them.
            customQFilters.add(new QFilter("id", "in", metaId));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("refresh".equals(itemKey)) {
            // The refresh toolbar item re-runs the form's refresh operation.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 打印模板改变后，将打印预览展示为修改后的打印预览
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        if ("printtemplate".equals(name)) {
            String printMetaId = "";
            // Only the first change-set entry is read, since a single field change is handled
            // here.
            DynamicObject newValue = (DynamicObject) evt.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isNotEmpty(newValue)) {
                Long printTplId = newValue.getLong("id");
                List<Map<String, Object>> entityPrintTemplate = PRINT_TEMPLATE_SERVICE.getUserPermPrintTemplateList("hspm_assignmentquery");
                if (ObjectUtils.isNotEmpty(entityPrintTemplate)) {
                    // Finds the chosen id in the permitted list to get its metaId; equals needs
                    // the map's id to be a Long.
                    Optional<Map<String, Object>> temIdOp = entityPrintTemplate.stream().filter(stringObjectMap -> printTplId.equals(stringObjectMap.get("id"))).findFirst();
                    if (temIdOp.isPresent()) {
                        printMetaId = (String) temIdOp.get().get("metaId");
                        // 缓存最新选择的模板，供新建数据时作为默认值
                        this.getPageCache().put(CACHE_PRINT_ID, String.valueOf(printTplId));
                    }
                }
                // The preview is regenerated even when no permitted template matched, and in that
                // case the cache is left unchanged.
                setEmpCadreTplPriViewUrl(printMetaId);
            } else {
                // The field may not be left empty, so the previous template is written back.
                DynamicObject oldValue = (DynamicObject) evt.getChangeSet()[0].getOldValue();
                this.getModel().setValue("printtemplate", oldValue);
            }
        }
    }

    /**
     * 按打印模板生成PDF预览并展示在iframe中
     *
     * @param printTemplateId 打印模板元数据ID
     */
    private void setEmpCadreTplPriViewUrl(String printTemplateId) {
        // The record to print is the custom parameter keyed hspm_assignmentquery, set when the
        // page was opened.
        Object assignmentFileId = this.getView().getFormShowParameter().getCustomParam("hspm_assignmentquery");
        PrintTask printTask = new PrintTask();
        printTask.setTplId(printTemplateId);
        printTask.setPkIds(ImmutableList.of(assignmentFileId));
        PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));
        // Prints one task for that single record, in the current request's language, exported as
        // PDF.
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("pdf");
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
        String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        // Builds the print download URL from the task id and the first attachment's id; for
        // example, taskId T and attachId A give .../api/print/download.do?taskId=T&attachId=A.
        downloadUrl = String.format(downloadUrl, prtAttach.getTaskId(), ((PrtAttach.AttachDetail) prtAttach.getAttachDetail().get(0)).getAttachId());
        IFrame iFrame = (IFrame) this.getControl("iframeap");
        // Pointing the iframe at this URL displays the generated PDF in the page.
        iFrame.setSrc(downloadUrl);
    }
}
