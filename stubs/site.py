#!/usr/bin/env python3
"""Stand-in for the web site www.qiushibaike.com, which the app reads its posts from.

Usage: site.py [POSTS_FILE]  (default: posts.txt beside it; read anew for each request, so edits show)
Listens on 127.0.0.2 port 80 (stubs/hosts) and serves gzip-encoded pages: /page/N holds PAGE_SIZE posts in
the markup that Tools.parseHtmlForMainHost reads, with its page bar; /comments/I holds post I's comments in
the markup that Tools.parseComments reads. Prints each request.
"""
import gzip
import html
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

PAGE_SIZE = 3
POSTS = sys.argv[1] if len(sys.argv) > 1 else Path(__file__).with_name("posts.txt")


def load_posts():
    """Each post a line 'UP DOWN TEXT'; its comments follow on indented lines 'NAME: COMMENT'."""
    posts = []
    for line in Path(POSTS).read_text(encoding="utf-8").splitlines():
        if not line.strip() or line.startswith("#"):
            continue
        if line[0].isspace():
            name, _, comment = line.strip().partition(": ")
            posts[-1]["comments"].append((html.escape(name), html.escape(comment)))
        else:
            up, down, text = line.split(" ", 2)
            posts.append({"up": up, "down": down, "text": html.escape(text), "comments": []})
    return posts


def main_page(posts, page):
    last = max(1, -(-len(posts) // PAGE_SIZE))
    if not 1 <= page <= last:
        return None
    blocks = ""
    for i in range((page - 1) * PAGE_SIZE, min(page * PAGE_SIZE, len(posts))):
        post = posts[i]
        comment = (f'<li class="comment"><span>评论</span><a href="/comments/{i + 1}">{len(post["comments"])}</a></li>'
                   if post["comments"] else "")
        blocks += (f'<div class="block untagged"><div class="content">{post["text"]}</div>'
                   f'<div class="bar"><div><ul><li class="up">{post["up"]}</li><li class="down">{post["down"]}</li>'
                   f'{comment}</ul></div></div></div>\n')
    bar = "".join(f'<a href="/page/{n}">{n}</a>' for n in range(1, last + 1))
    bar += f'<a href="/page/{min(page + 1, last)}">下一页</a>'
    return f'<html><body>\n{blocks}<div class="pagebar">{bar}</div>\n</body></html>'


def comment_page(posts, index):
    if not 1 <= index <= len(posts):
        return None
    items = "".join(f'<div><div><div class="avatar"><img src="/avatars/{n}.png"></div>'
                    f'<div class="reply"><a>{name}</a><span>{text}</span></div></div></div>\n'
                    for n, (name, text) in enumerate(posts[index - 1]["comments"]))
    return f'<html><body>\n<div class="comments-list">\n{items}</div>\n</body></html>'


class Site(BaseHTTPRequestHandler):
    def do_GET(self):
        posts = load_posts()
        match = re.fullmatch(r"/(page|comments)/(\d+)", self.path)
        body = match and (main_page if match[1] == "page" else comment_page)(posts, int(match[2]))
        if body is None:
            self.send_error(404)
            return
        data = gzip.compress(body.encode("utf-8"))
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Encoding", "gzip")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        print(f"[site] {self.requestline} {args[1] if len(args) > 1 else ''}\n", end="", flush=True)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.2", 80), Site).serve_forever()
