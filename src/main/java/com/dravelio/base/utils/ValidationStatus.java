/*
 * Four status constants with no fields or behaviour of their own.
 */
package com.dravelio.base.utils;

public enum ValidationStatus {

    VALID,
    ISOLATED,
    MISSING,
    RETRY
}
