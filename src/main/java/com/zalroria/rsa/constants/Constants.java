/*
 * Holds the app's fixed values as compile-time constants: timeouts and delays, result and event
 * codes, string keys, and nested classes naming the fields of each request and response section.
 * Nothing is computed or stored at run time, and there is nothing to call. Java inlines static
 * final constants of primitive and String type into the classes that use them. A changed value
 * therefore takes effect only in classes recompiled against it.
 */
package com.zalroria.rsa.constants;

/**
 * All constants are put into this class
 * 
 */
public final class Constants {

	/**
	 * 60 * 1000 folds to 60000 at compile time; read as milliseconds, that is one minute.
	 */
	public static final int TIMEOUTCONNECTION = 60 * 1000;
	/**
	 * Defined from TIMEOUTCONNECTION, so both timeouts stay at 60000 unless this line is given its
	 * own value.
	 */
	public static final int TIMEOUTSOCKET = TIMEOUTCONNECTION;
	public static final int SLEEPTIME = 100;

	public static final String ANDROID = "Android";
	public static final String APP_REG = "APP_REG";
	public static final String CaseId = "CaseId";
	/**
	 * CustomerReferenceNumber String
	 */
	public static final String CustomerReferenceNumber = "CustomerReferenceNumber";
	public static final String REFERENCE_NUMBER = "REFERENCE_NUMBER";
	public static final String DevicePhoneNumber = "DevicePhoneNumber";
	public static final String DeviceToken = "DeviceToken";
	/**
	 * Holds UdId, not UDID: it equals the UdId constant at the bottom but not Device.UDID, because
	 * string keys compare case-sensitively.
	 */
	public static final String UDID = "UdId";
	/**
	 * This holds DISABLE_TYPE in capitals, whereas DisableType.DISABLE_TYPE holds DisableType, so
	 * the two are different keys.
	 */
	public static final String DISABLE_TYPE = "DISABLE_TYPE";
	public static final String DISABLE_NAME = "DISABLE_NAME";
	public static final String DISABLE_QUESTION = "DISABLE_QUESTION";
	public static final String EMERGENCY_CALL = "Emergency Call";
	/**
	 * Same text as DisableType.QUESTION and CallReasonQuestionAnswers.Question, so the three name
	 * one key.
	 */
	public static final String QUESTION = "Question";
	public static final String ETA = "ETA";
	public static final String LOCATION = "LOCATION";
	public static final String CITY = "CITY";
	public static final String STREET = "STREET";
	public static final String STATE = "STATE";
	public static final String TITLE = "TITLE";
	public static final String SERVICE = "SERVICE";
	public static final String SERVICE_PROVIDER = "SERVICE_PROVIDER";
	/**
	 * The key text is id and cannot be worked out from the constant's name, so lookups must go
	 * through the constant.
	 */
	public static final String QUESTION_ID = "id";
	public static final String SUCCESS = "SUCCESS";
	public static final String MSG = "MSG";
	/**
	 * SAVE_RSA_DTA String
	 */
	public static final String SAVE_RSA_DTA = "SAVE_RSA_DTA";
	/**
	 * VIN_DCD String
	 */
	public static final String VIN_DCD = "VIN_DCD";
	public static final String SAVE_ROADSIDE_CALL_REQUEST_JSON = "SAVE_ROADSIDE_CALL_REQUEST_JSON";
	public static final String GET_NTFCTN_ID = "GET_NTFCTN_ID";
	/**
	 * History key
	 */
	public static final String History_Key = "key";

	/**
	 * Flurry key String
	 */
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * GET_CLSD_LOOP_DTA String
	 */
	public static final String GET_CLSD_LOOP_DTA = "GET_CLSD_LOOP_DTA";
	/**
	 * GET_NTFCTN_DTA String
	 */
	public static final String GET_NTFCTN_DTA = "GET_NTFCTN_DTA";
	/**
	 * REG_DEVTKN_PUSH String
	 */
	public static final String REG_DEVTKN_PUSH = "REG_DEVTKN_PUSH";
	/**
	 * TMS_CREAT_TKN String
	 */
	public static final String TMS_CREAT_TKN = "TMS_CREAT_TKN";
	/**
	 * CCAS_GATEWAY String
	 */
	public static final String CCAS_GATEWAY = "CCAS_GATEWAY";
	/**
	 * RVRS_GEOCD String
	 */
	public static final String RVRS_GEOCD = "RVRS_GEOCD";
	/**
	 * GEOCD String
	 */
	public static final String GEOCD = "GEOCD";
	/**
	 * 1000 * 60 * 10 gives 600000, ten minutes when read as milliseconds, and it fits easily in an
	 * int.
	 */
	public static final int PUSH_NOTIFICATION_CHECK_OUT_OF_DATE_INTERVAL = 1000 * 60 * 10;
	/**
	 * RSA call Id
	 */
	public static final String RSACALLID = "RSACallUniqueID";

