"""Checks the running VoIP stand-ins (run.py) the way the SDK's client talks to them: the API logs in a
registered account and refuses a wrong password; the SIP registrar refuses a REGISTER without
credentials and relays a MESSAGE between two registered users; S3 keeps an uploaded object.
Usage: python3 stubs/servers/test_voip.py   (STUBS_HTTPS_PORT overrides 443)
"""
import hashlib, http.client, os, re, secrets, socket, ssl, subprocess, base64, unittest, urllib.parse

PORT = int(os.environ.get('STUBS_HTTPS_PORT', '443'))
CERT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'target', 'stubs', 'cert.pem')
AFF = ('sdnd-kiosk', 'com.mobile.android.sdnd', 'sdnd-kiosk-secret')


def https(host, method, path, body=b'', headers=None):
	ctx = ssl.create_default_context(cafile=CERT)
	conn = http.client.HTTPSConnection(host, PORT, context=ctx)
	conn.sock = ctx.wrap_socket(socket.create_connection(('localhost', PORT)), server_hostname=host)
	conn.request(method, path, body, dict(headers or {}, Host=host))
	r = conn.getresponse()
	return r.status, r.read(), r


def api(cmd, fields=(), session=''):
	q = urllib.parse.quote_plus
	pairs = [('command', cmd), ('sessionkey', q(session)), ('versionCode', '1')] + list(fields)
	pairs += [('affiliateid', q(AFF[0])), ('appid', q(AFF[1])), ('secret', q(AFF[2]))]
	status, body, _ = https('www.voip.example', 'POST', '/app-c2call/C2CallAPIRequest;jsessionid=' + session,
	                        '&'.join('%s=%s' % (n, q(v)) for n, v in pairs),
	                        {'Content-Type': 'application/x-www-form-urlencoded; charset=utf-8'})
	return status, body.decode('utf-8')


def login(email, password):
	key = hashlib.md5(('%s:%s:%s' % (email, password, AFF[2])).lower().encode()).hexdigest()
	return api('CMD_USERSESSION', [('email', email), ('authkey', key), ('clientType', 'Android'), ('xversion', '2')])[1]


def session_of(email, password):
	reply = login(email, password)
	session = re.search('<SessionId>(.*?)</SessionId>', reply).group(1)
	return session, re.search('<Userid>(.*?)</Userid>', api('CMD_GETUSER', session=session)[1]).group(1), reply


class UA:
	def __init__(self, user, password):
		self.user, self.password, self.tag = user, password, secrets.token_hex(4)
		self.sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
		self.sock.bind(('localhost', 0))
		self.sock.settimeout(3)

	def send(self, method, user, extra=(), body=b'', callid=None):
		port = self.sock.getsockname()[1]
		heads = ['Via: SIP/2.0/UDP localhost:%d;branch=z9hG4bK%s;rport' % (port, secrets.token_hex(6)),
		         'From: <sip:%s@sip.voip.example>;tag=%s' % (self.user, self.tag), 'To: <sip:%s@sip.voip.example>' % user,
		         'Call-ID: %s' % (callid or secrets.token_hex(8)), 'CSeq: 1 %s' % method, 'Max-Forwards: 70',
		         'Contact: <sip:%s@localhost:%d>' % (self.user, port)] + list(extra) + ['Content-Length: %d' % len(body)]
		self.sock.sendto(('%s sip:%s@sip.voip.example:5060 SIP/2.0\r\n%s\r\n\r\n' % (method, user, '\r\n'.join(heads))).encode() + body,
		                 ('localhost', 5060))
		return self.sock.recv(65535).decode('utf-8')

	def register(self):
		challenge = self.send('REGISTER', self.user, ['Expires: 300'], callid='reg-' + self.tag)
		nonce = re.search('nonce="([^"]+)"', challenge).group(1)
		md5 = lambda s: hashlib.md5(s.encode()).hexdigest()
		uri = 'sip:%s@sip.voip.example:5060' % self.user
		response = md5('%s:%s:00000001:c1:auth:%s' % (md5('%s:voip.example:%s' % (self.user, self.password)), nonce, md5('REGISTER:' + uri)))
		return self.send('REGISTER', self.user, ['Expires: 300', 'X-OnlineStatus: 1', 'Authorization: Digest username="%s",realm='
		                 '"voip.example",nonce="%s",uri="%s",response="%s",algorithm=MD5,cnonce="c1",nc=00000001,qop=auth'
		                 % (self.user, nonce, uri, response)], callid='reg-' + self.tag)


class VoipTest(unittest.TestCase):
	def test_login(self):
		reply = login('kiosk1@sdnd.example', 'kiosk1-pass')
		self.assertIn('<StatusCode>0</StatusCode>', reply)
		self.assertIn('<Proxy>sip.voip.example:5060</Proxy>', reply)
		self.assertIn('<StatusCode>-1</StatusCode>', login('kiosk1@sdnd.example', 'wrong'))

	def test_sip_message(self):
		sa, a, _ = session_of('owner1@sdnd.example', 'owner1-pass')
		sb, b, _ = session_of('kiosk1@sdnd.example', 'kiosk1-pass')
		alice, bob = UA(a, sa), UA(b, sb)
		self.assertTrue(alice.send('REGISTER', a, ['Expires: 300']).startswith('SIP/2.0 401'))
		self.assertTrue(alice.register().startswith('SIP/2.0 200'))
		self.assertTrue(bob.register().startswith('SIP/2.0 200'))
		alice.sock.settimeout(0.2)
		try:
			alice.send('MESSAGE', b, ['Content-Type: text/plain'], 'hello kiosk'.encode())
		except socket.timeout:
			pass
		relayed = bob.sock.recv(65535).decode('utf-8')
		self.assertTrue(relayed.startswith('MESSAGE sip:%s@' % b))
		self.assertTrue(relayed.endswith('hello kiosk'))

	def test_s3(self):
		session, _, reply = session_of('owner1@sdnd.example', 'owner1-pass')
		token = re.search('AWSToken</name><value>(.*?)</value>', reply).group(1)
		key = hashlib.md5(('%s:AUTH_SALT_PLACEHOLDER' % session).lower().encode()).hexdigest()
		creds = subprocess.run(['openssl', 'enc', '-d', '-aes-128-cbc', '-K', key, '-iv', secrets.token_hex(16)],
		                       input=base64.b64decode(token), capture_output=True).stdout[16:]
		access = re.search(b'"accessKey": "(\\w+)"', creds).group(1).decode()
		host = 'com.belmevia.friendcaller.message.images.s3.amazonaws.com'
		status, _, r = https(host, 'PUT', '/t/pic.jpg', b'jpeg-bytes', {'Authorization': 'AWS %s:x' % access})
		self.assertEqual((status, r.getheader('ETag')), (200, '"%s"' % hashlib.md5(b'jpeg-bytes').hexdigest()))
		self.assertEqual(https(host, 'GET', '/t/pic.jpg')[:2], (200, b'jpeg-bytes'))


if __name__ == '__main__':
	unittest.main()
