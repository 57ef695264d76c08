package prompter;

import aead.AeadVariant;
import aead.AesEaxSettings;
import aead.AesGcmSettings;
import aead.AesGcmSivSettings;
import aead.ChaChaKeys;
import aead.XChaChaKeys;
import app.bridge2.VideoNormalizer;
import app.db.PooledQuery;
import app.db.dao.ActionTask;
import app.db.dao.BatchCallback;
import app.db.dao.DbCallable;
import app.db.dao.ProviderHolder;
import app.delegate.NavProviderException;
import app.delegate.ResultDispatcher;
import app.dispatch.SerializedParser;
import app.enhance.StateNames;
import app.func.Callback;
import app.func.Mapper;
import app.glasses.GlassesManager;
import app.interpretation.SessionWithItems;
import app.log.AppLog;
import app.navigation2.Route;
import app.navigation2.RouteError;
import app.task.CallbackAdapter;
import io.reactivex.rxjava3.core.Single;
import basic.BasicModule;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.google.protobuf.MiscHelpers;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.glasses.audio.translation.simultaneous.activity.InterpretationHistoryActivity;
import com.dravelio.glasses.audio.translation.simultaneous.activity.SimultaneousDetailActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;

import db.migrations.MigrationConstants;

import extract.Module;
import remote.ModuleFactory;
import format.FormatTable;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import key.ParsedKey;
import keyproto.AesCmacKeyProto;
import keyproto.AesEaxKeyProto;
import keyproto.AesGcmKeyProto;
import keyproto.AesGcmSivKeyProto;
import keyproto.ChaCha20Poly1305KeyProto;
import keyproto.HmacKeyProto;
import keyproto.OutputPrefixType;
import keyproto.XChaCha20Poly1305KeyProto;
import mac.CmacSettings;
import mac.CmacVariants;
import mac.HmacConversions;
import mac.HmacSettings;
import mac.MacVariant;
import media.FrameFilter;
import operators.FlatMap;
import secret.SecretData;
import serialization.SerializedKey;
import stream.StreamModule;
import ui.dialog.ClickHandler;

/**
 * Library code that R8 merged into {@link KeyParserDispatcher}: Tink's AEAD, AES-CMAC and HMAC key parsers,
 * media3's ID3 COMM/MLLT frame predicate, an extractor module factory and Firebase sessions' registrar
 * entry points (served by those libraries); nothing in the app calls them, so this file stays out of the
 * build (build/excluded.txt).
 */
public final class KeyParserDispatcherLibraryInternals implements FrameFilter, SerializedParser, ModuleFactory {

    public final int kind;

    public KeyParserDispatcherLibraryInternals(int kind) {
        this.kind = kind;
    }

