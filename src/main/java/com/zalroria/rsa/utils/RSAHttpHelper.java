/*
 * Sends a JSON body by HTTP POST and parses the reply as JSON. The synchronous doPost returns the
 * reply or throws RSAException, while the Handler overload runs an RSATask and delivers the
 * outcome to the handler as an EVENT_TIME_TO_LOAD_DATA message. Both paths go through executePost,
 * which builds a fresh client with getClient, stores it in the shared client field and returns the
 * response. Each caller copies that field under the same lock, reads the body with read, and then
 * shuts down that client's connection manager.
 */
package com.zalroria.rsa.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http工具类.
 * 
 */
public class RSAHttpHelper {
    /**
     * Holds the client from the latest executePost; each request takes it with its response and
     * shuts down that client's connection manager when done, so this field is reassigned per
     * request.
     */
    DefaultHttpClient client;
    /**
     * Drains the stream in chunks of at most 128 bytes and sleeps Constants.SLEEPTIME after each
     * chunk; size is ignored. A 300-byte body takes three reads (128, 128, 44) and so three
     * sleeps, and a null stream gives null.
     */
    private String read(InputStream is, long size) throws IOException, InterruptedException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            byte[] tmp = new byte[128];
            ByteArrayOutputStream bufos = new ByteArrayOutputStream();
            int l = 0;
            while ((l = is.read(tmp)) != -1) {
                bufos.write(tmp, 0, l);
                Thread.sleep(Constants.SLEEPTIME);
            }

