/*
 * Runs a dice-and-board screen: a SurfaceView draws a randomly chosen path of tiles on a large
 * grid, and each touch rolls a preset die value, scrolls the map under a fixed hero until that
 * many tiles are covered, then opens AnswerActivity for the tile reached. AnimView's constructor
 * builds the grid and loads images, surfaceCreated starts a thread that redraws nonstop, and each
 * frame first advances movement in updateMap, then draws map, hero, die and hints. The activity
 * and its view share heroAnimSts (1 idle, 2 rolled, 3 walking, 4 arrived) and mapState; onTouch
 * moves 1 to 2, the drawing code moves 2 to 3 to 4 and back to 1, and onResume clears mapState.
 * onCreate must set opts, screen size and level before creating the view, because the view's
 * constructor reads them.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;

import com.zalsalin.questionnaire.utils.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * Activity hosting the board view; it also handles the back key, close broadcasts and binding to
 * the music service.
 */
public class MyMapView extends BaseActivity implements OnTouchListener{	
	
	/**
	 * Decode options for every BitmapFactory call in this file; static and assigned in onCreate
	 * with inSampleSize 1, so images decode at full size.
	 */
	static Options opts;
	/**
	 * Drawable area in pixels: display width, and display height minus the status bar height from
	 * getStatusHeight; they size the background rectangle and centre the map and hero.
	 */
	private int screen_w ;
	private int screen_h ;
	private Display display;	
	/**
	 * Zero-based level read from the "cate" extra; it picks the tile image set in initBitMap and
	 * is sent on to AnswerActivity as level+1.
	 */
	private int level;	
	
	AnimView mAnimView = null;
	/**
	 * Subject code set as a side effect of getSubjectName for the tile just reached and passed to
	 * AnswerActivity; null until the first arrival.
	 */
	private String subject = null;
	// 0: 地图界面可操作, 1: 已跳转到答题界面
	int mapState = 0;
	
	/**
	 * Finishes the screen on a "CLOSE" broadcast; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	public BroadcastReceiver csr;
	private IntentFilter closeFilter;
	/**
	 * True once the music service has connected; onDestroy unbinds only when it is set and clears
	 * it afterwards.
	 */
	private boolean isBindFlag;
	
	 /**
	  * On an "onplaycompleted" broadcast it closes the map and empties the shared result list, the
	  * same clean-up the exit dialog's confirm button does.
	  */
	 private BroadcastReceiver receiver = new BroadcastReceiver() {	 
	        @Override  
	        public void onReceive(Context context, Intent intent) {
	        	MyMapView.this.finish();
	        	app.getListResult().clear();
	        	MyLog.i("abc", "MyMapView.this.finish();");
	        	}
	    };
	    
	private void doSomething(String str){

	}
	    
	/**
	 * Renders the board on its own thread and holds all game state: the tile grid, the chosen
	 * path, the dice sequence and the hero's progress along it. The hero stays at a fixed screen
	 * position; walking is shown by shifting the grid offset mMapPosX and mMapPosY.
	 */
	public class AnimView extends SurfaceView implements SurfaceHolder.Callback , Runnable{
		private RectF rectF;
		private int dice_num_x;
		private int dice_num_y;
		private int class_name_x;
		private int class_name_y;
		private int temp_dis;
		private Bitmap bg;		
		/**
		 * Size defaults for 100-pixel tiles; adaptResolution overwrites them from the packaged
		 * image sizes before anything is positioned.
		 */
		int CLASS_NAME_SIZE = 25;
		int DICE_HEIGHT = 68;
		int DICE_WIDTH = 72;
		int HERO_HEIGHT = 208;
		int HERO_STEP = 5 ;
		int HERO_WIDTH = 150;
		int TEXT_DICE_SIZE = 40;
		int TILE_HEIGHT = 100;
		int TILE_WIDTH = 100;
		// 定义常量
		private final static int MAP_GRID_COUNT_X = 100;
		private final static int MAP_GRID_COUNT_Y = 100;

		private int curPosX = 50; // 整个递归路径的当前位置X
		private int curPosY = 50; // 整个递归路径的当前位置Y
		/**
		 * Screen position of grid cell (0,0); cell (x,y) is drawn at this offset plus x*TILE_WIDTH
		 * and y*TILE_HEIGHT, and moveByHeroStep shifts it opposite to the hero's direction.
		 */
		private int mMapPosX = 0; // 地图位置信息
		private int mMapPosY = 0;
		private Paint mPaint = null;

		/**
		 * Tile grid: -1 is empty, 0 to 9 index bitmaps (checkpoint images, or decoys that reuse
		 * them), 10 is the start image.
		 */
		private int[][] mMapView = new int[MAP_GRID_COUNT_X + 1][MAP_GRID_COUNT_Y + 1];
		
		private Thread mThread;
		private SurfaceHolder mSurfaceHolder;
		private Canvas mCanvas;
		private boolean mIsRunning;
		
		private int move_stepIndex; // 行走的总步数levels
		private int move_stepCnt ; // 每一步里面的方向的步数
		private int move_turnIndex; // 走过得方位数量
		/**
		 * Tiles already crossed in the current roll; compared with steps[move_stepIndex] to end
		 * the walk.
		 */
		private int move_heroCurStep;
		/**
		 * Pixels scrolled within the tile being crossed, from 0 up to TILE_WIDTH.
		 */
		private int move_heroStepDis;
		/**
		 * 1 waits for a touch with the die spinning, 2 shows the rolled value, 3 walks, 4 has
		 * arrived and is about to open the question screen. changeHeroSts also restarts the walk
		 * frame timer.
		 */
		private int heroAnimSts;//状态
		
