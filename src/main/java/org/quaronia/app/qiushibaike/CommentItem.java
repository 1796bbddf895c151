/*
 * Holds one comment's user image, name and text, set only in the constructor; only name and text
 * have getters.
 */
package org.quaronia.app.qiushibaike;

public class CommentItem {
	private String userImg;
	private String userName;
	private String userComment;

	public CommentItem(String userImg, String userName, String userComment) {
		this.userImg = userImg;
		this.userName = userName;
		this.userComment = userComment;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserComment() {
		return userComment;
	}
}
