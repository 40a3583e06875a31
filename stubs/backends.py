#!/usr/bin/env python3
"""Stand-in for every backend the app talks to, for running and testing it here (standard library only).

The real servers can't be reached from this machine, so this one program serves all of them on one
port of 127.0.0.1, each under a first path segment named after its host:
  /floodhost.example/iflood/api/...  facility server (plain stand-in: it commands no machine)
  /sales.backend.example/api/...     sales: password sign-in, sid cookie, deals, approvals, finance
  /funds.example/api/wallet/...      wallet: balances, transactions, send
  /internal.acme.example/admin/...   internal admin: users, approvals, decisions
  /lab-portal.example/api/v1/...     lab portal: login (one user with server-side MFA), bearer token
  /mcp.example/...                   MCP control plane (plain stand-in: routes a prompt to a tool by its words)
  /records.example/...               vault facade: note and per-service health (one service is down)
  /academy.acme.example/api/...      academy: courses, enrolments, progress
  /docs.acme.example/api/docs...     docs: by category, search, text
  /jarvis/v1/chat/completions        OpenAI-compatible chat (plain stand-in, not a model)
State lives in memory for the life of the process; every answer is computed from the requests.
Usage: python3 backends.py [--port N] [--force-key K] [--gex-key K] [--jarvis-key K]
It prints "PORT <n>" once it listens (port 0 picks a free one).
"""
import argparse
import hashlib
import json
import re
import secrets
import threading
import time
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

LOCK = threading.Lock()
ARGS = None


class Reply(Exception):
    """Ends a request with a status, a JSON body and optional headers."""

    def __init__(self, status, body, headers=None):
        super().__init__(status)
        self.status, self.body, self.headers = status, body, headers or {}


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())


# ---------------------------------------------------------------- facility (iflood)