    /**
     * Turns a serialized AES-CMAC key into a key object. Only version 0 protos with a tag size of
     * 10 to 16 bytes are accepted.
     */
    private final ParsedKey parseAesCmacKey(SerializedKey serialized)
            throws GeneralSecurityException {
        // This check sits outside the try, so a wrong type URL reaches the caller as
        // IllegalArgumentException, not GeneralSecurityException.
        if (!((String) serialized.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
            throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
        }
        try {
            AesCmacKeyProto proto = AesCmacKeyProto.parseFrom(
                    (com.google.crypto.tink.shaded.protobuf.ByteString) serialized.value,
                    com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
            if (proto.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            VideoNormalizer parametersBuilder = new VideoNormalizer();
            parametersBuilder.primary = null;
            parametersBuilder.secondary = null;
            // This variant is only a starting value; it is replaced from the output prefix type
            // once the tag size has been checked.
            parametersBuilder.tertiary = MacVariant.CMAC_NO_PREFIX;
            // The key size comes from the key bytes themselves, so the parameters always agree
            // with the secret's length.
            parametersBuilder.setKeySizeBytes(proto.getKeyValue().size());
            int tagSize = proto.getParams().getTagSize();
            // Both bounds are inclusive: 10 and 16 pass, while 9 or 17 fail with the size in the
            // message.
            if (tagSize < 10 || 16 < tagSize) {
                throw new GeneralSecurityException(MiscHelpers.appendInt(tagSize, "Invalid tag size for AesCmacParameters: "));
            }
            parametersBuilder.secondary = tagSize;
            parametersBuilder.tertiary = CmacVariants.fromOutputPrefixType((OutputPrefixType) serialized.outputPrefixType);
            CmacSettings parameters = parametersBuilder.buildParameters();
            GlassesManager keyBuilder = new GlassesManager();
            keyBuilder.source = null;
            keyBuilder.payload = null;
            keyBuilder.storage = parameters;
            keyBuilder.source = new CallbackAdapter(SecretData.of(proto.getKeyValue().toByteArray()), 24);
            // A null id requirement passes through the Integer cast unchanged.
            keyBuilder.payload = (Integer) serialized.idRequirement;
            return keyBuilder.buildKey();
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
            throw new GeneralSecurityException("Parsing AesCmacKey failed");
        }
    }

    // Accepts "COMM" and "MLLT" frames; in version 2 only the first three bytes count.
    @Override
    public boolean matchesPattern(int majorVersion, int id0, int id1, int id2, int id3) {
        // For any major version other than 2, all four id bytes must match.
        return (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2))
                || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2));
    }

    @Override
    public Module[] createModules() {
        // Only kind 15 gets a stream module; every other kind gets a basic module.
        switch (this.kind) {
            case 15:
                return new Module[]{new StreamModule(FormatTable.DEFAULT, 16)};
            default:
                return new Module[]{new BasicModule()};
        }
    }

