/*
 * Drives in-app purchases through the ONE store PurchaseClient from one shared instance.
 * initOnestore reads the public key from the app metadata and connects the client. purchase asks
 * Beldelin for an order, and the package-private methods each start one asynchronous
 * PurchaseClient call, using apiVersion and a handler that receives this instance. The login and
 * purchase screens return through onActivityResult under request codes 2000 and 1000. Every
 * PurchaseClient call here needs initOnestore to have created the client first, and onDestroy
 * releases it.
 */
package com.beldelin.platform.android.onestore;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

public class OnestoreIAP {

    Activity activity;
    PurchaseClient purchaseClient;

    /**
     * Sent as the API version on every PurchaseClient request below.
     */
    int apiVersion = 5;
    /**
     * Queries and purchase flows all use the in-app product type.
     */
    String productType = IapEnum.ProductType.IN_APP.getType();

    private static OnestoreIAP instance;
    /**
     * The activity is kept only from the first call; later calls return the same instance with the
     * original activity, whatever activity they pass.
     */
    public static OnestoreIAP getInstance(Activity activity){
        if(null == instance){
            instance = new OnestoreIAP(activity);
        }
        return instance;
    }
    private OnestoreIAP(Activity activity){
        this.activity = activity;
    }

    private String publicKey = "";
    public void initOnestore(InitCallback callback){
        // A missing or empty key stops with status -5 before any client exists, so purchaseClient
        // stays null.
        publicKey = BeldelinProxy.getInstance().getMetaData().getString("onestore.publickey", "");

        if(TextUtils.isEmpty(publicKey)) {
            callback.onComplete(-5, "publickey is null");
            return;
        }

        // The connection result arrives asynchronously in ConnectHandler, which also holds the
        // caller's callback.
        ConnectHandler mServiceConnectionListener = new ConnectHandler(this, callback);

        // 1. PurchaseClient 생성
        purchaseClient = new PurchaseClient(activity, publicKey);
        // 2. IAP 서비스 연결
        purchaseClient.connect(mServiceConnectionListener);
    }

    /**
     * 상품 구매
     * @param productId
     */
    public void purchase(Activity activity, final String productId, final String param){

        List<String> params = new ArrayList<String>();
        // The entry is key and value joined by ":" with no outer quotes, the same form the Twitter
        // login passes to BeldelinUtil.listToJson.
        params.add("goodsId\":\"" + productId);
        Beldelin.setPayOrderExt(params);
        BeldelinToastUtil.showProgressDialog(activity, "", "로드 중...");

        // The progress dialog shown above is not hidden here; the order result arrives later in
        // OrderHandler, which gets the activity, product id and the caller's param.
        Beldelin.getOrder("onestore", new OrderHandler(this, activity, productId, param));
    }

    public void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
        System.out.println("onActivityResult resultCode " + resultCode);
        // requestCode is unboxed for the switch, so a null value throws; codes other than 1000 and
        // 2000 fall through and are ignored.
        switch (requestCode) {
            case 1000: {
                // A cancelled or failed purchase screen closes the purchase with -7 and never
                // reaches handlePurchaseData.
                if(resultCode != Activity.RESULT_OK){
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult user canceled");
                    Beldelin.purchaseClose(-7, "purchase:user canceled");
                    return;
                }

                // A false return is only logged; no purchaseClose call is made on this path.
                if (!purchaseClient.handlePurchaseData(data)) {
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult handlePurchaseData false ");
                }

                break;
            }

            case 2000: {

                // Unlike the purchase case, a cancelled login only logs and returns, with no
                // purchaseClose.
                if(resultCode != Activity.RESULT_OK){
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult user canceled");
                    return;
                }

                if (!purchaseClient.handleLoginData(data)) {
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult handleLoginData false ");
                }

                break;
            }
        }

    }

    public void onDestroy(){
        // If initOnestore never created a client, there is nothing to release.
        if(purchaseClient == null){
            BeldelinUtil.logd("Beldelin.onestore", "PurchaseClient is not initialized");
            return;
        }

        // PurchaseClient 가 사용한 모든 자원을 해제
        purchaseClient.terminate();
    }

    void checkBillingSupported(InitCallback callback){
        BillingSupportHandler billingSupportHandler = new BillingSupportHandler(this, callback);
        // The caller's callback travels with BillingSupportHandler, which receives the
        // asynchronous answer.
        purchaseClient.isBillingSupportedAsync(apiVersion, billingSupportHandler);
    }

    void queryPurchases(){
        QueryPurchasesHandler queryPurchasesHandler = new QueryPurchasesHandler(this);
        // Owned items of the in-app type are reported to QueryPurchasesHandler.
        purchaseClient.queryPurchasesAsync(apiVersion, productType, queryPurchasesHandler);
    }

    // request code 2000 comes back through onActivityResult
    void launchLoginFlow(){
        BeldelinToastUtil.showProgressDialog(activity, "", "로드 중...");
        LoginFlowHandler loginFlowHandler = new LoginFlowHandler(this);
        purchaseClient.launchLoginFlowAsync(apiVersion, activity, 2000, loginFlowHandler);
    }

    void consume(PurchaseData purchaseData){
        // The report task runs on its own thread alongside consumeAsync, so neither waits for the
        // other.
        new Thread(new PurchaseReportTask(this, purchaseData)).start();
        ConsumeHandler consumeHandler = new ConsumeHandler(this);
        purchaseClient.consumeAsync(apiVersion, purchaseData, consumeHandler);
    }

    // request code 1000 comes back through onActivityResult; the payload carries the product id of the app
    void launchPurchaseFlow(Activity activity, String productId, String orderId, String productName){
        PurchaseFlowHandler purchaseFlowHandler = new PurchaseFlowHandler(this);
        // For example, orderId A1 and app product id P give the payload A1___P.
        String payload = orderId + "___" + Beldelin.getProductId();
        purchaseClient.launchPurchaseFlowAsync(apiVersion, activity, 1000, productId, productName, productType, payload, "", false, purchaseFlowHandler);
    }

    public interface InitCallback{
        void onComplete(int status, String msg);
    }
}
