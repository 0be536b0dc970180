// Stand-in for the kd.bos platform's SaveServiceHelper: keeps copies of the saved documents in memory.
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    /** Saved documents by entity name, then by their "id" field. */
    public static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();

    public static void save( DynamicObject[] dataEntities ) {
        for( DynamicObject dyo : dataEntities ) {
            STORE.computeIfAbsent(dyo.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                    .put(dyo.getString("id"), new DynamicObject(dyo));
        }
    }
}
