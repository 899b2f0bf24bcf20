package com.zalroria.rsa.services;

/**
 * Start/stop contract implemented by NotificationService and by NotificationBinder, which forwards
 * both calls to it.
 */
public interface MessageAdapter
{
	public void connect();
    public void disConnect();
    
}
