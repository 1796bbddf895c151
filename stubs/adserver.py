#!/usr/bin/env python3
"""Stand-in for the ad server of the ad banner SDK (com.jallatix.android.ads): a plain stand-in of an ad
service, not the service itself.

Usage: adserver.py [ADS_FILE]  (default: ads.txt beside it)
Listens on 127.0.0.3 port 80 (ads.jallatix.com in stubs/hosts). /ad answers with the next ad of ADS_FILE as
the JSON that ResponseAdMsg reads; /ads/NAME serves the banner and logo images of stubs/ads/ (plain solid
placeholders); /files/NAME.apk serves a placeholder .apk; /confirm, /track, /trackTime and /report answer 200.
Prints each request.
"""
import io
import itertools
import json
import sys
import time
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

BASE = "http://ads.jallatix.com/"
HERE = Path(__file__).parent
ADS_FILE = Path(sys.argv[1]) if len(sys.argv) > 1 else HERE / "ads.txt"
ADS = [line.split() for line in ADS_FILE.read_text().splitlines() if line.strip() and not line.startswith("#")]
TURN = itertools.count()

apk = io.BytesIO()
with zipfile.ZipFile(apk, "w") as archive:
    archive.writestr("placeholder.txt", "A placeholder .apk of the ad server stand-in.\n" * 12000)
APK = apk.getvalue()


class AdServer(BaseHTTPRequestHandler):
    def do_GET(self):
        path = urlsplit(self.path).path
        if path == "/ad":
            turn = next(TURN)
            action, click, banner, logo = ADS[turn % len(ADS)]
            ad = {"statusID": 1, "adID": turn % len(ADS) + 1, "defaultHTML": BASE + "ads/" + banner,
                  "logoURL": BASE + "ads/" + logo, "clickHTML": click, "actionType": int(action),
                  "checkCode": "check%d" % turn, "trackType": 0, "trackTimeType": 1}
            self.answer(json.dumps(ad).encode(), "application/json")
        elif path.startswith("/ads/") and (HERE / "ads" / Path(path).name).is_file():
            self.answer((HERE / "ads" / Path(path).name).read_bytes(), "image/png")
        elif path.startswith("/files/") and path.endswith(".apk"):
            self.answer(APK, "application/vnd.android.package-archive")
        elif path in ("/confirm", "/track", "/trackTime", "/report"):
            self.answer(b"ok", "text/plain")
        else:
            self.send_error(404)

    def answer(self, data, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        for start in range(0, len(data), 65536):  # at about a slow phone network's pace
            self.wfile.write(data[start:start + 65536])
            time.sleep(0.2 if len(data) > 65536 else 0)

    def log_message(self, fmt, *args):
        query = {k: v[0] for k, v in parse_qs(urlsplit(self.path).query).items()}
        print(f"[ads] {self.command} {urlsplit(self.path).path} {args[1] if len(args) > 1 else ''} {query or ''}\n",
              end="", flush=True)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.3", 80), AdServer).serve_forever()
