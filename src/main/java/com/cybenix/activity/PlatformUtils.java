/*
 * Gives game code static entry points for platform services. Most methods put their arguments into
 * a Bundle under fixed keys and post a Message with one of the int codes to the Handler stored by
 * init, so the work runs wherever that Handler runs. init must therefore come first. Other methods
 * answer at once from Build, ActivityBase, sysfs or procfs. startLog and endLog share isOver and
 * logProcess: one thread writes filtered logcat output to a file, and endLog stops it, zips the
 * file and uploads it; checkCrack matches running packages against a comma-separated list.
 */
package com.cybenix.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cybenix.platform.PlatformManager;
import com.cybenix.util.Views;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlatformUtils {
	
	/**
	 * Set only by init and dereferenced by every posting method, so any of them called before init
	 * throws NullPointerException.
	 */
	private static Handler mHandler;
	
	/**
	 * Request codes the Handler reads from msg.what; each posting method below sends exactly one
	 * of them, so every value must stay distinct.
	 */
	public static final int OPEN_URL = 1;
	public static final int UPDATE = 2;
	public static final int SETPASTEBOARD = 3;
	public static final int GETPASTEBOARD = 4;
	public static final int UNIPAY = 5;
	public static final int SENDMESSAGE = 6;
	public static final int GETQQPROFILE = 7;
	public static final int EXITGAME = 8;
	public static final int LOCALNOTIFICATION = 9;
	public static final int ONQQ = 10;
	public static final int ONFRIENDCIRCLE = 11;
	public static final int INSTALLAPP = 12;
	public static final int INSTALLAPK = 13;
	public static final int BSPATCH = 14;
	public static final int ONQQZONE = 15;
	public static final int ONWECHAT = 16;
	public static final int OPENSERVICE = 17;
	public static final int UPDATEBYOTHER = 18;
	public static final int ASYNCDOWNLOAD = 19;
	public static final int CANCELDOWNLOAD = 20;
	public static final int BACKGOUNDDOWNLOAD = 21;
	public static final int LOGIN = 22;
	public static final int GETKLPASSWORD = 23;
	public static final int SETKLPASSWORD = 24;
	public static final int FBSHOW = 25;
	public static final int APPFLYERTRACKEVENT = 26;
	public static final int PAYTYTRACKEVENT = 27;
	public static final int SENDACHIEVEMENTS = 28;
	public static final int SHOWACHIEVEMENTS = 29;
	public static final int INITSERVERID = 30;
	
	
	/**
	 * No method in this class sends these, but they share msg.what with codes 1 to 30 and must not
	 * reuse those values.
	 */
	public static final int ENABLE_BLUETOOTH = 50;
	public static final int SCAN_BLUETOOTH = 51;
	public static final int CHANGE_DISCOVERY = 52;
	public static final int PEER_CONNECTED = 53;
	public static final int STOP_SCAN_BLUETOOTH = 54;
	public static final int PEER_DISCONNECTED = 55;
	public static final int BLUE_UNKNOW = 56;
	
	/**
	 * Starts at 250 and is changed only through setLowMemory; nothing in this class reads it.
	 */
	public static int LOW_MEMORY = 250;
	
	public static PlatformUtils platformUtils;
	
	/**
	 * Written by endLog on the caller's thread and polled by getLog on its own thread, hence
	 * volatile; startLog resets it to false.
	 */
	public static volatile boolean isOver;
	
	/**
	 * The running "logcat -v time". It streams until stopped, so endLog destroys it.
	 */
	private static volatile Process logProcess;
	
	public static void init(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * The platform id travels under the key "platform"; the caller returns once the message is
	 * queued, before any login runs.
	 */
	public static void login(int platform) {
		Message msg = new Message();
		msg.what = LOGIN;
		Bundle bundle = new Bundle();
		bundle.putInt("platform", platform);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void onOpenURL(String url) {
		Message msg = new Message();
		msg.what = OPEN_URL;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * The Handler must read these exact keys, including the capitalised "orderNO" and payNo under
	 * "saveValue".
	 */
	public static void onUnipay(String orderNo, String zoneId, int payNo) {
		Message msg = new Message();
		msg.what = UNIPAY;
		Bundle bundle = new Bundle();
		bundle.putString("orderNO", orderNo);
		bundle.putString("zoneId", zoneId);
		bundle.putInt("saveValue", payNo);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void onOpenService(String userId,String userKey,String sessionId,String sessionType,String pf,String pfKey) {
		Message msg = new Message();
		msg.what = OPENSERVICE;
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("userKey", userKey);
		bundle.putString("sessionId", sessionId);
		bundle.putString("sessionType", sessionType);
		bundle.putString("pf", pf);
		bundle.putString("pfKey", pfKey);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Keys don't follow the parameter names: the url goes under "txt" and fileName under "url", so
	 * the Handler must read them that way round.
	 */
	public static void update(String url, boolean force, String fileName) {
		Message msg = new Message();
		msg.what = UPDATE;
		Bundle bundle = new Bundle();
		bundle.putString("txt", url);
		bundle.putBoolean("force", force);
		bundle.putString("url", fileName);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void sendMessage(String cont) {
		Message msg = new Message();
		msg.what = SENDMESSAGE;
		Bundle bundle = new Bundle();
		bundle.putString("txt", cont);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void getQQProfile(String appid,String appKet,String accessToken,String openId) {
		Message msg = new Message();
		msg.what = GETQQPROFILE;
		Bundle bundle = new Bundle();
		bundle.putString("appid", appid);
		bundle.putString("appkey", appKet);
		bundle.putString("accessToken", accessToken);
		bundle.putString("openid", openId);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Carries no Bundle; the Handler sees only the code.
	 */
	public static void exitGame() {
		Message msg = new Message();
		msg.what = EXITGAME;
		mHandler.sendMessage(msg);
	}
	
	public static void localNotification(String args) {
		Message msg = new Message();
		msg.what = LOCALNOTIFICATION;
		Bundle bundle = new Bundle();
		bundle.putString("messages", args);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void appFlyerTrackEvent(String eventstr) {
		Message msg = new Message();
		msg.what = APPFLYERTRACKEVENT;
		Bundle bundle = new Bundle();
		bundle.putString("eventName", eventstr);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static String getDataPath(){
		return ActivityBase.getDataPath();
	}
	
	public static void partyTrackEvent(String eventName) {
		Message msg = new Message();
		msg.what = PAYTYTRACKEVENT;
		Bundle bundle = new Bundle();
		bundle.putString("eventName", eventName);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void sendAchievements(int achievementId) {
		Message msg = new Message();
		msg.what = SENDACHIEVEMENTS;
		Bundle bundle = new Bundle();
		bundle.putInt("id", achievementId);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void showAchievements() {
		Message msg = new Message();
		msg.what = SHOWACHIEVEMENTS;
		mHandler.sendMessage(msg);
	}
	
	//Device
	public static int getNetwork()
	{
		return ActivityBase.getAPNType();
	}
	
	public static void setPasteboard(String str) {
		Message msg = new Message();
		msg.what = SETPASTEBOARD;
		Bundle bundle = new Bundle();
		bundle.putString("strCont", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * sendMessage only queues the request, and the field is read straight away. The result is
	 * therefore whatever ActivityBase.pasteboard held before this request is handled, not the
	 * clipboard read it asks for.
	 */
	public static String getPasteboard() {
		Message msg = new Message();
		msg.what = GETPASTEBOARD;
		mHandler.sendMessage(msg);
		return ActivityBase.pasteboard;
	}
	
	public static void onQQ (String str)
	{
		Message msg = new Message();
		msg.what = ONQQ;
		Bundle bundle = new Bundle();
		bundle.putString("content", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void onWeChat (String str)
	{
		Message msg = new Message();
		msg.what = ONWECHAT;
		Bundle bundle = new Bundle();
		bundle.putString("content", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void onQQZone (String str)
	{
		Message msg = new Message();
		msg.what = ONQQZONE;
		Bundle bundle = new Bundle();
		bundle.putString("content", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void onFriendCircle (String str)
	{
		Message msg = new Message();
		msg.what = ONFRIENDCIRCLE;
		Bundle bundle = new Bundle();
		bundle.putString("content", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void installApp (String str) 
	{
		Message msg = new Message();
		msg.what = INSTALLAPP;
		Bundle bundle = new Bundle();
		bundle.putString("fileName", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void installApk (String str)
	{
		Message msg = new Message();
		msg.what = INSTALLAPK;
		Bundle bundle = new Bundle();
		bundle.putString("apkName", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public static void getKLPassword(){
		Message msg = new Message();
		msg.what = GETKLPASSWORD;
		mHandler.sendMessage(msg);
	}
	
	public static void setKLPassword(String str){
		Message msg = new Message();
		msg.what = SETKLPASSWORD;
		Bundle bundle = new Bundle();
		bundle.putString("password", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void fbShow(String serviceId, String roleId)
	{
		Message msg = new Message();
		msg.what = FBSHOW;
		Bundle bundle = new Bundle();
		bundle.putString("serviceId", serviceId);
		bundle.putString("roleId", roleId);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void initServerId(String str)
	{
		Message msg = new Message();
		msg.what = INITSERVERID;
		Bundle bundle = new Bundle();
		bundle.putString("serverId", str);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * These getters delegate to ActivityBase or Build and return synchronously, unlike the posting
	 * methods.
	 */
	public static String getAppVersion()
	{
		return ActivityBase.getAppVersion();
	}
	
	public static String getSDCardPath()
	{
		return ActivityBase.getSDCardPath();
	}
	public static String getSDCardZipPath (){
		return ActivityBase.getSDCardZipPath();		
	}
	
	/**
	 * Build.VERSION.SDK is the API level as a string; getSystemName returns the user-visible
	 * release string instead.
	 */
	public static String getSystemVersion()
	{
		return Build.VERSION.SDK;
	}
	
	public static String getSystemName()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getEquipmentType()
	{
		return Build.MODEL;
	}
	
	/**
	 * Returns the ActivityBase.FILENAME constant rather than asking the Context for its package
	 * name.
	 */
	public static String getPackageName()
	{
		return ActivityBase.FILENAME;
	}
	
	public static float getRomSpace()
	{
		return ActivityBase.getRomSpace();
	}
	
	public static String getTelecomOper()
	{
		return ActivityBase.getTelecomOper();
	}
	
	public static float getDensity()
	{
		return ActivityBase.DENSITY;
	}
	
	/**
	 * The following methods return fixed values: empty strings, the literal channel name, and 0
	 * for both install checks.
	 */
	public static String getGLVersion()
	{
		return "";
	}
	
	public static String getGLRender()
	{
		return "";
	}
	
	public static String getDeviceId()
	{
		return "";
	}
	
	public static String getLoginChannel() 
	{
		return "kimi";
	}
	
	public static int isPlatformInstalledQQ() 
	{
		return 0;
	}
	
	public static int isPlatformInstalledWX() 
	{
		return 0;
	}
	
	/**
	 *cpu主频
	 */
	public static String getCpuHardware()
	{
		try {
			// Despite the variable name, this sysfs file holds cpu0's current scaling frequency,
			// which the cpufreq interface gives in kHz.
			FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader reader = new BufferedReader(fr);
			String maxFreq = reader.readLine();
			reader.close();
			return maxFreq.trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the file is missing or reading fails.
		return "N/A";
	}
	
	/**
	 *内存信息
	 */
	public static String getMemory(){
		// Builds the whole of /proc/meminfo as one string. Each line is followed by "\n".
		String memoryNow = "";
		try {
	        FileReader fr = new FileReader("/proc/meminfo");
	        BufferedReader reader = new BufferedReader(fr, 8192);
	        // reads through to the end of the file, one line each
	        String line;
	        while((line = reader.readLine()) != null)
	        {
	        	memoryNow += line + "\n";
	        } 
	        reader.close();
	    } catch (IOException e) {
	    	
	    }
		return memoryNow;
	}
	
	
	/**
	 * Returns null for a null stream or any exception, such as an unknown algorithm or a read
	 * error; the stream is closed only on the success path.
	 */
	public static String getFileMD5(InputStream is) {
	
        
        if (is == null) {  
            return null;  
        }
        
        MessageDigest digest = null;
        byte buffer[] = new byte[1024];  
        int len;  
        
        try {  
            digest = MessageDigest.getInstance("MD5");
            // Feeds the digest in chunks of up to 1024 bytes, so the file is never held in memory
            // whole.
            while ((len = is.read(buffer, 0, 1024)) != -1) {  
                digest.update(buffer, 0, len);  
            }
            is.close();
        } catch (Exception e) {  
            e.printStackTrace();  
            return null;  
        }  

        // Signum 1 reads the 16-byte digest as a positive number. toString(16) prints lowercase
        // hex without leading zeros, so a digest whose first byte is 0x0f yields 31 characters
        // instead of 32.
        BigInteger bigInt = new BigInteger(1, digest.digest());  
        return bigInt.toString(16); 
    }
	
	public static String getAppMD5(){
		// sourceDir is the path of the installed APK; if it isn't a regular file, no digest is
		// taken.
		File apkFile = new File( Views.getContext().getApplicationInfo().sourceDir );
        if( !apkFile.isFile() ) {
        	return null;
        }
        InputStream is = null;
        try {
        	is = new FileInputStream( apkFile );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        // If opening failed, is stays null and getFileMD5 returns null.
        return getFileMD5( is );
	}
	
	public static String getDBMD5(){
		// Digests a bundled asset the same way; a failed open leaves is null, so the result is
		// null.
		InputStream is = null;
		try {
			is = Views.getContext().getResources().getAssets().open("test_con_p.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getFileMD5(is);
	}
	
	/**
	 *  第三方升级
	 */
	public static void updateByOther(String url){
		Message msg = new Message();
		msg.what = UPDATEBYOTHER;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void startLog(){
		
		// Must be cleared before the thread starts, or a previous endLog would make getLog stop
		// after its first pass.
		isOver = false;
		final String logPath = getSDCardPath() + "/log.txt";
		File f = new File(logPath);
		// Removes the previous session's log; getLog also truncates the file when it opens it.
		if(f.exists())
			f.delete();
		Thread thread =  new Thread(new Runnable(){
			@Override
			public void run() {
				getLog(logPath);
			}
		});
		thread.start();
	}
	
	public static void endLog(){
		// Set the stop flag first and stop logcat, so getLog leaves its loop.
		isOver = true;
		if(logProcess != null)
			logProcess.destroy();
		// The archive name is "log_" plus a 14-digit timestamp, so sessions at least a second
		// apart get distinct archives.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		String logPath = getSDCardPath() + "/log_" + simpleDateFormat.format(date) + ".zip";
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(logPath));
			// Base "<sdcard>/" plus source "log.txt" gives a single entry named "log.txt".
			zipFile(getSDCardPath() + "/", "log.txt", out);
			out.finish();
			out.close();
			// Only reached after the archive is finished and closed; any I/O error is printed, and
			// nothing is uploaded.
			PlatformManager.uploadLog(logPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	
	public static void sendTomb(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		// The archive lives under the app's private data directory, beside app_tomb and not in it,
		// named "tomb_" plus a 14-digit timestamp.
		String tombPath = "/data/data/" + Views.getContext().getPackageName() + "/tomb_" + simpleDateFormat.format(date) + ".zip";
		// Base for zipFile, so entry names start with "app_tomb" rather than the full data path.
		String tombRootPath = "/data/data/" + Views.getContext().getPackageName() + "/";
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tombPath));
			zipFile(tombRootPath, "app_tomb/", out);
			out.finish();
			out.close();
			PlatformManager.uploadLog(tombPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Runs on the thread from startLog. It first clears the log buffer with "logcat -c", then runs
	 * "logcat -v time" and copies its lines into outpath until that process's output ends.
	 * Destroying the process through endLog ends the stream. If logcat exits while isOver is still
	 * false, a new one starts after 100 ms and keeps appending to the same file.
	 */
	private static void getLog(String outpath) {
		FileOutputStream fw = null;
		try {
			fw = new FileOutputStream(outpath);
			List<String> list=new ArrayList<String>();
			list.add("logcat");
			list.add("-c");
			Runtime.getRuntime().exec(list.toArray(new String[list.size()]));
			while(!isOver)
			{
				
	            ArrayList<String> cmdList = new ArrayList<String>();  
	            cmdList.add("logcat");  
	            cmdList.add("-v");  
	            cmdList.add("time");  
	            Process proc = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
	            // Published so endLog can destroy the process that is running now, which unblocks
	            // readLine.
	            logProcess = proc;
	            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));  
	            String line = null;  

	            while ((line = reader.readLine()) != null) { 
	            	// Drops every line containing any of these four substrings; all other lines
	            	// are written with a trailing newline.
	            	if( line.indexOf("Service") != -1 || line.indexOf("Manager") != -1 
	            			|| line.indexOf("GameItem") != -1 || line.indexOf("beacon") != -1 ){
	            		continue;
	            	}
	            	fw.write( (line+"\n").getBytes() );  
	            }
	            Thread.sleep(100);
			}
		} catch (Exception e) {
				e.printStackTrace();
		}	
		if(fw!=null){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Adds basePath + srcPath to out, naming entries by srcPath only. For example, base "/sd/" and
	 * src "log.txt" read "/sd/log.txt" into entry "log.txt". Directories recurse through their
	 * children; a null out returns without writing.
	 */
	private static void zipFile(String basePath, String srcPath, ZipOutputStream out) throws FileNotFoundException, IOException {  
        if(out == null)     
            return;     
        File file = new File(basePath + srcPath); 
        if (file.isFile()) {     
            // Each file is copied in 4096-byte chunks between putNextEntry and closeEntry, which
            // must bracket the data of each entry.
            ZipEntry entry = new ZipEntry(srcPath);     
            FileInputStream inStream = new FileInputStream(file);     
            out.putNextEntry(entry);     
            int len;
            byte[] buffer = new byte[4096];
            while((len = inStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);     
            }     
            inStream.close();
            out.closeEntry();     
        } else {
            String fileList[] = file.list();     
            // Neither a file nor a directory: there is nothing to add.
            if (fileList == null)
                throw new FileNotFoundException(file.getPath());
            // An empty directory still gets an entry ending in the separator, so it appears in the
            // archive; non-empty ones are represented only by their children.
            if (fileList.length <= 0) {     
                ZipEntry entry = new ZipEntry(srcPath+File.separator);     
                out.putNextEntry(entry);     
                out.closeEntry();     
            } 
            for (int i = 0; i < fileList.length; i++) {     
                zipFile(basePath, srcPath + File.separator + fileList[i], out);     
            }     
        }     
    } 
	
	public static void asyncDownload(String url, String path) {
		Message msg = new Message();
		msg.what = ASYNCDOWNLOAD;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("fileName", path);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public static void cancelDownload() {
		Message msg = new Message();
		msg.what = CANCELDOWNLOAD;
		mHandler.sendMessage(msg);
	}
	
	public static void backGroundDownload() {
		Message msg = new Message();
		msg.what = BACKGOUNDDOWNLOAD;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Returns 1 on the first running package whose name contains any non-empty piece of the
	 * comma-separated list, else 0. Matching is by substring, so "abc" matches "com.abc.game".
	 * Empty pieces, as in "a,,b", are skipped, since an empty string is contained in every name.
	 */
	public static int checkCrack(String cracks) {
		String forbidenPKG [] = cracks.split(",");
		List<RunningAppInfo> appInfoList = queryAllRunningAppInfo();
		Iterator<RunningAppInfo> it = appInfoList.iterator();
		while(it.hasNext()){
			RunningAppInfo info = it.next();
			for (String pkg : forbidenPKG) {
				if(!pkg.equals("")){
					if(info.getPkgName().contains(pkg)){
						return 1;
					}
				}
			}
		}
		return 0;
	}
	
	public static List<RunningAppInfo> queryAllRunningAppInfo() {
		PackageManager pckMan = Views.getContext().getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
		// The list is sorted by display label, and the result keeps that order.
		List<ApplicationInfo> appInfos = pckMan.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		Collections.sort(appInfos, new ApplicationInfo.DisplayNameComparator(pckMan));
		ActivityManager activityManager = (ActivityManager) Views.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		
		// Maps each package name to a running process that lists it; if several processes list the
		// same package, the last one in the list wins.
		Map<String, ActivityManager.RunningAppProcessInfo> appProcessMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			String pkgNameList[] = appProcessInfo.pkgList;

			for (int i=0;i<pkgNameList.length;i++) {						
				appProcessMap.put(pkgNameList[i], appProcessInfo);
			}
		}

		List<RunningAppInfo> runningAppInfoList = new ArrayList<RunningAppInfo>();
		for (ApplicationInfo appInfo : appInfos) {

			// Keeps only installed apps with at least one running process.
			if(appProcessMap.containsKey(appInfo.packageName)){
				runningAppInfoList.add(getAppInfo(appInfo, appProcessMap.get( appInfo.packageName).pid, appProcessMap.get(appInfo.packageName).processName));
				Log.i("ApplicationInfo", appInfo.packageName);
			}
		}

		return runningAppInfoList;
	}
	
	/**
	 * The returned object carries only the package name; the pid and process name passed in are
	 * not stored.
	 */
	private static RunningAppInfo getAppInfo(ApplicationInfo app ,int pid,String processName) {

		RunningAppInfo appInfo = new RunningAppInfo();

		appInfo.setPkgName(app.packageName);

		return appInfo;
	}
	/**
	 * Overwrites the shared static, so the new level is seen by every later reader in the process.
	 */
	public static void setLowMemory (int level)
	{
		LOW_MEMORY = level;
	}
	
}
