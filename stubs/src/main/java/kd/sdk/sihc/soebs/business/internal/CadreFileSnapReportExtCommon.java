// Stand-in for the platform SDK: lets extension plug-ins add columns, query fields and calculations to
// the cadre snapshot report, as for the roster. The stand-in has no extension plug-ins.
package kd.sdk.sihc.soebs.business.internal;

public class CadreFileSnapReportExtCommon extends CadreFileReportExtSupport {
}
