/*
 * Client-side Binder proxy with four calls, all following one pattern. Each fills a parcel from
 * obtainData, sends it through transact with its own code (2, 4, 7 or 8), then reads one strong
 * binder back as an IObjectWrapper before recycling the reply.
 */
package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import remote.BinderProxy;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class LoaderProxy extends BinderProxy {

    public LoaderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    /**
     * Uses the same wrapper, string and int layout as queryRemoteVersion, sent with code 2 instead
     * of 4.
     */
    public final com.google.android.gms.dynamic.IObjectWrapper queryModuleVersion(ObjectWrapper objectWrapperStub, String str, int i) throws RemoteException {
        Parcel data = obtainData();
        data.writeStrongInterface(objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = transact(data, 2);
        com.google.android.gms.dynamic.IObjectWrapper asInterface = ObjectWrapper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }

    public final com.google.android.gms.dynamic.IObjectWrapper queryRemoteVersion(ObjectWrapper objectWrapperStub, String str, int i) throws RemoteException {
        Parcel data = obtainData();
        data.writeStrongInterface(objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        Parcel reply = transact(data, 4);
        com.google.android.gms.dynamic.IObjectWrapper asInterface = ObjectWrapper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }

    /**
     * The only call here that carries a boolean and a long instead of an int.
     */
    public final com.google.android.gms.dynamic.IObjectWrapper startModule(ObjectWrapper objectWrapperStub, String str, boolean z, long j) throws RemoteException {
        Parcel data = obtainData();
        data.writeStrongInterface(objectWrapperStub);
        data.writeString(str);
        // The boolean goes over as an int, 1 or 0, followed by the long.
        data.writeInt(z ? 1 : 0);
        data.writeLong(j);
        Parcel reply = transact(data, 7);
        com.google.android.gms.dynamic.IObjectWrapper asInterface = ObjectWrapper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }

    /**
     * Uses the same four-argument layout as the calls in FallbackLoaderProxy, sent with code 8.
     */
    public final com.google.android.gms.dynamic.IObjectWrapper startModuleWithFallback(ObjectWrapper objectWrapperStub, String str, int i, ObjectWrapper objectWrapperStub2) throws RemoteException {
        Parcel data = obtainData();
        data.writeStrongInterface(objectWrapperStub);
        data.writeString(str);
        data.writeInt(i);
        data.writeStrongInterface(objectWrapperStub2);
        Parcel reply = transact(data, 8);
        com.google.android.gms.dynamic.IObjectWrapper asInterface = ObjectWrapper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }
}
