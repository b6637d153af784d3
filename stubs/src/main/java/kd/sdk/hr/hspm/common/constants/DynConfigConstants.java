// Stand-in for the platform: constants of the person file's configurable pages.
package kd.sdk.hr.hspm.common.constants;

public interface DynConfigConstants {
}
