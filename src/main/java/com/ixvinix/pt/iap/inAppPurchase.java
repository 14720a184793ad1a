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
  private static TelephonyManager telm;
  private static String[] AAData = new String[4];
  private static String[] btData = new String[4];
  private static String[] billingData = new String[3];
  private static String[] checkData = new String[5];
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
  private int status = 0;
  private ProgressDialog showSpinnerDialog = null;
  private Context ctIAP;
  private Context ctx = null;
  private Dialog mDialog;
  private WebView myWebView;
  private String showsize = "";
  private String[] btxx = { "return-code", "description", "cartId", "batchId" };
  private String[] btxxData = new String[4];
  private String[] keyword = { "url://", "cancel://", "errurl://" };
  static float fScaleX = 0.95F;
  static float fScaleY = 0.8F;
  Handler myhandle = new Handler()
  {
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 11:
        if (inAppPurchase.this.showSpinnerDialog != null)
          inAppPurchase.this.showSpinnerDialog.dismiss();
        inAppPurchase.this.r_code = inAppPurchase.AAData[0];
        if (inAppPurchase.AAData[1] != null && inAppPurchase.AAData[1].length() > 0)
          try
          {
            inAppPurchase.this.r_desc = URLDecoder.decode(inAppPurchase.AAData[1]);
          }
          catch (Exception localException1)
          {
            inAppPurchase.this.r_desc = inAppPurchase.AAData[1];
          }
        if ("0".equals(inAppPurchase.AAData[0]))
        {
          inAppPurchase.AAData[3] = (inAppPurchase.AAData[3] + "&redirectUrl=" + inAppPurchase.this.keyword[0] + "&redirectCancelUrl=" + inAppPurchase.this.keyword[1] + "&redirectErrUrl=" + inAppPurchase.this.keyword[2]);
          try
          {
            inAppPurchase.this.initMDialog();
            inAppPurchase.this.mDialog.show();
            inAppPurchase.this.myWebView.loadUrl(inAppPurchase.AAData[3]);
          }
          catch (Exception localException2)
          {
            inAppPurchase.this.onReturnResult();
            Log.i("ex", "IAP ex=" + localException2);
          }
        }
        else {
          inAppPurchase.this.onReturnResult();
        }
        break;
      case 22:
        inAppPurchase.this.r_code = inAppPurchase.btData[0];
        if (inAppPurchase.btData[1] != null && inAppPurchase.btData[1].length() > 0) {
          try
          {
            inAppPurchase.this.r_desc = URLDecoder.decode(inAppPurchase.btData[1]);
          }
          catch (Exception localException3)
          {
            inAppPurchase.this.r_desc = inAppPurchase.btData[1];
          }
        }
        inAppPurchase.this.trans_id = inAppPurchase.btData[3];
        if (inAppPurchase.this.showSpinnerDialog != null)
          inAppPurchase.this.showSpinnerDialog.dismiss();
        inAppPurchase.this.onReturnResult();
        break;
      case 33:
        inAppPurchase.this.r_code = inAppPurchase.billingData[0];
        if (inAppPurchase.billingData[1] != null && inAppPurchase.billingData[1].length() > 0)
          try
          {
            inAppPurchase.this.r_desc = URLDecoder.decode(inAppPurchase.billingData[1]);
          }
          catch (Exception localException4)
          {
            inAppPurchase.this.r_desc = inAppPurchase.billingData[1];
          }
        inAppPurchase.this.trans_id = inAppPurchase.billingData[2];

        if (inAppPurchase.this.showSpinnerDialog != null)
          inAppPurchase.this.showSpinnerDialog.dismiss();
        inAppPurchase.this.onReturnResult();
        break;
      case 55:
        inAppPurchase.this.r_code = inAppPurchase.checkData[0];
        if (inAppPurchase.checkData[1] != null && inAppPurchase.checkData[1].length() > 0)
          try
          {
            inAppPurchase.this.r_desc = URLDecoder.decode(inAppPurchase.checkData[1]);
          }
          catch (Exception localException5)
          {
            inAppPurchase.this.r_desc = inAppPurchase.checkData[1];
          }
        inAppPurchase.this.trans_id = inAppPurchase.checkData[2];
        inAppPurchase.this.s_uid = inAppPurchase.checkData[3];
        inAppPurchase.this.s_status = inAppPurchase.checkData[4];
        if (inAppPurchase.this.showSpinnerDialog != null)
          inAppPurchase.this.showSpinnerDialog.dismiss();
        inAppPurchase.this.onReturnResult();
      }

      super.handleMessage(message);
    }
  };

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
    	this.token_id = loginData.getExtraInfo("w96j0 284ek 284");
    }
    catch (Exception localException)
    {
      this.token_id = "";
    }
    this.s_id = loginData.getSubscrId();
    this.u_id = loginData.getUid(); 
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
  

  public void getCheckInfo(Context paramContext, String paramString)
  {
    this.status = 55;
    this.iap_type = "check";
    init();

    this.t_id = paramString;
    this.ctx = paramContext;
    setCtIAP(paramContext);   
    if ((paramString == null) || (paramString.equals("")))
      onReturnResult();
    else {    	
      callAAorBilling();
    }
  }


  private void init()   {    
    this.r_code = "-1";
    this.r_desc = "-1";
    this.trans_id = "-1";
    this.s_uid = "";
    this.s_status = "";
  }
 
  private void callAAorBilling()   {    
    telm = (TelephonyManager)this.ctx.getSystemService("phone");
    this.showSpinnerDialog = new ProgressDialog(this.ctx);
    this.showSpinnerDialog.setCancelable(false);
    this.showSpinnerDialog.requestWindowFeature(1);
    this.showSpinnerDialog.setMessage("處理中，請稍候...");
    this.showSpinnerDialog.show();
    if (this.status == 11){    	
      this.ua = new WebView(getCtIAP()).getSettings().getUserAgentString();
      DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      ((Activity)this.ctIAP).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
      this.showsize = (localDisplayMetrics.widthPixels + "x" + localDisplayMetrics.heightPixels);

    }

    new Timer().schedule(new TimerTask()    {
      public void run()      {
        inAppPurchase.this.runAAorBilling();
      }

    }
    , 0L);
  }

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
        url = "http://" + iap_url + "/WTXM/api/iapBatchIdMapping?uid=" + this.u_id + "&batch_id=" + this.btxxData[3] + "&trans_id=" + this.btxxData[2];
        btData = param.connectAA(new String[] { "r_code", "r_desc", "batch_id", "trans_id" }, url);
      } else if (this.status ==33)  {
    	url = "http://" + iap_url + "/WTXM/api/iapBilling?uid=" + this.u_id + "&trans_id=" + this.t_id;
        billingData = param.connectAA(new String[] { "r_code", "r_desc", "trans_id"}, url);
        } else if (this.status == 55) {
        url = "http://" + iap_url + "/WTXM/api/getIapTransStatus?trans_id=" + this.t_id;
        checkData = param.connectAA(new String[] { "r_code", "r_desc", "trans_id", "uid", "status" }, url);
      }
      msg.what = this.status;
      this.myhandle.sendMessage(msg);
    }
    catch (Exception localException)
    {
      if (this.showSpinnerDialog != null)
        this.showSpinnerDialog.dismiss();
      onReturnResult();
    }
  }

  private void initMDialog()
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((Activity)this.ctIAP).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    int screenX = localDisplayMetrics.widthPixels;
    int screenY = localDisplayMetrics.heightPixels;

    this.mDialog = new Dialog(getCtIAP());
    LinearLayout localLinearLayout = new LinearLayout(getCtIAP());
    localLinearLayout.setOrientation(1);
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, -1);
    localLinearLayout.setLayoutParams(localLayoutParams1);
    ScrollView localScrollView = new ScrollView(getCtIAP());
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-2, -2);
    localScrollView.setLayoutParams(localLayoutParams2);
    WebView localWebView = new WebView(getCtIAP());
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-1, -2);
    localWebView.setLayoutParams(localLayoutParams3);
    localScrollView.addView(localWebView);
    localLinearLayout.addView(localScrollView);
    this.mDialog.requestWindowFeature(1);
    this.mDialog.setContentView(localLinearLayout);
    this.mDialog.setContentView(localLinearLayout, new LinearLayout.LayoutParams((int)(screenX*fScaleX), (int)(screenY*fScaleY)));
    this.mDialog.setCancelable(false);
    this.myWebView = localWebView;
    this.myWebView.getSettings().setJavaScriptEnabled(true);
    this.myWebView.setWebViewClient(new MyWebViewClient());
    this.myWebView.setWebChromeClient(new MyWebChromeClient());
    this.showSpinnerDialog = new ProgressDialog(getCtIAP());
    this.showSpinnerDialog.requestWindowFeature(1);
    this.showSpinnerDialog.setMessage("處理中，請稍候...");
  }

  private Context getCtIAP()  {	
    return this.ctIAP;
  }

  private void setCtIAP(Context paramContext)  {
    this.ctIAP = paramContext;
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

  public void onReturnResult()  {
  }

  class MyWebChromeClient extends WebChromeClient {
    public MyWebChromeClient()    {
    }    
    public boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult)    {
      new AlertDialog.Builder(paramWebView.getContext()).setMessage(paramString2).setPositiveButton("OK", new DialogInterface.OnClickListener()      {
        public void onClick(DialogInterface paramDialogInterface, int paramInt)        {
          paramDialogInterface.dismiss();
        }

      }).show();
      
      paramJsResult.confirm();  
      return true;
    }
  }

  class MyWebViewClient extends WebViewClient  {	 
    public MyWebViewClient(){
    }
  
    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)    {
      super.onPageStarted(paramWebView, paramString, paramBitmap);
      inAppPurchase.this.showSpinnerDialog.show();
    }

    public void onPageFinished(WebView paramWebView, String paramString)    {
      super.onPageFinished(paramWebView, paramString);
      paramWebView.requestFocus();
      if (inAppPurchase.this.showSpinnerDialog != null)
        inAppPurchase.this.showSpinnerDialog.dismiss();
    }

    
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)    {
      boolean findkeyword = false;
      for (int i = 0; i < inAppPurchase.this.keyword.length; i++){
        if (paramString.startsWith(inAppPurchase.this.keyword[i])) {
          findkeyword = true;
          inAppPurchase.this.geturldata = paramString;
          inAppPurchase.this.mDialog.dismiss();
          IAPParam param = new IAPParam();
          inAppPurchase.this.btxxData = param.getAndroidPara(inAppPurchase.this.geturldata, inAppPurchase.this.btxx);
          inAppPurchase.this.r_code = inAppPurchase.this.btxxData[0];
          try {
            inAppPurchase.this.r_desc = URLDecoder.decode(inAppPurchase.this.btxxData[1]);
          }catch (Exception localException){
            inAppPurchase.this.r_desc = inAppPurchase.this.btxxData[1];
          }
          if (inAppPurchase.this.geturldata.indexOf("url") != -1){
            if (inAppPurchase.this.btxxData[0].equals("00")){
              if (inAppPurchase.this.showSpinnerDialog != null)
                inAppPurchase.this.showSpinnerDialog.dismiss();
              inAppPurchase.this.status =22;            
              inAppPurchase.this.callAAorBilling();

            } else {
              inAppPurchase.this.onReturnResult();
            }
          } else {
            inAppPurchase.this.onReturnResult();
          }
        }
      }
      if ((!MailTo.isMailTo(paramString)) && (!findkeyword))
        paramWebView.loadUrl(paramString);
      return true;
    }

    public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)    {
    }
  }
}
