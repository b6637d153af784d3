// Stand-in for the platform: marks code left out of the coverage report.
package kd.hr.hbp.business.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExcludeFromJacocoGeneratedReport {
}
