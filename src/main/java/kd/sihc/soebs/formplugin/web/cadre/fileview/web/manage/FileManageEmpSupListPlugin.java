package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.list.events.ListRowClickListener;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 *
 * 【管理干部档案-档案关系】
 */
public final class FileManageEmpSupListPlugin extends HRDataBaseList implements ListRowClickListener, IDataModelListener  {

}
