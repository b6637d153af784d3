// Stand-in for the platform: the person service-length service of the HR master data. A figure is the
// months from a record's date to the end date, summed over the records, plus the adjustment months.
package kd.hrmp.hrpi.business.application.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import host.Run;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public interface IPerSerLenApplicationService {
    static IPerSerLenApplicationService getInstance() {
        return new IPerSerLenApplicationService() {
        };
    }

    default DynamicObject[] queryPerserlenDys(String select, QFilter[] filters) {
        return Run.store.select("hrpi_perserlen", filters, null).toArray(new DynamicObject[0]);
    }

    default BigDecimal calComSerAgeByEndDate(List<DynamicObject> rows, Date endDate, Object option) {
        return months(rows, "joincomdate", "adjustcomtime", endDate);
    }

    default BigDecimal calCompanyWorkAgeByEndDate(List<DynamicObject> rows, Date endDate, Object option) {
        return months(rows, "startdate", "comserviceadjyear", endDate);
    }

    default BigDecimal calSocialWorkAgeByEndDate(List<DynamicObject> rows, Date endDate, Object option) {
        return months(rows, "joinworktime", "adjustworkage", endDate);
    }

    default BigDecimal calWorkYearAgeByEndDate(List<DynamicObject> rows, Date endDate, Object option) {
        return months(rows, "joinworktime", "adjustworktime", endDate);
    }

    static BigDecimal months(List<DynamicObject> rows, String from, String adjust, Date endDate) {
        BigDecimal sum = null;
        for (DynamicObject row : rows) {
            if (row.getDate(from) == null) {
                continue;
            }
            Date end = row.getDate("enddate") != null && row.getDate("enddate").before(endDate) ? row.getDate("enddate") : endDate;
            BigDecimal months = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("MM", row.getDate(from), end));
            BigDecimal adjustment = row.get(adjust) == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(row.get(adjust)));
            sum = (sum == null ? BigDecimal.ZERO : sum).add(months).add(adjustment);
        }
        return sum;
    }
}
