package com.velrerix.tcruntime.instance.internal.repository.xml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Creates a DOM tree model from an InputStream and provides methods to query
 * this model. The InputStream needs to be a valid manifest.xml InputStream to
 * work with this class.
 *
 */
public class TemplateXmlParser {

	protected DocumentBuilder docBuilder;
	protected Node root;
	/**
	 * Each parser instance has its own list. Every parse appends to it, and nothing here removes
	 * entries.
	 */
	private final List<Template> templates = new ArrayList<Template>();

	/**
	 * Explicitly constructs a TemplateXmlParser
	 *
	 * @throws ParserConfigurationException
	 * @see {@link javax.xml.parsers.ParserConfigurationException}
	 */
	public TemplateXmlParser() throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Remote manifests must not pull in external entities or DTDs
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilder = docBuilderFactory.newDocumentBuilder();
	}

	/**
	 * Creates XML DOM documents from the provided {@link java.io.InputStream}
	 *
	 * @param inputStream
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse(InputStream inputStream) throws IOException, SAXException {
		if (inputStream == null) {
			return;
		}
		Document doc = docBuilder.parse(inputStream);
		// The root element, even when a comment or processing instruction comes before it.
		root = doc.getDocumentElement();
		parseNodes(root);
	}

	// Recursively traverse the tree and add templates
	public void parseNodes(Node root) {

		// Text nodes have no children to walk.
		if (root.getNodeType() == Node.TEXT_NODE) {
			return;
		}
		// Get first child and start walking sibling list
		Node curNode = root.getFirstChild();
		while (curNode != null) {

			// template elements are matched at any depth. The walk also recurses into each
			// template, so nested template elements are collected as well.
			if ("template".equals(curNode.getNodeName())) {
				Template template = new Template();
				NodeList list = curNode.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						String nodeName = camelCaseFromHyphen(node.getNodeName());
						// The text content of each element supplies the value. For example,
						// <display-name> text is passed to setDisplayName.
						setValueOfTemplateBean(template, nodeName, node.getTextContent());
					}
				}
				templates.add(template);
			}
			parseNodes(curNode);
	        curNode = curNode.getNextSibling();
		}
	}

	/**
	 * Converts "compatible-version" to "CompatibleVersion". Leading or repeated hyphens are simply
	 * dropped.
	 */
	private String camelCaseFromHyphen(String hyphenated) {
		StringBuilder sb = new StringBuilder();
		boolean nextWordBegins = true;
		for (char ch : hyphenated.toCharArray()) {
			if (ch == '-') {
				nextWordBegins = true;
			}
			else {
				if (nextWordBegins) {
					sb.append(Character.toUpperCase(ch));
				}
				else {
					sb.append(ch);
				}
				nextWordBegins = false;
			}
		}
		return sb.toString();
	}

	/**
	 * Looks up a public setX(String). Returns false when no such setter exists or the call fails,
	 * so unknown elements are ignored.
	 */
	protected boolean setValueOfTemplateBean(Template template, String nodeName, String nodeValue) {
		try {
			Method m = Template.class.getMethod("set" + nodeName, new Class[] { String.class });
			m.invoke(template, new Object[] { nodeValue });
		}
		catch (NoSuchMethodException e) {
			// This specific Template object does not have the 'name'
			// attribute in the xml from the manifest found in nodeName
			// This can happen
			return false;
		}
		catch (InvocationTargetException e) {
			return false;
		}
		catch (IllegalAccessException e) {
			return false;
		}
		return true;
	}

	public Templates getTemplates() {
		// Templates copies the list into its own, so later parses do not change the returned
		// object.
		return new Templates(templates);
	}
}
