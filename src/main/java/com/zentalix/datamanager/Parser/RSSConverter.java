package com.zentalix.datamanager.Parser;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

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

/**
 * مبدل پاسخ دریافتی به شی
 * این کلاس مسئولیت پردازش اطلاعات دریافتی در قالب XML  را عهده دار است
 *
 *
 */
public class RSSConverter {
    /**
     * ایجاد همزمان یک شی سند و مبدل آن از روی یک رشته
     *
     * @param content - {@precision String}
     *
     * @return {@precision Document}
     */
    static Document OpenRSSFromString(String content)
    {
        // External entities are disabled before any builder is created. If the parser does not
        // support these features, parsing goes ahead without them.
        DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
        try {
            // موجودیت های خارجی بارگذاری نمی شوند
            xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException ex)
        {
            // پردازشگر این ویژگی ها را پشتیبانی نمی کند
        }
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = xmlFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(content));

            // A parse or IO failure returns null instead of throwing.
            return documentBuilder.parse(inputSource);
        }
        catch (ParserConfigurationException ex)
        {
        }
        catch (SAXException ex)
        {
        }
        catch (IOException ex)
        {
        }

        return null;
    }

    /**
     * پردازش رشته دریافتی و ایجاد دستاورد RSS
     *
     * @param inputContent - {@precision String}
     *
     * @return {@precision ResponseDictionary}
     */
    public static ResponseDictionary Parse(String inputContent)
    {
        // A null input returns null, but input that fails to parse returns an empty dictionary.
        if (inputContent == null)
            return null;

        // Both guillemet entities are mapped to the same placeholder before parsing, so the two
        // become indistinguishable in the output.
        inputContent = inputContent.replace("&raquo;", "{(#amp#)}");
        inputContent = inputContent.replace("&laquo;", "{(#amp#)}");

        Document result;

        try {
            result = OpenRSSFromString(inputContent);
        }
        catch (Exception exCtx) {
            return new ResponseDictionary();
        }

        // در صورتی که متنی برای پردازش موجود نباشد یک دیکشنری خالی باید بازگشت داده شود تا استاندارد های کلی در کل برنامه همواره رعایت شذه باشند
        if (result == null)
            return new ResponseDictionary();

        NodeList channelListItem  = result.getElementsByTagName("channel");
        // Only the first channel element is read; with no channel at all the result is an empty
        // dictionary.
        Element channelElement = (Element) channelListItem.item(0);

        if(channelElement == null)
            return new ResponseDictionary();

        NodeList media = channelElement.getElementsByTagName("item");

        // getElementsByTagName never returns null, so when there are no items the loop simply runs
        // zero times.
        if (media == null)
            return new ResponseDictionary();

        // آیتم های ارسالی در مدیا در یک نتایج رها می شوند
        ResponseDictionary responseDictionary = new ResponseDictionary();
        for (int i = 0; i < media.getLength(); i++) {
            // Items are found at any depth under the channel, in document order.
            Element topElement = (Element) media.item(i);
            responseDictionary.add(ParseElement(topElement));
        }

        return responseDictionary;
    }

    /**
     * پردازش یک تگ موجود در XML  و با استفاده از عنصر اصلی آن تگ ها و تشخیص مقادیر کلیدی به تولید دیکشنریک عنصر می پردازد
     *
     * @param root
     * @return
     */
    static HashMap<Object, Object> ParseElement(Element root)
    {
        HashMap<Object, Object> elementData = new HashMap<Object, Object>();

        Element child = null;

        if (root.getNodeType() == Node.ELEMENT_NODE)
        {
            NodeList list = root.getChildNodes();

            for(int i=0; i<list.getLength(); i++)
            {
                Node childNode = list.item(i);

                // A child counts as nested when it has more than one child node and at least one
                // of them is an element, so an element holding only text is read as a value.
                if(childNode.getChildNodes().getLength() > 1 && hasElementChild(childNode))
                {
                    // در صورتی که این تگ دارای زیرمجموعه باشد پردازش خاص خود را باید داشته باشد
                    child = ((Element) childNode);
                    // A repeated nested tag overwrites the earlier entry with the same tag name.
                    elementData.put(child.getTagName(),ParseElement(child));
                }
                else
                {
                    if(childNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        // فقط در صورتی که عنصر تعریف شده باشد خصیصه نود فعلی اصلا در دسترس خواهد بود

                        child = (Element) childNode;
                        String tagName = child.getTagName();
                        BasicNameValuePair nameValuePair = GetElementValue(child);

                        // ممکن است داخل یک نود تعداد زیادی از یک عنصر تکرار شده باشند

                        if (elementData.containsKey(nameValuePair.getName()))
                        {
                            // در این حالت بدنبال کلید ناشناخته بهتری خواهیم بود
                            Random rand = new Random();
                            // A duplicate key gets the loop index plus one random digit appended,
                            // e.g. "link" at i=5 may become "link53". The key is not stable
                            // between runs and can still collide with an existing one, overwriting
                            // it.
                            String otherPartCompile = String.valueOf(i) + rand.nextInt(10);

                            elementData.put(nameValuePair.getName() + otherPartCompile, nameValuePair.getValue());
                        }
                        else
                        {
                            elementData.put(nameValuePair.getName(), nameValuePair.getValue());
                        }
                    }
                }
            }
        }

        return elementData;
    }

    private static boolean hasElementChild(Node node)
    {
        NodeList children = node.getChildNodes();
        for (int j = 0; j < children.getLength(); j++)
        {
            if (children.item(j).getNodeType() == Node.ELEMENT_NODE)
                return true;
        }
        return false;
    }

    /**
     * پردازش یک تگ حاوی مقدار و پوشش آن در قالب کلید های مشخص شده در سامانه ارسالی اولیه
     *
     * @param TocNode - {@precision Element}
     *
     * @return {@precision BasicNameValuePair}
     */
    static BasicNameValuePair GetElementValue(Element TocNode)
    {
        // تگ داخلی
        String nodeKeyName = TocNode.getNodeName();
        // محتوا
        Node cCur = TocNode.getChildNodes().item(0);

        // A single child node is read directly; several text, CDATA or comment nodes are joined
        // as the element's text content, and a lone nested element's value is null.
        if(cCur == null)
        {
            // نود فعلی فاقد مقدار هست
            return new BasicNameValuePair(nodeKeyName, "");
        }
        else
        {
            // مقدار ثبت شده در تگ
            String nodeValue = TocNode.getChildNodes().getLength() > 1 ? TocNode.getTextContent() : cCur.getNodeValue();

            // کلید و مقدار تگ فعلی
            return new BasicNameValuePair(nodeKeyName, nodeValue);
        }
    }
}
