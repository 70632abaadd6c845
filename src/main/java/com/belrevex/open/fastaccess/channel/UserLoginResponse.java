package com.belrevex.open.fastaccess.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's account for a channel user: its uid and access token, with the channel's own
 * user id and nickname.
 */
public class UserLoginResponse {
	private final Long uid;
	private final String accessToken;
	private final String channel;
	private final String channelUid;
	private final String nickName;
	private final Map<String, Object> extendInfo = new HashMap<String, Object>();

	public UserLoginResponse(Long uid, String accessToken, String channel, String channelUid, String nickName) {
		this.uid = uid;
		this.accessToken = accessToken;
		this.channel = channel;
		this.channelUid = channelUid;
		this.nickName = nickName;
	}

	public Long getUid() {
		return uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getChannel() {
		return channel;
	}

	public String getChannelUid() {
		return channelUid;
	}

	public String getNickName() {
		return nickName;
	}

	/** Channel-specific extras; empty for channels that send none. */
	public Map<String, Object> getExtendInfo() {
		return extendInfo;
	}
}
