// Stand-in for the platform: the property of a base-data field.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    public BasedataProp(String name) {
        super(name);
    }
}
