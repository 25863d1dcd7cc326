package com.torbedor.cartoonreader.config;

import android.content.SharedPreferences;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.util.CommonUtil;

/**
 * 阅读bean 所有属性
 * 
 */
public class ReadConfig {
	/** 阅读设置存储类 */
	public SharedPreferences prefs;
	/** 亮度 */
	public float brightness;
	/** 夜间亮度 */
	public float neightBrightness;
	/** 夜间模式 */
	public boolean nightMode;
	//是否动漫提示
	public boolean cartoonNetAlert;
	/** 动漫阅读类型 */
	public int cartoonReadMode;
	/** 漫画阅读类型 */
	public int comicReadMode;
	/** 是否开启自动亮度 */
	public boolean autoBrightness;
	/**是否开启夜间自动亮度*/
	public boolean neightAutoBrightness;
	public boolean skipBackgroundDim;
	/** System window insets, stored by ActivityCartoon */
	public static int windowInsetRight;
	public static int windowInsetLeft;
	public static int windowInsetBottom;
	
	/**
	 * Each instance opens the "ReadSetting" preferences, the same file load() reads, so the
	 * setters write to where values are loaded from.
	 */
	public ReadConfig(){
		prefs = APP.getAppContext().getSharedPreferences("ReadSetting",
				APP.getPreferenceMode());
	}
	
	/** 从SharedPreferences 读取阅读需要的属性 如果不存在返回默认值 */
	public final static ReadConfig load() {
		// Defaults when a key is missing: brightness 0.5, night brightness 0.2, night mode off,
		// network alert on, both automatic brightness flags on, and both read modes 0 (unset).
		ReadConfig c = new ReadConfig();
		SharedPreferences prfs = APP.getAppContext().getSharedPreferences(
				"ReadSetting",
				APP.getPreferenceMode());
		c.brightness = prfs.getFloat("Brightness", 0.5f);
		c.neightBrightness = prfs.getFloat("NeightBrightness", 0.2f);
		c.nightMode = prfs.getBoolean("EnableNight", false);
		c.cartoonNetAlert = prfs.getBoolean("cartoon_net_alert", true);
		c.autoBrightness = prfs.getBoolean("AutoBrightness", true);
		c.neightAutoBrightness = prfs.getBoolean("NeightAutoBrightness", true);
		c.cartoonReadMode = prfs.getInt("CartoonReadMode", 0);
		c.comicReadMode = prfs.getInt("ComicReadMode", 0);
		return c;
	}


	/**
	 * Returns a new RenderConfig on each call; no value from this object goes into it.
	 */
	public RenderConfig buildRenderConfig() {
		return new RenderConfig();
	}

	/**
	 * 改变亮度
	 * 
	 * @param value
	 */
	public void changeBrightnessTo(float value) {
		brightness = value;
		CommonUtil.setSetting(prefs, "Brightness", brightness);
		// Setting a manual level always clears the automatic brightness flag and saves that too.
		enableAutoBrightness(false);
	}

	/**
	 * 改变夜间亮度
	 * 
	 * @param value
	 */
	public void changeNeightBrightnessTo(float value) {
		neightBrightness = value;
		CommonUtil.setSetting(prefs, "NeightBrightness", neightBrightness);
		// The same rule holds at night: a manual night level clears and saves the night automatic
		// flag.
		enableNeightAutoBrightness(false);
	}

	/**
	 * 改变夜间模式
	 * 
	 * @param enable
	 */
	public void changeNight(boolean enable) {
		nightMode = enable;
		CommonUtil.setSetting(prefs, "EnableNight", nightMode);
	}

	/**
	 * 是否开启自动亮度
	 * 
	 * @param enable
	 */
	public void enableAutoBrightness(boolean enable) {
		autoBrightness = enable;
		CommonUtil.setSetting(prefs, "AutoBrightness", autoBrightness);
	}
	//动漫是否进行网络提示
	public void enableCartoonNetworkAlert(boolean enable) {
		cartoonNetAlert = enable;
		CommonUtil.setSetting(prefs, "cartoon_net_alert", cartoonNetAlert);
	}
	
	/**
	 * 是否开启夜间自动亮度
	 * 
	 * @param enable
	 */
	public void enableNeightAutoBrightness(boolean enable) {
		neightAutoBrightness = enable;
		CommonUtil.setSetting(prefs, "NeightAutoBrightness", neightAutoBrightness);
	}
	
	/**
	 * 获取是否夜间模式
	 * @return
	 */
	public boolean isNightMode() {
		return nightMode;
	}
	
	/**
	 * 保存动漫阅读类型
	 * @param cartoonMode
	 */
	public void setCartoonReadMode(int cartoonMode) {
		cartoonReadMode = cartoonMode;
		CommonUtil.setSetting(prefs, "CartoonReadMode", cartoonReadMode);
	}
	/**
	 * 保存漫画阅读类型
	 * @param comicMode
	 */
	public void setComicReadMode(int comicMode) {
		comicReadMode = comicMode;
		CommonUtil.setSetting(prefs, "ComicReadMode", comicReadMode);
	}
}
