"""The start's web server for host/calls-cache.txt: serves host/www on 127.0.0.1 as
`python3 -m http.server` does, and gives each file an ETag (from its bytes), answering 304 when a
request's If-None-Match matches it. Usage: python3 host/cache_server.py [port, default 8765]"""
import hashlib
import http.server
import os
import sys


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=os.path.join(os.path.dirname(os.path.abspath(__file__)), "www"), **kwargs)

    def do_GET(self):
        self.etag = None
        path = self.translate_path(self.path)
        if os.path.isfile(path):
            with open(path, "rb") as f:
                self.etag = '"%s"' % hashlib.md5(f.read()).hexdigest()[:16]
            if self.headers.get("If-None-Match") == self.etag:
                self.send_response(304)
                self.end_headers()
                return
        super().do_GET()

    def end_headers(self):
        if self.etag:
            self.send_header("ETag", self.etag)
        super().end_headers()

    def log_message(self, format, *args):
        sys.stderr.write("%s If-None-Match: %s\n" % (format % args, self.headers.get("If-None-Match")))


http.server.ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
