/*
 * Fills derived fields of a person credential form from the credential number typed into it. The
 * credential type is read from the form's data entity, and every result is written through the
 * model's setValue.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.drawutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Field helpers of the person credential pages.
 */
public final class PercreFieldUtils {
    private static final long ID_CARD_TYPE = 1010L;

    private PercreFieldUtils() {
    }

    /**
     * For a resident ID card (type 1010) with an 18-character number, fills the birthday
     * (characters 7-14, yyyyMMdd) and the gender (character 17: odd male, even female, matched by
     * name in hbss_sex) where the page shows those fields. Any other number is left alone.
     */
    public static void parseNumber(String number, IFormView view) {
        // All three checks must pass before any field is touched.
        if (number == null || number.length() != 18 || view.getModel().getDataEntity().getLong("credentialstype.id") != ID_CARD_TYPE) {
            return;
        }
        try {
            Date birthday = new SimpleDateFormat("yyyyMMdd").parse(number.substring(6, 14));
            if (view.getModel().getDataEntityType().getAllFields().containsKey("birthday")) {
                view.getModel().setValue("birthday", birthday);
            }
        } catch (ParseException e) {
            // An unreadable birthday ends the method here, so the gender is not filled either.
            return;
        }
        // Index 16 is the 17th character. A non-digit there, or a page without a gender field,
        // stops the method after the birthday.
        char sexDigit = number.charAt(16);
        if (!Character.isDigit(sexDigit) || !view.getModel().getDataEntityType().getAllFields().containsKey("gender")) {
            return;
        }
        // Example: a digit 7 gives 7 % 2 = 1, which selects the male name, and a digit 4 gives 0,
        // which selects the female name.
        String sexName = (sexDigit - '0') % 2 == 1 ? "男" : "女";
        DynamicObject sex = new HRBaseServiceHelper("hbss_sex").loadDynamicObject(new QFilter("name", "=", sexName));
        // When no hbss_sex row has that name, the gender keeps its old value.
        if (sex != null) {
            view.getModel().setValue("gender", sex);
        }
    }
}
