package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.x_2;
import wrapper.IObjectWrapper;
import wrapper.ObjectWrapperStub;
import parcel.ParcelHelper;

/**
 * Both calls send the same layout: wrapper, string, int, second wrapper. They differ only in
 * transaction code, 2 or 3.
 */
public final class FallbackLoaderProxy extends x_2 {

    public FallbackLoaderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    public final IObjectWrapper loadModule(ObjectWrapperStub objectWrapperStub, String str, int i, ObjectWrapperStub objectWrapperStub2) throws RemoteException {
        Parcel data = F();
        ParcelHelper.writeBinder(data, objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeBinder(data, objectWrapperStub2);
        Parcel reply = a(data, 2);
        IObjectWrapper asInterface = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        // Recycle only after the binder has been read, never before.
        reply.recycle();
        return asInterface;
    }

    public final IObjectWrapper loadModuleFallback(ObjectWrapperStub objectWrapperStub, String str, int i, ObjectWrapperStub objectWrapperStub2) throws RemoteException {
        Parcel data = F();
        ParcelHelper.writeBinder(data, objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        ParcelHelper.writeBinder(data, objectWrapperStub2);
        Parcel reply = a(data, 3);
        IObjectWrapper asInterface = ObjectWrapperStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }
}
