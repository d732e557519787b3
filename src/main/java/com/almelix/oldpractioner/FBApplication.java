/*
 * Sets up app-wide libraries when the process starts: the image loader cache, RongIM, the Baidu
 * map SDK and a one-shot Baidu location request, then Umeng online config. After that it copies
 * the bundled city database into the app's database folder. The location listener publishes the
 * detected city through the static AllStaticMessage.locCity, so readers of that field depend on
 * the first fix having arrived. getDeviceInfo is a separate static helper that builds a small JSON
 * identity string from any context.
 */
package com.almelix.oldpractioner;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.almelix.patient.R;
import com.almelix.tools.CopyFile;
import com.almelix.url.AllStaticMessage;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.io.File;

public class FBApplication extends Application {
	
    /**
     * Kept as a field so the listener can stop it after the first fix.
     */
    private LocationClient mLocClient;
    
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        RongIM.init(this);
		SDKInitializer.initialize(getApplicationContext());
		initBaiduLoc();
		MobclickAgent.updateOnlineConfig(this);
		
		copyDb();
    }
    
    private void copyDb(){
    	// getDatabasePath gives the location the app's own databases use, so the copied city.db
    	// can later be opened by name like any app database.
    	File file = getDatabasePath("city.db");
		CopyFile.copyFileFromResToPhone(file.getParent(), file.getName(), getResources().openRawResource(R.raw.city));
    }
    
    private void initBaiduLoc(){
    	mLocClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocClient.registerLocationListener(new MyLocationListener());
		mLocClient.setLocOption(option);
		mLocClient.start();
    }
    
    @SuppressLint("NewApi")
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY - 2 is 3, which keeps image threads below the normal priority of 5.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.diskCacheFileCount(300); // 可以缓存的文件数量
		// LIFO serves the most recently requested images first, which suits lists that are being
		// scrolled.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}
    
    /**
     * 获取设备的ID、IMEI码
     */
    public static String getDeviceInfo(Context context) {
		try{
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The MAC is written into the JSON before the fallbacks below, so it is recorded even
			// when device_id ends up holding the same value.
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// device_id falls back to the MAC when the telephony ID is empty, and then to
			// ANDROID_ID if the MAC is empty too.
			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}
			if( TextUtils.isEmpty(device_id) ){
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Any exception along the way, such as a missing system service, makes the method return
		// null.
		return null;
	}
    
    /**
	 * 获取当前定位监听
	 * 
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if( location != null ){
				// A null or empty city name stores 北京市 as the default.
				if (location.getCity() != null && !location.getCity().equals("")) {
					
					AllStaticMessage.locCity = location.getCity();
					
				}else{
					AllStaticMessage.locCity = "北京市";
				}
				// Stopping after the first non-null result makes this a single lookup per process
				// start; a null location leaves the client running.
				mLocClient.stop();
			}
        }
	}
}
