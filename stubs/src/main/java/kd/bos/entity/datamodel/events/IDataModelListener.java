// Stand-in for the platform: hears the events of a data model.
package kd.bos.entity.datamodel.events;

public interface IDataModelListener {
}
