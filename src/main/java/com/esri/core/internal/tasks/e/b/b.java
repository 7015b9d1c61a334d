/*
 * Fetches a WMTS capabilities document and parses it into a WMTSServiceInfo. The three-argument
 * constructor splits the service URL into a base URL and a map of query parameters, then checks
 * the input. execute calls a(), which picks the request parameters by service mode and opens a
 * stream to the base URL through an I/O handler. It then feeds the stream, decoded as UTF-8, to a
 * namespace-aware SAX parser whose content handler builds the result.
 */
package com.esri.core.internal.tasks.e.b;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.d_2;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.ogc.wmts.WMTSServiceMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class b
  extends d_2
{
  private static final long serialVersionUID = 1L;
  /**
   * Service URL without its query string; stays null when the URL has no '?', and a() then
   * requests serviceURL itself.
   */
  private String a = null;
  /**
   * Query parameters taken from the service URL; stays null when there is no '?' or when splitting
   * on '?' does not give exactly two parts, e.g. "svc?" gives one part and "svc?x?y" gives three.
   */
  private Map<String, String> b = null;
  
  @Override
  public Object execute()
    throws IOException, ParserConfigurationException, SAXException
  {
    return a();
  }
  
  /**
   * Takes the URL as given: no query-string split and no parameter checks happen in this
   * constructor.
   */
  public b(c parameters, String url, UserCredentials credentials, TaskListener<WMTSServiceInfo> listener)
  {
    super(parameters, url, credentials, listener);
  }
  
  /**
   * Splits any query string off the URL so its parameters can be sent again with each request.
   * Parameters are checked after the split.
   */
  public b(c parameters, String url, UserCredentials credentials)
  {
    this(parameters, url, credentials, null);
    // split the query string off the service URL and keep its parameters
    if (serviceURL.contains("?"))
    {
      String[] urlParts = serviceURL.split("\\?");
      a = urlParts[0];
      if (urlParts.length == 2)
      {
        String[] pairs = urlParts[1].split("&");
        b = new HashMap();
        for (int i = 0; i < pairs.length; i++)
        {
          // A pair without '=' or with nothing after it keeps an empty value. For "k=v=w", "v=w" is kept.
          String[] pair = pairs[i].split("=", 2);
          b.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
      }
    }
    if (parameters == null) {
      throw new EsriServiceException("The WMTS get capabilities task requires input parameters");
    }
    if (!parameters.validate()) {
      throw new EsriServiceException("At least one parameter is missing or incorrect. ");
    }
  }
  
  /**
   * In KVP mode the saved URL parameters are put after the generated ones, so a key present in
   * both keeps the URL's value; in any other mode params stays null. The reader is closed in the
   * finally block even when parsing throws, and the handler's result is read only after parse
   * returns normally.
   */
  public WMTSServiceInfo a()
    throws IOException, ParserConfigurationException, SAXException
  {
    Map<String, String> params = null;
    if (((c)actionInput).b() == WMTSServiceMode.KVP)
    {
      params = actionInput.generateRequestParams();
      if (b != null) {
        params.putAll(b);
      }
    }
    InputStream stream = com.esri.core.internal.io.handler.c.c(a == null ? serviceURL : a, params, getServiceCredentials());
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    parserFactory.setNamespaceAware(true);
    SAXParser saxParser = parserFactory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    // external entities in the response are resolved to empty content
    xmlReader.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    });
    a handler = new a();
    xmlReader.setContentHandler(handler);
    InputSource inputSource = new InputSource();
    InputStreamReader reader = null;
    try
    {
      reader = new InputStreamReader(stream, "UTF-8");
      inputSource.setCharacterStream(reader);
      xmlReader.parse(inputSource);
    }
    finally
    {
      if (reader != null) {
        reader.close();
      }
    }
    return handler.a();
  }
}
