/*
 * Builds a tel URI from a phone number plus optional post-dial segments and starts a direct call
 * with it. Callers obtain a PhoneCallInfo through getPhoneCallInfo, set the number and segments,
 * then pass it to call, which delegates the string building to genFullPhoneNumber. Building a
 * number that has segments also sets the application's out-call flag.
 */
package com.zalroria.rsa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalroria.rsa.component.RSApplication;

/**
 * 拨打电话的Helper.
 * 
 */
public final class PhoneCallHelper {
    private PhoneCallHelper(){}
    
    /**
     * 获取一个PhoneCallInfo
     * @return PhoneCallInfo
     */
    public static PhoneCallInfo getPhoneCallInfo() {
        // PhoneCallInfo is an inner, non-static class, so an outer instance has to be made through
        // the private constructor before one can be constructed.
        return new PhoneCallHelper().new PhoneCallInfo();
    }
    
    /**
     * 拨打电话
     * <p>在android拨打电话若要附加附加信息，在号码后添加",",之后的数字会在接通后依次拨出。</p>
     * <p>如:拨打"号码,5678,1234",然后会分2次输入"5678"和"1234"</p>
     * @param context Context
     * @param phoneCall PhoneCallInfo
     */
    public static void call(Context context, PhoneCallInfo phoneCall) {
        if(context != null && phoneCall != null && phoneCall.getPhoneNumber() != null) {
            String url = "tel://" + genFullPhoneNumber(context, phoneCall);
            // ACTION_CALL places the call directly rather than opening the dialer, and needs the
            // CALL_PHONE permission.
            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
        } 
    }
    
    /**
     * 获取全部的电话号码
     * @param context Context
     * @param phoneCall PhoneCallInfo
     * @return 电话号码
     */
    public static String genFullPhoneNumber(Context context, PhoneCallInfo phoneCall) {
        String phoneNumber = null;
        // A null context, info or number skips building entirely and the method returns null.
        if(context != null && phoneCall != null && phoneCall.getPhoneNumber() != null) {
            String[] attachMsg = phoneCall.getAttachMsg();
            StringBuilder number = new StringBuilder(phoneCall.getPhoneNumber());
            // Only a non-empty segment array sets the out-call flag; the cast requires the
            // application context to be an RSApplication.
            if(attachMsg != null && attachMsg.length > 0) {
                ((RSApplication)context.getApplicationContext()).setIsoutCall(true);
            
                for(String tmp : attachMsg) {
                    // Each segment is preceded by a comma, so number "12345" with segments
                    // {"5678","1234"} gives "12345,5678,1234"; a null segment is appended as the
                    // text "null".
                    number.append(",").append(tmp);
                }
            }
            phoneNumber = number.toString();
        }
        return phoneNumber;
    }
    
    public class PhoneCallInfo  {
        /**电话号码*/
        private String mPhoneNumber;
        /**附加信息*/
        private String[] mAttachMsg;
        
        /**
         * @return 电话号码
         */
        public String getPhoneNumber() {
            return mPhoneNumber;
        }
        
        /**
         * 
         * @param number 电话号码
         */
        public void setPhoneNumber(String number) {
            mPhoneNumber = number;
        }
        
        /**
         * attach message 
         * @return string[] attach message 
         */
        public String[] getAttachMsg() {
            return mAttachMsg;
        }
        
        /**
         * attach message 
         * @param attachMsg attach message 
         */
        public void setAttachMsg(String[] attachMsg) {
            mAttachMsg = attachMsg;
        }
    }
}
