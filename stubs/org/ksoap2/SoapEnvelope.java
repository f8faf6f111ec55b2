// Stand-in for the kSOAP2 library: a SOAP 1.1 envelope that writes a call and reads the reply.
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	/** Accepted for compatibility; the message is always UTF-8. */
	public String encodingStyle;
	/** The SoapObject to send. */
	public Object bodyOut;
	/** The reply's response element, each child element a property holding its text. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes Envelope/Body/method (in its namespace) with one text element per property. */
	public void write(XmlSerializer xs) throws IOException {
		SoapObject call = (SoapObject) bodyOut;
		String ns = call.getNamespace() == null ? "" : call.getNamespace();
		xs.setPrefix("soap", ENV);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Body");
		xs.setPrefix("", ns);
		xs.startTag(ns, call.getName());
		for (int i = 0; i < call.getPropertyCount(); i++) {
			Object value = call.getProperty(i);
			xs.startTag(ns, call.getPropertyName(i));
			if (value != null) {
				xs.text(value.toString());
			}
			xs.endTag(ns, call.getPropertyName(i));
		}
		xs.endTag(ns, call.getName());
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
	}

	/**
	 * Reads a reply (parser must process namespaces). Sets bodyIn from the Body's first element,
	 * or throws an IOException carrying the faultstring if that element is a Fault.
	 */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = null;
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName())
					&& ENV.equals(p.getNamespace())) {
				break;
			}
		}
		if (p.getEventType() == XmlPullParser.END_DOCUMENT || p.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		boolean fault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
		SoapObject result = new SoapObject(p.getNamespace(), p.getName());
		int depth = p.getDepth();
		while (p.next() != XmlPullParser.END_TAG || p.getDepth() > depth) {
			if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document");
			}
			if (p.getEventType() == XmlPullParser.START_TAG) {
				String name = p.getName();
				result.addProperty(name, readText(p));
			}
		}
		if (fault) {
			String message = "SOAP Fault";
			for (int i = 0; i < result.getPropertyCount(); i++) {
				if ("faultstring".equals(result.getPropertyName(i))) {
					message = (String) result.getProperty(i);
				}
			}
			throw new IOException(message);
		}
		bodyIn = result;
	}

	/** Text of the current element and its descendants; leaves the parser on its end tag. */
	private static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		int depth = p.getDepth();
		while (p.next() != XmlPullParser.END_TAG || p.getDepth() > depth) {
			if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document");
			}
			if (p.getEventType() == XmlPullParser.TEXT) {
				sb.append(p.getText());
			}
		}
		return sb.toString();
	}
}