class Facility:
    def __init__(self):
        self.operators = set()
        self.latched = False
        self.devices = [
            {"device_id": "anchor-1", "kind": "uwb", "status": "online", "safety_class": "B"},
            {"device_id": "anchor-2", "kind": "uwb", "status": "online", "safety_class": "B"},
        ]
        self.occupants = []
        self.ledger = []
        self.challenges = set()
        self.tickets = {}
        self.last_backend = ""
        self.append("boot", service="MerigForge")

    def append(self, event, **fields):
        prev = self.ledger[-1]["ledger_hash"] if self.ledger else "0" * 64
        entry = {"seq": len(self.ledger) + 1, "time": now(), "event": event, **fields, "prev_hash": prev}
        entry["ledger_hash"] = self.digest(entry)
        self.ledger.append(entry)

    @staticmethod
    def digest(entry):
        body = {k: v for k, v in entry.items() if k != "ledger_hash"}
        return hashlib.sha256(json.dumps(body, sort_keys=True).encode()).hexdigest()

    def chain_valid(self):
        prev = "0" * 64
        for e in self.ledger:
            if e["prev_hash"] != prev or self.digest(e) != e["ledger_hash"]:
                return False
            prev = e["ledger_hash"]
        return True

    def gates(self):
        return {"abort_clear": not self.latched, "devices_online": all(d["status"] == "online" for d in self.devices),
                "occupancy_known": all(o.get("height_m") is not None for o in self.occupants)}

    def operator(self, body):
        op = str(body.get("operator_id", "")).strip()
        if op not in self.operators:
            raise Reply(401, {"ok": False, "error": f"operator '{op}' is not signed in"})
        return op

    def handle(self, method, path, query, body, headers):
        gex = headers.get("X-MerigForge-Gex-Key", "")
        ticket = headers.get("X-MerigForge-Attestation", "")
        if method == "GET" and path == "/api/health":
            return {"ok": True, "service": "MerigForge", "operators": len(self.operators),
                    "attested": ticket in self.tickets}
        if method == "GET" and path == "/api/status":
            gates = self.gates()
            return {"service": "MerigForge", "version": "stand-in 1", "abort_latched": self.latched,
                    "safety": {"all_pass": all(gates.values()), "gates": gates},
                    "ledger": {"entries": len(self.ledger), "valid": self.chain_valid()},
                    "scene": {"occupants": len(self.occupants)}, "devices": self.devices}
        if method == "GET" and path == "/api/scene":
            return {"fusion": {"mode": "ranging" if self.occupants else "idle"}, "occupants": self.occupants,
                    "watch": {"enabled": bool(self.occupants), "address": "zone-a"}}
        if method == "GET" and path == "/api/vft/compute":
            return {"status": "ready", "mode": "cpu", "will_use_gex": bool(gex),
                    "key_ok": bool(gex) and gex == ARGS.gex_key, "last_job_backend": self.last_backend}
        if method == "GET" and path == "/api/ledger":
            limit = int(query.get("limit", ["80"])[0])
            return {"entries": self.ledger[-limit:], "verify": {"valid": self.chain_valid()}}
        if method != "POST":
            raise Reply(404, {"error": f"no route {method} {path}"})
        if path == "/api/auth/login":
            op = str(body.get("operator_id", "")).strip()
            if not op or body.get("consent") is not True:
                raise Reply(400, {"ok": False, "error": "operator_id and consent are required"})
            self.operators.add(op)
            self.append("login", operator=op, role=body.get("role", "operator"))
            return {"ok": True, "operator_id": op, "role": body.get("role", "operator")}
        if path == "/api/abort":
            op = self.operator(body)
            self.latched = True
            self.append("abort", operator=op, reason=body.get("reason", ""))
            return {"ok": True, "abort_latched": True}
        if path == "/api/abort/clear":
            op = self.operator(body)
            if body.get("force_key") != ARGS.force_key:
                self.append("abort_clear_refused", operator=op)
                raise Reply(403, {"ok": False, "error": "force key refused", "abort_latched": self.latched})
            was = self.latched
            self.latched = False
            self.append("abort_clear", operator=op)
            return {"ok": True, "abort_latched": False, "was_latched": was}
        if path == "/api/vft/survey":
            return self.survey(body)
        if path == "/api/scene/seed":
            n = len(self.occupants)
            for i in (1, 2):
                self.occupants.append({"session_id": f"occ-{n + i}", "display_name": f"Occupant {n + i}",
                                       "class_label": "adult", "source": "seed", "height_m": round(1.6 + 0.1 * i, 2)})
            self.append("scene_seed", occupants=len(self.occupants))
            return {"ok": True, "occupants": len(self.occupants)}
        if path == "/api/demo/run":
            steps = [self.survey({"range_matrix": [[0, 1, 1], [1, 0, 1], [1, 1, 0]]})]
            self.append("demo_run", steps=len(steps))
            return {"ok": True, "steps": ["survey"], "survey": steps[0]}
        if path == "/api/ai/command":
            return self.command(self.operator(body), str(body.get("text", "")))
        if path == "/api/devices/add":
            name = str(body.get("name", "")).strip()
            if not name:
                raise Reply(400, {"ok": False, "error": "name is required"})
            if any(d["device_id"] == name for d in self.devices):
                raise Reply(409, {"ok": False, "error": f"device {name} exists"})
            dev = {"device_id": name, "kind": body.get("kind") or "sensor", "status": "online",
                   "safety_class": "A" if body.get("kind") == "estop" else "B", "sticker": body.get("sticker", ""),
                   "link": body.get("link", "")}
            self.devices.append(dev)
            self.append("device_add", device=name, kind=dev["kind"])
            return {"ok": True, "device": dev}
        if path == "/api/attest/challenge":
            c = secrets.token_urlsafe(24)
            self.challenges.add(c)
            return {"challenge": c, "platform": body.get("platform", "")}
        if path == "/api/attest/android":
            c = body.get("challenge", "")
            if c not in self.challenges:
                raise Reply(400, {"ok": False, "error": "unknown or used challenge"})
            self.challenges.discard(c)
            # The integrity token can't be checked with Google here: a blank one is recorded as unverified.
            verdict = "token-present" if body.get("integrity_token") else "unverified"
            t = "att-" + secrets.token_hex(12)
            self.tickets[t] = body.get("device_label", "")
            self.append("attest", device=body.get("device_label", ""), verdict=verdict)
            return {"ok": True, "ticket": t, "verdict": verdict}
        raise Reply(404, {"error": f"no route {method} {path}"})

    def survey(self, body):
        m = body.get("range_matrix")
        if not isinstance(m, list) or len(m) < 2 or any(not isinstance(r, list) or len(r) != len(m) for r in m):
            raise Reply(400, {"ok": False, "error": "range_matrix must be square"})
        if any(m[i][j] != m[j][i] or m[i][i] != 0 for i in range(len(m)) for j in range(len(m))):
            raise Reply(400, {"ok": False, "error": "range_matrix must be symmetric with a zero diagonal"})
        # First device at the origin, second on the x axis, the rest placed from their ranges to both.
        d01 = float(m[0][1])
        pos = [[0.0, 0.0], [d01, 0.0]]
        for k in range(2, len(m)):
            x = (m[0][k] ** 2 - m[1][k] ** 2 + d01 ** 2) / (2 * d01) if d01 else 0.0
            y = max(m[0][k] ** 2 - x * x, 0.0) ** 0.5
            pos.append([round(x, 4), round(y, 4)])
        self.last_backend = body.get("backend", "cpu")
        self.append("survey", devices=len(m), backend=self.last_backend)
        return {"ok": True, "devices": len(m), "positions": pos, "backend": self.last_backend}

    def command(self, op, text):
        words = text.lower().split()
        if "abort" in words:
            self.latched = True
            reply = "abort latched"
        elif "devices" in words:
            reply = ", ".join(d["device_id"] for d in self.devices)
        elif "ledger" in words:
            reply = f"{len(self.ledger)} entries, chain {'valid' if self.chain_valid() else 'broken'}"
        elif "status" in words:
            reply = f"latch {'set' if self.latched else 'clear'}, {len(self.devices)} devices, {len(self.occupants)} occupants"
        else:
            reply = f"unknown command: {text.strip() or '(empty)'}"
        self.append("command", operator=op, text=text)
        return {"ok": True, "reply": reply}


