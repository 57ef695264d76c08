package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.x_2;
import wrapper.IObjectWrapper;
import wrapper.ObjectWrapperStub;
import parcel.ParcelHelper;

/**
 * Each call writes its arguments in a fixed order, sends one transaction code (2, 4, 7 or 8) and
 * reads back one binder; the remote side must read the same order and types.
 */
public final class LoaderProxy extends x_2 {

    public LoaderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    public final IObjectWrapper queryModuleVersion(ObjectWrapperStub objectWrapperStub, String str, int i) throws RemoteException {
        Parcel data = F();
        ParcelHelper.writeBinder(data, objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = a(data, 2);
        IObjectWrapper asInterface = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        // The reply is recycled only after its binder has been read; reading it after recycling is
        // invalid.
        reply.recycle();
        return asInterface;
    }

    public final IObjectWrapper queryRemoteVersion(ObjectWrapperStub objectWrapperStub, String str, int i) throws RemoteException {
        Parcel data = F();
        ParcelHelper.writeBinder(data, objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = a(data, 4);
        IObjectWrapper asInterface = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }

    public final IObjectWrapper startModule(ObjectWrapperStub objectWrapperStub, String str, boolean z, long j) throws RemoteException {
        Parcel data = F();
        ParcelHelper.writeBinder(data, objectWrapperStub);
        data.writeString(str);
        // The boolean travels as an int, 1 for true and 0 for false.
        data.writeInt(z ? 1 : 0);
        data.writeLong(j);
        Parcel reply = a(data, 7);
        IObjectWrapper asInterface = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }

    public final IObjectWrapper startModuleWithFallback(ObjectWrapperStub objectWrapperStub, String str, int i, ObjectWrapperStub objectWrapperStub2) throws RemoteException {
        Parcel data = F();
        ParcelHelper.writeBinder(data, objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeBinder(data, objectWrapperStub2);
        Parcel reply = a(data, 8);
        IObjectWrapper asInterface = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }
}
