#!/usr/bin/env python3
"""Stand-in for the WeChat API (api.weixin.qq.com), for running and testing without WeChat.

It serves the three calls the service makes:
  GET  /cgi-bin/token?grant_type=client_credential&appid=..&secret=..  -> access_token
  GET  /cgi-bin/ticket/getticket?access_token=..&type=jsapi           -> jsapi ticket
  POST /cgi-bin/message/template/send?access_token=..                 -> errcode 0 and a msgid
Tokens are issued only for the app id and secret of the data file and expire after
token_seconds; any other token is answered with errcode 40001. A message needs a touser that
follows the account (the data file's users). Every accepted message is printed.

usage: wechat_api.py DATA_FILE [PORT]
"""
import json
import secrets
import sys
import threading
import time
from urllib.parse import parse_qs, urlparse

from stub_http import JsonHandler, serve

data = json.load(open(sys.argv[1], encoding="utf-8"))
tokens = {}  # token -> expiry time
lock = threading.Lock()
next_msgid = [1000]


def error(code, msg):
    return {"errcode": code, "errmsg": msg}


def token_error(query):
    token = query.get("access_token", [""])[0]
    with lock:
        expiry = tokens.get(token)
    if expiry is None or expiry < time.time():
        return error(40001, "invalid credential, access_token is invalid or not latest")
    return None


def get_token(query):
    if query.get("grant_type", [""])[0] != "client_credential":
        return error(40002, "invalid grant_type")
    if query.get("appid", [""])[0] != data["appid"]:
        return error(40013, "invalid appid")
    if query.get("secret", [""])[0] != data["secret"]:
        return error(40125, "invalid appsecret")
    token = secrets.token_hex(24)
    with lock:
        tokens[token] = time.time() + data["token_seconds"]
    return {"access_token": token, "expires_in": data["token_seconds"]}


def get_ticket(query):
    if query.get("type", [""])[0] != "jsapi":
        return error(40097, "invalid args")
    return token_error(query) or {"errcode": 0, "errmsg": "ok", "ticket": secrets.token_hex(24),
                                  "expires_in": data["token_seconds"]}


def send_template(query, body):
    failed = token_error(query)
    if failed:
        return failed
    try:
        message = json.loads(body)
    except ValueError:
        return error(47001, "data format error")
    if not message.get("touser") or message["touser"] not in data["users"]:
        return error(40003, "invalid openid")
    if not message.get("template_id"):
        return error(40037, "invalid template_id")
    with lock:
        next_msgid[0] += 1
        msgid = next_msgid[0]
    print("template message %d to %s: %s" % (msgid, message["touser"], json.dumps(message, ensure_ascii=False)),
          flush=True)
    return {"errcode": 0, "errmsg": "ok", "msgid": msgid}


class Handler(JsonHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if url.path == "/cgi-bin/token":
            self.answer(get_token(query))
        elif url.path == "/cgi-bin/ticket/getticket":
            self.answer(get_ticket(query))
        else:
            self.answer(error(44002, "invalid path"))

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        if url.path == "/cgi-bin/message/template/send":
            self.answer(send_template(parse_qs(url.query), body))
        else:
            self.answer(error(44002, "invalid path"))


if __name__ == "__main__":
    serve(Handler, 8091)