	/**
	 * MSG_TYPE holds TYPE, which differs in case from DisableType.TYPE (Type), so they are
	 * separate keys.
	 */
	public static final String MSG_TYPE = "TYPE";

	public static final String END = "END";
	public static final String HIDDEN = "hidden";

	public static final String SERVICE_NOT_ARRIVED = "SERVICE_NOT_ARRIVED";

	public static final int ECLAIR = 7;
	/**
	 * Relative paths to font files; FONT_PATH_NAME and DEF_PATH_NAME differ only in the file name
	 * under fonts/.
	 */
	public static final String FONT_PATH_NAME = "fonts/mazda.ttf";
	public static final String DEF_PATH_NAME = "fonts/trebuc_0.ttf";

	public static final String NOTIFICATION_SERVICE = "notification_service";

	public static final String NOTIFICATIONCOUNTS = "notification_count";
	/**
	 * The text differs from the constant's name (a double underscore and a plural MESSAGES), so it
	 * cannot be rebuilt from the name. Anything stored under it is found only through this
	 * constant.
	 */
	public static final String PUSH_NOTIFICATION_LAST_MESSAGE = "PUSH_NOTIFICATION__LAST_MESSAGES";
	public static final String PUSH_NOTIFICATION_MESSAGES = "PUSH_NOTIFICATION_MESSAGES";
	public static final String REQUEST_PULL_NUM = "request_pull_num";

	/**
	 * The four durations carry no unit here, so whatever uses them decides how 1500, 1500, 1000
	 * and 2000 are read.
	 */
	public static final int SPLASH_SCREEN_TIMES = 1500;
	public static final int WELCOME_SCREEN_TIMES = 1500;
	public static final int HOME_WAIT_TIMES = 1000;
	public static final int HOME_UPDATE_TIMES = 2000;
	/**
	 * application/octet-stream is the generic MIME type for arbitrary binary data, so a receiver
	 * treats the content as untyped.
	 */
	public static final String EMAIL_TYPE = "application/octet-stream";

	/**
	 * The VIN check codes are 1 and 2, and the load events are 0xFF (255) and 0xFE (254), so all
	 * four can be case labels in one switch.
	 */
	public static final int CHECK_VIN_SUCCESS = 1;
	public static final int CHECK_VIN_FAIL = 2;
	public static final int EVENT_TIME_TO_LOAD_DATA = 0xFF;
	public static final int EVENT_TIME_TO_LOAD_ERROR = 0xFE;

	/**
	 * GPS_FINDING_SUCCESS equals CHECK_VIN_SUCCESS (both 1), so the two cannot both be case labels
	 * in one switch, because Java rejects duplicate labels.
	 */
	public static final int GPS_FINDING_TIMEOUT = 0;
	public static final int GPS_FINDING_SUCCESS = 1;
	
	/**
	 * Location results use 112 and 114, which are apart from every other code in this class.
	 */
	public static final int LOCATION_FINDING_SUCCESS = 112;
	public static final int LOCATION_FINDING_FAILURE = 114;
	
	/**
	 * A string, not a number, so it compares as the exact text 1.0.
	 */
	public static final String CCAS_VERSION_ID = "1.0";
	/**
	 * ResponseHeader and RequestHeader share ApplicationKey, Reserved1, Reserved2 and
	 * RequestNumber with identical text, so the same key string appears on both sides.
	 */
	public static final class ResponseHeader {
		public static final String ApplicationKey = "ApplicationKey";
		public static final String ErrorType = "ErrorType";
		public static final String ErrorCode = "ErrorCode";
		public static final String ErrorDescription = "ErrorDescription";
		public static final String Reserved1 = "Reserved1";
		public static final String Reserved2 = "Reserved2";
		public static final String Reserved3 = "Reserved3";
		public static final String SessionID = "SessionID";
		public static final String Success = "Success";
		public static final String RequestNumber = "RequestNumber";
		public static final String ResponseType = "ResponseType";
		public static final String ResponseService = "ResponseService";
	}
	
