/*
 * Reads the app's local question database through a UMDBDAO obtained once from the context and
 * turns its rows, which arrive as lists of ContentValues, into beans for events, props,
 * knowledge-tree subjects and questions. Most methods walk the rows, read columns by name and copy
 * them into a bean, turning numeric ids into strings where the bean expects them. The question
 * queries hand their rows to PowerTools to build Question objects. The two filtered question
 * queries retry with looser conditions when the first query is empty and return null if that also
 * finds nothing, so callers must check for null.
 */
package com.zalsalin.questionnaire.utils.data;

import android.content.ContentValues;
import android.content.Context;

import com.zalsalin.questionnaire.bean.Answer;
import com.zalsalin.questionnaire.bean.CDREventBean;
import com.zalsalin.questionnaire.bean.Prop;
import com.zalsalin.questionnaire.bean.Question;
import com.zalsalin.questionnaire.bean.Subject;
import com.zalsalin.questionnaire.utils.PowerTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         影魔堂数据库操作实体类
 * 
 */
public class UMDBHandler {

	private UMDBDAO mUMDBDAO;

	public UMDBHandler(Context context) {
		mUMDBDAO = UMDBDAO.getInstance(context);
	}

	/* 获取常用事件数据 */
	public CDREventBean getCdrEvent() {
		// Rows with PID 0 start a new line and other rows join the current line with a comma. For
		// example, rows (PID 0 "A"), (PID 2 "b"), (PID 2 "c"), (PID 0 "D") give "A,b,c\r\nD". A
		// non-zero PID on the first row is skipped.
		List<ContentValues> datas = mUMDBDAO.getCDR();
		ContentValues values = new ContentValues();
		// 存放转化数据的实体类
		CDREventBean cdrEvent = new CDREventBean();
		// Keeps the ID of the last row read, so the bean gets the last event's id, or 0 when there
		// are no rows.
		int id = 0;
		// 拼接事件内容
		String content = "";
		for (int i = 0; i < datas.size(); i++) {
			// 获取内容值对
			values = datas.get(i);
			// 事件id
			id = values.getAsInteger("ID");
			// 获取当前父ID
			int pid = values.getAsInteger("PID");
			// 获取内容
			String conn = values.getAsString("CONTENT");
			if (i == 0) {
				// 如果为父
				if (pid == 0) {
					content += conn;
				}
			} else {
				// 如果为父
				if (pid == 0) {
					content += "\r\n" + conn;
				} else {
					content += "," + conn;
				}
			}
		}
		cdrEvent.setCdr(content);
		cdrEvent.setId(id);

		return cdrEvent;
	}

	/**
	 * 按难度和类型取题
	 * 
	 * @param difficulty
	 *            难度
	 * @param classify
	 *            类型
	 * @param category
	 *            学段
	 * @return
	 * @throws ParseException
	 */
	public List<Question> getFilteredQuestions(int difficulty, int classify,
			String category) throws ParseException {
		List<ContentValues> filterQuestions = mUMDBDAO.getQuestionByFilter(
				difficulty, classify, category);
		// 如果执行条件还取不到数据,那么这边考虑去掉部份条件取N条数据
		if (filterQuestions.size() == 0) {
			// The retry keeps the category but replaces difficulty and classify with 1.
			filterQuestions = mUMDBDAO.getQuestionByFilter(1, 1, category);
		}
		if (filterQuestions.size() == 0) {
			return null;
		} else {
			return PowerTools.getQuestions(mUMDBDAO, filterQuestions);
		}
	}

	/**
	 * Builds one Prop per row of the prop table, copying its id and count; no rows give an empty
	 * list, not null.
	 */
	public List<Prop> getProps() throws ParseException {
		// 返回道具数据
		List<ContentValues> propDatas = mUMDBDAO.getProps();
		ContentValues propValue = new ContentValues();
		// 存放转化数据的实体类
		List<Prop> propList = new ArrayList<Prop>();
		for (int i = 0; i < propDatas.size(); i++) {
			// 获取内容值对
			propValue = propDatas.get(i);
			Prop prop = new Prop();
			// 道具类型
			int id = propValue.getAsInteger("id");
			// 获取道具数量
			int prop_count = propValue.getAsInteger("PROP_COUNT");
			// 道具类型
			prop.setId(id);
			// 道具数量
			prop.setPropCount(prop_count);
			propList.add(prop);
		}
		return propList;
	}

	/**
	 * 根据难度等查询该用户和排除这部分用户无关的测试数据并把它返回出去
	 * 
	 * @param difficulty
	 *            难度
	 * @param classify
	 *            类型
	 * @param category
	 *            学段
	 */
	public List<Question> getQuestion(int difficulty, int classify,
			String category) throws ParseException {
		// 返回试题数据
		List<ContentValues> filterQuestions = mUMDBDAO.getQuestion(difficulty,
				classify, category);
		// 如果执行条件还取不到数据,那么这边考虑去掉部份条件取N条数据
		if (filterQuestions.size() == 0) {
			// 如果执行条件还取不到数据,那么这边考虑去掉部份条件取N条数据是,取难度上的题目直接生成测试题
			filterQuestions = mUMDBDAO.getQuestion(0, 1, "");
		}
		// The retry above replaces every condition: difficulty 0, classify 1 and an empty
		// category, so it can return questions from any stage.
		if (filterQuestions.size() == 0) {
			return null;
		} else {
			return PowerTools.getQuestions(mUMDBDAO, filterQuestions);
		}
	}

