package com.torbedor.cartoonreader.config;

/**
 * ReadSetting文件相关
 */

public class ReadConfigFacade {
	
	/**
	 * 改变屏幕亮度
	 * 
	 * @param between
	 *            设置亮度值
	 */
	public void brightnessTo(float between) {
		// Setting a brightness value through ReadConfig also switches automatic brightness off and
		// saves that flag.
		ReadConfigHolder.getInstance().getReadConfig()
				.changeBrightnessTo(between);
	}

	/**
	 * 是否启动自动亮度
	 * 
	 * @param auto
	 *            true 启动，false 不启动
	 */
	public void enableAutoBrightness(boolean auto) {
		ReadConfigHolder.getInstance().getReadConfig().enableAutoBrightness(
				auto);
	}

	/**
	 * 是否启动夜间自动亮度
	 * @param auto
	 *            true 启动，false 不启动
	 */
	public void enableNeightAutoBrightness(boolean auto) {
		ReadConfigHolder.getInstance().getReadConfig()
				.enableNeightAutoBrightness(auto);
	}
	
	/**
	 * 是否启动夜间模式
	 * @param enable
	 *            true 启动，false 不启动
	 */
	public void enableNightMode(boolean enable) {
		ReadConfigHolder.getInstance().getReadConfig().changeNight(enable);
	}

	/**
	 * 改变夜间屏幕亮度
	 * 
	 * @param between
	 *            设置夜间亮度值
	 */
	public void neightBrightnessTo(float between) {
		// As with day brightness, a night value is saved and night automatic brightness is
		// switched off.
		ReadConfigHolder.getInstance().getReadConfig().changeNeightBrightnessTo(
				between);
	}
}
