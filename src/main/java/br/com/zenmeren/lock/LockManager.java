/*
 * Locks and releases by string key; the implementation shown delegates to a Hazelcast map.
 */
package br.com.zenmeren.lock;

public interface LockManager {

    void lock(String key);

    void unlock(String key);
}
