// Stand-in for the kd.bos platform's DynamicObject: a document or an entry row, held in memory as named field values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    /**
     * Values sit in a map under any name, so this stub accepts and returns fields that no entity
     * type declares, unlike the platform, where a DynamicObject's fields come from its entity's
     * metadata.
     */
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject( String entityName ) {
        this.entityName = entityName;
    }

    /**
     * A copy of source, its entry rows copied too.
     */
    public DynamicObject( DynamicObject source ) {
        this(source.entityName);
        for( Map.Entry<String, Object> value : source.values.entrySet() ) {
            Object copy = value.getValue();
            if( copy instanceof DynamicObjectCollection ) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for( DynamicObject row : (DynamicObjectCollection) copy ) {
                    rows.add(new DynamicObject(row));
                }
                copy = rows;
            }
            values.put(value.getKey(), copy);
        }
    }

    public DataEntityType getDataEntityType() {
        return () -> entityName;
    }

    public Object get( String name ) {
        return values.get(name);
    }

    public void set( String name, Object value ) {
        values.put(name, value);
    }

    public String getString( String name ) {
        Object value = values.get(name);
        return null == value ? null : value.toString();
    }

    public BigDecimal getBigDecimal( String name ) {
        Object value = values.get(name);
        return null == value ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection( String name ) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    public interface DataEntityType {
        String getName();
    }
}
