package com.huawei.hms.support.api.entity.game;

/** Stand-in for HMS's signed-in player. */
public class GameUserData {
	private final String playerId;
	private final String displayName;
	private final Integer isAuth;
	private final Integer playerLevel;

	public GameUserData(String playerId, String displayName, Integer isAuth, Integer playerLevel) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.isAuth = isAuth;
		this.playerLevel = playerLevel;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Integer getIsAuth() {
		return isAuth;
	}

	public Integer getPlayerLevel() {
		return playerLevel;
	}
}
