/*
 * Extends the sharing application with quiz state that lasts as long as the process: sound
 * switches, stage results, a score, a StringBuilder and the current draw activity. Screens reach
 * it through getInstance, which casts the instance that SnsApplication stores in its own onCreate.
 * That cast works only when this class is the app's Application. onCreate also copies the bundled
 * database out of assets the first time it runs.
 */
package com.zalsalin.questionnaire;

import com.zalsalin.questionnaire.bean.Doing;
import com.zalsalin.questionnaire.bean.Result;
import com.zalsalin.questionnaire.sns.SnsApplication;
import com.zalsalin.questionnaire.utils.CommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：音乐、按键音开关，闯关的各站结果，已出过的题目id，当前活动
 */
public class EduApplication extends SnsApplication {

	public static EduApplication getInstance() {
		return (EduApplication) SnsApplication.getInstance();
	}

	private boolean openAnJian = true;
	private boolean openBgSong = true;
	private List<Result> listResult = new ArrayList<Result>();
	private StringBuilder builder = new StringBuilder();
	private int fenshu;
	private Doing doing;

	/** ApplicationDemo can be the process's first screen: the database is put in place before any screen. */
	@Override
	public void onCreate() {
		// super.onCreate runs first so the stored instance and the sharing clients exist before
		// anything below.
		super.onCreate();
		BaseActivity.dbFile = getDatabasePath("FilmMaster.db");
		if (!BaseActivity.dbFile.exists()) {
			try {
				// The database directory may not exist on a fresh install, so it is created before
				// the copy.
				BaseActivity.dbFile.getParentFile().mkdirs();
				CommonUtils.copy(getAssets().open("FilmMaster.db"), new FileOutputStream(BaseActivity.dbFile));
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting a partial copy makes the exists check fail on the next launch, so the
				// copy is tried again then.
				BaseActivity.dbFile.delete();
			}
		}
	}

	public boolean isOpenAnJian() {
		return openAnJian;
	}

	public void setAnJian(boolean openAnJian) {
		this.openAnJian = openAnJian;
	}

	public boolean isOpenBgSong() {
		return openBgSong;
	}

	public void setBgSong(boolean openBgSong) {
		this.openBgSong = openBgSong;
	}

	public List<Result> getListResult() {
		// Returns the live list, so callers add to it and clear it directly.
		return listResult;
	}

	public StringBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(StringBuilder builder) {
		this.builder = builder;
	}

	public int getFenshu() {
		return fenshu;
	}

	public void setFenshu(int fenshu) {
		this.fenshu = fenshu;
	}

	public Doing getDoing() {
		return doing;
	}

	public void setDoing(Doing doing) {
		this.doing = doing;
	}
}
