/*
 * Minimal contract exposing an entity's Long identifier, implemented by AbstractBaseEntity.
 */
package br.com.zenmeren.model.entidades.support;

public interface Entityable {

    Long getId();
}
