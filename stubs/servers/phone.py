"""Stand-in for the other party's phone (a device, not rebuilt): a SIP client of one user of voip_data.json
(owner1). It logs in at the API stand-in (CMD_USERSESSION over HTTPS) and registers at the SIP stand-in with that
session as a client does. It answers an INVITE with 180, then 200 OK and an SDP answer (PCMU), sends a 440 Hz tone
as RTP to the address of the caller's SDP and counts the RTP it receives; a BYE ends the call. Other requests
(MESSAGE, NOTIFY...) are acknowledged. Its admin URL, https://phone.example/admin?action=..., shows what it did
(state: JSON of the call), calls a user (call&to=USERID or e-mail: an INVITE with an SDP offer) and hangs up
(hangup: BYE, or CANCEL while the call rings).
"""
import hashlib, http.client, json, math, os, re, secrets, socket, ssl, struct, threading, time, urllib.parse
import sip_server

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'voip_data.json')))
USER = next(u for u in DATA['users'] if u['email'] == 'owner1@sdnd.example')
AFFILIATE = next(a for a in DATA['affiliates'] if a['affiliateid'] == USER['affiliateid'])
CERT = os.path.join(HERE, '..', '..', 'target', 'stubs', 'cert.pem')
RING_SECONDS = 1.0
GIVE_UP_SECONDS = 40         # a call not up by then is ended (CANCEL, or BYE when its ACK never came)
RTP_TIMEOUT = 10             # a connected call that hears nothing that long is hung up, as phones do
REGISTER_SECONDS = 20        # it registers again this often: the SIP stand-in routes to a user's newest registration, and
                             # after owner1 logged in on the app, owner1's calls come back to the phone by then
LOCK = threading.RLock()
ME = {'userid': None, 'session': None, 'registered': False}
CALL = {'state': 'idle'}     # the last call: state idle|calling|ringing|connected|ended, and what happened in it
SIP = None
SERVER = None                # the SIP stand-in's address
PCMU_TONE = None             # one second of the tone, 50 frames of 20 ms


def ulaw(sample):
	sign = 0x80 if sample < 0 else 0
	sample = min(abs(sample), 32635) + 0x84
	exponent = (sample >> 7).bit_length() - 1
	return ~(sign | exponent << 4 | (sample >> (exponent + 3)) & 0x0F) & 0xFF


def api(command, **form):
	"""A request to the API stand-in, as the SDK's client sends it."""
	form.update(command=command, affiliateid=AFFILIATE['affiliateid'], appid=AFFILIATE['appid'], secret=AFFILIATE['secret'],
	            sessionkey=ME['session'] or '')
	connection = http.client.HTTPSConnection('localhost', 443, context=ssl.create_default_context(cafile=CERT))
	connection.request('POST', '/app-c2call/C2CallAPIRequest', urllib.parse.urlencode(form),
	                   {'Host': 'www.voip.example', 'Content-Type': 'application/x-www-form-urlencoded'})
	return connection.getresponse().read().decode('utf-8')


def field(text, tag):
	m = re.search(r'<%s>([^<]*)</%s>' % (tag, tag), text)
	return m.group(1) if m else None


def local_address(host):
	"""This machine's address on the way to host."""
	s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
	s.connect((host, 9))
	address = s.getsockname()[0]
	s.close()
	return address


def my_uri():
	return '<sip:%s@%s>' % (ME['userid'], sip_server.HOST)


def contact():
	return '<sip:%s@%s:%d>' % (ME['userid'], SIP.getsockname()[0], SIP.getsockname()[1])


def via():
	return 'SIP/2.0/UDP %s:%d;branch=z9hG4bK%s;rport' % (SIP.getsockname()[0], SIP.getsockname()[1], secrets.token_hex(8))


def send(data):
	SIP.sendto(data, SERVER)


def respond(headers, code, reason, extra=(), body=b''):
	"""A response to a request that came through the SIP stand-in (sent back the way it came)."""
	out = [(n, v) for n, v in headers if n.lower() in ('via', 'from', 'call-id', 'cseq')]
	to = sip_server.get(headers, 'To')
	if sip_server.tag_of(to) is None and code > 100:
		to += ';tag=' + (CALL.get('tag') if CALL.get('callid') == sip_server.get(headers, 'Call-ID') else secrets.token_hex(4))
	out.insert(2, ('To', to))
	if body:
		extra = list(extra) + [('Content-Type', 'application/sdp')]
	send(sip_server.build('SIP/2.0 %d %s' % (code, reason), out + list(extra), body))


