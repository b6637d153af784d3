// Stand-in for the platform SDK: the splice extension point of the cadre roster.
package kd.sdk.sihc.soebs.business.extpoint.report;

public interface ICadreAppRemSpliceExtPlugin extends IBaseAppRemSpliceExtPlugin {
}
