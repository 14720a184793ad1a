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
  private String[] saveData;
  
  public String[] getAndroidPara(String paramString, String[] paramArrayOfString)
  {
    Hashtable localHashtable = new Hashtable();
    this.saveData = new String[paramArrayOfString.length];
    String str1 = paramString.substring(1 + paramString.indexOf("?"), paramString.length());
    String str2;
    String str3;
    while (str1.indexOf("=") != -1)
    {
      str2 = str1.substring(0, str1.indexOf("="));
      str3 = str1.substring(1 + str1.indexOf("="), str1.length());
      if (str3.indexOf("&") != -1)
      {
        String str5 = str3.substring(0, str3.indexOf("&"));
        str1 = str3.substring(1 + str3.indexOf("&"), str3.length());
        str3 = str5;
      }
      else
      {
        str1 = str3;
      }
      localHashtable.put(str2, str3);
    }
    for (int i = 0; i < this.saveData.length; i++){
      if (localHashtable.containsKey(paramArrayOfString[i])){
        this.saveData[i] = ("" + (String)localHashtable.get(paramArrayOfString[i]));
      }
    }
    return this.saveData;
  }
  
  public String[] connectAA(String[] paramArrayOfString, String paramString)
  {
    String[] arrayOfString = new String[paramArrayOfString.length];
    DefaultHttpClient localDefaultHttpClient = null;
    try
    {
      BasicHttpParams localBasicHttpParams = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, 10000);
      HttpConnectionParams.setSoTimeout(localBasicHttpParams, 10000);
      localDefaultHttpClient = new DefaultHttpClient(localBasicHttpParams);
      HttpGet localHttpGet = new HttpGet(paramString);
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
      String statusStr = localHttpResponse.getStatusLine().toString();
      if (statusStr.indexOf("200") != -1)    {
        HttpEntity localHttpEntity = localHttpResponse.getEntity();
        if (localHttpEntity != null)
        {
          InputStream localInputStream = localHttpEntity.getContent();
          String result = convertStreamToString(localInputStream);
          
          Log.i("1.result", "IDS=" + result);
          // unwrap two levels of single-key JSON objects
          for(int i=0;i< 2;i++){
	          JSONObject localJSONObject = new JSONObject(result);
	          JSONArray names = localJSONObject.toJSONArray(localJSONObject.names());  	  
	          result = names.getString(0);
          }
          Log.i("2.result",  "IDS="+ result);
          
          JSONArray localJSONArray = new JSONArray(result);         
          for (int j=0;j < localJSONArray.length();j++)
          {
            JSONObject record = localJSONArray.getJSONObject(j);
            
            for (int k=0;k < paramArrayOfString.length;k++)
            {
              try
              {
                arrayOfString[k] = record.getString(paramArrayOfString[k]);
              }
              catch (Exception localException2)
              {
                arrayOfString[k] = "-1";
              }
            }
          }
          
          localInputStream.close();
          return arrayOfString;
        }
      } else if ((statusStr.indexOf("400") != -1) || (statusStr.indexOf("403") != -1) || (statusStr.indexOf("404") != -1) || (statusStr.indexOf("405") != -1) || (statusStr.indexOf("406") != -1) || (statusStr.indexOf("408") != -1) || (statusStr.indexOf("409") != -1) || (statusStr.indexOf("410") != -1) ) {
        arrayOfString[0] = "22";
      } else if ((statusStr.indexOf("500") != -1) || (statusStr.indexOf("501") != -1) || (statusStr.indexOf("505") != -1)  ) {
        arrayOfString[0] = "9";
      }else   {      
        arrayOfString[0] = "1";
      }
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      arrayOfString[0] = "2";
    }
    catch (IOException localIOException)
    {
      arrayOfString[0] = "3";
    }
    catch (JSONException localJSONException)
    {
      arrayOfString[0] = "4";
    }
    catch (Exception localException1)
    {
      arrayOfString[0] = "5";
    }
    finally
    {
      // closes the connection, whether or not the answer was read
      if (localDefaultHttpClient != null)
        localDefaultHttpClient.getConnectionManager().shutdown();
    }
    return arrayOfString;
  }

  private String convertStreamToString(InputStream paramInputStream) throws IOException
  {
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(paramInputStream));
    StringBuilder stringbuilder = new StringBuilder();
    try
    {
      String line;
      while ((line = bufferedReader.readLine())!= null){
    	  stringbuilder.append(line + "\n");
      }

    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      // a body cut short is no answer: connectAA reports it as an I/O error
      throw localIOException;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        paramInputStream.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
      }
    }
    return stringbuilder.toString();
  }


}
