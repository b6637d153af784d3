// Stand-in for the platform SDK: the extension point that may replace the persons of an approval form.
package kd.sdk.sihc.soebs.business.extpoint.appointeditor;

import java.util.List;

import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

public interface IPersonInfoExtPlugin {
    List<Person> onGeneratePersonInfo(List<Person> persons);
}
