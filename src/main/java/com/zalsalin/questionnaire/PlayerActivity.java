/*
 * Plays the video named by the "playurl" intent extra on a SurfaceView with MediaPlayer. Playback
 * begins only once the surface exists: surfaceCreated calls start, which prepares asynchronously,
 * and onPrepared starts the player and schedules the timer task. Every 250 ms the task posts
 * PROGRESS_CHANGED to TimingHandler on the main thread, which updates the duration, time labels
 * and seek bar, and freshTime re-polls while playing. close releases the player and replaces the
 * cancelled timer; completion, the back key, the back button and surface loss each call it and
 * then finish. A background song service stopped for playback is restarted on completion or the
 * back key.
 */
package com.zalsalin.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Region;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.utils.NetworkHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity implements
		SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnPreparedListener, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	public static final String TAG = PlayerActivity.class.getSimpleName();
	public static final String PLAY_URL="playUrl";
	/**
	 * The message code TimingHandler uses; pollAfter clears pending ones first, so at most one
	 * delayed poll is queued.
	 */
	public static final int PROGRESS_CHANGED = 0;

	private ColumnEntity currentColumn;
	private String columnid="";
	private String servicecode = "";
	private String contentID="";
	private ListView player_listview;
	private LayoutInflater layoutInflater;
	private AudioManager mAudioManager;
	private ImageView backimge;
	private RelativeLayout video_screen;
	private SurfaceView video_view;
	private RelativeLayout ctrl_panel;
	private SeekBar volumebar;
	private TextView percent;
	private TextView end_time;
	private TextView current_time;
	private SeekBar progressBar;
	private RelativeLayout loading_panel;
	private ToggleButton play_botton;
	private ToggleButton togglebutton;
	private Button backbutton;
	int screenWidth;
	int screenHeight;
	private RelativeLayout volumelayout;
	private String currentvideodefinition="1000";
	private boolean isFullScreen=false;
	private Handler handler;
	
	private String apn_type =  "internet";
	NetworkHandler netHandler;
	
	boolean displayOutside = true;
	private String adValue = "";
	
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	/**
	 * Moves IDLE to PREPARING in start, PLAYING in onPrepared, PLAYBACK_COMPLETED in onCompletion
	 * and back to IDLE in close; onSetRealScreen acts only in PLAYING.
	 */
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	
	private int currentVolume;
	private String mobileType;
	
	public String playUrl;
	
	/**
	 * TimerTask runs on the timer's own thread, so its task only sends messages and leaves view
	 * updates to timingHandler.
	 */
	private Timer mTimer=new Timer();
	
	/**
	 * Set when this screen stopped the background song service, so the exit paths know to start it
	 * again.
	 */
	private boolean audioKai = false;
	
	private EduApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_player);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		app = (EduApplication)this.getApplication();
		
		currentColumn = (ColumnEntity) this.getIntent().getSerializableExtra("current_column");
		// A missing column or an empty id falls back to "-10000".
		if(currentColumn!=null&&currentColumn.id!=null&&!"".equals(currentColumn.id)){
			columnid = currentColumn.id;
		}else{
			columnid = "-10000";
		}
		if (currentColumn != null && currentColumn.type != null
				&& !"".equals(currentColumn.type)) {
			servicecode = currentColumn.type;
		} else {
			servicecode = "其它";
		}
		// A missing contentID extra is stored as an empty string, so later code never sees null.
		contentID = this.getIntent().getStringExtra("contentID");
		if(contentID==null||"".equals(contentID)){
			contentID = "";
		}
		
		layoutInflater = LayoutInflater.from(this);
		
		WindowManager windowManager = getWindowManager();
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		video_screen = (RelativeLayout) this.findViewById(R.id.fm_video_screen);

		Region region = new Region(0, 0, screenWidth, screenHeight);
		video_screen.gatherTransparentRegion(region);
		video_view = (SurfaceView) this.findViewById(R.id.fm_video_view);
		// Push-buffer surfaces let MediaPlayer draw into the holder on older Android releases;
		// newer releases ignore this type.
		video_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		

		backimge = (ImageView) this.findViewById(R.id.fm_backimge);

		player_listview = (ListView) this.findViewById(R.id.fm_player_listview);
		 ctrl_panel = (RelativeLayout) this.findViewById(R.id.fm_ctrl_panel);
		volumebar = (SeekBar) this.findViewById(R.id.fm_volumebar);
		end_time = (TextView) this.findViewById(R.id.fm_end_time);
		current_time = (TextView) this.findViewById(R.id.fm_begin_time);
		progressBar = (SeekBar) this.findViewById(R.id.fm_progressBar);
		
		togglebutton = (ToggleButton) this.findViewById(R.id.fm_togglebutton);
		togglebutton.setOnClickListener(this);
		backbutton = (Button) this.findViewById(R.id.fm_backbutton);
		backbutton.setOnClickListener(this);
		volumelayout = (RelativeLayout) this.findViewById(R.id.fm_volumelayout);
		play_botton=(ToggleButton) this.findViewById(R.id.fm_play_botton);	
		play_botton.setOnCheckedChangeListener(this);
		progressBar.setOnSeekBarChangeListener(this);
		percent = (TextView) this.findViewById(R.id.fm_percent);
		loading_panel = (RelativeLayout) this.findViewById(R.id.fm_loading_panel);
		// Fills the bar from the system volume before its listener is attached, so this first
		// setProgress does not write the volume back.
		getVolume();
		volumebar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.d("PlayerActivity_volumebar", ""+progress);
				// Fires for user drags and also for setProgress from getVolume after a volume key,
				// writing the value to the music stream either way.
				setVolume(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

		});	

		video_view.getHolder().addCallback(this);
		video_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// A touch down on the list hides the controls and consumes the event; other actions pass
		// through.
		player_listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					onSetFullScreen(false);
					return true;
				}else{
					return false;
				}
				
			}
		});
		// Consumes every touch so taps on the volume area never reach onTouchEvent and toggle the
		// controls.
		volumelayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("PlayerActivity-volumelayout", "onTouch");
				return true;
			}
		});
		// The screen opens with the back image, list and control panel hidden.
		onSetFullScreen(false);
		// Message 0, sent after a hardware volume key, re-reads the stream volume so the bar
		// matches it.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					getVolume();
					volumebar.invalidate();
					break;
					
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		// The "playurl" extra is required: trim on a missing extra throws NullPointerException.
		playUrl = this.getIntent().getStringExtra("playurl").trim();
	}

	
	/**
	 * Builds a new player bound to the holder, registers this activity for every player callback
	 * and prepares asynchronously; onPrepared does the actual start. A blank URL returns before
	 * any player exists.
	 */
	private void start(SurfaceHolder surfaceHolder) {
				
		 if(playUrl==null||playUrl.trim().length()<1)
		 {
			 return;
		 }		 
		
		 isFuturePlay = true; //视频播放时预留前期缓存的时间
		 try {		
		 
		 mediaPlayer = new MediaPlayer();
		 mediaPlayer.setDisplay(surfaceHolder);
		 mediaPlayer.setOnPreparedListener(this);
		 mediaPlayer.setOnSeekCompleteListener(this);
		 mediaPlayer.setOnBufferingUpdateListener(this);
		 mediaPlayer.setOnErrorListener(this);
		 mediaPlayer.setOnCompletionListener(this);
		 mediaPlayer.setOnVideoSizeChangedListener(this);
		 mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		 mediaPlayer.setScreenOnWhilePlaying(true);
		 mediaPlayer.setDataSource(PlayerActivity.this, Uri.parse(playUrl));
		 
		 mediaPlayer.prepareAsync();
		 
		 mCurrentState = STATE_PREPARING;
		 beginPrepare = System.currentTimeMillis();
		 

		} catch (Exception e) {
			// A failing setDataSource or prepareAsync is only printed, leaving the loading panel
			// shown and no playback.
			e.printStackTrace();
		}
	}

	/**
	 * True until buffering first reaches the threshold; it picks which loading look is shown when
	 * buffering later drops.
	 */
	boolean isFuturePlay = true; //视频播放时预留前期缓存的时间
	long beginPrepare;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		
		percent.setText(bufferingProgress+"%");
		
		// An rtsp URL needs 90% buffered, an http one just 1%. An http stream at 0% keeps the
		// panel, at 1% hides it; a URL containing neither always stays in the loading branch.
		if((playUrl.contains("rtsp")&&bufferingProgress >= 90)||(playUrl.contains("http")&&bufferingProgress >= 1)){//rtsp 源90%
			loading_panel.setVisibility(View.INVISIBLE);
			isFuturePlay = false;
		}else{
			// After the first threshold, dips show the panel without its progress background;
			// before it, the background is shown and the controls are hidden.
			if(!isFuturePlay){
				
			    loading_panel.findViewById(R.id.fm_play_progress_bg).setVisibility(View.GONE);
			    loading_panel.setVisibility(View.VISIBLE);
			}else{
				
				loading_panel.findViewById(R.id.fm_play_progress_bg).setVisibility(View.VISIBLE);
				loading_panel.setVisibility(View.VISIBLE);
				onSetFullScreen(false);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked plays and shows the fm_zt drawable; unchecked pauses and shows fm_bf.
		if (play_botton == buttonView) {
			if (isChecked) {

				play_botton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.fm_zt));
				play();
			} else {
				play_botton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.fm_bf));
				pause();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Checked shows the video at its own size, unchecked stretches it to the screen; both do
		// nothing until playback has started.
		if (v == togglebutton) {
			if (togglebutton.isChecked()) {
				onSetRealScreen(false);
			} else {
				onSetRealScreen(true);
			}
		}
		if (v == backbutton) {
			// The player is released before finish so it stops at once.
			this.close();
			finish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Restarts the background song only if surfaceCreated stopped it, and clears the mark so
		// it happens once.
		if(audioKai) {
			startService(new Intent(PlayerActivity.this, SongService.class));
			app.setBgSong(true);
			audioKai = false;
		}
		mCurrentState=STATE_PLAYBACK_COMPLETED;
		close();
		finish();
	}

	/**
	 * Fetches AudioManager on first use and sets the bar's max to the stream maximum, so progress
	 * equals the volume index.
	 */
	private void getVolume() {
		if (mAudioManager == null)
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumebar.setMax(maxVolume);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumebar.setProgress(currentVolume);
	}
	private void setVolume(int volume) {
		currentVolume = volume;
		if (mAudioManager == null)
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// FLAG_SHOW_UI also shows the system volume panel on each change.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_SHOW_UI);
	}

	private MediaPlayer mediaPlayer;
	private boolean isSeeking;
	private int maxVideo;
	private int currentVideo;
	private int maxVolume;
	

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views. maxVideo is refreshed only while playing; otherwise the last duration stays.
	 */
	class TimingHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
				maxVideo = mediaPlayer.getDuration();
			}
			end_time.setText(formatTime(maxVideo));
			progressBar.setMax(maxVideo);
			
			freshTime();
		}
		
		/**
		 * Drops any pending poll before queueing a new one, so timer ticks and freshTime never
		 * stack messages.
		 */
		public void pollAfter(long delayMillis) {
			this.removeMessages(PROGRESS_CHANGED);
			sendMessageDelayed(obtainMessage(PROGRESS_CHANGED),delayMillis);
		}
	};
	/**
	 * Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion, which
	 * releases the player and closes the screen.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	private TimingHandler timingHandler = new TimingHandler();
	
	/**
	 * Skips ticks while the progress bar is pressed, so a drag is not overwritten by the playback
	 * position.
	 */
	TimerTask mTimerTask = new TimerTask() {
        
        @Override
        public void run() {
            try {
                if (mediaPlayer == null) return;
                
                if (mediaPlayer.isPlaying() && progressBar.isPressed() == false) {
                	timingHandler.sendEmptyMessage(PROGRESS_CHANGED);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Posts message 0 and still passes the key to super, so the system changes the volume and
		// the bar then reads the new value.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			
			handler.sendEmptyMessage(0);
			
		}
		
		// Back restarts the song if needed and releases the player before finishing; super still
		// receives the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(audioKai) {
				startService(new Intent(PlayerActivity.this, SongService.class));
				app.setBgSong(true);
				audioKai = false;
			}
			close();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}




	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
						
		// Polls from now on every 250 ms; close cancels this timer and puts a fresh one in its
		// place.
		mTimer.schedule(mTimerTask, 0, 250);
		loading_panel.setVisibility(View.GONE);
		mCurrentState = STATE_PLAYING;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the target position, so setProgress from freshTime never changes
		// where a seek goes.
		if (seekBar ==progressBar ) {
			if (fromUser) {
				currentVideo = progress;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * After a seek the duration and labels are refreshed and isSeeking is cleared, so freshTime
	 * moves the bar again.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		maxVideo = mediaPlayer.getDuration();
		end_time.setText(formatTime(maxVideo));
		progressBar.setMax(maxVideo);
		
		isSeeking = false;
		freshTime();
		loading_panel.setVisibility(View.GONE);
	}
	
	/**
	 * Works only while playing; each call queues another poll in 250 ms, so while paused updates
	 * stop until the timer posts again.
	 */
	private void freshTime() {

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			int currentPosition = mediaPlayer.getCurrentPosition();
           
            current_time.setText(formatTime(currentPosition));
           
            if (!isSeeking) {
            	progressBar.setProgress(currentPosition);
            }
        
			// poll the playback position again shortly
			timingHandler.pollAfter(250);
			
		}
	}

	/**
	 * Hours appear only when non-zero and minutes and seconds are padded to two digits: 65000 ms
	 * gives "01:05", and 3725000 ms gives 3725 s, 62 min 5 s, then "1:02:05".
	 */
	private StringBuffer formatTime(int ms) {
		int seconds = ms / 1000;
       
        int minutes = seconds / 60;
        seconds = seconds % 60;
        
        int hours = minutes / 60;
        minutes = minutes % 60;
        
        StringBuffer buffer = new StringBuffer();
        if (hours > 0) {
            buffer.append(hours).append(':');
        }
        if (minutes < 10) {
            buffer.append(0).append(minutes);
        } else {
            buffer.append(minutes);
        }
        buffer.append(':');
        if (seconds < 10) {
            buffer.append(0).append(seconds);
        } else {
            buffer.append(seconds);
        }
        
        return buffer;
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stores the bar's position as the seek target and sets isSeeking, so freshTime stops
		// moving the bar during the drag.
		if(seekBar == progressBar){
			currentVideo = seekBar.getProgress();
			isSeeking = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar == progressBar){
			// Seeks only while playing, so a drag released while paused is dropped. Without a
			// seek no onSeekComplete follows, so the bar follows playback again from here.
			if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
				try{
				mediaPlayer.seekTo(currentVideo);
				}catch(Exception e){
					e.printStackTrace();
					isSeeking = false;
				}
			}else{
				isSeeking = false;
			}
		}
		
		
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		Log.d("holder", "----------------------> PlayerActivity.surfaceChanged to" + holder + "; width: " + width + "; height: " + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		Log.d("holder", "----------------------> PlayerActivity.surfaceCreated to");
		
		// If the background song is on, its service is stopped for playback and audioKai marks it
		// for restarting.
		if(app.isOpenBgSong()) {
			audioKai = true;
			stopService(new Intent(PlayerActivity.this, SongService.class));
			app.setBgSong(false);
		}
		
		// The player is created only here, once the holder has a valid surface for setDisplay.
		start(holder);
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without a surface the player cannot render, so it is released and the screen closed.
		close();
		finish();
		Log.d("holder", "----------------------> PlayerActivity.surfaceDestroyed to");
	}
	private void onSetRealScreen(boolean open){
		 // Does nothing until the player is prepared. The margins centre the view: a 640x360 video
		 // on a 1280x720 screen gets left 320 and top 180, and full screen gives 0 and 0.
		 if (mCurrentState != STATE_PLAYING) return;
		 // Native video size comes from the prepared player, which the state check guarantees.
		 int cy = mediaPlayer.getVideoHeight();
		 int cx = mediaPlayer.getVideoWidth();
		 
		 if(open){
			
			 cy = screenHeight;
			 cx = screenWidth;
		 }
		
	     RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cx, cy);
	          
	     // center the surface on the screen
	     params.leftMargin = (screenWidth - cx)/2;
	     params.topMargin = (screenHeight-cy)/2;
	            
            
	     video_view.setLayoutParams(params);
	     // A fixed buffer size makes the surface draw at the same size as its layout.
	     video_view.getHolder().setFixedSize(cx, cy);
	     video_screen.updateViewLayout(video_view,
	             params);
	}
	
	/**
	 * true shows the back image, list and control panel, and false hides them; isFullScreen
	 * records which, so onTouchEvent can flip it.
	 */
	public void onSetFullScreen(boolean enabled) {

		if (enabled) {
			Log.d("TMPLAYER_demo", "set FullScreen");
			showControls(true);
			isFullScreen = true;
		} else {
			showControls(false);
			isFullScreen = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			// Each touch down that no child view consumed flips the controls between shown and
			// hidden.
			onSetFullScreen(!isFullScreen);
		}
		return super.onTouchEvent(event);
	}
	
	private void showControls(boolean enabled) {
		if (enabled) {
			backimge.setVisibility(View.VISIBLE);
			player_listview.setVisibility(View.VISIBLE);
			ctrl_panel.setVisibility(View.VISIBLE);
		} else {
			backimge.setVisibility(View.GONE);
			player_listview.setVisibility(View.GONE);
			ctrl_panel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts only a non-null player that is not already playing; a start in a bad state is caught
	 * and printed.
	 */
	private void play(){
		if (mediaPlayer != null) {
			if(!mediaPlayer.isPlaying()){
				try{
					
					mediaPlayer.start();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
			
	}
	
	/**
	 * Pauses only when playing, so repeated calls do nothing.
	 */
	private void pause(){
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				try{
					mediaPlayer.pause();
				}catch(Exception e){
					e.printStackTrace();
				}
			}	 
		}	 		 
   }
	
	 /**
	  * Nulls the player after release, so a second call, such as back followed by
	  * surfaceDestroyed, does nothing.
	  */
	 private void close() {
	        if (mediaPlayer != null) {
	        	mediaPlayer.reset();
	        	mediaPlayer.release();
	        	mediaPlayer = null;
	        	// Back to IDLE so onSetRealScreen ignores later clicks.
	        	mCurrentState=STATE_IDLE;
	        	if(mTimer!=null)
	        	{
	        	mTimer.cancel();
	        	mTimerTask=null;
	        	mTimer=null;
	        	// a cancelled Timer cannot be reused, so prepare a fresh timer and task
	        	mTimerTask = new TimerTask() {
		            
		            @Override
		            public void run() {
		                try {
		                    if (mediaPlayer == null) return;
		                    
		                    if (mediaPlayer.isPlaying() && progressBar.isPressed() == false) {
		                    	timingHandler.sendEmptyMessage(PROGRESS_CHANGED);
		                    }
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
		        };
	        	
	        	
	        	mTimer=new Timer();
	        	}
	        }
	    }
}
