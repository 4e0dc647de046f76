#!/usr/bin/env python3
"""Stand-in for the offer server, an ad service not rebuilt here: answers GET /offers?country=XX
with the offers in offers/XX.json beside it, and [] for a country without a file. Argument: the port."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

OFFERS = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'offers')


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != '/offers':
            self.send_error(404)
            return
        country = parse_qs(url.query).get('country', [''])[0]
        path = os.path.join(OFFERS, os.path.basename(country) + '.json')
        offers = json.load(open(path)) if country and os.path.isfile(path) else []
        body = json.dumps(offers).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('offer server on port %d' % server.server_port, flush=True)
    server.serve_forever()
