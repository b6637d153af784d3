// Stand-in for the platform: the metadata item of a field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field extends EntityItem<Object> {
}
