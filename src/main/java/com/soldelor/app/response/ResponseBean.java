/*
 * Common base for server answers, holding code and message as strings. isOK passes the success
 * test to NetErrorCode, so every subclass shares one rule.
 */
package com.soldelor.app.response;

import com.soldelor.app.global.NetErrorCode;

import java.io.Serializable;

/**
 * 服务器应答的基类: {"code":"200","message":...}
 */
public class ResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** 业务成功 (code 为 "200") */
	public boolean isOK() {
		return NetErrorCode.isSuccessBusiness(code);
	}

	@Override
	public String toString() {
		return "ResponseBean [code=" + code + ", message=" + message + "]";
	}
}
