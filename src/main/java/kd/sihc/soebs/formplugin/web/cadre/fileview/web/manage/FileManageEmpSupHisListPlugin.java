package kd.sihc.soebs.formplugin.web.cadre.fileview.web.manage;

import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.list.events.ListRowClickListener;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 *【干部档案-变动记录】
 */
public final class FileManageEmpSupHisListPlugin extends HRDataBaseList implements ListRowClickListener, IDataModelListener  {

}
