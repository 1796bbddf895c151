/*
 * Shows one page of scraped posts. Each page is fetched with Tools.toRequest on a fresh background
 * thread, and the result goes to show on the UI thread. show sets page and lastPage, which bound
 * the previous and next buttons, and refills the shared items list behind the adapter. Tapping a
 * post with a comment link opens CommentListActivity. App launch and teardown are reported through
 * the ad view.
 */
package org.quaronia.app.qiushibaike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatix.android.ads.JallaTixView;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: one page of posts, the page buttons and the ad banner.
 */
public class MainActivity extends Activity {
	static final String SITE_URL = "http://www.qiushibaike.com";

	/**
	 * Backs the adapter and is only changed in show, which runs on the UI thread, so the list and
	 * the adapter stay in step.
	 */
	private final List<Item> items = new ArrayList<Item>();
	private ArrayAdapter<Item> adapter;
	private JallaTixView adView;
	private int page = 1;
	/**
	 * Starts at 1, so before any page marker is read, next only reloads page 1.
	 */
	private int lastPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		adapter = new ArrayAdapter<Item>(this, R.layout.list_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.list_item, parent, false);
				Item item = getItem(position);
				((TextView) row.findViewById(R.id.txtContent)).setText(item.getContent());
				((TextView) row.findViewById(R.id.txt_good)).setText(item.getUpNum());
				((TextView) row.findViewById(R.id.txt_bad)).setText(item.getDownNum());
				((TextView) row.findViewById(R.id.txt_comment)).setText(item.getCommentNumText());
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String commentUrl = items.get(position).getCommentUrl();
				// A post without a comment link carries an empty string, so tapping it does
				// nothing.
				if (!"".equals(commentUrl)) {
					startActivity(new Intent(MainActivity.this, CommentListActivity.class)
							.putExtra(CommentListActivity.EXTRA_URL, commentUrl));
				}
			}
		});
		findViewById(R.id.btnF).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On page 1 the previous button reloads page 1 rather than asking for page 0.
				load(Math.max(1, page - 1));
			}
		});
		findViewById(R.id.btnN).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: on page 2 with lastPage 2, next gives min(2, 3) = 2 and reloads page 2.
				load(Math.min(lastPage, page + 1));
			}
		});
		findViewById(R.id.btnR).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load(page);
			}
		});
		adView = new JallaTixView(this, getString(R.string.publisher_id));
		((ViewGroup) findViewById(R.id.adLayout)).addView(adView);
		adView.trackSystemEvent(SYSTEM_EVENT_ENUM.AppLaunchingEvent, getLocalClassName());
		load(page);
	}

	@Override
	protected void onDestroy() {
		adView.trackSystemEvent(SYSTEM_EVENT_ENUM.AppTeminatingEvent, getLocalClassName());
		super.onDestroy();
	}

	private void load(final int pageNum) {
		// Each call starts its own thread and none is cancelled, so the answer that arrives last
		// decides what is on screen.
		new Thread() {
			@Override
			public void run() {
				final List<Item> result = Tools.toRequest(SITE_URL + "/page/" + pageNum);
				// show changes views and the adapter's list, so it must run on the UI thread, not
				// on this network thread.
				runOnUiThread(new Runnable() {
					public void run() {
						show(pageNum, result);
					}
				});
			}
		}.start();
	}

	/**
	 * Shows a page's posts; its last Item is the page marker, which gives the last page (this page
	 * when the marker is empty).
	 */
	private void show(int pageNum, List<Item> result) {
		items.clear();
		// An empty result, as when the site cannot be reached, leaves page and lastPage unchanged
		// but still clears the list.
		if (result.isEmpty()) {
			Toast.makeText(this, R.string.empty_page, Toast.LENGTH_SHORT).show();
		} else {
			page = pageNum;
			// Takes the marker off the end so that only posts reach the list.
			String maxPageNum = result.remove(result.size() - 1).getMaxPageNum();
			// Example: a marker of "35" sets lastPage to 35.
			lastPage = "".equals(maxPageNum) ? pageNum : Integer.parseInt(maxPageNum);
			items.addAll(result);
		}
		// Runs in both branches, so a failed load also empties the screen.
		adapter.notifyDataSetChanged();
	}
}
