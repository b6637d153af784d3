// Stand-in for the platform: takes the rows a reduce function gives out.
package kd.bos.algo;

public interface Collector {
    void collect(Object[] values);
}
