/*
 * Builds the set of connectors an instance declares by reading conf/server.xml and
 * conf/catalina.properties under the given root. Each Connector element found anywhere in
 * server.xml becomes one Connector built from its port, protocol and secure attributes. A port
 * written as ${name} is resolved through catalina.properties. Both files must exist and parse, and
 * any read, parse or XPath failure surfaces as an unchecked RuntimeException.
 */
package com.velrerix.tcruntime.instance.internal.connector;

import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class CatalinaPropertiesAwareConnectorFactory implements ConnectorFactory {

	private static final String ELEM_CONNECTOR = "Connector";

	private static final String ATT_PORT = "port";

	private static final String ATT_PROTOCOL = "protocol";

	private static final String ATT_SECURE = "secure";

	private static final String SERVER_XML = "conf/server.xml";

	private static final String CATALINA_PROPERTIES = "conf/catalina.properties";

	public Set<Connector> getConnectors(File root) {
		Set<Connector> connectors = new HashSet<Connector>();
		// The properties are loaded before server.xml is parsed because each connector's port may
		// refer to them.
		Properties properties = getProperties(new File(root,
				CATALINA_PROPERTIES));
		Document document = getDocument(new File(root, SERVER_XML));
		NodeList connectorElements = getConnectorElements(document);
		for (int i = 0; i < connectorElements.getLength(); i++) {
			connectors.add(getConnector((Element) connectorElements.item(i),
					properties));
		}
		return connectors;
	}

	private Connector getConnector(Element item, Properties properties) {
		// A missing port attribute arrives as an empty string, which makes Integer.valueOf throw
		// NumberFormatException.
		int port = getPort(item.getAttribute(ATT_PORT), properties);
		ConnectorType type = getConnectionType(item.getAttribute(ATT_PROTOCOL));
		// getAttribute yields an empty string for a missing attribute, so an absent secure
		// attribute gives false; only "true", in any letter case, gives true.
		boolean secure = Boolean.valueOf(item.getAttribute(ATT_SECURE));
		return new Connector(port, type, secure);
	}

	private int getPort(String s, Properties properties) {
		String value;
		// A value of the form ${name} is looked up in catalina.properties
		if (s.startsWith("$")) {
			// Drops the first two characters and the last one, so "${http.port}" looks up
			// "http.port"; a name absent from the properties gives null, and Integer.valueOf then
			// throws.
			value = (String) properties.get(s.substring(2, s.length() - 1));
		} else {
			value = s;
		}
		return Integer.valueOf(value);
	}

	private ConnectorType getConnectionType(String attribute) {
		// Only the literal "HTTP/1.1" is matched exactly; the other checks match class-name
		// substrings, and an empty or unrecognised protocol falls through to UNKNOWN.
		if (attribute.equals("HTTP/1.1")) {
			return ConnectorType.HTTP11;
		}
		if (attribute.contains("AJP/1.3")) {
			return ConnectorType.AJP13;
		}
		if (attribute.contains("Http11Protocol")) {
			return ConnectorType.BIO;
		}
		if (attribute.contains("Http11NioProtocol")) {
			return ConnectorType.NIO;
		}
		if (attribute.contains("Http11AprProtocol")) {
			return ConnectorType.APR;
		}
		if (attribute.contains("JkCoyoteHandler")) {
			return ConnectorType.OAJP;
		}
		if (attribute.contains("AjpProtocol")) {
			return ConnectorType.NAJP;
		}
		if (attribute.contains("AjpAprProtocol")) {
			return ConnectorType.AJPAPR;
		}
		return ConnectorType.UNKNOWN;
	}

	private Properties getProperties(File f) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			p.load(in);
		} catch (IOException e) {
			throw new RuntimeException();
		} finally {
			IoUtils.closeQuietly(in);
		}
		return p;
	}

	private Document getDocument(File f) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The parser is set not to load external general entities, external parameter entities
			// or an external DTD while reading server.xml.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder()
					.parse(f);
		} catch (SAXException e) {
			throw new RuntimeException();
		} catch (IOException e) {
			throw new RuntimeException();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException();
		}
	}

	private NodeList getConnectorElements(Document document) {
		try {
			// "//Connector" selects Connector elements at any depth, in document order.
			return (NodeList) XPathFactory.newInstance().newXPath()
					.compile(String.format("//%s", ELEM_CONNECTOR))
					.evaluate(document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new RuntimeException();
		}
	}
}
