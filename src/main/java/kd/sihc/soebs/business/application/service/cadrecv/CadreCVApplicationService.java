/*
 * Opens the print preview of a cadre résumé in a new main tab. The preview form id, the chosen
 * print template and the record pk are set on a show parameter, and the calling view then shows
 * the form.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;
import kd.sihc.soebs.common.util.PageUtils;

/**
 * 干部简历表应用服务
 */
public class CadreCVApplicationService {
    /** 2015版简历的打印模板 */
    private static final String PRINT_TEMPLATE_2015 = "3W6E4CQL7AST";
    /** 1999版简历的打印模板 */
    private static final String PRINT_TEMPLATE_1999 = "3W5XGTAH/H/C";

    /** 在新页签中打开简历的打印预览：打印模板按简历版本选。 */
    public void preview(IFormView view, Long pkId, String resumeViewConf) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(CadreCVConstants.SOEBS_CADRESUMEPREVIEW);
        // Only the exact 2015 version gets the 2015 template; null or any other value falls to the
        // 1999 template.
        parameter.setCustomParam("printfid", CadreCVConstants.VERSION_2015.equals(resumeViewConf) ? PRINT_TEMPLATE_2015 : PRINT_TEMPLATE_1999);
        parameter.setCustomParam("pkid", pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id is built from the pk, the app, the preview form and the root page of the
        // calling view; String.valueOf turns a null pk into the text null.
        parameter.setPageId(PageUtils.getPageId(String.valueOf(pkId), "soebs", CadreCVConstants.SOEBS_CADRESUMEPREVIEW,
                view.getFormShowParameter().getRootPageId()));
        view.showForm(parameter);
    }
}