# ---------------------------------------------------------------- sales

class Sales:
    USERS = {"ae@demo.example": ("demo", "Demo AE", "ae"), "finance@demo.example": ("finance-demo", "Finance Lead", "finance")}

    def __init__(self):
        self.sessions = {}
        today = date.today()
        self.deals = [
            {"id": "d-1", "name": "Harbor lab rollout", "stage": "proposal", "customer_name": "Harbor Labs",
             "owner": "ae@demo.example", "est_value": 48000.0, "currency": "USD", "last_activity": today - timedelta(days=3)},
            {"id": "d-2", "name": "Northwind renewal", "stage": "negotiation", "customer_name": "Northwind",
             "owner": "ae@demo.example", "est_value": 125000.0, "currency": "USD", "last_activity": today - timedelta(days=12)},
            {"id": "d-3", "name": "Contoso pilot", "stage": "discovery", "customer_name": "Contoso",
             "owner": "finance@demo.example", "est_value": 9000.0, "currency": "EUR", "last_activity": today},
        ]
        self.approvals = [{"id": "a-1", "deal": "d-2", "status": "pending_legal", "requested_by": "ae@demo.example",
                           "created_at": (today - timedelta(days=1)).isoformat()}]
        self.invoices = [
            {"id": "INV-1001", "deal": "d-1", "status": "open", "due": today + timedelta(days=20)},
            {"id": "INV-1002", "deal": "d-2", "status": "open", "due": today - timedelta(days=9)},
            {"id": "INV-1003", "deal": "d-3", "status": "paid", "due": today - timedelta(days=30)},
        ]

    def deal(self, deal_id):
        return next(d for d in self.deals if d["id"] == deal_id)

    def invoice(self, inv):
        d = self.deal(inv["deal"])
        late = (date.today() - inv["due"]).days if inv["status"] == "open" else 0
        return {"id": inv["id"], "deal_name": d["name"], "customer_name": d["customer_name"],
                "status": "overdue" if late > 0 else inv["status"], "days_overdue": max(late, 0)}

    def handle(self, method, path, query, body, headers):
        if method == "POST" and path == "/api/auth/password":
            user = self.USERS.get(str(body.get("email", "")).strip().lower())
            if not user or user[0] != body.get("password"):
                raise Reply(401, {"error": "invalid email or password"})
            sid = secrets.token_hex(16)
            self.sessions[sid] = body["email"].strip().lower()
            return Reply(200, {"ok": True, "user": {"email": self.sessions[sid], "name": user[1], "role": user[2]}},
                         {"Set-Cookie": f"sid={sid}; Path=/; HttpOnly"})
        cookie = re.search(r"(?:^|;\s*)sid=([^;]+)", headers.get("Cookie", ""))
        email = self.sessions.get(cookie.group(1)) if cookie else None
        if email is None:
            raise Reply(401, {"error": "not signed in"})
        name, role = self.USERS[email][1], self.USERS[email][2]
        if method == "POST" and path == "/api/auth/logout":
            self.sessions.pop(cookie.group(1), None)
            return {"ok": True}
        if method == "GET" and path == "/api/deals":
            return [{"id": d["id"], "name": d["name"], "stage": d["stage"], "customer_name": d["customer_name"],
                     "owner_name": self.USERS[d["owner"]][1], "est_value": d["est_value"], "currency": d["currency"],
                     "idle_days": (date.today() - d["last_activity"]).days}
                    for d in self.deals if role == "finance" or d["owner"] == email]
        if method == "GET" and path == "/api/approvals":
            return {"items": [{"id": a["id"], "status": a["status"], "deal_name": self.deal(a["deal"])["name"],
                               "customer_name": self.deal(a["deal"])["customer_name"],
                               "requested_by_name": self.USERS[a["requested_by"]][1], "created_at": a["created_at"]}
                              for a in self.approvals]}
        if method == "GET" and path == "/api/finance/workspace":
            if role != "finance":
                raise Reply(403, {"error": f"{name} is not a finance account"})
            rows = [self.invoice(i) for i in self.invoices]
            return {"queue": [a["id"] for a in self.approvals if a["status"].startswith("pending")],
                    "invoices": rows, "overdue": [r for r in rows if r["days_overdue"] > 0]}
        raise Reply(404, {"error": f"no route {method} {path}"})


