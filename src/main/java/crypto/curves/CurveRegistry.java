/*
 * Registers two named curves, wapip192v1 and sm2p256v1, in static tables at class load.
 * lookupByName maps a normalized name to its curve key. curveFactories maps that key to the
 * CurveFactory, built with 1 or 2, that serves it. A helper turns hex text into a non-negative
 * BigInteger.
 */
package crypto.curves;

import encoding.KeyParameters;

import util.hex.Hex;

import params.CurveFactory;

import text.NameUtil;

import java.math.BigInteger;
import java.util.Hashtable;

public abstract class CurveRegistry {
    public static final Hashtable lookupByName;
    public static final Hashtable curveFactories;

    static {
        CurveFactory sm2Curve = new CurveFactory(1);
        CurveFactory wapiCurve = new CurveFactory(2);
        lookupByName = new Hashtable<>();
        curveFactories = new Hashtable<>();
        Hashtable references = new Hashtable<>();
        KeyParameters wapiKey = CurveIds.wapip192v1;
        lookupByName.put(NameUtil.normalize("wapip192v1"), wapiKey);
        references.put(wapiKey, "wapip192v1");
        curveFactories.put(wapiKey, wapiCurve);
        KeyParameters sm2Key = CurveIds.sm2p256v1;
        lookupByName.put(NameUtil.normalize("sm2p256v1"), sm2Key);
        references.put(sm2Key, "sm2p256v1");
        curveFactories.put(sm2Key, sm2Curve);
    }

    public static BigInteger hexToBigInteger(String hex) {
        // Signum 1 keeps the value non-negative even when the first byte has its high bit set. For
        // example, hex FF gives 255, not -1.
        return new BigInteger(1, Hex.decode(hex));
    }
}
