/*
 * Merges an XML fragment into an existing file in place: transform parses both with one builder
 * and requires the same root tag. merge then walks the fragment recursively, copying attributes
 * and asking findMatch, for each child element, whether to merge into an existing target child or
 * to append a deep copy. The merged document is finally written back over the target file.
 */
package com.velrerix.tcruntime.instance.internal.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Merges an XML fragment into an XML file. The fragment's root must be the file's root element.
 * A fragment element with a name (or, without one, a className) attribute is merged into the
 * target's child of the same tag and name: its attributes are set there and its children merged
 * in turn. Any other element, such as a Connector, is added at the end of the matching parent.
 */
public final class StandardXmlTransformer {

    private static final String ATT_NAME = "name";

    private static final String ATT_CLASS_NAME = "className";

    public void transform(File target, String fragment) throws IOException, SAXException, ParserConfigurationException,
            TransformerException {
        // Checked first so a missing target fails with a FileNotFoundException naming the path
        // before any parsing.
        if (!target.isFile()) {
            throw new FileNotFoundException(String.format("'%s' does not exist", target.getPath()));
        }
        DocumentBuilder builder = createDocumentBuilder();
        Document document = builder.parse(target);
        Element fragmentRoot = builder.parse(new InputSource(new StringReader(fragment))).getDocumentElement();
        Element root = document.getDocumentElement();
        // Tag names are compared as written, so a fragment rooted at <Server> only fits a file
        // whose root is <Server>; on a mismatch the file is left untouched.
        if (!root.getTagName().equals(fragmentRoot.getTagName())) {
            throw new SAXException(String.format("The fragment's root element <%s> is not <%s> of '%s'",
                    fragmentRoot.getTagName(), root.getTagName(), target.getPath()));
        }
        merge(fragmentRoot, root);
        document.setXmlStandalone(true);
        // The file on disk is only overwritten here, so any failure earlier leaves it as it was.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(target));
    }

    private void merge(Element source, Element target) {
        NamedNodeMap attributes = source.getAttributes();
        // Fragment attributes overwrite target attributes of the same name; target attributes the
        // fragment lacks stay.
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            target.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only element children are merged; text and comment nodes of the fragment are
            // dropped.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element sourceChild = (Element) child;
                Element targetChild = findMatch(sourceChild, target);
                if (targetChild != null) {
                    merge(sourceChild, targetChild);
                } else {
                    // importNode is needed because sourceChild belongs to the fragment's Document.
                    // For example, with <Server><Service name="Catalina"><Connector
                    // port="8443"/></Service></Server>, Service matches by name and is merged,
                    // while the Connector, having neither attribute, is appended at the end of
                    // that Service.
                    target.appendChild(target.getOwnerDocument().importNode(sourceChild, true));
                }
            }
        }
    }

    private Element findMatch(Element sourceChild, Element target) {
        // name wins over className when both are present; with neither, the child never matches
        // and is always appended.
        String attribute = sourceChild.hasAttribute(ATT_NAME) ? ATT_NAME : ATT_CLASS_NAME;
        if (!sourceChild.hasAttribute(attribute)) {
            return null;
        }
        for (Node child = target.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element candidate = (Element) child;
                // The first child with the same tag and an equal value wins; getAttribute returns
                // "" for a missing attribute, so a candidate lacking it matches only an empty
                // source value.
                if (candidate.getTagName().equals(sourceChild.getTagName())
                        && candidate.getAttribute(attribute).equals(sourceChild.getAttribute(attribute))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // These three features stop the parser from expanding external entities and from loading
        // an external DTD referenced by either document.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder();
    }
}
