/*
 * Holds one scraped post, or a page marker carrying only the last page number. No setters are
 * shown, so values stay as a constructor set them. MainActivity takes the marker off the end of a
 * parsed page to bound paging and shows the other items through their getters.
 */
package org.quaronia.app.qiushibaike;

/**
 * One post of a page, or the page marker that closes the list (only maxPageNum set).
 */
public class Item {
	private String content;
	private String imgUrl;
	private String upNum;
	private String downNum;
	private String commentUrl;
	private String commentNumText;
	private String maxPageNum;

	public Item(String content, String imgUrl, String upNum, String downNum,
			String commentUrl, String commentNumText) {
		this.content = content;
		this.imgUrl = imgUrl;
		this.upNum = upNum;
		this.downNum = downNum;
		this.commentUrl = commentUrl;
		this.commentNumText = commentNumText;
	}

	/**
	 * A marker leaves the six post fields null, and a post leaves maxPageNum null.
	 */
	public Item(String maxPageNum) {
		this.maxPageNum = maxPageNum;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUpNum() {
		return upNum;
	}

	public String getDownNum() {
		return downNum;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	public String getCommentNumText() {
		return commentNumText;
	}

	public String getMaxPageNum() {
		return maxPageNum;
	}
}
