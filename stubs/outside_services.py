#!/usr/bin/env python3
"""Stand-in for the three outside HTTP services that the researcher profile service calls and that
can't be had here: the model service (models, resources and their search), the network jobs
service and the search service for a researcher's works. It is not those services: it keeps its
state in memory, serves the works of works.json beside it, and answers only the paths, parameters
and bodies that the researcher profile service sends and reads.

    python3 stubs/outside_services.py [--port 8090] [--job-seconds 3]
"""
import argparse
import json
import os
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

WORKS_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "works.json")

lock = threading.Lock()
models = {}      # id -> model
resources = []   # stored resources, oldest first
jobs = {}        # jobId -> {"orcid", "started"}
job_seconds = 3.0


def load_works():
    with open(WORKS_FILE, encoding="utf-8") as f:
        return json.load(f)


def orcids_of(work):
    return [pid["value"].lower()
            for author in work["result"]["author"]
            for pid in author.get("pid") or []
            if pid.get("typeCode", "").lower() == "orcid" and pid.get("value")]


def works_of(orcid):
    return [w for w in load_works() if orcid.lower() in orcids_of(w)]


def network_of(orcid):
    """The researcher and their co-authors, each edge with the number of works they share."""
    names, shared = {}, {}
    for work in works_of(orcid):
        for author in work["result"]["author"]:
            for pid in author.get("pid") or []:
                if pid.get("typeCode", "").lower() != "orcid" or not pid.get("value"):
                    continue
                names.setdefault(pid["value"], author.get("fullname"))
                if pid["value"].lower() != orcid.lower():
                    shared[pid["value"]] = shared.get(pid["value"], 0) + 1
    return {
        "orcid": orcid,
        "nodes": [{"orcid": o, "name": n} for o, n in names.items()],
        "edges": [{"source": orcid, "target": o, "sharedWorks": c} for o, c in shared.items()],
    }


def progress_of(job):
    return min(1.0, (time.time() - job["started"]) / job_seconds) if job_seconds > 0 else 1.0


def matches(resource, params):
    try:
        payload = json.loads(resource["payload"])
    except (TypeError, ValueError):
        return False
    for name, wanted in params.items():
        value = payload.get(name) if isinstance(payload, dict) else None
        values = value if isinstance(value, list) else [value]
        if not any(v is not None and str(v) in wanted for v in values):
            return False
    return True


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def answer(self, status, body=None):
        data = b"" if body is None else json.dumps(body).encode("utf-8")
        self.send_response(status)
        if body is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def not_found(self, what):
        self.answer(404, {"status": 404, "error": what + " not found"})

    def body(self):
        try:
            return json.loads(self.raw) if self.raw else None
        except ValueError:
            return None

    def route(self, method):
        # The body is read whatever the answer, so that none is left on a kept-alive connection.
        length = int(self.headers.get("Content-Length") or 0)
        self.raw = self.rfile.read(length) if length else b""
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        query = parse_qs(url.query)
        with lock:
            self.dispatch(method, parts, query)

    def dispatch(self, method, parts, query):
        # Model service: models
        if parts[:2] == ["forms", "models"]:
            if len(parts) == 2 and method == "GET":
                return self.answer(200, list(models.values()))
            if len(parts) == 2 and method == "POST":
                model = self.body()
                if not isinstance(model, dict):
                    return self.answer(400, {"status": 400, "error": "a model is a JSON object"})
                model["id"] = str(model.get("id") or uuid.uuid4())
                models[model["id"]] = model
                return self.answer(200, model)
            if len(parts) == 3:
                model_id = parts[2]
                if model_id not in models:
                    return self.not_found("model " + model_id)
                if method == "GET":
                    return self.answer(200, models[model_id])
                if method == "PUT":
                    model = self.body()
                    if not isinstance(model, dict):
                        return self.answer(400, {"status": 400, "error": "a model is a JSON object"})
                    model["id"] = model_id
                    models[model_id] = model
                    return self.answer(200, model)
                if method == "DELETE":
                    return self.answer(200, models.pop(model_id))
        # Model service: resources
        if parts == ["resources"] and method == "POST":
            given = self.body()
            if not isinstance(given, dict) or not given.get("resourceTypeName") \
                    or not isinstance(given.get("payload"), str):
                return self.answer(400, {"status": 400, "error": "resourceTypeName and payload are required"})
            now = time.time()
            resource = {"id": str(uuid.uuid4()), "resourceTypeName": given["resourceTypeName"],
                        "payload": given["payload"], "payloadFormat": given.get("payloadFormat"),
                        "version": "1", "creationDate": now, "modificationDate": now}
            resources.append(resource)
            return self.answer(200, resource)
        if len(parts) == 2 and parts[0] == "resources" and method == "GET":
            of_type = [r for r in resources if r["resourceTypeName"] == parts[1]]
            start = int(query.get("from", ["0"])[0])
            end = int(query.get("to", [str(len(of_type))])[0])
            return self.answer(200, {"results": of_type[start:end], "total": len(of_type)})
        if len(parts) == 2 and parts[0] == "search" and method == "GET":
            sort = query.pop("sort", [None])[0]
            order = query.pop("order", ["asc"])[0]
            found = [r for r in resources if r["resourceTypeName"] == parts[1] and matches(r, query)]
            if sort == "modification_date":
                found.sort(key=lambda r: (r["modificationDate"], resources.index(r)), reverse=(order == "desc"))
            return self.answer(200, {"results": found, "total": len(found)})
        # Network jobs service
        if parts == ["process", "start"] and method == "POST":
            given = self.body()
            orcid = ((given or {}).get("parameters") or {}).get("orcid") if isinstance(given, dict) else None
            if not orcid:
                return self.answer(400, {"status": 400, "error": "parameters.orcid is required"})
            job_id = str(uuid.uuid4())
            jobs[job_id] = {"orcid": orcid, "started": time.time()}
            return self.answer(200, {"jobId": job_id})
        if len(parts) == 3 and parts[:2] == ["process", "progress"] and method == "GET":
            job = jobs.get(parts[2])
            if job is None:
                return self.not_found("job " + parts[2])
            progress = progress_of(job)
            return self.answer(200, {"status": "FINISHED" if progress >= 1.0 else "RUNNING",
                                     "progress": progress, "errors": []})
        if len(parts) == 4 and parts[:3] == ["process", "result", "network"] and method == "GET":
            of_orcid = [j for j in jobs.values() if j["orcid"].lower() == parts[3].lower()]
            if not of_orcid:
                return self.not_found("network job for " + parts[3])
            if all(progress_of(j) < 1.0 for j in of_orcid):
                return self.answer(200)
            return self.answer(200, network_of(parts[3]))
        # Search service
        if parts == ["browseAll", "researcher-works"] and method == "GET":
            orcid = query.get("orcid", [None])[0]
            if not orcid:
                return self.answer(400, {"status": 400, "error": "orcid is required"})
            return self.answer(200, {"body": {"results": works_of(orcid)}})
        self.not_found(method + " " + self.path)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_DELETE(self):
        self.route("DELETE")


def main():
    global job_seconds
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=int(os.environ.get("OUTSIDE_SERVICES_PORT", "8090")))
    parser.add_argument("--job-seconds", type=float, default=3.0,
                        help="how long a network job runs before its network is ready")
    args = parser.parse_args()
    job_seconds = args.job_seconds
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("outside services stand-in on http://localhost:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
