/*
 * Rebuilds SafeParcel-encoded objects from an Android Parcel, one target type per integer kind
 * fixed when a ParcelCreatorDispatcher is built: kinds 0 to 28 each name a type, and any other
 * kind decodes an IntegerList. For almost every kind, createFromParcel reads an object header and
 * loops over tagged fields until the header's end position. It assigns each known field id to a
 * local that starts at a default, skips unknown ids, checks the end, and passes the locals to the
 * target constructor. Kind 4 alone reads without a SafeParcel header. newArray switches on the
 * same kind to allocate the matching typed array, so the two switches must stay aligned case for
 * case. The static writeToParcel is the encoding side for PendingAction, whose field ids 2 to 5
 * are the ones kind 26 reads back.
 */
package app.parcel2;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;
import android.view.View;

import androidx.datastore.preferences.protobuf.m0_2;

import analytics.ActivityBundle;
import analytics.ActivityRecognitionEvent;
import analytics.ConnectionConfig;
import analytics.ExtrasBundle;
import analytics.IntegerList;
import analytics.NamedToken;
import analytics.PendingAction;
import analytics.ResultHolder;
import analytics.TransferPayload;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


import com.google.android.gms.dynamic.ObjectWrapper;

import app.firmware.ota.TranslationCallbacks;

import state.BooleanFlagParcel;

import location.ExtendedRequest;
import location.IntervalSettings;
import location.TimedRequest;

import maps.CameraUpdate;
import maps.MarkerOptions2;
import maps.PatternItem;
import maps.PolylineOptions2;
import maps.StreetViewOptions;
import maps.TileOverlayOptions;
import maps.WeightedPoint;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import geofence.GeofenceRecord;
import activity.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One Creator class covers many target types: the instance's kind alone picks which type
 * createFromParcel builds and which array class newArray returns.
 */
public final class ParcelCreatorDispatcher implements Parcelable.Creator {
    /**
     * Selects the branch in both switch statements. Values 0 to 28 each name a type, and every
     * other value, negatives included, falls to the default branch that builds IntegerList. Being
     * final, it cannot change after construction, so one instance always decodes the same type.
     */
    public final int kind;

