/*
 * Turns RSS XML text into a ResponseDictionary with one map per item. Parse masks two HTML
 * entities and has OpenRSSFromString build a DOM. It then takes the first channel's item elements
 * and hands each to ParseElement. ParseElement recurses into children that hold elements and reads
 * leaf children through GetElementValue, so nested tags become nested maps.
 */
package pr.zentalix.me.authenticationmanager.Classes.Parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.ResponseDictionary;

public class RSSConverter {

    /**
     * Returns null on any configuration, parse or read error, which Parse turns into an empty
     * dictionary.
     */
    static Document OpenRSSFromString(String xml)
    {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // keep external entities from being resolved where the parser allows it
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
        DocumentBuilder dBuilder;
        try {

            dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource( );
            is.setCharacterStream(new StringReader(xml));
            Document doc = dBuilder.parse(is);

            return doc;

        } catch (ParserConfigurationException | SAXException | IOException e) {

            return null;
        }
    }

    public static ResponseDictionary Parse(String httpResponse)
    {

        // A null response yields null, whereas unparsable text or a missing channel yields an
        // empty dictionary.
        if (httpResponse==null) {

            return null;
        }

        // XML predefines only five entities, so these HTML ones would stop the parse; both become
        // the same placeholder and can no longer be told apart.
        httpResponse = httpResponse.replace("&raquo;","{(#amp#)}");
        httpResponse = httpResponse.replace("&laquo;","{(#amp#)}");

        Document doc = OpenRSSFromString(httpResponse);
        if (doc==null) {
            return new ResponseDictionary();
        }

        NodeList channels = doc.getElementsByTagName("channel");
        // Only the first channel is read; item(0) is null when there is none.
        Element channel = (Element) channels.item(0);

        if (channel==null)
        {
            return new ResponseDictionary();
        }

        // Collects item elements at any depth below the channel, not only direct children.
        NodeList itemNodes = channel.getElementsByTagName("item");

        if (itemNodes==null)
        {
            return new ResponseDictionary();
        }

        ResponseDictionary dic = new ResponseDictionary();

        for (int i=0;i<itemNodes.getLength();i++) {

            dic.add(ParseElement((Element) itemNodes.item(i)));

        }

        return dic;
    }

    static HashMap<Object,Object> ParseElement(Element node) {

        HashMap<Object, Object> obj = new HashMap<>();

        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element eElement = (Element) node;
            NodeList nodes = eElement.getChildNodes();

            for (int i=0;i<nodes.getLength();i++) {

                Node childNode = nodes.item(i);

                // A child with more than one child node, one of them an element, counts as nested.
                if (childNode.getChildNodes().getLength() > 1 && ((Element) childNode).getElementsByTagName("*").getLength() > 0) {

                    // A nested child is stored under its tag name, and a later sibling with the
                    // same tag replaces the earlier map.
                    HashMap<Object, Object> subObj = ParseElement((Element) childNode);
                    obj.put(((Element)childNode).getTagName(),subObj);

                } else if (childNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element childElement = (Element) childNode;
                    String name = childElement.getTagName();

                    BasicNameValuePair value = GetElementValue(childElement);

                    // A repeated leaf tag is keyed by its name plus child index plus a random
                    // digit, e.g. a second category at index 5 with digit 3 becomes category53.
                    if (obj.containsKey(value.getName())) {

                        obj.put(value.getName()+i+new Random().nextInt(10),value.getValue());

                    } else {

                        obj.put(value.getName(), value.getValue());
                    }

                }

            }

        }

        return obj;
    }

    static BasicNameValuePair GetElementValue(Element nodes) {

        String name = nodes.getNodeName();
        // A single child node's value is taken; several text, CDATA or comment nodes are joined.
        Node child = nodes.getChildNodes().item(0);

        // An empty element such as <guid/> gives an empty string rather than null.
        if (child==null) {
            return new BasicNameValuePair(name,"");
        }

        // With one child, that child's node value is used, e.g. <title>Hi</title> gives Hi; under
        // DOM a sole child element has a null node value.
        String value = nodes.getChildNodes().getLength() > 1 ? nodes.getTextContent() : child.getNodeValue();

        return new BasicNameValuePair(name, value);
    }
}
