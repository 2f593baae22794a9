/*
 * Runs a timed quiz in which one wrong answer or one timeout ends the run. initData picks a random
 * question from umdbHandler, shuffles its answers and shows them as four rows through MyAdapter.
 * Each shown question id is appended to the app-wide StringBuilder, which nextquestion passes back
 * to getQuestion. MyTask counts answerTime down once a second from a Timer thread and posts
 * messages to handler, which updates the views on the main thread. A tap locks answering through
 * canAnswer, and 800 ms later handler case 5 unlocks it and calls nextquestion, which either opens
 * WenDaEndActivity with the right count or loads the next question and resets the clock to 15.
 */
package com.zalsalin.questionnaire;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.zalsalin.questionnaire.bean.Answer;
import com.zalsalin.questionnaire.bean.Question;
import com.zalsalin.questionnaire.utils.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WenDaActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Button pause;
	MyAdapter adapter;
	private ListView listView;
	Timer timer;
	MyTask myTask;
	List<Question> data;
	List<Answer> answers;
	String question;
	int randomPos;
	private TextView questions;
	ProgressBar timeBar;
	TextView timeTextView;
	Button ren_face;
	ImageView notime;
	TextView fenshu;
	ImageView answer_right;
	ImageView answer_error;
	TextView tiTextView;
	private boolean isBindFlag;
	/**
	 * Row backgrounds indexed by row position, so the array needs at least as many entries as
	 * MyAdapter.getCount returns (4).
	 */
	int[] answer_bg = { R.drawable.btn_answer_a, R.drawable.btn_answer_b,
			R.drawable.btn_answer_c, R.drawable.btn_answer_d };

	/**
	 * 1-based number of the current question shown in tiTextView; only nextquestion increments it.
	 */
	int position = 1;
	/**
	 * Seconds left on the current question; MyTask decrements it on the timer thread and
	 * nextquestion resets it to 15.
	 */
	int answerTime = 15;
	int mright = 0;
	/**
	 * Any value above zero makes nextquestion end the run instead of loading a question.
	 */
	int error = 0;
	int sub;
	int cate;
	/**
	 * True while the current question accepts a tap; the first tap clears it and handler case 5
	 * sets it again just before advancing.
	 */
	boolean canAnswer = true;
	/**
	 * Closes the quiz when an "onplaycompleted" broadcast arrives; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
			MyLog.i("abc", "AnswerActivity.this.finish();");
		}
	};

	private void initData() {
		try {

			data = umdbHandler.getQuestion(0, 1, "");
			if (data == null) {
				Toast.makeText(getApplicationContext(), "目前没有该题库", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// data must be non-empty here, because getRandom hands its size to Random.nextInt,
				// which throws on zero.
				randomPos = getRandom(data.size());
				question = data.get(randomPos).getQuestion();
				// 记录已出现的问题
				if (app.getBuilder() == null) {
					app.setBuilder(new StringBuilder());
				}
				app.getBuilder().append(data.get(randomPos).getId() + ",");
				questions.setText(question);
				answers = data.get(randomPos).getAnswers();
				// Shuffles the list in place; MyAdapter reads this same list, so the row tapped in
				// onItemClick maps to the shuffled order shown.
				Collections.shuffle(answers);
				MyLog.i("abc",
						data.get(randomPos).getId() + "***" + question);
			}
		} catch (ParseException e) {
			
			e.printStackTrace();
			finish();
		}
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.all_answer);
		questions = (TextView) findViewById(R.id.question);
		pause = (Button) findViewById(R.id.btn_pause);
		pause.setOnClickListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		timeBar = (ProgressBar) findViewById(R.id.answerTimer);
		timeTextView = (TextView) findViewById(R.id.time_textView);
		ren_face = (Button) findViewById(R.id.ren_face);
		notime = (ImageView) findViewById(R.id.notime);
		fenshu = (TextView) findViewById(R.id.fenshu);
		tiTextView = (TextView) findViewById(R.id.ti_text);
		answer_right = (ImageView) findViewById(R.id.answer_right);
		answer_error = (ImageView) findViewById(R.id.answer_error);
		tiTextView.setText(position + "");
	}

	/**
	 * Runs on the main thread and takes messages from the timer and helper threads: 1 tick, 2
	 * timeout, 3 reset face, 4 finish, 5 advance, 9 and 10 hide the result images.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// With 5 down to 1 seconds left only ren5 is set; at 0 both checks pass, so ren4
				// replaces ren5 and the no-time image appears.
				if (msg.arg1 <= 5) {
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
				// A timeout counts as an error, so nextquestion ends the run; not once the question
				// is answered or has been replaced by the next one.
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
			}
		};
	};

	private void nextquestion() {
		MyLog.i("error", error + "---");
		if (error > 0) {
			Intent intent = new Intent(WenDaActivity.this,
					WenDaEndActivity.class);
			intent.putExtra("rightNum", mright);
			startActivity(intent);
			finish();
		} else {
			try {
				// Passes the recorded id string to the query, then records the newly picked id.
				data = umdbHandler.getQuestion(0, 1, app.getBuilder()
						.toString());
				randomPos = getRandom(data.size());
				
				app.getBuilder().append(data.get(randomPos).getId() + ",");
				
				// Once 90 ids are recorded the builder is cut down to its last character:
				// "3,7,…,42," becomes ",".
				if (app.getBuilder().toString().split(",").length == 90) {
					
					app.getBuilder().delete(0, app.getBuilder().length() - 1);
					
				}
			} catch (ParseException e) {
				// On failure data and randomPos keep their old values, so the steps below show the
				// previous question again.
				e.printStackTrace();
			}

			updataRenFace();
			position++;

			MyLog.i("ramdow", randomPos + "***" + data.size());
			question = data.get(randomPos).getQuestion();
			answers = data.get(randomPos).getAnswers();
			Collections.shuffle(answers);
			questions.setText(question);
			listView.clearAnimation();
			LayoutAnimationController controller = AnimationUtils
					.loadLayoutAnimation(this,
							R.anim.layout_bottom_to_top_slide);
			listView.setLayoutAnimation(controller);
			listView.startLayoutAnimation();

			// Makes the list call getView again so the rows show the new shuffled answers.
			adapter.notifyDataSetChanged();
			// Resets bar, label and counter together; the next MyTask tick then shows 14.
			timeBar.setProgress(15);
			timeTextView.setText("15");
			answerTime = 15;
			tiTextView.setText(position + "");

		}
	}

	/**
	 * After 500 ms posts code 3, which puts the face back to ren1 after the ren2 or ren5 set
	 * during the previous question.
	 */
	private void updataRenFace() {

		new Thread(new Runnable() {

			public void run() {

				Message ms = handler.obtainMessage();
				ms.what = 3;
				try {

					Thread.sleep(500);

				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				handler.sendMessage(ms);

			}
		}).start();
	}

	/**
	 * Returns a value from 0 to count - 1; count must be positive.
	 */
	public int getRandom(int count) {

		return new Random().nextInt(count);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_pause:
			Intent pauseintent = new Intent(WenDaActivity.this,
					TrailerPauseActivity.class);
			pauseintent.putExtra("trailer", "trailer");
			startActivity(pauseintent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenda);
		// 初始化
		if(app.getBuilder().length() > 0){
			
			app.getBuilder().delete(0, app.getBuilder().length());
		}

		// initView must run first because initData writes into the questions view it finds.
		initView();
		initData();
		timer = new Timer();
		myTask = new MyTask();
		// First tick after one second, then one every second.
		timer.schedule(myTask, 1000, 1000);

		registerReceiver(receiver, new IntentFilter("onplaycompleted"));

		// When binding completes, switches the service to game music if background music is on,
		// and sets isBindFlag.
		mServiceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				songService = ((SongService.MyBinder) service).getService();
				isBindFlag = true;
				if (app.isOpenBgSong()) {

					songService.startGameMusic();
				}
			}
		};

		Intent intent2 = new Intent();
		intent2.setClass(WenDaActivity.this, SongService.class);
		bindService(intent2, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		unregisterReceiver(receiver);
		
		// Switches back to background music only if the binding completed; unbinds either way.
		if (songService != null && isBindFlag) {
			if (app.isOpenBgSong()) songService.startBgMusic();
			unbindService(mServiceConnection);
			isBindFlag = false;
		} else {
			unbindService(mServiceConnection);
		}
		// Starts SongService as a started service so it keeps running after the unbind above.
		if (app.isOpenBgSong()) {
			startService(new Intent(this, SongService.class));
		}
		
		if(app.getBuilder().length() > 0){
			
			app.getBuilder().delete(0, app.getBuilder().length());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
			long id) {

		// The first tap claims the question; later taps return here until handler case 5 sets
		// canAnswer again.
		if (canAnswer) {

			canAnswer = false;

		} else {
			return;
		}

		// The option whose answer field is "1" is the correct one.
		if (answers.get(position).getAnswer().equals("1")) {
			if(app.isOpenAnJian()){
				
				pool.play(sound_right, 1, 1, 0, 0, 1);
			}
			mright++;
			ren_face.setBackgroundResource(R.drawable.ren2);
			answer_right.setVisibility(View.VISIBLE);
			// Hides the tick image one second later through handler code 9.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
						handler.sendMessage(handler.obtainMessage(9));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			if(app.isOpenAnJian()){
				
				pool.play(sound_error, 1, 1, 0, 0, 1);
			}
			// A wrong answer goes straight to the end screen with the right count so far.
			Intent intent = new Intent(WenDaActivity.this,
					WenDaEndActivity.class);
			intent.putExtra("rightNum", mright);
			startActivity(intent);
			finish();
		}

		// After 800 ms posts code 5, which re-enables tapping and calls nextquestion.
		new Thread(new Runnable() {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(WenDaActivity.this,
					TrailerPauseActivity.class);
			startActivity(intent);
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
		// A cancelled TimerTask cannot be scheduled again, so a fresh MyTask is put on the same
		// Timer, which is still live because onStop cancels only the task.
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
		myTask.cancel();
		MyLog.i("answer", "onStop");
	}

	/**
	 * Runs on the Timer thread and only posts messages, leaving all view changes to handler.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.arg1 = --answerTime;
			handler.sendMessage(msg);
			// At zero it sleeps 500 ms on the timer thread before sending code 2; Timer runs its
			// tasks one at a time, so the next tick waits too.
			if (answerTime == 0) {
				final Message msg1 = new Message();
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

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always four rows, so each question needs at least four answers; getView indexes both
			// answers and answer_bg by row.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row instead of reusing convertView.
			View view = mInflater.inflate(R.layout.answer_item, null);
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.answer_bg);
			TextView answerText = (TextView) view.findViewById(R.id.answer);
			linearLayout.setBackgroundResource(answer_bg[position]);
			MyLog.i("question", answers.get(position).getQuestionsId() + "---" + answers.get(position).getId());
			answerText.setText(answers.get(position).getOptions());

			return view;
		}

	}

}