            // The bytes are decoded once, after the loop, with the platform default charset, so a
            // multi-byte character split between two chunks is still decoded whole.
            sb.append(new String(bufos.toByteArray()));
            return sb.toString();
        }
        return null;
    }

    /**
     * Synchronized on the helper, the same monitor the callers hold, so the nested lock is
     * reentrant and no other request can replace client between this assignment and the caller
     * copying it.
     */
    private synchronized HttpResponse executePost(String url, String requestJSON)
            throws IllegalStateException, IOException {
        LogTool.d("RSAHttpHelper", "url=" + url);
        LogTool.d("RSAHttpHelper", "requestJSON=" + requestJSON);
        client = getClient();
        HttpPost httppost = new HttpPost(url);
        // The request body is sent as UTF-8 text.
        httppost.setEntity(new StringEntity(requestJSON, "UTF-8"));
        HttpResponse response = client.execute(httppost);
        LogTool.d("RSAHttpHelper", "" + response.getStatusLine().getStatusCode());
        LogTool.d("RSAHttpHelper", response.getStatusLine().getReasonPhrase());
        return response;
    }

    /**
     * http Post方法
     * @param url url
     * @param requestJSON requestJSON
     * @param handler handler
     */
    public void doPost(String url, String requestJSON, Handler handler) {
        // Returns at once; params[0] is the URL and params[1] the request JSON text, the order
        // doInBackground reads them in.
        new RSATask(handler).execute(url, requestJSON);
    }

    /**
     * http Post方法
     * @param url url
     * @param requestJSON requestJSON
     * @return JSONObject
     * @throws RSAException RSAException
     */
    public JSONObject doPost(String url, JSONObject requestJSON)
            throws RSAException {
        DefaultHttpClient requestClient = null;
        try {
            HttpResponse response;
            // This request's client is taken with its response, before another request replaces it.
            synchronized (this) {
                response = executePost(url, requestJSON.toString());
                requestClient = client;
            }
            InputStream is = response.getEntity().getContent();
            // The length is only logged; read does not use it.
            long size = response.getEntity().getContentLength();
            Log.d("RSAHttpHelper", "length=" + size);
            String data = read(is, size);
            is.close();
            Log.d("RSAHttpHelper", "receiveDate=" + data);
            return new JSONObject(data);

        } catch (Exception e) {
            // Every failure, including a reply that is not valid JSON, reaches the caller as
            // RSAException.
            throw new RSAException(e);
        } finally {
            // The request's connection manager is shut down on success and on failure.
            if (requestClient != null) {
                requestClient.getConnectionManager().shutdown();
            }
        }
    }

    private DefaultHttpClient getClient() {
        // One timeout constant bounds both connecting and waiting for data.
        int timeout = Constants.TIMEOUTCONNECTION;
        HttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);

        // 设置我们的HttpClient支持HTTP和HTTPS两种模式
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain http is registered on port 80; https is registered below on port 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));

        SSLSocketFactory sf = null;

        try {
            // An empty key store, loaded from nothing, is handed to the custom factory; if
            // building that factory throws, the library's default SSL factory is used instead.
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);
            sf = new MySSLSocketFactory(trustStore);
        } catch (Exception e) {
            e.printStackTrace();
            sf = SSLSocketFactory.getSocketFactory();
        }

        schemeRegistry.register(new Scheme("https", sf, 443));

        DefaultHttpClient client = new DefaultHttpClient(
                new ThreadSafeClientConnManager(httpParams, schemeRegistry),
                httpParams);
        client.setHttpRequestRetryHandler(new HttpRequestRetryHandler());
        return client;
    }

    /**
     * 使用TLS SSLContext创建socket的SSLSocketFactory，证书校验采用系统默认的信任库。
     *
     */
    class MySSLSocketFactory extends SSLSocketFactory {

        /**
         * Created when the factory is constructed, so a NoSuchAlgorithmException from this
         * initializer propagates out of the constructor.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore)
        throws NoSuchAlgorithmException, KeyManagementException,
        KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null arguments make the context use the default key managers, the default trust
            // managers and the default random source.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException,
                                   UnknownHostException {
            // Layers TLS over an already connected socket using this class's context rather than
            // the superclass's.
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * 通过异步线程AsyncTask向各客户端发送请求
     *
     */
    class RSATask extends AsyncTask<String, Integer, JSONObject> {
        private Handler mHandler;
        private RSAException mException;
        
        /**
         * 添加handler
         * @param handler Handler
         */
        public RSATask(Handler handler) {
            mHandler = handler;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject responseData = null;
            String requestType = null;
            DefaultHttpClient requestClient = null;
            try {
                // The request text must be JSON with Header.RequestType; otherwise nothing is sent
                // and the error result carries no request type.
                JSONObject request = new JSONObject(params[1]);
                JSONObject header = request.getJSONObject("Header");
                requestType = header.getString("RequestType");
                HttpResponse response;
                // This request's client is taken with its response, before another request
                // replaces it.
                synchronized (RSAHttpHelper.this) {
                    // Uses the same lock as the synchronous doPost, so this task's client is the
                    // one that produced this response.
                    response = executePost(params[0], params[1]);
                    requestClient = client;
                }
                LogTool.d("RSAHttpHelper", "requestType=" + requestType);

                InputStream is = response.getEntity().getContent();
                long size = response.getEntity().getContentLength();

                LogTool.d("RSAHttpHelper", "length=" + size);
                String data = read(is, size);
                LogTool.d("RSATask", "receiveData=" + data);
                is.close();
                // The connection manager is shut down as soon as the body is read, before parsing,
                // so a later parse failure only sends the error message.
                requestClient.getConnectionManager().shutdown();

                responseData = new JSONObject(data);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read also releases the request's connection.
                if (requestClient != null) {
                    // Shuts down only when the request got far enough to obtain a client.
                    requestClient.getConnectionManager().shutdown();
                }
                setException(new RSAException(e));
                // 出错时只返回请求类型，供onPostExecute识别
                responseData = new JSONObject();
                try {
                    responseData.put("RequestType", requestType);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return responseData;
        }
        
        /**
         * 设置handler
         * @param mHandler 声明
         */
        public void setmHandler(Handler mHandler) {
            // Replaces the handler that onPostExecute posts to; it affects only results delivered
            // after the call.
            this.mHandler = mHandler;
        }

        /**
         * 设置异常信息
         * @param e RSAException
         */
        public void setException(RSAException e) {
            mException = e;
        }

        /**
         * 接收客户端发送信息
         * @param result result
         */
        protected void onPostExecute(JSONObject result) {
            LogTool.d("RSATask", "onPostExecute:result=" + result);
            // A Body key marks a successful reply, sent as the message object; anything else sends
            // mException as the object and the request type in the message's data Bundle.
            if (result.has("Body")) {
                Message msg = mHandler.obtainMessage(
                        Constants.EVENT_TIME_TO_LOAD_DATA, result);
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage(
                        Constants.EVENT_TIME_TO_LOAD_DATA, mException);
                // optString yields an empty string when the key is absent, as when the header
                // could not be read.
                String requestType = result.optString("RequestType");
                Bundle bundle = new Bundle();
                bundle.putString("RequestType", requestType);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