		/**
		 * In milliseconds: mLastPlayTime paces walk frames, mLastDiceTime paces die faces and also
		 * starts state 2's one-second display, mLastStartTime marks arrival for state 4's delays.
		 */
		private long mLastPlayTime;
		private long mLastDiceTime;		
		private long mLastStartTime;
		/**
		 * Current walk frame 0..2 and current spinning die face 0..5.
		 */
		private int mPlayID;
		private int mDiceID;
		
		/**
		 * Path of the round: turns[i] is a direction (0 left, 1 right, 2 up, 3 down) held for
		 * dirts[i] cells; steps[k] is the die value, 1..6, for roll k.
		 */
		private int[] turns;
		private int[] dirts;
		private int[] steps;
		/**
		 * Tile images decoded from bitmapId in the same order, so grid value k shows bitmapId[k].
		 */
		private Bitmap[] bitmaps;
		private int[] bitmapId;
		private Bitmap bitmap_speak_ready;
		private Bitmap bitmap_speak_start;
		private Bitmap bitmap_speak_go;
		private Bitmap bitmap_speak_number;
		private Bitmap bitmap_speak_class;
		private Bitmap bitmap_speak_smile;		
		/**
		 * Walk frames indexed by [direction][frame], with the direction index matching the turns
		 * codes.
		 */
		private Bitmap[][] HeroBitmaps = new Bitmap[4][3];
		private Bitmap[] discBitmaps = new Bitmap[6];
		
		private int hero_x,hero_y;
		private int hint_right_x,hint_right_y;
		private int dice_x,dice_y;
		private int hint_left_x,hint_left_y;
		private int map_start_x,map_start_y;//地图中心的位置
		
		/**
		 * Order matters: adaptResolution sets the tile and hero sizes that initMap and initAnima
		 * use for positions. The surface callback is added last, and drawing starts only once the
		 * surface exists.
		 */
		public AnimView(Context context) {
			super(context);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			
			adaptResolution();
			initMap(context);
			initAnima();
			
			mSurfaceHolder = getHolder();
			mSurfaceHolder.addCallback(this);
			setFocusable(true);
		}

		// 绘制
		private void DrawMap(Canvas canvas, Paint paint) {
			// Fills the screen with the background, then draws each non-empty cell at its offset
			// from mMapPosX/Y, clipped to its own tile square. Row and column 100 are never drawn;
			// the path never reaches them.
			canvas.drawBitmap(bg, null, rectF,
					null);
			for (int x = 0; x < MAP_GRID_COUNT_X; x++) {
				for (int y = 0; y < MAP_GRID_COUNT_Y; y++) {
					if (mMapView[x][y] != -1) {
						int sx = mMapPosX + x * TILE_WIDTH;
						int sy = mMapPosY + y * TILE_HEIGHT;
						canvas.save();
						canvas.clipRect(sx, sy, sx + TILE_WIDTH, sy + TILE_HEIGHT);
						canvas.drawBitmap(bitmaps[mMapView[x][y]], sx, sy, paint);
						canvas.restore();
					}
				}
			}
		}

