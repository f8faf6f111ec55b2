/*
 * Calls SOAP 1.1 operations on one web-service endpoint and turns a product query's reply into a
 * JSON array. Callers pass arguments in a Properties map, and baseXMLInterface wraps them in a
 * request named after the operation, sends it and returns the reply text. On failure it returns an
 * empty string and keeps the error in lastErrorDesc. getProducts builds on it and stores the
 * parsed result in the instance field jsonArray.
 */
package com.DalriBex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebAccessor {

	/**
	 * The endpoint comes from the autoservice.url system property, read once when the class loads,
	 * so later changes to that property are not seen.
	 */
	private static String URL = System.getProperty("autoservice.url", "http://autoservice.example/autoservice.php"); 
	private static final String NAMESPACE = "http://tempuri.org/";
	private static String SOAP_ACTION; //时刻变化...
	/**
	 * Holds the most recent failure from baseXMLInterface and is not cleared on success, so check
	 * the returned string before reading this.
	 */
	public static String lastErrorDesc = "";
	public static String msavefile_filename = "";
	public static boolean msavefile_flag = false;
	
	public JSONArray jsonArray;

	public static boolean isWebConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // 获取活动网络信息
		// All three checks must pass; a null result means there is no active network.
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Synchronized, so calls run one at a time and the shared SOAP_ACTION is not overwritten
	 * during a request.
	 */
	public static synchronized String baseXMLInterface(String aMethodName,
			Properties aProperties) {
		String re = "";
		try {
			SoapObject soapObject = new SoapObject(NAMESPACE, aMethodName);

			if (aProperties != null) {
				Enumeration<?> en = aProperties.propertyNames();
				while (en.hasMoreElements()) {
					String key = en.nextElement().toString();
					Object oobj = aProperties.get(key);
					// Numbers are sent as they are; anything else goes through getProperty, which
					// returns only String values.
					if (oobj instanceof Number) { // 如果是数值..
						soapObject.addProperty(key, oobj);
					} else {
						soapObject.addProperty(key,
								aProperties.getProperty(key));
					}
				}
			}

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			soapEnvelope.implicitTypes = true; // 采用隐式转换；
			soapEnvelope.encodingStyle = "utf-16";
			soapEnvelope.bodyOut = soapObject;
			soapEnvelope.setOutputSoapObject(soapObject);

			HttpTransportSE aHtpSE = new HttpTransportSE(URL);
			SOAP_ACTION = NAMESPACE + aMethodName;
			aHtpSE.call(SOAP_ACTION, soapEnvelope);

			re = soapEnvelope.getResponse().toString();
		} catch (Exception e) {
			// re is only set once the response converts, so this records just the exception text
			// in braces.
			lastErrorDesc = re + "{" + e.toString() + "}";
			re = "";
		}
		return re;
	}

	public boolean getProducts(int no,String aKey) {
		boolean flag = false;
		// Cleared first so that a failed call leaves it null and the method returns false.
		jsonArray = null;
		String res = "";
		try {
			Properties aProperties = new Properties();
			// no is stored as a String, so it takes the getProperty branch in baseXMLInterface
			// rather than the numeric one.
			aProperties.put("no", String.valueOf(no));
			aProperties.put("key", aKey);

			res = baseXMLInterface("getProducts", aProperties);
			res = res.replace("\\/", "/");  //处理服务器返回字符串的特殊字符问题..
			// Replies of 30 characters or fewer, including the empty failure result, are treated
			// as no data, so false is returned.
			if(res.length()>30){
			   this.jsonArray = new JSONArray(res);
			}
			flag = this.jsonArray!=null;
		} catch (Exception e) {
			P.logError("解析JSON异常！" + res);
		}
		return flag;
	}
}
