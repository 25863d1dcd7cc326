/*
 * Lazily creates a single shared holder; the first getReadConfig call loads ReadConfig from
 * preferences, and later calls return that same object.
 */
package com.torbedor.cartoonreader.config;

/**
 * 阅读配置信息控制类保存阅读相关参数和配置
 */
public class ReadConfigHolder {
	
	private ReadConfig readConfig;
	private static ReadConfigHolder instance;

	/**
	 * 加载阅读配置信息
	 */
	private void loadReadConfig() {
		readConfig = ReadConfig.load();
	}

	public static ReadConfigHolder getInstance() {
		if (instance == null) {
			instance = new ReadConfigHolder();
			return instance;
		}
		return instance;
	}
	
	public ReadConfig getReadConfig() {
		if(readConfig==null) {
			loadReadConfig();
		}
		return readConfig;
	}
}
