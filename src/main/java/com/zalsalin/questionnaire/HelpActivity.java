/*
 * Pages through five fixed help texts, one at a time, with next and previous buttons. position
 * indexes the list, and each button hides itself when position reaches an end, so neither click
 * can index outside the list.
 */
package com.zalsalin.questionnaire;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private Button next,previous;
	private TextView textView1;
	  /**
	   * Filled with five entries in onCreate before initView reads the first one.
	   */
	  private ArrayList<String >al=new ArrayList<String>();
	  private int position=0;
	  
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.btn_next:
			previous.setVisibility(View.VISIBLE);
			position++;
			textView1.setText(al.get(position));
			// Index 4 is the last of the five entries, so hiding next here stops a later click
			// from reaching index 5.
			if(position==4){
				next.setVisibility(View.GONE);
			}
			break;
        case R.id.btn_previous:
        	next.setVisibility(View.VISIBLE);
        	position--;
			textView1.setText(al.get(position));
			if(position==0){
				previous.setVisibility(View.GONE);
			}
			break;
		}
      
    }

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.help);
      setTitle(R.drawable.help_title);
      al.add("“电影大冲关”，需要达到60分才能过关。每过一关，获得5个金币的奖励。可以在商店中聘请高手帮助你顺利过关。");
      al.add("“一答到底”，每连续答对5道题即可获得1枚金币，上不封顶，一旦答错1题，本轮答题立即结束。");
      al.add("“电影百科”，这里有最新最好玩的各类题包，月月更新。每答对5题即可获得1枚金币。每个题包可获得的最高金币数有封顶。");
      al.add("“达人领奖台”，这里可以参加各种线上抽奖和派发活动。参加线上活动需要消耗一定的金币。请仔细填写报名人的相关资料，如果中奖了我们可以准确及时的将奖品送到您手中。活动结束后我们会公布中奖名单，请随时查看。");
      al.add("“看预告猜电影”，观看一小段影片，猜电影的名字。每连续答对5道题即可获得1枚金币，上不封顶，一旦答错1题，本轮答题立即结束。");
       // Must run after the texts are added, since it shows the entry at position 0.
       initView();
    }
    private void initView() {
		next=(Button) findViewById(R.id.btn_next);
		previous=(Button) findViewById(R.id.btn_previous);
		next.setOnClickListener(this);
		previous.setOnClickListener(this);
		textView1=(TextView) findViewById(R.id.sysm);
		textView1.setText(al.get(position));
		// Starts hidden because position begins at 0, where there is no earlier page.
		previous.setVisibility(View.GONE);
		
    	
	}
    
    
	@Override
  	protected void onResume() {
    	  super.onResume();
    	  MobclickAgent.onResume(this);
    	  
  	}
    	
    	@Override
    	protected void onPause() {
    		super.onPause();
    		MobclickAgent.onPause(this);
    	}
}
