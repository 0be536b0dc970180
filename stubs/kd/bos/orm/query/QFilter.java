// Stand-in for the kd.bos platform's QFilter: only "in" with a collection, on an entry field written "entry.field".
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final Collection<?> values;

    public QFilter( String property, String cp, Object value ) {
        if( !"in".equals(cp) ) {
            throw new UnsupportedOperationException(cp);
        }
        this.property = property;
        this.values = (Collection<?>) value;
    }

    public String getProperty() {
        return property;
    }

    /**
     * Whether the entry row's field is in the values, compared by their text as a database does.
     */
    public boolean test( DynamicObject row ) {
        String value = row.getString(property.substring(property.indexOf('.') + 1));
        return null != value && values.stream().anyMatch(v -> value.equals(String.valueOf(v)));
    }
}
