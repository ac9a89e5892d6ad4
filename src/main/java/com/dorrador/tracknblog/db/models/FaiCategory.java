/*
 * Contest category names in ordinal order; Contest.getFaiCategory maps stored numbers 0 to 7 by
 * position.
 */
package com.dorrador.tracknblog.db.models;

public enum FaiCategory {
    NOT_SELECTED, FAI_1, FAI_2, NON_FAI_EVENT, FAI_PENDING, FUTURE_1, FUTURE_2, FUTURE_3
}
