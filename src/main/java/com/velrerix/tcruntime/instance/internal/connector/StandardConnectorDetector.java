/*
 * Reports whether an instance's conf/server.xml contains at least one Connector element, at any
 * depth.
 */
package com.velrerix.tcruntime.instance.internal.connector;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

/**
 * Looks for a Connector element in conf/server.xml.
 */
public final class StandardConnectorDetector implements ConnectorDetector {

	@Override
	public boolean hasConnector(File instanceDirectory) throws ConnectorDetectorException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and the external DTD are switched off, so parsing does not fetch
			// anything from outside server.xml.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			NodeList connectors = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//Connector",
					factory.newDocumentBuilder().parse(new File(instanceDirectory, "conf/server.xml")),
					XPathConstants.NODESET);
			return connectors.getLength() > 0;
		} catch (Exception e) {
			throw new ConnectorDetectorException(e);
		}
	}
}
