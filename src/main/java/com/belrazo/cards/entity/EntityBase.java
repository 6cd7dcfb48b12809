/*
 * Empty abstract base for the card entities; it declares no members.
 */
package com.belrazo.cards.entity;

public abstract class EntityBase {
}
