/*
 * Settings type with no state; ReadConfig.buildRenderConfig returns a new one.
 */
package com.torbedor.cartoonreader.config;

/**
 * Reader 阅读相关参数
 */
public class RenderConfig {

	public RenderConfig() {
	}
}
