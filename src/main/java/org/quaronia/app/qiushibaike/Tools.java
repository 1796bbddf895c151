/*
 * Downloads a page as text and turns its HTML into lists of Item or CommentItem with Jsoup; it
 * also turns a Drawable into a Bitmap and writes a Bitmap to a file. doGet returns the body as one
 * string, or an empty string on timeout or read failure. Each parser checks for that empty string
 * and returns an empty list, so toRequest and toRequestComment can chain fetch and parse without
 * null checks. The parsers follow fixed element paths and class names, and any field they do not
 * find stays an empty string.
 */
package org.quaronia.app.qiushibaike;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Tools {

	/**
	 * 1. 将url页面的源码作为一个ＨＴＭＬ文件，HttpURLConnection的方式获取
	 * 
	 */

	public static String doGet(String url) {
		// readLine strips line breaks, so the lines are joined into one long string with no
		// separators.
		StringBuffer buffer = new StringBuffer();
		HttpURLConnection conn = null;
		try {
			URL mUrl = new URL(url);
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			
			// 必须设置为gzip, deflate 而且应该在服务器端做了压缩处理
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			// The Host header is fixed, whatever host the url argument names.
			conn.setRequestProperty("Host", "www.qiushibaike.com");
			conn.setRequestProperty("User-Agent",
					"Opera/9.80 (Windows NT 5.1; U; Edition IBIS; zh-cn) Presto/2.8.131 Version/11.11");

			// Only connecting has the 10-second limit; no read timeout is set here.
			conn.setConnectTimeout(10000);

			InputStream is = conn.getInputStream();
			InputStream is1 = new GZIPInputStream(is);
			
			InputStreamReader isReader = new InputStreamReader(is1, "utf-8");
			BufferedReader bufReader = new BufferedReader(isReader);
			// Every response is wrapped in GZIPInputStream, so a reply that is not gzip-encoded
			// fails with an IOException and yields an empty string, as a read error does.
			String newsContents;
			while ((newsContents = bufReader.readLine()) != null) {
				buffer.append(newsContents);
			}
			bufReader.close();

		} catch (SocketTimeoutException e) {
			System.out.println("net time out..");
			return "";
		} catch (IOException e) {
			return "";
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return buffer.toString();
	}


	/**
	 * Parses the layout with a div#center-container: each direct child div whose class attribute
	 * is exactly "qiushi_body article ", trailing space included, becomes one Item, with its
	 * counts read from the next sibling element.
	 */
	public static List<Item> parseHtmlForHost(String html) {
		List<Item> list = new ArrayList<Item>();
		if("".equals(html)){
			return list;
		}
		Document doc = Jsoup.parse(html);
		
		//list datas
		Elements divE = doc.select("div[id=center-container]");
		if(divE.size() == 0){
			return list;
		}
		for (Element article : divE.get(0).children()) {
			if( !(article.tagName().equals("div") && article.attr(
					"class").equals("qiushi_body article ")) )
				continue;
				
			
			String content = "";
			String imgUrl = "";
			String upNum = "";
			String downNum = "";
			String commentUrl = "";
			String commentNumText = "";
			
			for(Element artChild : article.children()){
				//content
				if (artChild.tagName().equals("p") && artChild.attributes().size() == 0) {
					content = artChild.text();
				}
				//img url
				if (artChild.tagName().equals("a")
						&& artChild.attr("class").equals("picture") && artChild.children().size() > 0)//有圖片
				{
					imgUrl = artChild.child(0).attr("src");
					// A src without "http:" is treated as site-relative and gets the site prefix.
					if (imgUrl.indexOf("http:") < 0) {
						imgUrl = "http://www.qiushibaike.com" + imgUrl;
					}
					// replaceAll takes a regex; here every "medium" in the address becomes
					// "small", which switches the request to the smaller image.
					imgUrl = imgUrl.replaceAll("medium", "small");
				}
			}
			
			// The class must match exactly, trailing space included, or the vote and comment
			// fields stay empty.
			if (article.nextElementSibling().attr("class").equals("qiushi_counts ")) // bottom
			// button
			{
				Elements commentNumElements = article.nextElementSibling()
						.child(0).child(0).children();// btn_up, btn_down //a
				for (Element commentNum : commentNumElements) {
					if (commentNum.tagName().equals("a")
							&& commentNum.attr("class").equals("vote"))
						upNum = commentNum.child(0).text();
					if (commentNum.tagName().equals("a")
							&& commentNum.attr("class").equals("down"))
						downNum = commentNum.child(0).text();
				}
				// comment number
				Element commentElement = article.nextElementSibling().child(0)
						.child(4);
				if (commentElement.tagName().equals("a")
						&& commentElement.attr("class").equals("comments") && !commentElement.text().trim().equals("")) {// 评论
					commentUrl = "http://www.qiushibaike.com"
							+ commentElement.attr("href");
					commentNumText = commentElement.text();
				}
			}
			
			Item item = new Item(content, imgUrl, upNum,downNum, commentUrl, commentNumText);
			list.add(item);
			
		}
		return list;
	}

	//for main
	public static List<Item> parseHtmlForMainHost(String html) {
		// Returns one Item per div with class exactly "block untagged", then one more Item built
		// only from maxPageNum. Callers must treat the last element as the page count, not as a
		// post. With no blocks the empty list is returned and no page Item is added.
		List<Item> list = new ArrayList<Item>();
		
		if("".equals(html)){
			return list;
		}
		Document doc = Jsoup.parse(html);
		//list datas
		Elements divE = doc.select("div[class=block untagged]");
		Elements pageBarE = doc.select("div[class=pagebar]");
		// The page number is the second-to-last child of div.pagebar, e.g. children
		// "1 2 3 ... 35 next" give "35"; a page without that bar gives "".
		String maxPageNum = "";
		if (pageBarE.size() > 0 && pageBarE.get(0).children().size() > 1) {
			Element pageE = pageBarE.get(0).child(pageBarE.get(0).children().size()-2);
			maxPageNum = pageE.text().trim();
		}
		
		if(divE.size() == 0){
			return list;
		}
		for (Element article : divE) {
			String content = "";
			String imgUrl = "";
			String upNum = "";
			String downNum = "";
			String commentUrl = "";
			String commentNumText = "";
			
			for(Element artChild : article.children()){
				//content
				if (artChild.tagName().equals("div") && artChild.attr("class").equals("content")) {
					content = artChild.text();
				}
				//img url
				if (artChild.tagName().equals("div") && artChild.attr("class").equals("thumb")){
					// Takes the src of the thumb's first child and applies the same
					// medium-to-small swap as the other parser.
					imgUrl = artChild.child(0).attr("src");
					imgUrl = imgUrl.replaceAll("medium", "small");
				}
				if (artChild.tagName().equals("div") && artChild.attr("class").equals("bar")){
					// The vote and comment entries are read from the first grandchild of div.bar.
					Element ulElement = artChild.child(0).child(0);
					for(Element ulChild : ulElement.children()){
						if(ulChild.attr("class").equals("up")){
							upNum = ulChild.text();
						}
						if(ulChild.attr("class").equals("down")){
							downNum = ulChild.text();
						}
						// The comment entry's second child gives both the count text and the
						// relative href, which gets the site prefix.
						if(ulChild.attr("class").equals("comment")){
							commentNumText = ulChild.child(1).text();
							String href = ulChild.child(1).attr("href"); 
							commentUrl = "http://www.qiushibaike.com" + href;
						}
					}
					
				}
			}
			Item item = new Item(content, imgUrl, upNum,downNum, commentUrl, commentNumText);
			list.add(item);
		}
		
			Item itemPage = new Item(maxPageNum);
			list.add(itemPage);
			
		return list;
	}
	
	public static List<CommentItem> parseComments(String html) {
		List<CommentItem> list = new ArrayList<CommentItem>();
		// The document is parsed before the empty check, but an empty html still returns an empty
		// list.
		Document doc = Jsoup.parse(html);
		
		if (html.equals("")) {
			return list;
		}
		
		//list datas
		Elements divE = doc.select("div[class=comments-list]");
		
		if(divE.size() == 0){
			return list;
		}
		for (Element article : divE.get(0).children()) {//first div.body
			Elements children = article.child(0).children();
			String userImg = "";
			String userName = "";
			String userComment = "";
			
			// Avatar src comes from the avatar element's first child; name and text come from the
			// first and second children of reply. An entry missing any of the three is skipped.
			for(Element child : children){
				String tagClassName = child.attr("class");
				if(tagClassName.equals("avatar"))
					userImg = child.child(0).attr("src");
				if(tagClassName.equals("reply")){
					userName = child.child(0).text();
					userComment = child.child(1).text();
				}
			}
			//ignore
			if("".equals(userImg) || "".equals(userName) || "".equals(userComment) )
				continue;
			
			CommentItem commtentItem = new CommentItem(userImg, userName, userComment);
			list.add(commtentItem);
		}
		return list;
	}
	
	public static List<Item> toRequest(String url){
		System.out.println(url);
		List<Item> list = new ArrayList<Item>();
        // The empty list made above is replaced by the parser's list.
        String htmlString = Tools.doGet(url);
        list = Tools.parseHtmlForMainHost(htmlString);
        return list;
	}
	
	public static List<CommentItem> toRequestComment(String url){
		List<CommentItem> list = new ArrayList<CommentItem>();
        String htmlString = Tools.doGet(url);
        list = Tools.parseComments(htmlString);
        return list;
	}
	
	 public static Bitmap drawableToBitmap(Drawable drawable) {
		  int width = drawable.getIntrinsicWidth();
		  int height = drawable.getIntrinsicHeight();
		   // A non-opaque drawable gets ARGB_8888 to keep alpha; an opaque one uses RGB_565, half
		   // the memory per pixel. The drawable needs a positive intrinsic width and height, or
		   // createBitmap throws.
		   Bitmap bitmap = Bitmap.createBitmap(width, height,drawable.getOpacity()!= PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		   Canvas canvas = new Canvas(bitmap);
		  drawable.setBounds(0, 0, width, height);
		   drawable.draw(canvas);
		   return bitmap;
		 }
	
	 public static boolean saveBitmap(Bitmap bitmap,String FileName,String PATH){
		 boolean bool =true;
		 // The path is plain concatenation, so PATH must end with a separator: "dir/" + "a.png"
		 // gives "dir/a.png".
		 File file = new File(PATH+FileName);
		 try {
		  FileOutputStream out = new FileOutputStream(file);
		  // PNG is lossless, so the quality value 70 has no effect. A false result returns false.
		  if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)) {
		   out.flush();
		  } else
		   bool = false;
		  // The stream is closed whether or not compress succeeded; any exception returns false.
		  out.close();
		 } catch (Exception e) {
		  e.printStackTrace();
		  bool =false;
		 }
		 return bool;
		 }
	 
}
