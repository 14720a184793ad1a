/*
 * Provides the two parsers inAppPurchase relies on. getAndroidPara splits a URL query string into
 * name/value pairs and picks out the requested keys. connectAA performs an HTTP GET, peels two
 * wrapper objects off the JSON reply and copies the requested fields of its record array into an
 * array. In both, the returned array has one slot per requested key, in the same order. connectAA
 * also uses slot 0 for its own numeric codes when no usable reply is read, leaving the other slots
 * null.
 */
package com.ixvinix.pt.iap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPParam {
  /**
   * Holds the latest getAndroidPara result; a fresh array per call, with null in each slot whose
   * key was absent from the query.
   */
  private String[] saveData;
  
  public String[] getAndroidPara(String url, String[] keys)
  {
    Hashtable<String, String> params = new Hashtable<String, String>();
    this.saveData = new String[keys.length];
    // Takes the text after the first '?'; with no '?', indexOf gives -1, so the whole URL is
    // parsed.
    String query = url.substring(1 + url.indexOf("?"), url.length());
    String key;
    String value;
    // Trace for "a=1&b=2": key a, value "1&b=2" is cut at '&' to "1" and query becomes "b=2"; then
    // key b, value "2", and query becomes "2", which has no '=' and ends the loop.
    while (query.indexOf("=") != -1)
    {
      key = query.substring(0, query.indexOf("="));
      value = query.substring(1 + query.indexOf("="), query.length());
      if (value.indexOf("&") != -1)
      {
        String first = value.substring(0, value.indexOf("&"));
        query = value.substring(1 + value.indexOf("&"), value.length());
        value = first;
      }
      else
      {
        // Last pair: query becomes the bare value, which ends the loop when it holds no '='.
        query = value;
      }
      // A repeated key keeps the value of its last occurrence.
      params.put(key, value);
    }
    for (int i = 0; i < this.saveData.length; i++){
      if (params.containsKey(keys[i])){
        this.saveData[i] = params.get(keys[i]);
      }
    }
    return this.saveData;
  }
  
  /**
   * Returns one value per key, in key order, taken from the reply's records; any failure instead
   * leaves a numeric code in slot 0 and nulls elsewhere.
   */
  public String[] connectAA(String[] keys, String url)
  {
    String[] values = new String[keys.length];
    DefaultHttpClient client = null;
    try
    {
      BasicHttpParams httpParams = new BasicHttpParams();
      // Ten seconds each to connect and to wait for data.
      HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
      HttpConnectionParams.setSoTimeout(httpParams, 10000);
      client = new DefaultHttpClient(httpParams);
      HttpGet request = new HttpGet(url);
      HttpResponse response = client.execute(request);
      String statusStr = response.getStatusLine().toString();
      // Substring test on the whole status line, e.g. "HTTP/1.1 200 OK".
      if (statusStr.indexOf("200") != -1)    {
        HttpEntity entity = response.getEntity();
        // With no entity, control falls past the if chain and the method returns an array of
        // nulls.
        if (entity != null)
        {
          InputStream in = entity.getContent();
          String result = convertStreamToString(in);
          
          Log.i("1.result", "IDS=" + result);
          // unwrap two levels of single-key JSON objects
          for(int i=0;i< 2;i++){
	          JSONObject json = new JSONObject(result);
	          // Lists the object's values in the order of its names; the first value, read as a
	          // string, becomes the text parsed next.
	          JSONArray names = json.toJSONArray(json.names());  	  
	          result = names.getString(0);
          }
          Log.i("2.result",  "IDS="+ result);
          
          // After the two unwraps the text must be a JSON array of record objects, or a
          // JSONException leads to code "4".
          JSONArray records = new JSONArray(result);         
          // Each record overwrites every slot, so only the last record's fields are returned; an
          // empty array leaves all slots null.
          for (int j=0;j < records.length();j++)
          {
            JSONObject record = records.getJSONObject(j);
            
            for (int k=0;k < keys.length;k++)
            {
              try
              {
                values[k] = record.getString(keys[k]);
              }
              catch (Exception e)
              {
                // A key the record lacks gets "-1" rather than null.
                values[k] = "-1";
              }
            }
          }
          
          in.close();
          return values;
        }
      } else if ((statusStr.indexOf("400") != -1) || (statusStr.indexOf("403") != -1) || (statusStr.indexOf("404") != -1) || (statusStr.indexOf("405") != -1) || (statusStr.indexOf("406") != -1) || (statusStr.indexOf("408") != -1) || (statusStr.indexOf("409") != -1) || (statusStr.indexOf("410") != -1) ) {
        // Status mapping in slot 0: "22" for the listed 4xx codes, "9" for the listed 5xx codes,
        // "1" for any other status.
        values[0] = "22";
      } else if ((statusStr.indexOf("500") != -1) || (statusStr.indexOf("501") != -1) || (statusStr.indexOf("505") != -1)  ) {
        values[0] = "9";
      }else   {      
        values[0] = "1";
      }
    }
    catch (ClientProtocolException e)
    {
      // Exception mapping in slot 0: "2" protocol error, "3" I/O error, "4" bad JSON, "5" anything
      // else.
      values[0] = "2";
    }
    catch (IOException e)
    {
      values[0] = "3";
    }
    catch (JSONException e)
    {
      values[0] = "4";
    }
    catch (Exception e)
    {
      values[0] = "5";
    }
    finally
    {
      // closes the connection, whether or not the answer was read
      if (client != null)
        client.getConnectionManager().shutdown();
    }
    return values;
  }

  /**
   * Appends "\n" after every line, so non-empty output ends with a newline; the stream is closed
   * in finally whatever happens.
   */
  private String convertStreamToString(InputStream in) throws IOException
  {
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
    StringBuilder stringbuilder = new StringBuilder();
    try
    {
      String line;
      while ((line = bufferedReader.readLine())!= null){
    	  stringbuilder.append(line + "\n");
      }

    }
    catch (IOException e)
    {
      e.printStackTrace();
      // a body cut short is no answer: connectAA reports it as an I/O error
      throw e;
    }
    catch (Exception e)
    {
      // Non-I/O failures are only logged, and the text read so far is returned.
      e.printStackTrace();
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return stringbuilder.toString();
  }


}
