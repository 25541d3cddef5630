"""What the stand-ins of this folder share: a JSON answer and serving on loopback."""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class JsonHandler(BaseHTTPRequestHandler):
    def answer(self, result):
        body = json.dumps(result, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def serve(handler, default_port):
    """Serves on 127.0.0.1 at the port of the second argument, or default_port."""
    port = int(sys.argv[2]) if len(sys.argv) > 2 else default_port
    ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
