/*
 * Plain data holder with a getter and a setter for each field, and no checks or defaults; every
 * field starts null. The ids are boxed, so a record can leave either one unset.
 */
package kd.sihc.soebs.business.application.service.cadre;

/**
 * One record kept in a cadre-file snapshot: the id it had in its entity (entityFid) and the id of
 * its business object (entityFBoid), under which its attachments are stored; the ids of the attachments
 * its panels held at the snapshot, each list a comma-separated text (attachmentIds, attachmentRegIds).
 */
public class CadreFileSnapDataBo {
    private Long entityFid;
    private Long entityFBoid;
    /**
     * Stored as one text rather than a list; splitting and joining it is left to the code that
     * fills and reads it.
     */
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
