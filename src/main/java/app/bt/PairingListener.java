/*
 * Result callback for a pairing preflight, reporting either success or a failure with a reason.
 */
package app.bt;

/**
 * 配对流程结果回调。
 */
public interface PairingListener {
    void onSuccess2();

    void onFailure(String reason);
}
