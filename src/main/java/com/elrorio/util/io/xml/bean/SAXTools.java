/*
 * Converts SAX attributes into the name-to-value map that ExpressionCreator implementations take,
 * keyed by each attribute's qualified name rather than its local name.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.CollectionTools;

import java.util.Map;

import org.xml.sax.Attributes;

public class SAXTools {

    public static Map<String,String> attributes2Map(Attributes attributes) {
    	boolean stopAfterFirst = ShortenedExpression.stopAfterFirst;
        Map<String,String> map = CollectionTools.newMap();
        for (int x = 0, n = attributes.getLength(); x < n; x++) {
            map.put(attributes.getQName(x), attributes.getValue(x));
            if( stopAfterFirst )break;
        }
        return map;
    }

    private SAXTools() {}
}
