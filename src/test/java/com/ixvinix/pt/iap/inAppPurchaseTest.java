/*
 * Tests inAppPurchase and IAPParam against a BillingServer started on local port 80 before each
 * test and stopped after it. Each request goes through a Purchase subclass that counts
 * onReturnResult calls. await runs the main looper until that count is reached, r_code leaves its
 * initial -1, or fifteen seconds pass. One test opens a transaction and reads its status and
 * billing result back; the others cover input rejected before any request, how IAPParam maps HTTP
 * errors, and how it reads redirect URLs.
 */
package com.ixvinix.pt.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.twm.android.ssoutil.LoginData;

import billing.BillingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class inAppPurchaseTest {

	/**
	 * Base of the URLs given directly to IAPParam; requests to it have to reach the BillingServer
	 * on port 80.
	 */
	private static final String HOST = "http://wms.catch.net.tw";

	private BillingServer server;
	private Activity activity;

	/** The library's caller: onReturnResult is its to override. */
	static class Purchase extends inAppPurchase {
		int returned = 0;

		@Override
		public void onReturnResult() {
			returned++;
		}
	}

	@Before
	public void start() throws Exception {
		server = BillingServer.start(80);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Granted before any purchase call, for code under test that needs this permission.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void await(Purchase purchase, int returns) {
		long end = System.currentTimeMillis() + 15000;
		// Stops at whichever condition comes first and does not fail on timeout, leaving the
		// assertions to show what was reached.
		while (purchase.returned < returns && "-1".equals(purchase.r_code) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	private static LoginData sso(String token) {
		LoginData loginData = new LoginData("u1", "sub1");
		// Stores the token in the login data's extra info under that key; the server records it as
		// the transaction's uid.
		loginData.putExtraInfo("w96j0 284ek 284", token);
		return loginData;
	}

	@Test
	public void transactionOpenedByAaIsReportedUnpaid() {
		Purchase aa = new Purchase();
		// The server numbers transactions from T1, so this first one is T1, which the calls below
		// look up.
		aa.getIAPInfo(activity, sso("token-1"), "c1", "ch1", "0");
		await(aa, 1);
		assertEquals("0", aa.r_code);
		assertEquals("aa", aa.getIAPType());

		Purchase check = new Purchase();
		check.getCheckInfo(activity, "T1");
		await(check, 1);
		assertEquals(1, check.returned);
		// s_uid must be the SSO token used to open the transaction, and its status must still be
		// unpaid.
		assertArrayEquals(new String[] { "0", "OK", "T1", "token-1", "unpaid" },
				new String[] { check.r_code, check.r_desc, check.trans_id, check.s_uid, check.s_status });

		Purchase billing = new Purchase();
		billing.getBillingInfo(activity, sso("token-1"), "T1");
		await(billing, 1);
		// Billing an unpaid transaction must give r_code 2, with the status as r_desc.
		assertArrayEquals(new String[] { "2", "unpaid", "T1" }, new String[] { billing.r_code, billing.r_desc, billing.trans_id });

		Purchase unknown = new Purchase();
		unknown.getCheckInfo(activity, "T99");
		await(unknown, 1);
		// The server sends r_desc URL-encoded, so this match means the result is decoded before it
		// is stored.
		assertEquals("no such transaction", unknown.r_desc);
	}

	@Test
	public void missingTokenOrIdReturnsAtOnceWithInitValues() {
		Purchase aa = new Purchase();
		// Login data without the token, an empty transaction id, and an empty trans_id must each
		// return at once. onReturnResult is already called once without any await, and the fields
		// keep -1, -1, -1, empty, empty.
		aa.getIAPInfo(activity, new LoginData("u1", ""), "c1", "ch1", "0");
		Purchase check = new Purchase();
		check.getCheckInfo(activity, "");
		Purchase billing = new Purchase();
		billing.getBillingInfo(activity, sso("token-1"), "");
		for (Purchase purchase : new Purchase[] { aa, check, billing }) {
			assertEquals(1, purchase.returned);
			assertArrayEquals(new String[] { "-1", "-1", "-1", "", "" },
					new String[] { purchase.r_code, purchase.r_desc, purchase.trans_id, purchase.s_uid, purchase.s_status });
		}
	}

	@Test
	public void connectAaMapsHttpErrorsAndBadJson() {
		String[] keys = { "r_code" };
		// Expected results: 22 for an unknown path, which the server answers with 404; 9 for
		// getIapTransStatus with no trans_id, which gets 500; 4 for the pay page, whose HTML body
		// is not JSON.
		assertEquals("22", new IAPParam().connectAA(keys, HOST + "/WTXM/api/unknown")[0]);
		assertEquals("9", new IAPParam().connectAA(keys, HOST + "/WTXM/api/getIapTransStatus")[0]);
		assertEquals("4", new IAPParam().connectAA(keys, HOST + "/WTXM/pay?trans_id=T1")[0]);
	}

	@Test
	public void redirectUrlKeysAreRead() {
		// Values come back raw, so %20 is kept, and a key absent from the URL gives null in its
		// slot.
		String[] values = new IAPParam().getAndroidPara("url://done?return-code=00&description=paid%20ok&cartId=c9&batchId=b7",
				new String[] { "return-code", "description", "cartId", "batchId", "absent" });
		assertArrayEquals(new String[] { "00", "paid%20ok", "c9", "b7", null }, values);
	}
}
