/*
 * Runs work on one background thread and hands each result to a second handler. startAsync packs a
 * ThreadObject and its parameter into a two-element list. The background handler calls
 * doInBackground, puts the result in place of the parameter, and forwards the same list to
 * mainThreadHandler, which calls doInMainThread. Tasks run one at a time, in posting order.
 */
package com.zalmevex.mapview.util.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class ThreadUtil {

	/**
	 * This Handler is bound to the looper of the thread that initializes the class, and
	 * doInMainThread runs on that thread.
	 */
	private static Handler mainThreadHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			ArrayList<Object> objs = (ArrayList<Object>)msg.obj;
			ThreadObject to = (ThreadObject)objs.get(0);
			to.doInMainThread(objs.get(1));
			return true;
		}
	});
	private static volatile Handler threadHandler;
	static {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				threadHandler = new Handler(new Handler.Callback() {
					
					@Override
					public boolean handleMessage(Message msg) {
						ArrayList<Object> objs = (ArrayList<Object>)msg.obj;
						ThreadObject to = (ThreadObject)objs.get(0);
						Object obj = to.doInBackground(objs.get(1));
						objs.set(1, obj);
						mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(0, objs));
						return true;
					}
				});
				Looper.loop();		
			}
		});		
		t.start();
	}
	
	
	public static interface ThreadObject {
		public Object doInBackground(Object param);
		public void doInMainThread(Object param);
	}
	
	
	
	public static void startAsync(ThreadObject to, Object param) {
		waitThreadHandler();
		ArrayList<Object> objs = new ArrayList<Object>();
		objs.add(to);
		objs.add(param);
		threadHandler.sendMessage(threadHandler.obtainMessage(0, objs));
	}
	
	/**
	 * Polls every 10ms until the background thread has published its handler.
	 */
	private static void waitThreadHandler() {
		while (threadHandler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
