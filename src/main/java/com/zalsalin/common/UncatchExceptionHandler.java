/*
 * Records uncaught exceptions through ZalsalinClickAgent, then lets the previously installed
 * handler run. Nothing takes effect until init is called with any Context. init keeps that
 * Context's application context, which uncaughtException later passes to reportError.
 */
package com.zalsalin.common;

import android.content.Context;

import com.zalsalin.statistics.ZalsalinClickAgent;

/**
 * Singleton default handler for uncaught exceptions: it records the exception as an error log and
 * then hands it on to the handler that was the default before init.
 */
public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * The instance is created when the class loads, so getInstance always returns the same object
	 * without locking.
	 */
	private static UncatchExceptionHandler instance = new UncatchExceptionHandler();
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private Context context;
	
	private UncatchExceptionHandler() {
	}
	
	public static UncatchExceptionHandler getInstance() {
		return instance;
	}
	
	public void init(Context context) {
		this.context = context.getApplicationContext();
		// A repeated init keeps the handler saved the first time, so it never hands on to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ZalsalinClickAgent.reportError(context, ex);
		// The error row is written on its own thread: give it time before the process ends.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			AppLogger.e(e.getMessage());
		}
		// When no handler was installed before init, nothing further runs after the report.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
}
