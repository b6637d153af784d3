/*
 * Keeps the language and language-certificate fields of a language-ability edit form consistent
 * with each other. Picking a certificate copies that certificate's language type into "language".
 * Picking a language limits the certificate lookup to certificates of that language. It also
 * clears the current certificate if "hbss_languagecert" does not list it under the chosen
 * language. Clearing either field leaves the other field as it was.
 */
package kd.sihc.soebs.formplugin.web.cadre.fileview.web.employee;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * Description: 干部“我的档案”-“语言能力信息编辑页面”插件
 *
 */

public final class MyFilePerLgAbilityEditPlugin extends HRDataBaseEdit {

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        String key = args.getProperty().getName();
        // Only the first change set is read; it carries the new value of the single edited field.
        Object newValue = args.getChangeSet()[0].getNewValue();

        if (HRStringUtils.equals(key, "languagecert")) {
            DynamicObject languageCertDy = (DynamicObject)newValue;
            // Clearing the certificate returns here, so the language chosen earlier stays.
            if (HRObjectUtils.isEmpty(languageCertDy)) {
                return;
            }

            // 选择了语言证书后，把语言改成证书中对应的语言
            dataEntity.set("language", languageCertDy.get("languagetype"));

            // The language is written straight to the data entity rather than through the model,
            // so that field is refreshed on screen explicitly.
            this.getView().updateView("language");
        }else if(HRStringUtils.equals(key, "language")){
            DynamicObject languageTypeDy = (DynamicObject)newValue;
            // Clearing the language leaves the earlier certificate filter and value in place.
            if(HRObjectUtils.isEmpty(languageTypeDy)) {
                return;
            }
            // 选择了翻译语言后，根据选择的翻译语言过滤语言证书字段

            // 获取当前语言
            long languageTypeId = languageTypeDy.getLong("id");

            BasedataEdit languageCertEdit = this.getControl("languagecert");
            // Each language change replaces the lookup filter, so only certificates of the latest
            // language are offered.
            languageCertEdit.setQFilter(new  QFilter("languagetype", "=",  languageTypeId));

            // 判断当前语言证书是否和翻译语言一致（已手动选择语言证书），若不符合则把语言证书置为空
            DynamicObject languageCertDy = dataEntity.getDynamicObject("languagecert");
            if(!HRObjectUtils.isEmpty(languageCertDy)){
               
                long languageCertId = languageCertDy.getLong("id");

                HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_languagecert");
                QFilter languagetypeFilter = new QFilter("languagetype", "=",  languageTypeId);
                // Only ids are fetched, to build the set of valid certificates for this language.
                DynamicObject[] languageCertDys = helper.query("id", new QFilter[]{languagetypeFilter});
                
                // If the chosen language has no certificates at all, the current certificate is
                // cleared.
                if(languageCertDys == null || languageCertDys.length == 0){
                    dataEntity.set("languagecert",null);
                }else{
                    Set<Long> languageCertIdsSet = Arrays.stream(languageCertDys).map(languageCert -> languageCert.getLong("id")).collect(Collectors.toSet());
        
                    // Example: if language 10 has certificates {1, 2}, a current certificate 2 is
                    // kept, while certificate 3 is cleared.
                    if(!languageCertIdsSet.contains(languageCertId)){
                        dataEntity.set("languagecert",null);
                    }
                }
            } 

            // The certificate field is refreshed whether or not it was cleared.
            this.getView().updateView("languagecert");
        }
    }
}