	public static final class RequestHeader {
		public static final String ApplicationKey = "ApplicationKey";
		public static final String RequestService = "RequestService";
		public static final String RequestType = "RequestType";
		public static final String RequestTimeStamp = "RequestTimeStamp";
		public static final String MobileDeviceID = "MobileDeviceID";
		public static final String Reserved1 = "Reserved1";
		public static final String Reserved2 = "Reserved2";
		public static final String RequestNumber = "RequestNumber";
		public static final String VersionId = "VersionId";
		public static final String Vin = "Vin";
		public static final String DevicePlatform = "DevicePlatform";
		public static final String Locale = "Locale";
		public static final String RegistrationID = "RegistrationID";
		public static final String AuthToken = "AuthToken";
		public static final String AuthTokenValue = "YOUR_AUTH_TOKEN";
	}
	
	/**
	 * From here on, a field named like its class, such as
	 * GeographicCoordinates.GeographicCoordinates, holds the key of the whole section. Java allows
	 * this because fields and nested types live in separate namespaces.
	 */
	public static final class GeographicCoordinates {
		public static final String GeographicCoordinates = "GeographicCoordinates";
		/**
		 * Latitude and Longitude have the same text as in Coordinates, so both sections use
		 * identical coordinate keys.
		 */
		public static final String Latitude = "Latitude";
		public static final String Longitude = "Longitude";
	}
	
	public static final class Address {
		public static final String Address = "Address";
		public static final String StreetAddress1 = "StreetAddress1";
		public static final String StreetAddress2 = "StreetAddress2";
		/**
		 * City and State match ServiceProvider.City and State, and both differ in case from the
		 * top-level CITY and STATE.
		 */
		public static final String City = "City";
		public static final String State = "State";
		public static final String Zip = "Zip";
		public static final String Country = "Country";
	}
	
	public static final class DisablementLocation {
		public static final String DisablementLocation = "DisablementLocation";
	}
	
	public static final class Case {
		public static final String Case = "Case";
		public static final String LocationType = "LocationType";
		public static final String CallFlowType = "CallFlowType";
		public static final String CallerType = "CallerType";
		public static final String CallOriginClient = "CallOriginClient";
		public static final String ProgramName = "ProgramName";
		public static final String Send911EmergencyHelp = "Send911EmergencyHelp";
		public static final String IsVehicleAtHome = "IsVehicleAtHome";
		public static final String IsCustomerAtDisablementLocation = "IsCustomerAtDisablementLocation";
		public static final String SelectedTowDestinationRow = "SelectedTowDestinationRow";
		public static final String CaseComments = "CaseComments";
	}
	
	public static final class Caller {
		public static final String Caller = "Caller";
		public static final String ClientsReferenceNumber = "ClientsReferenceNumber";
		public static final String MembershipNumber = "MembershipNumber";
		public static final String PolicyNumber = "PolicyNumber";
		public static final String CallerFirstName = "CallerFirstName";
		public static final String CallerLastName = "CallerLastName";
		public static final String CallBackNumber = "CallBackNumber";
		public static final String PersonId = "PersonId";
	}
	
	public static final class CallReasonQuestionAnswers {
		public static final String CallReasonQuestionAnswers = "CallReasonQuestionAnswers";
		public static final String Question = "Question";
		public static final String Answer = "Answer";
	}
	
	public static final class CallReason {
		public static final String CallReason = "CallReason";
		public static final String CallReasonName = "CallReasonName";
	}
	
	public static final class Vehicle {
		public static final String Vehicle = "Vehicle";
		/**
		 * Same text as RequestHeader.Vin.
		 */
		public static final String Vin = "Vin";
		public static final String Color = "Color";
		public static final String LicensePlate = "LicensePlate";
		public static final String FuelType = "FuelType";
		public static final String Mileage = "Mileage";
	}
	
	public static final class Coordinates {
		public static final String Coordinates = "Coordinates";
		public static final String Latitude = "Latitude";
		public static final String Longitude = "Longitude";
	}
	
	public static final class Device {
		public static final String Device = "Device";
		public static final String DeviceType = "DeviceType";
		/**
		 * DevicePhoneNumber and DeviceToken match the top-level constants of the same names.
		 */
		public static final String DevicePhoneNumber = "DevicePhoneNumber";
		public static final String DeviceToken = "DeviceToken";
		/**
		 * Holds UDID in capitals, unlike the top-level UDID and UdId constants, which hold UdId.
		 */
		public static final String UDID = "UDID";
	}
	
