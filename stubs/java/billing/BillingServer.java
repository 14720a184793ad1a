package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the billing server behind inAppPurchase's iap_url (not rebuilt). It answers the
 * four API paths from its own transactions, wrapped as {"iap":{"records":[record]}}, and a payment
 * page that takes no payment: every transaction stays unpaid. A request it can't read gets 500,
 * an unknown path 404. The host name is pointed at this machine by stubs/billing/hosts.
 */
public class BillingServer implements HttpHandler {

	private static final String UNPAID = "unpaid";

	private final HttpServer server;
	/** trans_id to {uid, status}; the SSO token that opened a transaction stands for its uid */
	private final Map<String, String[]> transactions = new HashMap<String, String[]>();

	private BillingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/WTXM/", this);
		server.start();
	}

	public static BillingServer start(int port) throws IOException {
		return new BillingServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/WTXM/pay")) {
				body = "<html><body>" + query.get("trans_id") + "</body></html>";
			} else {
				JSONObject record = answer(path, query, exchange.getRequestHeaders().getFirst("Host"));
				if (record == null) {
					code = 404;
					body = "";
				} else {
					body = new JSONObject().put("iap", new JSONObject().put("records", new JSONArray().put(record))).toString();
				}
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized JSONObject answer(String path, Map<String, String> query, String host) throws Exception {
		String transId = query.get("trans_id");
		String[] transaction = transId == null ? null : transactions.get(transId);
		JSONObject record = new JSONObject();
		if (path.equals("/WTXM/API/getIapUrl")) {
			String token = query.get("ssoToken");
			if (token.length() == 0) {
				return result(record, "1", "no sso token");
			}
			transId = "T" + (transactions.size() + 1);
			transactions.put(transId, new String[] { token, UNPAID });
			return result(record, "0", "OK").put("trans_id", transId)
					.put("cms_url", "http://" + host + "/WTXM/pay?trans_id=" + transId);
		}
		if (!path.equals("/WTXM/api/getIapTransStatus") && !path.equals("/WTXM/api/iapBilling")
				&& !path.equals("/WTXM/api/iapBatchIdMapping")) {
			return null;
		}
		if (transId == null) {
			throw new IllegalArgumentException("no trans_id");
		}
		record.put("trans_id", transId);
		if (transaction == null) {
			return result(record, "1", "no such transaction");
		}
		if (path.equals("/WTXM/api/getIapTransStatus")) {
			return result(record, "0", "OK").put("uid", transaction[0]).put("status", transaction[1]);
		}
		if (path.equals("/WTXM/api/iapBilling")) {
			return result(record, "2", transaction[1]);
		}
		return result(record, "0", "OK").put("batch_id", query.get("batch_id"));
	}

	private static JSONObject result(JSONObject record, String code, String desc) throws Exception {
		return record.put("r_code", code).put("r_desc", URLEncoder.encode(desc, "UTF-8"));
	}

	private static Map<String, String> query(String rawQuery) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}
}
