/*
 * A checked exception that carries an integer error code next to its message. The code stays 5000
 * unless the error-code constructor is used, and getMessage returns the stored message text.
 */
package com.umeng.api.sns;

public class UMSNSException extends Exception{

	private static final long serialVersionUID = -8094300720860327354L;
	protected int _errorCode = 5000;
	private String _msg = "";
	public int getErrorCode()
	{
		return _errorCode;
	}
	
	public UMSNSException(int errcode,String message){
		super(message);
		_errorCode = errcode;
		_msg = message;
	}
	
	public UMSNSException(String message,Throwable cause){
		super(message,cause);
		_msg = message;
	}
	
	public UMSNSException(String message){
		super(message);
		_msg = message;
	}

	@Override
	public String getMessage()
	{
		return _msg;
	}
}
