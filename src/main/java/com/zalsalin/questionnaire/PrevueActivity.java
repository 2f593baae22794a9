/*
 * Screen with two buttons that each open a trailer screen, depending on the network state reported
 * by CommonUtils. With Wi-Fi active the target activity starts at once. On any other connection a
 * dialog lets the user go back or continue anyway. With no connection a dialog offers only a back
 * button. Both buttons run the same branching and differ only in the activity they start, and the
 * analytics session is reported on each pause and resume.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsalin.questionnaire.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class PrevueActivity extends BaseActivity implements View.OnClickListener {

	private void initView() {
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; ids not listed in this switch do nothing
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ygpxs:
			// Availability is tested before Wi-Fi, so the non-Wi-Fi dialog only appears when some
			// connection exists.
			if (CommonUtils.checkNetISAvailable(PrevueActivity.this)) {
				if (CommonUtils.isWifiActive(PrevueActivity.this)) {
					Intent intent = new Intent(PrevueActivity.this,
							TrailerAppreciationActivity.class);
					startActivity(intent);
				} else {
					// 非 WiFi 网络：提示后允许继续
					TextView netDes;
					// A new dialog is built on every click; its message is filled from the string
					// resource net_no_wifi_text.
					final Dialog dialog = new Dialog(PrevueActivity.this,
							R.style.dialog);
					View view = mInflater.inflate(R.layout.not_wifi_net_work,
							null);
					netDes = (TextView) view.findViewById(R.id.net_text);
					netDes.setText(getResources().getString(
							R.string.net_no_wifi_text));
					Button back = (Button) view.findViewById(R.id.back);
					Button goAhead = (Button) view.findViewById(R.id.go_ahead);
					back.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Back only closes the dialog, so the user stays on this screen.
							dialog.dismiss();
						}

					});
					goAhead.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Continuing closes the dialog, then starts the same
							// TrailerAppreciationActivity that the Wi-Fi path opens directly.
							dialog.dismiss();
							Intent intent = new Intent(PrevueActivity.this,
									TrailerAppreciationActivity.class);
							startActivity(intent);
						}

					});
					dialog.setContentView(view);
					dialog.show();
				}
			} else {
				// No connection at all: the notnetwork layout has only a back button, so nothing
				// is started from here.
				final Dialog dialog = new Dialog(PrevueActivity.this,
						R.style.dialog);
				View view = mInflater.inflate(R.layout.notnetwork, null);
				Button back = (Button) view.findViewById(R.id.back);
				back.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				dialog.setContentView(view);
				dialog.show();
			}
			break;
		// Same three-way network branching as above, but every path that proceeds opens
		// TrailerStartAnswerActivity.
		case R.id.btn_cdy:
			if (CommonUtils.checkNetISAvailable(PrevueActivity.this)) {
				if (CommonUtils.isWifiActive(PrevueActivity.this)) {
					Intent intent = new Intent(PrevueActivity.this,
							TrailerStartAnswerActivity.class);
					startActivity(intent);
				} else {
					TextView netDes;
					final Dialog dialog = new Dialog(PrevueActivity.this,
							R.style.dialog);
					View view = mInflater.inflate(R.layout.not_wifi_net_work,
							null);
					netDes = (TextView) view.findViewById(R.id.net_text);
					netDes.setText(getResources().getString(
							R.string.net_no_wifi_text));
					Button back = (Button) view.findViewById(R.id.back);
					Button goAhead = (Button) view.findViewById(R.id.go_ahead);
					back.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}

					});
					goAhead.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(PrevueActivity.this,
									TrailerStartAnswerActivity.class);
							startActivity(intent);
						}

					});
					dialog.setContentView(view);
					dialog.show();
				}
			} else {
				final Dialog dialog = new Dialog(PrevueActivity.this,
						R.style.dialog);
				View view = mInflater.inflate(R.layout.notnetwork, null);
				Button back = (Button) view.findViewById(R.id.back);
				back.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				dialog.setContentView(view);
				dialog.show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prevue);
		setTitle(R.drawable.yugaopianyefengkuang);

		Button guessFilm = (Button) findViewById(R.id.btn_cdy);
		// Both buttons go to onClick above, which tells them apart by view id.
		guessFilm.setOnClickListener(this);
		Button appreciation = (Button) findViewById(R.id.btn_ygpxs);
		appreciation.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session after the base pause; onResume below starts the matching one.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