# ---------------------------------------------------------------- wallet

class Wallet:
    PRICES = {"JIL": 0.5, "ETH": 3200.0, "USDC": 1.0, "BTC": 62000.0}
    NAMES = {"JIL": ("JIL Native Sovereign Token", "JIL L1"), "ETH": ("Ethereum Wrap", "Ethereum Bridge"),
             "USDC": ("USD Coin Sovereign Vault", "JIL L1"), "BTC": ("Bitcoin Wrap Vault", "Bitcoin Bridge")}

    def __init__(self):
        self.balances = {"JIL": 12000.0, "ETH": 2.0, "USDC": 3000.0, "BTC": 0.1}
        self.txs = [{"id": "tx-1", "type": "RECEIVE", "asset": "JIL", "amount": 12000.0, "target": "genesis",
                     "timestamp": now(), "status": "CONFIRMED"}]

    def handle(self, method, path, query, body, headers):
        if method == "GET" and path == "/api/wallet/balances":
            return {"balances": [{"symbol": s, "name": self.NAMES[s][0], "balance": b, "usd_value": round(b * self.PRICES[s], 2),
                                  "network": self.NAMES[s][1]} for s, b in self.balances.items()]}
        if method == "GET" and path == "/api/wallet/transactions":
            return {"transactions": list(reversed(self.txs))}
        if method == "POST" and path == "/api/wallet/send":
            asset, to = str(body.get("asset", "")).upper(), str(body.get("to", "")).strip()
            amount = body.get("amount")
            if asset not in self.balances:
                raise Reply(400, {"error": f"unknown asset {asset}"})
            if not isinstance(amount, (int, float)) or amount <= 0:
                raise Reply(400, {"error": "amount must be positive"})
            if not to:
                raise Reply(400, {"error": "destination address required"})
            if amount > self.balances[asset]:
                raise Reply(400, {"error": "insufficient balance"})
            self.balances[asset] -= amount
            tx = {"id": f"tx-{len(self.txs) + 1}", "type": "SEND", "asset": asset, "amount": amount, "target": to,
                  "timestamp": now(), "status": "CONFIRMED"}
            self.txs.append(tx)
            return {"ok": True, "id": tx["id"], "status": tx["status"], "balance": self.balances[asset]}
        raise Reply(404, {"error": f"no route {method} {path}"})


