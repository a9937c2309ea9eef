/*
 * Contract for objects exposing an identifier of type ID; EMeRecebida uses Long.
 */
package org.utils.core.domain.base;

public interface TransferObject<ID> {

    ID getId();
}
