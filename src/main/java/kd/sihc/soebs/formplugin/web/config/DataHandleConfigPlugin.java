/*
 * Handles one button on a data handling configuration form. Clicking "btn_appedihandle" runs the
 * approval form domain service's initCreateAppEdiForm inside a new transaction and logs the start
 * and end times in milliseconds.
 */
package kd.sihc.soebs.formplugin.web.config;

import java.util.EventObject;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 *
 * 数据处理配置插件
 *
 */
public final class DataHandleConfigPlugin extends AbstractFormPlugin {

    private final static Log LOGGER = LogFactory.getLog(DataHandleConfigPlugin.class);

    /**
     * Looked up once when the class loads and shared by every instance of this plugin.
     */
    private final static AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE = (AppEdiFormDomainService) ServiceFactory.getService(AppEdiFormDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("btn_appedihandle");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        //数据处理按钮
        if ("btn_appedihandle".equals(key)) {
            // requiresNew runs the work in its own transaction, apart from any enclosing one, and
            // the handle is closed when the try block ends.
            try (final TXHandle appedihandleHandle = TX.requiresNew("appedihandleHandle")){
                try {
                    LOGGER.info("DataHandleConfig.click.starttime:{}",System.currentTimeMillis());
                    APP_EDI_FORM_DOMAIN_SERVICE.initCreateAppEdiForm();
                    LOGGER.info("DataHandleConfig.click.endtime:{}",System.currentTimeMillis());
                } catch (Exception exception) {
                    // A failure only marks this transaction for rollback and logs the exception,
                    // so the user is shown no error message.
                    appedihandleHandle.markRollback();
                    LOGGER.error("DataHandleConfig.click.error", exception);
                }
            }
        }
    }
}
