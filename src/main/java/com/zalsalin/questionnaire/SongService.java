/*
 * Plays looping audio from raw resources through one static MediaPlayer. Each start command
 * restarts the main track, and bound clients get the service from the binder and can switch to the
 * game track or pause. An incoming call stops the service, whose onDestroy stops and releases the
 * player the field holds.
 */
package com.zalsalin.questionnaire;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class SongService extends Service {
	private MyBinder mBinder = new MyBinder();
	/**
	 * Static and replaced by each start method; the error listeners and onDestroy act on whichever
	 * player it holds at that moment.
	 */
	private static MediaPlayer mp;

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("绑定songService");
		return mBinder;
	}

	@Override
	public void onCreate() {
		// The field is non-null from creation, before any track is chosen.
		mp = new MediaPlayer();
		// 通过系统服务来获取电话管理对象
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// 监听通话状态
		tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Stop comes before release; after release the player can no longer be used. A player the
		// error listener released is already gone.
		if (null != mp) {
			mp.stop();
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Every start command goes through startBgMusic, so the main track restarts each time the
		// service is started.
		startBgMusic();
		super.onStart(intent, startId);
	}

	/**
	 * 循环播放背景音乐
	 */
	public void startBgMusic() {
		// The old player is stopped and released only while it plays; a paused or idle one is
		// simply replaced.
		if (null != mp && mp.isPlaying()) {
			mp.stop();
			mp.release();
		}
		// MediaPlayer.create returns a player that is already prepared, so start can follow
		// without a prepare call.
		mp = MediaPlayer.create(this, R.raw.main);
		try {
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					try {
						mp.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// 播放结束后重新开始，循环播放
						mp.start();
					} catch (IllegalStateException e) {
						while (true) {
							e.printStackTrace();
						}
					}
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						// Handled: the released player is dropped, not restarted on completion.
						mp.release();
						SongService.mp = null;
						return true;
					} catch (Exception e) {
						while (true) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (IllegalStateException e) {
			while (true) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Switches to the second track: an existing player is paused if playing and released in every
	 * case, then a new one gets the same looping and error handling as startBgMusic.
	 */
	public void startGameMusic() {
		if (null != mp) {
			if (mp.isPlaying()) {
				mp.pause();
			}
			mp.release();
		}
		mp = MediaPlayer.create(this, R.raw.tc1);
		try {
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					try {
						mp.prepare();
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			});
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// 播放结束后重新开始，循环播放
						mp.start();
					} catch (IllegalStateException e) {
						while (true) {
							e.printStackTrace();
						}
					}
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						// Handled: the released player is dropped, not restarted on completion.
						mp.release();
						SongService.mp = null;
						return true;
					} catch (Exception e) {
						while (true) {
							e.printStackTrace();
						}

					}
				}
			});
		} catch (IllegalStateException e) {
			while (true) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 暂停音乐
	 */
	public void stopMusic() {
		// Pausing keeps the player in the field; the start methods do not resume it but build a
		// new one from the track's beginning.
		if (null != mp) {
			if (mp.isPlaying()) {
				mp.pause();
			}
		}
	}

	/**
	 * Only the ringing state acts; idle just logs and off-hook is ignored.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {// 电话状态发生改变
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
				System.out.println("空闲状态");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 接通状态
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 铃声响起时停止服务
				System.out.println("来电话时停止音乐");
				// Once no client is bound, stopping leads to onDestroy, which releases the player.
				stopSelf();
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Hands bound clients this running instance so they can call the music methods directly.
	 */
	public class MyBinder extends Binder {
		public SongService getService() {
			// 返回当前SongService
			return SongService.this;
		}
	}
}
