/*
 * Holds one log record, made of a tag, an error number, a class name, a method name and a message.
 * The fields are set only in the constructor and read only through the getters, and none are
 * checked, so any of them may be null.
 */
package com.app.log;

/**
 * 一条日志信息: tag, 错误编号, 类名, 方法名, 日志内容 (LogServiceManager 格式化为 [tag][no][class/method][msg]).
 */
public class LogInfor {
	private String tag;
	private String errorNumber;
	private String className;
	private String methodName;
	private String msgInfo;

	public LogInfor(String tag, String errorNumber, String className, String methodName, String msgInfo) {
		this.tag = tag;
		this.errorNumber = errorNumber;
		this.className = className;
		this.methodName = methodName;
		this.msgInfo = msgInfo;
	}

	public String getTag() {
		return tag;
	}

	public String getErrorNumber() {
		return errorNumber;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMsgInfo() {
		return msgInfo;
	}
}
