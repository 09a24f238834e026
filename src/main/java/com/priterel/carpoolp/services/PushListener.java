package com.priterel.carpoolp.services;

/**
 * The callback carries only the err flag; no ID value is passed.
 */
public interface PushListener {
	/**
	 * 푸시 아이디 발급
	 */
	public void onGetid( boolean err );
}
