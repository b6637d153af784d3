// Stand-in for the platform: id generation, counting up within a run.
package kd.bos.id;

import host.Run;

public class ID {
    public static long genLongId() {
        // Ids in this stub count up from the run's store, while the platform's generator gives
        // system-wide unique ids.
        return Run.store.nextId();
    }
}
