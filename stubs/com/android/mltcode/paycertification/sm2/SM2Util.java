// Stand-in for the pay-certification SDK (com.android.mltcode, served by no registry): SM2
// decryption of the verification server's reply with the app's private key (hex), handed on to
// Bouncy Castle's SM2 engine on the sm2p256v1 curve.
package com.android.mltcode.paycertification.sm2;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

public final class SM2Util {
    public static byte[] decrypt(SM2Engine.Mode mode, String privateKeyHex, byte[] data) throws InvalidCipherTextException {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        SM2Engine engine = new SM2Engine(mode);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(privateKeyHex, 16), domain));
        return engine.processBlock(data, 0, data.length);
    }
}