    /**
     * No range check is made here; an out-of-range kind is accepted and later routes to the
     * IntegerList default in both methods.
     */
    public ParcelCreatorDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Encodes a PendingAction as a SafeParcel object with fields 2 to 5 (name, extras, label,
     * timestamp), the same ids the kind 26 branch of createFromParcel reads back in that order, so
     * changing an id here needs the matching change there. flags is forwarded only to the nested
     * extras write.
     */
    public static void writeToParcel(PendingAction pendingAction, Parcel parcel, int flags) {
        // The value returned here must be passed unchanged to finishObjectHeader, and every field
        // write has to happen between the two calls.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false for writeNull means a null name writes no field at all, and the reader
        // then leaves its local at null; the same holds for the extras and label writes below.
        SafeParcelWriter.writeString(parcel, 2, pendingAction.name, false);
        SafeParcelWriter.writeParcelable(parcel, 3, pendingAction.extras, flags, false);
        SafeParcelWriter.writeString(parcel, 4, pendingAction.label, false);
        // A primitive long is always written, so field 5 is present in every encoded
        // PendingAction, even when the timestamp is zero.
        SafeParcelWriter.writeLong(parcel, 5, pendingAction.timestamp);
        // Patches the total byte length into the header reserved at the start; the kind 26 reader
        // gets that length back through validateObjectHeader and uses it as its loop bound.
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Reads one object from the parcel's current position. In every header-based branch a
     * successful read leaves the parcel just past the object, and an overrun makes ensureAtEnd
     * throw instead of returning a partly read object. Fields may arrive in any order, and a
     * repeated id simply overwrites the earlier value, because each branch assigns on every match.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Each case declares its own locals and returns directly, so no state is carried between
        // calls or between cases.
        switch (this.kind) {
            // Kind 0 builds a ConfirmCallback from a nested LocationRequest at field 1, a
            // DetectedActivity list at field 5, booleans at fields 8, 9, 11 and 12, and a long at
            // field 14.
            case 0:
                // validateObjectHeader reads the object's header and returns the absolute data
                // position where the object ends. The loop below stops at that position, so any
                // data after the object is left for the caller.
                int readHeader = SafeParcelReader.validateObjectHeader(parcel);
                // Each local starts at the value the constructor gets when its field is absent:
                // field 14 defaults to Long.MAX_VALUE, the booleans to false and the references to
                // null.
                long j = Long.MAX_VALUE;
                ArrayList arrayList = null;
                boolean z = false;
                boolean z2 = false;
                boolean z3 = false;
                LocationRequest locationRequest = null;
                boolean z4 = false;
                // Each iteration reads one field header and dispatches on it. Every branch, the
                // skip included, consumes that field's payload, so the position keeps advancing
                // and the loop ends at the object's end.
                while (parcel.dataPosition() < readHeader) {
                    int readInt = parcel.readInt();
                    // Casting the header to char keeps its low 16 bits, which SafeParcel uses as
                    // the field id; the high bits carry the size. For example, a header whose low
                    // half is 14 reaches the readLong branch and fills j.
                    char c = (char) readInt;
                    if (c != 1) {
                        if (c == 5) {
                            // createTypedList decodes each element with DetectedActivity.CREATOR.
                            // A field with declared size 0 yields null, the same as when the field
                            // is absent.
                            arrayList = SafeParcelReader.createTypedList(parcel, readInt, DetectedActivity.CREATOR);
                        } else if (c == 8) {
                            z4 = SafeParcelReader.readBoolean(parcel, readInt);
                        } else if (c != 9) {
                            switch (c) {
                                case 11:
                                    z2 = SafeParcelReader.readBoolean(parcel, readInt);
                                    break;
                                case 12:
                                    z3 = SafeParcelReader.readBoolean(parcel, readInt);
                                    break;
                                case 13:
                                    SafeParcelReader.createString(parcel, readInt);
                                    break;
                                case 14:
                                    j = SafeParcelReader.readLong(parcel, readInt);
                                    break;
                                default:
                                    // Unknown ids are skipped by their declared size, so data
                                    // carrying extra fields still decodes.
                                    SafeParcelReader.skipUnknownField(parcel, readInt);
                                    break;
                            }
                        } else {
                            z = SafeParcelReader.readBoolean(parcel, readInt);
                        }
                    } else {
                        // The nested LocationRequest is decoded through its own CREATOR and is
                        // bounded by its own inner header, inside this object's byte range.
                        locationRequest = (LocationRequest) SafeParcelReader.createParcelable(parcel, readInt, LocationRequest.CREATOR);
                    }
                }
                // ensureAtEnd throws a parse exception when the last read stopped anywhere other
                // than readHeader. A field whose size overstated the remaining bytes therefore
                // fails here rather than producing a corrupt object.
                SafeParcelReader.ensureAtEnd(parcel, readHeader);
                // Arguments are fields 1, 5, 8, 9, 11, 12 and 14 in that order; field 8 (z4) is
                // passed before field 9 (z), so renaming these locals must keep that mapping.
                return new ConfirmCallback(locationRequest, arrayList, z4, z, z2, z3, j);
            // Kind 1 builds a HomeFragment from an int, a nested ConfirmCallback, three raw
            // binders, a PendingIntent and a string.
            case 1:
                int readHeader2 = SafeParcelReader.validateObjectHeader(parcel);
                ConfirmCallback confirmCallback = null;
                IBinder binder = null;
                IBinder binder2 = null;
                PendingIntent pendingIntent = null;
                IBinder binder3 = null;
                String str = null;
                // Field 1 defaults to 1, not 0, when it is missing.
                int i2 = 1;
                while (parcel.dataPosition() < readHeader2) {
                    int readInt2 = parcel.readInt();
                    switch ((char) readInt2) {
                        case 1:
                            i2 = SafeParcelReader.readInt(parcel, readInt2);
                            break;
                        case 2:
                            confirmCallback = (ConfirmCallback) SafeParcelReader.createParcelable(parcel, readInt2, ConfirmCallback.CREATOR);
                            break;
                        case 3:
                            // Fields 3, 5 and 6 are raw IBinder references read with readIBinder;
                            // each stays null when its field is absent.
                            binder = SafeParcelReader.readIBinder(parcel, readInt2);
                            break;
                        case 4:
                            pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, readInt2, PendingIntent.CREATOR);
                            break;
                        case 5:
                            binder2 = SafeParcelReader.readIBinder(parcel, readInt2);
                            break;
                        case 6:
                            binder3 = SafeParcelReader.readIBinder(parcel, readInt2);
                            break;
                        // Field 7 shares the default branch, so its bytes are skipped by size and
                        // nothing is stored.
                        case 7:
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt2);
                            break;
                        case 8:
                            str = SafeParcelReader.createString(parcel, readInt2);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader2);
                // Field 5's binder (binder2) is passed before field 4's PendingIntent, so the
                // argument order here does not follow field id order.
                return new HomeFragment(i2, confirmCallback, binder, binder2, pendingIntent, binder3, str);
            // Kind 2 builds an ActivityTransition, which can hold another ActivityTransition at
            // field 7. That nested read recurses through ActivityTransition.CREATOR and is bounded
            // by the inner object's own header.
            case 2:
                int readHeader3 = SafeParcelReader.validateObjectHeader(parcel);
                ArrayList arrayList2 = null;
                ActivityTransition activityTransition = null;
                String str2 = null;
                String str3 = null;
                String str4 = null;
                // Field 1 defaults to 0, and the strings, list and nested object to null.
                int i3 = 0;
                while (parcel.dataPosition() < readHeader3) {
                    int readInt3 = parcel.readInt();
                    char c2 = (char) readInt3;
                    if (c2 == 1) {
                        i3 = SafeParcelReader.readInt(parcel, readInt3);
                    } else if (c2 == 3) {
                        str2 = SafeParcelReader.createString(parcel, readInt3);
                    } else if (c2 == 4) {
                        str3 = SafeParcelReader.createString(parcel, readInt3);
                    } else if (c2 == 6) {
                        str4 = SafeParcelReader.createString(parcel, readInt3);
                    } else if (c2 == 7) {
                        activityTransition = (ActivityTransition) SafeParcelReader.createParcelable(parcel, readInt3, ActivityTransition.CREATOR);
                    } else if (c2 != '\b') {
                        SafeParcelReader.skipUnknownField(parcel, readInt3);
                    } else {
                        arrayList2 = SafeParcelReader.createTypedList(parcel, readInt3, GeofenceRecord.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader3);
                // Arguments are fields 1, 3, 4, 6, 8 and then 7: the nested ActivityTransition
                // comes last, though its id precedes the list's.
                return new ActivityTransition(i3, str2, str3, str4, arrayList2, activityTransition);
            // Kind 3 wraps a single nested Status.
            case 3:
                int readHeader4 = SafeParcelReader.validateObjectHeader(parcel);
                Status status = null;
                while (parcel.dataPosition() < readHeader4) {
                    int readInt4 = parcel.readInt();
                    // Only field 1 is recognised, so an object without it returns an
                    // AudioDispatcher holding null.
                    if (((char) readInt4) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, readInt4);
                    } else {
                        status = (Status) SafeParcelReader.createParcelable(parcel, readInt4, Status.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader4);
                return new AudioDispatcher(status);
            case 4:
                // This is the one branch without a SafeParcel header. The parcel is handed to the
                // BooleanFlagParcel constructor and a single byte is read afterwards, so that
                // byte's position depends on how far the constructor advanced, and the two steps
                // cannot be swapped.
                BooleanFlagParcel booleanFlagParcel = new BooleanFlagParcel(parcel);
                // Any nonzero byte gives true; only 0 gives false.
                booleanFlagParcel.value = parcel.readByte() != 0;
                return booleanFlagParcel;
            // Kind 5 builds a TimedRequest from a long, an int, a boolean and a nested
            // ActivityTransition.
            case 5:
                int readHeader5 = SafeParcelReader.validateObjectHeader(parcel);
                // Field 1 defaults to Long.MAX_VALUE when it is absent; the others default to 0,
                // false and null.
                long j2 = Long.MAX_VALUE;
                boolean z6 = false;
                int i4 = 0;
                ActivityTransition activityTransition2 = null;
                while (parcel.dataPosition() < readHeader5) {
                    int readInt5 = parcel.readInt();
                    char c3 = (char) readInt5;
                    if (c3 == 1) {
                        j2 = SafeParcelReader.readLong(parcel, readInt5);
                    } else if (c3 == 2) {
                        i4 = SafeParcelReader.readInt(parcel, readInt5);
                    } else if (c3 == 3) {
                        z6 = SafeParcelReader.readBoolean(parcel, readInt5);
                    } else if (c3 != 5) {
                        SafeParcelReader.skipUnknownField(parcel, readInt5);
                    } else {
                        activityTransition2 = (ActivityTransition) SafeParcelReader.createParcelable(parcel, readInt5, ActivityTransition.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader5);
                // Arguments follow field ids 1, 2, 3 and 5 in order.
                return new TimedRequest(j2, i4, z6, activityTransition2);
            // Kind 6 builds a LocationAvailability.
            case 6:
                int readHeader6 = SafeParcelReader.validateObjectHeader(parcel);
                // Defaults when fields are absent: fields 1 and 2 are 1, field 3 is 0, field 4 is
                // 1000 and field 5 is null.
                int i5 = 1;
                int i6 = 1;
                long j3 = 0;
                int i7 = 1000;
                IntervalSettings[] intervalSettingsArr = null;
                while (parcel.dataPosition() < readHeader6) {
                    int readInt6 = parcel.readInt();
                    switch ((char) readInt6) {
                        case 1:
                            i5 = SafeParcelReader.readInt(parcel, readInt6);
                            break;
                        case 2:
                            i6 = SafeParcelReader.readInt(parcel, readInt6);
                            break;
                        case 3:
                            j3 = SafeParcelReader.readLong(parcel, readInt6);
                            break;
                        case 4:
                            i7 = SafeParcelReader.readInt(parcel, readInt6);
                            break;
                        case 5:
                            // createTypedArray decodes each element with IntervalSettings.CREATOR
                            // and returns null for a zero-size field.
                            intervalSettingsArr = (IntervalSettings[]) SafeParcelReader.createTypedArray(parcel, readInt6, IntervalSettings.CREATOR);
                            break;
                        case 6:
                            SafeParcelReader.readBoolean(parcel, readInt6);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt6);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader6);
                // Field 4 (i7) is passed first, ahead of fields 1, 2, 3 and 5, so the
                // constructor's parameter order differs from the id order.
                return new LocationAvailability(i7, i5, i6, j3, intervalSettingsArr);
            // Kind 7 builds a LocationRequest from up to fifteen fields, ids 1 to 3, 5 to 13, 15,
            // 16 and 17.
            case 7:
                int readHeader7 = SafeParcelReader.validateObjectHeader(parcel);
                ActivityTransition activityTransition3 = null;
                boolean z7 = false;
                int i8 = 0;
                int i9 = 0;
                boolean z8 = false;
                float f = 0.0f;
                // Defaults for absent fields: field 1 is 102, field 2 is 3600000, field 3 is
                // 600000, fields 5 and 10 are Long.MAX_VALUE, field 6 is Integer.MAX_VALUE, fields
                // 8, 12 and 13 are 0, field 11 is -1, and fields 7, 9 and 15 are zero or false.
                int i10 = Integer.MAX_VALUE;
                long j4 = Long.MAX_VALUE;
                long j5 = Long.MAX_VALUE;
                long j6 = 0;
                long j7 = 600000;
                long j8 = 3600000;
                int i11 = 102;
                long j9 = -1;
                // workSource starts as a new empty WorkSource, so an absent field 16 gives the
                // request an empty one rather than null. A present field 16 of size 0 still sets
                // it to null through createParcelable.
                WorkSource workSource = new WorkSource();
                while (parcel.dataPosition() < readHeader7) {
                    int readInt7 = parcel.readInt();
                    switch ((char) readInt7) {
                        case 1:
                            i11 = SafeParcelReader.readInt(parcel, readInt7);
                            break;
                        case 2:
                            j8 = SafeParcelReader.readLong(parcel, readInt7);
                            break;
                        case 3:
                            j7 = SafeParcelReader.readLong(parcel, readInt7);
                            break;
                        // Field 4 is grouped with the default and skipped, and field 14 has no
                        // case, so both are ignored by their size.
                        case 4:
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt7);
                            break;
                        case 5:
                            j5 = SafeParcelReader.readLong(parcel, readInt7);
                            break;
                        case 6:
                            i10 = SafeParcelReader.readInt(parcel, readInt7);
                            break;
                        case 7:
                            f = SafeParcelReader.readFloat(parcel, readInt7);
                            break;
                        // Character literals such as '\b', '\t', '\n', '\f' and '\r' are simply
                        // the ids 8, 9, 10, 12 and 13 written as chars; the switch compares
                        // numeric values.
                        case '\b':
                            j6 = SafeParcelReader.readLong(parcel, readInt7);
                            break;
                        case '\t':
                            z7 = SafeParcelReader.readBoolean(parcel, readInt7);
                            break;
                        case '\n':
                            j4 = SafeParcelReader.readLong(parcel, readInt7);
                            break;
                        case 11:
                            j9 = SafeParcelReader.readLong(parcel, readInt7);
                            break;
                        case '\f':
                            i8 = SafeParcelReader.readInt(parcel, readInt7);
                            break;
                        case '\r':
                            i9 = SafeParcelReader.readInt(parcel, readInt7);
                            break;
                        case 15:
                            z8 = SafeParcelReader.readBoolean(parcel, readInt7);
                            break;
                        case 16:
                            workSource = (WorkSource) SafeParcelReader.createParcelable(parcel, readInt7, WorkSource.CREATOR);
                            break;
                        case 17:
                            activityTransition3 = (ActivityTransition) SafeParcelReader.createParcelable(parcel, readInt7, ActivityTransition.CREATOR);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader7);
                // The argument order is fields 1, 2, 3, 8, 5, 10, 6, 7, 9, 11, 12, 13, 15, 16 and
                // 17, not the id order, so a new field must be placed at the right parameter
                // position.
                return new LocationRequest(i11, j8, j7, j6, j5, j4, i10, f, z7, j9, i8, i9, z8, workSource, activityTransition3);
            // Kind 8 builds a LocationResult from a list of Location objects at field 1.
            case 8:
                int readHeader8 = SafeParcelReader.validateObjectHeader(parcel);
                // The local starts from the static LocationResult.b, so a parcel without field 1
                // yields a result built on that value. A present field 1 of size 0 gives null from
                // createTypedList instead.
                List<Location> list = LocationResult.b;
                while (parcel.dataPosition() < readHeader8) {
                    int readInt8 = parcel.readInt();
                    if (((char) readInt8) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, readInt8);
                    } else {
                        list = SafeParcelReader.createTypedList(parcel, readInt8, Location.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader8);
                return new LocationResult(list);
            // Kind 9 builds an IntervalSettings from two ints and two longs.
            case 9:
                int readHeader9 = SafeParcelReader.validateObjectHeader(parcel);
                // Absent fields leave 1 for fields 1 and 2, and -1 for fields 3 and 4.
                long j10 = -1;
                long j11 = -1;
                int i12 = 1;
                int i13 = 1;
                while (parcel.dataPosition() < readHeader9) {
                    int readInt9 = parcel.readInt();
                    char c4 = (char) readInt9;
                    if (c4 == 1) {
                        i12 = SafeParcelReader.readInt(parcel, readInt9);
                    } else if (c4 == 2) {
                        i13 = SafeParcelReader.readInt(parcel, readInt9);
                    } else if (c4 == 3) {
                        j10 = SafeParcelReader.readLong(parcel, readInt9);
                    } else if (c4 != 4) {
                        SafeParcelReader.skipUnknownField(parcel, readInt9);
                    } else {
                        j11 = SafeParcelReader.readLong(parcel, readInt9);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader9);
                // Arguments follow field ids 1 to 4 in order.
                return new IntervalSettings(i12, i13, j10, j11);
            // Kind 10 builds an ExtendedRequest.
            case 10:
                int readHeader10 = SafeParcelReader.validateObjectHeader(parcel);
                int i14 = 0;
                boolean z9 = false;
                // Defaults: fields 1 and 4 are Long.MAX_VALUE, field 3 is 102, fields 2 and 7 are
                // 0, field 5 is false, field 9 is null, and field 6 starts as an empty WorkSource.
                long j12 = Long.MAX_VALUE;
                long j13 = Long.MAX_VALUE;
                ActivityTransition activityTransition4 = null;
                int i15 = 102;
                int i30 = 0;
                WorkSource workSource2 = new WorkSource();
                while (parcel.dataPosition() < readHeader10) {
                    int readInt10 = parcel.readInt();
                    switch ((char) readInt10) {
                        case 1:
                            j12 = SafeParcelReader.readLong(parcel, readInt10);
                            break;
                        case 2:
                            i14 = SafeParcelReader.readInt(parcel, readInt10);
                            break;
                        case 3:
                            i15 = SafeParcelReader.readInt(parcel, readInt10);
                            break;
                        case 4:
                            j13 = SafeParcelReader.readLong(parcel, readInt10);
                            break;
                        case 5:
                            z9 = SafeParcelReader.readBoolean(parcel, readInt10);
                            break;
                        case 6:
                            workSource2 = (WorkSource) SafeParcelReader.createParcelable(parcel, readInt10, WorkSource.CREATOR);
                            break;
                        case 7:
                            i30 = SafeParcelReader.readInt(parcel, readInt10);
                            break;
                        // '\t' is id 9, the nested ActivityTransition. Id 8 has no case and is
                        // skipped.
                        case '\t':
                            activityTransition4 = (ActivityTransition) SafeParcelReader.createParcelable(parcel, readInt10, ActivityTransition.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt10);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader10);
                // Parameter order is fields 1, 2, 3, 4, 5, 7, 6 and 9: field 7's int comes before
                // field 6's WorkSource.
                return new ExtendedRequest(j12, i14, i15, j13, z9, i30, workSource2, activityTransition4);
            // Kind 11 builds a GoogleMapOptions from many byte-coded options, a nested camera
            // position, two optional floats, bounds, an optional Integer, a string and two ints.
            case 11:
                int readHeader11 = SafeParcelReader.validateObjectHeader(parcel);
                String str5 = null;
                // Each byte option starts at -1, the value kept when its field is absent, and
                // every byte passes through m0_2.B before it is stored. Ids 1, 13 and 22 have no
                // case and are skipped.
                byte b = -1;
                byte b2 = -1;
                CameraPosition cameraPosition = null;
                byte b3 = -1;
                byte b4 = -1;
                byte b5 = -1;
                byte b6 = -1;
                byte b7 = -1;
                byte b8 = -1;
                byte b9 = -1;
                byte b11 = -1;
                byte b12 = -1;
                byte b13 = -1;
                // Fields 16 and 17 use readFloatObject, so they stay null unless present, which
                // keeps an absent value distinct from 0.0f.
                Float f2 = null;
                Float f3 = null;
                LatLngBounds latLngBounds = null;
                Integer num = null;
                // Fields 23 (i16) and 4 (i17) default to 0.
                int i16 = 0;
                int i17 = 0;
                while (parcel.dataPosition() < readHeader11) {
                    int readInt11 = parcel.readInt();
                    switch ((char) readInt11) {
                        case 2:
                            b = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 3:
                            b2 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 4:
                            i17 = SafeParcelReader.readInt(parcel, readInt11);
                            break;
                        case 5:
                            cameraPosition = (CameraPosition) SafeParcelReader.createParcelable(parcel, readInt11, CameraPosition.CREATOR);
                            break;
                        case 6:
                            b3 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 7:
                            b4 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 8:
                            b5 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 9:
                            b6 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 10:
                            b7 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 11:
                            b8 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case '\f':
                            b9 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 14:
                            b11 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 15:
                            b12 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 16:
                            f2 = SafeParcelReader.readFloatObject(parcel, readInt11);
                            break;
                        case 17:
                            f3 = SafeParcelReader.readFloatObject(parcel, readInt11);
                            break;
                        case 18:
                            latLngBounds = (LatLngBounds) SafeParcelReader.createParcelable(parcel, readInt11, LatLngBounds.CREATOR);
                            break;
                        case 19:
                            b13 = SafeParcelReader.readByte(parcel, readInt11);
                            break;
                        case 20:
                            // Field 20 is an optional Integer. A declared size of 0 means null.
                            num = SafeParcelReader.readIntegerObject(parcel, readInt11);
                            break;
                        case 21:
                            str5 = SafeParcelReader.createString(parcel, readInt11);
                            break;
                        case 23:
                            i16 = SafeParcelReader.readInt(parcel, readInt11);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt11);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader11);
                // The object is made with its int constructor and then filled in place. The first
                // assignments set c to -1 and n, o, p, r and s to null, and the decoded values
                // then replace them, so each of these fields ends up with the parcel's value or
                // this branch's default.
                GoogleMapOptions googleMapOptions = new GoogleMapOptions(0);
                googleMapOptions.c = -1;
                googleMapOptions.n = null;
                googleMapOptions.o = null;
                googleMapOptions.p = null;
                googleMapOptions.r = null;
                googleMapOptions.s = null;
                googleMapOptions.a = m0_2.B(b);
                googleMapOptions.b = m0_2.B(b2);
                // c takes field 4 and so becomes 0 when that field is absent, replacing the -1 set
                // just above.
                googleMapOptions.c = i17;
                googleMapOptions.d = cameraPosition;
                googleMapOptions.e = m0_2.B(b3);
                googleMapOptions.f = m0_2.B(b4);
                googleMapOptions.g = m0_2.B(b5);
                googleMapOptions.h = m0_2.B(b6);
                googleMapOptions.i = m0_2.B(b7);
                googleMapOptions.j = m0_2.B(b8);
                googleMapOptions.k = m0_2.B(b9);
                googleMapOptions.l = m0_2.B(b11);
                googleMapOptions.m = m0_2.B(b12);
                googleMapOptions.n = f2;
                googleMapOptions.o = f3;
                googleMapOptions.p = latLngBounds;
                // q takes field 19, another byte converted through m0_2.B like the other byte
                // fields.
                googleMapOptions.q = m0_2.B(b13);
                googleMapOptions.r = num;
                googleMapOptions.s = str5;
                // t takes field 23, and s above holds field 21's string.
                googleMapOptions.t = i16;
                return googleMapOptions;
            // Kind 12 builds a CameraPosition from a nested LatLng at field 2 and floats at fields
            // 3, 4 and 5.
            case 12:
                int readHeader12 = SafeParcelReader.validateObjectHeader(parcel);
                float f4 = 0.0f;
                LatLng latLng = null;
                float f5 = 0.0f;
                float f6 = 0.0f;
                while (parcel.dataPosition() < readHeader12) {
                    int readInt12 = parcel.readInt();
                    char c5 = (char) readInt12;
                    if (c5 == 2) {
                        latLng = (LatLng) SafeParcelReader.createParcelable(parcel, readInt12, LatLng.CREATOR);
                    } else if (c5 == 3) {
                        f4 = SafeParcelReader.readFloat(parcel, readInt12);
                    } else if (c5 == 4) {
                        f6 = SafeParcelReader.readFloat(parcel, readInt12);
                    } else if (c5 != 5) {
                        SafeParcelReader.skipUnknownField(parcel, readInt12);
                    } else {
                        f5 = SafeParcelReader.readFloat(parcel, readInt12);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader12);
                // Fields 3, 4 and 5 go to the second, third and fourth parameters. The local for
                // field 5 (f5) is declared before field 4's (f6), but the call still passes field
                // 4 first.
                return new CameraPosition(latLng, f4, f6, f5);
            // Kind 13 builds a CameraUpdate from a float, two ints, a boolean and a nested
            // StreetViewOptions.
            case 13:
                int readHeader13 = SafeParcelReader.validateObjectHeader(parcel);
                boolean z11 = false;
                int i18 = 0;
                int i19 = 0;
                float f7 = 0.0f;
                StreetViewOptions streetViewOptions = null;
                while (parcel.dataPosition() < readHeader13) {
                    int readInt13 = parcel.readInt();
                    char c6 = (char) readInt13;
                    if (c6 == 2) {
                        f7 = SafeParcelReader.readFloat(parcel, readInt13);
                    } else if (c6 == 3) {
                        i18 = SafeParcelReader.readInt(parcel, readInt13);
                    } else if (c6 == 4) {
                        i19 = SafeParcelReader.readInt(parcel, readInt13);
                    } else if (c6 == 5) {
                        z11 = SafeParcelReader.readBoolean(parcel, readInt13);
                    } else if (c6 != 6) {
                        SafeParcelReader.skipUnknownField(parcel, readInt13);
                    } else {
                        streetViewOptions = (StreetViewOptions) SafeParcelReader.createParcelable(parcel, readInt13, StreetViewOptions.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader13);
                // Arguments follow ids 2 to 6 in order, with the nested StreetViewOptions from
                // field 6 last.
                return new CameraUpdate(f7, i18, i19, z11, streetViewOptions);
            // Kind 14 builds a WeightedPoint from a nested CameraUpdate and a double.
            case 14:
                int readHeader14 = SafeParcelReader.validateObjectHeader(parcel);
                double d = 0.0d;
                CameraUpdate cameraUpdate = null;
                while (parcel.dataPosition() < readHeader14) {
                    int readInt14 = parcel.readInt();
                    char c7 = (char) readInt14;
                    if (c7 == 2) {
                        cameraUpdate = (CameraUpdate) SafeParcelReader.createParcelable(parcel, readInt14, CameraUpdate.CREATOR);
                    } else if (c7 != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readInt14);
                    } else {
                        d = SafeParcelReader.readDouble(parcel, readInt14);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader14);
                // A missing field 2 passes null and a missing field 3 passes 0.0.
                return new WeightedPoint(cameraUpdate, d);
            // Kind 15 builds a TileOverlayOptions from an int, a binder and an optional Float.
            case 15:
                int readHeader15 = SafeParcelReader.validateObjectHeader(parcel);
                Float f8 = null;
                int i20 = 0;
                // The callback wrapper is created only after the loop, once it is known whether
                // field 3 supplied a binder.
                TranslationCallbacks translationCallbacks = null;
                IBinder binder4 = null;
                while (parcel.dataPosition() < readHeader15) {
                    int readInt15 = parcel.readInt();
                    char c8 = (char) readInt15;
                    if (c8 == 2) {
                        i20 = SafeParcelReader.readInt(parcel, readInt15);
                    } else if (c8 == 3) {
                        binder4 = SafeParcelReader.readIBinder(parcel, readInt15);
                    } else if (c8 != 4) {
                        SafeParcelReader.skipUnknownField(parcel, readInt15);
                    } else {
                        f8 = SafeParcelReader.readFloatObject(parcel, readInt15);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader15);
                // The null check means an absent binder gives the TileOverlayOptions a null
                // callback rather than a wrapper around nothing.
                if (binder4 != null) {
                    com.google.android.gms.dynamic.IObjectWrapper asInterface = ObjectWrapper.asInterface(binder4);
                    translationCallbacks = new TranslationCallbacks(asInterface);
                }
                // Arguments are field 2, the wrapped field 3 binder, and the nullable Float from
                // field 4.
                return new TileOverlayOptions(i20, translationCallbacks, f8);
            // Kind 16 builds a LatLngBounds from two nested LatLng values.
            case 16:
                int readHeader16 = SafeParcelReader.validateObjectHeader(parcel);
                LatLng latLng2 = null;
                LatLng latLng3 = null;
                while (parcel.dataPosition() < readHeader16) {
                    int readInt16 = parcel.readInt();
                    char c9 = (char) readInt16;
                    if (c9 == 2) {
                        latLng2 = (LatLng) SafeParcelReader.createParcelable(parcel, readInt16, LatLng.CREATOR);
                    } else if (c9 != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readInt16);
                    } else {
                        latLng3 = (LatLng) SafeParcelReader.createParcelable(parcel, readInt16, LatLng.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader16);
                // Field 2 becomes the first LatLng and field 3 the second; either is null when
                // absent.
                return new LatLngBounds(latLng2, latLng3);
            // Kind 17 builds a LatLng from two doubles.
            case 17:
                int readHeader17 = SafeParcelReader.validateObjectHeader(parcel);
                double d2 = 0.0d;
                double d3 = 0.0d;
                while (parcel.dataPosition() < readHeader17) {
                    int readInt17 = parcel.readInt();
                    char c10 = (char) readInt17;
                    if (c10 == 2) {
                        d2 = SafeParcelReader.readDouble(parcel, readInt17);
                    } else if (c10 != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readInt17);
                    } else {
                        d3 = SafeParcelReader.readDouble(parcel, readInt17);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader17);
                // Both coordinates default to 0.0, so an empty object decodes to LatLng(0.0, 0.0).
                return new LatLng(d2, d3);
            // Kind 18 builds a MarkerOptions2 from a position, two strings, two binders, several
            // floats, booleans and ints, and one more string.
            case 18:
                int readHeader18 = SafeParcelReader.validateObjectHeader(parcel);
                boolean z12 = false;
                float f9 = 0.0f;
                float f10 = 0.0f;
                boolean z13 = false;
                boolean z14 = false;
                int i21 = 0;
                int i28 = 0;
                LatLng latLng4 = null;
                String str6 = null;
                String str7 = null;
                String str16 = null;
                IBinder binder5 = null;
                float f11 = 0.0f;
                // Defaults for absent fields: field 12 is 0.5f and field 14 is 1.0f; all other
                // floats, ints and booleans start at zero or false, and references at null. Field
                // 16 has no case and is skipped.
                float f12 = 0.5f;
                float f13 = 1.0f;
                float f14 = 0.0f;
                float f15 = 0.0f;
                float f16 = 0.0f;
                IBinder binder6 = null;
                while (parcel.dataPosition() < readHeader18) {
                    int readInt18 = parcel.readInt();
                    switch ((char) readInt18) {
                        case 2:
                            latLng4 = (LatLng) SafeParcelReader.createParcelable(parcel, readInt18, LatLng.CREATOR);
                            break;
                        case 3:
                            str6 = SafeParcelReader.createString(parcel, readInt18);
                            break;
                        case 4:
                            str7 = SafeParcelReader.createString(parcel, readInt18);
                            break;
                        case 5:
                            binder5 = SafeParcelReader.readIBinder(parcel, readInt18);
                            break;
                        case 6:
                            f9 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        case 7:
                            f10 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        case '\b':
                            z12 = SafeParcelReader.readBoolean(parcel, readInt18);
                            break;
                        case '\t':
                            z13 = SafeParcelReader.readBoolean(parcel, readInt18);
                            break;
                        case '\n':
                            z14 = SafeParcelReader.readBoolean(parcel, readInt18);
                            break;
                        case 11:
                            f11 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        case '\f':
                            f12 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        case '\r':
                            f14 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        case 14:
                            f13 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        case 15:
                            f15 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        case 17:
                            i21 = SafeParcelReader.readInt(parcel, readInt18);
                            break;
                        case 18:
                            binder6 = SafeParcelReader.readIBinder(parcel, readInt18);
                            break;
                        case 19:
                            i28 = SafeParcelReader.readInt(parcel, readInt18);
                            break;
                        case 20:
                            str16 = SafeParcelReader.createString(parcel, readInt18);
                            break;
                        case 21:
                            f16 = SafeParcelReader.readFloat(parcel, readInt18);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt18);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader18);
                // The values set right after construction (e, f, h, i, j, k, l, m and o) are all
                // overwritten by the decoded locals below, so the defaults declared before the
                // loop decide the final values.
                MarkerOptions2 markerOptions2 = new MarkerOptions2(0);
                markerOptions2.e = 0.5f;
                markerOptions2.f = 1.0f;
                markerOptions2.h = true;
                markerOptions2.i = false;
                markerOptions2.j = 0.0f;
                markerOptions2.k = 0.5f;
                markerOptions2.l = 0.0f;
                markerOptions2.m = 1.0f;
                markerOptions2.o = 0;
                markerOptions2.a = latLng4;
                markerOptions2.b = str6;
                markerOptions2.c = str7;
                // Field 5's binder is wrapped in TranslationCallbacks only when present; a null
                // binder stays null.
                markerOptions2.d = binder5 == null ? null : new TranslationCallbacks(ObjectWrapper.asInterface(binder5));
                markerOptions2.e = f9;
                markerOptions2.f = f10;
                markerOptions2.g = z12;
                markerOptions2.h = z13;
                markerOptions2.i = z14;
                markerOptions2.j = f11;
                markerOptions2.k = f12;
                // Field 13 (f14) goes to l and field 14 (f13) goes to m. The local names are
                // crossed relative to the ids, so edit these two lines together.
                markerOptions2.l = f14;
                markerOptions2.m = f13;
                markerOptions2.n = f15;
                // q takes field 19 and o takes field 17.
                markerOptions2.q = i28;
                markerOptions2.o = i21;
                // asInterface returns null for a null binder, so an absent field 18 leaves p null.
                // Otherwise the wrapped object is unwrapped and cast to View, and the cast throws
                // ClassCastException if it is some other type.
                com.google.android.gms.dynamic.IObjectWrapper asInterface2 = ObjectWrapper.asInterface(binder6);
                markerOptions2.p = asInterface2 != null ? (View) ObjectWrapper.unwrap(asInterface2) : null;
                markerOptions2.r = str16;
                markerOptions2.s = f16;
                return markerOptions2;
            // Kind 19 builds a PatternItem from an int and an optional Float.
            case 19:
                int readHeader19 = SafeParcelReader.validateObjectHeader(parcel);
                Float f19 = null;
                int i22 = 0;
                while (parcel.dataPosition() < readHeader19) {
                    int readInt19 = parcel.readInt();
                    char c11 = (char) readInt19;
                    if (c11 == 2) {
                        i22 = SafeParcelReader.readInt(parcel, readInt19);
                    } else if (c11 != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readInt19);
                    } else {
                        // Field 3 is read as a nullable Float, so a PatternItem without it gets
                        // null rather than 0.
                        f19 = SafeParcelReader.readFloatObject(parcel, readInt19);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader19);
                return new PatternItem(i22, f19);
            // Kind 20 builds a PolylineOptions2 from three typed lists, two floats, two ints,
            // three booleans and two nested TileOverlayOptions.
            case 20:
                int readHeader20 = SafeParcelReader.validateObjectHeader(parcel);
                // All scalars start at zero or false, and all lists and nested options at null;
                // ids 2 to 13 each have a case.
                boolean z15 = false;
                boolean z16 = false;
                boolean z17 = false;
                int i23 = 0;
                int i29 = 0;
                float f20 = 0.0f;
                float f21 = 0.0f;
                ArrayList arrayList6 = null;
                ArrayList arrayList7 = null;
                ArrayList arrayList8 = null;
                TileOverlayOptions tileOverlayOptions = null;
                TileOverlayOptions tileOverlayOptions2 = null;
                while (parcel.dataPosition() < readHeader20) {
                    int readInt20 = parcel.readInt();
                    switch ((char) readInt20) {
                        case 2:
                            arrayList6 = SafeParcelReader.createTypedList(parcel, readInt20, LatLng.CREATOR);
                            break;
                        case 3:
                            f20 = SafeParcelReader.readFloat(parcel, readInt20);
                            break;
                        case 4:
                            i23 = SafeParcelReader.readInt(parcel, readInt20);
                            break;
                        case 5:
                            f21 = SafeParcelReader.readFloat(parcel, readInt20);
                            break;
                        case 6:
                            z15 = SafeParcelReader.readBoolean(parcel, readInt20);
                            break;
                        case 7:
                            z16 = SafeParcelReader.readBoolean(parcel, readInt20);
                            break;
                        case '\b':
                            z17 = SafeParcelReader.readBoolean(parcel, readInt20);
                            break;
                        case '\t':
                            // Fields 9 and 10 both decode through TileOverlayOptions.CREATOR into
                            // separate locals, which become the first and second nested options.
                            tileOverlayOptions = (TileOverlayOptions) SafeParcelReader.createParcelable(parcel, readInt20, TileOverlayOptions.CREATOR);
                            break;
                        case '\n':
                            tileOverlayOptions2 = (TileOverlayOptions) SafeParcelReader.createParcelable(parcel, readInt20, TileOverlayOptions.CREATOR);
                            break;
                        case 11:
                            i29 = SafeParcelReader.readInt(parcel, readInt20);
                            break;
                        case '\f':
                            arrayList7 = SafeParcelReader.createTypedList(parcel, readInt20, PatternItem.CREATOR);
                            break;
                        case '\r':
                            arrayList8 = SafeParcelReader.createTypedList(parcel, readInt20, WeightedPoint.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt20);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader20);
                // Arguments follow field ids 2 through 13 in order.
                return new PolylineOptions2(arrayList6, f20, i23, f21, z15, z16, z17, tileOverlayOptions, tileOverlayOptions2, i29, arrayList7, arrayList8);
            // Kind 21 builds a StreetViewOptions.
            case 21:
                int readHeader21 = SafeParcelReader.validateObjectHeader(parcel);
                IBinder binder7 = null;
                while (parcel.dataPosition() < readHeader21) {
                    int readInt21 = parcel.readInt();
                    if (((char) readInt21) != 2) {
                        SafeParcelReader.skipUnknownField(parcel, readInt21);
                    } else {
                        binder7 = SafeParcelReader.readIBinder(parcel, readInt21);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader21);
                // Only field 2 is read, and it is passed to the constructor as a raw IBinder,
                // without wrapping.
                return new StreetViewOptions(binder7);
            // Kind 22 builds an ActivityRecognitionEvent.
            case 22:
                int readHeader22 = SafeParcelReader.validateObjectHeader(parcel);
                int i24 = 0;
                long j15 = 0;
                long j16 = 0;
                while (parcel.dataPosition() < readHeader22) {
                    int readInt22 = parcel.readInt();
                    char c12 = (char) readInt22;
                    if (c12 == 1) {
                        j15 = SafeParcelReader.readLong(parcel, readInt22);
                    } else if (c12 == 2) {
                        i24 = SafeParcelReader.readInt(parcel, readInt22);
                    } else if (c12 != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readInt22);
                    } else {
                        j16 = SafeParcelReader.readLong(parcel, readInt22);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader22);
                // Parameters follow fields 1, 2 and 3: a long, an int and a long, each defaulting
                // to 0.
                return new ActivityRecognitionEvent(j15, i24, j16);
            // Kind 23 builds a ConnectionConfig from three strings, a nested ResultHolder, three
            // longs, a boolean and three nested PendingAction objects.
            case 23:
                int readHeader23 = SafeParcelReader.validateObjectHeader(parcel);
                long j17 = 0;
                long j18 = 0;
                long j19 = 0;
                String str8 = null;
                String str9 = null;
                String str10 = null;
                PendingAction pendingAction = null;
                PendingAction pendingAction2 = null;
                PendingAction pendingAction3 = null;
                ResultHolder resultHolder = null;
                boolean z18 = false;
                while (parcel.dataPosition() < readHeader23) {
                    int readInt23 = parcel.readInt();
                    // Fields 8, 10 and 12 each hold a nested PendingAction decoded with
                    // PendingAction.CREATOR, interleaved with the longs at fields 9 and 11.
                    switch ((char) readInt23) {
                        case 2:
                            str8 = SafeParcelReader.createString(parcel, readInt23);
                            break;
                        case 3:
                            str9 = SafeParcelReader.createString(parcel, readInt23);
                            break;
                        case 4:
                            resultHolder = (ResultHolder) SafeParcelReader.createParcelable(parcel, readInt23, ResultHolder.CREATOR);
                            break;
                        case 5:
                            j17 = SafeParcelReader.readLong(parcel, readInt23);
                            break;
                        case 6:
                            z18 = SafeParcelReader.readBoolean(parcel, readInt23);
                            break;
                        case 7:
                            str10 = SafeParcelReader.createString(parcel, readInt23);
                            break;
                        case '\b':
                            pendingAction = (PendingAction) SafeParcelReader.createParcelable(parcel, readInt23, PendingAction.CREATOR);
                            break;
                        case '\t':
                            j18 = SafeParcelReader.readLong(parcel, readInt23);
                            break;
                        case '\n':
                            pendingAction2 = (PendingAction) SafeParcelReader.createParcelable(parcel, readInt23, PendingAction.CREATOR);
                            break;
                        case 11:
                            j19 = SafeParcelReader.readLong(parcel, readInt23);
                            break;
                        case '\f':
                            pendingAction3 = (PendingAction) SafeParcelReader.createParcelable(parcel, readInt23, PendingAction.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt23);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader23);
                // Arguments follow field ids 2 through 12 in order.
                return new ConnectionConfig(str8, str9, resultHolder, j17, z18, str10, pendingAction, j18, pendingAction2, j19, pendingAction3);
            // Kind 24 builds an ActivityBundle around a single Bundle at field 1.
            case 24:
                int readHeader24 = SafeParcelReader.validateObjectHeader(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < readHeader24) {
                    int readInt24 = parcel.readInt();
                    if (((char) readInt24) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, readInt24);
                    } else {
                        // createBundle returns null for a zero-size field, which matches the
                        // absent default.
                        bundle = SafeParcelReader.createBundle(parcel, readInt24);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader24);
                return new ActivityBundle(bundle);
            // Kind 25 builds an ExtrasBundle.
            case 25:
                int readHeader25 = SafeParcelReader.validateObjectHeader(parcel);
                Bundle bundle2 = null;
                while (parcel.dataPosition() < readHeader25) {
                    int readInt25 = parcel.readInt();
                    // The bundle is read from field 2 here, while kind 24 reads its bundle from
                    // field 1. Using the wrong kind would skip the bundle without an error and
                    // yield null.
                    if (((char) readInt25) != 2) {
                        SafeParcelReader.skipUnknownField(parcel, readInt25);
                    } else {
                        bundle2 = SafeParcelReader.createBundle(parcel, readInt25);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader25);
                return new ExtrasBundle(bundle2);
            // Kind 26 is the reading side of writeToParcel.
            case 26:
                int readHeader26 = SafeParcelReader.validateObjectHeader(parcel);
                String str11 = null;
                String str12 = null;
                ExtrasBundle extrasBundle = null;
                long j20 = 0;
                while (parcel.dataPosition() < readHeader26) {
                    int readInt26 = parcel.readInt();
                    char c13 = (char) readInt26;
                    if (c13 == 2) {
                        str11 = SafeParcelReader.createString(parcel, readInt26);
                    } else if (c13 == 3) {
                        extrasBundle = (ExtrasBundle) SafeParcelReader.createParcelable(parcel, readInt26, ExtrasBundle.CREATOR);
                    } else if (c13 == 4) {
                        str12 = SafeParcelReader.createString(parcel, readInt26);
                    } else if (c13 != 5) {
                        SafeParcelReader.skipUnknownField(parcel, readInt26);
                    } else {
                        j20 = SafeParcelReader.readLong(parcel, readInt26);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader26);
                // Mirrors writeToParcel: field 2 is the name, field 3 the extras decoded as
                // ExtrasBundle, field 4 the label and field 5 the timestamp, passed in that order.
                // An object written with a null name, extras or label lacks that field and comes
                // back with null.
                return new PendingAction(str11, extrasBundle, str12, j20);
            // Kind 27 builds a NamedToken.
            case 27:
                int readHeader27 = SafeParcelReader.validateObjectHeader(parcel);
                long j21 = 0;
                String str13 = null;
                int i25 = 0;
                while (parcel.dataPosition() < readHeader27) {
                    int readInt27 = parcel.readInt();
                    char c14 = (char) readInt27;
                    if (c14 == 1) {
                        str13 = SafeParcelReader.createString(parcel, readInt27);
                    } else if (c14 == 2) {
                        j21 = SafeParcelReader.readLong(parcel, readInt27);
                    } else if (c14 != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readInt27);
                    } else {
                        i25 = SafeParcelReader.readInt(parcel, readInt27);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader27);
                // The parameter order reverses the ids: field 3's int, then field 2's long, then
                // field 1's string.
                return new NamedToken(i25, j21, str13);
            // Kind 28 builds a TransferPayload from two longs, an int, a byte array, two strings
            // and a Bundle.
            case 28:
                int readHeader28 = SafeParcelReader.validateObjectHeader(parcel);
                long j22 = 0;
                long j23 = 0;
                int i26 = 0;
                byte[] bArr = null;
                String str14 = null;
                Bundle bundle3 = null;
                String str15 = null;
                while (parcel.dataPosition() < readHeader28) {
                    int readInt28 = parcel.readInt();
                    switch ((char) readInt28) {
                        case 1:
                            j22 = SafeParcelReader.readLong(parcel, readInt28);
                            break;
                        case 2:
                            // Field 2 is read by hand: readSize gives the payload length in bytes,
                            // and dataPosition marks where that payload starts.
                            int readSize2 = SafeParcelReader.readSize(parcel, readInt28);
                            int dataPosition = parcel.dataPosition();
                            // A declared size of zero stands for a null array, so no bytes are
                            // read.
                            if (readSize2 == 0) {
                                bArr = null;
                                break;
                            } else {
                                // createByteArray reads a length prefix and then the bytes. The
                                // position is then forced to start plus size, so padding inside
                                // the field is skipped and the next header is read at the right
                                // place. Example: a 5-byte array takes a 4-byte length plus 5
                                // bytes padded to 8, a size of 12, and the jump lands just after
                                // the padding.
                                bArr = parcel.createByteArray();
                                parcel.setDataPosition(dataPosition + readSize2);
                                break;
                            }
                        case 3:
                            str14 = SafeParcelReader.createString(parcel, readInt28);
                            break;
                        case 4:
                            bundle3 = SafeParcelReader.createBundle(parcel, readInt28);
                            break;
                        case 5:
                            i26 = SafeParcelReader.readInt(parcel, readInt28);
                            break;
                        case 6:
                            j23 = SafeParcelReader.readLong(parcel, readInt28);
                            break;
                        case 7:
                            str15 = SafeParcelReader.createString(parcel, readInt28);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt28);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, readHeader28);
                // Arguments follow fields 1 to 7 in order.
                return new TransferPayload(j22, bArr, str14, bundle3, i26, j23, str15);
            // The default branch serves every kind outside 0 to 28 and decodes a single list of
            // Integers at field 1.
            default:
                int readHeader29 = SafeParcelReader.validateObjectHeader(parcel);
                ArrayList<Integer> arrayList9 = null;
                while (parcel.dataPosition() < readHeader29) {
                    int readInt29 = parcel.readInt();
                    if (((char) readInt29) != 1) {
                        SafeParcelReader.skipUnknownField(parcel, readInt29);
                    } else {
                        int readSize3 = SafeParcelReader.readSize(parcel, readInt29);
                        int dataPosition2 = parcel.dataPosition();
                        // A zero size means the field holds null rather than an empty list.
                        if (readSize3 == 0) {
                            arrayList9 = null;
                        } else {
                            arrayList9 = new ArrayList<>();
                            // The payload is an element count followed by one int per element; a
                            // count of 3 makes the loop read three ints. A negative count makes
                            // the loop run zero times.
                            int readInt30 = parcel.readInt();
                            for (int i27 = 0; i27 < readInt30; i27++) {
                                arrayList9.add(Integer.valueOf(parcel.readInt()));
                            }
                            // Jumping to start plus size afterwards leaves the parcel at the end
                            // of the declared field, however many ints the loop actually read.
                            parcel.setDataPosition(dataPosition2 + readSize3);
                        }
                    }
                }
                // As in every header-based branch, a read that stops anywhere other than the
                // declared end throws here.
                SafeParcelReader.ensureAtEnd(parcel, readHeader29);
                return new IntegerList(arrayList9);
        }
    }

    /**
     * Allocates an array of the type that createFromParcel returns for the same kind. The cases
     * must list the same types for the same kinds, or the decoded objects would not fit the
     * array's element class.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // size goes straight to the array allocation, so a negative size throws
        // NegativeArraySizeException.
        switch (this.kind) {
            case 0:
                return new ConfirmCallback[size];
            case 1:
                return new HomeFragment[size];
            case 2:
                return new ActivityTransition[size];
            case 3:
                return new AudioDispatcher[size];
            case 4:
                return new BooleanFlagParcel[size];
            case 5:
                return new TimedRequest[size];
            case 6:
                return new LocationAvailability[size];
            case 7:
                return new LocationRequest[size];
            case 8:
                return new LocationResult[size];
            case 9:
                return new IntervalSettings[size];
            case 10:
                return new ExtendedRequest[size];
            case 11:
                return new GoogleMapOptions[size];
            case 12:
                return new CameraPosition[size];
            case 13:
                return new CameraUpdate[size];
            case 14:
                return new WeightedPoint[size];
            case 15:
                return new TileOverlayOptions[size];
            case 16:
                return new LatLngBounds[size];
            case 17:
                return new LatLng[size];
            case 18:
                return new MarkerOptions2[size];
            case 19:
                return new PatternItem[size];
            case 20:
                return new PolylineOptions2[size];
            case 21:
                return new StreetViewOptions[size];
            case 22:
                return new ActivityRecognitionEvent[size];
            case 23:
                return new ConnectionConfig[size];
            case 24:
                return new ActivityBundle[size];
            case 25:
                return new ExtrasBundle[size];
            case 26:
                return new PendingAction[size];
            case 27:
                return new NamedToken[size];
            case 28:
                return new TransferPayload[size];
            // As in createFromParcel, every kind outside 0 to 28 yields an IntegerList array.
            default:
                return new IntegerList[size];
        }
    }
}
