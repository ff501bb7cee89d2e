#!/usr/bin/env python3
"""Stand-in for the comic portal and the notification server, which can't be had here: a small
server on 127.0.0.1:8800 that answers GET /<command>?<params> with JSON whose "result" is 0 on
success, from the data it holds. GET /inbox?phone= stands in for the handset and returns the last
SMS code sent to it. Other paths are its own files (ad.png)."""
import json
import os
import random
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
COMICS = {"201209240200085970": {"name": "星海少年", "synopsis": "少年阿星在星港长大，一心要驾船远航。"}}
LATEST_VERSION = 2
sent = {}    # token -> (phone, code) of the last SMS
inbox = {}   # phone -> last code sent to it
bound = {}   # token -> phone


class Portal(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        command = getattr(self, "cmd_" + url.path.strip("/"), None)
        path = os.path.join(HERE, os.path.basename(url.path))
        if command:
            q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            answer = command(q, "http://" + self.headers["Host"] + "/")
            reply = {"result": 1} if answer is None else dict(answer, result=0)
            kind, body = "application/json; charset=utf-8", json.dumps(reply, ensure_ascii=False).encode()
        elif os.path.isfile(path):
            kind, body = "image/png", open(path, "rb").read()
        else:
            return self.send_error(404)
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def cmd_getadslst(self, q, base):
        return {"ads": [{"name": "星海少年 第一话", "linkUrl": base + "ad.html", "imageUrl": base + "ad.png"}]}

    def cmd_gettoken(self, q, base):
        return {"token": secrets.token_hex(8)}

    def cmd_sdkreg(self, q, base):
        return {"regId": secrets.token_hex(8)}

    def cmd_getversion(self, q, base):
        return {"version": LATEST_VERSION, "url": base + "app.apk"}

    def cmd_getcomicinfo(self, q, base):
        comic = COMICS.get(q.get("contentId"))
        if comic:
            return {"comic": dict(comic, readUrl=base + "read/" + q["contentId"])}

    def cmd_smsverify(self, q, base):
        if q.get("token") and q.get("phone"):
            inbox[q["phone"]] = code = "%06d" % random.randrange(10 ** 6)
            sent[q["token"]] = (q["phone"], code)
            return {}

    def cmd_inbox(self, q, base):
        return {"code": inbox.get(q.get("phone"), "")}

    def cmd_bindphonenum(self, q, base):
        phone, code = sent.get(q.get("token"), (None, None))
        if code and q.get("code") == code:
            bound[q["token"]] = phone
            return {}

    def cmd_getuserinfo(self, q, base):
        if q.get("token") in bound:
            return {"bindMobile": bound[q["token"]]}


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 8800), Portal).serve_forever()
