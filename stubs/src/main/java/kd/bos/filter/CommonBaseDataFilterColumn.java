// Stand-in for the platform: a common filter column over base data, offering its items as a combo.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonBaseDataFilterColumn extends FilterColumn {
    private final List<ComboItem> comboItems = new ArrayList<>();

    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
