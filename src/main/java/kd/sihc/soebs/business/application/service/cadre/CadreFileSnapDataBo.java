package kd.sihc.soebs.business.application.service.cadre;

/**
 * One record kept in a cadre-file snapshot: the id it had in its entity (entityFid) and the id of
 * its business object (entityFBoid), under which its attachments are stored.
 */
public class CadreFileSnapDataBo {
    private Long entityFid;
    private Long entityFBoid;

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
}
