package kd.sihc.soebs.business.application.service.cadre;

/**
 * One record a cadre file snapshot holds of an entity: the record's id (entityFid), the id its
 * data was kept under (entityFBoid), and the attachment ids of its panels at the snapshot, each a
 * comma-separated text.
 */
public class CadreFileSnapDataBo {
    private Long entityFid;
    private Long entityFBoid;
    private String attachmentIds;
    private String attachmentRegIds;

    public Long getEntityFid() {
        return entityFid;
    }

    public void setEntityFid(Long entityFid) {
        this.entityFid = entityFid;
    }

    public Long getEntityFBoid() {
        return entityFBoid;
    }

    public void setEntityFBoid(Long entityFBoid) {
        this.entityFBoid = entityFBoid;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public String getAttachmentRegIds() {
        return attachmentRegIds;
    }

    public void setAttachmentRegIds(String attachmentRegIds) {
        this.attachmentRegIds = attachmentRegIds;
    }
}