	/**
	 * 知识树列表
	 * 
	 * @param classify
	 * @return
	 * @throws ParseException
	 */
	public List<Subject> getSubject(String classify) throws ParseException {
		// 返回知识树列表
		List<ContentValues> subjects = mUMDBDAO.getSubject(classify);
		// 存放转化数据的实体类
		List<Subject> subjectList = new ArrayList<Subject>();
		// Each subject's current score comes from a separate getSubjectFen query keyed by the
		// subject id as a string; a null result leaves the score at 0.
		ContentValues subjectValue = new ContentValues();
		for (int i = 0; i < subjects.size(); i++) {
			Subject subject = new Subject();
			// 获取内容值对
			subjectValue = subjects.get(i);
			// 节点id
			int id = subjectValue.getAsInteger("id");
			// 获取父节点ID
			int pid = subjectValue.getAsInteger("PID");
			// 获取节点最高积分
			int highIntegeral = subjectValue
					.getAsInteger("HIGH_INTEGERAL");
			// 获取节点名字
			String subjectName = subjectValue.getAsString("SUBJECT_NAME");
			// ID
			subject.setId(id + "");
			// 当前积分
			ContentValues itemFen = mUMDBDAO.getSubjectFen(id + "");
			// 获取用户单独的积分
			int nowFen = 0;
			if (itemFen != null) {
				nowFen = itemFen.getAsInteger("INTEGERAL");
			}
			// 当前积分
			subject.setNowIntegeral(nowFen);
			// 父类ID
			subject.setPid(pid + "");
			// 最高积分
			subject.setHightIntegeral(highIntegeral + "");
			// 节点名字
			subject.setSubjectName(subjectName);
			subjectList.add(subject);
		}
		return subjectList;
	}

	/**
	 * 根据节点ID获取试题
	 * 
	 * @param id
	 * @return
	 * @throws ParseException
	 */
	public List<Question> getSubjectQuestion(String pid, String id)
			throws ParseException {
		List<ContentValues> subjectQuestionArray = mUMDBDAO.getQuestionId(pid,
				id);
		ContentValues subjectQuestionValue = new ContentValues();
		// Collects the linked question ids as a comma list with a trailing comma, e.g. ids 3 and 7
		// give "3,7,". With no links it stays empty. The same string is then passed to both the
		// answer and the question query.
		String exceptQuestionId = "";
		// 拼接ID
		for (int i = 0; i < subjectQuestionArray.size(); i++) {
			// 获取内容值对
			subjectQuestionValue = subjectQuestionArray.get(i);
			// 取某内容
			int questionsId = subjectQuestionValue
					.getAsInteger("QUESTIONS_ID");
			exceptQuestionId += questionsId + ",";
		}
		// 获取题和选项
		List<ContentValues> answers = mUMDBDAO.getAnswers(exceptQuestionId);
		List<ContentValues> questions = mUMDBDAO.getQuestions(exceptQuestionId);
		return PowerTools.getSubjectQuestions(mUMDBDAO, questions, answers);
	}

	/**
	 * 根据预告片获取试题
	 * 
	 * @param id
	 * @return
	 * @throws ParseException
	 */
	public Question getTrailerQuestion(String id) throws ParseException {
		// 返回试题数据
		List<ContentValues> questionData = mUMDBDAO.getTrailerQuestion(id);
		// 数据
		ContentValues questionValue = new ContentValues();
		// Each row holds one option joined with its question's columns. Every pass appends the
		// option to the shared list and rewrites all question fields, so the values from the last
		// row win. With no rows, the returned Question has no fields or answers set.
		Question question = new Question();
		// 数组
		List<Answer> optionList = new ArrayList<Answer>();
		for (int i = 0; i < questionData.size(); i++) {
			// 获取内容值对
			Answer optionV = new Answer();
			questionValue = questionData.get(i);
			// 取答案
			String option = questionValue.getAsString("OPTIONS");
			// 答案ID
			String optionId = questionValue.getAsInteger("ANSWER") + "";
			// 封装的答案
			optionV.setOptions(option);
			// 封装的答案ID
			optionV.setAnswer(optionId);
			// 放入集合
			optionList.add(optionV);
			question.setId(questionValue.getAsInteger("id").intValue() + "");
			String questionTitle = questionValue
					.getAsString("QUESTION");
			int classify = questionValue.getAsInteger("CLASSIFY");
			String classifyName = questionValue
					.getAsString("CLASSIFY_NAME");
			int difficulty = questionValue.getAsInteger("DIFFICULTY");
			String difficultyName = questionValue
					.getAsString("DIFFICULTY_NAME");
			int category = questionValue.getAsInteger("CATEGORY");
			String categoryName = questionValue
					.getAsString("CATEGORY_NAME");
			// 问题类型
			int type = questionValue.getAsInteger("TYPE");
			// 题的标题
			question.setQuestion(questionTitle);
			// 所属分类代号
			question.setCategory(category + "");
			// 所属分类名字
			question.setCategoryName(categoryName);
			// 所属类型代号
			question.setClassify(classify + "");
			// 所属类型名字
			question.setClassifyName(classifyName);
			// 难度代号
			question.setDifficulty(difficulty + "");
			// 难度名字
			question.setDifficultyName(difficultyName);
			question.setType(type + "");
			// 问题的URL
			String url = questionValue.getAsString("URL");
			question.setUrl(url);
			// 封装进问题中
			question.setAnswers(optionList);

		}
		return question;
	}

	/**
	 * Returns the UPDATE_TIME column of the single row the DAO returns, or an empty string when
	 * there is none.
	 */
	public String getUpdateTime() {
		ContentValues value = mUMDBDAO.getUpdateTime();
		String updateTime = "";
		if (value != null)
			updateTime = value.getAsString("UPDATE_TIME");
		return updateTime;
	}

}
