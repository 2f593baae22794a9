/*
 * Runs one quiz round of five questions for a category and subject, with a 15-second countdown on
 * each question, and scores picked answers, prop use and timeouts. At the end it stores a Result
 * in the shared application object and shows a summary dialog. The Timer task and the short
 * sleeper threads do not touch views; each sends a numbered Message to the handler, which updates
 * the screen and moves the round on the main thread. The IDs of questions already asked build up
 * as comma-separated text in app.getBuilder(), which every query passes to getFilteredQuestions.
 * The fields canAnswer, answerTime, position and the score counters are shared by the click
 * handlers, the timer and nextquestion.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.zalsalin.questionnaire.bean.Prop;
import com.zalsalin.questionnaire.bean.Question;
import com.zalsalin.questionnaire.bean.Result;
import com.zalsalin.questionnaire.utils.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AnswerActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Category read from the "cate" extra; it is passed to every question query and to
	 * ResultActivity.
	 */
	int cate;
	int sub;
	/**
	 * Read from the "step" extra; only the value 10 makes the summary dialog's button open
	 * ResultActivity instead of just closing this screen.
	 */
	int step;
	private ListView listView;
	private TextView questions;
	Button ren_face;
	TextView fenshu;
	Button title_btn;
	ImageView daoju_img1,daoju_img2,daoju_img3;
	ImageView notime;
	TextView daoju_text1, daoju_text2, daoju_text3;
	ImageView answer_right, answer_error;
	ImageView dj_paopao1,dj_paopao2,dj_paopao3;
	MyAdapter adapter;
	TextView timeTextView;
	TextView tiTextView;
	List<Question> data;
	List<Answer> answers;
	List<Prop> props;
	String subject;
	String question;
	int randomPos;
	ProgressBar timeBar;
	Button pause;
	/**
	 * Backgrounds for the four answer rows, by row index 0 to 3, which is why the adapter always
	 * shows exactly four rows.
	 */
	int[] answer_bg = { R.drawable.btn_answer_a, R.drawable.btn_answer_b,
			R.drawable.btn_answer_c, R.drawable.btn_answer_d };

	/**
	 * Number (1 to 5) of the question on screen. nextquestion sets it to 6 once the summary is
	 * shown, so later calls there do nothing.
	 */
	int position = 1;
	Timer timer;
	MyTask myTask;
	/**
	 * Seconds left on the current question. MyTask lowers it once per second and nextquestion
	 * resets it to 15.
	 */
	int answerTime = 15;
	/**
	 * Correct answers this round, including uses of prop 1; each is worth 2 points in the final
	 * score.
	 */
	int mright = 0;
	int error = 0;
	public static final String ONPLAYCOMPLETED = "onplaycompleted";
	/**
	 * False from the moment a question is answered until message 5 loads the next one, so a second
	 * tap or a late timeout is ignored.
	 */
	boolean canAnswer = true;
	/**
	 * Lets prop 2 be used only once per question; nextquestion sets it back to true.
	 */
	boolean isClickdaoju_img2 = true;
	private boolean isjiafen;
	/**
	 * Extra points from props this round: 5 for each use of prop 3 and 1 for each correct answer
	 * while prop 2 was active.
	 */
	int daoju_fenshu = 0;

	/**
	 * Closes this screen when an ONPLAYCOMPLETED broadcast arrives; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			MyLog.i("abc", "AnswerActivity.this.finish();");
		}

	};

	/**
	 * Every delayed or background event arrives here on the main thread, as message codes 1 to 10
	 * (4 is not used).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 更新剩余时间
				// arg1 is the seconds left from MyTask; at 5 or less the face changes, and at 0
				// the out-of-time image appears too.
				if (msg.arg1 <= 5) {
					ren_face.setBackgroundResource(R.drawable.ren5);
				}
				if (msg.arg1 == 0) {
					ren_face.setBackgroundResource(R.drawable.ren4);
					notime.setVisibility(ImageView.VISIBLE);
				}
				timeBar.setProgress(msg.arg1);
				timeTextView.setText("" + msg.arg1);
				break;
			case 2:// 超时，算答错
				notime.setVisibility(ImageView.GONE);
				// Not once the question is answered or has been replaced by the next one.
				if (!canAnswer || answerTime > 0)
					break;
				error++;
				nextquestion();
				break;
			case 3:
				ren_face.setBackgroundResource(R.drawable.ren1);
				break;
			case 5:
				canAnswer = true;
				nextquestion();
				break;
			case 6:
				dj_paopao1.setVisibility(ImageView.GONE);
				break;
			case 7:
				dj_paopao2.setVisibility(ImageView.GONE);
				break;
			case 8:
				dj_paopao3.setVisibility(ImageView.GONE);
				break;
			case 9:
				answer_right.setVisibility(ImageView.GONE);
				break;
			case 10:
				answer_error.setVisibility(ImageView.GONE);
				break;
			}
		}
	};
	/**
	 * Loads the pool for the first question and picks one at random. A null result closes the
	 * screen. A ParseException retries with category 1, subject 1 and a null filter.
	 */
	private void initData() {
		try {
			// The builder holds earlier IDs as "id," text, so a length over 1 means at least one
			// question was already asked in this session.
			if (app.getBuilder().length() > 1) {
				data = umdbHandler.getFilteredQuestions(cate, sub, app
						.getBuilder().toString());
			} else {
				data = umdbHandler.getFilteredQuestions(cate, sub, "");
			}
			if (data == null) {
				Toast.makeText(getApplicationContext(), "目前没有该题库", Toast.LENGTH_LONG)
						.show();
				finish();
				return;
			}
		} catch (ParseException e) {
			try {
				data = umdbHandler.getFilteredQuestions(1, 1, null);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		// The chosen question's ID is appended at once, so nextquestion's queries pass it along
		// with the earlier IDs.
		randomPos = getRandom(data.size());
		question = data.get(randomPos).getQuestion();
		app.getBuilder().append(data.get(randomPos).getId() + ",");

		questions.setText(question);
		answers = data.get(randomPos).getAnswers();
		// Shuffling changes the order of the four options, so the correct one (getAnswer() equal
		// to "1") can be in any row.
		Collections.shuffle(answers);
		MyLog.i("abc", data.size() + "***" + question);
	}

	// 初始化view
	private void initView() {
		// The adapter is attached before initData fills answers. MyAdapter reads answers in
		// getView.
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
		title_btn = (Button) findViewById(R.id.title_btn);
		answer_right = (ImageView) findViewById(R.id.answer_right);
		answer_error = (ImageView) findViewById(R.id.answer_error);
		daoju_text1 = (TextView) findViewById(R.id.daoju_text1);
		daoju_text2 = (TextView) findViewById(R.id.daoju_text2);
		daoju_text3 = (TextView) findViewById(R.id.daoju_text3);
		daoju_img1 = (ImageView) findViewById(R.id.daoju_img1);
		daoju_img2 = (ImageView) findViewById(R.id.daoju_img2);
		daoju_img3 = (ImageView) findViewById(R.id.daoju_img3);
		daoju_img1.setOnClickListener(this);
		daoju_img2.setOnClickListener(this);
		daoju_img3.setOnClickListener(this);
		dj_paopao1 = (ImageView)findViewById(R.id.dj_paopao1);
		dj_paopao2 = (ImageView)findViewById(R.id.dj_paopao2);
		dj_paopao3 = (ImageView)findViewById(R.id.dj_paopao3);
		setTile();
		setScore();
	}

	// 进入下一个问题了
	private void nextquestion() {
		// Called through message 5 after an answer and from the timeout in message 2. Questions 1
		// to 4 load a new question; question 5 ends the round.
		MyLog.i("position_", position + "");
		isClickdaoju_img2 = true;
		// Setting position to 6 first makes this branch run only once, even if another message 5
		// or a timeout arrives later.
		if (position == 5) {
			position = 6;
			final Dialog dialog = new Dialog(this,
					R.style.dialog);
			View view = mInflater.inflate(R.layout.cgxj, null);
			TextView right_textView = (TextView) view
					.findViewById(R.id.right_number);// 正确的题
			TextView error_textView = (TextView) view
					.findViewById(R.id.error_number);
			right_textView.setText(mright + "");
			error_textView.setText(error + "");
			TextView xiaoji = (TextView) view.findViewById(R.id.xiaoji);
			// Example: 4 correct answers, one use of prop 3 and one correct answer under prop 2
			// give daoju_fenshu 6, so score = 4*2+6 = 14.
			int score = mright * 2 + daoju_fenshu;
			xiaoji.setText(score + "");
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {

				}
			});
			// Only 2 points per correct answer are added to the app's running total; the prop
			// points go only into this round's Result score.
			app.setFenshu(app.getFenshu() + 2 * mright);
			List<Result> results = app.getListResult();
			Result result = new Result();
			result.setRightNum(mright);
			result.setWrongNum(error);
			result.setScore(score);
			result.setSubject(subject);
			results.add(result);
			MyLog.i("size", results.size() + "");

			Button btn = (Button) view.findViewById(R.id.btn_continue_game);
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// A step of 10 ends the series by opening ResultActivity; any other value only
					// closes this screen and returns to the caller.
					if (step == 10) {
						Intent intent = new Intent(AnswerActivity.this,
								ResultActivity.class);
						intent.putExtra("cate", cate + "");
						startActivity(intent);
						dialog.dismiss();
						finish();

					} else {
						dialog.dismiss();
						finish();
						position = 1;
						MyLog.i("myview", "AnswerActivity.this.finish();");
					}

				}
			});

			dialog.setContentView(view);
			try {
				dialog.show();
			} catch (Exception e) {
			}

		} else if (position < 5) {
			// The query is run again with every ID used so far, so the random pick below comes
			// from the refreshed list.
			try {
				data = umdbHandler.getFilteredQuestions(cate, sub, app.getBuilder().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			updataRenFace();
			// position is raised before the counter text is set, so after the first question the
			// counter reads "2 / 5".
			position++;
			randomPos = getRandom(data.size());
			MyLog.i("ramdow", randomPos + "***" + data.size());
			question = data.get(randomPos).getQuestion();

			answers = data.get(randomPos).getAnswers();
			Collections.shuffle(answers);

			app.getBuilder().append(data.get(randomPos).getId() + ",");
			questions.setText(question);
			listView.clearAnimation();
			LayoutAnimationController controller = AnimationUtils
					.loadLayoutAnimation(this,
							R.anim.layout_bottom_to_top_slide);
			listView.setLayoutAnimation(controller);
			listView.startLayoutAnimation();
			adapter.notifyDataSetChanged();
			// Resets the bar, label and answerTime together; MyTask keeps ticking and counts down
			// from 15 again.
			timeBar.setProgress(15);
			timeTextView.setText("15");
			answerTime = 15;
			tiTextView.setText(position + " / 5");
		}
	}

	// 设置总分
	private void setScore() {
		// Sums the scores of every Result stored in the application, so the header starts this
		// round with the total of earlier rounds.
		List<Result> results = app.getListResult();
		int score = 0;
		for (int j = 0; j < results.size(); j++) {
			MyLog.i("score", results.size() + "---"
					+ results.get(j).getScore() + "---");
			score += results.get(j).getScore();
		}
		fenshu.setText(score + "");
	}

	// 设置标题
	private void setTile() {
		// Maps sub (1 to 6, from onCreate) to a title image and a subject label; the label is
		// stored in this round's Result.
		switch (Integer.valueOf(sub)) {
		case 1:
			title_btn.setBackgroundResource(R.drawable.juqing_xiao);
			subject = "剧情";
			break;
		case 2:
			title_btn.setBackgroundResource(R.drawable.mingxing_xiao);
			subject = "明星";
			break;
		case 3:
			title_btn.setBackgroundResource(R.drawable.daoyan_xiao);
			subject = "导演";
			break;
		case 4:
			title_btn.setBackgroundResource(R.drawable.xinwen_xiao);
			subject = "新闻";
			break;
		case 5:
			title_btn.setBackgroundResource(R.drawable.bagua_xiao);
			subject = "八卦";
			break;
		case 6:
			title_btn.setBackgroundResource(R.drawable.zhoubian_xiao);
			subject = "周边";
			break;
			
		default:
			break;
		}
	}

	// 跟新道具
	private void updateDaoju() {
		try {
			props = umdbHandler.getProps();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Props are read by index 0, 1 and 2, which match the three prop buttons. A count of 0
		// hides a button and its "x N" label.
		int daojuCount1 = props.get(0).getPropCount();
		if (daojuCount1 == 0) {
			daoju_img1.setVisibility(ImageView.INVISIBLE);
			daoju_text1.setVisibility(TextView.INVISIBLE);
		} else {
			daoju_img1.setVisibility(ImageView.VISIBLE);
			daoju_text1.setVisibility(TextView.VISIBLE);
			daoju_text1.setText("x " + daojuCount1);
		}
		int daojuCount2 = props.get(1).getPropCount();
		if (daojuCount2 == 0) {
			daoju_img2.setVisibility(ImageView.INVISIBLE);
			daoju_text2.setVisibility(TextView.INVISIBLE);
		} else {
			daoju_img2.setVisibility(ImageView.VISIBLE);
			daoju_text2.setVisibility(TextView.VISIBLE);
			daoju_text2.setText("x " + daojuCount2);
		}
		int daojuCount3 = props.get(2).getPropCount();
		if (daojuCount3 == 0) {
			daoju_img3.setVisibility(ImageView.INVISIBLE);
			daoju_text3.setVisibility(TextView.INVISIBLE);
		} else {
			daoju_img3.setVisibility(ImageView.VISIBLE);
			daoju_text3.setVisibility(TextView.VISIBLE);
			daoju_text3.setText("x " + daojuCount3);
		}
	}

	// 延时恢复ren的脸
	private void updataRenFace() {

		// The Message is obtained before the sleep and sent after 500 ms; message 3 then resets
		// the face to ren1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 3;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	// 获取随机数
	public int getRandom(int max) {
		// Returns a value from 0 to max-1; a max of 0 makes Random.nextInt throw
		// IllegalArgumentException.
		Random mRandom = new Random();
		return mRandom.nextInt(max);
	}

	/**
	 * Handles the pause button and the three props. Each branch after the first sets pendingWhat,
	 * and a sleeper thread then sends that message to hide the prop's bubble.
	 */
	public void onClick(View v) {
		super.onClick(v);
		try {
			// Prop counts are reloaded before each click, so the decrement below is based on the
			// stored count.
			props = umdbHandler.getProps();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		switch (v.getId()) {
		case R.id.btn_pause:// 暂停
			startActivity(new Intent(this, TrailerPauseActivity.class));
			break;
		case R.id.daoju_img1:// 道具1
			// Prop 1 counts as a correct answer worth 2 points. It then moves to the next question
			// 800 ms later through message 5. Like a picked answer, it takes one per question.
			if (!canAnswer)
				return;
			canAnswer = false;
			mright += 1;
			dj_paopao1.setVisibility(ImageView.VISIBLE);
			// Message 6 hides this bubble 800 ms later through the shared sleeper thread at the
			// end of this method.
			pendingWhat = 6;
			int id1 = props.get(0).getId();
			int propCount1 = props.get(0).getPropCount();
			umdbdao.getUpdatePropsCount(id1, propCount1 - 1);
			int a1 = Integer.valueOf(fenshu.getText().toString()).intValue() + 2;
			fenshu.setText(a1+"");
			answer_right.setVisibility(ImageView.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						handler.sendMessage(handler.obtainMessage(9));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Clearing isjiafen here means that prop 2, if used on the same question, adds no
			// point.
			isjiafen = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);
				}
			}).start();
			break;
		case R.id.daoju_img2:// 道具2
			// Prop 2 only sets isjiafen, so the bonus point is given only if the next picked
			// answer is correct.
			if (isClickdaoju_img2) {
				isClickdaoju_img2 = false;
				dj_paopao2.setVisibility(ImageView.VISIBLE);
				pendingWhat = 7;
				int id2 = props.get(1).getId();
				int propCount2 = props.get(1).getPropCount();
				umdbdao.getUpdatePropsCount(id2, propCount2 - 1);
				isjiafen = true;
			} else {
				Toast.makeText(this, "本题只能使用一次", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.daoju_img3:// 道具3
			dj_paopao3.setVisibility(ImageView.VISIBLE);
			pendingWhat = 8;
			int id3 = props.get(2).getId();
			int propCount3 = props.get(2).getPropCount();
			umdbdao.getUpdatePropsCount(id3, propCount3 - 1);
			// Prop 3 adds 5 points to the header at once and to daoju_fenshu, so they also count
			// in the round's score.
			int a3 = Integer.valueOf(fenshu.getText().toString()).intValue() + 5;
			fenshu.setText(a3+"");
			daoju_fenshu += 5;
			break;
		}
		// Refreshes the prop buttons after the count was lowered, hiding a prop whose count has
		// reached 0.
		updateDaoju();
		// The thread reads pendingWhat when it wakes, so it sends the value set at that moment,
		// not at the click.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(pendingWhat));
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_main);
		Intent intent = getIntent();
		cate = Integer.valueOf(intent.getStringExtra("cate"));
		// Folds the subject extra into 1 to 6: for example "7" becomes 1, and "12" gives 0, which
		// maps to 6.
		sub = Integer.valueOf(intent.getStringExtra("subject")) % 6 == 0 ? 6
				: Integer.valueOf(intent.getStringExtra("subject")) % 6;
		step = intent.getIntExtra("step", 0);
		MyLog.i("abc", cate + "---" + sub + "---" + step + "---" + intent.getStringExtra("subject"));
		// initView must run first because initData writes into the question view and setTile needs
		// the title button.
		initView();
		initData();
		updateDaoju();
		timer = new Timer();
		myTask = new MyTask();
		// First tick after 1 s, then every second; onStop cancels the task and onRestart schedules
		// a new one on the same Timer.
		timer.schedule(myTask, 1000, 1000);
		registerReceiver(receiver, new IntentFilter(ONPLAYCOMPLETED));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.i("answer", "onDestroy");
		// Cancelling the Timer stops any task that onRestart scheduled, so no more tick messages
		// are sent.
		timer.cancel();
		unregisterReceiver(receiver);
		timer = null;
		MyLog.i("answer", app.getBuilder().toString());

	}

	/**
	 * 每秒倒计时一次，时间到后通知超时
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so it only sends messages to the handler and does not
			// touch views.
			Message message = handler.obtainMessage();
			message.what = 1;

			// answerTime keeps falling below 0 after a timeout until nextquestion resets it to 15.
			answerTime--;
			message.arg1 = answerTime;
			handler.sendMessage(message);

			// At zero the tick message is sent first. About 700 ms later a separate timeout
			// message (what 2) follows, and that message counts the question, if still unanswered,
			// as wrong.
			if (answerTime == 0) {
				Message message1 = new Message();
				message1.what = 2;
				try {
					Thread.sleep(700);
					handler.sendMessage(message1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * position here is the tapped row, not the field of the same name.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Accepts only one answer per question. Message 5 sets canAnswer back to true when the next
		// question loads.
		if (canAnswer) {
			canAnswer = false;
			// An option counts as correct only if its answer value equals "1"; any other value
			// counts as wrong.
			if (answers.get(position).getAnswer().equals("1")) {
				if(app.isOpenAnJian()){
					pool.play(sound_right, 1, 1, 0, 0, 1);// 答对了
				}
				mright += 1;
				ren_face.setBackgroundResource(R.drawable.ren2);// 设置ren的脸
				int a;
				// If prop 2 was used on this question, a correct answer shows 3 points instead of
				// 2, and the extra point goes into daoju_fenshu.
				if (isjiafen) {
					a = Integer.valueOf(fenshu.getText().toString()).intValue() + 3;
					daoju_fenshu += 1;
				} else {
					a = Integer.valueOf(fenshu.getText().toString()).intValue() + 2;
				}
				fenshu.setText(a + "");
				answer_right.setVisibility(ImageView.VISIBLE);
				new Thread(new Runnable() {
					@Override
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
					pool.play(sound_error, 1, 1, 0, 0, 1);// 答错了
				}
				error += 1;
				ren_face.setBackgroundResource(R.drawable.ren3);// 设置ren的脸
				answer_error.setVisibility(ImageView.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							handler.sendMessage(handler.obtainMessage(10));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			// The prop 2 bonus ends with this answer, whether it was right or wrong.
			isjiafen = false;
			// Message 5 after 800 ms gives time to show the right or wrong icon before the next
			// question loads.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			// Always 4 rows; answers must hold at least four options or getView will fail on a
			// missing index.
			return 4;
		}

		public Object getItem(int position) {
			return answers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused.
			View view = mInflater.inflate(R.layout.answer_item, null);
			LinearLayout bg;
			bg = (LinearLayout) view.findViewById(R.id.answer_bg);
			TextView item = (TextView) view.findViewById(R.id.answer);
			bg.setBackgroundResource(answer_bg[position]);
			item.setText(answers.get(position).getOptions());
			return view;
		}
	}
	// 道具使用后延时发送的消息，用于隐藏对应的泡泡
	int pendingWhat = 0;
	/**
	 * Back opens the pause screen and returns true, so the key is consumed and this screen stays
	 * open.
	 */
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
		myTask = new MyTask();
		// A new task is needed because a cancelled TimerTask cannot be scheduled again; the
		// countdown continues from the current answerTime.
		timer.schedule(myTask, 1000, 1000);
		MyLog.i("answer", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateDaoju();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling only the task pauses the countdown while another screen, such as the pause
		// screen, covers this one.
		myTask.cancel();
	}
}
