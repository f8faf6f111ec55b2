// Stand-in for the kSOAP2 library: the envelope the app fills and reads the result from.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Accepted for compatibility; no xsi:type attributes are ever written. */
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The text of the first child element of the reply's response element, or null if that
	 * element is empty. Throws if no reply has been read.
	 */
	public Object getResponse() throws IOException {
		if (!(bodyIn instanceof SoapObject)) {
			throw new IOException("No SOAP response");
		}
		SoapObject response = (SoapObject) bodyIn;
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}
}
