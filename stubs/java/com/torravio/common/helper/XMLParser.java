// Stand-in for the host framework: XPath look-ups on an XML text.
package com.torravio.common.helper;

import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

public class XMLParser {

    private final Document document;

    private final XPath xpath = XPathFactory.newInstance().newXPath();

    public XMLParser(String xml) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("XML no valido", e);
        }
    }

    /**
     * The text of the first node the XPath selects. Throws NullPointerException when there is none.
     */
    public String getValue(String path) {
        Node node = (Node) evaluate(path, XPathConstants.NODE);
        if (node == null) {
            throw new NullPointerException("No existe el nodo " + path);
        }
        return node.getTextContent();
    }

    /**
     * The nodes the XPath selects; nextNode() returns null after the last one.
     */
    public NodeIterator findNodeIterator(String path) {
        return new ListNodeIterator(document, (NodeList) evaluate(path, XPathConstants.NODESET));
    }

    private Object evaluate(String path, QName type) {
        try {
            return xpath.evaluate(path, document, type);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("XPath no valido: " + path, e);
        }
    }

    /** A NodeIterator over a fixed node list. */
    private static final class ListNodeIterator implements NodeIterator {

        private final Node root;

        private final NodeList nodes;

        private int next;

        ListNodeIterator(Node root, NodeList nodes) {
            this.root = root;
            this.nodes = nodes;
        }

        @Override
        public Node getRoot() {
            return root;
        }

        @Override
        public int getWhatToShow() {
            return NodeFilter.SHOW_ALL;
        }

        @Override
        public NodeFilter getFilter() {
            return null;
        }

        @Override
        public boolean getExpandEntityReferences() {
            return false;
        }

        @Override
        public Node nextNode() {
            return next < nodes.getLength() ? nodes.item(next++) : null;
        }

        @Override
        public Node previousNode() {
            return next > 0 ? nodes.item(--next) : null;
        }

        @Override
        public void detach() {
            next = nodes.getLength();
        }
    }
}
