/*
 * Returns lock managers for a provider, and Hazelcast is the only one accepted. The manager is a
 * singleton held in a nested class. Its constructor starts an embedded Hazelcast member and takes
 * one distributed map, whose per-key locks give mutual exclusion across processes in the same
 * cluster.
 */
package br.com.zenmeren.lock;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.map.IMap;

public final class LockManagerFactory {

    private static final LockManagerFactory HAZELCAST = new LockManagerFactory();

    private LockManagerFactory() {
    }

    /**
     * Any other provider, null included, throws.
     */
    public static LockManagerFactory getFactory(LockProvider provider) {
        if (provider != LockProvider.HAZELCAST) {
            throw new IllegalArgumentException("Provedor de lock nao suportado: " + provider);
        }
        return HAZELCAST;
    }

    public LockManager getLockManager() {
        // The first call starts class initialization of the holder, which creates the Hazelcast
        // member once and without races. If startup fails, this and later calls throw.
        return LockManagerHazelcast.INSTANCIA;
    }

    // um membro Hazelcast por JVM, criado no primeiro uso; une-se apenas a membros em 127.0.0.1
    private static final class LockManagerHazelcast implements LockManager {

        static final LockManagerHazelcast INSTANCIA = new LockManagerHazelcast();

        private final IMap<String, Boolean> travas;

        private LockManagerHazelcast() {
            // Set before the instance is created so Hazelcast picks log4j for its logging.
            System.setProperty("hazelcast.logging.type", "log4j");
            Config config = new Config("dao-sync");
            config.setClusterName("dao-sync");
            config.setProperty("hazelcast.phone.home.enabled", "false");
            // With the interfaces setting, the member binds only to the loopback address instead
            // of every interface.
            config.setProperty("hazelcast.socket.bind.any", "false");
            NetworkConfig rede = config.getNetworkConfig();
            rede.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
            JoinConfig join = rede.getJoin();
            // Multicast and auto detection are off so that discovery uses only the TCP/IP member
            // list.
            join.getMulticastConfig().setEnabled(false);
            join.getAutoDetectionConfig().setEnabled(false);
            join.getTcpIpConfig().setEnabled(true).addMember("127.0.0.1");
            travas = Hazelcast.newHazelcastInstance(config).getMap("dao-sync-locks");
        }

        @Override
        public void lock(String key) {
            // Blocks until the key is free; the lock belongs to the calling thread and is
            // reentrant, so each lock needs a matching unlock from the same thread.
            travas.lock(key);
        }

        @Override
        public void unlock(String key) {
            // Hazelcast throws if the current thread does not hold the lock on this key.
            travas.unlock(key);
        }
    }
}
