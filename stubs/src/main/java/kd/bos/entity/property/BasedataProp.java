// Stand-in for the platform: a base-data field property.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    public BasedataProp(String name, boolean mustInput) {
        super(name, mustInput);
    }
}
