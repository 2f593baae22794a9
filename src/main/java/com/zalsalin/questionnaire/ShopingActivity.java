/*
 * Shop screen that shows the coin balance and the stock of three props, and sells one of each for
 * 5, 8 or 10 coins. Display and purchase both read the props list from the database handler and
 * use its first three entries by position, so a list shorter than three fails. A purchase checks
 * the balance, writes the prop's count plus one, deducts the price through an integral update for
 * user 1, then reloads the whole display.
 */
package com.zalsalin.questionnaire;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalin.questionnaire.bean.Prop;
import com.zalsalin.questionnaire.bean.UserBean;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.List;

public class ShopingActivity extends BaseActivity implements View.OnClickListener{
	Button buy_daoju1;
	Button buy_daoju2;
	Button buy_daoju3;
	private TextView jinbi_number;
	
	ImageView daojuimg_1;
	ImageView daojuimg_2;
	ImageView daojuimg_3;
	
	TextView daojutext_1;
	TextView daojutext_2;
	TextView daojutext_3;
	List<Prop> props;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoping);
		setTitle(R.drawable.shangdian);
		
		// Set before initData, which reads the coin balance through it; initView also runs first
		// because initData writes into the views.
		umdbdao = UMDBDAO.getInstance(this);
		initView();
		initData();
	}
	/**
	 * A count of zero hides the slot with INVISIBLE, which keeps its space in the layout; any
	 * other count shows it, e.g. as "x 3".
	 */
	private void initData() {	
		
		try {
			props = umdbHandler.getProps();
			jinbi_number.setText(umdbdao.getJinBi()+"");
			//道具一
			int prop1count = props.get(0).getPropCount();
			if(prop1count == 0){
				daojuimg_1.setVisibility(View.INVISIBLE);
				daojutext_1.setVisibility(View.INVISIBLE);
			} else {
				daojuimg_1.setVisibility(View.VISIBLE);
				daojutext_1.setVisibility(View.VISIBLE);
				daojutext_1.setText("x " + prop1count);
			}
			//道具二
			int prop2count = props.get(1).getPropCount();
			if(prop2count == 0){
				daojuimg_2.setVisibility(View.INVISIBLE);
				daojutext_2.setVisibility(View.INVISIBLE);
			} else {
				daojuimg_2.setVisibility(View.VISIBLE);
				daojutext_2.setVisibility(View.VISIBLE);
				daojutext_2.setText("x "+prop2count);
			}
			//道具三
			int prop3count = props.get(2).getPropCount();
			if(prop3count == 0){
				daojuimg_3.setVisibility(View.INVISIBLE);
				daojutext_3.setVisibility(View.INVISIBLE);
			} else {
				daojuimg_3.setVisibility(View.VISIBLE);
				daojutext_3.setVisibility(View.VISIBLE);
				daojutext_3.setText("x "+prop3count);
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		buy_daoju1 = (Button) findViewById(R.id.buy_daoju1);
		buy_daoju2 = (Button) findViewById(R.id.buy_daoju2);
		buy_daoju3 = (Button) findViewById(R.id.buy_daoju3);
		buy_daoju1.setOnClickListener(this);
		buy_daoju2.setOnClickListener(this);
		buy_daoju3.setOnClickListener(this);		
		
		daojuimg_1 = (ImageView) findViewById(R.id.daoju_img1);
		daojuimg_2 = (ImageView) findViewById(R.id.daoju_img2);
		daojuimg_3 = (ImageView) findViewById(R.id.daoju_img3);
		
		daojutext_1 = (TextView) findViewById(R.id.daoju_text1);
		daojutext_2 = (TextView) findViewById(R.id.daoju_text2);
		daojutext_3 = (TextView) findViewById(R.id.daoju_text3);
		
		jinbi_number = (TextView) findViewById(R.id.jinbi_number);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			// Reloaded on each click so the new count is built from stored values; if loading
			// fails, the list from the last successful load is used.
			props = umdbHandler.getProps();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		UserBean userBean = new UserBean();
		userBean.setUserId(1);
		// Purchases pass the price through setIntegral, where the share reward passes its amount
		// through setNum.
		userBean.setActionType(2);//金币减少
		switch(v.getId()){
		case R.id.buy_daoju1:
			// Example: with 7 coins the first prop (price 5) is bought and its count goes from 2
			// to 3, while the second (price 8) only shows the shortage toast.
			if(umdbdao.getJinBi() >= 5){
				int id1 = props.get(0).getId();
				int prop1count = props.get(0).getPropCount();
				umdbdao.getUpdatePropsCount(id1, prop1count+1);
				userBean.setIntegral(5);//减5个金币
				umdbdao.updateIntegral(userBean);
				// Reloads so the balance and counts shown match the database after the update.
				initData();
			} else {
				Toast.makeText(this, "金币不足", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.buy_daoju2:
			if(umdbdao.getJinBi() >= 8){
				int id2 = props.get(1).getId();
				int prop2count = props.get(1).getPropCount();
				umdbdao.getUpdatePropsCount(id2, prop2count+1);
				userBean.setIntegral(8);//减8个金币
				umdbdao.updateIntegral(userBean);
				initData();
			} else {
				Toast.makeText(this, "金币不足", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.buy_daoju3:
			if(umdbdao.getJinBi() >= 10){
				int id3 = props.get(2).getId();
				int prop3count = props.get(2).getPropCount();
				umdbdao.getUpdatePropsCount(id3, prop3count+1);
				userBean.setIntegral(10);//减10个金币
				umdbdao.updateIntegral(userBean);
				initData();
			} else {
				Toast.makeText(this, "金币不足", Toast.LENGTH_LONG).show();
			}
			break;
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
		MobclickAgent.onResume(this);
	}
}
