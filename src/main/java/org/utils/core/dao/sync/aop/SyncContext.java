/*
 * Immutable holder of an EntityManager plus action, original type, optional timestamp, payload and
 * migration kind; every public constructor funnels into the private one.
 */
package org.utils.core.dao.sync.aop;

import java.util.Date;

import javax.persistence.EntityManager;

public class SyncContext {

    public enum TYPE {
        UNDEFINED, MIGRATION, SYNCRONIZATION
    }

    public final EntityManager emanager;
    public final String action;
    public final String originalType;
    public final Date timestamp;
    public final String data;
    public final TYPE migrationType;

    public SyncContext(EntityManager emanager, String action, String originalType, TYPE type) {
        // The cast picks the private Date constructor; a bare null would match both six-argument
        // constructors and not compile. Timestamp and data stay null.
        this(emanager, action, originalType, (Date) null, null, type);
    }

    public SyncContext(EntityManager emanager, String action, String originalType, Long timestamp, String data) {
        // Without an explicit kind, the context is TYPE.UNDEFINED.
        this(emanager, action, originalType, timestamp, data, TYPE.UNDEFINED);
    }

    public SyncContext(EntityManager emanager, String action, String originalType, Long timestamp, String data, TYPE type) {
        // Epoch millis become a Date, for example 0L gives the epoch instant; null stays null.
        this(emanager, action, originalType, timestamp == null ? null : new Date(timestamp), data, type);
    }

    public SyncContext(SyncContext base, Date timestamp) {
        // Copies every field of base except the timestamp.
        this(base.emanager, base.action, base.originalType, timestamp, base.data, base.migrationType);
    }

    private SyncContext(EntityManager emanager, String action, String originalType, Date timestamp, String data, TYPE type) {
        this.emanager = emanager;
        this.action = action;
        this.originalType = originalType;
        this.timestamp = timestamp;
        this.data = data;
        this.migrationType = type;
    }
}
