// Stand-in for the kd.bos platform's LogFactory, handed on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog( Class<?> cls ) {
        return Logger.getLogger(cls.getName())::info;
    }
}
