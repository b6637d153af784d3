// Stand-in for the platform: the columns of an import template are about to be written, per entry.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.form.IFormView;
import kd.hr.hies.common.dto.KeyValue;

public class BeforeCreateHeaderColumnEventArgs extends ImportEventArgs {
    private final LinkedHashMap<String, List<KeyValue>> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(IFormView formView, LinkedHashMap<String, List<KeyValue>> headerWriterFormats) {
        super(formView);
        this.headerWriterFormats = headerWriterFormats;
    }

    public LinkedHashMap<String, List<KeyValue>> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
