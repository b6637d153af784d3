/*
 * Holds one researcher row as a plain serializable bean with getters and setters and no checks.
 */
package kd.sihc.soebs.common.entity.bakcadre;

import java.io.Serializable;

/**
 * A researcher in the person list of the researcher pages: its place in the list, its person and head image.
 */
public class ResearSearch implements Serializable {
    /**
     * A fixed serial version keeps serialized rows readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String number;
    /**
     * A boxed Integer, so an unset position reads null rather than 0.
     */
    private Integer index;
    private Long personId;
    /**
     * Stored as text; nothing here checks its form.
     */
    private String headImage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }
}
