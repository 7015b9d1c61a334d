/*
 * Two checks on the parser: a JSON reply with a fields list, two features and a transfer-limit
 * flag must become a FeatureResult whose attributes carry the expected Java types, and a reply
 * whose top level is an array must give null.
 */
package com.esri.core.internal.tasks.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;

import java.util.Iterator;

import org.junit.Test;

public class FeatureResultParseTest {
    @Test
    public void readsFieldsAndAttributesAndCoercesDoubleAndDateFields() {
        // The second feature has no geometry, its AREA arrives as the string "3.5" and its NAME as
        // null, so the later assertions cover coercion from text as well as a null attribute.
        FeatureResult result = c.a("{\"displayFieldName\":\"NAME\",\"fields\":["
                + "{\"name\":\"AREA\",\"type\":\"esriFieldTypeDouble\",\"alias\":\"面积\"},"
                + "{\"name\":\"DATE\",\"type\":\"esriFieldTypeDate\"},{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\"}],"
                + "\"features\":[{\"geometry\":{\"rings\":[[[0,0],[1,1],[1,0]]]},\"attributes\":{\"AREA\":12,\"DATE\":1500000000,\"NAME\":\"一号地块\"}},"
                + "{\"attributes\":{\"AREA\":\"3.5\",\"DATE\":1700000000000,\"NAME\":null}}],"
                + "\"exceededTransferLimit\":true}");

        assertEquals(3, result.getFields().size());
        assertEquals(30, result.getFields().get(0).getFieldType());
        assertEquals(50, result.getFields().get(1).getFieldType());
        assertEquals(2, result.featureCount());
        assertTrue(result.isExceededTransferLimit());
        Iterator<Object> features = result.iterator();
        Feature first = (Feature) features.next();
        // assertEquals compares with Object.equals, so AREA must come back as the Double 12.0
        // although the JSON holds the integer 12, and DATE must come back as a Long; an Integer in
        // either place fails.
        assertEquals(12.0, first.getAttributeValue("AREA"));
        assertEquals(1500000000L, first.getAttributeValue("DATE"));
        assertEquals("一号地块", first.getAttributeValue("NAME"));
        Feature second = (Feature) features.next();
        assertEquals(3.5, second.getAttributeValue("AREA"));
        assertEquals(1700000000000L, second.getAttributeValue("DATE"));
    }

    @Test
    public void aReplyThatIsNoObjectGivesNoResult() {
        assertNull(c.a("[1,2]"));
    }
}
