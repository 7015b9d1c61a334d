/*
 * Downloads raw bytes for a WMTS request, choosing the request form from the input's mode: KVP
 * sends the generated parameters to the service URL, while REST fetches a complete URL carried
 * inside those parameters.
 */
package com.esri.core.internal.tasks.e.b;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.d_2;
import com.esri.core.io.UserCredentials;

import java.util.Map;

public class d
  extends d_2<byte[]>
{
  private static final long serialVersionUID = 1L;
  
  @Override
  public Object execute()
  {
    return a();
  }
  
  public d(e parameters, String url, UserCredentials credentials)
  {
    super(parameters, url, credentials);
  }
  
  public d(e parameters, String url, UserCredentials credentials, TaskListener<byte[]> listener)
  {
    super(parameters, url, credentials, listener);
  }
  
  public byte[] a()
  {
    byte[] bytes = null;
    e input = (e)getActionInput();
    // A mode other than KVP or REST matches no case, so null is returned.
    switch (input.a())
    {
    case KVP: 
      Map params = input.generateRequestParams();
      bytes = com.esri.core.internal.io.handler.a.a(serviceURL, params, getServiceCredentials(), getResponseListener());
      break;
    case REST: 
      Map restParams = input.generateRequestParams();
      // In REST mode the generated map only supplies the full request URL under "RestUrl", and no
      // parameters are appended to it.
      String restUrl = (String)restParams.get("RestUrl");
      bytes = com.esri.core.internal.io.handler.a.a(restUrl, null, getServiceCredentials(), getResponseListener());
    }
    return bytes;
  }
}
