/*
 * Runs MainActivity and CommentListActivity against a local server at the site's host, serving
 * gzip-compressed pages of one post each. Pages load on a background thread that posts back to the
 * main looper, so settle waits for the expected number of requests and then runs the looper before
 * anything is read. The tests check the row fields, that paging stays between 1 and the last page,
 * the toast on an unreachable site, and that tapping a post opens its comments.
 */
package org.quaronia.app.qiushibaike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private TestServer site;

	/** A page of one post, with a page bar up to lastPage unless that is 0. */
	static String page(String post, int lastPage) {
		StringBuilder bar = new StringBuilder();
		for (int i = 1; i <= lastPage; i++) {
			bar.append("<a>").append(i).append("</a>");
		}
		// Mirrors the markup Tools reads: a content div, up and down counts, and a comment link to
		// /comments/ plus the post text. With lastPage 2 the bar is <a>1</a><a>2</a><a>next</a>.
		return "<div class=\"block untagged\"><div class=\"content\">" + post + "</div><div class=\"bar\"><div><ul>"
				+ "<li class=\"up\">9</li><li class=\"down\">-1</li><li class=\"comment\"><span>c</span>"
				+ "<a href=\"/comments/" + post + "\">1</a></li></ul></div></div></div>"
				+ (lastPage > 0 ? "<div class=\"pagebar\">" + bar + "<a>next</a></div>" : "");
	}

	@Before
	public void startSite() throws Exception {
		site = new TestServer("www.qiushibaike.com")
				.page("/page/1", TestServer.gzip(page("p1", 2)))
				.page("/page/2", TestServer.gzip(page("p2", 0)))
				.page("/comments/p1", TestServer.gzip("<div class=\"comments-list\"><div><div>"
						+ "<div class=\"avatar\"><img src=\"/a.png\"></div>"
						+ "<div class=\"reply\"><a>alice</a><span>so true</span></div></div></div></div>"));
	}

	@After
	public void stopSite() {
		site.stop();
	}

	/** Lets the page thread finish and runs what it handed to the main thread. */
	static void settle(int requests, TestServer server) throws InterruptedException {
		// Waits up to 5 s for the request count. It then waits 500 ms more so the thread can post
		// its result, and only then idles the main looper.
		for (int i = 0; i < 100 && server.requests.size() < requests; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(Activity activity, int listId, int position, int textId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Asks the adapter for a fresh row with no convertView, so a row can be read whether or
		// not it was laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	@Test
	public void pagesStayWithinOneAndTheLastPage() throws Exception {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		settle(1, site);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("p1", row(activity, R.id.list, 0, R.id.txtContent));
		assertEquals("9", row(activity, R.id.list, 0, R.id.txt_good));
		assertEquals("-1", row(activity, R.id.list, 0, R.id.txt_bad));
		assertEquals("1", row(activity, R.id.list, 0, R.id.txt_comment));
		// Trace: previous on page 1 reloads 1, next goes to 2, next on the last page reloads 2,
		// and refresh reloads 2, giving the five paths below.
		activity.findViewById(R.id.btnF).performClick();
		settle(2, site);
		activity.findViewById(R.id.btnN).performClick();
		settle(3, site);
		activity.findViewById(R.id.btnN).performClick();
		settle(4, site);
		activity.findViewById(R.id.btnR).performClick();
		settle(5, site);
		assertEquals("[/page/1, /page/1, /page/2, /page/2, /page/2]", site.requests.toString());
		assertEquals("p2", row(activity, R.id.list, 0, R.id.txtContent));
	}

	@Test
	public void anUnreachableSiteShowsAnEmptyListAndAMessage() throws Exception {
		// Stopping the server first makes the load fail, which gives an empty result.
		site.stop();
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		// Polls up to 5 s for the toast, idling the looper each time because the result arrives
		// through runOnUiThread.
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());
		assertEquals(activity.getString(R.string.empty_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAPostOpensItsComments() throws Exception {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		settle(1, site);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Calls MainActivity's item listener, which starts CommentListActivity with the post's
		// comment URL.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric does not launch started intents, so the comments screen is built from the
		// captured intent.
		Activity comments = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		// Two requests: page 1 and then the comments page.
		settle(2, site);
		assertEquals("alice", row(comments, R.id.listComment, 0, R.id.txtUserName));
		assertEquals("so true", row(comments, R.id.listComment, 0, R.id.txtComment));
	}
}
