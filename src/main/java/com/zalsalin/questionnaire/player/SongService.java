/*
 * Android service that plays looping background audio through one static MediaPlayer. onStart
 * plays the main track; bound clients reach the service through MyBinder and call startGameMusic
 * to switch tracks or stopMusic to pause. Each start method replaces the shared player, wiring
 * completion to restart playback and errors to release the player and null the field. A call-state
 * listener registered in onCreate stops the service when a call rings, and onDestroy then stops
 * and releases any player left.
 */
package com.zalsalin.questionnaire.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalsalin.questionnaire.R;

public class SongService extends Service {
	/**
	 * Static, so the anonymous listeners reach the current player as SongService.mp while their
	 * own mp parameter names the player that fired; it is null after an error released it.
	 */
	private static MediaPlayer mp;

	private MyBinder mBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("绑定songService");
		return mBinder;
	}

	@Override
	public void onCreate() {	
		mp = new MediaPlayer();
		// 获取系统电话服务
		TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		// 监听来电
		tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Runs when the service ends, including after a ringing call stops it. A player the error
		// listener released is already gone.
		if(mp != null) {
			mp.stop();
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		startBgMusic();
		super.onStart(intent, startId);
	}

	public void startBgMusic() {
		if(mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
		}
		mp = MediaPlayer.create(this, R.raw.main);
		try {
			mp.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						SongService.mp.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
			// Returning false marks the error as unhandled, so MediaPlayer goes on to call the
			// completion listener as well.
			mp.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
						SongService.mp = null;
					}catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pauses rather than stops, so the player keeps its position; does nothing when there is no
	 * player or it is not playing.
	 */
	public void stopMusic() {
		if(mp != null && mp.isPlaying())
		{		mp.pause();
		}
	}
	
	/**
	 * Unlike startBgMusic, this releases the old player whether or not it is playing, pausing it
	 * first if needed, before creating the tc1 player.
	 */
	public void startGameMusic() {
		if(mp != null) {
			if(mp.isPlaying()) {
				mp.pause();
			}
			mp.release();
		} 
		mp = MediaPlayer.create(this, R.raw.tc1);
		try {
			mp.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						SongService.mp.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
			mp.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
						SongService.mp = null;
					}catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public class MyBinder extends Binder {
		public SongService getService() {
			return SongService.this;
		}
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("空闲状态");
				break;
			// Ringing stops the whole service, which leads to onDestroy stopping and releasing the
			// player; idle and off-hook only log or do nothing.
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("来电话时停止音乐");
				SongService.this.stopSelf();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			default:
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
