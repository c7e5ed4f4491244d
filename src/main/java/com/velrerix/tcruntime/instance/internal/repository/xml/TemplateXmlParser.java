/*
 * Reads template definitions from an XML stream into a list the parser keeps. Each template
 * element found anywhere under the root becomes a Template, and each of its child elements sets
 * one property through a setter found by reflection. Hyphenated element names are turned into
 * setter names, and a name with no matching setter is skipped. Every parse call adds to the same
 * list, so getTemplates after several parses returns the templates from all of them.
 */
package com.velrerix.tcruntime.instance.internal.repository.xml;

import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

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

public class TemplateXmlParser {

    private final List<Template> templates = new ArrayList<Template>();

    public void parse (InputStream stream) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Along with the two features above, this keeps entity references from being expanded into
        // the parsed text.
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();

        // A null stream leaves the collected templates unchanged. The builder is created before
        // this check, so configuration errors still surface.
        if (stream == null) {
            return;
        }

        Document doc = docBuilder.parse(stream);

        Node root = doc.getDocumentElement();

        // Templates are picked up at any depth below the document's root element.
        parseNodes(root);
    }

    private void parseNodes(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE) {
            return;
        }

        Node child = node.getFirstChild();

        // Recursion also enters a matched template element, so a template nested inside another is
        // collected too, after its parent.
        while (child != null) {
            if ("template".equals(child.getNodeName())) {
                Template template = new Template();
                NodeList list = child.getChildNodes();
                for (int i=0; i < list.getLength(); i++) {
                    Node tmpNode = list.item(i);
                    if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
                        // For example, "template-version" becomes "TemplateVersion", which names
                        // the setter setTemplateVersion.
                        String name = camelCaseFromHyphen(tmpNode.getNodeName());
                        setValueOfTemplateBean(template, name, tmpNode.getTextContent());
                    }
                }
                templates.add(template);
            }
            parseNodes(child);
            child = child.getNextSibling();
        }
    }

    private String camelCaseFromHyphen(String name) {
        StringBuilder nameBuilder = new StringBuilder();
        final char hyphen = '-';
        // Starts true so the first character is upper-cased. Each hyphen is dropped and
        // upper-cases the next character, so "a--b" gives "AB".
        boolean capitalizeNextChar = true;
        for(char character : name.toCharArray()) {
            if (character == hyphen) {
                capitalizeNextChar = true;
            } else if (capitalizeNextChar) {
                nameBuilder.append(Character.toUpperCase(character));
                capitalizeNextChar = false;
            } else {
                nameBuilder.append(character);
                capitalizeNextChar = false;
            }
        }
        return nameBuilder.toString();
    }

    private void setValueOfTemplateBean(Template template, String name, String value) {
        try {
            // The version is the only property converted before it is set. VersionFactory turns
            // the text into the Version that setTemplateVersion takes.
            if (name.equals("TemplateVersion")) {
                Version templateVersion = VersionFactory.makeVersion(value);
                Method method = Template.class.getMethod("set" + name,  Version.class);
                method.invoke(template, templateVersion);
                return;
            }

            // Every other property needs a setter taking a String. A missing setter, a setter that
            // throws, or a version VersionFactory rejects leaves that property unset, and parsing
            // goes on.
            Method method = Template.class.getMethod("set" + name,  String.class);
            method.invoke(template, value);
        } catch (NoSuchMethodException e) {
            //no-op
        } catch (InvocationTargetException e) {
            //no-op
        } catch (IllegalAccessException e) {
            //no-op
        } catch (VersionException e) {
            //no-op
        }
    }

    public Templates getTemplates() {
        return new Templates(templates);
    }
}
