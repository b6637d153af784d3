// Stand-in for the platform: keeps the files of an attachment field.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAttachmentModel {
    List<DynamicObject> saveAttachments(IDataModel model, String pageId, String entityName, List<Map<String, Object>> attachments);
}
