/*
 * Asks a device for its installed-app list over HTTP and extracts the version of the app whose
 * text equals RokuConstants.CHANNEL_NAME. startRequest runs VersionGetterThread, which reads the
 * reply and parses it with a SAX handler. It then posts the version and any exception to the
 * DeviceVersionGetterHanldler on the Swing event thread. The SAX callbacks and parseVersion share
 * mTempVersion and mVersion.
 */
package roku.getdeviceversion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import roku.datamodel.Device;
import roku.resources.RokuConstants;

public class DeviceVersionGetter {
	private Device mDevice;
	private DeviceVersionGetterHanldler mHandler;
	
	public DeviceVersionGetter(Device device, DeviceVersionGetterHanldler handler) {
		mDevice = device;
		mHandler = handler;
	}
	
	public void startRequest() {
    new VersionGetterThread().start();
	}
	
	private class VersionGetterThread extends Thread {
		private String mVersion = null;
		/**
		 * Version attribute of the most recent app element, held until a name match copies it.
		 */
		private String mTempVersion = null;
		private Exception mException = null;
		
		private Runnable mmHandlerDone = new Runnable() {
			public void run() {
				mHandler.deviceVersionGetterHandleReceived(mVersion, mException);
			}
		};
	  public void run() {
	  	try {
	  		StringBuffer xml = new StringBuffer();
	  		URL url = new URL(new StringBuffer("http://")
	  					.append(mDevice.getLocationIp()).append(":")
	  					.append(mDevice.getLocationPort()).append("/")
	  					.append("query/apps").toString());
	  		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
	  		String str;
	  		while ((str = in.readLine()) != null) {
	  	  	xml.append(str);
	  		}
	  	  in.close();
	  		mVersion = parseVersion(xml.toString());
	  		SwingUtilities.invokeLater(mmHandlerDone);
	  	}
	  	catch (Exception ex) {
	  		// Any failure, network or parse, reaches the handler as mException instead of being
	  		// thrown.
	  		System.out.println(ex + ": " + ex.getMessage());
	  		mException = ex;
	  		SwingUtilities.invokeLater(mmHandlerDone);
	  	}
	  }

	  public String parseVersion(String rawXml) throws ParserConfigurationException, SAXException, IOException {
	  	SAXParserFactory factory = SAXParserFactory.newInstance();
	  	// External entities are switched off, so the parser does not fetch outside resources
	  	// referenced by the device's XML.
	  	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  	SAXParser saxParser = factory.newSAXParser();
	  	DefaultHandler handler = new DefaultHandler() {

	  		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	  			if (qName.equals("app")) {
	  				// Each app start tag overwrites this, so a later name match pairs with its own
	  				// element's version.
	  				mTempVersion = attributes.getValue("version");
	  			}
	  		}

	  		// keeps the version of the app element whose text names the plugin
	  		public void characters(char ch[], int start, int length) throws SAXException {
	  			// Example: for an app element with version 2.0.1 whose text equals CHANNEL_NAME,
	  			// mVersion becomes 2.0.1.
	  			String name = new String(ch, start, length);
	  			if (name.equals(RokuConstants.CHANNEL_NAME)) {
	  				mVersion = mTempVersion;
	  			}
	  		}
	  	};
	  	// Reset so a list without the channel yields null rather than an earlier result.
	  	mVersion = null;
	  	ByteArrayInputStream bais = new ByteArrayInputStream( rawXml.getBytes() );
	  	saxParser.parse(bais, handler);
	  	return mVersion;
	  }
	}
}
