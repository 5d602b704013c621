/*
 * A nullable value plus an unknown flag; the two setters keep at most one of them set.
 */
package com.obderen.clientapi;

/**
 * One property of the user data: a value, none, or marked unknown.
 */
public class UserDataProp<T> {

	private T value;
	private boolean unknown;

	/**
	 * Passing null clears both, which leaves isValidValue false.
	 */
	public void setValue(T value) {
		this.value = value;
		this.unknown = false;
	}

	/**
	 * Marks the value unknown, so that it is sent as "unknown".
	 */
	public void setUnknownValue() {
		this.value = null;
		this.unknown = true;
	}

	public T getValue() {
		return value;
	}

	/**
	 * @return true when a value is set or it is marked unknown
	 */
	public boolean isValidValue() {
		return value != null || unknown;
	}

	public boolean isUnknownValue() {
		return unknown;
	}
}
