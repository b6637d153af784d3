// Stand-in for the platform SDK: the splice extension point of the cadre snapshot report.
package kd.sdk.sihc.soebs.business.extpoint.report;

public interface ICadreSnapAppRemSpliceExtPlugin extends IBaseAppRemSpliceExtPlugin {
}
