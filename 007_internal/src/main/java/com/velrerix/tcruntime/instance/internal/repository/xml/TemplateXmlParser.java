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

public class TemplateXmlParser {

    protected DocumentBuilder docBuilder;

    protected Node root;

    /**
     * Each parser instance has its own list. Later parses add to it rather than replacing earlier
     * results.
     */
    private final List<Template> templates = new ArrayList<Template>();

    public TemplateXmlParser() throws ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities from the downloaded manifest
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setXIncludeAware(false);
        documentBuilderFactory.setExpandEntityReferences(false);
        docBuilder = documentBuilderFactory.newDocumentBuilder();
    }

    public void parse(InputStream inputStream) throws IOException, SAXException {
        if (inputStream == null) {
            // A null stream leaves root and the collected templates unchanged.
            return;
        }

        Document doc = docBuilder.parse(inputStream);
        root = doc.getDocumentElement();

        parseNodes(root);
    }

    public void parseNodes(Node node) {
        // Text nodes have no children, so recursion stops there.
        if (node.getNodeType() != Node.TEXT_NODE) {

            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Template elements are collected at any depth, since every child is also recursed
                // into below.
                if ("template".equals(child.getNodeName())) {

                    Template template = new Template();

                    NodeList childNodes = child.getChildNodes();
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        Node childNode = childNodes.item(i);

                        // Only element children become properties. Whitespace text between them is
                        // skipped.
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {

                            String name = camelCaseFromHyphen(childNode.getNodeName());
                            // The element's text content is used; an empty element gives "".
                            setValueOfTemplateBean(template, name, childNode.getTextContent());

                        }
                    }
                    templates.add(template);
                }
                // Recurses into template elements as well, so a template nested inside another is
                // also collected.
                parseNodes(child);
            }
        }
    }

    private String camelCaseFromHyphen(String name) {
        StringBuilder nameBuilder = new StringBuilder();
        // Starts true so the first letter is capitalised. Example: "template-version" gives
        // "TemplateVersion", matching setTemplateVersion.
        boolean capitalizeNextChar = true;
        for (char c : name.toCharArray()) {
            // Hyphens are dropped; several in a row act as one.
            if (c == '-') {
                capitalizeNextChar = true;
            } else {
                if (capitalizeNextChar)
                    nameBuilder.append(Character.toUpperCase(c));
                else
                    nameBuilder.append(c);
                capitalizeNextChar = false;
            }
        }
        return nameBuilder.toString();
    }

    /**
     * Use reflection to set the value of a property on the Template object. The
     * property must have a set method in the Template for this to work.
     * 
     * @param template the template to update
     * @param name the capitalized property name
     * @param value the value to set
     * @return true if the property was set, false otherwise
     */
    protected boolean setValueOfTemplateBean(Template template, String name, String value) {
        Method method;
        try {
            // Only public setters taking a single String match. Elements without one are ignored
            // rather than reported.
            method = Template.class.getMethod("set" + name, String.class);
            method.invoke(template, value);
        } catch (NoSuchMethodException nsme) {
            return false;
        } catch (InvocationTargetException ite) {
            return false;
        } catch (IllegalAccessException iae) {
            return false;
        }

        return true;
    }

    public Templates getTemplates() {
        // Wraps this parser's list, so the result holds every template it has parsed so far.
        return new Templates(templates);
    }

}
