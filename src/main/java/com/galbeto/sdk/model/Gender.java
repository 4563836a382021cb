/*
 * Fields of this type use null when no gender is known, as VCard does for server values it does
 * not recognise.
 */
package com.galbeto.sdk.model;

public enum Gender {
    MALE,
    FEMALE
}
