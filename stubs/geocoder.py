#!/usr/bin/env python3
"""Stand-in for the reverse-geocoding web API (Baidu's geocoder v2), for running and testing
without it.

  GET /geocoder/v2/?ak=..&location=LAT,LNG&output=json&coordtype=gcj02ll
answers the nearest place of the data file: {"status":0,"result":{"formatted_address":..}}.

usage: geocoder.py DATA_FILE [PORT]
"""
import json
import math
import sys
from urllib.parse import parse_qs, urlparse

from stub_http import JsonHandler, serve

places = json.load(open(sys.argv[1], encoding="utf-8"))


def distance(lat1, lng1, lat2, lng2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 12742000 * math.asin(math.sqrt(a))


def reverse(query):
    if not query.get("ak", [""])[0]:
        return {"status": 101, "message": "AK参数不存在"}
    try:
        lat, lng = (float(v) for v in query.get("location", [""])[0].split(","))
    except ValueError:
        return {"status": 2, "message": "参数错误"}
    place = min(places, key=lambda p: distance(lat, lng, p["lat"], p["lng"]))
    return {"status": 0, "result": {"location": {"lng": lng, "lat": lat},
                                    "formatted_address": place["address"], "sematic_description": place["name"]}}


class Handler(JsonHandler):
    def do_GET(self):
        url = urlparse(self.path)
        result = reverse(parse_qs(url.query)) if url.path.rstrip("/") == "/geocoder/v2" else {"status": 3}
        self.answer(result)


if __name__ == "__main__":
    serve(Handler, 8092)
