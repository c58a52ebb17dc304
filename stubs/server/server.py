# Replacement of the app's server for local runs and tests (loopback only).
# Run: python3 stubs/server/server.py [--port N]
import argparse, json, os, secrets, tempfile, time
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
UPLOADS = tempfile.mkdtemp(prefix="stub-uploads-")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
SESSIONS = {}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def base(self):
        return "http://" + self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, obj, code=200):
        self.send(code, json.dumps(obj, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        for prefix, root in (("/files/", FILES), ("/uploads/", UPLOADS)):
            if path.startswith(prefix):
                full = os.path.realpath(os.path.join(root, path[len(prefix):]))
                if full.startswith(root + os.sep) and os.path.isfile(full):
                    with open(full, "rb") as f:
                        return self.send(200, f.read(), self.guess_type(full))
        self.answer({"errno": 404, "errmsg": "not found"}, 404)

    def guess_type(self, name):
        return {".png": "image/png", ".zip": "application/zip", ".apk": "application/vnd.android.package-archive",
                ".html": "text/html; charset=utf-8"}.get(os.path.splitext(name)[1], "application/octet-stream")

    def do_POST(self):
        path, raw = urlsplit(self.path).path, self.body()
        if path == "/api/public/login/username":
            req = json.loads(raw or b"{}") or {}
            for u in DATA["users"]:
                if u["mobile"] == req.get("mobile") and u["password"] == req.get("password"):
                    sid = secrets.token_hex(16)
                    SESSIONS[sid] = u["mobile"]
                    return self.answer({"errno": 0, "data": {"sid": sid}})
            return self.answer({"errno": 1, "errmsg": "用户名或密码错误", "data": {}})
        if path == "/api/public/version/check":
            req = json.loads(raw or b"{}") or {}
            newer = [v for v in DATA["versions"] if v["version_code"] > int(req.get("app_version") or 0)]
            if not newer:
                return self.answer({"errno": 0, "data": {}})
            v = max(newer, key=lambda v: v["version_code"])
            force = "yes" if any(n["force"] == "yes" for n in newer) else "no"
            return self.answer({"errno": 0, "data": {"version_name": v["version_name"], "url": self.base() + "/" + v["url"],
                                                     "desc": v["desc"], "force": force}})
        if path == "/api/public/html/check":
            n = max(int(f[:-4]) for f in os.listdir(os.path.join(FILES, "html")) if f.endswith(".zip") and f[:-4].isdigit())
            return self.answer({"errno": 0, "data": {"zipname": str(n), "zipurl": "%s/files/html/%d.zip" % (self.base(), n)}})
        if path == "/api/public/upload/image":
            msg = BytesParser(policy=HTTP).parsebytes(
                b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n" + raw)
            fields, upload = {}, None
            for part in (msg.iter_parts() if msg.is_multipart() else []):
                if part.get_filename():
                    upload = (part.get_filename(), part.get_payload(decode=True))
                else:
                    fields[part.get_param("name", header="content-disposition")] = part.get_payload(decode=True).decode()
            if not upload or not upload[1]:
                return self.answer({"errno": 1, "errmsg": "没有上传文件", "data": {}})
            saved = secrets.token_hex(8) + os.path.splitext(os.path.basename(upload[0]))[1]
            with open(os.path.join(UPLOADS, saved), "wb") as f:
                f.write(upload[1])
            return self.answer({"errno": 0, "data": {"url": self.base() + "/uploads/" + saved, "module": fields.get("module")}})
        if path == "/api/public/device/poll/sync":
            return self.answer({"errno": 0, "data": {"time": int(time.time() * 1000)}})
        self.answer({"errno": 404, "errmsg": "not found"}, 404)


if __name__ == "__main__":
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=18080)
    server = ThreadingHTTPServer(("127.0.0.1", ap.parse_args().port), Handler)
    print("server listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
