#!/usr/bin/env python3
"""Edit pages keep what they do not show, on the running program (arguments: its address, e.g. http://127.0.0.1:8089/,
and its database, test unless given).

Each page is opened for a stored row and saved as it is (J112 log entry, J40 card kind, J8 device, J102 card holder,
J103 person, and the meal, dining-hall, split-time, price-key and goods pages). The row must be as it was, times to
the second (a text never set may come back empty), apart from the change time and operator that the edit sets. The card kind keeps its device and meal
links and is sent to both devices. Exits non-zero on the first page that loses a value.
"""
import json
import re
import subprocess
import sys
import urllib.parse
import urllib.request
from html.parser import HTMLParser

BASE = sys.argv[1]
DATABASE = sys.argv[2] if len(sys.argv) > 2 else "test"
TAG = str(__import__("time").time_ns() % 10**9)


def sql(query):
    return subprocess.run(["psql", "-h", "127.0.0.1", "-U", "postgres", "-d", DATABASE, "-v", "ON_ERROR_STOP=1", "-tAqc", query],
                          check=True, capture_output=True, text=True).stdout.strip()


def insert(table, values):
    columns = ", ".join(values)
    return int(sql(f"insert into {table} ({columns}) values ({', '.join(values.values())}) returning id"))


class Form(HTMLParser):
    """The form's action and what a browser posts: inputs, ticked boxes, the selected options."""

    def __init__(self):
        super().__init__()
        self.action, self.fields, self.select, self.selected = None, [], None, False

    def handle_starttag(self, tag, attrs):
        a = dict(attrs)
        if tag == "form":
            self.action = a["action"]
        elif tag == "input" and (a.get("type") != "checkbox" or "checked" in a):
            self.fields.append((a["name"], a.get("value") or ""))
        elif tag == "select":
            self.select = a["name"]
        elif tag == "option":
            self.selected = self.select is not None and "selected" in a

    def handle_data(self, data):
        if self.selected:
            self.fields.append((self.select, data))
            self.selected = False

    def handle_endtag(self, tag):
        if tag == "select":
            self.select = None


def row(table, id):
    stored = json.loads(sql(f"select row_to_json(t) from {table} t where id = {id}"))
    # a form posts an empty text for a text that was never set
    return {k: None if v == "" else re.sub(r"(T\d\d:\d\d:\d\d)\.\d+$", r"\1", v) if isinstance(v, str) else v
            for k, v in stored.items() if k not in ("change_time", "change_operator")}


def resave(page, table, id):
    before = row(table, id)
    form = Form()
    form.feed(urllib.request.urlopen(f"{BASE}{page}!getById.action?id={id}").read().decode())
    reply = urllib.request.urlopen(BASE + form.action, urllib.parse.urlencode(form.fields).encode()).read().decode()
    after = row(table, id)
    if '"ok"' not in reply or before != after:
        lost = {k: (before[k], after[k]) for k in before if before[k] != after[k]}
        sys.exit(f"pages: saving the {page} page unchanged answered {reply} and changed {lost}")


hall = insert("pos_dining_hall", {"code": f"'h{TAG}'", "name": f"'Hall {TAG}'", "create_operator": "'admin'",
                                  "create_time": "now() - interval '1 day'"})
meals = [insert("pos_meal", {"code": f"'{int(TAG) % 10000 * 10 + i}'", "name": f"'Meal {TAG}{i}'", "available": "false",
                             "start_time": f"'0{i}:00:00'", "end_time": f"'0{i}:30:59'", "create_time": "now() - interval '1 day'"})
         for i in (1, 2, 3)]
devices = [insert("pos_device", {"sn": f"'PG{TAG}{i}'", "dev_alias": f"'pg{TAG}{i}'", "use_type": "0", "consume_mode": "1",
                                 "check_white_list": "false", "state": "true", "fw_version": "'fw1'", "device_name": "'POS'",
                                 "ip_address": "'127.0.0.1'", "last_activity_time": "now()", "stamp_id": "7",
                                 "pos_dining_hall_id": str(hall)}) for i in (1, 2)]
kind = insert("pos_card_kind", {"code": TAG, "name": f"'Kind {TAG}'", "discount": "0", "less_money": "0", "max_money": "10",
                                "per_max_money": "5", "date_max_money": "9", "meal_max_money": "6", "date_max_count": "3",
                                "meal_max_count": "2",
                                "use_date": "0", "pos_batch_time_id": "(select min(id) from pos_batch_time)",
                                "create_operator": "'admin'", "create_time": "now() - interval '1 day'"})
for device in devices:
    sql(f"insert into pos_device_card_kind (card_kind_id, device_id) values ({kind}, {device})")
for meal in meals[:2]:
    sql(f"insert into pos_card_kind_meal (card_kind_id, meal_id) values ({kind}, {meal})")
dept = insert("pers_department", {"code": f"'d{TAG}'", "name": f"'Dept {TAG}'"})
person = insert("pers_person", {"pin": f"'{TAG}'", "name": "'Page'", "last_name": "'Person'", "person_type": "0",
                                "dept_id": str(dept)})
card = insert("pos_card_manage", {"card_no": f"'c{TAG}'", "sys_card_no": TAG, "is_valid": "0", "card_status": "'1'",
                                  "card_privage": "0", "blance": "12.5", "card_serial_num": "3", "issue_date": "now()",
                                  "pos_card_kind_id": str(kind), "person_pin": f"'{TAG}'", "person_name": "'Page'",
                                  "person_id": str(person), "dept_id": str(dept), "dept_name": f"'Dept {TAG}'"})
log = insert("pos_log_record", {"operate_time": "now()", "object_id": "'10'", "flag": "'1'", "content": "'page'",
                                "operator_name": "'admin'"})

resave("posLogRecordAction", "pos_log_record", log)
resave("posMealAction", "pos_meal", meals[2])
resave("posDiningHallAction", "pos_dining_hall", hall)
resave("posSplitTimeAction", "pos_split_time", insert("pos_split_time", {
    "code": f"'s{TAG}'", "name": f"'Split {TAG}'", "fixed_money": "2.5", "is_valid": "false", "start_time": "'01:00:00'",
    "end_time": "'01:30:59'", "create_time": "now() - interval '1 day'"}))
resave("posKeyValueAction", "pos_key_value", insert("pos_key_value", {"code": f"'{TAG[:4]}'", "price": "3.5",
                                                                      "create_time": "now() - interval '1 day'"}))
resave("posStoreDetailAction", "pos_store_detail", insert("pos_store_detail", {
    "code": f"'g{TAG}'", "name": f"'Goods {TAG}'", "price": "4", "sale": "0", "create_operator": "'admin'",
    "create_time": "now() - interval '1 day'"}))
resave("posDeviceAction", "pos_device", devices[0])
resave("posForSubsidyAction", "pos_card_manage", card)
resave("posPersonAction", "pers_person", person)
resave("posCardKindAction", "pos_card_kind", kind)
links = sql(f"select (select count(*) from pos_device_card_kind where card_kind_id = {kind}), "
            f"(select count(*) from pos_card_kind_meal where card_kind_id = {kind})")
if links != "2|2":
    sys.exit(f"pages: the card kind page dropped its device and meal links ({links})")
for i in (1, 2):
    queue = subprocess.run(["redis-cli", "-h", "127.0.0.1", "lrange", f"PUSH_COMMON_CMD_PG{TAG}{i}", "0", "-1"],
                           check=True, capture_output=True, text=True).stdout
    if "UPDATE CARDTYPE" not in queue:
        sys.exit(f"pages: the saved card kind was not sent to device PG{TAG}{i}")
print("pages: ok")
