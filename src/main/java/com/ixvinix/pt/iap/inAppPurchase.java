/*
 * Drives three server requests and one web payment page, reporting each outcome through the
 * overridable onReturnResult hook. A public entry method records its request kind in status,
 * resets the results and either reports at once when a required id is empty, or runs
 * callAAorBilling. That shows a spinner and starts runAAorBilling on a Timer thread, which fetches
 * the reply through IAPParam into a static array and posts status as the message code to myhandle.
 * The handler copies the array into r_code, r_desc and the related fields, then reports. For kind
 * 11 a successful reply opens a WebView dialog instead; a redirect to one of the keyword schemes
 * closes it and can start kind 22, a second request that links the page's batch and cart ids.
 */
package com.ixvinix.pt.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.twm.android.ssoutil.LoginData;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class inAppPurchase
{
  static final String TAG2 = "inAppPurchase";
  private static String iap_url = "wms.catch.net.tw";
  /**
   * Set by callAAorBilling and read on the timer thread for the device id in the kind-11 request.
   */
  private static TelephonyManager telm;
  /**
   * The four result arrays are static, so all instances share them; the timer thread replaces one
   * and the handler reads it after the posted message.
   */
  private static String[] AAData = new String[4];
  private static String[] btData = new String[4];
  private static String[] billingData = new String[3];
  private static String[] checkData = new String[5];
  /**
   * Public results read by the getters once onReturnResult runs; init resets them before each
   * request.
   */
  public String s_uid;
  public String s_status;
  public String trans_id;
  public String iap_type;
  public String r_code;
  public String r_desc;
  private String token_id = "";
  private String c_id = "";
  private String s_id = "";
  private String u_id = "";
  private String t_id = "";
  private String geturldata = "";
  private String ua = "";
  private String channelID = "";
  private String payType = "";
  /**
   * Request kind: 11, 33 and 55 come from the entry methods, 22 from the payment page. The same
   * number is the message code myhandle switches on.
   */
  private int status = 0;
  private ProgressDialog showSpinnerDialog = null;
  private Context ctIAP;
  private Context ctx = null;
  private Dialog mDialog;
  private WebView myWebView;
  private String showsize = "";
  /**
   * Query keys read from a redirect URL; indexes 2 and 3 feed the trans_id and batch_id of the
   * kind-22 request.
   */
  private String[] btxx = { "return-code", "description", "cartId", "batchId" };
  private String[] btxxData = new String[4];
  /**
   * URL prefixes that mark the end of the payment page; they are sent to the server as redirect
   * targets.
   */
  private String[] keyword = { "url://", "cancel://", "errurl://" };
  /**
   * Payment dialog size as a fraction of the screen's width and height.
   */
  static float fScaleX = 0.95F;
  static float fScaleY = 0.8F;
  /**
   * Built with no looper argument, so it handles messages on the thread that created this object,
   * which lets the results reach dialogs from the timer thread.
   */
  Handler myhandle = new Handler()
  {
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      // Kind 11 opens the payment page only when the server's r_code is "0"; any other code is
      // reported at once.
      case 11:
        if (showSpinnerDialog != null)
          showSpinnerDialog.dismiss();
        r_code = AAData[0];
        if (AAData[1] != null && AAData[1].length() > 0)
          try
          {
            // The one-argument decode uses the platform's default charset; if it fails, the raw
            // text is kept.
            r_desc = URLDecoder.decode(AAData[1]);
          }
          catch (Exception e)
          {
            r_desc = AAData[1];
          }
        if ("0".equals(AAData[0]))
        {
          // Appends the three keyword schemes to cms_url as redirect targets, so the page's final
          // navigation lands on a URL that shouldOverrideUrlLoading catches.
          AAData[3] = (AAData[3] + "&redirectUrl=" + keyword[0] + "&redirectCancelUrl=" + keyword[1] + "&redirectErrUrl=" + keyword[2]);
          try
          {
            initMDialog();
            mDialog.show();
            myWebView.loadUrl(AAData[3]);
          }
          catch (Exception e)
          {
            onReturnResult();
            Log.i("ex", "IAP ex=" + e);
          }
        }
        else {
          // Also reached with the connectAA error codes such as "3", which become r_code.
          onReturnResult();
        }
        break;
      // Kind 22: the batch-mapping reply's fourth field, its trans_id, becomes the reported
      // transaction id.
      case 22:
        r_code = btData[0];
        if (btData[1] != null && btData[1].length() > 0) {
          try
          {
            r_desc = URLDecoder.decode(btData[1]);
          }
          catch (Exception e)
          {
            r_desc = btData[1];
          }
        }
        trans_id = btData[3];
        if (showSpinnerDialog != null)
          showSpinnerDialog.dismiss();
        onReturnResult();
        break;
      case 33:
        r_code = billingData[0];
        if (billingData[1] != null && billingData[1].length() > 0)
          try
          {
            r_desc = URLDecoder.decode(billingData[1]);
          }
          catch (Exception e)
          {
            r_desc = billingData[1];
          }
        trans_id = billingData[2];

        if (showSpinnerDialog != null)
          showSpinnerDialog.dismiss();
        onReturnResult();
        break;
      // Kind 55 also reports the server's uid and status through getUid and getStatus.
      case 55:
        r_code = checkData[0];
        if (checkData[1] != null && checkData[1].length() > 0)
          try
          {
            r_desc = URLDecoder.decode(checkData[1]);
          }
          catch (Exception e)
          {
            r_desc = checkData[1];
          }
        trans_id = checkData[2];
        s_uid = checkData[3];
        s_status = checkData[4];
        if (showSpinnerDialog != null)
          showSpinnerDialog.dismiss();
        onReturnResult();
      }

      super.handleMessage(message);
    }
  };

  /**
   * Starts kind 11. An empty token reports at once with r_code "-1"; otherwise the request runs
   * and, on success, leads on to the payment page.
   */
  public void getIAPInfo(Context ctx, LoginData loginData, String c_id, String channelID, String payType)
  {
    this.status = 11;
    this.iap_type = "aa";
    init();

    this.ctx = ctx;
    this.c_id = c_id;
    this.channelID = channelID;
    this.payType = payType;
    setCtIAP(ctx);
    try
    {
    	// A failed lookup is treated like a missing token.
    	this.token_id = loginData.getExtraInfo("w96j0 284ek 284");
    }
    catch (Exception e)
    {
      this.token_id = "";
    }
    this.s_id = loginData.getSubscrId();
    this.u_id = loginData.getUid(); 
    // Replaces the payType argument: "1" when the login has no subscriber id, "0" otherwise.
    if ((this.s_id == null) || (this.s_id.equals(""))){	
      this.payType = "1";
    }else{	    	
      this.payType = "0";    
    }

    if ((this.token_id == null) || (this.token_id.equals("")))	  {
      onReturnResult();
    }else {	    
      callAAorBilling();   
    }


  }

  /**
   * Starts kind 33; an empty t_id reports at once with the "-1" defaults.
   */
  public void getBillingInfo(Context ctx, LoginData loginData, String t_id){
	    this.status = 33;
	    this.iap_type = "billing";
	    init();

	    this.t_id = t_id;
	    this.ctx = ctx;
	    this.u_id = loginData.getUid(); 
	    setCtIAP(ctx);
	    if ((t_id == null) || (t_id.equals(""))){
	      onReturnResult();
	    }else {
	      callAAorBilling();		
	    }
	  }
  

  /**
   * Starts kind 55, which needs only a transaction id and no login data.
   */
  public void getCheckInfo(Context ctx, String t_id)
  {
    this.status = 55;
    this.iap_type = "check";
    init();

    this.t_id = t_id;
    this.ctx = ctx;
    setCtIAP(ctx);   
    if ((t_id == null) || (t_id.equals("")))
      onReturnResult();
    else {    	
      callAAorBilling();
    }
  }


  /**
   * "-1" marks results no reply has filled yet; the uid and status fields use "" instead.
   */
  private void init()   {    
    this.r_code = "-1";
    this.r_desc = "-1";
    this.trans_id = "-1";
    this.s_uid = "";
    this.s_status = "";
  }
 
  /**
   * Shows a non-cancelable spinner and then hands the network call to a background thread. It is
   * also re-entered from the WebView client for kind 22.
   */
  private void callAAorBilling()   {    
    telm = (TelephonyManager)this.ctx.getSystemService(Context.TELEPHONY_SERVICE);
    this.showSpinnerDialog = new ProgressDialog(this.ctx);
    this.showSpinnerDialog.setCancelable(false);
    this.showSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.showSpinnerDialog.setMessage("處理中，請稍候...");
    this.showSpinnerDialog.show();
    if (this.status == 11){    	
      // Only kind 11 sends the user agent and screen size, and the context must be an Activity for
      // the cast below.
      this.ua = new WebView(getCtIAP()).getSettings().getUserAgentString();
      DisplayMetrics metrics = new DisplayMetrics();
      ((Activity)this.ctIAP).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // E.g. a 1080 by 1920 display gives "1080x1920".
      this.showsize = (metrics.widthPixels + "x" + metrics.heightPixels);

    }

    // A delay of 0 runs runAAorBilling at once, but on the timer's own thread, keeping the network
    // call off the UI thread.
    new Timer().schedule(new TimerTask()    {
      public void run()      {
        runAAorBilling();
      }

    }
    , 0L);
  }

  /**
   * Builds the URL for the current status, stores the reply in the matching static array and posts
   * status to myhandle. The key lists fix the array indexes the handler reads.
   */
  private void runAAorBilling()  {    
    try    {
      Message msg = new Message();
      String url;
      IAPParam param = new IAPParam();

      if (this.status ==11) {    	 
    	  String pkName = this.ctx.getPackageName();
          url = "http://" + iap_url + "/WTXM/API/getIapUrl?ssoToken=" + this.token_id + "&c_id=" + this.c_id + "&pkName=" + pkName + "&imei=" + telm.getDeviceId() + "&payType=" + this.payType + "&api_level=" + Build.VERSION.SDK + "&os_version=" + Build.VERSION.RELEASE + "&BrowserSize=" + this.showsize + "&channelID=" + this.channelID + "&ua=" + URLEncoder.encode(this.ua);
        AAData = param.connectAA(new String[] { "r_code", "r_desc", "trans_id", "cms_url" }, url);
      } else if (this.status ==22) {        
        // batch_id and trans_id come from the batchId and cartId fields of the redirect query.
        url = "http://" + iap_url + "/WTXM/api/iapBatchIdMapping?uid=" + this.u_id + "&batch_id=" + this.btxxData[3] + "&trans_id=" + this.btxxData[2];
        btData = param.connectAA(new String[] { "r_code", "r_desc", "batch_id", "trans_id" }, url);
      } else if (this.status ==33)  {
    	url = "http://" + iap_url + "/WTXM/api/iapBilling?uid=" + this.u_id + "&trans_id=" + this.t_id;
        billingData = param.connectAA(new String[] { "r_code", "r_desc", "trans_id"}, url);
        } else if (this.status == 55) {
        url = "http://" + iap_url + "/WTXM/api/getIapTransStatus?trans_id=" + this.t_id;
        checkData = param.connectAA(new String[] { "r_code", "r_desc", "trans_id", "uid", "status" }, url);
      }
      // A status other than the four kinds still posts a message, which the handler's switch
      // ignores.
      msg.what = this.status;
      this.myhandle.sendMessage(msg);
    }
    catch (Exception e)
    {
      // Runs on the timer thread, so onReturnResult can be called off the UI thread here.
      if (this.showSpinnerDialog != null)
        this.showSpinnerDialog.dismiss();
      onReturnResult();
    }
  }

  /**
   * Builds the payment dialog: a WebView inside a ScrollView, with JavaScript on and both clients
   * attached. It also replaces showSpinnerDialog with a new spinner used while pages load.
   */
  private void initMDialog()
  {
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity)this.ctIAP).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int screenX = metrics.widthPixels;
    int screenY = metrics.heightPixels;

    this.mDialog = new Dialog(getCtIAP());
    LinearLayout layout = new LinearLayout(getCtIAP());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    ScrollView scrollView = new ScrollView(getCtIAP());
    scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    WebView webView = new WebView(getCtIAP());
    webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    scrollView.addView(webView);
    layout.addView(scrollView);
    this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.mDialog.setContentView(layout);
    // E.g. on a 1080 by 1920 screen the dialog is 1026 by 1536 pixels, the casts dropping any
    // fraction.
    this.mDialog.setContentView(layout, new LinearLayout.LayoutParams((int)(screenX*fScaleX), (int)(screenY*fScaleY)));
    this.mDialog.setCancelable(false);
    this.myWebView = webView;
    this.myWebView.getSettings().setJavaScriptEnabled(true);
    this.myWebView.setWebViewClient(new MyWebViewClient());
    this.myWebView.setWebChromeClient(new MyWebChromeClient());
    this.showSpinnerDialog = new ProgressDialog(getCtIAP());
    this.showSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.showSpinnerDialog.setMessage("處理中，請稍候...");
  }

  private Context getCtIAP()  {	
    return this.ctIAP;
  }

  private void setCtIAP(Context ctIAP)  {
    this.ctIAP = ctIAP;
  }

  public String getIAPType(){	
    return this.iap_type;
  }

  public String getRCode(){
    return this.r_code;
  }

  public String getRDesc(){
	    return this.r_desc;
  }

  public String getTransId(){	
    return this.trans_id;
  }

  public String getUid(){	
	    return this.s_uid;
  }

  public String getStatus(){	
    return this.s_status;
  }

  /**
   * Empty here; every path ends by calling it, so a subclass overrides it to read the getters.
   */
  public void onReturnResult()  {
  }

  class MyWebChromeClient extends WebChromeClient {
    /**
     * Shows the page's alert as a native dialog.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)    {
      new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener()      {
        public void onClick(DialogInterface dialog, int which)        {
          dialog.dismiss();
        }

      }).show();
      
      // Confirms right away, so the page's script continues without waiting for OK.
      result.confirm();  
      return true;
    }
  }

  class MyWebViewClient extends WebViewClient  {	 
    public void onPageStarted(WebView view, String url, Bitmap favicon)    {
      super.onPageStarted(view, url, favicon);
      // Shows the spinner built by initMDialog on each page load; onPageFinished hides it.
      showSpinnerDialog.show();
    }

    public void onPageFinished(WebView view, String url)    {
      super.onPageFinished(view, url);
      view.requestFocus();
      if (showSpinnerDialog != null)
        showSpinnerDialog.dismiss();
    }

    
    /**
     * Catches the redirect to a keyword scheme: closes the dialog, parses the query into btxxData
     * and sets r_code and r_desc from it. The prefixes differ, so a URL matches at most one.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)    {
      boolean findkeyword = false;
      for (int i = 0; i < keyword.length; i++){
        if (url.startsWith(keyword[i])) {
          findkeyword = true;
          geturldata = url;
          mDialog.dismiss();
          IAPParam param = new IAPParam();
          btxxData = param.getAndroidPara(geturldata, btxx);
          r_code = btxxData[0];
          try {
            r_desc = URLDecoder.decode(btxxData[1]);
          }catch (Exception e){
            r_desc = btxxData[1];
          }
          if (geturldata.indexOf("url") != -1){
            if (btxxData[0].equals("00")){
              if (showSpinnerDialog != null)
                showSpinnerDialog.dismiss();
              // Return code "00" starts kind 22 to link the batch and cart ids; any other code is
              // reported as it is.
              status =22;            
              callAAorBilling();

            } else {
              onReturnResult();
            }
          } else {
            onReturnResult();
          }
        }
      }
      // Other URLs are loaded by hand and mailto links are dropped.
      if ((!MailTo.isMailTo(url)) && (!findkeyword))
        view.loadUrl(url);
      // Returning true stops the WebView from loading any URL on its own, including the keyword
      // URLs.
      return true;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)    {
    }
  }
}