def sdp(port):
	address = CALL['rtp'].getsockname()[0]
	return ('v=0\r\no=phone %d 1 IN IP4 %s\r\ns=phone\r\nc=IN IP4 %s\r\nt=0 0\r\nm=audio %d RTP/AVP 0\r\n'
	        'a=rtpmap:0 PCMU/8000\r\na=ptime:20\r\na=sendrecv\r\n' % (int(time.time()), address, address, port)).encode('ascii')


def media_of(body):
	"""(address, port, payload types) of an SDP's audio."""
	text = body.decode('utf-8', 'replace')
	address = re.findall(r'^c=IN IP4 (\S+)', text, re.M)
	m = re.search(r'^m=audio (\d+) \S+ ([\d ]+)', text, re.M)
	if not address or not m:
		return None
	return address[-1], int(m.group(1)), m.group(2).split()


def new_call(peer, callid, rtp_host):
	rtp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
	rtp.bind((local_address(rtp_host), 0))
	CALL.clear()
	CALL.update(state='ringing', peer=peer, callid=callid, tag=secrets.token_hex(4), rtp=rtp, remote=None, rtp_received=0,
	            rtp_sent=0, ended_by=None, code=None, started=None, duration=None, cseq=1)
	threading.Timer(GIVE_UP_SECONDS, give_up, args=(callid,)).start()


def give_up(callid):
	if CALL.get('callid') == callid and CALL['state'] in ('calling', 'ringing', 'answered'):
		hang_up()


def connect(remote):
	"""The call is up: the tone goes out to remote, the packets that come in are counted."""
	CALL.update(state='connected', remote=remote, started=time.time())
	threading.Thread(target=rtp_out, args=(CALL['rtp'], CALL['callid']), daemon=True).start()
	threading.Thread(target=rtp_in, args=(CALL['rtp'], CALL['callid']), daemon=True).start()


def end(by, code=None):
	if CALL.get('state') in ('idle', 'ended'):
		return
	if CALL.get('started'):
		CALL['duration'] = round(time.time() - CALL['started'], 1)
	CALL.update(state='ended', ended_by=by, code=code or CALL.get('code'))
	CALL['rtp'].close()


def rtp_out(sock, callid):
	ssrc, seq, frame, next_at = secrets.randbits(32), secrets.randbits(16), 0, time.time()
	while CALL.get('callid') == callid and CALL['state'] == 'connected':
		packet = struct.pack('>BBHII', 0x80, 0, seq & 0xFFFF, frame * 160 & 0xFFFFFFFF, ssrc) + PCMU_TONE[frame % 50 * 160:][:160]
		try:
			sock.sendto(packet, CALL['remote'])
		except OSError:
			return
		CALL['rtp_sent'] += 1
		seq, frame, next_at = seq + 1, frame + 1, next_at + 0.02
		time.sleep(max(0, next_at - time.time()))


def rtp_in(sock, callid):
	sock.settimeout(0.5)
	heard = time.time()
	while CALL.get('callid') == callid and CALL['state'] == 'connected':
		try:
			data = sock.recv(2048)
		except socket.timeout:
			if time.time() - heard > RTP_TIMEOUT:
				hang_up()
			continue
		except OSError:
			return
		if len(data) >= 12 and data[0] >> 6 == 2:
			CALL['rtp_received'] += 1
			heard = time.time()


def on_invite(start, headers, body):
	media = media_of(body)
	if CALL.get('callid') == sip_server.get(headers, 'Call-ID'):
		return None                               # a retransmission: the 180 is on its way
	if CALL.get('state') in ('calling', 'ringing', 'answered', 'connected'):
		return respond(headers, 486, 'Busy Here')
	if media is None or '0' not in media[2]:
		return respond(headers, 488, 'Not Acceptable Here')
	new_call(sip_server.user_of(sip_server.get(headers, 'From')), sip_server.get(headers, 'Call-ID'), media[0])
	CALL.update(direction='in', invite=headers, remote=media[:2], dialog_to=sip_server.get(headers, 'From'),
	            target=re.sub(r'.*<([^>]+)>.*', r'\1', sip_server.get(headers, 'Contact') or ''))
	respond(headers, 180, 'Ringing', [('Contact', contact())])
	threading.Timer(RING_SECONDS, answer, args=(CALL['callid'],)).start()


