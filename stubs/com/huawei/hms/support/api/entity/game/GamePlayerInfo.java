package com.huawei.hms.support.api.entity.game;

/** Stand-in for HMS's player info record. */
public class GamePlayerInfo {
	public String area;
	public String rank;
	public String role;
	public String sociaty;
}
