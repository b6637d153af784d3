/*
 * Shows a bill's attachments in a grid and opens a preview when an attachment name is clicked.
 * When new data is created, the id and paramType passed by the opening form go to the attachment
 * service, which returns attachments grouped by type. Each attachment becomes one entryentity row,
 * and the whole flattened list is serialized into the page cache under attinfo. The hyperlink
 * handler reads that cache back, so it depends on afterCreateNewData having run first. It then
 * rechecks that the attachment still exists and previews the copy returned by a fresh query of the
 * owning bill.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.attachment;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description:实现附件页面
 */
public final class AttachmentFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener {


    private static final AttachmentService ATTACHMENT_DOWNLOAD_SERVICE = ServiceFactory.getService(AttachmentService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid control = (EntryGrid) this.getControl("entryentity");
        control.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 从前端传参获取
        Long id = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        String paramType = (String) this.getView().getFormShowParameter().getCustomParam("paramType");
        // Keys of the returned map are attachment type names and become the attachtype column; a
        // LinkedHashMap keeps the service's type order, so rows appear grouped type by type.
        LinkedHashMap<String, List<Map<String, Object>>> attachmentsByType = ATTACHMENT_DOWNLOAD_SERVICE.getAllAtt(id, paramType);
        List<Map<String, Object>> attlist = new ArrayList<>(10);

        // On a null or empty result no rows are added, but an empty list is still cached below, so
        // attinfo is set even then.
        if (attachmentsByType != null && attachmentsByType.size() > 0) {
            for (Map.Entry<String, List<Map<String, Object>>> entry : attachmentsByType.entrySet()) {
                // 将附件列表放入附件信息缓存
                attlist.addAll(entry.getValue());

                // 将单据的附件按附件类型填充到分录entryentity内
                for (Map<String, Object> attMap : entry.getValue()) {
                    // Each attachment gets its own row; the row index returned here is passed to
                    // setValue so the three fields land on that new row.
                    int rowindex = this.getModel().createNewEntryRow("entryentity");
                    this.getModel().setValue("attachtype", entry.getKey(), rowindex);
                    this.getModel().setValue("attname", attMap.get("name"), rowindex);
                    this.getModel().setValue("attid", attMap.get("attPkId"), rowindex);
                }
            }
        }
        // The grid rows hold only type, name and id, so the full maps, including billPkId,
        // entityNum and fattachmentpanel, are kept here for hyperLinkClick.
        this.getPageCache().put("attinfo", SerializationUtils.serializeToBase64(attlist));
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        if ("attname".equals(fieldName)) {
            // 取出缓存里附件信息列表
            List<Map<String, Object>> appRemRegAtt = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(this.getPageCache().get("attinfo"));

            // 获取当前选中附件行，单行选中
            EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
            // Only the first selected row is used, and its index also indexes the grid's entry
            // data.
            int selectRow = entryGrid.getSelectRows()[0];

            DynamicObject dataEntity = entryGrid.getEntryData().getDataEntitys()[selectRow];

            //判断附件是否已经删除
            Long attId = dataEntity.getLong("attid");
            // The id is checked against the service before anything else, so a removed attachment
            // yields a tip instead of a preview.
            List<Long> existsAttIdList = ATTACHMENT_DOWNLOAD_SERVICE.getExistsAttIdList(ImmutableList.of(attId));
            if (ObjectUtils.isEmpty(existsAttIdList)) {
                this.getView().showTipNotification(ResManager.loadKDString("附件已不存在。", "AttachmentFormPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                return;
            }
            // The cached map with the same attPkId supplies the bill key, entity number and
            // attachment panel needed to query the bill's current attachments.
            Map<String, Object> billMap = appRemRegAtt.stream().filter(attMap -> {
                return dataEntity.getLong("attid") == (Long) attMap.get("attPkId");
            }).findFirst().get();

            String interId = (String) billMap.get("billPkId");
            String billType = (String) billMap.get("entityNum");
            String attachmentPanel = (String) billMap.get("fattachmentpanel");
            List<Map<String, Object>> attachments = ATTACHMENT_DOWNLOAD_SERVICE.getAttachments(billType, interId, attachmentPanel);

            // The preview is given the map from this fresh query, not the cached one, matched
            // again by attPkId.
            Map<String, Object> preMap = attachments.stream().filter(attMap -> {
                return dataEntity.getLong("attid") == (Long) attMap.get("attPkId");
            }).findFirst().get();
            // 附件预览或者下载
            this.getView().previewAttachment(preMap);
        }
    }
}
