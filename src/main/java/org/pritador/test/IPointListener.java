/*
 * Callback that is handed each new Point and may throw RemoteException.
 */
package org.pritador.test;

import java.rmi.RemoteException;

public interface IPointListener {

	/**
	 * 
	 * @param point 
     * @throws java.rmi.RemoteException
	 */
	public void update(Point point) throws RemoteException;
}
