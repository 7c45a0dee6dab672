#!/usr/bin/env python3
"""The start's record server, a stand-in for the server the app uploads its records to, on
127.0.0.1: python3 stubs/record_server.py [port] (default 8767).

Takes the app's record uploads (RecordInfoUploader): a multipart POST whose file part zipFile is
the zip of one earlier session's record folder. Prints what it got: the part, then each record
file in the zip with its records (recordName, url, time, data), and answers 200 {"success":true}.
"""
import io
import json
import sys
import zipfile
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def show(record):
    text = '%s %s' % (record.get('recordName'), record.get('time'))
    if 'dataType' in record:
        text += ' dataType=%s' % record['dataType']
    if record.get('url'):
        text += ' url=' + record['url']
    data = json.dumps(record.get('data'), ensure_ascii=False)
    return text + ' data=' + (data if len(data) <= 160 else data[:160] + '...')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        kind = self.headers.get('Content-Type', '')
        message = BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + kind.encode() + b'\r\n\r\n' + body)
        lines = ['POST %s (Application-ID: %s)' % (self.path, self.headers.get('Application-ID'))]
        for part in message.iter_parts() if message.is_multipart() else []:
            data = part.get_payload(decode=True)
            lines.append('  part %s, file %s, %d bytes' % (
                part.get_param('name', header='content-disposition'), part.get_filename(), len(data)))
            if part.get_filename():
                with zipfile.ZipFile(io.BytesIO(data)) as zipped:
                    for entry in sorted(zipped.namelist()):
                        text = zipped.read(entry).decode('utf-8', 'replace')
                        try:
                            records = json.loads(text)
                        except ValueError:
                            lines.append('    %s: not JSON: %s' % (entry, text[:80]))
                            continue
                        lines.append('    %s: %d record(s)' % (entry, len(records)))
                        lines.extend('      ' + show(record) for record in records)
        print('\n'.join('record server: ' + line for line in lines), flush=True)
        answer = b'{"success":true}'
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8767
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
