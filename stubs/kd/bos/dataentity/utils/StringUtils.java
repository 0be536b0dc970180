// Stand-in for the kd.bos platform's StringUtils, handed on to commons-lang3.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty( String str ) {
        return org.apache.commons.lang3.StringUtils.isEmpty(str);
    }

    public static boolean isNotBlank( String str ) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(str);
    }
}
