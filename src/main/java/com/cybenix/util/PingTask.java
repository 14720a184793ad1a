/*
 * Runs a network diagnosis on a background thread: first a number of pings to one host, then a
 * hop-by-hop route trace to it. Both shell out to the system ping command once per probe. They
 * read its output and publish one message per step, which onProgressUpdate hands to
 * YdNetAssistant.pushMsg on the UI thread. params[0] is the host and params[1] the ping count.
 * Cancellation is checked before and after each probe.
 */
package com.cybenix.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Async Task to check if the device is connected with Internet
 * 
 */

class PingTask extends AsyncTask<String, String, String> {
	/**
	 * Upper bound on hops probed; a trace that has not reached the target after 32 TTL values
	 * stops without a final message.
	 */
	static final int MAX_TTL = 32;
	
	/**
	 * Network traceroute test
	 * @param params 1) IP address ;
	 */
	protected void doTraceRoute(String... params){
		try {
	        // Address used for the ping request
			InetAddress adr = InetAddress.getByName(params[0]);
			String ip = adr.getHostAddress();
		
			// "-c 1" sends a single packet and "-t" sets its time to live; the trailing space lets
			// the resolved IP be appended directly.
			String format = "ping -c 1 -t %d ";		
			
			// Send ping request
			publishProgress("开始网络路由测试");
			int ttl = 1;
			for(ttl = 1; ttl <= MAX_TTL; ){
		        if(isCancelled()) break;
				String command = String.format(format, ttl);
		        long start = System.nanoTime();
		        // waitFor blocks this background thread until the one-packet ping exits.
		        Process p = Runtime.getRuntime().exec(command + ip);
		        int status = p.waitFor();
				// Exit 1 is a missing reply or a router's "time to live exceeded", read below. An
				// exit above 1 is an error: it ends the whole trace after stderr is reported.
				if(status > 1) {
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		            String s = "";
		            String result = "";
		            while ((s = stdInput.readLine()) != null) {
		                result += s + '\n';
		            }
		            publishProgress("测试网络失败错误码:" + p.exitValue() + "," + result);
					break;
				}
				
		        BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));		        
		        String s = "";
		        String result = "";
		        while ((s = stdInput.readLine()) != null) {
		            result += s + '\n';
		        }
		        p.destroy();
		        // A cancel that arrives during the blocking ping is caught here, so no message is
		        // published for that probe.
		        if(isCancelled()) break;
		        // Output containing "from" or "From" means something replied, a router or the
		        // target; otherwise the hop stayed silent and is shown as asterisks.
		        if(!result.contains(YdNetAssistant.SMALL_FROM_PING)&&!result.contains(YdNetAssistant.FROM_PING)){
		    		publishProgress("******");
		        } else {
		        	// Extract information from the response
		        	String fromip = YdNetAssistant.parseIpFromPing(result);
		        	// The trace ends when the replying address equals the resolved target IP.
		        	if(fromip.equals(ip)){
		        		publishProgress("路由到目标");
		        		break;
		        	}
		        	// Elapsed nanoseconds divided by one million give milliseconds and include
		        	// process start and output reading, e.g. 12,345,000 ns prints 12.345.
		        	publishProgress(String.format("路由节点=%s 通讯耗时=%.3f 毫秒", fromip, (System.nanoTime() - start)/1000000.0f));
		    	}
		        
		        // Spaces probes 100 ms apart; an interrupt here is only logged and the loop
		        // continues.
		        try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        ttl++;
			}		
		} catch (UnknownHostException e) {
			publishProgress("域名解析失败");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Number of pings to send; YdNetAssistant.ping passes "5".
		int count = Integer.valueOf(params[1]);
		try {
	        // Address used for the ping request
			InetAddress adr = InetAddress.getByName(params[0]);
			String ip = adr.getHostAddress();
		
			String format = "ping -c 1 -t %d ";
			// The connectivity pings all use TTL 64, so only the final reply matters.
			String command = String.format(format, 64);		
			
			// Send ping request
			publishProgress("开始网络连接性测试");
			int i = 1;
			for(i = 1; i <= count; ){
		        if(isCancelled()) break;
		        long start = System.nanoTime();
		        Process p = Runtime.getRuntime().exec(command + ip);
		        int status = p.waitFor();
				// Exit 1 is a missing reply, reported below as a timeout; above 1 is an error.
				if(status > 1) {
					BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		            String s = "";
		            String result = "";
		            while ((s = stdInput.readLine()) != null) {
		                result += s + '\n';
		            }
		            publishProgress("测试网络失败错误码:" + p.exitValue() + "," + result);
					break;
				}
				
		        BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));		        
		        String s = "";
		        String result = "";
		        while ((s = stdInput.readLine()) != null) {
		            result += s + '\n';
		        }
		        p.destroy();
		        if(isCancelled()) break;
		        if(!result.contains(YdNetAssistant.SMALL_FROM_PING)&&!result.contains(YdNetAssistant.FROM_PING)){
		    		publishProgress(String.format("通讯序号= %d 请求超时", i));
		        } else {
		        	publishProgress(String.format("通讯序号=%d  通讯耗时=%.3f 毫秒", i, (System.nanoTime() - start)/1000000.0f));
		    	}
		        
		        try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        i++;
			}		
		} catch (UnknownHostException e) {
			publishProgress("域名解析失败");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The trace runs even after an early break or a caught exception; after a cancel it stops
		// at its first isCancelled check.
		doTraceRoute(params);
		return null;
	}
	
    protected void onProgressUpdate(String... values) {
        // Each publishProgress call passes a single string, so only the first value is forwarded.
        YdNetAssistant.pushMsg(values[0]);
    }

}