# ---------------------------------------------------------------- internal admin

class Internal:
    def __init__(self):
        self.users = [
            {"id": "usr-1", "email": "founder@acme.example", "name": "Executive Operator", "role": "SuperAdmin",
             "domains": ["sales", "docs", "internal"], "status": "ACTIVE"},
            {"id": "usr-2", "email": "analyst@acme.example", "name": "Analyst", "role": "Analyst",
             "domains": ["sales"], "status": "ACTIVE"},
        ]
        self.approvals = [
            {"id": "appr-1", "user_email": "analyst@acme.example", "domain": "academy", "requested_role": "Student",
             "requested_at": now(), "status": "PENDING"},
            {"id": "appr-2", "user_email": "auditor@auditor.example", "domain": "docs", "requested_role": "Auditor",
             "requested_at": now(), "status": "PENDING"},
        ]

    def handle(self, method, path, query, body, headers):
        if method == "GET" and path == "/admin/api/users":
            return {"users": self.users}
        if method == "GET" and path == "/admin/api/approvals":
            return {"approvals": self.approvals}
        m = re.fullmatch(r"/admin/api/approvals/([^/]+)/decide", path)
        if method == "POST" and m:
            a = next((a for a in self.approvals if a["id"] == m.group(1)), None)
            if a is None:
                raise Reply(404, {"error": "no such approval"})
            if a["status"] != "PENDING":
                raise Reply(409, {"error": f"already {a['status']}"})
            decision = body.get("decision")
            if decision not in ("APPROVE", "REJECT"):
                raise Reply(400, {"error": "decision must be APPROVE or REJECT"})
            a["status"] = "APPROVED" if decision == "APPROVE" else "REJECTED"
            if decision == "APPROVE":
                user = next((u for u in self.users if u["email"] == a["user_email"]), None)
                if user is None:
                    user = {"id": f"usr-{len(self.users) + 1}", "email": a["user_email"], "name": a["user_email"].split("@")[0],
                            "role": a["requested_role"], "domains": [], "status": "ACTIVE"}
                    self.users.append(user)
                user["domains"].append(a["domain"])
            return {"ok": True, "id": a["id"], "status": a["status"]}
        raise Reply(404, {"error": f"no route {method} {path}"})


# ---------------------------------------------------------------- lab portal

class LabPortal:
    USERS = {"tech@lab.example": ("labpass-2026", False), "mfa@lab.example": ("labpass-2026", True)}

    def __init__(self):
        self.tokens = {}
        self.events = []
        self.instruments = [{"id": "ins-1", "name": "Analyzer A", "status": "calibrated"},
                            {"id": "ins-2", "name": "Centrifuge", "status": "due"}]
        self.orders = [{"id": "o-1", "accessionNo": "ACC-100", "testName": "CBC", "status": "received"},
                       {"id": "o-2", "accessionNo": "ACC-101", "testName": "Lipid panel", "status": "awaiting_release"}]

    def handle(self, method, path, query, body, headers):
        if method == "POST" and path == "/api/v1/auth/login":
            email = str(body.get("email", "")).strip().lower()
            user = self.USERS.get(email)
            if not user or user[0] != body.get("password"):
                self.events.append({"at": now(), "actorEmail": email, "kind": "login_failed", "detail": None})
                raise Reply(401, {"message": "invalid email or password"})
            if user[1]:
                raise Reply(401, {"mfaRequired": True, "message": "MFA code required"})
            token = secrets.token_hex(16)
            self.tokens[token] = email
            self.events.append({"at": now(), "actorEmail": email, "kind": "login", "detail": None})
            return {"token": token, "user": {"email": email}}
        auth = headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or auth[7:] not in self.tokens:
            raise Reply(401, {"message": "invalid or missing token"})
        if method == "GET" and path == "/api/v1/instruments":
            return self.instruments
        if method == "GET" and path == "/api/v1/orders":
            return {"items": self.orders}
        if method == "GET" and path == "/api/v1/audit":
            return {"events": self.events}
        raise Reply(404, {"message": f"no route {method} {path}"})


