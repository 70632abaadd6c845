package com.belrevex.open.fastaccess.channel;

/**
 * The packaged channel config (assets/fastsdk_config.json): which channel this build is for, and
 * the classes and platform address that serve it.
 */
public class BuildPackageInfo {
	private String channelInterface;
	private String applicationImpl;
	private String platformUrl;
	private ChannelInfo channelInfo;

	/** Class name of the channel's ChannelInterface, built with this info. */
	public String getChannelInterface() {
		return channelInterface;
	}

	/** Class name of the channel's AbstractApplicationImpl. */
	public String getApplicationImpl() {
		return applicationImpl;
	}

	/** Base address of the FastSdk platform. */
	public String getPlatformUrl() {
		return platformUrl;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public static class ChannelInfo {
		private String channel;
		private Integer productId;
		/** The channel's own settings, as a JSON string. */
		private String extendInfo;

		public String getChannel() {
			return channel;
		}

		public Integer getProductId() {
			return productId;
		}

		public String getExtendInfo() {
			return extendInfo;
		}
	}
}