		private void adaptResolution(){
			// Chooses sizes from the decoded width of the start tile image: 50 or 100 pixels use
			// fixed tables, any other width scales from the images themselves. Example: a 75-pixel
			// tile gives TILE 75, TEXT_DICE_SIZE 30, CLASS_NAME_SIZE 18, HERO_STEP 7. TILE_HEIGHT
			// takes the width in every branch, which updateMap relies on when it measures vertical
			// moves against TILE_WIDTH.
			switch(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.choose_00), null, opts).getWidth()){
			case 50:
				TEXT_DICE_SIZE = 20;
				CLASS_NAME_SIZE = 12;
				HERO_WIDTH = 75;
				HERO_HEIGHT = 104;
				TILE_WIDTH = 50;
				TILE_HEIGHT = 50;
				DICE_WIDTH = 36;
				DICE_HEIGHT = 34;
				HERO_STEP = 2;
				break;
			case 100:
				TEXT_DICE_SIZE = 40;
				CLASS_NAME_SIZE = 25;
				HERO_WIDTH = 150;
				HERO_HEIGHT = 208;
				TILE_WIDTH = 100;
				TILE_HEIGHT = 100;
				DICE_WIDTH = 72;
				DICE_HEIGHT = 68;	
				HERO_STEP = 5;
				break;
			default:
				TEXT_DICE_SIZE = (int) (BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.choose_00), null, opts).getWidth()/2.5);
				CLASS_NAME_SIZE = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.choose_00), null, opts).getWidth()/4;
				
				HERO_WIDTH = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.down1), null, opts).getWidth();
				HERO_HEIGHT = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.down1), null, opts).getHeight();					
				TILE_WIDTH = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.choose_00), null, opts).getWidth();
				TILE_HEIGHT = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.choose_00), null, opts).getWidth();
				DICE_WIDTH = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dice1), null, opts).getWidth();
				DICE_HEIGHT = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dice1), null, opts).getHeight();	
				HERO_STEP = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.choose_00), null, opts).getWidth()/10;
				
			}			
		}
		
		
		
		private void changeHeroSts(int nSts){
			// Zeroing mLastPlayTime makes the next walk frame switch at once, since any current
			// time is more than 250 ms past zero.
			heroAnimSts = nSts;
			mLastPlayTime = 0;
		}		
		
		private void drawClassName(Canvas canvas){		
			// Draws the category badge for the tile just reached; getSubjectName is evaluated
			// again in each branch and refreshes subject each time. A name with no branch, such as
			// the empty name, draws nothing.
			if(getSubjectName().equals("新闻")){
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.xinwen), null, opts), hint_left_x,hint_left_y, mPaint);
			}else if(getSubjectName().equals("影星")){
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.mingxing), null, opts), hint_left_x,hint_left_y, mPaint);
			}else if(getSubjectName().equals("周边")){
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.zhoubian), null, opts), hint_left_x,hint_left_y, mPaint);
			}else if(getSubjectName().equals("剧情")){
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.juqing), null, opts), hint_left_x,hint_left_y, mPaint);
			}else if(getSubjectName().equals("八卦")){
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.bagua), null, opts), hint_left_x,hint_left_y, mPaint);
			}else if(getSubjectName().equals("导演")){
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.daoyan), null, opts), hint_left_x,hint_left_y, mPaint);
			}
		}
		
		
		private void drawDice(Canvas canvas) {
		
			// The die spins only while idle; state 2 draws the fixed rolled face in drawHintMsg
			// instead.
			if(heroAnimSts == 1){
				if(MyMapView.this.mapState == 0){
					canvas.drawBitmap(discBitmaps[mDiceID],dice_x,dice_y, mPaint);		
				}
				long currentTime = System.currentTimeMillis();		//播放骰子动画
				// Faces change every 50 ms, only in state 1. The index keeps advancing even while
				// mapState hides the die.
				if (currentTime - mLastDiceTime > 50)
				{
					mDiceID++;
					mLastDiceTime = currentTime;
					if(mDiceID >= 6)
					{
						mDiceID = 0;
					}
				}	
			}
		}
		
		/**点数
		 * @param canvas
		 */
		private void drawDiceNum(Canvas canvas, int num, int x, int y){
			// num is the die value minus one, 0..5; any other value draws nothing. Each call
			// decodes the number image again.
			switch (num) {
			case 0:
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dian_number1), null, opts), x,y, mPaint);
				break;
			case 1:
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dian_number2), null, opts), x,y, mPaint);
				break;
			case 2:
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dian_number3), null, opts), x,y, mPaint);
				break;
			case 3:
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dian_number4), null, opts), x,y, mPaint);
				break;
			case 4:
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dian_number5), null, opts), x,y, mPaint);
				break;
			case 5:
				canvas.drawBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.dian_number6), null, opts), x,y, mPaint);
				break;

			default:
				break;
			}
		}
		
		
		private void drawHintMsg(Canvas canvas) {
			MyLog.i("heroAnimSts", ""+heroAnimSts);
			// Per-state overlays that also drive timed transitions: state 2 holds the rolled face
			// for over a second then starts the walk, and state 4 shows the start bubble after 400
			// ms and opens the question screen after 1600 ms. State 3 adds nothing here.
			switch(heroAnimSts){
			case 1:
				if(MyMapView.this.mapState == 0){
					canvas.drawBitmap(bitmap_speak_go,hint_left_x,hint_left_y, mPaint);
				}
					break;
			case 2:		
				// steps holds 1..6, so subtracting one gives the face index. mLastDiceTime was
				// last stamped by the spinning die in state 1, so the one-second wait counts from
				// about the touch.
				canvas.drawBitmap(discBitmaps[steps[move_stepIndex]-1],dice_x,dice_y, mPaint);
				canvas.drawBitmap(bitmap_speak_go,hint_left_x,hint_left_y, mPaint);		
				drawDiceNum(canvas, steps[move_stepIndex]-1, hint_right_x, hint_right_y);	
				long currentTime = System.currentTimeMillis();		
				if (currentTime - mLastDiceTime > 1000)
				{
					changeHeroSts(3);				
				}

				break;
			case 4://英雄走完本轮路程
				drawClassName(canvas);
				long currentTime4 = System.currentTimeMillis();	
				if (currentTime4 - mLastStartTime > 400){
					canvas.drawBitmap(bitmap_speak_start,hint_right_x,hint_right_y, mPaint);	
				}
				if (currentTime4 - mLastStartTime > 1600){
					doSomething(getSubjectName());
					if (currentTime4 - mLastStartTime > 800)//所有的动画走完 跳转到相应的界面
					{

						// State and mapState change before startActivity so only one frame launches the
						// screen. mapState stays 1, hiding the die and the go bubble, until onResume
						// clears it.
						heroAnimSts = 1;
						MyMapView.this.mapState = 1;
						// level+1 and the subject go as strings, the finished roll count as an
						// int; after the tenth roll (move_stepIndex 10) the map closes, as no
						// rolls remain.
						Intent intent = new Intent(MyMapView.this,AnswerActivity.class);
						intent.putExtra("cate", level+1+"");
						intent.putExtra("subject", subject);
						intent.putExtra("step", move_stepIndex);
						startActivity(intent);		
						MyLog.i("log", "log1");
						if(move_stepIndex == 10){
							finish();
						}
					}
				}
				break;
			}
			
		}// END METHOD drawHintMsg
		
		/**
		 * Looks up the image of checkpoint move_stepIndex-1, the one just reached, since updateMap
		 * increments move_stepIndex on arrival; it needs at least one arrival. Each image maps to
		 * one of six category names in a repeating order and to a subject code equal to its
		 * number, e.g. choose_08 gives the second name and subject "8". The start image choose_00
		 * matches nothing, returning the empty name and leaving subject unchanged.
		 */
		private String getSubjectName(){
			String name = "";
			
			switch (bitmapId[move_stepIndex-1]) {
			case R.drawable.choose_01:
				name = "剧情";
				subject = "1";
				break;
			case R.drawable.choose_02:
				name = "影星";
				subject = "2";
				break;
			case R.drawable.choose_03:
				name = "导演";
				subject = "3";
				break;
			case R.drawable.choose_04:
				name = "新闻";
				subject = "4";
				break;
			case R.drawable.choose_05:
				name = "八卦";
				subject = "5";
				break;
			case R.drawable.choose_06:
				name = "周边";
				subject = "6";
				break;
				
				
			case R.drawable.choose_07:
				name = "剧情";
				subject = "7";
				break;
			case R.drawable.choose_08:
				name = "影星";
				subject = "8";
				break;
			case R.drawable.choose_09:
				name = "导演";
				subject = "9";
				break;
			case R.drawable.choose_10:
				name = "新闻";
				subject = "10";
				break;
			case R.drawable.choose_11:
				name = "八卦";
				subject = "11";
				break;
			case R.drawable.choose_12:
				name = "周边";
				subject = "12";
				break;
				
				
			case R.drawable.choose_13:
				name = "剧情";
				subject = "13";
				break;
			case R.drawable.choose_14:
				name = "影星";
				subject = "14";
				break;
			case R.drawable.choose_15:
				name = "导演";
				subject = "15";
				break;
			case R.drawable.choose_16:
				name = "新闻";
				subject = "16";
				break;
			case R.drawable.choose_17:
				name = "八卦";
				subject = "17";
				break;
			case R.drawable.choose_18:
				name = "周边";
				subject = "18";
				break;
				
				
			case R.drawable.choose_19:
				name = "剧情";
				subject = "19";
				break;
			case R.drawable.choose_20:
				name = "影星";
				subject = "20";
				break;
			case R.drawable.choose_21:
				name = "导演";
				subject = "21";
				break;
			case R.drawable.choose_22:
				name = "新闻";
				subject = "22";
				break;
			case R.drawable.choose_23:
				name = "八卦";
				subject = "23";
				break;
			case R.drawable.choose_24:
				name = "周边";
				subject = "24";
				break;
				
				
			case R.drawable.choose_25:
				name = "剧情";
				subject = "25";
				break;
			case R.drawable.choose_26:
				name = "影星";
				subject = "26";
				break;
			case R.drawable.choose_27:
				name = "导演";
				subject = "27";
				break;
			case R.drawable.choose_28:
				name = "新闻";
				subject = "28";
				break;
			case R.drawable.choose_29:
				name = "八卦";
				subject = "29";
				break;
			case R.drawable.choose_30:
				name = "周边";
				subject = "30";
				break;	
			case R.drawable.choose_31:
				name = "剧情";
				subject = "31";
				break;
			case R.drawable.choose_32:
				name = "影星";
				subject = "32";
				break;
			case R.drawable.choose_33:
				name = "导演";
				subject = "33";
				break;
			case R.drawable.choose_34:
				name = "新闻";
				subject = "34";
				break;
			case R.drawable.choose_35:
				name = "八卦";
				subject = "35";
				break;
			case R.drawable.choose_36:
				name = "周边";
				subject = "36";
				break;
			
				
			case R.drawable.choose_37:
				name = "剧情";
				subject = "37";
				break;
			case R.drawable.choose_38:
				name = "影星";
				subject = "38";
				break;
			case R.drawable.choose_39:
				name = "导演";
				subject = "39";
				break;
			case R.drawable.choose_40:
				name = "新闻";
				subject = "40";
				break;
			case R.drawable.choose_41:
				name = "八卦";
				subject = "41";
				break;
			case R.drawable.choose_42:
				name = "周边";
				subject = "42";
				break;
				
				
			case R.drawable.choose_43:
				name = "剧情";
				subject = "43";
				break;
			case R.drawable.choose_44:
				name = "影星";
				subject = "44";
				break;
			case R.drawable.choose_45:
				name = "导演";
				subject = "45";
				break;
			case R.drawable.choose_46:
				name = "新闻";
				subject = "46";
				break;
			case R.drawable.choose_47:
				name = "八卦";
				subject = "47";
				break;
			case R.drawable.choose_48:
				name = "周边";
				subject = "48";
				break;				
			}
			
			return name;
		}

		// 初始化地图
		private void initMap(Context context) {			
			// Clears the grid, sets the offsets, picks and shuffles a preset path and image order,
			// then walks the path from (50,50). A counter of cells since the last checkpoint is
			// compared with the current die value; on a match the cell gets the checkpoint index,
			// otherwise a random 0..9 decoy. Example: steps starting {2,...} makes the first cell
			// a decoy and the second checkpoint 0. Each preset's dirts total equals its steps
			// total, so the final cell is checkpoint 9 and realTimeStep never reads past steps.
			rectF = new RectF(0, 0, screen_w, screen_h);
			bg = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.bg), null, opts);
			
			for (int x = 0; x < MAP_GRID_COUNT_X; x++) {
				for (int y = 0; y < MAP_GRID_COUNT_Y; y++) {
					mMapView[x][y] = -1;
				}
			}
			
			// initMapPos needs the tile sizes from adaptResolution; initBitMap and getRandomElem
			// must come before breakRank, which shuffles their arrays and decodes the images.
			initMapPos();
			initBitMap();
			getRandomElem();
			breakRank();
			
			curPosX = 50; //初始点
			curPosY = 50;

			int pathCount = turns.length; // 总路径, 路径存在数组turns中,
			int realTimeStep = 0; // 当前关卡序号
			int stepCount = 0; // 距上一关卡已走的步数
			// The start cell shows image 10, choose_00, a slot breakRank never moves.
			mMapView[curPosX][curPosY] = 10;
			// 下一个位置可以通过turns数组获得
			for (int i = 0; i < pathCount; ++i) {
				// 跨的步数       ，  转弯位置一直是在两步之间转弯
				for (int tmStep = 1; tmStep <= dirts[i]; ++tmStep) {
					stepCount++;
					calcNextStep(turns[i]);
					if (stepCount != steps[realTimeStep]) { // 如果不是表示关卡的步数
						mMapView[curPosX][curPosY] = getRandom(10); // 随机生成地点
					} else { //如果是表示关卡的步数,生成对应关卡图案
						mMapView[curPosX][curPosY] = realTimeStep;
						realTimeStep++;
						stepCount = 0;
					}
				}
			}			
		}
		
		// 画图
		protected void Draw() {

			// updateMap runs first so the frame shows the newly scrolled position; the rest paint
			// back to front: map, hero, die, then bubbles.
			updateMap();
			DrawMap(mCanvas, mPaint);	
			heroAnima(mCanvas);
			drawDice(mCanvas);
			drawHintMsg(mCanvas);
		}
		
		/**
		 * Two independent Fisher-Yates shuffles: die values over all ten rolls, and the first ten
		 * tile images. index is drawn from 0..i-1 with i at most 10, so bitmapId[10] is never
		 * touched. Because the shuffles are separate, both the image on each checkpoint and the
		 * spacing of checkpoints vary per game.
		 */
		public void breakRank(){			
				int index, temp;
				int len = steps.length;
				Random random = new Random();

				for (int i = len; i > 0; i--) {
					index = random.nextInt(i);
					temp = steps[i - 1];
					steps[i - 1] = steps[index];
					steps[index] = temp;
				}				

				// 只打乱前len个图片, 最后的起点图片保持不变
				for (int i = len; i > 0; i--) {
					index = random.nextInt(i);
					temp = bitmapId[i - 1];
					bitmapId[i - 1] = bitmapId[index];
					bitmapId[index] = temp;
				}
				bitmaps = new Bitmap[bitmapId.length];
				
				for(int i=0; i<bitmaps.length; i++){
					bitmaps[i] = BitmapFactory.decodeStream(this.getResources().openRawResource(bitmapId[i]), null, opts);
				}
		}

		// 计算下一步
		public void calcNextStep(int turn) {
			// Direction codes shared with turns, moveByHeroStep and HeroBitmaps; y grows downward.
			// Any other code leaves the position unchanged.
			switch (turn) {
			case 0: // left
				--curPosX;
				break;
			case 1: // right
				++curPosX;
				break;
			case 2: // up
				--curPosY;
				break;
			case 3: // down
				++curPosY;
				break;
			}
		}

		public int getRandom(int max) {
			// Creates a new Random on each call; returns 0..max-1.
			Random rand = new Random();
			return rand.nextInt(max);
		}		

		public void getRandomElem() {
			// Picks one of ten preset paths. In every preset the dirts total equals the steps
			// total, e.g. case 8: 8+2+6+3+8+2+8 = 37 = 1+2+3+4+5+6+2+3+5+6; initMap and the walk
			// both depend on that match.
			int rand = getRandom(10);
			switch (rand) {
			case 0:
				turns = new int[] { 0, 3, 1, 3, 0, 3, 1, 2, 0, 2, 1, 2, 1, 2, 0 };
				dirts = new int[] { 2, 3, 3, 2, 3, 2, 8, 3, 2, 2, 1, 2, 1, 2, 3 };
				steps = new int[] {1, 2, 3, 4, 5, 6, 3, 4, 5, 6};
				break;

			case 1:
				turns = new int[] {1, 3, 0, 3, 1, 2, 1, 2, 0, 2, 0, 3, 0, 3};
				dirts = new int[] { 3, 2, 3, 2, 5, 2, 1, 4, 2, 1, 7, 2, 1, 4 };
				steps = new int[] {1, 2, 3, 4, 5, 6, 3, 4, 5, 6};
				break;
			case 2:
				turns = new int[] { 1, 2, 0, 2, 1, 3, 0, 3, 0, 3, 1, 2, 1, 3 };
				dirts = new int[] { 1, 2, 1, 2, 4, 3, 1, 3, 3, 3, 6, 8, 2, 1 };
				steps = new int[] {4, 1, 5, 3, 3, 6, 3, 6, 4, 5};
				break;
			case 3:
				turns = new int[] { 3, 1, 2, 1, 3, 1, 3, 0, 3, 0, 2, 0, 3, 1, 2 };
				dirts = new int[] { 1, 2, 2, 2, 1, 5, 2, 2, 2, 3, 1, 3, 3, 8, 2 };
				steps = new int[] {4, 6, 6, 5, 2, 5, 3, 3, 4, 1};
				break;

			case 4:
				turns = new int[] { 1, 3, 0, 3, 0, 2, 1, 2, 1, 2, 1, 3, 1, 3, 0 };
				dirts = new int[] { 3, 2, 2, 2, 4, 3, 1, 4, 2, 1, 3, 1, 2, 7, 2 };
				steps = new int[] {2, 4, 1, 5, 3, 6, 3, 5, 6, 4};
				break;

			case 5:
				turns = new int[] { 0, 3, 1, 2, 1, 3, 0, 3, 1, 2, 1, 2, 0, 2, 1, 2 };
				dirts = new int[] { 1, 5, 2, 3, 2, 4, 1, 3, 3, 2, 2, 3, 2, 2, 1, 3 };
				steps = new int[] {3, 5, 4, 1, 4, 5, 6, 3, 2, 6};
				break;
			case 6:
				turns = new int[] { 0, 2, 1, 3, 0, 2, 1, 3 };
				dirts = new int[] { 1, 2, 4, 4, 6, 6, 8, 8 };
				steps = new int[] {5, 1, 3, 6, 5, 4, 2, 6, 3, 4};
				break;

			case 7:
				turns = new int[] { 3, 1, 2, 1, 3, 0, 3, 1, 3, 0, 2, 1, 3, 0 };
				dirts = new int[] { 1, 2, 1, 4, 3, 2, 2, 2, 2, 8, 4, 4, 2, 2 };
				steps = new int[] {6, 2, 4, 5, 3, 4, 3, 5, 1, 6};
				break;
			case 8:
				turns = new int[] { 1, 3, 0, 3, 1, 3, 0 };
				dirts = new int[] { 8, 2, 6, 3, 8, 2, 8 };
				steps = new int[] { 1, 2, 3, 4, 5, 6, 2, 3, 5, 6};
				break;
			case 9:
				turns = new int[] { 3, 1, 2, 1, 3, 0, 2, 0, 3 };
				dirts = new int[] { 8, 3, 8, 6, 4, 2, 1, 2, 4 };
				steps = new int[] {1, 2, 3, 4, 5, 6, 2, 4, 5, 6};
				break;
			}
			
		}

		public void heroAnima(Canvas canvas){
			// State 1 shows the standing image (down1, loaded as bitmap_speak_ready), states 2 and
			// 4 the smile, state 3 the walk cycle; each is drawn 10 pixels right of hero_x.
			switch(heroAnimSts){
			case 1:
				//初始化图片 静止正面朝下
				canvas.drawBitmap(bitmap_speak_ready,hero_x+10,hero_y, mPaint);
				break;
			case 2://人物的表情
			case 4://英雄走完本轮路程
				canvas.drawBitmap(bitmap_speak_smile,hero_x+10,hero_y, mPaint);
				break;
			case 3:
				heroMove(canvas);				
				break;
			}
			
		}

		public void heroMove(Canvas canvas){

			// The frame row follows the current path segment; the column advances every 250 ms
			// through 0, 1, 2 and wraps.
			switch (turns[move_turnIndex]) {
			case 0: // left
				canvas.drawBitmap(HeroBitmaps[0][mPlayID],hero_x+10,hero_y, mPaint);
				break;
			case 1: // right
				canvas.drawBitmap(HeroBitmaps[1][mPlayID],hero_x+10,hero_y, mPaint);
				break;
			case 2: // up
				canvas.drawBitmap(HeroBitmaps[2][mPlayID],hero_x+10,hero_y, mPaint);
				break;
			case 3: // down
				canvas.drawBitmap(HeroBitmaps[3][mPlayID],hero_x+10,hero_y, mPaint);
				break;
			}
			
			long currentTime = System.currentTimeMillis();		//播放英雄走路动画
			if (currentTime - mLastPlayTime > 250)
			{
				mPlayID++;
				mLastPlayTime = currentTime;
				if(mPlayID >= 3)
				{
					mPlayID = 0;
				}
			}
		}		
		public void initAnima(){

			// Resets progress to state 1, loads hero, die and bubble images, and fixes screen
			// positions from the screen size and adapted sizes. The hero's bottom edge sits at
			// mid-screen, inside the centre tile placed by initMapPos. Example on a 720-wide
			// screen with a 150-pixel hero: hero_x 285, hint_right_x 435, and a 72-pixel die at
			// dice_x 324 whose bottom is 10 pixels above the hero's head.
			mPaint.setColor(Color.BLACK);

			move_stepIndex = 0; // 行走的总步数levels
			move_turnIndex = 0; // 走过得方位数量
			move_stepCnt = 0;
			heroAnimSts = 1;
			int[][] heroBitmapsIds = new int[4][3];
			heroBitmapsIds[0][0] = R.drawable.left1;
			heroBitmapsIds[0][1] = R.drawable.left2;
			heroBitmapsIds[0][2] = R.drawable.left3;
			heroBitmapsIds[1][0] = R.drawable.right1;
			heroBitmapsIds[1][1] = R.drawable.right2;
			heroBitmapsIds[1][2] = R.drawable.right3;
			heroBitmapsIds[2][0] = R.drawable.up1;
			heroBitmapsIds[2][1] = R.drawable.up2;
			heroBitmapsIds[2][2] = R.drawable.up3;
			heroBitmapsIds[3][0] = R.drawable.down1;
			heroBitmapsIds[3][1] = R.drawable.down2;
			heroBitmapsIds[3][2] = R.drawable.down3;

			for(int i=0; i<4; i++){
				for(int j=0; j< 3; j++){
					HeroBitmaps[i][j] = BitmapFactory.decodeStream(this.getResources().openRawResource(heroBitmapsIds[i][j]), null, opts);
				}
			}	
			
			
			hero_x = screen_w / 2 - HERO_WIDTH / 2;
			hero_y = screen_h / 2 - HERO_HEIGHT ;			
			
			
			dice_x = (screen_w - DICE_WIDTH) / 2;
			dice_y = hero_y - DICE_HEIGHT -10;
			
			
			
			
			hint_left_x = 10;
			hint_left_y = hero_y +  HERO_HEIGHT/ 5;
			
			hint_right_x = hero_x + HERO_WIDTH;
			hint_right_y = hero_y + HERO_HEIGHT/ 2;
			
			
			
			
			
			int[] rid = new int[]{R.drawable.dice1, R.drawable.dice2, R.drawable.dice3, R.drawable.dice4, R.drawable.dice5, R.drawable.dice6};
			for(int i = 0; i < 6; i++)
			{
				discBitmaps[i] = BitmapFactory.decodeStream(this.getResources().openRawResource(rid[i]), null, opts);
			}			
			bitmap_speak_go = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.speak_go), null, opts);
			bitmap_speak_start = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.speak_start), null, opts);
			bitmap_speak_number = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.speak_number), null, opts);
			bitmap_speak_class = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.speak_class), null, opts);
			bitmap_speak_ready = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.down1), null, opts);
			bitmap_speak_smile = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.smile), null, opts);
				
				
			dice_num_x = hint_right_x  + bitmap_speak_number.getWidth()/2 - ((int)mPaint.measureText("6点") + 1)/2;			
			dice_num_y = hint_right_y + (bitmap_speak_number.getHeight() - TEXT_DICE_SIZE)/2 + TEXT_DICE_SIZE*2/3;		


			class_name_x = hint_left_x + 30;
			class_name_y = hint_left_y + CLASS_NAME_SIZE*3/2; 
						
		}		
		
		public void initBitMap() {	
			// Eleven image ids per level, ten checkpoint images with the start image choose_00
			// last; sets exist for levels 0 to 8.
			switch (level) {
			case 0:
				bitmapId = new int[] {R.drawable.choose_01,
						R.drawable.choose_02, R.drawable.choose_03, R.drawable.choose_04, R.drawable.choose_05, 
						R.drawable.choose_06, R.drawable.choose_07, R.drawable.choose_08, R.drawable.choose_09,
						R.drawable.choose_10, R.drawable.choose_00};
				break;				
			case 1:
				bitmapId = new int[] {R.drawable.choose_03,
						R.drawable.choose_04, R.drawable.choose_11, R.drawable.choose_05, R.drawable.choose_06, 
						R.drawable.choose_12, R.drawable.choose_13, R.drawable.choose_10, R.drawable.choose_14,
						R.drawable.choose_15, R.drawable.choose_00};
				break;	
			case 2:
				bitmapId = new int[] {R.drawable.choose_03,
						R.drawable.choose_04, R.drawable.choose_16, R.drawable.choose_17, R.drawable.choose_05, 
						R.drawable.choose_06, R.drawable.choose_12, R.drawable.choose_10, R.drawable.choose_18,
						R.drawable.choose_19, R.drawable.choose_00};
				break;	
			case 3:
				bitmapId = new int[] {R.drawable.choose_03,
						R.drawable.choose_20, R.drawable.choose_21, R.drawable.choose_17, R.drawable.choose_22, 
						R.drawable.choose_16, R.drawable.choose_12, R.drawable.choose_23, R.drawable.choose_10,
						R.drawable.choose_19, R.drawable.choose_00};
				break;
			case 4:
				bitmapId = new int[] {R.drawable.choose_24,
						R.drawable.choose_25, R.drawable.choose_26, R.drawable.choose_27, R.drawable.choose_12, 
						R.drawable.choose_17, R.drawable.choose_28, R.drawable.choose_23, R.drawable.choose_10,
						R.drawable.choose_20, R.drawable.choose_00};
				break;					
			case 5:
				bitmapId = new int[] {R.drawable.choose_29,
						R.drawable.choose_30, R.drawable.choose_31, R.drawable.choose_32, R.drawable.choose_33, 
						R.drawable.choose_34, R.drawable.choose_35, R.drawable.choose_28, R.drawable.choose_23,
						R.drawable.choose_19, R.drawable.choose_00};
				break;
			case 6:
				bitmapId = new int[] {R.drawable.choose_29,
						R.drawable.choose_36, R.drawable.choose_37, R.drawable.choose_38, R.drawable.choose_39, 
						R.drawable.choose_40, R.drawable.choose_41, R.drawable.choose_28, R.drawable.choose_13,
						R.drawable.choose_19, R.drawable.choose_00};
				break;

			case 7:
				bitmapId = new int[] {R.drawable.choose_29,
						R.drawable.choose_42, R.drawable.choose_43, R.drawable.choose_36, R.drawable.choose_44, 
						R.drawable.choose_40, R.drawable.choose_45, R.drawable.choose_28, R.drawable.choose_23,
						R.drawable.choose_19, R.drawable.choose_00};
				break;
			case 8:
				bitmapId = new int[] {R.drawable.choose_18,
						R.drawable.choose_20, R.drawable.choose_21, R.drawable.choose_04, R.drawable.choose_46, 
						R.drawable.choose_47, R.drawable.choose_17, R.drawable.choose_30, R.drawable.choose_48,
						R.drawable.choose_26, R.drawable.choose_00};
				break;	
			}
		}// END METHOD initBitMap

		public void initMapPos() {
			// Places grid cell (50,50) on the tile-sized square at the screen centre. Example:
			// screen width 720 and tile 100 give map_start_x 310 and mMapPosX 310 - 5000 = -4690,
			// so cell 50 is drawn at -4690 + 50*100 = 310. The Y line uses the X count, which
			// equals the Y count.
			map_start_x = (screen_w - TILE_WIDTH) / 2;
			map_start_y = (screen_h - TILE_HEIGHT) / 2;
			mMapPosX = map_start_x - TILE_WIDTH * MAP_GRID_COUNT_X/2; // 地图位置信息
			mMapPosY = map_start_y - TILE_HEIGHT * MAP_GRID_COUNT_X/2;

		}

		/**根据人物的移动方向移动地图距离
		 * @param turn 方向
		 * @param step 距离
		 */
		public void moveByHeroStep(int turn, int step) {
			// Moves the map opposite to the walking direction, so walking left raises mMapPosX and
			// the hero seems to advance while staying put on screen.
			switch (turn) {
			case 0: // left
				mMapPosX = mMapPosX + step;
				break;
			case 1: // right
				mMapPosX = mMapPosX - step;
				break;
			case 2: // up
				mMapPosY = mMapPosY + step;
				break;
			case 3: // down
				mMapPosY = mMapPosY - step;
				break;
			}
		}

		@Override
		public void run() {
			// Redraws as fast as locking allows, with no sleep; animation speed comes from the
			// time checks and per-frame steps. lockCanvas returns null while the surface is
			// unavailable, and that frame is skipped.
			while (mIsRunning) {
				synchronized (mSurfaceHolder) {
					mCanvas = mSurfaceHolder.lockCanvas();
					if (mCanvas != null) {
						Draw();
						mSurfaceHolder.unlockCanvasAndPost(mCanvas);
					}
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {			
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A fresh render thread starts each time the surface appears, e.g. after returning
			// from AnswerActivity; surfaceDestroyed stops the loop after its current frame.
			mIsRunning = true;
			mThread = new Thread(this);
			mThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mIsRunning = false;
		}

			public void updateMap() {
			switch(heroAnimSts){
			case 1:

				break;
			case 2:
				break;
			case 3:
				// Only state 3 does work. Each frame moves HERO_STEP pixels until less than one
				// step is left in the tile, then moves the remainder and counts the tile. Example
				// with 75 and 7: ten frames reach 70, then 75 - 70 = 5 finishes it; with 100 and
				// 5, nineteen frames reach 95 and the next adds 5. When the count equals the die
				// value, the roll ends, the round index advances and state 4 begins.
				if (move_heroCurStep != steps[move_stepIndex]){
					if(move_heroStepDis + HERO_STEP < TILE_WIDTH){
						// Segment changes show up only at tile boundaries, since move_stepCnt
						// changes only when a tile is finished; the counter carries over between
						// rolls, so a roll can start mid-segment.
						if(move_stepCnt == dirts[move_turnIndex]){
								move_turnIndex++;
								move_stepCnt = 0;
							}
						
						moveByHeroStep(turns[move_turnIndex],HERO_STEP);
						move_heroStepDis += HERO_STEP;
							
					}else{	
						
						if(move_heroStepDis + HERO_STEP == TILE_WIDTH){
							temp_dis = HERO_STEP;
						}else{
							temp_dis = TILE_WIDTH -move_heroStepDis;
						}
						move_heroStepDis = 0;
						moveByHeroStep(turns[move_turnIndex], temp_dis);
						move_stepCnt++;
						move_heroCurStep++;	
						
					}
				} else{		
					// move_heroStepDis is already 0 here because the last tile reset it.
					move_heroCurStep  = 0;
					move_stepIndex++;
					changeHeroSts(4);					
					mLastStartTime = System.currentTimeMillis();
						
				}
				
				break;
			}

		}
	}// END CLASS



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver registrations below pair with the unregisterReceiver calls in onDestroy.
		super.onCreate(savedInstanceState);
		
		closeFilter = new IntentFilter();
		closeFilter.addAction("CLOSE");
		csr = new BroadcastReceiver() {	 
	        @Override  
	        public void onReceive(Context context, Intent intent) {
	        	MyMapView.this.finish();
	        	}};
	    this.registerReceiver(csr, closeFilter);	        	
	        	
		// opts, screen size and level must be set before new AnimView below, whose constructor
		// decodes images and lays out the map with them.
		opts = new Options();
        opts.inSampleSize = 1;		
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		display = getWindowManager().getDefaultDisplay();
		screen_w = display.getWidth();
		screen_h = display.getHeight() - getStatusHeight(); // 获取屏幕信息	
		
		
		Intent intent = getIntent();
		// Defaults to level 0 when the extra is absent.
		level =intent.getIntExtra("cate", 0);
		
		mAnimView = new AnimView(this);
		setContentView(mAnimView);
		mAnimView.setOnTouchListener(this);
		registerReceiver(receiver, new IntentFilter("onplaycompleted"));	
		   
	    // On connection the game music starts if background music is enabled; isBindFlag records
	    // the binding for onDestroy.
	    mServiceConnection = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				songService = ((SongService.MyBinder)service).getService();
				isBindFlag = true;
				if(app.isOpenBgSong()){
					songService.startGameMusic();
				}
			}
		};
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, SongService.class);
		bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	    

		
	}
	/**
	 * Reads the platform's internal status bar height resource id by reflection and converts it to
	 * pixels. Any failure is printed and yields 0, leaving screen_h the full display height.
	 */
	private int getStatusHeight() {
		int statusHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}// END

	/**
	 * Clears per-roll walk progress before a new roll; the segment counters are kept so the path
	 * continues.
	 */
	private void initHero() {
		mAnimView.move_heroCurStep = 0;
		mAnimView.move_heroStepDis = 0;
	}// END METHOD

	@Override
	public void onDestroy() {
		// If still bound, switches back to background music before unbinding. Starting the service
		// afterwards when music is enabled keeps it running once this binding is gone, since a
		// started service outlives its bindings.
		if(songService!=null&&isBindFlag){
			if(app.isOpenBgSong()) songService.startBgMusic();
			unbindService(mServiceConnection);
			isBindFlag = false;
		}
		if(app.isOpenBgSong()){
			Intent songServiceIntent = new Intent(MyMapView.this, SongService.class);
			startService(songServiceIntent);			
		}
		// Both receivers registered in onCreate are removed, then the shared text builder is
		// emptied.
		MyMapView.this.unregisterReceiver(csr);
		unregisterReceiver(receiver);
		mAnimView = null;
    	if (app.getBuilder().length()>0) {
    		app.getBuilder().delete(0, app.getBuilder().length());
    	}
		super.onDestroy();
	}// END METHOD
	
	// 对话框
	protected void mydialog() {
		// Exit confirmation: back only dismisses, confirm clears the shared result list and closes
		// the map.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View customerView = mInflater.inflate(R.layout.exit_game, null);
		Button btn_back = (Button) customerView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_confirm = (Button) customerView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				app.getListResult().clear();
				MyMapView.this.finish();
			}
		});
		dialog.setContentView(customerView);
		dialog.show();
	}

	// 返回事件
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back is consumed and shows the exit dialog instead of closing; other keys get
				// the default handling.
				boolean ret;
				switch (keyCode) {

				case KeyEvent.KEYCODE_BACK:
					mydialog();
					ret = true;
					break;
				default:
					ret = super.onKeyDown(keyCode, event);
					break;
				}
				return ret;
			}

			@Override
			protected void onPause() {
				super.onPause();
				// Umeng session tracking, paired with the call in onResume.
				MobclickAgent.onPause(this);
			}

			@Override
			protected void onResume() {
				super.onResume();
				// Clearing mapState here brings back the die and go bubble after AnswerActivity;
				// heroAnimSts was already set to 1 before the launch.
				mapState = 0;
				MobclickAgent.onResume(this);
			}

			@Override
			protected void onStart() {
				super.onStart();
				MyLog.i("myview", "onStart");
			}// END onStart

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Starts a roll only while idle and with fewer than ten rolls done, so touches
				// during a walk or after the tenth roll are ignored. Returning false leaves the
				// event unconsumed.
				if (mAnimView.move_stepIndex<=9&&mAnimView.move_stepIndex>=0&&mAnimView.heroAnimSts == 1){
					initHero();					
					mAnimView.changeHeroSts(2);					
				}
				
				return false;
			}
}
