package com.zalroria.rsa.services;

import android.content.Intent;

import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.GetNotificationDataRequestHeader;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.utils.GetNotificationHandler;
import com.zalroria.rsa.utils.GetNotificationWorker;
import com.zalroria.rsa.utils.LogTool;

import org.json.JSONObject;

/**
 * Starts a single notification fetch per start command, posted in RSAHttpHelper's background task,
 * with no scheduling and no closed-loop stages.
 */
public class PushNotificationService extends BaseService
{
  
  private String mUrl;
  private String mApplicationKey;

  @Override
  public void onCreateEqually() throws RSAException
  {
    LogTool.d("PushNotificationService", "onCreateEqually");
    super.onCreateEqually();
  }

  @Override
  public void onStartEqually(Intent intent, int startId) throws RSAException
  {
    LogTool.d("PushNotificationService", "onStartEqually");
    super.onStartEqually(intent, startId);
    mUrl = intent.getStringExtra("CCAS_GATEWAY");
    mApplicationKey = intent.getStringExtra("ApplicationKey");
    
    // Responses go to GetNotificationHandler rather than to a NotificationService handler.
    GetNotificationHandler handler = new GetNotificationHandler(this);
    GetNotificationDataRequestHeader header = new GetNotificationDataRequestHeader(this, "GET_NTFCTN_DTA", mApplicationKey);
    RSARequestJSONObject client = new RSARequestJSONObject();
    client.setHeader(header);
    client.setBody(new JSONObject());
    
    GetNotificationWorker worker = new GetNotificationWorker(client.toJSON(), mUrl, handler);
    // run() only hands the post to RSAHttpHelper's background task, so onStart does not wait for it.
    worker.run();
  }

  @Override
  public void onDestroyEqually() throws RSAException
  {
    LogTool.d("PushNotificationService", "onDestroyEqually");
    super.onDestroyEqually();
  }

}
