/*
 * SAX handler that reads a column listing: each row becomes a ColumnEntity appended to
 * onelevelColumns, and the albums in a row's playlist are filed into a Channel looked up by the
 * row's column id in onelevelcache. startElement records which containers are open in the tag
 * fields and marks other elements as leaves. characters sends leaf text to the column when no
 * playlist or keywords section is open, or to the album, video or format inside a playlist.
 * endElement first files and resets the leaf text, then closes formats into videos, videos into
 * singleVideoInfos, contents into channels and rows into the column list.
 */
package com.zalsalin.questionnaire.utils.json;

import com.zalsalin.questionnaire.bean.video.AlbumDomain;
import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.bean.video.SingleVideoInfo;
import com.zalsalin.questionnaire.bean.video.VideoDefinition;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseXMLParser extends DefaultHandler {

	/**
	 * Both collections come from the caller and are filled in place; onelevelcache maps a column
	 * id to its Channel.
	 */
	private HashMap<String, Channel> onelevelcache;
	private ArrayList<ColumnEntity> onelevelColumns;

	private AlbumDomain albumDomain;
	/**
	 * 第四级 video
	 */
	public ArrayList<SingleVideoInfo> singleVideoInfos = new ArrayList<SingleVideoInfo>();
	private SingleVideoInfo singleVideoInfo;

	/**
	 * 第五级 format
	 */
	private VideoDefinition vdefinition;

	// 一级栏目
	private ColumnEntity columnEntity;

	// 第二级标签
	private String SECOND_LEVEL_TAG;

	// 第三级标签
	private String FIRST_LEVEL_TAG;

	// 第四级标签
	private String FOUR_LEVEL_TAG;

	// 第五级标签
	private String FIVE_LEVEL_TAG;

	// 栏目
	private String COLUMN_LEVEL_TAG;

	// poster 标签
	private String POSTERS_TAG;

	private String tag;

	private StringBuilder elementText = new StringBuilder("");

	// <count> 的文本，可能分多次送达
	private StringBuilder countText = new StringBuilder();

	private boolean isElementTextStarted = false;

	public ResponseXMLParser(HashMap<String, Channel> onelevelcache,
			ArrayList<ColumnEntity> onelevelColumns) {
		this.onelevelcache = onelevelcache;
		this.onelevelColumns = onelevelColumns;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Text counts only inside a row: count and content text inside its playlist, or title,
		// poster and columnid of the row itself when no playlist or keywords is open. While
		// keywords is open, all text is dropped.
		if ("playlist".equals(FIRST_LEVEL_TAG)) {
			if ("row".equals(COLUMN_LEVEL_TAG)) {
				
				 if("count".equals(SECOND_LEVEL_TAG)) {
					 // The text may come in several chunks; endElement reads it whole.
					 countText.append(ch, start, length);
					 } else if("content".equals(SECOND_LEVEL_TAG)) {
					 setVideoAlbum(albumDomain, ch, start, length);
					 }
			}
		} else if (FIRST_LEVEL_TAG == null) {
			if ("row".equals(COLUMN_LEVEL_TAG)) {
				setColumnEntity(columnEntity, ch, start, length);
			}
		}
	}

	// 一级栏目
	private void setColumnEntity(ColumnEntity columnEntity, char[] ch,
			int start, int length) {

		// As in setVideoAlbum, each chunk is appended and the field reassigned from the whole
		// buffer, so the last chunk leaves the full text; only title is trimmed.
		if (isElementTextStarted) {
			elementText.append(new String(ch, start, length));
		}

		// 一级栏目属性
		if ("title".equals(tag)) {
			columnEntity.title = elementText.toString().trim();
		} else if ("poster".equals(tag)) {
			columnEntity.poster = elementText.toString();
		} else if ("columnid".equals(tag)) {
			columnEntity.id = elementText.toString();
		}
	}

	private void setVideoAlbum(AlbumDomain albumContent, char[] ch, int start,
			int length) {

		if (isElementTextStarted) {
			elementText.append(new String(ch, start, length));
		}

		// 视频级别属性
		if (FOUR_LEVEL_TAG != null) {// 进入到单个视频
			if ("image_url".equals(tag)) {
				singleVideoInfo.detail_image_url = elementText.toString();
			} else if ("duration".equals(tag)) {
				singleVideoInfo.duration = elementText.toString();
			} else if ("playtimes".equals(tag)) {
				singleVideoInfo.playtimes = elementText.toString();
			} else if ("name".equals(tag) && FIVE_LEVEL_TAG == null) {
				singleVideoInfo.videoname = elementText.toString().trim();// 视频名称
			} else if (FIVE_LEVEL_TAG != null){
				if ("name".equals(tag)) {
					vdefinition.definitionName = elementText.toString();
				} else if ("url".equals(tag)) {
					vdefinition.definitionUrl = elementText.toString();
				} else if ("definitioncode".equals(tag)) {
					vdefinition.definitioncode = elementText.toString();
				}
			}
		} else {// 进入视频集级别属性

			// Outside a video, leaves fill the album; id, votedown, voteup and score are parsed as
			// numbers, so their text must be numeric or the exception stops the parse.
			if ("id".equals(tag)) {
				albumContent.setId(Integer.valueOf(elementText.toString().trim()));
			} else if ("title".equals(tag)) {
				albumContent.setName(elementText.toString().trim());
			} else if ("score".equals(tag)) {
				albumContent.score = Float.valueOf(elementText.toString());
			} else if ("image_url".equals(tag)) {
				albumContent.setImage_url(elementText.toString().trim());
			} else if ("description".equals(tag)) {
				albumContent.setDescription(elementText.toString().trim());
			} else if ("albumid".equals(tag)) {
				albumContent.albumid = elementText.toString();
			} else if ("exttype".equals(tag)) {
				albumContent.exttype = elementText.toString().trim();
			} else if ("votedown".equals(tag)) {
				albumContent.votedown = Integer.valueOf(elementText.toString()
						.trim());
			} else if ("voteup".equals(tag)) {
				albumContent.voteup = Integer.valueOf(elementText.toString()
						.trim());
			} else if ("click".equals(tag)) {
				albumContent.click = elementText.toString().trim();
			} else if ("fav".equals(tag)) {
				albumContent.fav = elementText.toString().trim();
			} else if ("playtimes".equals(tag)) {
				albumContent.playtimes = elementText.toString().trim();
			} else if ("actor".equals(tag)) {
				albumContent.actor = elementText.toString().trim();
			} else if ("filmtype".equals(tag)) {
				albumContent.type = elementText.toString().trim();
			} else if ("releasedate".equals(tag)) {
				albumContent.releasedate = elementText.toString().trim();
			} else if("duration".equals(tag)){
				albumContent.duration = elementText.toString().trim();
			} else if("poster".equals(tag) && POSTERS_TAG != null && !"".equals(POSTERS_TAG)){
				// poster 在 endElement 中加入
			}
			else if("director".equals(tag)){
				albumContent.director = elementText.toString().trim();
			}
			else if("producer".equals(tag)){
				albumContent.area = elementText.toString().trim();
			}
			else if("language".equals(tag)){
				albumContent.language = elementText.toString().trim();
			}
			else if("boxoffice".equals(tag)){
				albumContent.boxoffice = elementText.toString().trim();
			}
			else if("image_ad".equals(tag)){
				albumContent.image_ad = elementText.toString().trim();
			}
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (tag != null) {	// 有tag时

			// A poster is added once, with its full text, when it closes inside posters while an
			// album is open; posters outside a content are dropped.
			if ("poster".equals(tag) && POSTERS_TAG != null && !"".equals(POSTERS_TAG) && albumDomain!=null) { // 图片
				
				albumDomain.posters.add(elementText.toString().trim());
			}
			isElementTextStarted = false;
			elementText = new StringBuilder("");
		}

		// Format is checked before video so the closing format joins its still-open video.
		if (localName.equals(FIVE_LEVEL_TAG)) {
			singleVideoInfo.definitions.add(vdefinition);
			FIVE_LEVEL_TAG = null;
			vdefinition = null;
		}

		if (localName.equals(FOUR_LEVEL_TAG)) {
			singleVideoInfos.add(singleVideoInfo);
			FOUR_LEVEL_TAG = null;
			singleVideoInfo = null;
		}

		if (POSTERS_TAG != null && localName.equals(POSTERS_TAG)) {
			POSTERS_TAG = null;
		}

		tag = null;
		
		if("content".equals(localName)){
			// A content closing outside a playlist was only a leaf, so it files nothing.
			if("playlist".equals(FIRST_LEVEL_TAG)){ 
				albumDomain.singleVideoInfos = singleVideoInfos;
				// Albums go to the channel of the row's columnid, read earlier in the same row:
				// with columnid 12 read before the playlist, every album lands in onelevelcache
				// under "12".
				getColumnChannel(columnEntity.id, onelevelcache).videoList.add(albumDomain);
				singleVideoInfos = new ArrayList<SingleVideoInfo>();
				// 清空上级
				SECOND_LEVEL_TAG = null;
				albumDomain = null;
			}
		}else if ("count".equals(localName)) {
			// The column id must already have been read from <columnid>; otherwise id is null and
			// the channel is filed under the null key. Padded with whitespace, the count text must
			// hold an integer.
			if (countText.toString().trim().length() > 0) {
				getColumnChannel(columnEntity.id, onelevelcache).totalVideo = Integer.valueOf(countText.toString().trim());
			}
			countText.setLength(0);
			SECOND_LEVEL_TAG = null;
		}else if("row".equals(localName)){
			// The row is added whether or not its columnid was read; title, poster and id hold
			// whatever text appeared.
			onelevelColumns.add(columnEntity);
			COLUMN_LEVEL_TAG = null;
			columnEntity = null;
		}
		else if("playlist".equals(localName) || "ads".equals(localName) || "keywords".equals(localName)){
			FIRST_LEVEL_TAG = null;
		}

	}

	/**
	 * Creates a Channel with the id as both constructor arguments and a null url when none is
	 * cached, so rows with the same id share one Channel and its videoList; a null id works as a
	 * HashMap key too.
	 */
	public Channel getColumnChannel(String id,
			HashMap<String, Channel> onelevelcache) {
		if (onelevelcache.get(id) == null) {
			Channel channel = new Channel(id, id);
			channel.url = null;
			onelevelcache.put(id, channel);
		}
		return onelevelcache.get(id);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// keywords and playlist set FIRST_LEVEL_TAG, row starts a column, count and content
		// (content only inside a playlist) set SECOND_LEVEL_TAG, and video and format start the
		// nested beans; rows is skipped, posters only sets its tag, and any other element is a
		// leaf.
		if ("keywords".equals(localName)) {
			FIRST_LEVEL_TAG = "keywords";

			// 一级栏目
		} else if ("row".equals(localName)) {
			COLUMN_LEVEL_TAG = localName;
			columnEntity = new ColumnEntity();
		}
		else if ("playlist".equals(localName)) {
			FIRST_LEVEL_TAG = localName;
		} else if ("count".equals(localName)) {
			SECOND_LEVEL_TAG = localName;
		} else if ("content".equals(localName) && "playlist".equals(FIRST_LEVEL_TAG)) {
			SECOND_LEVEL_TAG = localName;
			albumDomain = new AlbumDomain();
		} else if ("video".equals(localName)) {// 第四级
			FOUR_LEVEL_TAG = localName;
			singleVideoInfo = new SingleVideoInfo();
		}

		else if ("format".equals(localName)) {
			FIVE_LEVEL_TAG = localName; // 视频屏幕
			vdefinition = new VideoDefinition();

		}

		else if ("rows".equals(localName)) {
			// rows 标签本身不做处理

		} else if ("posters".equals(localName)) {
			POSTERS_TAG = localName;
		} else {
			// Leaf: its text is buffered from here until its end tag.
			tag = localName;
			isElementTextStarted = true;

		}
	}

}
