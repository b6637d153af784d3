/*
 * Runs the person query list over hrpi_employee and reads its age and education columns. For a
 * person with a current cadre record, the plugin shows the cadre age and the highest cadre
 * education. Person 11 is the case whose cells differ from the list's own values.
 */
package kd.sihc.soebs.formplugin.web.person;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.FormHost;

class PersonDataListTest {
    @Test
    void aCadreShowsItsCadreAgeAndHighestCadreEducation() throws Exception {
        // --bill makes hrpi_employee the listed entity. list: names the columns whose cell values
        // are printed for each row.
        List<String> out = FormHost.run("soebs_personquerylist", PersonDataList.class.getName(), "--bill", "hrpi_employee",
            "--data", "src/test/resources/person/person.json", "list:hrpi_pernontsprop.age,hrpi_pereduexp.education.name");
        // 12's cadre record has ended and 13's cadre age is 0: both keep the list's own values
        assertEquals(Arrays.asList("[soebs_personquerylist] cells #11: hrpi_pernontsprop.age=45, hrpi_pereduexp.education.name=硕士",
            "[soebs_personquerylist] cells #12: hrpi_pernontsprop.age=50, hrpi_pereduexp.education.name=大专",
            "[soebs_personquerylist] cells #13: hrpi_pernontsprop.age=40, hrpi_pereduexp.education.name=本科"),
            out.stream().filter(line -> line.contains("cells")).collect(Collectors.toList()));
    }
}
