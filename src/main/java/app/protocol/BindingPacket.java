package app.protocol;

import com.dravelio.glasses.conn.protos.BindingCtrl;

import packet.PacketBuilder;

/**
 * Frames a version-2 binding control (model 2, feature 43): the control type and, when given,
 * the pairing code.
 */
public abstract class BindingPacket {
    public static byte[] build(BindingCtrl.CtrlType type, Integer pairingCode) {
        BindingCtrl.Builder builder = BindingCtrl.newBuilder().setType(type).setBindingVersion(2);
        if (pairingCode != null) {
            builder.setPairingCode(pairingCode);
        }
        return PacketBuilder.build(2, 43, builder.build().toByteArray());
    }
}
