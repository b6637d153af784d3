// Stand-in for the platform: a list plug-in that takes part in the HR list export.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {
    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
