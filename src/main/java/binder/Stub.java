/*
 * Server side of a Binder interface. The constructor attaches this object under its descriptor, so
 * a local lookup gets it directly. Call codes must carry the descriptor before reaching dispatch.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class Stub extends Binder implements IInterface
{
	public Stub(String descriptor)
	{
		super();
		attachInterface(this, descriptor);
	}

	@Override
	public final IBinder asBinder()
	{
		return this;
	}

	/**
	 * Codes above 0x00FFFFFF are first offered to the base implementation; others must carry the interface
	 * descriptor.
	 * 
	 * @see android.os.Binder#onTransact(int,android.os.Parcel,android.os.Parcel,int)
	 */
	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		// Example: code 1 must carry the descriptor; a higher code the base class declines reaches
		// dispatch unchecked.
		if (code > 0x00FFFFFF)
		{
			if(super.onTransact(code, data, reply, flags))
				return true;
		}
		else
		{
			data.enforceInterface(getInterfaceDescriptor());
		}
		
		return dispatch(code, data, reply, flags);
	}
	
	public boolean dispatch(int code, Parcel data, Parcel reply, int flags)
	{
		throw null;
	}
}
