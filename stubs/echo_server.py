#!/usr/bin/env python3
"""The start's server, a stand-in for the servers the pages send requests to, on 127.0.0.1:
python3 stubs/echo_server.py [port] (default 8766).

HTTP: answers every GET and POST with JSON telling what it got (path, query, form fields,
multipart fields and files with their size and text, the X- headers and Cookie). A path starting with
/fail answers 500 with that JSON; a query delay=<ms> answers that much later.
WebSocket (RFC 6455, a GET with "Upgrade: websocket"): answers each text frame with
"echo: <text>", a ping with a pong, and a close with a close.
"""
import base64
import hashlib
import json
import struct
import sys
import time
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        if self.headers.get('Upgrade', '').lower() == 'websocket':
            self.websocket()
        else:
            self.answer({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        kind = self.headers.get('Content-Type', '')
        got = {}
        if kind.startswith('multipart/form-data'):
            message = BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + kind.encode() + b'\r\n\r\n' + body)
            fields, files = {}, {}
            for part in message.iter_parts():
                data = part.get_payload(decode=True)
                if part.get_filename() is None:
                    fields[part.get_param('name', header='content-disposition')] = data.decode()
                else:
                    files[part.get_param('name', header='content-disposition')] = {
                        'filename': part.get_filename(), 'size': len(data), 'text': data.decode('utf-8', 'replace')}
            got = {'fields': fields, 'files': files}
        elif kind.startswith('application/x-www-form-urlencoded'):
            got = {'form': dict(parse_qsl(body.decode()))}
        self.answer(got)

    def answer(self, got):
        url = urlsplit(self.path)
        time.sleep(int(dict(parse_qsl(url.query)).get('delay', 0)) / 1000)
        got = dict(method=self.command, path=url.path, query=dict(parse_qsl(url.query)), **got,
                   headers={k: v for k, v in self.headers.items() if k.lower().startswith('x-') or k.lower() == 'cookie'})
        body = json.dumps(got, ensure_ascii=False).encode()
        self.send_response(500 if url.path.startswith('/fail') else 200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def websocket(self):
        accept = base64.b64encode(hashlib.sha1((self.headers['Sec-WebSocket-Key'] +
                                                '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').encode()).digest())
        self.send_response(101)
        self.send_header('Upgrade', 'websocket')
        self.send_header('Connection', 'Upgrade')
        self.send_header('Sec-WebSocket-Accept', accept.decode())
        self.end_headers()
        self.wfile.flush()
        while True:
            head = self.rfile.read(2)
            if len(head) < 2:
                break
            opcode, length = head[0] & 0x0f, head[1] & 0x7f
            if length == 126:
                length = struct.unpack('>H', self.rfile.read(2))[0]
            elif length == 127:
                length = struct.unpack('>Q', self.rfile.read(8))[0]
            mask = self.rfile.read(4) if head[1] & 0x80 else b'\0\0\0\0'
            data = bytes(b ^ mask[i % 4] for i, b in enumerate(self.rfile.read(length)))
            if opcode == 1:
                self.frame(1, b'echo: ' + data)
            elif opcode == 9:
                self.frame(10, data)
            elif opcode == 8:
                self.frame(8, data)
                break
        self.close_connection = True

    def frame(self, opcode, data):
        length = len(data)
        head = bytes([0x80 | opcode]) + (bytes([length]) if length < 126 else
                                        bytes([126]) + struct.pack('>H', length) if length < 65536 else
                                        bytes([127]) + struct.pack('>Q', length))
        self.wfile.write(head + data)
        self.wfile.flush()

    def log_message(self, format, *args):
        sys.stderr.write('server: ' + (format % args) + '\n')


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8766), Handler).serve_forever()
