#!/usr/bin/env python3
"""Starts the stand-ins of the servers the program talks to, on this machine:
HTTPS on 443 (the portal, the SDK's API and S3, told apart by the Host header), HTTP on 80
(the weather API). Makes a self-signed certificate for their names and a trust store for the
JVM in target/stubs (-Djavax.net.ssl.trustStore). Usage: python3 stubs/servers/run.py
"""
import os, ssl, subprocess, sys, threading
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import portal, weather  # noqa: E402

OUT = os.path.join(HERE, '..', '..', 'target', 'stubs')
TRUST_PASSWORD = 'stubs-trust'
NAMES = [line.split()[1] for line in open(os.path.join(HERE, 'hosts'))
         if line.strip() and not line.startswith('#')]
SITES = {'portal.example': portal, 'api.openweathermap.org': weather}


def certificate():
    os.makedirs(OUT, exist_ok=True)
    cert, key, trust = (os.path.join(OUT, n) for n in ('cert.pem', 'key.pem', 'trust.jks'))
    if not os.path.exists(trust):
        san = ','.join('DNS:' + n for n in NAMES)
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30',
                        '-subj', '/CN=stubs', '-addext', 'subjectAltName=' + san,
                        '-keyout', key, '-out', cert], check=True, capture_output=True)
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stubs', '-file', cert,
                        '-keystore', trust, '-storepass', TRUST_PASSWORD], check=True, capture_output=True)
    return cert, key


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_site(self):
        host = (self.headers.get('Host') or '').split(':')[0]
        site = SITES.get(host)
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        if site is None:
            status, ctype, reply = 404, 'text/plain', b'no such site'
        else:
            status, ctype, reply = site.handle(self.command, self.path, self.headers, body)
        if isinstance(reply, str):
            reply = reply.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_site

    def log_message(self, fmt, *args):
        sys.stderr.write('[stubs] %s %s\n' % (self.headers.get('Host'), fmt % args))


def serve(port, context=None):
    server = ThreadingHTTPServer(('', port), Handler)
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server


def main():
    cert, key = certificate()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    serve(443, context)
    serve(80)
    print('[stubs] serving', ', '.join(SITES), flush=True)
    threading.Event().wait()


if __name__ == '__main__':
    main()