def answer(callid):
	with LOCK:
		if CALL.get('callid') == callid and CALL['state'] == 'ringing':
			CALL['state'] = 'answered'
			respond(CALL['invite'], 200, 'OK', [('Contact', contact())], sdp(CALL['rtp'].getsockname()[1]))


def on_request(start, headers, body):
	method, callid = start.split(' ')[0], sip_server.get(headers, 'Call-ID')
	mine = CALL.get('callid') == callid
	if method == 'INVITE':
		return on_invite(start, headers, body)
	if method == 'ACK':
		if mine and CALL['state'] == 'answered':
			connect(tuple(CALL['remote']))
		return None
	respond(headers, 200, 'OK')
	if method == 'BYE' and mine:
		end('remote')
	elif method == 'CANCEL' and mine and CALL['state'] == 'ringing':
		respond(CALL['invite'], 487, 'Request Terminated')
		end('remote', 487)


def in_dialog(method, cseq=None, top=None, to=None):
	"""A request of the phone in the call's dialog (or the CANCEL or non-2xx ACK of its INVITE: top is the INVITE's Via),
	through the SIP stand-in."""
	if cseq is None:
		CALL['cseq'] += 1
	headers = [('Via', top or via()), ('Max-Forwards', '70'), ('From', my_uri() + ';tag=' + CALL['tag']), ('To', to or CALL['dialog_to']),
	           ('Call-ID', CALL['callid']), ('CSeq', '%d %s' % (cseq or CALL['cseq'], method))]
	send(sip_server.build('%s %s SIP/2.0' % (method, CALL['target']), headers))


def on_response(start, headers, body):
	code, cseq = int(start.split(' ')[1]), sip_server.get(headers, 'CSeq') or ''
	if cseq.endswith('REGISTER'):
		return on_register_response(code, headers)
	if sip_server.get(headers, 'Call-ID') != CALL.get('callid') or not cseq.endswith('INVITE') or CALL.get('direction') != 'out':
		return None
	if code < 200:
		CALL['state'] = 'ringing' if CALL['state'] == 'calling' else CALL['state']
		return None
	CALL['dialog_to'] = sip_server.get(headers, 'To')
	if code < 300:
		CALL['target'] = re.sub(r'.*<([^>]+)>.*', r'\1', sip_server.get(headers, 'Contact') or '') or CALL['target']
	in_dialog('ACK', int(cseq.split()[0]), None if code < 300 else CALL['via'])
	media = media_of(body)
	if code < 300 and CALL['state'] in ('calling', 'ringing') and media:
		CALL['code'] = code
		connect(media[:2])
	elif code >= 300:
		end('remote', code)


def call(to):
	"""Calls a user (id or e-mail) through the SIP stand-in."""
	if '@' in to:
		to = field(api('CMD_GETUSERINFO', email=to), 'Userid') or to
	with LOCK:
		if CALL.get('state') in ('calling', 'ringing', 'answered', 'connected'):
			return False
		new_call(to, secrets.token_hex(12), SERVER[0])
		target = 'sip:%s@%s' % (to, sip_server.HOST)
		CALL.update(state='calling', direction='out', target=target, invite_to='<%s>' % target, via=via())
		headers = [('Via', CALL['via']), ('Max-Forwards', '70'), ('From', my_uri() + ';tag=' + CALL['tag']),
		           ('To', CALL['invite_to']), ('Call-ID', CALL['callid']), ('CSeq', '1 INVITE'), ('Contact', contact()),
		           ('Content-Type', 'application/sdp')]
		send(sip_server.build('INVITE %s SIP/2.0' % target, headers, sdp(CALL['rtp'].getsockname()[1])))
	return True


def hang_up():
	with LOCK:
		state = CALL.get('state')
		if state == 'connected' or state == 'answered' and CALL['direction'] == 'in':
			in_dialog('BYE')
		elif state in ('calling', 'ringing') and CALL['direction'] == 'out':
			in_dialog('CANCEL', 1, CALL['via'], CALL['invite_to'])
		elif state == 'ringing':
			respond(CALL['invite'], 486, 'Busy Here')
		else:
			return False
		end('phone')
	return True


