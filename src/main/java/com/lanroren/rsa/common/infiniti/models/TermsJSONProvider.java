/*
 * Builds the JSON request that reports the user's acceptance of the legal terms. Header names the
 * service, request type, application key, platform and device ID, and Body carries a SubRequest
 * with Accepted set to true.
 */
package com.lanroren.rsa.common.infiniti.models;

import android.content.Context;

import com.zalroria.rsa.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsJSONProvider {


    /**
     * Generate required JSON String format.
     *
     * @param context Activity Context object
     * @return Returns the JSONObject
     * @throws JSONException Thrown if some error occurs while creating the JSONObject.
     */
    public static JSONObject createJSONObjectTermsConditions(Context context, String applicationKey) throws JSONException {
        JSONObject masterObject = new JSONObject();
        JSONObject header = new JSONObject();
        header.put("ApplicationKey", applicationKey);
        header.put("DevicePlatform", "Android");
        String mobileDeviceId = DeviceUtils.getDeviceId(context);
        // When no device ID is available, a fixed string of zeros is sent instead, so the
        // MobileDeviceID field is never null.
        if (mobileDeviceId == null) {
            mobileDeviceId = "0000000000000";
        }
        header.put("MobileDeviceID", mobileDeviceId);
        header.put("RequestService", "LegalTermsAccepted");
        header.put("RequestType", "APP_SVC");
        // VersionId and RequestTimeStamp are present as JSON null rather than left out.
        header.put("VersionId", JSONObject.NULL);
        header.put("RequestTimeStamp", JSONObject.NULL);

        JSONObject body = new JSONObject();
        JSONObject subRequest = new JSONObject();
        // Accepted is always true: the request is only ever an acceptance.
        subRequest.put("Accepted", true);
        body.put("SubRequest", subRequest);

        masterObject.put("Header", header);
        masterObject.put("Body", body);
        return masterObject;
    }

}
