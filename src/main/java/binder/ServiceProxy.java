/*
 * Client side of a Binder interface. newParcel starts a request carrying the descriptor. The
 * caller fills the request and sends it with transact, which waits and rethrows any remote
 * exception, or with transactOneway, which does not wait. Both recycle the payload, so a sent
 * parcel must not be reused.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface
{
	public final IBinder binder;
	public final String descriptor;

	public ServiceProxy(IBinder binder, String token)
	{
		this.binder = binder;
		this.descriptor = token;
	}

	public final Parcel newParcel()
	{
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(descriptor);
		return parcel;
	}

	@Override
	public final IBinder asBinder()
	{
		return binder;
	}
	
	public final void transact(int messageId, Parcel payload) throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		
		try
		{
			binder.transact(messageId, payload, reply, 0);
			reply.readException();
		}
		finally
		{
			payload.recycle();
			reply.recycle();
		}
	}
	
	public final void transactOneway(int messageId, Parcel payload)
	{
		try
		{
			try
			{
				binder.transact(messageId, payload, null, IBinder.FLAG_ONEWAY);
			}
			finally
			{
				payload.recycle();
			}
		}
		catch (RemoteException e)
		{
			// passed on unchecked, as this method declares no exception
			throw sneakyThrow(e);
		}
	}

	/**
	 * The cast to T is erased, so a checked exception leaves undeclared; the return type only lets
	 * callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
