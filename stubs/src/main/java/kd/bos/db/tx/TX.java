// Stand-in for the platform: transactions; the store has none, so a handle only records a rollback.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew(String name) {
        return new TXHandle(name);
    }

    /**
     * This behaves the same as requiresNew in this stub. On the platform, required joins a
     * transaction that is already open instead of starting a new one.
     */
    public static TXHandle required(String name) {
        return new TXHandle(name);
    }
}
