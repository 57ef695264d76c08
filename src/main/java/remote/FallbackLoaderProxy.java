/*
 * Client-side Binder proxy whose two calls marshal the same arguments (a wrapper, a string, an int
 * and a second wrapper) and differ only in transaction code, 2 or 3. Each call sends its parcel
 * through transact and wraps the single strong binder in the reply as an IObjectWrapper.
 */
package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import remote.BinderProxy;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class FallbackLoaderProxy extends BinderProxy {

    public FallbackLoaderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    public final com.google.android.gms.dynamic.IObjectWrapper loadModule(ObjectWrapper objectWrapperStub, String str, int i, ObjectWrapper objectWrapperStub2) throws RemoteException {
        Parcel data = obtainData();
        // Write order is part of the parcel layout, so reordering these writes changes what the
        // remote end receives.
        data.writeStrongInterface(objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        data.writeStrongInterface(objectWrapperStub2);
        Parcel reply = transact(data, 2);
        com.google.android.gms.dynamic.IObjectWrapper asInterface = ObjectWrapper.asInterface(reply.readStrongBinder());
        // The reply parcel is recycled only after its binder has been read.
        reply.recycle();
        return asInterface;
    }

    public final com.google.android.gms.dynamic.IObjectWrapper loadModuleFallback(ObjectWrapper objectWrapperStub, String str, int i, ObjectWrapper objectWrapperStub2) throws RemoteException {
        Parcel data = obtainData();
        data.writeStrongInterface(objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        data.writeStrongInterface(objectWrapperStub2);
        Parcel reply = transact(data, 3);
        com.google.android.gms.dynamic.IObjectWrapper asInterface = ObjectWrapper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }
}
