/*
 * Runs one timed round of 25 quiz questions for a subject and then opens MovieEndActivity with the
 * score. Each question is picked at random from the list that UMDBHandler.getSubjectQuestion
 * returns, with the ids already shown passed back through the app-wide StringBuilder so that they
 * are excluded. A Timer task counts answerTime down once a second, and the Handler applies every
 * screen change on the UI thread. A tap locks canAnswer, records a right or wrong answer and, 800
 * ms later, message 5 unlocks it and advances. On create the activity also binds SongService, and
 * it switches back to background music on destroy.
 */
package com.zalsalin.questionnaire;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.Answer;
import com.zalsalin.questionnaire.bean.Question;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.data.UMDBHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 动态问答答题界面
 * 
 */
public class TiBaoAnswerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	MyAdapter adapter;
	private TextView questions;
	// 当前题目
	List<Answer> answers;
	String question;
	List<Question> data;
	Button pause;
	TextView title;

	int cate;
	String subid;
	ImageView dydr;
	/**
	 * Indexed by list row 0 to 3, which matches the four rows MyAdapter always reports.
	 */
	int[] answer_bg = { R.drawable.btn_answer_a, R.drawable.btn_answer_b,
			R.drawable.btn_answer_c, R.drawable.btn_answer_d };
	ImageView answer_right;
	private boolean isBindFlag;
	UMDBHandler umdbHandler;
	String id;
	// 当前答题
	int position = 1;
	// 当前答题时间
	int answerTime = 15;
	ProgressBar timeBar;
	TextView timeTextView;
	Timer timer;
	MyTask myTask;
	// 答对几题
	int mright = 0;
	// 答错几题
	int error = 0;
	/**
	 * False from a tap until message 5 arrives, which stops double taps and keeps a timeout from
	 * counting a question already answered.
	 */
	boolean canAnswer = true;
	String mTitle;

	Button ren_face;
	ImageView notime;
	ImageView answer_error;
	TextView tiTextView;

	boolean flag;
	int sub;
	int randomPos;

	/**
	 * These and flag come from the starting intent and are passed unchanged to the end screen.
	 */
	int nowIntegeral;
	int hightIntegeral;

	/**
	 * Message codes: 1 is a countdown tick with the seconds left in arg1, 2 is a timeout, 3 resets
	 * the face, 5 advances after a tap, and 9 and 10 hide the right and wrong overlays.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 答题时间倒计时
				if (msg.arg1 <= 5) {
					// Any tick of 5 or less swaps the face image, and a tick of 0 also shows the
					// no-time image.
					ren_face.setBackgroundResource(R.drawable.ren5);
				}
				if (msg.arg1 == 0) {
					ren_face.setBackgroundResource(R.drawable.ren4);
					notime.setVisibility(View.VISIBLE);
				}
				timeBar.setProgress(msg.arg1);
				timeTextView.setText(msg.arg1 + "");
				break;
			case 2:
				notime.setVisibility(View.GONE);
				// A timeout counts as a wrong answer, unless the question was answered or has
				// been replaced by the next one.
				if (!canAnswer || answerTime > 0)
					break;
				error++;
				nextquestion();
				break;
			case 3:
				ren_face.setBackgroundResource(R.drawable.ren1);
				break;
			case 4:
				finish();
				break;
			// Sent 800 ms after a tap; answering is reopened before the next question is loaded.
			case 5:
				canAnswer = true;
				nextquestion();
				break;
			case 9:
				answer_right.setVisibility(View.GONE);
				break;
			case 10:
				answer_error.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * The first question is chosen with an empty exclusion string; later ones come from
	 * nextquestion. Its id is appended with a trailing comma, in the same form nextquestion uses.
	 * A ParseException closes the activity.
	 */
	private void initData() {
		umdbHandler = new UMDBHandler(TiBaoAnswerActivity.this);
		try {
			data = umdbHandler.getSubjectQuestion(subid, "");
			randomPos = getRandom(data.size());
			question = data.get(randomPos).getQuestion();
			if (app.getBuilder() == null) {
				app.setBuilder(new StringBuilder());
			}
			app.getBuilder().append(data.get(randomPos).getId() + ",");
			questions.setText(question);
			answers = data.get(randomPos).getAnswers();
			// Shuffling reorders the answer list in place, so the row order changes each time;
			// correctness is read from each Answer, not from its row.
			Collections.shuffle(answers);
		} catch (ParseException e1) {
			e1.printStackTrace();
			finish();
		}
	}

	/**
	 * Must run before initData, which writes into the question TextView found here.
	 */
	private void initView() {
		// 加载每种答案
		listView = (ListView) findViewById(R.id.all_answer);
		// 设置问题
		questions = (TextView) findViewById(R.id.question);
		pause = (Button) findViewById(R.id.btn_pause);
		pause.setOnClickListener(TiBaoAnswerActivity.this);

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(TiBaoAnswerActivity.this);
		// 设置答题时间 进度
		timeBar = (ProgressBar) findViewById(R.id.answerTimer);
		timeTextView = (TextView) findViewById(R.id.time_textView);
		ren_face = (Button) findViewById(R.id.ren_face);
		notime = (ImageView) findViewById(R.id.notime);
		tiTextView = (TextView) findViewById(R.id.ti_text);
		dydr = (ImageView) findViewById(R.id.dydr);
		title = (TextView) findViewById(R.id.tibao_title);
		dydr.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(mTitle);
		answer_right = (ImageView) findViewById(R.id.answer_right);
		answer_error = (ImageView) findViewById(R.id.answer_error);
	}

	/**
	 * position counts the question on screen. initData shows question 1, and each call here raises
	 * the count. A call made while position is 25 therefore ends the round instead of loading a
	 * 26th question.
	 */
	private void nextquestion() {
		MyLog.i("position_", position + "");
		if (position == 25) {
			Intent intent = new Intent(TiBaoAnswerActivity.this,
					MovieEndActivity.class);
			intent.putExtra("subid", subid);
			intent.putExtra("id", id);
			intent.putExtra("subName", mTitle);
			intent.putExtra("right", mright);
			intent.putExtra("flag", flag);
			intent.putExtra("NowIntegeral", nowIntegeral);
			intent.putExtra("HightIntegeral", hightIntegeral);
			startActivity(intent);
			TiBaoAnswerActivity.this.finish();
		} else {
			updataRenFace();

			// Asks again for the subject's questions, excluding every id recorded so far; on
			// ParseException the previous data list is used.
			try {
				data = umdbHandler.getSubjectQuestion(subid,
						app.getBuilder().toString());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			position++;
			randomPos = getRandom(data.size());
			// 记录已出过的题目，避免重复
			app.getBuilder().append(data.get(randomPos).getId() + ",");
			MyLog.i("ramdow", randomPos + "***" + data.size());
			question = data.get(randomPos).getQuestion();

			answers = data.get(randomPos).getAnswers();
			Collections.shuffle(answers);
			MyLog.i(
					"asd",
					data.get(randomPos).getAnswers().size() + "---"
							+ data.get(randomPos).getId() + "---"
							+ data.get(randomPos).getQuestion());
			questions.setText(question);
			
			// Replays the bottom-to-top slide on the answer rows, and notifyDataSetChanged redraws
			// them with the new answers.
			listView.clearAnimation();
			LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(
					this, R.anim.layout_bottom_to_top_slide);
			listView.setLayoutAnimation(lac);
			listView.startLayoutAnimation();
			adapter.notifyDataSetChanged();

			// Resetting answerTime to 15 also makes a pending timeout message (case 2) ignore this
			// question, because that case only acts while answerTime is 0 or less.
			timeBar.setProgress(15);
			timeTextView.setText("15");
			answerTime = 15;
			tiTextView.setText(position + " / 25");
		}
	}

	/**
	 * Sleeps 500 ms on a worker thread and then sends message 3, so the face set for the last
	 * answer stays visible briefly before it resets.
	 */
	private void updataRenFace() {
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
	 * Returns a value from 0 to max minus 1; Random.nextInt throws if max is 0 or less.
	 */
	public int getRandom(int max) {

		Random random = new Random();
		return random.nextInt(max);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opening the pause screen stops this activity; onStop cancels the tick task and onRestart
		// schedules a new one.
		case R.id.btn_pause:
			Intent intent=new Intent(TiBaoAnswerActivity.this,TrailerPauseActivity.class);
			intent.putExtra("trailer", "trailer");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the ids left over from an earlier round so that they are not excluded from this
		// one.
		if (app.getBuilder().length() > 0) {
			app.getBuilder().delete(0, app.getBuilder().length());
		}
		setContentView(R.layout.tibaowenda);
		subid = getIntent().getStringExtra("subid");
		mTitle = getIntent().getStringExtra("subName");
		id = getIntent().getStringExtra("id");
		flag = getIntent().getBooleanExtra("flag", false);

		nowIntegeral = getIntent().getIntExtra("NowIntegeral", 0);
		hightIntegeral = getIntent().getIntExtra("HightIntegeral", 0);

		initView();
		initData();

		timer = new Timer();
		myTask = new MyTask();
		// The first tick comes after one second, and later ticks follow one second after each run
		// ends.
		timer.schedule(myTask, 1000, 1000);// 开始答题 开始时间
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Game music starts only when background song playback is switched on.
				songService = ((SongService.MyBinder) service).getService();
				isBindFlag = true;
				if (app.isOpenBgSong()) {
					songService.startGameMusic();

				}

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		// 绑定关联
		Intent intent = new Intent();
		intent.setClass(this, SongService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops all countdown ticks, then clears the shared id list for the next round.
		timer.cancel();
		if (app.getBuilder().length() > 0) {
			app.getBuilder().delete(0, app.getBuilder().length());
		}
		if (songService != null && isBindFlag) {
			// When background song is on, the service switches back to background music before
			// unbinding, and startService keeps it running after the unbind.
			if (app.isOpenBgSong()) songService.startBgMusic();
			unbindService(mServiceConnection);
			isBindFlag = false;
		}
		if (app.isOpenBgSong())
			startService(new Intent(this, SongService.class));

	}

	/**
	 * Here position is the tapped row (0 to 3), which hides the question counter field of the same
	 * name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (canAnswer) {// 防止连击
			canAnswer = false;
			// An answer is correct when its answer value equals the string "1".
			if (answers.get(position).getAnswer().equals("1")) {// 回答正确

				if (app.isOpenAnJian()) {
					pool.play(sound_right, 1, 1, 0, 0, 1);
				}
				mright++;
				ren_face.setBackgroundResource(R.drawable.ren2);
				answer_right.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							handler.sendMessage(handler
									.obtainMessage(9));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {

				if (app.isOpenAnJian()) {
					pool.play(sound_error, 1, 1, 0, 0, 1);
				}
				answer_error.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							handler.sendMessage(handler
									.obtainMessage(10));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();

				error++;
				ren_face.setBackgroundResource(R.drawable.ren3);
			}

			// Runs for both right and wrong answers and sends message 5 after 800 ms, which
			// reopens answering and advances.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what = 5;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Always reports four rows, so answers must hold at least four items.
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
			// Inflates a new row on every call and ignores convertView.
			View v = mInflater.inflate(R.layout.answer_item, null);
			LinearLayout bg = (LinearLayout) v
					.findViewById(R.id.answer_bg);
			TextView options = (TextView) v.findViewById(R.id.answer);
			bg.setBackgroundResource(answer_bg[position]);
			options.setText(answers.get(position).getOptions());
			return v;
		}
	}

	class MyTask extends TimerTask {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			// answerTime is shared with nextquestion, which sets it back to 15. From 15, ticks
			// show 14 down to 0, and 500 ms after the zero tick a question still unanswered is
			// counted as timed out.
			msg.arg1 = --answerTime;
			handler.sendMessage(msg);
			// The 500 ms sleep runs on the timer thread, and schedule waits a fixed delay after
			// each run ends, so the next tick comes about 1.5 seconds after the zero tick.
			if (answerTime == 0) {
				Message msg1 = new Message();
				msg1.what = 2;
				try {
					Thread.sleep(500);
					handler.sendMessage(msg1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(this, TrailerPauseActivity.class));
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A cancelled TimerTask cannot be scheduled again, so a new one is made; answerTime keeps
		// the value it had when the activity stopped.
		myTask = new MyTask();
		timer.schedule(myTask, 1000, 1000);

		MyLog.i("answer", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels only the task; the Timer stays alive for onRestart.
		myTask.cancel();
		MyLog.i("answer", "onStop");
	}
}
