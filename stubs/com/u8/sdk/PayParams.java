package com.u8.sdk;

import lombok.Getter;
import lombok.Setter;

/** Stand-in for the U8 SDK's payment request, with the fields the game sets and the channel plug-in reads. */
@Setter
public class PayParams {
	@Getter private String orderID;
	@Getter private int price;
	private String productId;
	@Getter private String productName;
	@Getter private String productDesc;
	private int buyNum;
	private int coinNum;
	private String extension;
	private String roleId;
	private int roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;
	private String vip;
	private String payNotifyUrl;
}
