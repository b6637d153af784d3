// Stand-in for the platform: the events of an entry import, heard by a plug-in of the form.
package kd.hrmp.hies.multientry.common.plugin.impt;

public interface HREntryImportPlugin {
    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
    }

    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    default void afterParseBillData(AfterParseBillDataEventArgs args) {
    }

    default void beforeValidate(BeforeValidateEventArgs args) {
    }

    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void afterValidate(AfterValidateEventArgs args) {
    }

    default void beforeBackFillData(BeforeBackFillDataEventArgs args) {
    }

    default void afterBackFillData(AfterBackFillDataEventArgs args) {
    }
}
