// Stand-in for the kd.bos platform's Log.
package kd.bos.logging;

public interface Log {
    void info( String msg );
}
