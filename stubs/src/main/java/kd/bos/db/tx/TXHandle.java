// Stand-in for the platform: an open transaction; a rollback is logged.
package kd.bos.db.tx;

import host.Run;

public class TXHandle implements AutoCloseable {
    private final String name;

    public TXHandle(String name) {
        this.name = name;
    }

    public void markRollback() {
        Run.log("tx " + name + " rollback");
    }

    /**
     * Closing does nothing in this stub. On the platform, closing the handle ends the transaction:
     * it commits, or rolls back if markRollback was called.
     */
    @Override
    public void close() {
    }
}
