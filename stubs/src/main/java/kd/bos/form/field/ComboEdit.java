// Stand-in for the platform: the editor of a combo field.
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        log("setComboItems " + items.stream().map(i -> i.getValue() + ":" + i.getCaption()).collect(Collectors.toList()));
    }
}
