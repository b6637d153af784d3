/*
 * Fills a notice form from parameters passed by the form that opened it. The certMsgTop text and
 * the certMsgPersons text are each written into an HTML control, and the panel that holds the
 * person text is hidden when no person text was passed.
 */
package kd.sihc.soebs.formplugin.web.cert;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class CertVerifyNoticePlugin extends HRDynamicFormBasePlugin {

	private static Log LOG = LogFactory.getLog(CertVerifyNoticePlugin.class);

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterBindData(e);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String messages = (String) formShowParameter.getCustomParam("certMsgTop");
		// When certMsgTop is null or empty, the message control is left with its designed content.
		if (HRStringUtils.isNotEmpty(messages)) {
			Html htmlMsg = (Html) this.getView().getControl("message");
			htmlMsg.setConent(messages);
		}
		String msgPersons = (String) formShowParameter.getCustomParam("certMsgPersons");
		if (HRStringUtils.isNotEmpty(msgPersons)) {
			Html htmlPerMsg = (Html) this.getView().getControl("personmessage");
			htmlPerMsg.setConent(msgPersons);
		} else {
			// Without person text, hiding the flexpersonname panel keeps an empty person block off
			// the notice.
			this.getView().setVisible(Boolean.FALSE, "flexpersonname");
		}
	}
}
