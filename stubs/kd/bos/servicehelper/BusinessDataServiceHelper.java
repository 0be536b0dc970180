// Stand-in for the kd.bos platform's BusinessDataServiceHelper: loads copies of the documents that SaveServiceHelper keeps.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    /**
     * selectProperties is ignored here, so every field comes back, whereas the platform's load
     * fills only the listed properties.
     */
    public static DynamicObject[] load( String entityName, String selectProperties, QFilter[] filters ) {
        return documents(entityName).stream()
                .filter(dyo -> !rows(dyo, filters).isEmpty())
                .map(DynamicObject::new)
                .toArray(DynamicObject[]::new);
    }

    static Collection<DynamicObject> documents( String entityName ) {
        return SaveServiceHelper.STORE.getOrDefault(entityName, Collections.emptyMap()).values();
    }

    /**
     * The document's entry rows that pass every filter.
     */
    static List<DynamicObject> rows( DynamicObject dyo, QFilter[] filters ) {
        String entryName = filters[0].getProperty().split("\\.")[0];
        return dyo.getDynamicObjectCollection(entryName).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .collect(Collectors.toList());
    }
}
