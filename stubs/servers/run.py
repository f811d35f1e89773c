#!/usr/bin/env python3
"""Starts the stand-ins of the servers the program talks to, on this machine:
HTTPS on 443 (the portal, the SDK's API, S3 and the maps web services, told apart by the Host header), HTTP on 80
(the weather API, the ad network), the SIP registrar/proxy on UDP 5060 and its portmapper on UDP 19269. Makes a
self-signed certificate for their names and a trust store for the JVM in target/stubs
(-Djavax.net.ssl.trustStore). Usage: python3 stubs/servers/run.py
"""
import os, ssl, subprocess, sys, threading
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
sys.dont_write_bytecode = True
import portal, weather, voip_api, s3, sip_server, aarki, maps  # noqa: E402
import phone  # noqa: E402  the other party's phone, at its admin site

OUT = os.path.join(HERE, '..', '..', 'target', 'stubs')
TRUST_PASSWORD = 'stubs-trust'
NAMES = [line.split()[1] for line in open(os.path.join(HERE, 'hosts'))
         if line.strip() and not line.startswith('#')]
SITES = {'portal.example': portal, 'api.openweathermap.org': weather, 'www.voip.example': voip_api,
         'test.voip.example': voip_api, 'ar.aarki.net': aarki, 'postback.aarki.net': aarki,
         'maps.googleapis.com': maps}
SITES.update({n: s3 for n in NAMES if n == 's3.amazonaws.com' or n.endswith(s3.SUFFIX)})
SITES['phone.example'] = phone


def certificate():
    os.makedirs(OUT, exist_ok=True)
    cert, key, trust = (os.path.join(OUT, n) for n in ('cert.pem', 'key.pem', 'trust.jks'))
    if not os.path.exists(trust) or os.path.getmtime(trust) < os.path.getmtime(os.path.join(HERE, 'hosts')):
        for f in (cert, key, trust):
            if os.path.exists(f):
                os.remove(f)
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
            status, ctype, reply, *extra = site.handle(self.command, self.path, self.headers, body)
        if isinstance(reply, str):
            reply = reply.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(reply)))
        for name, value in (extra[0] if site is not None and extra else {}).items():
            self.send_header(name, value)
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
    sip_server.start()
    phone.start()
    print('[stubs] serving', ', '.join(SITES), flush=True)
    threading.Event().wait()


if __name__ == '__main__':
    main()
