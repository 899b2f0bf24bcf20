/*
 * Base Android service that routes each framework lifecycle callback (create, start, destroy,
 * bind) to an overridable hook named after it with "Equally" appended. Any exception a hook throws
 * is caught and passed to handleException, which logs it unless a subclass overrides it.
 * Subclasses override the hooks rather than the framework methods, so a failing hook never throws
 * into the framework.
 */
package com.zalroria.rsa.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.utils.LogTool;

public class BaseService extends Service
{
  @Override
  public void onCreate()
  {
    // The framework's own work runs before the hook, so a hook that throws cannot skip it.
    super.onCreate();
    try
    {
      onCreateEqually();
    }
    catch (RSAException e)
    {
    	handleException(e);
    }
    catch (Exception e)
    {
    	// Both catch branches call the same handler, so checked and unchecked failures from the
    	// hook are treated alike.
    	handleException(e);
    }
  }

  public void onCreateEqually() throws RSAException
  {
      
  }
  
  @Override
  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    try
    {
      onStartEqually(intent, startId);
    }
    catch (RSAException e)
    {
    	handleException(e);
    }
    catch (Exception e)
    {
    	handleException(e);
    }
  }
  
  public void onStartEqually(Intent intent, int startId) throws RSAException{
	  
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Service's default onStartCommand calls onStart, which is how onStartEqually runs for each
    // start command; the value it returns is discarded.
    super.onStartCommand(intent, flags, startId);
    // A service restarted after its process was killed gets its start intent again, not a null
    // one, so onStartEqually still has the intent's extras.
    return START_REDELIVER_INTENT;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    try
    {
      onDestroyEqually();
    }
    catch (RSAException e)
    {
    	handleException(e);
    }
    catch (Exception e)
    {
    	handleException(e);
    }
  }
  
  public void onDestroyEqually() throws RSAException{
	  
  }
  @Override
  public IBinder onBind(Intent intent)
  {
    try
    {
      return onBindEqually(intent);
    }
    catch (RSAException e)
    {
    	handleException(e);
    }
    catch (Exception e)
    {
    	handleException(e);
    }
    // Reached only when the hook threw, so a failed bind hands the client no binder.
    return null;
  }

  
  public IBinder onBindEqually(Intent intent) throws RSAException{
	  // The default hook returns null, so binding is refused unless a subclass overrides it.
	  return null;
  }
  /**
   * Logs the exception from a hook by default; a subclass may override it.
   */
  public void handleException(Exception e){
    LogTool.e(getClass().getSimpleName(), "lifecycle hook failed", e);
  }

}
