/*
 * Evaluates XPath expressions with Jaxen against a fixed DOM context node. Each instance keeps one
 * compiled expression: the overloads taking a string compile and store a new one, and the
 * no-argument methods reuse whatever is stored. When the single-argument constructor is used, one
 * of the string overloads must run before any no-argument method. The static helpers build a
 * throwaway instance for each call.
 */
package ixtazo.hubedition.util;

import java.util.List;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPath {
    Node context;
    DOMXPath xpath = null;

    public XPath(Node node){
        context = node;
    }

    public XPath(Node node, String expression) throws JaxenException {
        context = node;
        xpath = new DOMXPath(expression);
    }
    
    public String evaluate() throws JaxenException {
        // Returns the string form of whatever Jaxen's evaluate yields for the context node.
        return xpath.evaluate(context).toString();
    }

    public String evaluate(String expression) throws JaxenException {
        xpath = new DOMXPath(expression);
        return evaluate();
    }

    public Node selectSingleNode() throws JaxenException {
        return (Node) xpath.selectSingleNode(context);
    }

    public NodeList selectNodeList() throws JaxenException {
        // The node list is fetched once, when this wrapper is created, and item passes straight to
        // List.get, so an index outside 0 to getLength()-1 throws.
        return new NodeList() {
                            List list = xpath.selectNodes(context);
                            
                            public Node item(int index){return (Node) list.get(index);}
                            public int getLength(){   return list.size();}
                        };
    }

    public NodeList selectNodeList(String expression) throws JaxenException {
        xpath = new DOMXPath(expression);
        return selectNodeList();
    }

    public Enumerator select() throws JaxenException {
        return new NodeListEnumerator(xpath.selectNodes(context));
    }

    public Enumerator select(String expression) throws JaxenException {
        xpath = new DOMXPath(expression);
        return select();
    }

    
    public static String evaluate(Node node, String expression) throws JaxenException {
        return new XPath(node, expression).evaluate();
    }

    public static Node selectSingleNode(Node node, String expression) throws JaxenException {
        return new XPath(node, expression).selectSingleNode();
    }

    public static NodeList selectNodeList(Node node, String expression) throws JaxenException {
        return new XPath(node, expression).selectNodeList();
    }

    public static Enumerator select(Node node, String expression) throws JaxenException {
        return new XPath(node, expression).select();
    }
}
