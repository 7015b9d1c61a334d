/*
 * Reads a query response from JSON into a FeatureResult, and converts numeric attribute values of
 * features to match their fields. Parsing walks the top-level object once: "fields" entries become
 * Field objects, each feature's "attributes" object becomes an ordered map,
 * "exceededTransferLimit" sets the flag, and any other member is skipped whole.
 */
package com.esri.core.internal.tasks.f;

import com.esri.core.internal.util.d;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class c
{
  public static FeatureResult a(String json)
  {
    return a(d.c(json));
  }
  
  /**
   * Returns null when the d.c(parser) check fails. Any exception during the walk is printed and
   * swallowed, so the caller gets whatever fields and attributes were read up to that point. A
   * feature without an "attributes" member adds no entry to the list.
   */
  public static FeatureResult a(JsonParser parser)
  {
    if (!d.c(parser)) {
      return null;
    }
    ArrayList<Field> fields = new ArrayList<Field>();
    ArrayList attributesList = new ArrayList();
    boolean exceededTransferLimit = false;
    try
    {
      while (parser.nextToken() != JsonToken.END_OBJECT)
      {
        String fieldName = parser.getCurrentName();
        // Moves onto the member's value, so the branches below see START_ARRAY or a scalar and
        // skipChildren skips a whole nested value.
        parser.nextToken();
        if ("fields".equals(fieldName))
        {
          if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY)
            {
              Field field = Field.fromJson(parser);
              fields.add(field);
            }
          }
        }
        else if ("features".equals(fieldName))
        {
          if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY)
            {
              // Each feature is an object; its members other than "attributes" are skipped.
              while (parser.nextToken() != JsonToken.END_OBJECT)
              {
                String featureFieldName = parser.getCurrentName();
                parser.nextToken();
                if ("attributes".equals(featureFieldName))
                {
                  // LinkedHashMap keeps the attributes in the order they appear in the JSON.
                  LinkedHashMap<String, Object> attributes = new LinkedHashMap<String, Object>();
                  d.a(parser, attributes);
                  attributesList.add(attributes);
                }
                else
                {
                  parser.skipChildren();
                }
              }
            }
          }
        }
        else if ("exceededTransferLimit".equals(fieldName)) {
          exceededTransferLimit = parser.getBooleanValue();
        } else {
          parser.skipChildren();
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return new a(attributesList, fields, exceededTransferLimit);
  }
  
  /**
   * Changes attribute values in place for every feature and each field whose type code is 30 or
   * 50, and returns at once on a null or empty feature list or a null field list. Type 30: a
   * non-null value that is not a Double is replaced by a Double parsed from its text, e.g. Integer
   * 7 becomes 7.0, and a non-numeric string throws NumberFormatException. Type 50: only Integer
   * values are widened to Long, e.g. 7 becomes 7L; values of other types stay unchanged.
   */
  public static void a(ArrayList<com.esri.core.internal.tasks.ags.c.a> features, List<Field> fields)
  {
    if ((features == null) || (features.size() < 1) || (fields == null)) {
      return;
    }
    Iterator<Field> fieldIterator = fields.iterator();
    while (fieldIterator.hasNext())
    {
      Field field = fieldIterator.next();
      if (field.getFieldType() == 30)
      {
        String name = field.getName();
        Iterator<com.esri.core.internal.tasks.ags.c.a> featureIterator = features.iterator();
        while (featureIterator.hasNext())
        {
          Feature feature = featureIterator.next();
          Object value = feature.getAttributeValue(name);
          if ((value != null) && (!(value instanceof Double)))
          {
            Double doubleValue = new Double(value.toString());
            feature.getAttributes().put(name, doubleValue);
          }
        }
      }
      if (field.getFieldType() == 50)
      {
        String name = field.getName();
        Iterator<com.esri.core.internal.tasks.ags.c.a> featureIterator = features.iterator();
        while (featureIterator.hasNext())
        {
          Feature feature = featureIterator.next();
          Object value = feature.getAttributeValue(name);
          if ((value != null) && ((value instanceof Integer)))
          {
            Long longValue = new Long(value.toString());
            feature.getAttributes().put(name, longValue);
          }
        }
      }
    }
  }
}
