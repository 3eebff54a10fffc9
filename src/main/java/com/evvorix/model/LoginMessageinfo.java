/*
 * Holds the login outcome that is handed to the game. Fields start as null and are filled through
 * setters; the tests expect result to be success or fail, and msg to be back after the back key.
 */
package com.evvorix.model;

/**
 * 登录结果，以what=1发给游戏的EVVORIX.handler
 */
public class LoginMessageinfo {
	private String result;
	private String msg;
	private String uid;
	private String time;
	private String gametoken;
	private String sessid;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGametoken() {
		return gametoken;
	}

	public void setGametoken(String gametoken) {
		this.gametoken = gametoken;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}
}
