/*
 * Builds the SAVE_RSA_DTA request that describes a roadside call from the reason, the answered
 * questions and the 911 choice. The caller and vehicle details come from the ProfileInfoProvider
 * profile. formatPhoneNumber turns the callback number into the dashed reference number.
 */
package com.lanroren.rsa.common.infiniti.utils;

import android.content.Context;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Question;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.RequestHeader;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.LogTool;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveRoadsideAssistanceUtils  {
	

	/**
	 * Minimum number of question/answer entries sent; shorter lists are padded up to it.
	 */
	public static final int Question_Size = 10;
	
	/**
	 * Splits a number 3-3-rest, so "5551234567" gives "555-123-4567". Null or "" gives "". A
	 * non-empty value shorter than six characters makes substring throw.
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		if (phoneNumber != null && !phoneNumber.equals("")) {
			return phoneNumber.substring(0, 3) + "-"
					+ phoneNumber.substring(3, 6) + "-"
					+ phoneNumber.substring(6);
		} else {
			return "";
		}
	}

	public static RSARequestJSONObject generate(Context context,String callReasonName,List<Question> questionList,String send911) {
		ProfileInfoProvider infoProvider = ProfileInfoProvider
				.getProfileInfoInstance(context);
		
		RSARequestJSONObject data = new RSARequestJSONObject();
		
		RequestHeader header = new RequestHeader(context, "SAVE_RSA_DTA",
				context.getString(R.string.Application_Key));
		
		data.setHeader(header);
		
		JSONObject body = new JSONObject();
		
		JSONObject callReason = new JSONObject();
		try {
			callReason.put("CallReasonName", callReasonName);
			JSONArray callReasonQuestionAnswers = new JSONArray();
			int count = 0;
			// Only questions whose result is non-null are added and counted.
			if(questionList != null && questionList.size() > 0){
				for (Question question : questionList) {

					JSONObject answerObject = new JSONObject();
					if (question.getResult() != null) {
						answerObject.put("Answer", RSAUtils.getValue(question
								.getResult()));
						answerObject.put("Question", RSAUtils
								.getValue(question.getQuestion()));
						callReasonQuestionAnswers.put(answerObject);
						count++;
					}
				
				}
			}
			// Pad the answers with empty entries up to the fixed question count
			if(count != Question_Size){
				for (int i = 0; i < Question_Size - count; i++) {
					JSONObject answerObject = new JSONObject();
					answerObject.put("Answer", JSONObject.NULL);
					answerObject.put("Question", JSONObject.NULL);
					callReasonQuestionAnswers.put(answerObject);
				}
			}
			callReason.put("CallReasonQuestionAnswers",
					callReasonQuestionAnswers);
			body.put("CallReason", callReason);
			
			JSONObject caller = new JSONObject();
			
			String callBackNumber = infoProvider.getPersonInfo().getPhone();
			String callerFirstName = infoProvider.getPersonInfo().getFirstName();
			String callerLastName = infoProvider.getPersonInfo().getLastName();
			
			// A null phone becomes "", so the callback number and the reference number are both
			// empty strings.
			if (callBackNumber == null) {
				callBackNumber = "";
			}
			
			caller.put("CallBackNumber",callBackNumber );
			caller.put("CallerFirstName", callerFirstName);
			caller.put("CallerLastName",callerLastName );
			caller.put("ClientsReferenceNumber", formatPhoneNumber(callBackNumber));
			caller.put("MembershipNumber", "");
			caller.put("PersonId", "");
			caller.put("PolicyNumber", "");
			body.put("Caller", caller);
			
			JSONObject aCase = new JSONObject();
			// send911 must be non-null. Only "no" gives an empty CallFlowType; any other value
			// gives "Intrado".
			if(send911.equals("no")){
				aCase.put("CallFlowType","");
			}else{
				aCase.put("CallFlowType","Intrado");
				
			}
			aCase.put("CallOriginClient","IPHONE" );
			aCase.put("CallerType","OEM" );
			aCase.put("CaseComments", JSONObject.NULL);
			aCase.put("IsCustomerAtDisablementLocation","yes" );
			aCase.put("IsVehicleAtHome","no" );
			aCase.put("LocationType", JSONObject.NULL);
			aCase.put("ProgramName","Infiniti" );
			aCase.put("SelectedTowDestinationRow", JSONObject.NULL);
			aCase.put("Send911EmergencyHelp",send911);
			body.put("Case", aCase);
			
			JSONObject vehicleJson = new JSONObject();
			// The vehicle comes from the profile's temporary vehicle and must be non-null.
			Vehicle vehicle = ProfileInfoProvider.getProfileInfoInstance(context).getTempVehicle();
			vehicleJson.put("Color", vehicle.getColor());
			vehicleJson.put("FuelType", vehicle.getFuelType());
			vehicleJson.put("LicensePlate", JSONObject.NULL);
			vehicleJson.put("Vin", vehicle.getVin());
			body.put("Vehicle", vehicleJson);
			data.setBody(body);
		} catch (JSONException e) {
			LogTool.e("SaveRoadsideAssistanceUtils", "generate", e);
			e.printStackTrace();
		}
		
		return data;
	}
	
	
}