	public static final class Service {
		public static final String Service = "Service";
		public static final String ServiceType = "ServiceType";
		public static final String ServiceName = "ServiceName";
		public static final String TimeOfDispatch = "TimeOfDispatch";
		public static final String PerformSurvey = "PerformSurvey";
		public static final String EstimatedTimeOfArrival = "EstimatedTimeOfArrival";
		public static final String EstimatedTimeOfArrivalInMinutes = "EstimatedTimeOfArrivalInMinutes";
	}
	
	public static final class ServiceProvider {
		public static final String ServiceProvider = "ServiceProvider";
		public static final String Name = "Name";
		public static final String Address1 = "Address1";
		public static final String City = "City";
		public static final String State = "State";
		public static final String Zipcode = "Zipcode";
		public static final String PhoneNumber = "PhoneNumber";
		public static final String VendorId = "VendorId";
		public static final String Address2 = "Address2";
	}
	
	public static final class DisableType {
		/**
		 * DISABLE_TYPES is the plural key DisableTypes, while DISABLE_TYPE beside it is the
		 * singular DisableType.
		 */
		public static final String DISABLE_TYPES = "DisableTypes";
		public static final String DISABLE_TYPE = "DisableType";
		public static final String TITLE = "Title";
		public static final String TYPE = "Type";
		public static final String QUESTION = "Question";
		/**
		 * Same text as CallReason.CallReasonName.
		 */
		public static final String CALL_REASON_NAME = "CallReasonName";
	}	
	
	public static final class C2DM {
		/**
		 * The intent actions here that start com.google.android.c2dm belong to Android's C2DM push
		 * service. Intent actions match only on the exact string.
		 */
		public static final String C2DM_RETRY_INTENT = "com.google.android.c2dm.intent.RETRY";
		/**
		 * 2 * 60 * 1000 is an int expression equal to 120000, widened to long, and is two minutes
		 * when read as milliseconds.
		 */
		public static final long DEFAULT_BACKOFF = 2 * 60 * 1000;
		public static final String ERROR = "error";
		public static final String MESSAGE = "message";
		public static final String IS_SHUTDOWN = "is_shutdown";
		public static final String PAYLOAD = "payload";
		public static final String BACKOFF = "backoff";
		public static final String APP = "app";
		public static final String REGISTRATION_ID = "registration_id";
		public static final String REGISTER_INTENT = "com.google.android.c2dm.intent.REGISTER";
		public static final String UNREGISTERED_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
		public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
		public static final String RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
		public static final String SENDER = "sender";
		public static final String UNREGISTERED = "unregistered";
		/**
		 * This action and the Notification actions below sit outside the c2dm namespace, so only
		 * components registered for these exact strings receive them.
		 */
		public static final String REGISTRATION_SEND_TO_CCAS_INTENT = "com.crosscountry.push.sendtoccas";
		public static final String SUBMITED_TO_CCAS = "submited_to_ccas";
		public static final String REGISTRATION_C2DM_SUCCESSFUL = "Registration Successful";
		public static final String C2DM_DATA = "C2DM_DATA";
	}
	
	public static final class Notification {
		public static final String PUSH = "com.crosscountry.notification.push";
		public static final String CLEAR = "com.crosscountry.notification.clear";
		public static final String RETRY = "com.crosscountry.notification.retry";
		/**
		 * CLEAR_TRIGGER and CLEAR_OUT_OF_DATE begin with CLEAR's text, but action matching is
		 * exact, so a filter for CLEAR does not catch them.
		 */
		public static final String CLEAR_TRIGGER = "com.crosscountry.notification.clear.trigger";
		public static final String CLEAR_OUT_OF_DATE = "com.crosscountry.notification.clear.outofdate";
	}
	
	public static final String NotificationEventType = "NotificationEventType";
	public static final String Body = "Body";
	
	public static final String Header = "Header";
	public static final String TransactionId = "TransactionId";

	public static final String Submitted = "Submitted";
	public static final String TimeStamp = "TimeStamp";
	public static final String NotificationType = "NotificationType";
	/**
	 * Same text as RequestHeader.RequestType.
	 */
	public static final String RequestType = "RequestType";
	/**
	 * Same text as the UDID constant near the top, so the two name one key.
	 */
	public static final String UdId = "UdId";	
}