# ---------------------------------------------------------------- MCP control plane

class Mcp:
    TOOLS = [
        {"name": "estate-verify", "description": "Audit estate drift against the map", "category": "estate",
         "words": ["verify", "drift", "estate"]},
        {"name": "db-query", "description": "Run a validated read query", "category": "data", "words": ["query", "select", "db"]},
        {"name": "metrics-refresh", "description": "Recount measured rows", "category": "metrics", "words": ["metrics", "count"]},
    ]

    def __init__(self):
        self.executions = 0

    def handle(self, method, path, query, body, headers):
        if method == "GET" and path == "/health":
            return {"ok": True, "service": "mcp-control-plane (stand-in)", "tools": len(self.TOOLS), "executions": self.executions}
        if method == "GET" and path == "/api/mcp/tools":
            return {"tools": [{k: t[k] for k in ("name", "description", "category")} for t in self.TOOLS]}
        if method == "POST" and path == "/api/mcp/execute":
            prompt = str(body.get("prompt", ""))
            words = re.findall(r"[a-z0-9-]+", prompt.lower())
            tool = next((t for t in self.TOOLS if t["name"] in words or any(w in words for w in t["words"])), None)
            if tool is None:
                raise Reply(422, {"success": False, "error": f"no tool matches: {prompt.strip()[:80]}"})
            self.executions += 1
            return {"success": True, "tool": tool["name"], "sessionId": body.get("sessionId", ""),
                    "output": f"{tool['name']} ran for '{prompt.strip()}' ({len(words)} words)"}
        raise Reply(404, {"error": f"no route {method} {path}"})


# ---------------------------------------------------------------- vault facade

class Vault:
    SERVICES = ["console", "library", "session", "authz", "audit", "hardpull", "share", "render", "outbound",
                "retention", "incident", "crmsync", "slack"]
    DOWN = {"slack": "webhook not configured"}

    def __init__(self):
        self.started = time.time()
        self.checks = 0

    def handle(self, method, path, query, body, headers):
        if method == "GET" and path == "/":
            return {"note": f"Vault facade stand-in: {len(self.SERVICES)} services, {self.checks} health checks served"}
        m = re.fullmatch(r"/([a-z]+)/health", path)
        if method == "GET" and m and m.group(1) in self.SERVICES:
            self.checks += 1
            name = m.group(1)
            if name in self.DOWN:
                raise Reply(503, {"ok": False, "service": name, "error": self.DOWN[name]})
            return {"ok": True, "service": name, "uptime_s": int(time.time() - self.started)}
        raise Reply(404, {"error": f"no route {method} {path}"})


# ---------------------------------------------------------------- academy

class Academy:
    COURSES = [{"id": "lims-101", "title": "LIMS basics", "description": "Samples, orders and results."},
               {"id": "sec-201", "title": "Security hygiene", "description": "Keys, sessions and audits."}]

    def __init__(self):
        self.enrolled = []

    def handle(self, method, path, query, body, headers):
        if method == "GET" and path == "/api/courses":
            return {"courses": [{**c, "enrolled": c["id"] in self.enrolled} for c in self.COURSES]}
        if method == "GET" and path == "/api/progress":
            return {"enrolled": len(self.enrolled), "in_progress": len(self.enrolled), "completed": 0, "certificates": 0}
        m = re.fullmatch(r"/api/courses/([^/]+)/enroll", path)
        if method == "POST" and m:
            course = next((c for c in self.COURSES if c["id"] == m.group(1)), None)
            if course is None:
                raise Reply(404, {"message": "no such course"})
            if course["id"] in self.enrolled:
                raise Reply(409, {"message": f"Already enrolled in {course['title']}"})
            self.enrolled.append(course["id"])
            return {"message": f"Enrolled in {course['title']}"}
        raise Reply(404, {"message": f"no route {method} {path}"})


# ---------------------------------------------------------------- docs

