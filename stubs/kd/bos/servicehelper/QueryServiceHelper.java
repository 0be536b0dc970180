// Stand-in for the kd.bos platform's QueryServiceHelper: flat rows from the entry rows of the documents that SaveServiceHelper keeps.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * One row for each entry row that passes every filter, holding the selected
     * "entry.field alias" columns under their aliases.
     */
    public static DynamicObjectCollection query( String entityName, String selectFields, QFilter[] filters ) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for( DynamicObject dyo : BusinessDataServiceHelper.documents(entityName) ) {
            for( DynamicObject row : BusinessDataServiceHelper.rows(dyo, filters) ) {
                DynamicObject flat = new DynamicObject(entityName);
                for( String field : selectFields.split(",") ) {
                    String[] parts = field.trim().split("\\s+");
                    flat.set(parts[1], row.get(parts[0].substring(parts[0].indexOf('.') + 1)));
                }
                result.add(flat);
            }
        }
        return result;
    }
}
