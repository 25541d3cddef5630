#!/usr/bin/env python3
"""Stand-in for the dispatch system's rescueCompanyDispatchServlet.do, for running and testing
without it.

Every call is a POST of a JSON object whose "action" says what is asked; the answer is computed
from the data file's companies, managers, vehicles and orders. Actions 6, 7 and 9 change the
orders it holds (in memory); 17 records the application it is sent.

usage: dispatch_system.py DATA_FILE [PORT]
"""
import json
import sys
import threading
import time

from stub_http import JsonHandler, serve

data = json.load(open(sys.argv[1], encoding="utf-8"))
applications = []
lock = threading.Lock()
FINISHED = (15, 19)


def company(key):
    """A company by its login name or its code."""
    return next((c for c in data["companies"] if key in (c["login_name"], c["code"])), None)


def manager(login_name):
    return next((m for m in data["managers"] if m["login_name"] == login_name), None)


def order(order_id):
    return next((o for o in data["orders"] if str(o["orderId"]) == str(order_id)), None)


def company_orders(req):
    return [o for o in data["orders"] if o["rescueCode"] == req.get("rescueCode")]


def finished_orders(req):
    begin = req.get("beginTime") or ""
    found = [o for o in company_orders(req) if o["state"] in FINISHED and (o["finishTime"] or "") >= begin]
    return sorted(found, key=lambda o: o["finishTime"], reverse=True)


def searched_orders(req):
    """Orders whose code contains "code", at check state "searchFlag" (0: any)."""
    flag = int(req.get("searchFlag") or 0)
    return [o for o in company_orders(req)
            if (req.get("code") or "") in o["orderCode"] and (flag == 0 or o["checkState"] == flag)]


def suppliers(login_name, area=None):
    """Codes and names of the companies in the manager's areas, or in one area of them."""
    m = manager(login_name)
    if m is None:
        return []
    areas = set(m["areas"]) if area is None else {int(area)}
    return [{"code": c["code"], "name": c["name"]} for c in data["companies"] if areas & set(c["areas"])]


def login(req):
    for account in data["companies"] + data["managers"]:
        if account["login_name"] == req.get("loginName") and account["password"] == req.get("password"):
            return {"login_name": account["login_name"], "password": account["password"],
                    "rescue_company_code": account.get("code", ""), "companyName": account["name"],
                    "dispatchMode": str(account.get("dispatch_mode", 0))}
    return {"errorCode": 1}


def check_company(req):
    c = company(req.get("rescueCode"))
    if c is None:
        return {"errorCode": 1}
    return {"errorCode": 0, "CODE": c["code"], "companyName": c["name"], "dispatchMode": str(c["dispatch_mode"])}


def vehicles(req):
    c = company(req.get("rescueCode"))
    return {"vehicleList": [v for v in data["vehicles"] if c and v["company"] == c["code"]]}


def change_order(req, **changes):
    o = order(req.get("orderId"))
    if o is None:
        return {"errorCode": 1}
    o.update(changes)
    if changes.get("state") in FINISHED:
        o["finishTime"] = time.strftime("%Y-%m-%d %H:%M:%S")
    return {"errorCode": 0}


def dispatch_vehicle(req):
    return change_order(req, vehicleId=req.get("vehicleId"), staffName=req.get("staff_name"),
                        staffPhone=req.get("staff_phone"), state=7)


def report_state(req):
    return change_order(req, state=int(req.get("currentState")), lon=req.get("lon"), lat=req.get("lat"))


def mileage(req):
    return change_order(req, mileage1=req.get("mileage1"), mileage2=req.get("mileage2"))


def finished_page(req):
    start = int(req.get("start") or 0)
    return {"finishOrderList": finished_orders(req)[start:start + int(req.get("end") or 0)]}


def busy_vehicles(req):
    return {"busyVehicles": sorted({str(o["vehicleId"]) for o in company_orders(req)
                                    if o.get("vehicleId") and o["state"] not in FINISHED + (4,)})}


def join_us(req):
    applications.append(req)
    print("application to join: %s" % json.dumps(req, ensure_ascii=False), flush=True)
    return {"flag": True}


def manager_area(req):
    m = manager(req.get("loginName"))
    return {"managerArea": ",".join(str(a) for a in m["areas"])} if m else {}


def company_manager(req):
    c = company(req.get("rescueCode"))
    return {"managerLoginName": c["manager"]} if c else {}


ACTIONS = {
    1: login,
    2: check_company,
    3: vehicles,
    6: dispatch_vehicle,
    7: report_state,
    9: mileage,
    11: finished_page,
    12: lambda req: {"count": len(finished_orders(req))},
    13: busy_vehicles,
    14: lambda req: {"likeQueryOrders": searched_orders(req)[int(req.get("begin") or 0):int(req.get("end") or 0)]},
    15: lambda req: {"count": len(searched_orders(req))},
    16: lambda req: {"accountOrders": searched_orders(req)[int(req.get("startRow") or 0):int(req.get("limit") or 0)]},
    17: join_us,
    18: manager_area,
    19: lambda req: {"supplierList": suppliers(req.get("loginName"), req.get("areaCode"))},
    20: company_manager,
    21: lambda req: {"provinceSupplierList": suppliers(req.get("loginName"))},
}


class Handler(JsonHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            req = json.loads(body.decode("utf-8"))
            action = ACTIONS.get(int(req.get("action")))
            with lock:
                result = action(req) if action else {"errorCode": 1, "message": "unknown action"}
        except (ValueError, TypeError) as e:
            result = {"errorCode": 1, "message": str(e)}
        self.answer(result)


if __name__ == "__main__":
    serve(Handler, 8099)
