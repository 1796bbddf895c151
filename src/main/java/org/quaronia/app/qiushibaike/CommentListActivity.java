/*
 * Reads the comment page URL from the starting intent, gets its comments with
 * Tools.toRequestComment on a worker thread, then fills the list view on the UI thread.
 */
package org.quaronia.app.qiushibaike;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The comments of one post, read from the post's comment page.
 */
public class CommentListActivity extends Activity {
	static final String EXTRA_URL = "commentUrl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_activity);
		final String url = getIntent().getStringExtra(EXTRA_URL);
		// Tools.toRequestComment runs on this worker thread, off the main thread; only show is
		// posted back through runOnUiThread, since views may only be touched on the UI thread.
		new Thread() {
			@Override
			public void run() {
				final List<CommentItem> comments = Tools.toRequestComment(url);
				runOnUiThread(new Runnable() {
					public void run() {
						show(comments);
					}
				});
			}
		}.start();
	}

	private void show(List<CommentItem> comments) {
		((ListView) findViewById(R.id.listComment)).setAdapter(new ArrayAdapter<CommentItem>(this,
				R.layout.comment_list_item, comments) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one, inflating a new row only when
				// convertView is null.
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
				CommentItem comment = getItem(position);
				((TextView) row.findViewById(R.id.txtUserName)).setText(comment.getUserName());
				((TextView) row.findViewById(R.id.txtComment)).setText(comment.getUserComment());
				return row;
			}
		});
	}
}