class Docs:
    DOCS = [
        {"id": "getting-started", "category": "guides", "title": "Getting started", "content": "Sign in, enrol the authenticator, open the facility."},
        {"id": "wallet-send", "category": "guides", "title": "Sending funds", "content": "Pick an asset, an amount and an address."},
        {"id": "rest-auth", "category": "api", "title": "REST authentication", "content": "Every call carries a session cookie or a bearer token."},
        {"id": "key-rotation", "category": "security", "title": "Key rotation", "content": "Rotate the force key after every incident."},
    ]

    def handle(self, method, path, query, body, headers):
        row = lambda d: {"id": d["id"], "title": d["title"], "category": d["category"]}
        if method == "GET" and path == "/api/docs":
            cat = query.get("category", [""])[0]
            return {"docs": [row(d) for d in self.DOCS if not cat or d["category"] == cat]}
        if method == "GET" and path == "/api/docs/search":
            q = query.get("q", [""])[0].lower()
            return {"docs": [row(d) for d in self.DOCS if q and (q in d["title"].lower() or q in d["content"].lower())]}
        m = re.fullmatch(r"/api/docs/([^/]+)", path)
        doc = next((d for d in self.DOCS if m and d["id"] == m.group(1)), None)
        if method == "GET" and doc:
            return {"id": doc["id"], "title": doc["title"], "content": doc["content"]}
        raise Reply(404, {"error": "no such doc"})


# ---------------------------------------------------------------- Jarvis chat

class Jarvis:
    def handle(self, method, path, query, body, headers):
        if method != "POST" or path != "/v1/chat/completions":
            raise Reply(404, {"error": {"message": f"no route {method} {path}"}})
        if ARGS.jarvis_key and headers.get("Authorization", "") != f"Bearer {ARGS.jarvis_key}":
            raise Reply(401, {"error": {"message": "invalid api key"}})
        msgs = body.get("messages") or []
        last = next((m.get("content", "") for m in reversed(msgs) if m.get("role") == "user"), "")
        turns = sum(1 for m in msgs if m.get("role") == "user")
        reply = f"Jarvis ({body.get('model') or 'default'}) heard \"{last}\" - message {turns} of this chat."
        return {"object": "chat.completion", "model": body.get("model", ""),
                "choices": [{"index": 0, "message": {"role": "assistant", "content": reply}, "finish_reason": "stop"}]}


BACKENDS = {}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def serve(self, method):
        url = urlsplit(self.path)
        parts = url.path.split("/", 2)
        host = parts[1] if len(parts) > 1 else ""
        rest = "/" + (parts[2] if len(parts) > 2 else "")
        if host == "floodhost.example" and rest.startswith("/iflood/"):
            rest = rest[len("/iflood"):]
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        status, headers = 200, {}
        try:
            body = json.loads(raw) if raw.strip() else {}
            backend = BACKENDS.get(host)
            if backend is None:
                raise Reply(404, {"error": f"no backend {host}"})
            with LOCK:
                out = backend.handle(method, rest, parse_qs(url.query), body, self.headers)
            if isinstance(out, Reply):
                raise out
        except Reply as r:
            status, out, headers = r.status, r.body, r.headers
        except (ValueError, TypeError, KeyError, AttributeError) as e:
            status, out = 400, {"error": f"bad request: {e}"}
        data = json.dumps(out).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)


def main():
    global ARGS
    p = argparse.ArgumentParser(description="Stand-in backends for the app")
    p.add_argument("--port", type=int, default=8765)
    p.add_argument("--force-key", default="force-key-1")
    p.add_argument("--gex-key", default="gex-key-1")
    p.add_argument("--jarvis-key", default="")
    ARGS = p.parse_args()
    BACKENDS.update({"floodhost.example": Facility(), "sales.backend.example": Sales(), "funds.example": Wallet(),
                     "internal.acme.example": Internal(), "lab-portal.example": LabPortal(), "mcp.example": Mcp(),
                     "records.example": Vault(), "academy.acme.example": Academy(), "docs.acme.example": Docs(),
                     "jarvis": Jarvis()})
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print(f"PORT {server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
