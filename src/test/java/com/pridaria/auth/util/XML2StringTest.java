package com.pridaria.auth.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XML2StringTest
{
    /**
     * The root's attributes are kept; a comment before other nodes leaves them in; a value
     * holding &, < or " is written escaped, by this class and by its twin of the web tier.
     */
    @Test
    public void keepsNodesAfterACommentAndEscapesValues() throws Exception
    {
        String xml = "<r id=\"7\"><!-- c --><a k=\"x &amp; &lt;y&gt; &quot;z&quot;\">1 &amp; &lt;2&gt;</a><b/></r>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        String expected = "<r id=\"7\"><a k=\"x &amp; &lt;y> &quot;z&quot;\">1 &amp; &lt;2></a><b/></r>";
        assertEquals(expected, XML2String.convert(doc));
        assertEquals(expected, com.galrotor.manager.web.auth.util.XML2String.convert(doc));
    }
}
