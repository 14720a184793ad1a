/*
 * Static entry points for network diagnostics, with results reported only through the native
 * pushMsg. ping starts a PingTask with five probes in the background, and stoptest cancels it.
 * trace and pingAndTrace do the same probing synchronously on the caller's thread without any
 * cancellation checks. parseIpFromPing pulls the responding address out of ping output for both
 * this class and PingTask. The single pingTask field is the only shared state.
 */
package com.cybenix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class YdNetAssistant{
	/**
	 * Each ping call overwrites this, so stoptest reaches only the most recently started task.
	 */
	private static PingTask pingTask;
	
	
	private static final String PING = "PING";
	/**
	 * The constants below are substrings searched for in ping output.
	 */
	protected static final String FROM_PING = "From";
	protected static final String UNREACHABLE_PING = "100%";
	protected static final String EXCEED_PING = "exceed";
	protected static final String PARENTHESE_OPEN_PING = "(";
	protected static final String PARENTHESE_CLOSE_PING = ")";
	protected static final String SMALL_FROM_PING = "from";
	protected static final String TIME_PING = "time=";
	
	public static void ping(String target)
	{   
		pingTask = new PingTask();
		pingTask.execute(target,"5");
	}
	
	public static void traceroute(String target){
		
	}
	
	public static void stoptest(){
		if(pingTask != null){
			// Passing true interrupts the task thread; the task also stops at its next isCancelled
			// check.
			pingTask.cancel(true);
		}
	}
	
	/**
	 * Blocks the caller for every probe it runs, up to MAX_TTL pings plus a 100 ms pause after
	 * each, so it should not run on the UI thread.
	 */
	public static void trace(String... params){
		try {
	        // Address used for the ping request
			InetAddress adr = InetAddress.getByName(params[0]);
			String ip = adr.getHostAddress();
		
			String format = "ping -c 1 -t %d ";		
			
			// Send ping request
			pushMsg("开始网络路由测试");
			int ttl = 1;
			for(ttl = 1; ttl <= PingTask.MAX_TTL; ){
				String command = String.format(format, ttl);
		        long start = System.nanoTime();
		        Process p = Runtime.getRuntime().exec(command + ip);
		        int status = p.waitFor();
				// Exit 1 is a missing reply or a router's "time to live exceeded", read below.
				if(status > 1) {
					// Unlike PingTask, this reports only the exit code, not stderr, and returns at
					// once.
					pushMsg("操作系统不支持网络测试:"+p.exitValue());
					return;
				}
				
		        BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));		        
		        String s = "";
		        String result = "";
		        while ((s = stdInput.readLine()) != null) {
		            result += s + '\n';
		        }
		        p.destroy();
		        if(!result.contains(SMALL_FROM_PING)&&!result.contains(FROM_PING)){
		    		pushMsg("******");
		        } else {
		        	// Extract information from the response
		        	String fromip = parseIpFromPing(result);
		        	if(fromip.equals(ip)){
		        		pushMsg("路由到目标");
		        		return;
		        	}
		        	pushMsg(String.format("路由节点=%s 通讯耗时=%.3f 毫秒", fromip, (System.nanoTime() - start)/1000000.0f));
		    	}
		        
		        try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        ttl++;
			}		
		} catch (UnknownHostException e) {
			pushMsg("域名解析失败");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the same arguments as PingTask: host, then ping count.
	 */
	public static void pingAndTrace(String... params){
		int count = Integer.valueOf(params[1]);
		try {
	        // Address used for the ping request
			InetAddress adr = InetAddress.getByName(params[0]);
			String ip = adr.getHostAddress();
		
			String format = "ping -c 1 -t %d ";
			String command = String.format(format, 64);		
			
			// Send ping request
			pushMsg("开始网络连接性测试");
			int i = 1;
			for(i = 1; i <= count; ){
		        long start = System.nanoTime();
		        Process p = Runtime.getRuntime().exec(command + ip);
		        int status = p.waitFor();
				// Exit 1 is a missing reply, reported below as a timeout.
				if(status > 1) {
					// Returning here also skips the route trace, whereas a caught exception still
					// falls through to trace below.
					pushMsg("操作系统不支持网络测试:"+p.exitValue());
					return;
				}
				
		        BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));		        
		        String s = "";
		        String result = "";
		        while ((s = stdInput.readLine()) != null) {
		            result += s + '\n';
		        }
		        p.destroy();
		        if(!result.contains(SMALL_FROM_PING)&&!result.contains(FROM_PING)){
		    		pushMsg(String.format("通讯序号= %d 请求超时", i));
		        } else {
		        	pushMsg(String.format("通讯序号=%d  通讯耗时=%.3f 毫秒", i, (System.nanoTime() - start)/1000000.0f));
		    	}
		        
		        try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        i++;
			}		
		} catch (UnknownHostException e) {
			pushMsg("域名解析失败");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The trace reuses params, so only params[0] matters to it.
		trace(params);
	}

    /**
     * Handles two reply shapes. With "From", the address follows that word; otherwise it is taken
     * from the first parentheses in the whole output.
     */
    protected static String parseIpFromPing(String ping){
        String ip;
        if (ping.contains(FROM_PING)) {
            // Get the Ip from the ping response string
            int index = ping.indexOf(FROM_PING);
            // Adding 5 skips "From" and the space after it.
            ip = ping.substring(index + 5);
            if (ip.contains(PARENTHESE_OPEN_PING)) {
                int indexOpen = ip.indexOf(PARENTHESE_OPEN_PING);
                int indexClose = ip.indexOf(PARENTHESE_CLOSE_PING);
                ip = ip.substring(indexOpen + 1, indexClose);
            } else {
                ip = ip.substring(0, ip.indexOf("\n"));
                int index1;
                if(ip.contains(":")){
                    index1 = ip.indexOf(":");
                } else {
                    index1 = ip.indexOf(" ");
                }
                ip = ip.substring(0, index1);
            }
        } else {
            // Get the Ip from the ping response string
            int indexOpen = ping.indexOf(PARENTHESE_OPEN_PING);
            int indexClose = ping.indexOf(PARENTHESE_CLOSE_PING);
            ip = ping.substring(indexOpen + 1, indexClose);
        }
        return ip;
    }

    /**
     * Implemented outside Java through JNI; every progress and result message passes through it.
     */
    public static native void pushMsg(String msg);
}
