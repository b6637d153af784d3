// Stand-in for the platform: fired before a list creates the provider that reads its rows.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeCreateListDataProviderArgs extends EventObject {
    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    private kd.bos.mvc.list.ListDataProvider listDataProvider;

    public kd.bos.mvc.list.ListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(kd.bos.mvc.list.ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
