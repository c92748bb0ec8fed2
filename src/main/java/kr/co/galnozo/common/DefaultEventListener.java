/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package kr.co.galnozo.common;

public interface DefaultEventListener <T> {
	void onEvent(T value);
}
