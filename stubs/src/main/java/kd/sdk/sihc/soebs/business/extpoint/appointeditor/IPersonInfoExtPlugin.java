// Stand-in for the platform SDK: the extension point that may change the persons an approval form export writes.
package kd.sdk.sihc.soebs.business.extpoint.appointeditor;

import java.util.List;

import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

public interface IPersonInfoExtPlugin {
    List<Person> onGeneratePersonInfo(List<Person> persons);
}
