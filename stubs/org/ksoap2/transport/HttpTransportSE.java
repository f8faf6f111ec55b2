// Stand-in for the kSOAP2 library: posts a SOAP 1.1 envelope over HttpURLConnection and reads the reply.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP Fault surfaces as a plain IOException carrying only the faultstring, rather than kSOAP2's
 * SoapFault with its faultcode and detail, and no request or response dump is kept.
 */
public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope's bodyOut and fills its bodyIn. A SOAP Fault or an HTTP status other
	 * than 200 throws an IOException.
	 */
	public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer xs = Xml.newSerializer();
		xs.setOutput(bos, "UTF-8");
		xs.startDocument("UTF-8", null);
		envelope.write(xs);
		xs.endDocument();
		xs.flush();
		byte[] request = bos.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int code = conn.getResponseCode();
			InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			try {
				if (code != HttpURLConnection.HTTP_OK) {
					if (in != null) {
						try {
							envelope.parse(parser(in)); // throws with the faultstring if it is a Fault
						} catch (XmlPullParserException notSoap) {
						}
					}
					envelope.bodyIn = null;
					throw new IOException("HTTP request failed, HTTP status: " + code);
				}
				envelope.parse(parser(in));
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} finally {
			conn.disconnect();
		}
	}

	private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		return p;
	}
}
