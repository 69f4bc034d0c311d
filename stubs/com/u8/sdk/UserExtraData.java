package com.u8.sdk;

import lombok.Getter;
import lombok.Setter;

/** Stand-in for the U8 SDK's player data record, with the fields the game sets and the channel plug-in reads. */
@Setter
public class UserExtraData {
	@Getter private int dataType;
	private int moneyNum;
	private long roleCreateTime;
	private String roleID;
	@Getter private String roleName;
	@Getter private String roleLevel;
	private long roleLevelUpTime;
	private int serverID;
	@Getter private String serverName;
	@Getter private String partyName;
}