def register(expires=3 * REGISTER_SECONDS, auth=None):
	headers = [('Via', via()), ('Max-Forwards', '70'), ('From', my_uri() + ';tag=' + ME['tag']), ('To', my_uri()),
	           ('Call-ID', ME['regid']), ('CSeq', '%d REGISTER' % ME['cseq']), ('Contact', contact()), ('Expires', str(expires))]
	ME['cseq'] += 1
	send(sip_server.build('REGISTER sip:%s SIP/2.0' % sip_server.HOST, headers + ([('Authorization', auth)] if auth else [])))


def on_register_response(code, headers):
	if code == 401 and not ME.get('tried'):
		p = dict(re.findall(r'(\w+)="?([^",]*)"?', sip_server.get(headers, 'WWW-Authenticate') or ''))
		uri, cnonce = 'sip:' + sip_server.HOST, secrets.token_hex(4)
		md5 = lambda s: hashlib.md5(s.encode()).hexdigest()
		ha1, ha2 = md5('%s:%s:%s' % (ME['userid'], p['realm'], ME['session'])), md5('REGISTER:' + uri)
		response = md5('%s:%s:00000001:%s:auth:%s' % (ha1, p['nonce'], cnonce, ha2))
		ME['tried'] = True
		register(auth='Digest username="%s", realm="%s", nonce="%s", uri="%s", response="%s", algorithm=MD5, qop=auth, '
		              'nc=00000001, cnonce="%s"' % (ME['userid'], p['realm'], p['nonce'], uri, response, cnonce))
	else:
		ME.update(registered=code == 200, tried=False)


def sip_loop():
	while True:
		data, addr = SIP.recvfrom(65535)
		if not data.strip():
			continue
		try:
			start, headers, body = sip_server.parse(data)
			with LOCK:
				(on_response if start.startswith('SIP/2.0') else on_request)(start, headers, body)
		except Exception as exc:                  # one bad packet must not stop the phone
			print('[phone] dropped packet: %r' % (exc,), flush=True)


def log_in():
	"""Logs in at the API and keeps the registration at the SIP stand-in fresh."""
	while True:
		if ME['session'] is None:
			try:
				reply = api('CMD_USERSESSION', email=USER['email'],
				            authkey=hashlib.md5(('%s:%s:%s' % (USER['email'], USER['password'], AFFILIATE['secret'])).lower().encode()).hexdigest())
				ME['session'] = field(reply, 'SessionId')
				ME['userid'] = ME['session'] and field(api('CMD_GETUSER'), 'Userid')
			except OSError:
				ME['session'] = None
			if ME['userid'] is None:
				ME['session'] = None
				time.sleep(0.2)
				continue
		with LOCK:
			register()
		time.sleep(REGISTER_SECONDS)


def handle(method, path, headers, body):
	url = urllib.parse.urlsplit(path)
	query = dict(urllib.parse.parse_qsl(url.query))
	if url.path != '/admin':
		return 404, 'text/plain', 'not found'
	action = query.get('action', 'state')
	if action == 'call' and not call(query.get('to', '')):
		return 409, 'text/plain', 'the phone is in a call'
	if action == 'hangup' and not hang_up():
		return 409, 'text/plain', 'no call to end'
	if action not in ('state', 'call', 'hangup'):
		return 400, 'text/plain', 'actions: state, call&to=USER, hangup'
	with LOCK:
		state = {k: v for k, v in CALL.items() if k in ('state', 'direction', 'peer', 'callid', 'rtp_received', 'rtp_sent',
		                                                'ended_by', 'code', 'duration')}
		state.update(user=USER['email'], userid=ME['userid'], registered=ME['registered'])
	return 200, 'application/json', json.dumps(state)


def start():
	global SIP, SERVER, PCMU_TONE
	PCMU_TONE = bytes(ulaw(int(8000 * math.sin(2 * math.pi * 440 * n / 8000))) for n in range(8000))
	SERVER = (socket.gethostbyname('localhost'), sip_server.PORT)
	SIP = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
	SIP.bind((local_address(SERVER[0]), 0))
	ME.update(tag=secrets.token_hex(4), regid=secrets.token_hex(12), cseq=1)
	threading.Thread(target=sip_loop, daemon=True).start()
	threading.Thread(target=log_in, daemon=True).start()
