/*
 * Holds the single OtaManager created when this class is initialized.
 */
package ota;

public abstract class OtaManagerHolder {

    public static final OtaManager instance = new OtaManager();
}
