/*
 * Submits a tile-cache export job, or a size-estimate job when the flag is set, and returns the
 * job id read from the JSON reply. Both constructors reject parameters that fail validation. b()
 * picks the endpoint from the flag, posts the generated parameters and reads the reply as a tree.
 */
package com.esri.core.internal.tasks.g;

import com.esri.core.internal.io.handler.h;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.d_2;
import com.esri.core.internal.util.d;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.tilecache.ExportTileCacheParameters;

import java.io.EOFException;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.JsonMappingException;

public class a
  extends d_2
{
  private static final long serialVersionUID = 1L;
  /**
   * When true, b() submits to estimateExportTilesSize instead of exportTiles; false by default.
   */
  private boolean a;
  
  @Override
  public Object execute()
    throws EOFException, JsonMappingException, IOException
  {
    return b();
  }
  
  public a(ExportTileCacheParameters parameters, String url, UserCredentials credentials, TaskListener<String> listener)
  {
    super(parameters, url, credentials, listener);
    // Parameters that fail validation throw from the constructor, before any request is made.
    if (!parameters.validate()) {
      throw new EsriServiceException("At least one parameter is missing or incorrect. Note that the area of interest should be an envelope or polygon");
    }
  }
  
  public a(ExportTileCacheParameters parameters, String url, UserCredentials credentials)
  {
    super(parameters, url, credentials);
    if (!parameters.validate()) {
      throw new EsriServiceException("At least one parameter is missing or incorrect. Note that the area of interest should be an envelope or polygon");
    }
  }
  
  public boolean a()
  {
    return a;
  }
  
  public void a(boolean estimate)
  {
    a = estimate;
  }
  
  public String b()
    throws EOFException, JsonMappingException, IOException
  {
    // E.g. with the flag false and service URL S, the request goes to S/exportTiles/submitJob;
    // with it true, to S/estimateExportTilesSize/submitJob.
    String url = getServiceURL() + (a ? "/estimateExportTilesSize" : "/exportTiles") + "/submitJob";
    JsonParser parser = h.a(url, actionInput.generateRequestParams(), false, getServiceCredentials());
    try
    {
      JsonNode rootNode = d.a().readTree(parser);
      JsonNode jobIdNode = rootNode.findValue("jobId");
      // findValue searches the whole tree, so a jobId at any depth is found; without one the
      // result is an empty string.
      String jobId = jobIdNode != null ? jobIdNode.getTextValue() : "";
      if (jobIdNode == null)
      {
        // With no listener, the missing job id shows only as the empty return value. With one, the
        // reply is read as an error and passed to onError, then completion is signalled with
        // status -1 and a null result.
        TaskListener<String> listener = getListener();
        if (listener != null)
        {
          JsonParser errorParser = rootNode.traverse();
          errorParser.nextToken();
          EsriServiceException error = EsriServiceException.fromJson(errorParser);
          errorParser.close();
          listener.onError(error);
          listener.onCompletion((short)-1, null);
        }
      }
      return jobId;
    }
    finally
    {
      // Closed also when reading or parsing throws above.
      parser.close();
    }
  }
}
