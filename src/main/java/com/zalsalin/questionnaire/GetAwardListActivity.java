/*
 * Shows the winners of the application's current activity six at a time, with next and previous
 * buttons paging through them. initData reads the winner list and the page count, initView wires
 * the buttons and adapter, and onCreate then loads the first page, so the list must exist before
 * loadNextPage runs. The paging methods and the click handler share currentNum and lists: each
 * page step replaces lists with a slice of winners and the handler then calls notifyDataSetChanged
 * so the adapter redraws from it.
 */
package com.zalsalin.questionnaire;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalin.questionnaire.bean.WinUser;
import com.zalsalin.questionnaire.utils.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GetAwardListActivity extends BaseActivity implements View.OnClickListener {
     ListView listView;
      List<WinUser> winners;
      List<WinUser> lists = new ArrayList<WinUser>();
      private Button next_page;
      private Button btn_previous;
      private int currentNum;
      private boolean skipNextPage;
      private int pageNum;
    
      @Override
      public void onClick(View v) {
        super.onClick(v);
    	switch (v.getId()) {
        case R.id.next_page:
        	// Because currentNum sits one past the page shown, equality with pageNum means the
        	// last page is on screen; with 14 winners pageNum is 3 and showing the third page
        	// leaves currentNum at 3.
        	if(currentNum == pageNum){
        		Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	try {
        		loadNextPage();
					myadapter.notifyDataSetChanged();
        			
			} catch (Exception e) {
				Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			}
        	
			break;
        case R.id.btn_previous_a:
        	// currentNum is 0 only before any page loads; on the first page it is 1, so
        	// loadPreviousPage drops it to -1, subList throws before lists changes, and the catch
        	// puts currentNum back to 1.
        	if(currentNum == 0){
        		Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	 
        	try {
        		loadPreviousPage();
					myadapter.notifyDataSetChanged();
			} catch (Exception e) {
				currentNum = 1;
				Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
			}
        	
        	break;
		}

    }

     Myadapter myadapter;
     
      @Override
      public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getawardlist);
        setTitle(R.drawable.huojiangmingdan);
        initData();
    	initView();
    	loadNextPage();
      }
      private class Myadapter extends BaseAdapter{

  		@Override
  		public int getCount() {
  			MyLog.i("size",winners.size()+"");
  			// The cap of six matches the page size used by the subList calls.
  			return lists.size() <= 6?lists.size():6;
  		}

  		@Override
  		public Object getItem(int position) {
  			return null;
  		}

  		@Override
  		public long getItemId(int position) {
  			return 0;
  		}

  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			View inflate = mInflater.inflate(R.layout.getawardlist_item, null);
  			TextView name=(TextView) inflate.findViewById(R.id.name);
  			TextView phone=(TextView) inflate.findViewById(R.id.phone);
  			name.setText(lists.get(position).getWinnerName());
  			phone.setText(lists.get(position).getWinnerPhone());
  			MyLog.i("abc", position+"---");
  			return inflate;
  		}
    	  
      }
    private void initData() {
    	// Page count is the ceiling of size over six: 13 winners give 13 / 6 = 2 plus one for the
    	// remainder, so 3 pages; zero winners give 0.
    	winners = ((EduApplication) getApplication()).getDoing().getWinners();
    	// six winners per page
    	pageNum = winners.size() % 6 == 0 ? winners.size() / 6 : winners.size() / 6 + 1;
	}      
          private void initView() {
        	 listView=(ListView) findViewById(R.id.listView);
        	 next_page=(Button) findViewById(R.id.next_page);
        	 btn_previous=(Button)findViewById(R.id.btn_previous_a);
        	 next_page.setOnClickListener(this);
        	 btn_previous.setOnClickListener(this);
        	 myadapter = new Myadapter();
        	 listView.setAdapter(myadapter);
 			listView.setDivider(null);
        	
		}
          // currentNum points one past the page shown
          private void loadNextPage(){
        	 if(skipNextPage){
        		 currentNum++;
        	 }
        	  // The end index is clamped to the list size, so with 14 winners and currentNum 2 the
        	  // slice is subList(12, 14), two rows.
        	  lists = winners.subList(currentNum * 6, (currentNum+1) * 6>winners.size()?winners.size():(currentNum+1) * 6);
        	  currentNum++;
          }
          private void loadPreviousPage(){
        	  // Stepping back twice moves from one past the current page to the page before it;
        	  // from currentNum 3 this loads subList(6, 12) and the increment restores currentNum
        	  // to 2.
        	  currentNum--;
        	  currentNum--;
        	  lists = winners.subList(currentNum * 6, (currentNum+1) * 6>winners.size()?winners.size():(currentNum+1) * 6);
        	  currentNum++;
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
