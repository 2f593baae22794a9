/*
 * SAX handler that turns an album listing into AlbumDomain objects and adds them to the channel
 * given to the constructor. startElement opens state for the container elements and starts
 * buffering text for every other element. characters sends count text to its own buffer and,
 * inside content, writes leaf text onto the current format, video or album, depending on which
 * containers are open. endElement closes them innermost first: a format joins its video, a video
 * joins singleVideoInfos, and a content takes that list and goes into channel.videoList.
 */
package com.zalsalin.questionnaire.utils.json;

import com.zalsalin.questionnaire.bean.video.AlbumDomain;
import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.SingleVideoInfo;
import com.zalsalin.questionnaire.bean.video.VideoDefinition;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseAlbumsHandler extends DefaultHandler {

	/**
	 * Receives each finished album and the parsed total; it must be non-null, and its videoList
	 * must already hold a list.
	 */
	private Channel channel;

	private AlbumDomain albumContent;
	/**
	 * Videos of the album being parsed; after each content closes it is handed to that album and
	 * replaced by a new list, so albums never share one.
	 */
	public ArrayList<SingleVideoInfo> singleVideoInfos = new ArrayList<SingleVideoInfo>();
	/**
	 * 第五级 format
	 */
	private VideoDefinition vdefinition;

	/**
	 * 第四级 video
	 */
	private SingleVideoInfo singleVideoInfo;

	// 第三级标签
	private String FIRST_LEVEL_TAG;

	// 第四级标签
	private String FOUR_LEVEL_TAG;

	// 第五级标签
	private String FIVE_LEVEL_TAG;
	
	// poster 单独处理
	private String POSTERS_TAG;

	/**
	 * Name of the open leaf element, or null between leaves; setVideoAlbum picks the field to fill
	 * by it, and endElement clears it on every close.
	 */
	private String tag;

	private StringBuilder elementText = new StringBuilder("");

	// <count> 的文本，可能分多次送达
	private StringBuilder countText = new StringBuilder();

	/**
	 * True only from a leaf's start to its end, so whitespace between container elements never
	 * reaches elementText.
	 */
	private boolean isElementTextStarted = false;

	public ParseAlbumsHandler(Channel channel) {
		this.channel = channel;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// 视频集总数
		if ("count".equals(FIRST_LEVEL_TAG)) {
			// The text may come in several chunks; endElement reads it whole. Padded with
			// whitespace it must hold an integer, or NumberFormatException ends the parse.
			countText.append(ch, start, length);
			
		// 视频集内容
		} else if("content".equals(FIRST_LEVEL_TAG)){
			setVideoAlbum(albumContent, ch, start, length);
		}
	}

	/**
	 * 视频集内容
	 * 
	 * @param albumContent
	 * @param ch
	 * @param start
	 * @param length
	 */
	private void setVideoAlbum(AlbumDomain albumContent, char[] ch, int start,
			int length) {
		// Each chunk is appended and the field below is reassigned from the whole buffer, so after
		// the last chunk it holds the full text: score text 8.5 sent as "8." then "5" sets score
		// to 8.0 and then 8.5.
		if (isElementTextStarted) {
			elementText.append(new String(ch, start, length));
		}

		// 视频级别属性
		if (FOUR_LEVEL_TAG != null) {// 进入到单个视频

			// 视频清晰度
			if (FIVE_LEVEL_TAG != null) {
				// Inside a format, url, name and definitioncode belong to the quality entry, so a
				// name here never becomes the video name.
				if ("url".equals(tag)) {
					vdefinition.definitionUrl = elementText.toString();
				} else if ("name".equals(tag)) {
					vdefinition.definitionName = elementText.toString();
				} else if ("definitioncode".equals(tag)) {
					vdefinition.definitioncode = elementText.toString();
				}

			} else if ("image_url".equals(tag)) {
				singleVideoInfo.detail_image_url = elementText.toString();
			} else if ("playtimes".equals(tag)) {
				singleVideoInfo.playtimes = elementText.toString();
			} else if ("duration".equals(tag)) {
				singleVideoInfo.duration = elementText.toString();
			} else {
				if (FIVE_LEVEL_TAG == null)
					if ("name".equals(tag)) {
						singleVideoInfo.videoname = elementText.toString().trim();// 视频名称
					}
			}
		} else {// 进入视频集级别属性

			// Outside any video, leaves fill album fields; id, votedown and voteup go through
			// Integer.valueOf and score through Float.valueOf, so their text must parse as a
			// number or the exception ends the parse.
			if ("id".equals(tag)) {
				albumContent.setId(Integer.valueOf(elementText.toString().trim()));
			} else if ("title".equals(tag)) {
				albumContent.setName(elementText.toString().trim());
			} else if ("score".equals(tag)) {
				albumContent.score = Float.valueOf(elementText.toString());
			} else if ("image_url".equals(tag)) {
				albumContent.setImage_url(elementText.toString());
			} else if ("description".equals(tag)) {
				albumContent.setDescription(elementText.toString().trim());
			} else if ("albumid".equals(tag)) {
				albumContent.albumid = elementText.toString().trim();
			} else if ("exttype".equals(tag)) {
				albumContent.exttype = elementText.toString().trim();
			} else if ("click".equals(tag)) {
				albumContent.click = elementText.toString().trim();
			} else if ("fav".equals(tag)) {
				albumContent.fav = elementText.toString();
			} else if ("votedown".equals(tag)) {
				albumContent.votedown = Integer.valueOf(elementText.toString()
						.trim());
			} else if ("voteup".equals(tag)) {
				albumContent.voteup = Integer.valueOf(elementText.toString()
						.trim());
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
		

		// Checked before FOUR_LEVEL_TAG so a closing format is filed into its still-open video;
		// with no format open the field is null and equals returns false.
		if (localName.equals(FIVE_LEVEL_TAG)) {
			singleVideoInfo.definitions.add(vdefinition);
			FIVE_LEVEL_TAG = null;
			vdefinition = null;
		}

		if (localName.equals(FOUR_LEVEL_TAG)) {
			singleVideoInfos.add(singleVideoInfo);
			FOUR_LEVEL_TAG = null;
		}
		
		if(POSTERS_TAG!=null && localName.equals(POSTERS_TAG)){
			POSTERS_TAG = null;
		}

		if ("content".equals(localName)) {
			if (albumContent != null) {
				albumContent.singleVideoInfos = singleVideoInfos;
				channel.videoList.add(albumContent);
				singleVideoInfos = new ArrayList<SingleVideoInfo>();
				// 清空上级
				FIRST_LEVEL_TAG = null;
				albumContent = null;
			}
		}
		else if ("count".equals(localName)) {
			// Blank count text leaves totalVideo unchanged; text such as " 42 " trims to 42. The
			// buffer is emptied either way for the next count.
			if (countText.toString().trim().length() > 0) {
				channel.totalVideo = Integer.valueOf(countText.toString().trim());
			}
			countText.setLength(0);
			FIRST_LEVEL_TAG = null;
		}

		// tag is set only by leaves, so this cleanup runs when a leaf closes and is skipped for
		// containers.
		if (tag != null) {
			// A poster is added once, with all of its text, rather than per characters() chunk.
			if ("poster".equals(tag) && POSTERS_TAG != null && FOUR_LEVEL_TAG == null && albumContent != null) {
				albumContent.posters.add(elementText.toString().trim());
			}
			isElementTextStarted = false;
			elementText = new StringBuilder("");
		}
		tag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * Elements are matched by localName, which SAX fills only when the parser is namespace-aware;
	 * otherwise it may be empty and nothing would match.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// count, content, video, format and posters are containers that only set state. Every
		// other element is a leaf whose text is buffered into elementText.
		if ("count".equals(localName)) {
			FIRST_LEVEL_TAG = localName;
		} else if ("content".equals(localName)) {
			albumContent = new AlbumDomain();
			FIRST_LEVEL_TAG = localName;
		} else if ("video".equals(localName)) {
			FOUR_LEVEL_TAG = localName;
			singleVideoInfo = new SingleVideoInfo();
		} else if ("format".equals(localName)) {

			FIVE_LEVEL_TAG = localName;
			vdefinition = new VideoDefinition();

		} else if ("posters".equals(localName)) {
			// A non-null POSTERS_TAG is what lets poster leaves be added in endElement; it is
			// cleared when posters closes.
			POSTERS_TAG = localName;
		}else {
			tag = localName;
			isElementTextStarted = true;
		}

	}

}
