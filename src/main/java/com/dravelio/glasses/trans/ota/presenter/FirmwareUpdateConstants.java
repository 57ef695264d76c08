/*
 * Final class with no members; it defines no constants or behaviour.
 */
package com.dravelio.glasses.trans.ota.presenter;

public final class FirmwareUpdateConstants {
}
