#!/usr/bin/env python3
# A stand-in for the app's backend and for the Twitter service, answering from a JSON data file
# ({"table": [rows], ..., "tweets": [...]}, every value a string) and keeping what is sent in memory.
# Usage: python3 stubs/backend.py PORT DATAFILE    e.g. python3 stubs/backend.py 8642 stubs/sample.json
#   POST /getApp (appid), POST /getEvent (eventid): {table: [rows of that appid / eventid]} (no tweets)
#   POST /synchConferencebag (json: array of personal rows)   GET /conferencebag: the stored rows
#   GET /upload/NAME: stubs/upload/NAME
#   GET [http://host]/.../search.json?q=from:@NAME: {"results": [NAME's tweets]} (also as an http proxy)
#   POST /1.1/statuses/update.json (status), /1.1/statuses/retweet/ID.json, /1.1/statuses/unretweet/ID.json,
#   /1.1/favorites/create.json (id), /1.1/favorites/destroy.json (id)   GET /1.1/state.json: what they did
import json
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

UPLOAD = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'upload')
data = {}
bag = {}  # conference-bag rows by id
twitter = {'posts': [], 'retweeted': [], 'favorited': []}
lock = threading.Lock()


def rows_of(col, value):
    return {table: [r for r in rows if r.get(col) == value] for table, rows in data.items() if table != 'tweets'}


def toggle(items, item, on):
    if on and item not in items:
        items.append(item)
    elif not on and item in items:
        items.remove(item)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, body, code=200, ctype='application/json'):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.send({'error': 'not found'}, 404)

    def do_GET(self):
        url = urlsplit(self.path)  # proxied requests come with an absolute URL
        path = url.path
        if path.startswith('/upload/'):
            file = os.path.join(UPLOAD, os.path.basename(path))
            if not os.path.isfile(file):
                return self.not_found()
            with open(file, 'rb') as f:
                return self.send(f.read(), ctype='image/png')
        if path.endswith('/search.json'):
            q = parse_qs(url.query).get('q', [''])[0]
            name = q[5:].lstrip('@').lower() if q.startswith('from:') else None
            return self.send({'results': [t for t in data.get('tweets', []) if t.get('from_user', '').lower() == name]})
        if path == '/conferencebag':
            with lock:
                return self.send(list(bag.values()))
        if path == '/1.1/state.json':
            with lock:
                return self.send(twitter)
        self.not_found()

    def do_POST(self):
        path = urlsplit(self.path).path
        length = int(self.headers.get('Content-Length') or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True).items()}
        if path == '/getApp':
            return self.send(rows_of('appid', form.get('appid')))
        if path == '/getEvent':
            return self.send(rows_of('eventid', form.get('eventid')))
        if path == '/synchConferencebag':
            try:
                rows = json.loads(form.get('json', ''))
            except ValueError:
                rows = None
            if not isinstance(rows, list) or not all(isinstance(r, dict) for r in rows):
                return self.send({'status': 'error'}, 400)
            with lock:
                for row in rows:
                    if row.get('deleted') == '1':
                        bag.pop(row.get('id'), None)
                    else:
                        bag[row.get('id')] = row
            return self.send({'status': 'ok'})
        with lock:
            if path == '/1.1/statuses/update.json':
                post = {'id_str': str(len(twitter['posts']) + 1), 'text': form.get('status', '')}
                twitter['posts'].append(post)
                return self.send(post)
            m = re.fullmatch(r'/1\.1/statuses/(un)?retweet/([^/]+)\.json', path)
            if m:
                toggle(twitter['retweeted'], m.group(2), not m.group(1))
                return self.send({'id_str': m.group(2), 'retweeted': not m.group(1)})
            m = re.fullmatch(r'/1\.1/favorites/(create|destroy)\.json', path)
            if m:
                toggle(twitter['favorited'], form.get('id'), m.group(1) == 'create')
                return self.send({'id_str': form.get('id'), 'favorited': m.group(1) == 'create'})
        self.not_found()


if __name__ == '__main__':
    if len(sys.argv) != 3:
        sys.exit('usage: python3 stubs/backend.py PORT DATAFILE')
    with open(sys.argv[2], encoding='utf-8') as f:
        data = json.load(f)
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    server.daemon_threads = True
    server.serve_forever()
