/*
 * Polls a notification gateway on a one-thread scheduled executor and rebroadcasts results inside
 * the app. onStartEqually reads the gateway URL and key from the start intent and calls connect,
 * which schedules a repeating fetch every 150 seconds plus a one-shot stop after three hours.
 * Fetch results reach mHandler; a valid response is broadcast and then advances a three-stage
 * closed loop, where stage 0 and stage 1 reschedule the fetch for the next stage and stage 2 ends
 * a cycle. A pull count kept in shared preferences is raised by increaseRequestPullNum and lowered
 * at each finished cycle, and the service stops when it reaches 0.
 */
package com.zalroria.rsa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.GetNotificationDataRequestHeader;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.utils.GetNotificationWorker;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends BaseService implements MessageAdapter
{
  /**
   * Sent by increaseRequestPullNum to this package only and received by ReflashTerminalReceiver,
   * which restarts the three-hour timer.
   */
  public static final String REFRESH_TERMINAL = "com.crosscountry.push.terminal.refresh";
  
  /**
   * One thread, so the repeating fetch and the terminal task never run at the same time; connect
   * replaces the executor after it has been shut down.
   */
  private ScheduledExecutorService mScheduled = Executors.newScheduledThreadPool(1);
  private String mUrl;
  private String mApplicationKey;
  /**
   * The repeating fetch task; doRequest replaces it on each stage change, so it must be set by
   * connect before any response arrives.
   */
  private ScheduledFuture<?> mPreFuture;
  private ScheduledFuture<?> mTerminalFuture;
  
  private BroadcastReceiver mRefreshReceiver;
  
  /**
   * Stage of the current fetch schedule, written by getRate whenever a fetch is scheduled and
   * reused by the handler to retry the same stage.
   */
  private int mRequestType = RequestType.CLOSED_LOOP_1;
  /**
   * Event type of the last response that was broadcast; -1 means none, and it is reset to -1 after
   * stage 2 so the next cycle's first response is not taken as a duplicate.
   */
  private int mRequestTypeOfPreResponse = -1;
  /**
   * 3 * 60 * 60 = 10800 seconds, the three-hour limit before TerminalWorker stops the service.
   */
  public static final int WORK_TIME_IN_SECOND = 3 * 60 * 60;
  private static final int SECONDS_PER_MINUTE = 60;
  
  
  public int getRequestTypeOfPreResponse()
  {
    return mRequestTypeOfPreResponse;
  }

  
  public void setRequestTypeOfPreResponse(int pRequestTypeOfPreResponse)
  {
    mRequestTypeOfPreResponse = pRequestTypeOfPreResponse;
  }

  public int getRequestType()
  {
    return mRequestType;
  }

  public void setRequestType(int requestType)
  {
    mRequestType = requestType;
  }
  
  
  /**
   * 
   * @param requestType - One of CLOSED_LOOP_1 / CLOSED_LOOP_2 / CLOSED_LOOP_3 
   */
  public void doRequest(int requestType)
  {
    // Cancels the running fetch schedule and starts a new one for the given stage, so the next
    // fetch comes one full period later.
    mPreFuture.cancel(true);
    mPreFuture = schedule(generatorWorker(), getRate(requestType), TimeUnit.SECONDS);
  }
  
  /**
   * According to closed loop to do corresponding operation
   * @param currentRequestType - One of CLOSED_LOOP_1 / CLOSED_LOOP_2 / CLOSED_LOOP_3
   * @param body
   */
  private void handleResponse(int currentRequestType, JSONObject body)
  {
    // Next stage is the current one plus 1: event type 0 schedules stage 1 and 1 schedules stage
    // 2, while 2 ends the cycle; any other event type matches no case and changes nothing.
    int requestType = currentRequestType + 1;
    switch (currentRequestType)
    {
    case RequestType.CLOSED_LOOP_1:
      doRequest(requestType);
      insert(body.optJSONObject("Body"));
      break;
    case RequestType.CLOSED_LOOP_2:
      doRequest(requestType);
      insert(body.optJSONObject("Body"));
      break;
    case RequestType.CLOSED_LOOP_3:
      insert(body.optJSONObject("Body"));
      
      // Finishing stage 2 consumes one pull; e.g. after two increases the count goes 2 to 1 on the
      // first finished cycle and 1 to 0 on the second, which stops the service, cancels the fetch
      // and ends the executor thread.
      decreaseRequestPullNum(this);
      setRequestTypeOfPreResponse(-1);
      if(getRequestPullNum(this) == 0)
      {
        stopSelf();
        mPreFuture.cancel(true);
        mScheduled.shutdownNow();
      }
      
      break;
    }
  }

  /**
   * Add 1
   * @param context
   */
  public synchronized static void increaseRequestPullNum(Context context)
  {
    // The broadcast goes out before the count changes, so a running instance restarts its
    // three-hour timer; both methods are synchronized on the class, so their read-then-write of
    // the count does not interleave.
    Intent intent = new Intent(REFRESH_TERMINAL);
    intent.setPackage(context.getPackageName());
    Log.v("NotificationService packageName", "........." + context.getPackageName());
    context.sendBroadcast(intent);
    setRequestPullNum(context, getRequestPullNum(context) + 1);
    
    LogTool.d("NotificationService", "increase current request pull num=" + getRequestPullNum(context));
  }
  
  /**
   * Subtract 1
   * @param context
   */
  public synchronized static void decreaseRequestPullNum(Context context)
  {
    setRequestPullNum(context, getRequestPullNum(context) - 1);
    LogTool.d("NotificationService", "decrease current request pull num=" + getRequestPullNum(context));
  }
  
  private synchronized static void setRequestPullNum(Context context, int num)
  {
    // The count lives in the "notification_service" preferences under "request_pull_num", so it
    // outlives the process; getRequestPullNum reads 0 when it has never been saved.
    SharePreferencesHelper.saveData(context, "notification_service", "request_pull_num", num);
  }

  private static int getRequestPullNum(Context context)
  {
    return SharePreferencesHelper.getDataInt(context, "notification_service", "request_pull_num", 0);
  }
  
  /**
   * Created with the no-arg constructor while the service is being built, so it is bound to that
   * thread's looper and messages run there rather than on the executor thread.
   */
  Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case Constants.EVENT_TIME_TO_LOAD_DATA:
        if (msg.obj instanceof JSONObject)
        {
          JSONObject httpJSONObject = (JSONObject) msg.obj;
          LogTool.d("main handle", httpJSONObject.toString());
          
          try
          {
            //Judge response is valid
            Object body = httpJSONObject.get("Body");
            // A null Body, a Body without NotificationEventType, or a null ServiceProvider each
            // mean no notification yet: the fetch is rescheduled at the current stage and nothing
            // is broadcast.
            if (JSONObject.NULL.equals(body))
            {
              doRequest(mRequestType);
              return;
            }
            
            JSONObject bodyObject = (JSONObject) body;
            
            if(!bodyObject.has("NotificationEventType"))
            {
              doRequest(mRequestType);
              return;
            }
            
            // A Body with no ServiceProvider key makes get throw, which lands in the catch below.
            Object serviceProvider = bodyObject.get("ServiceProvider");
            if (JSONObject.NULL.equals(serviceProvider))
            {
              doRequest(mRequestType);
              return;
            }
            process(httpJSONObject);
          }
          catch (JSONException e)
          {
            // Nothing is rescheduled here, but the existing repeating fetch keeps its schedule, so
            // polling continues.
            LogTool.e("NotificationService", "handleMessage", e);
          }
          
        }
        else if (msg.obj instanceof Exception)
        {
          // A failed fetch is retried at the same stage after a full period.
          doRequest(mRequestType);
        }
        break;
      case Constants.EVENT_TIME_TO_LOAD_ERROR:
        // The error text comes from the message's data bundle under "error" and is only logged.
        String error = msg.getData().getString("error");
        LogTool.d("error message", error);
        break;
      }
    }
  };

  public Handler getHandler()
  {
    return mHandler;
  }
  
  private void process(JSONObject obj) throws JSONException
  {
    JSONObject bodyObject = obj.getJSONObject("Body");
    int eventType = bodyObject.optInt("NotificationEventType");
    // A response whose event type matches the last broadcast one is not broadcast again, but
    // handleResponse still runs; e.g. two type-1 responses in a row give one broadcast and two
    // calls to doRequest(2).
    if(eventType == getRequestTypeOfPreResponse())
    {
      LogTool.d("NotificationService", "receive duplicated closed loop " + eventType);
    }
    else
    {
      // The full response JSON goes to this package only, under the extra "MSG".
      Intent intent = new Intent("com.crosscountry.notification.push");
      intent.setPackage(getPackageName());
      Log.v("NotificationService process packageName", "........." + getPackageName());
      intent.putExtra("MSG", obj.toString());
      sendBroadcast(intent);
      setRequestTypeOfPreResponse(eventType);
    }
    
    handleResponse(eventType, obj);
  } 
  
  private int getRate(int requestType)
  {
    // Recording the stage here means every scheduling call also updates mRequestType; every stage
    // currently gets 5 * 30 = 150 seconds.
    setRequestType(requestType);
    switch (requestType)
    {
    case RequestType.CLOSED_LOOP_1:
    	
      return 5 * 30;
    default:
      return 5 * 30;
    }
  }
  
  /***************************schedule******************************/
  private Runnable generatorWorker()
  {
    // Rebuilt from the current mApplicationKey each time a fetch is scheduled; every stage sends
    // the same request with an empty body.
    GetNotificationDataRequestHeader header = new GetNotificationDataRequestHeader(this, "GET_NTFCTN_DTA",mApplicationKey);
    RSARequestJSONObject client = new RSARequestJSONObject();
    client.setHeader(header);
    client.setBody(new JSONObject());
    
    return new GetNotificationWorker(client.toJSON(), mUrl, mHandler);
  }

  private ScheduledFuture<?> schedule(Runnable command, int delay, TimeUnit unit)
  {
    if (!mScheduled.isShutdown())
    {
      // Initial delay equals the period, so the first fetch comes one period after scheduling,
      // e.g. 150 s, then every 150 s until cancelled; once the executor is shut down null is
      // returned instead.
      return mScheduled.scheduleAtFixedRate(command, delay, delay, unit);
    }
    return null;
  }

  @Override
  public void onCreateEqually() throws RSAException
  {
    LogTool.d("NotificationService", "onCreateEqually");
    
    IntentFilter filter = new IntentFilter();
    filter.addAction(REFRESH_TERMINAL);
    // Registered here and unregistered in onDestroyEqually, so the two calls must stay paired.
    mRefreshReceiver = new ReflashTerminalReceiver();
    registerReceiver(mRefreshReceiver, filter);
  }

  @Override
  public void onStartEqually(Intent intent, int startId) throws RSAException
  {
    LogTool.d("NotificationService", "onStartEqually");
    // Each start command replaces the URL and key and then reconnects, which restarts polling from
    // stage 0.
    mUrl = intent.getStringExtra("CCAS_GATEWAY");
    mApplicationKey = intent.getStringExtra("ApplicationKey");
    LogTool.d("NotificationService", "mUrl=" + mUrl);
    LogTool.d("NotificationService", "mApplicationKey set=" + (mApplicationKey != null));
    
    connect();
  }  

  @Override
  public void onDestroyEqually() throws RSAException
  {
    LogTool.d("NotificationService", "onDestroyEqually");
    // The receiver is removed before disConnect, so no refresh broadcast can schedule work on an
    // executor being shut down.
    unregisterReceiver(mRefreshReceiver);
    disConnect();
  }

  @Override
  public IBinder onBindEqually(Intent intent) throws RSAException
  {
    // A new binder for each bind call, each wrapping this same service.
    return new NotificationBinder(this);
  }
    
  private void insert(JSONObject body)
  {
  }
  
  /**
   * Event types in responses are compared directly with these values: 0, 1 and 2.
   */
  public interface RequestType
  {
    int CLOSED_LOOP_1 = 0;
    int CLOSED_LOOP_2 = 1;
    int CLOSED_LOOP_3 = 2;
  }

  class ReflashTerminalReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      refreshTerminal();
    }
  }
  
  private void refreshTerminal()
  {
    LogTool.d("NotificationService", "refreshTerminal");
    // Restarts the three-hour limit by cancelling the pending terminal task and scheduling a fresh
    // one; once the executor is shut down the broadcast is ignored.
    if(mScheduled != null && !mScheduled.isShutdown())
    {
      if(mTerminalFuture != null)
      {
        mTerminalFuture.cancel(true);
      }
      mTerminalFuture = mScheduled.schedule(new TerminalWorker(), WORK_TIME_IN_SECOND, TimeUnit.SECONDS);
    }
  }
  
 class TerminalWorker implements Runnable
  {

    @Override
    public void run()
    {
      // Runs on the executor thread when the limit expires: it clears the pull count, cancels the
      // fetch, stops accepting new tasks and stops the service.
      LogTool.d("NotificationService", "Time has run out(3 hours)");
      setRequestPullNum(NotificationService.this, 0);
      mPreFuture.cancel(true);
      mScheduled.shutdown();
      stopSelf();
    }
    
  }


  public void connect()
  {
      // After disConnect a new executor is made; a poll and terminal task already pending are
      // cancelled, so a second connect restarts the poll instead of running a second one.
      if (mScheduled.isShutdown())
      {
        mScheduled = Executors.newScheduledThreadPool(1);
      }
      if (mPreFuture != null)
      {
        mPreFuture.cancel(true);
      }
      if (mTerminalFuture != null)
      {
        mTerminalFuture.cancel(true);
      }
      // generatorWorker reads mUrl and mApplicationKey, so they must be set before connect;
      // getRate also resets the stage to CLOSED_LOOP_1.
      mPreFuture = schedule(generatorWorker(), getRate(RequestType.CLOSED_LOOP_1), TimeUnit.SECONDS);
      // Every connect restarts the three-hour limit from now.
      mTerminalFuture = mScheduled.schedule(new TerminalWorker(), WORK_TIME_IN_SECOND, TimeUnit.SECONDS);
  }


  public void disConnect()
  {
    LogTool.d("NotificationService", "disConnect");
    // The futures stay pointing at cancelled tasks; cancelling them again in connect has no
    // effect.
    if(mScheduled != null && !mScheduled.isShutdown())
    {
      // The pending terminal task is dropped with the poll, so the thread ends now; connect
      // makes a new executor to poll again.
      mScheduled.shutdownNow();
    }
  }

}
