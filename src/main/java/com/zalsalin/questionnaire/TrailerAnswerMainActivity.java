/*
 * Runs a timed video quiz round. Each question and its four shuffled answers come from
 * UMDBHandler, and the question's video plays into a SurfaceView. A background thread counts down
 * the answer time, but only after the video has finished. A correct tap records the question id in
 * the application's shared StringBuilder and loads the next question. A wrong tap, or the
 * countdown reaching zero, opens TrailerAchievementActivity with the number of right answers and
 * finishes. The UI thread, the countdown thread and the MediaPlayer callbacks share the volatile
 * answerTime and countingDown, and the Handler carries worker-thread updates back to the UI
 * thread.
 */
package com.zalsalin.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.Answer;
import com.zalsalin.questionnaire.bean.Question;
import com.zalsalin.questionnaire.utils.CommonUtils;
import com.zalsalin.questionnaire.utils.data.UMDBHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class TrailerAnswerMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		MediaPlayer.OnBufferingUpdateListener, View.OnClickListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {
	
	private ListView listView;
	
	private ImageButton bofang;

	private ProgressBar timeBar;

	private TextView timeTextView;

	private ImageView ren_face;

	private List<Answer> answers;

	UMDBHandler umdbHandler;

	/**
	 * One row background per answer position 0 to 3, so it needs at least as many entries as
	 * MyAdapter.getCount returns.
	 */
	private int[] answer_bg = new int[] { R.drawable.btn_answer_a, R.drawable.btn_answer_b,
			R.drawable.btn_answer_c, R.drawable.btn_answer_d };

	private MediaPlayer mMediaPlayer;

	private MyAdapter adapter;

	/**
	 * Seconds left to answer. Only the countdown thread decrements it, so it is volatile;
	 * nextQuestion resets it to 16 because the thread decrements before posting, and the first
	 * tick then shows 15.
	 */
	private volatile int answerTime = 15;

	private String question;

	private Question data;

	private Timer timer;

	/**
	 * Correct answers so far, passed to the results screen as the "right" extra.
	 */
	private int mright = 0;

	public static final int PROGRESS_CHANGED = 100;

	/**
	 * True only between video completion and an answer, a timeout or the pause screen; while it is
	 * false the countdown thread idles.
	 */
	private volatile boolean countingDown = false;

	private LinearLayout linearLayout;
	private ProgressBar bar;
	private Button quan_ping;
	private int width;
	private int height;
	/**
	 * Set to 1 while the video is fullscreen, so onKeyDown knows to return to the inline layout
	 * instead of leaving.
	 */
	private int down = 0;
	/**
	 * onError sets this to 2 so the onCompletion that follows skips starting the countdown, then
	 * resets it to 0.
	 */
	private int error = 0;
	/**
	 * Playback position in milliseconds, saved when the surface is destroyed or the back button is
	 * pressed, and handed to start() to resume.
	 */
	private int playPosition = 0;
	/**
	 * True while no player has been built for the current question, so the play button must call
	 * start() rather than resume an existing player.
	 */
	private boolean isPause = true;
	private int pauseButton = 0;
	private boolean audioKai = false;
	private int mCurrentState = 0;
	private static final int STATE_PLAYING = 3;
	private RelativeLayout parentLayout;
	private EduApplication app;
	private int left;
	private int top;
	/**
	 * Set to 1 once the current video has completed; the back button then skips releasing the
	 * player, which onCompletion already released.
	 */
	private int progressPause = 0;
	private int playButton = 0;
	/**
	 * Records that the countdown was running when the pause screen opened, so onResume can restart
	 * it.
	 */
	private boolean timePause = false;
	private ImageView notime;
	private RelativeLayout.LayoutParams layoutParams;
	private SurfaceView surfaceViewall;
	private ImageView questionNumberView;
	private int questionCount = 1;
	private int startPause = 0;
	/**
	 * Digit drawables indexed by digit value 0 to 9, filled in onCreate before the first setNum
	 * call.
	 */
	private int[] numView;
	
	private AudioManager mAudioManager;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Codes: 1 is a countdown tick, 2 is time up, 3 resets the face, 6 shows the video surface
	 * again, and PROGRESS_CHANGED is a volume key.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Five seconds or fewer switches the face; a tick of 0 then overrides it with
				// another face.
				if (msg.arg1 <= 5) {
					ren_face.setBackgroundResource(R.drawable.ren5);
				}
				if (msg.arg1 == 0) {
					ren_face.setBackgroundResource(R.drawable.ren4);
					// When time runs out the video area is swapped for the notime image, but only
					// if it is still showing.
					if (surfaceViewall.getVisibility() == View.VISIBLE) {
						surfaceViewall.setVisibility(View.GONE);
						notime.setVisibility(View.VISIBLE);
						notime.setBackgroundResource(R.drawable.notime);
					}
				}
				timeBar.setProgress(msg.arg1);
				timeTextView.setText(msg.arg1 + "");
				break;
			case 2:
				// A screen already closed by an answer opens no second results screen.
				if (isFinishing()) break;
				countingDown = false;
				Intent intent = new Intent(TrailerAnswerMainActivity.this, TrailerAchievementActivity.class);
				intent.putExtra("right", mright);
				startActivity(intent);
				finish();
				break;
			case 3:
				ren_face.setBackgroundResource(R.drawable.ren1);
				break;

			case 6:
				// Making the surface visible again lets surfaceCreated fire for the next
				// question's video.
				surfaceViewall.setVisibility(View.VISIBLE);
				surfaceViewall.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				surfaceViewall.getHolder().setFixedSize(176, 144);
				surfaceViewall.getHolder().setKeepScreenOn(true);
				surfaceViewall.getHolder().addCallback(
						new SurfaceCallback());
				break;
			case PROGRESS_CHANGED:
				// This case only fetches the AudioManager lazily; it changes no volume itself.
				if (mAudioManager == null) {
		    		mAudioManager =(AudioManager) TrailerAnswerMainActivity.this.getSystemService(Context.AUDIO_SERVICE);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * An empty exclusion string asks for any question. With no video URL the screen shows a toast
	 * and closes, and the countdown thread then stops at its next isFinishing check. A
	 * ParseException is only printed, which leaves data unassigned.
	 */
	private void initData() {
		umdbHandler = new UMDBHandler(this);
		try {
			data = umdbHandler.getTrailerQuestion("");
			if (!CommonUtils.isNotNull(data.getUrl())) {
				CommonUtils.showShortToast(this, R.string.trailer_no_data);
				finish();
			} else {
				
				question = data.getQuestion();// 取出问题

				answers = data.getAnswers();

				Collections.shuffle(answers);// 取出答案并打乱答案
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// The original size and margins of the surface read below are what onCompletion and
		// onKeyDown restore after fullscreen.
		linearLayout = (LinearLayout) findViewById(R.id.no_all);// 无视频显示的页面
		listView = (ListView) findViewById(R.id.all_answer);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		timeBar = (ProgressBar) findViewById(R.id.answerTimer);
		timeBar.setProgress(15);// 初始时间值
		timeBar.setMax(15);// 最大时间
		timeTextView = (TextView) findViewById(R.id.time_textView);
		timeTextView.setText("15");
		ren_face = (ImageView) findViewById(R.id.ren_face);// 表情
		notime = (ImageView) findViewById(R.id.notime);//无视频显示表情
		questionNumberView = (ImageView) findViewById(R.id.num_ti);//题数
		quan_ping = (Button) findViewById(R.id.quan_ping);//全屏播放按钮
		bofang = (ImageButton) findViewById(R.id.item_playbutton);//无视频界面的播放按钮
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		bofang.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.fm_progressBar);//带数字的圈圈动画
		quan_ping.setOnClickListener(this);
		surfaceViewall = (SurfaceView) findViewById(R.id.surfaceViewall);// 显示视频
		width = surfaceViewall.getLayoutParams().width;
		height = surfaceViewall.getLayoutParams().height;
		// The cast assumes the surface sits inside a RelativeLayout; left and top keep its
		// original margins.
		layoutParams = (RelativeLayout.LayoutParams) surfaceViewall.getLayoutParams();
		left = layoutParams.leftMargin;
		top = layoutParams.topMargin;
		
		if (mAudioManager == null) {
			mAudioManager =(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		}
		
		
		// The callback added here saves the position when the surface is destroyed and resumes
		// playback when it is created again.
		surfaceViewall.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceViewall.getHolder().setFixedSize(176, 144);
		surfaceViewall.getHolder().setKeepScreenOn(true);
		surfaceViewall.getHolder().addCallback(
				new SurfaceCallback());
		
	}

	/**
	 * Countdown worker. It only ticks while countingDown is true, which onCompletion sets once the
	 * video has played through. Each second it decrements answerTime and posts what=1 with the
	 * remaining seconds, unless countingDown was cleared during that second. At 0 it waits 500 ms
	 * and posts what=2, which ends the round and clears countingDown. It idles in 100 ms naps while
	 * countingDown is false and stops once the activity is finishing.
	 */
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			// The loop ends at its next check after finish(): within about 100 ms when idle, or
			// about a second while counting.
			while (!isFinishing()) {
				if (countingDown) {

					try {
						Thread.sleep(1000);
						if (!countingDown) continue;
						Message msg = handler.obtainMessage();
						msg.what = 1;
						answerTime--;
						msg.arg1 = answerTime;
						handler.sendMessage(msg);
						if (answerTime == 0) {
							Message msg2 = new Message();
							msg2.what = 2;
							Thread.sleep(500);
							handler.sendMessage(msg2);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	});

	/**
	 * The id of the question just answered is appended with a trailing comma, and that comma is
	 * trimmed off before the list is passed as the exclusion list. For example, after ids 4 and 9
	 * the query gets "4,9". If the result has no URL, the history is cleared and any question may
	 * come back.
	 */
	private void nextQuestion() {
		updateRenFace();
		app.getBuilder().append(data.getId() + ",");

		try {
			String s = app.getBuilder().toString();
			// lastIndexOf always finds a comma because one was appended just above.
			data = umdbHandler.getTrailerQuestion(s.substring(0, s.lastIndexOf(",")));
			if(!CommonUtils.isNotNull(data.getUrl())){
				StringBuilder builder = app.getBuilder();
				builder.delete(0, builder.length());
				data = umdbHandler.getTrailerQuestion("");
				questionCount++;
				progressPause = 0;
				question = data.getQuestion(); // 取出问题

				answers = data.getAnswers();
				listView.clearAnimation();
				LayoutAnimationController controller = AnimationUtils
						.loadLayoutAnimation(this, R.anim.layout_bottom_to_top_slide);// 播放动画
				listView.setLayoutAnimation(controller);
				listView.startLayoutAnimation();

				adapter.notifyDataSetChanged();
				timeBar.setProgress(16);// 初始时间值
				timeBar.setMax(16);// 最大时间
				timeTextView.setText("15");
				// Reset to 16 for the same reason as at initialisation: the first decrement makes
				// the display read 15.
				answerTime = 16;
				setNum(questionNumberView, questionCount);
				if (bar.getVisibility() == View.VISIBLE) {
					bar.setVisibility(View.GONE);
				}
				// The play button reappears, and the surface is shown again after 500 ms through
				// message 6. With isPause true and playPosition 0, the next play starts a fresh
				// player from the beginning.
				bofang.setVisibility(View.VISIBLE);
				updateSurfaceView();
				isPause = true;
				playPosition = 0;
			}else{
				questionCount++;
				if(questionCount==1){
					questionCount = 2;
				}
				progressPause = 0;
				question = data.getQuestion(); // 取出问题

				answers = data.getAnswers();

				Collections.shuffle(answers);
				listView.clearAnimation();
				LayoutAnimationController controller = AnimationUtils
						.loadLayoutAnimation(this, R.anim.layout_bottom_to_top_slide);// 播放动画
				listView.setLayoutAnimation(controller);
				listView.startLayoutAnimation();

				adapter.notifyDataSetChanged();
				timeBar.setProgress(16);// 初始时间值
				timeBar.setMax(16);// 最大时间
				timeTextView.setText("15");
				answerTime = 16;
				setNum(questionNumberView, questionCount);
				if (bar.getVisibility() == View.VISIBLE) {
					bar.setVisibility(View.GONE);
				}
				bofang.setVisibility(View.VISIBLE);
				updateSurfaceView();
				isPause = true;
				playPosition = 0;
			}
			// At question 90 the shared history is emptied, so later questions may repeat earlier
			// ones.
			if (questionCount == 90) {//答到第90题时，清空已出题记录
				StringBuilder builder = app.getBuilder();
				builder.delete(0, builder.length());
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Always reports four rows, so answers must hold at least four entries. getView inflates a new
	 * row each time without reusing convertView.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return answers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.answer_item, null);
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.answer_bg);
			TextView tv = (TextView) convertView.findViewById(R.id.answer);
			ll.setBackgroundResource(answer_bg[position]);
			tv.setText(answers.get(position).getOptions());
			return convertView;
		}

	}

	/**
	 * initView has to run before initData, because initData may finish() and nextQuestion uses the
	 * adapter. numView is filled before setNum reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trailer_medness_answer_main);
		app = (EduApplication) getApplication();
		initView();
		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		initData();
		thread.start();
		
		numView = new int[11];
		numView[0] = R.drawable.num0;
		numView[1] = R.drawable.num1;
		numView[2] = R.drawable.num2;
		numView[3] = R.drawable.num3;
		numView[4] = R.drawable.num4;
		numView[5] = R.drawable.num5;
		numView[6] = R.drawable.num6;
		numView[7] = R.drawable.num7;
		numView[8] = R.drawable.num8;
		numView[9] = R.drawable.num9;
		
		setNum(questionNumberView, questionCount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// An answer whose flag equals "1" is correct. Taps are accepted at any time, even before
		// the video has played.
		if (answers.get(position).getAnswer().equals("1")) {
			// 1.显示正确表情 2.判断还有没有没有题
			surfaceViewall.setVisibility(View.GONE);
			notime.setVisibility(View.VISIBLE);
			notime.setBackgroundResource(R.drawable.hdzq);
			ren_face.setBackgroundResource(R.drawable.ren2);
			countingDown = false;
			mright++;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			// onCompletion made the fullscreen button unclickable; it is restored here for the
			// next question.
			quan_ping.setClickable(true);
			nextQuestion();

		} else {
			surfaceViewall.setVisibility(View.GONE);
			notime.setVisibility(View.VISIBLE);
			notime.setBackgroundResource(R.drawable.hdcw);
			ren_face.setBackgroundResource(R.drawable.ren3);
			countingDown = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			// A wrong answer ends the round the same way as a timeout, carrying the current right
			// count.
			Intent intent = new Intent(TrailerAnswerMainActivity.this,
					TrailerAchievementActivity.class);
			intent.putExtra("right", mright);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Builds a new player every call. Playback starts in PreparedListener once prepareAsync
	 * finishes, seeking to position if it is positive.
	 */
	private void start(int position) {
		// Exceptions from building or preparing the player are only printed, and the loading bar
		// stays visible.
		try {
			mMediaPlayer = null;
			mMediaPlayer = new MediaPlayer();
		
			// 重置多媒体
			mMediaPlayer.reset();
			// 设置显示视频显示在SurfaceView上
			mMediaPlayer.setDisplay(surfaceViewall.getHolder());

			mMediaPlayer.setOnCompletionListener(this);

			mMediaPlayer.setOnErrorListener(this);

			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setOnPreparedListener(new PreparedListener(position));
		
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
			// 设置需要播放的视频
			mMediaPlayer.setDataSource(data.getUrl());
			// 异步准备，准备完成后开始播放
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries the resume position into onPrepared. It is cleared after one seek, so a later
	 * prepare of the same listener starts from 0.
	 */
	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		private int pos;

		public PreparedListener(int pos) {
			this.pos = pos;
		}

		public void onPrepared(MediaPlayer mp) {
			// 1.1隐藏加载条 1.2播放并跳到上次的位置
			bar.setVisibility(View.GONE);
			mMediaPlayer.start();
			if (this.pos > 0) {
				// The seek follows start(), so a resumed video continues from the saved
				// millisecond position.
				TrailerAnswerMainActivity.this.mMediaPlayer.seekTo(this.pos);
				this.pos = 0;
			}
			mCurrentState = STATE_PLAYING;
		}
	}

	/**
	 * surfaceChanged is left empty; resizing is done through setFixedSize calls elsewhere.
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		
		public void surfaceChanged(SurfaceHolder holder,
				int format, int width, int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// Background music is stopped once, and audioKai remembers to restart it on back,
			// completion or leaving.
			if (app.isOpenBgSong()) {
				audioKai = true;
				stopService(new Intent(TrailerAnswerMainActivity.this,
						SongService.class));
				app.setBgSong(false);
			}
			// Only a saved position resumes playback automatically; at 0 the player waits for the
			// play button.
			if (playPosition > 0) {
				start(playPosition);
				playPosition = 0;
			}
		}

		/**
		 * The surface is destroyed when it is hidden or the activity goes to the background. The
		 * position is saved first, so surfaceCreated can resume from it.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mMediaPlayer != null) {
				playPosition = mMediaPlayer.getCurrentPosition();
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_playbutton:
			if (isPause) {
				start(playPosition);
				isPause = false;
			} else {
				mMediaPlayer.start();
			}
			playButton = 1;
			bofang.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
			// Reads the duration right after start(), which only queues preparation, so the value
			// is logged before the player is prepared.
			Log.i("postion", mMediaPlayer.getDuration() + "");
			
			break;
		case R.id.quan_ping:
			try {
				mMediaPlayer.pause();
				linearLayout.setVisibility(View.GONE);// 全屏播放时，隐藏其他控件
				// Width and height are swapped because the orientation turns landscape next; a
				// 720x1280 portrait display gives a 1280x720 surface.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWindowManager()
						.getDefaultDisplay().getHeight(), getWindowManager()
						.getDefaultDisplay().getWidth());
				surfaceViewall.setLayoutParams(params);

				surfaceViewall.getHolder().setFixedSize(
						surfaceViewall.getLayoutParams().width,
						surfaceViewall.getLayoutParams().height);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置成横屏
				mMediaPlayer.setDisplay(surfaceViewall.getHolder());
				mMediaPlayer.start();
				// down set to 1 makes the next non-volume key press return to the inline layout.
				down = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.back_btn:
			// pauseButton and startPause are consumed by onResume when the pause screen returns.
			pauseButton = 1;
			startPause = 1;
			// The player is released only if the video has not yet completed, and the position is
			// kept for resuming.
			if(progressPause!=1){
				if (mMediaPlayer != null) {
					playPosition = mMediaPlayer.getCurrentPosition();
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
			if (audioKai) {
				startService(new Intent(this, SongService.class));
				app.setBgSong(true);
				audioKai = false;
			}
			// The countdown is suspended while the pause screen is up and restarted in onResume
			// through timePause.
			if (countingDown) {
				timePause = true;
				countingDown = false;
			} 
			Intent intent = new Intent(this,
					TrailerPauseActivity.class);
			intent.putExtra("trailer", "trailer");
			intent.putExtra("prevue", "prevue");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Because onError returns false, MediaPlayer calls onCompletion after an error; this
		// branch keeps a failed video from starting the countdown.
		if (error == 2) {
			countingDown = false;
			error = 0;
		} else {
			// A completed video starts the answer countdown, disables fullscreen, and restores the
			// portrait layout from the saved size and margins.
			countingDown = true;
			down = 0;
			progressPause = 1;
			quan_ping.setClickable(false);
			if (audioKai) {
				startService(new Intent(this, SongService.class));
				app.setBgSong(true);
				audioKai = false;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			linearLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.leftMargin = left;
			params.topMargin = top;
			surfaceViewall.setLayoutParams(params);
			surfaceViewall.getHolder().setFixedSize(176, 144);
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what,
			int extra) {
		// Returning false hands the error on to onCompletion, which checks this flag.
		error = 2;
		Log.d("tttt", "onError");
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys keep their default handling; the message only ensures the AudioManager is
		// fetched.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			handler.sendEmptyMessage(PROGRESS_CHANGED);
			return super.onKeyDown(keyCode, event);
		} else if (down == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mMediaPlayer.pause();
			linearLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.leftMargin = left;
			params.topMargin = top;
			surfaceViewall.setLayoutParams(params);
			surfaceViewall.getHolder().setFixedSize(176, 144);
			mMediaPlayer.setDisplay(surfaceViewall.getHolder());
			mMediaPlayer.start();
			down = 0;
			return false;
		} else {
			// Outside fullscreen a key press leaves the screen: the player is released, music is
			// restarted if it was stopped here, and the activity finishes.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (audioKai) {
				startService(new Intent(this, SongService.class));
				app.setBgSong(true);
				audioKai = false;
			}
			down = 2;
			finish();
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acts only after returning from the pause screen, and only if play had been pressed for
		// this screen.
		if (pauseButton == 1) {
			if (playButton != 0) {
				bar.setVisibility(View.VISIBLE);
				pauseButton = 0;
				if (progressPause == 1) {
					bar.setVisibility(View.GONE);
					progressPause = 0;
				}
				if (startPause == 1) {
					bar.setVisibility(View.GONE);
					startPause = 0;
				}
				// Resumes a countdown that the back button suspended.
				if (timePause) {
					countingDown = true;
					timePause = false;
				}
			}

		}
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Draws each digit side by side into one bitmap sized from the first digit's width. For 47,
	 * numView[4] is drawn at x 0 and numView[7] at x width, in a bitmap 2*width wide. Above 100,
	 * 123 splits into 1, 23/10=2 and 3.
	 */
	public void setNum(ImageView view, int num) {
		if (num <= 9) {
			view.setImageResource(numView[num]);
		} else if (num < 100) {
			int shiNum = num / 10;
			int geNum = num % 10;
			Bitmap bitmap1 = getBitmapByRes(numView[shiNum]);
			int width = bitmap1.getWidth();
			
			Bitmap last = Bitmap.createBitmap(width * 2, bitmap1.getHeight(), Bitmap.Config.ARGB_4444);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Canvas canvas = new Canvas(last);
			canvas.drawBitmap(bitmap1, 0, 0, paint);
			Bitmap bitmap2 = getBitmapByRes(numView[geNum]);
			canvas.drawBitmap(bitmap2, width, 0, paint);
			view.setImageBitmap(last);
			
		} else if (num > 100) {
			int baiNum = num / 100;
			int shiNum = num % 100 / 10;
			int geNum = num % 10;
			
			Bitmap bitmap1 = getBitmapByRes(numView[baiNum]);
			int width = bitmap1.getWidth();
			
			Bitmap last = Bitmap.createBitmap(width * 3, bitmap1.getHeight(), Bitmap.Config.ARGB_4444);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Canvas canvas = new Canvas(last);
			canvas.drawBitmap(bitmap1, 0, 0, paint);
			Bitmap bitmap2 = getBitmapByRes(numView[shiNum]);
			canvas.drawBitmap(bitmap2, width, 0, paint);
			Bitmap bitmap3 = getBitmapByRes(numView[geNum]);
			canvas.drawBitmap(bitmap3, width * 2, 0, paint);
			view.setImageBitmap(last);
			
		}

	}
	
	public Bitmap getBitmapByRes(int id) {
		return BitmapFactory.decodeResource(this.getResources(), id);
	}
	
	/**
	 * After a 500 ms delay, message 3 resets the face, so the correct-answer face shows briefly
	 * first.
	 */
	private void updateRenFace() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * After a 500 ms delay, message 6 shows the hidden surface again on the UI thread for the next
	 * question.
	 */
	private void updateSurfaceView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 6;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

}
