/*
 * Parses XML files into DOM documents and runs XPath queries over them, returning either a single
 * node or the joined text of all matches. The constructor creates one namespace-aware
 * DocumentBuilder and one XPath object that every later call on the instance shares. It also
 * precompiles four expressions that pick elements by their style attribute. The static helpers
 * take an already compiled expression and any context object, such as a Document or a Node, so
 * callers compile once and evaluate many times.
 */
package com.evernote.food.dao;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Simple XML DOM and xpath utility class.
 */
public final class EnmlXPathParser {

    private DocumentBuilder documentBuilder;

    private XPath xPath;

    private XPathExpression contextExpression;

    private XPathExpression valueExpression;

    private XPathExpression captionResourceExpression;

    private XPathExpression captionTextExpression;

    public EnmlXPathParser() throws ParserConfigurationException, XPathExpressionException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        documentBuilder = factory.newDocumentBuilder();
        xPath = XPathFactory.newInstance().newXPath();
        // All four are relative (.//), so they search below whatever node they are evaluated
        // against. The context, value and caption-text expressions need the style to equal the
        // marker exactly and return those elements' text nodes. The caption-resource expression
        // matches en-media elements whose style only contains its marker, and returns the elements
        // themselves.
        contextExpression = xPath.compile(".//*[@style=\"x-evernote:context\"]/text()");
        valueExpression = xPath.compile(".//*[@style=\"x-evernote:value\"]/text()");
        captionResourceExpression = xPath.compile(".//en-media[contains(@style, \"x-evernote:caption-resource\")]");
        captionTextExpression = xPath.compile(".//*[@style=\"x-evernote:caption-text\"]/text()");
    }

    public final Document parseFile(String fileName) throws IOException, SAXException {
        final String uriString = "file://" + fileName;
        return documentBuilder.parse(uriString);
    }

    public final XPathExpression compile(String instruction) throws XPathExpressionException {
        return xPath.compile(instruction);
    }

    /**
     * The description appears only in the error text; for example, three matches for "caption"
     * throw "Expect at most 1 caption, see 3". Zero matches return null.
     */
    public static Node selectSingleNode(String description, XPathExpression expression, Object context)
            throws XPathExpressionException {
        final Node ret;
        NodeList nodeList = (NodeList) expression.evaluate(context, XPathConstants.NODESET);
        if (nodeList.getLength() > 1) {
            final String msg = String.format("Expect at most 1 %s, see %d", description, nodeList.getLength());
            throw new IllegalArgumentException(msg);
        } else if (nodeList.getLength() == 1) {
            ret = nodeList.item(0);
        } else {
            ret = null;
        }
        return ret;
    }

    public static String selectText(XPathExpression expression, Object context) throws XPathExpressionException {
        final String ret;
        final NodeList nodeList = (NodeList) expression.evaluate(context, XPathConstants.NODESET);
        // Text is appended in node-set order with no separator, so text nodes "12" and "5" give
        // "125". No match gives null, while matches whose text is empty give "".
        if (nodeList != null && nodeList.getLength() > 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nodeList.getLength(); i++) {
                final Node subnode = nodeList.item(i);
                final String text = subnode.getTextContent();
                sb.append(text);
            }
            ret = sb.toString();
        } else {
            ret = null;
        }
        return ret;
    }

}
