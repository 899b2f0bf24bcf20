/*
 * Binder that NotificationService returns for each bind. It keeps the service instance so a client
 * in the same process can reach it through getService, and it forwards connect and disConnect
 * straight to the service to restart or stop polling.
 */
package com.zalroria.rsa.services;

import android.os.Binder;

public class NotificationBinder extends Binder implements MessageAdapter
{

  private NotificationService mNotificationService;

  public NotificationBinder(NotificationService service)
  {
    mNotificationService = service;
  }

  public NotificationService getService()
  {
    return mNotificationService;
  }
  
  @Override
  public void connect()
  {
    mNotificationService.connect();    
  }

  @Override
  public void disConnect()
  {
    mNotificationService.disConnect();
  }
}
