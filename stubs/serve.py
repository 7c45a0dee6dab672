#!/usr/bin/env python3
"""The start's web server, a stand-in for the server the pages fetch files from: serves the
files in host/www on 127.0.0.1, as `python3 -m http.server` does, for the cache and download jobs.

    python3 stubs/serve.py [port]        (port 8712 by default)

Each file gets an ETag (from its bytes), and a GET whose If-None-Match matches it answers 304.
GET and POST (a form body, as the app's "post" download sends) answer with the file.
A query ?delay=N holds the answer N seconds, so a group is still downloading while the
next line of the calls file runs (cachePause). A query ?fail=N answers 503 N times before
it gives the file, as for a file the server is not ready to give yet.
"""
import collections
import functools
import hashlib
import os
import sys
import time
import urllib.parse
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer


failed = collections.Counter()


class Handler(SimpleHTTPRequestHandler):
    def do_GET(self):
        self.etag = None
        query = urllib.parse.parse_qs(urllib.parse.urlsplit(self.path).query)
        time.sleep(float(query.get("delay", ["0"])[0]))
        if failed[self.path] < int(query.get("fail", ["0"])[0]):
            failed[self.path] += 1
            return self.send_error(503)
        failed[self.path] = 0
        path = self.translate_path(self.path)
        if os.path.isfile(path):
            with open(path, "rb") as f:
                self.etag = '"%s"' % hashlib.md5(f.read()).hexdigest()[:16]
            if self.headers.get("If-None-Match") == self.etag:
                self.send_response(304)
                self.end_headers()
                return
        super().do_GET()

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.do_GET()

    def end_headers(self):
        if getattr(self, "etag", None):
            self.send_header("ETag", self.etag)
        super().end_headers()

    def log_message(self, format, *args):
        sys.stderr.write("%s If-None-Match: %s\n" % (format % args, self.headers.get("If-None-Match")))


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8712
www = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "host", "www")
ThreadingHTTPServer(("127.0.0.1", port), functools.partial(Handler, directory=www)).serve_forever()