    // Parses a serialized key of the type selected by kind.
    public ParsedKey parseKey(SerializedKey serialized) throws GeneralSecurityException {
        // Kinds 4 to 8 are AEAD keys and kind 26 is AES-CMAC. Every other kind, including unknown
        // ones, is parsed as an HMAC key.
        switch (this.kind) {
        case 4: {
            // As in every branch, a wrong URL throws before the try and is not converted.
            if (!((String) serialized.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
            }
            try {
                AesEaxKeyProto proto = AesEaxKeyProto.parseFrom(
                        (com.google.crypto.tink.shaded.protobuf.ByteString) serialized.value,
                        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                if (proto.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                AeadVariant variant = AeadVariant.EAX_NO_PREFIX;
                int size = proto.getKeyValue().size();
                // AES accepts 16, 24 or 32 bytes. InvalidAlgorithmParameterException is a
                // GeneralSecurityException that the catch below does not take, so it reaches the
                // caller with this message.
                if (size != 16 && size != 24 && size != 32) {
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                }
                int ivSize = proto.getParams().getIvSize();
                // The EAX IV size comes from the proto, but only 12 or 16 bytes are allowed.
                if (ivSize != 12 && ivSize != 16) {
                    throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(ivSize)));
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialized.outputPrefixType;
                // The mapping goes by ordinal. Ordinals 2 and 4 both give the CRUNCHY variant;
                // ordinal 0 and anything above 4 are rejected.
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = AeadVariant.EAX_TINK;
                        break;
                    case 2:
                        variant = AeadVariant.EAX_CRUNCHY;
                        break;
                    case 3:
                        variant = AeadVariant.EAX_NO_PREFIX;
                        break;
                    case 4:
                        variant = AeadVariant.EAX_CRUNCHY;
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // The tag size is fixed at 16 bytes; only the key size and IV come from the input.
                AesEaxSettings parameters = new AesEaxSettings(size, ivSize, 16, variant);
                VideoNormalizer keyBuilder = new VideoNormalizer();
                keyBuilder.secondary = null;
                keyBuilder.tertiary = null;
                keyBuilder.primary = parameters;
                keyBuilder.secondary = new CallbackAdapter(SecretData.of(proto.getKeyValue().toByteArray()), 24);
                keyBuilder.tertiary = (Integer) serialized.idRequirement;
                return keyBuilder.buildKey();
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Parsing AesEaxcKey failed");
            }
        }
        case 5: {
            if (!((String) serialized.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
            }
            try {
                AesGcmKeyProto proto = AesGcmKeyProto.parseFrom(
                        (com.google.crypto.tink.shaded.protobuf.ByteString) serialized.value,
                        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                if (proto.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                AeadVariant variant = AeadVariant.GCM_NO_PREFIX;
                int size = proto.getKeyValue().size();
                // GCM accepts the same three AES key sizes as EAX.
                if (size != 16 && size != 24 && size != 32) {
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialized.outputPrefixType;
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = AeadVariant.GCM_TINK;
                        break;
                    case 2:
                        variant = AeadVariant.GCM_CRUNCHY;
                        break;
                    case 3:
                        variant = AeadVariant.GCM_NO_PREFIX;
                        break;
                    case 4:
                        variant = AeadVariant.GCM_CRUNCHY;
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // The IV (12) and tag (16) are fixed here; the proto's params are never read for
                // GCM.
                AesGcmSettings parameters = new AesGcmSettings(size, 12, 16, variant);
                StabilizeGalleryMappingStore keyBuilder = new StabilizeGalleryMappingStore(7, (byte) 0);
                keyBuilder.prefs = null;
                keyBuilder.codec = null;
                keyBuilder.lock = parameters;
                keyBuilder.prefs = new CallbackAdapter(SecretData.of(proto.getKeyValue().toByteArray()), 24);
                keyBuilder.codec = (Integer) serialized.idRequirement;
                return keyBuilder.buildAesGcmKey();
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Parsing AesGcmKey failed");
            }
        }
        case 6: {
            if (!((String) serialized.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
            }
            try {
                AesGcmSivKeyProto proto = AesGcmSivKeyProto.parseFrom(
                        (com.google.crypto.tink.shaded.protobuf.ByteString) serialized.value,
                        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                if (proto.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                AeadVariant variant = AeadVariant.GCM_SIV_NO_PREFIX;
                int size = proto.getKeyValue().size();
                // GCM-SIV drops the 24-byte size: only 16 or 32 bytes pass.
                if (size != 16 && size != 32) {
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialized.outputPrefixType;
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = AeadVariant.GCM_SIV_TINK;
                        break;
                    case 2:
                        variant = AeadVariant.GCM_SIV_CRUNCHY;
                        break;
                    case 3:
                        variant = AeadVariant.GCM_SIV_NO_PREFIX;
                        break;
                    case 4:
                        variant = AeadVariant.GCM_SIV_CRUNCHY;
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // Only the key size and variant make up the parameters; there is no IV or tag size
                // to carry.
                AesGcmSivSettings parameters = new AesGcmSivSettings(size, variant);
                ProviderHolder keyBuilder = new ProviderHolder(7);
                keyBuilder.authentication = null;
                keyBuilder.assertion = null;
                keyBuilder.lock = parameters;
                keyBuilder.authentication = new CallbackAdapter(SecretData.of(proto.getKeyValue().toByteArray()), 24);
                keyBuilder.assertion = (Integer) serialized.idRequirement;
                return keyBuilder.buildKey();
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
            }
        }
        case 7: {
            if (!((String) serialized.typeUrl).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
            }
            try {
                ChaCha20Poly1305KeyProto proto = ChaCha20Poly1305KeyProto.parseFrom(
                        (com.google.crypto.tink.shaded.protobuf.ByteString) serialized.value,
                        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                if (proto.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                // No key size or parameter check is made in this branch; the variant comes only
                // from the prefix type.
                OutputPrefixType prefixType = (OutputPrefixType) serialized.outputPrefixType;
                AeadVariant variant;
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = AeadVariant.CHACHA_TINK;
                        break;
                    case 2:
                        variant = AeadVariant.CHACHA_CRUNCHY;
                        break;
                    case 3:
                        variant = AeadVariant.CHACHA_NO_PREFIX;
                        break;
                    case 4:
                        variant = AeadVariant.CHACHA_CRUNCHY;
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // The key material and id requirement go straight to the factory, so no builder is
                // involved.
                return ChaChaKeys.create(variant, new CallbackAdapter(SecretData.of(proto.getKeyValue().toByteArray()), 24), (Integer) serialized.idRequirement);
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
            }
        }
        case 8: {
            if (!((String) serialized.typeUrl).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
            }
            try {
                XChaCha20Poly1305KeyProto proto = XChaCha20Poly1305KeyProto.parseFrom(
                        (com.google.crypto.tink.shaded.protobuf.ByteString) serialized.value,
                        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                if (proto.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                // The prefix mapping is the same as for ChaCha20-Poly1305, including CRUNCHY for
                // both ordinals 2 and 4.
                OutputPrefixType prefixType = (OutputPrefixType) serialized.outputPrefixType;
                AeadVariant variant;
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = AeadVariant.XCHACHA_TINK;
                        break;
                    case 2:
                        variant = AeadVariant.XCHACHA_CRUNCHY;
                        break;
                    case 3:
                        variant = AeadVariant.XCHACHA_NO_PREFIX;
                        break;
                    case 4:
                        variant = AeadVariant.XCHACHA_CRUNCHY;
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                return XChaChaKeys.create(variant, new CallbackAdapter(SecretData.of(proto.getKeyValue().toByteArray()), 24), (Integer) serialized.idRequirement);
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
            }
        }
        // The CMAC parsing lives in its own method; this branch only delegates to it.
        case 26:
            return parseAesCmacKey(serialized);
        default: {
            if (!((String) serialized.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
            }
            try {
                HmacKeyProto proto = HmacKeyProto.parseFrom(
                        (com.google.crypto.tink.shaded.protobuf.ByteString) serialized.value,
                        com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                if (proto.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                BatchCallback parametersBuilder = new BatchCallback();
                parametersBuilder.keySize = null;
                parametersBuilder.tagSize = null;
                parametersBuilder.hashAlgorithm = null;
                // This variant is only a starting value; the conversion from the prefix type
                // replaces it.
                parametersBuilder.variant = MacVariant.HMAC_NO_PREFIX;
                // The key size is taken from the actual key bytes.
                parametersBuilder.keySize = proto.getKeyValue().size();
                // The tag size and hash are copied without any range check in this method.
                parametersBuilder.tagSize = proto.getParams().getTagSize();
                parametersBuilder.hashAlgorithm = HmacConversions.toHashType(proto.getParams().getHash());
                parametersBuilder.variant = HmacConversions.toVariant((OutputPrefixType) serialized.outputPrefixType);
                HmacSettings parameters = parametersBuilder.build();
                StabilizeGalleryMappingStore keyBuilder = new StabilizeGalleryMappingStore(8, (byte) 0);
                keyBuilder.prefs = null;
                keyBuilder.codec = null;
                keyBuilder.lock = parameters;
                keyBuilder.prefs = new CallbackAdapter(SecretData.of(proto.getKeyValue().toByteArray()), 24);
                keyBuilder.codec = (Integer) serialized.idRequirement;
                return keyBuilder.buildHmacKey();
            } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                throw new GeneralSecurityException("Parsing HmacKey failed");
            }
        }
        }
    }

    @Override
    public Object parseSerialized(SerializedKey serialized) {
        // Kind 10 uses one registrar entry point, and every other kind uses the other.
        switch (this.kind) {
            case 10:
                return FirebaseSessionsRegistrar.b(serialized);
            default:
                return FirebaseSessionsRegistrar.a(serialized);
        }
    }

}
