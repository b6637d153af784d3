// Stand-in for the platform: the view of an open form, as plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    IFormView getView(String pageId);

    IPageCache getPageCache();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showConfirm(String title, String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);


    void previewAttachment(Map<String, Object> attachment);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showLoading(kd.bos.dataentity.entity.ILocaleString text);

    void hideLoading();

    void setStatus(OperationStatus status);

    OperationStatus getStatus();

    void setFormTitle(ILocaleString title);

    void sendFormAction(IFormView view);

    void cacheFormShowParameter();

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void close();

    <T> T getService(Class<T> type);

    Object getReturnData();
    void download(String url);

    void executeClientCommand(String command, Object... args);

    void showOperationResult(OperationResult result, String title);

    void showSuccessNotification(String message, Integer showTime);

    void showTipNotification(String message, Integer showTime);
}
