// Stand-in for the platform: the metadata item of a field of this type.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class DecimalField extends Field {
}
