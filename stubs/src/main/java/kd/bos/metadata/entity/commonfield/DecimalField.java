// Stand-in for the platform: the metadata item of a field of this type.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field {
}
