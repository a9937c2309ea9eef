/*
 * Selects the lock backend in LockManagerFactory.getFactory; HAZELCAST is its only constant.
 */
package br.com.zenmeren.lock;

public enum LockProvider {
    HAZELCAST
}
