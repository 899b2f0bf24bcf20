/*
 * Service with no behaviour of its own; onBind returns null, so clients cannot bind to it.
 */
package com.lanroren.rsa.common.infiniti.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InfinitiServicesTest extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
