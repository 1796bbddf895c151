/*
 * Checks Tools' parsers for the site's two markups, its gzip-reading GET and its bitmap helpers.
 * Main-page markup yields the posts followed by a page marker, and comments without an avatar are
 * dropped. In the older markup only the first post's body class is parsed. Image links are
 * rewritten from medium to small, and relative links get the site URL in front.
 */
package org.quaronia.app.qiushibaike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * Two posts, only the first with an image and a comment link, then a page bar whose last
	 * number before next is 35.
	 */
	static final String MAIN_PAGE = "<div class=\"block untagged\"><div class=\"content\">first post</div>"
			+ "<div class=\"thumb\"><img src=\"http://pic/medium/1-medium.jpg\"></div>"
			+ "<div class=\"bar\"><div><ul><li class=\"up\">12</li><li class=\"down\">-3</li>"
			+ "<li class=\"comment\"><span>c</span><a href=\"/comments/1\">2</a></li></ul></div></div></div>"
			+ "<div class=\"block untagged\"><div class=\"content\">second post</div>"
			+ "<div class=\"bar\"><div><ul><li class=\"up\">5</li><li class=\"down\">0</li></ul></div></div></div>"
			+ "<div class=\"pagebar\"><a>1</a><a>2</a><a>35</a><a>next</a></div>";

	@Test
	public void mainPagePostsAreFollowedByThePageMarker() {
		List<Item> items = Tools.parseHtmlForMainHost(MAIN_PAGE);
		// Two posts plus the marker.
		assertEquals(3, items.size());
		Item first = items.get(0);
		// medium becomes small in the image path, and the comment href is prefixed with the site
		// URL.
		assertEquals(Arrays.asList("first post", "http://pic/small/1-small.jpg", "12", "-3", "2",
				"http://www.qiushibaike.com/comments/1"), Arrays.asList(first.getContent(), first.getImgUrl(),
				first.getUpNum(), first.getDownNum(), first.getCommentNumText(), first.getCommentUrl()));
		// A post without a comment link gets an empty string, not null, which MainActivity's click
		// check relies on.
		assertEquals("", items.get(1).getCommentUrl());
		assertEquals("35", items.get(2).getMaxPageNum());
		// An empty page gives no items at all, not even a marker.
		assertEquals(0, Tools.parseHtmlForMainHost("").size());
		// Without a page bar a marker is still added, with an empty max page.
		items = Tools.parseHtmlForMainHost(MAIN_PAGE.substring(0, MAIN_PAGE.indexOf("<div class=\"pagebar\">")));
		assertEquals("second post", items.get(1).getContent());
		assertEquals("", items.get(2).getMaxPageNum());
	}

	@Test
	public void commentsWithoutAvatarNameOrTextAreSkipped() {
		// Only alice's comment has an avatar div; bob's has none and is dropped.
		List<CommentItem> comments = Tools.parseComments("<div class=\"comments-list\">"
				+ "<div><div><div class=\"avatar\"><img src=\"/a.png\"></div>"
				+ "<div class=\"reply\"><a>alice</a><span>nice</span></div></div></div>"
				+ "<div><div><div class=\"reply\"><a>bob</a><span>no avatar</span></div></div></div></div>");
		assertEquals(1, comments.size());
		assertEquals("alice", comments.get(0).getUserName());
		assertEquals("nice", comments.get(0).getUserComment());
	}

	@Test
	public void olderMarkupIsParsed() {
		List<Item> items = Tools.parseHtmlForHost("<div id=\"center-container\">"
				+ "<div class=\"qiushi_body article \"><p>old post</p>"
				+ "<a class=\"picture\"><img src=\"/pics/medium/2.jpg\"></a></div>"
				+ "<div class=\"qiushi_counts \"><ul><li><a class=\"vote\"><span>7</span></a>"
				+ "<a class=\"down\"><span>-1</span></a></li><li></li><li></li><li></li>"
				+ "<a class=\"comments\" href=\"/c/2\">4</a></ul></div>"
				+ "<div class=\"qiushi_body article\"><p>class without the trailing space</p></div>"
				+ "<div class=\"qiushi_counts \"></div></div>");
		assertEquals(1, items.size());
		Item item = items.get(0);
		// In the older markup the vote span gives the up count, the down span the down count, and
		// the comments anchor both the count and the link.
		assertEquals(Arrays.asList("old post", "http://www.qiushibaike.com/pics/small/2.jpg", "7", "-1", "4",
				"http://www.qiushibaike.com/c/2"), Arrays.asList(item.getContent(), item.getImgUrl(),
				item.getUpNum(), item.getDownNum(), item.getCommentNumText(), item.getCommentUrl()));
	}

	@Test
	public void doGetReadsAGzipPageAndGivesEmptyWhenTheSiteIsDown() throws Exception {
		// With no server yet, the host cannot be reached and doGet returns an empty string instead
		// of throwing.
		assertEquals("", Tools.doGet("http://www.qiushibaike.com/page/1"));
		TestServer site = new TestServer("www.qiushibaike.com").page("/page/1", TestServer.gzip("<p>\n页</p>\n"));
		try {
			// The body is unzipped, read as UTF-8 and stripped of newlines, so <p>\n页</p>\n comes
			// back as <p>页</p>.
			assertEquals("<p>页</p>", Tools.doGet("http://www.qiushibaike.com/page/1"));
			// A path the server has no page for gets status 200 and no body, which parses to no
			// items.
			assertEquals(0, Tools.toRequest("http://www.qiushibaike.com/none").size());
		} finally {
			site.stop();
		}
	}

	@Test
	public void aDrawableIsSavedAsPng() throws Exception {
		ShapeDrawable shape = new ShapeDrawable();
		shape.setIntrinsicWidth(4);
		shape.setIntrinsicHeight(3);
		// The bitmap takes the drawable's intrinsic 4 × 3 size and the ARGB_8888 format.
		Bitmap bitmap = Tools.drawableToBitmap(shape);
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
		assertEquals(3, bitmap.getHeight());
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		assertEquals(true, Tools.saveBitmap(bitmap, "saved.png", dir + "/"));
		byte[] head = Arrays.copyOf(Files.readAllBytes(new File(dir, "saved.png").toPath()), 4);
		// The first four bytes are the PNG signature, so the file was written as PNG.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
		// A directory that does not exist makes saveBitmap return false instead of throwing.
		assertEquals(false, Tools.saveBitmap(bitmap, "saved.png", "/no/such/dir/"));
	}
}
