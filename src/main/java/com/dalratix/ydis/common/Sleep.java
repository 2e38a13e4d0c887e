/*
 * Waits the given milliseconds; an interrupt ends the wait early and sets the thread's interrupt
 * flag again.
 */
package com.dalratix.ydis.common;

/**
 * 割り込みを無視する待機
 */
public class Sleep {

	public void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
