#!/usr/bin/env python3
"""A stand-in for the Bill services that the SDK calls (token, startup, application, shops and
transaction), serving the partners, shops, transactions and SDK versions of a JSON data file.

It listens on 127.0.0.1 only. Start it with: python3 stubs/bill_server.py --port 0 [--data FILE]
Its first line of output is the port it bound; point the SDK's -LOCAL host at it with the system
property bill.local.host=http://127.0.0.1:PORT.
"""
import argparse
import base64
import json
import math
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TOKEN = "/platform/enabler/iam/token/generate/1.0.0"
STARTUP = "/vertical/vendor/wrapper/startup/1.0.0"
APPLICATION = "/vertical/vendor/dp/ecg/sdk/application/1.0.0"
SHOPS = "/vertical/vendor/dp/ecg/sdk/shops/1.0.0"
TRANSACTION = "/vertical/vendor/dp/ecg/sdk/transaction/1.0.0"


def version(text):
    return tuple(int(part) for part in text.split("."))


def error(code, message):
    return {"error": {"code": code, "description": message, "message": message}}


class BillHandler(BaseHTTPRequestHandler):
    data = {}
    tokens = set()

    def log_message(self, *args):
        pass

    def reply(self, status, body=None):
        payload = json.dumps(body).encode() if body is not None else b""
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()

    def bearer_ok(self):
        auth = self.headers.get("Authorization", "")
        return auth.startswith("Bearer ") and auth[len("Bearer "):] in self.tokens

    def partner(self, partner_id):
        return next((p for p in self.data["partners"] if p["partnerId"] == partner_id), None)

    def do_POST(self):
        path = urlsplit(self.path).path
        if path == TOKEN:
            self.token()
        elif path == STARTUP:
            self.startup(json.loads(self.body() or "{}"))
        elif path == SHOPS:
            self.shops()
        else:
            self.reply(404)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path not in (APPLICATION, TRANSACTION):
            return self.reply(404)
        if not self.bearer_ok():
            return self.reply(401)
        partner = self.partner(query.get("partnerId"))
        if url.path == APPLICATION:
            if partner is None:
                return self.reply(200, error("DP_ECG.00.000.001", "Unknown partner"))
            keys = ("partnerStatus", "applicationStatus", "applicationType")
            return self.reply(200, {"result": {k: partner[k] for k in keys}})
        found = next((t for t in self.data["transactions"]
                      if partner is not None and t["partnerId"] == partner["partnerId"]
                      and t["transactionToken"] == query.get("transactionToken")), None)
        if found is None:
            return self.reply(200, error("DP_ECG.01.004.001", "Unknown transaction"))
        result = {k: found[k] for k in ("status", "tokenExpirationDate", "partnerName", "partnerImage") if k in found}
        result["amount"] = "%.2f" % found["amount"]
        self.reply(200, {"result": result})

    def token(self):
        auth = self.headers.get("Authorization", "")
        form = {k: v[0] for k, v in parse_qs(self.body()).items()}
        try:
            key, secret = base64.b64decode(auth[len("Basic "):]).decode().split(":", 1)
        except ValueError:
            key = secret = None
        if not auth.startswith("Basic ") or not any(
                p["partnerKey"] == key and p["partnerSecret"] == secret for p in self.data["partners"]):
            return self.reply(401)
        if form.get("grant_type") != "client_credentials":
            return self.reply(400)
        token = secrets.token_hex(16)
        self.tokens.add(token)
        self.reply(200, {"access_token": token, "scope": "default", "token_type": "Bearer", "expires_in": 3600})

    def startup(self, request):
        installed = version(request.get("installedMappVersion", "0"))
        versions = self.data["versions"]
        entries = []
        unsupported = installed < version(versions["lowestSupported"])
        outdated = installed < version(versions["latest"])
        if unsupported:
            entries.append({"valueMaskid": "1", "key": "sdkVersion", "value": versions["lowestSupported"]})
        if outdated:
            entries.append({"valueMaskid": "2", "key": "suggest", "value": "true"})
        mask = ("1" if unsupported else "0") + ("1" if outdated else "0")
        self.reply(200, {"result": {"valueMask": mask, "list": entries}})

    def shops(self):
        if not self.bearer_ok():
            return self.reply(401)
        request = json.loads(self.body() or "{}")
        if self.partner(request.get("partnerId")) is None:
            return self.reply(200, error("DP_ECG.01.005.001", "Unknown partner"))
        coord = request.get("coord", {})
        lat, lon = coord.get("latitude", 0), coord.get("longitude", 0)

        def distance(shop):
            return math.hypot(shop["latitude"] - lat, (shop["longitude"] - lon) * math.cos(math.radians(lat)))

        found = sorted((s for s in self.data["shops"]
                        if s["partnerId"] == request["partnerId"] and s["vatCode"] == request.get("vatCode")),
                       key=distance)
        keys = ("shopId", "shopName", "shopAddress", "shopCity", "shopProvince", "shopZipCode")
        self.reply(200, {"result": {"shopList": [{k: s[k] for k in keys} for s in found]}})


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "bill_data.json"))
    args = parser.parse_args()
    with open(args.data) as f:
        BillHandler.data = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), BillHandler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
