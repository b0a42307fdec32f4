package com.bramevan.android;

public final class VersionPublish {

	/**
	 * <ol>
	 * 定义 可用版本发布模式
	 * <li>0 DEV</li>
	 * <li>1 DEBUG</li>
	 * <li>2 RELEASE</li>
	 * </ol>
	 */
	public static enum PublishMode {
		DEV, DEBUG, RELEASE
	}

	/** @see PublishMode 版本发布状态，常量标记 <font color="red">release版本请修改此处为RELEASE</font> */
	public static final PublishMode PUBLISH_MODE = PublishMode.RELEASE;
}
