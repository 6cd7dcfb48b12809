/*
 * Filter choices for loading or searching contacts: everyone, external users, or internal users.
 */
package com.belrazo.mepsdk.contacts;

public enum ContactFilter {
    ALL, EXTERNAL, INTERNAL
}
