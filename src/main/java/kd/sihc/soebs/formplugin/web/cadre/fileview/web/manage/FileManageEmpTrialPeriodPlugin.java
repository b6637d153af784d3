package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 *【管理干部档案-任职信息试用期】
 */
public final class FileManageEmpTrialPeriodPlugin extends AbstractFormPlugin {
}
