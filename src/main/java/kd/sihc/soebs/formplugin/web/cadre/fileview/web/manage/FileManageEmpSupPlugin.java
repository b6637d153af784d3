package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 【管理干部档案-档案关系】
 *
 */
public final class FileManageEmpSupPlugin extends AbstractFormPlugin {
}
