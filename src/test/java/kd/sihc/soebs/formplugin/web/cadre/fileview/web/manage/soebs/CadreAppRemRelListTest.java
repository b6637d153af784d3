package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage.soebs;

import static kd.sihc.soebs.formplugin.web.HostLines.assertInOrder;

import org.junit.jupiter.api.Test;

import host.FormHost;

class CadreAppRemRelListTest {
    static final String DATA = "src/test/resources/cadre/fileview/manage.json";

    @Test
    void relationsOfThePersonsEmployeesNewestFirst() throws Exception {
        assertInOrder(FormHost.run("hrpi_appointremoverel", CadreAppRemRelList.class.getName(), "--data", DATA,
                "list:employee.name,appointdate"),
                "[hrpi_appointremoverel] provider rows [2102, 2101] count 2 billcount 2",
                "[hrpi_appointremoverel] cells #2102: employee.name=李四, appointdate=2022-05-01",
                "[hrpi_appointremoverel] cells #2101: employee.name=张三, appointdate=2020-01-01");
        assertInOrder(FormHost.run("hrpi_empposorgrel", CadreEmpPosOrgRelList.class.getName(), "--data", DATA, "list:startdate"),
                "[hrpi_empposorgrel] provider rows [3003, 3001, 3002] count 3 billcount 3");
        // No base rows: nothing to expand.
        assertInOrder(FormHost.run("hrpi_appointremoverel", CadreAppRemRelList.class.getName(), "list:appointdate"),
                "[hrpi_appointremoverel] provider rows [] count 0 billcount 0");
    }
}
