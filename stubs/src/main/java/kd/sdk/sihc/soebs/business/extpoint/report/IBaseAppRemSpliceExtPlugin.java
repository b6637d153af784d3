// Stand-in for the platform SDK: the extension point of how a report splices a cadre's posts.
package kd.sdk.sihc.soebs.business.extpoint.report;

public interface IBaseAppRemSpliceExtPlugin {
    /** The fields whose equal values make one report row. */
    String[] getGroupFieldsKey();
}
