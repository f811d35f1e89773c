"""Stand-in for the VoIP service's SIP registrar and proxy (UDP 5060, name sip.voip.example) and its NAT
portmapper (UDP 19269). REGISTER is digest-checked (MD5, qop=auth; user = the API's user id, password = one
of its session ids) and answered with the friends' presence ("id" lines, then "os:<digit per friend>");
SUBSCRIBE opens the dialog in which presence and events (read reports, typing, custom) come as NOTIFY.
MESSAGE goes to the registered callee (fanned out to a group's members), and into the histories; when the
callee is offline it is kept there and pushed to its device tokens. INVITE/ACK/BYE/CANCEL are relayed
statelessly between registered users (480 when the callee is offline), with call history.
"""
import hashlib, re, secrets, socket, struct, threading, time
import voip_api as api

HOST, PORT, REALM = 'sip.voip.example', 5060, 'voip.example'
MY_VIA = 'SIP/2.0/UDP %s:%d' % (HOST, PORT)
REG = {}         # userid -> {'addr': (ip, port), 'expires': t}
SUBS = {}        # userid -> {'addr', 'callid', 'from', 'to', 'tag', 'cseq'}
NONCES = set()
CALLS = {}       # Call-ID -> {'caller', 'callee', 'start', 'answered'}
STORED = set()   # (Call-ID, CSeq) of each MESSAGE stored: a retransmission is relayed or answered again, not stored again
SOCK = None


def parse(data):
	head, _, body = data.partition(b'\r\n\r\n')
	lines = head.decode('utf-8', 'replace').split('\r\n')
	headers = []
	for line in lines[1:]:
		if line[:1] in (' ', '\t') and headers:
			headers[-1][1] += ' ' + line.strip()
		elif ':' in line:
			name, value = line.split(':', 1)
			headers.append([name.strip(), value.strip()])
	vias = []                                     # a stack may send its Via list on one line, comma-separated
	for name, value in headers:
		vias += [['Via', v.strip()] for v in value.split(',')] if name.lower() in ('via', 'v') else [[name, value]]
	return lines[0], vias, body


def get(headers, name):
	return next((v for n, v in headers if n.lower() == name.lower()), None)


def user_of(value):
	m = re.search(r'sips?:([^@;>]+)@', value or '')
	return m.group(1) if m else None


def tag_of(value):
	m = re.search(r';\s*tag=([^;>\s]+)', value or '')
	return m.group(1) if m else None


def build(start, headers, body=b''):
	hs = [(n, v) for n, v in headers if n.lower() != 'content-length'] + [('Content-Length', str(len(body)))]
	return (start + '\r\n' + ''.join('%s: %s\r\n' % h for h in hs) + '\r\n').encode('utf-8') + body


def send(data, addr):
	SOCK.sendto(data, addr)


def reply(req_headers, addr, code, reason, extra=(), body=b'', to_tag=None):
	headers = []
	for n, v in req_headers:
		if n.lower() in ('via', 'from', 'call-id', 'cseq'):
			if n.lower() == 'via' and not headers:
				v = re.sub(r';rport(?=;|$)', ';rport=%d' % addr[1], v) + ';received=%s' % addr[0]
			headers.append((n, v))
		elif n.lower() == 'to':
			if tag_of(v) is None:
				v += ';tag=%s' % (to_tag or hashlib.md5(get(req_headers, 'Call-ID').encode()).hexdigest()[:10])
			headers.append((n, v))
	send(build('SIP/2.0 %d %s' % (code, reason), headers + list(extra), body), addr)


def via_target(via):
	"""Where a response goes for this Via: its received/rport, else its sent-by."""
	m = re.match(r'SIP/2\.0/UDP\s+([^;:\s]+)(?::(\d+))?', via, re.I)
	host, port = m.group(1), int(m.group(2) or 5060)
	rec, rport = re.search(r';received=([^;\s]+)', via), re.search(r';rport=(\d+)', via)
	return ((rec.group(1) if rec else host), int(rport.group(1)) if rport else port)


def online(uid):
	r = REG.get(uid)
	return r if r and r['expires'] > time.time() else None


def presence_body(uid):
	friends = [f for f in api.USERS.get(uid, {}).get('friends', {}) if f in api.USERS]
	return ''.join(f + '\n' for f in friends) + 'os:' + ''.join(str(api.ONLINE.get(f, 0) if online(f) else 0)[:1] for f in friends)


def notify(uid, event, extra=(), body=b''):
	"""A NOTIFY in the user's SUBSCRIBE dialog (what the client's stack accepts)."""
	s = SUBS.get(uid)
	if s is None or not online(uid):
		return False
	s['cseq'] += 1
	headers = [('Via', MY_VIA + ';branch=z9hG4bKsrv%s;rport' % secrets.token_hex(8)), ('Max-Forwards', '70'),
	           ('From', s['to'] if tag_of(s['to']) else s['to'] + ';tag=' + s['tag']), ('To', s['from']),
	           ('Call-ID', s['callid']), ('CSeq', '%d NOTIFY' % s['cseq']), ('Contact', '<sip:%s:%d>' % (HOST, PORT)),
	           ('Event', event), ('Subscription-State', 'active')] + list(extra)
	if body:
		headers.append(('Content-Type', 'text/plain'))
	send(build('NOTIFY sip:%s@%s:%d SIP/2.0' % (uid, s['addr'][0], s['addr'][1]), headers, body), s['addr'])
	return True


def notify_presence(uid):
	for f in api.USERS.get(uid, {}).get('friends', {}):
		if f in api.USERS:
			notify(f, 'C2PRESENCE', body=presence_body(f).encode('utf-8'))


def check_digest(headers, method):
	auth = get(headers, 'Authorization') or ''
	p = dict(re.findall(r'(\w+)="?([^",]*)"?', auth))
	uid = p.get('username')
	if not auth.startswith('Digest') or p.get('realm') != REALM or p.get('nonce') not in NONCES or uid not in api.USERS:
		return None
	ha2 = hashlib.md5(('%s:%s' % (method, p.get('uri', ''))).encode()).hexdigest()
	for session, owner in list(api.SESSIONS.items()):
		if owner != uid:
			continue
		ha1 = hashlib.md5(('%s:%s:%s' % (uid, p.get('realm', ''), session)).encode()).hexdigest()
		if p.get('qop'):
			want = hashlib.md5(('%s:%s:%08x:%s:%s:%s' % (ha1, p['nonce'], int(p.get('nc') or '0', 16), p.get('cnonce', ''), p['qop'], ha2)).encode()).hexdigest()
		else:
			want = hashlib.md5(('%s:%s:%s' % (ha1, p['nonce'], ha2)).encode()).hexdigest()
		if want == p.get('response'):
			return uid
	return None


def affiliate(uid):
	aff = api.AFFILIATES[api.USERS[uid]['affiliateid']]
	return '%s#%s' % (aff['affiliateid'], aff['appid'])


def on_register(headers, addr):
	uid = check_digest(headers, 'REGISTER')
	if uid is not None and get(headers, 'X-Affiliate') not in (None, affiliate(uid)):
		return reply(headers, addr, 403, 'Forbidden')
	if uid is None or uid != user_of(get(headers, 'To')):
		nonce = secrets.token_hex(12)
		NONCES.add(nonce)
		return reply(headers, addr, 401, 'Unauthorized', [('WWW-Authenticate', 'Digest realm="%s", nonce="%s", algorithm=MD5, qop="auth"' % (REALM, nonce))])
	expires = int(get(headers, 'Expires') or (re.findall(r'expires=(\d+)', get(headers, 'Contact') or '') or ['3600'])[0])
	if expires:
		REG[uid] = {'addr': addr, 'expires': time.time() + expires}
		api.ONLINE[uid] = int(get(headers, 'X-OnlineStatus') or 1)
	else:
		REG.pop(uid, None)
		api.ONLINE.pop(uid, None)
	reply(headers, addr, 200, 'OK', [('Contact', get(headers, 'Contact') or ''), ('Expires', str(expires)),
	                                  ('Content-Type', 'text/plain')], presence_body(uid).encode('utf-8'))
	notify_presence(uid)


def sender(headers, addr):
	"""The registered user a request comes from, or None."""
	uid = user_of(get(headers, 'From'))
	r = online(uid)
	return uid if r and r['addr'] == addr else None


def on_subscribe(headers, addr):
	uid = sender(headers, addr)
	if uid is None:
		return reply(headers, addr, 403, 'Forbidden')
	callid = get(headers, 'Call-ID')
	tag = tag_of(get(headers, 'To')) or hashlib.md5(callid.encode()).hexdigest()[:10]
	expires = int(get(headers, 'Expires') or 330)
	if expires:
		old = SUBS.get(uid)
		SUBS[uid] = {'addr': addr, 'callid': callid, 'from': get(headers, 'From'), 'to': get(headers, 'To'), 'tag': tag,
		             'cseq': old['cseq'] if old and old['callid'] == callid else 0}
	else:
		SUBS.pop(uid, None)
	reply(headers, addr, 200, 'OK', [('Expires', str(expires)), ('Contact', '<sip:%s:%d>' % (HOST, PORT))], to_tag=tag)
	if expires:
		notify(uid, 'C2PRESENCE', body=presence_body(uid).encode('utf-8'))


def forward(start, headers, body, target, via_addr):
	"""Relays a request to target's registered address with this proxy's Via on top (branch derived from
	the incoming one, so a CANCEL or non-2xx ACK meets the INVITE's transaction downstream)."""
	method, uri, version = start.split(' ', 2)
	branch = re.search(r'branch=([^;\s]+)', get(headers, 'Via') or '')
	mine = MY_VIA + ';branch=z9hG4bKpx%s;rport' % hashlib.md5((branch.group(1) if branch else start).encode()).hexdigest()[:16]
	out, first = [('Via', mine)], True
	for n, v in headers:
		if n.lower() == 'via' and first:
			v, first = re.sub(r';rport(?=;|$)', ';rport=%d' % via_addr[1], v) + ';received=%s' % via_addr[0], False
		if n.lower() == 'max-forwards':
			v = str(int(v) - 1)
		out.append((n, v))
	addr = REG[target]['addr']
	send(build('%s sip:%s@%s:%d %s' % (method, target, addr[0], addr[1], version), out, body), addr)


def resolve(uid):
	"""The callee of a request to uid: a set call forward to another user wins."""
	u = api.USERS.get(uid)
	if u and u['callforward']:
		other = api.find_user(u['callforward'])
		if other is not None:
			return other['userid']
	return uid


def on_message(start, headers, body, addr):
	uid = sender(headers, addr)
	if uid is None:
		return reply(headers, addr, 403, 'Forbidden')
	target, callid = user_of(start.split(' ')[1]), get(headers, 'Call-ID')
	event = get(headers, 'Event')
	if (callid, get(headers, 'CSeq')) in STORED:
		return forward(start, headers, body, target, addr) if online(target) else reply(headers, addr, 200, 'OK')
	if target in api.GROUPS:
		return group_message(uid, target, headers, body, addr)
	if target not in api.USERS:
		return reply(headers, addr, 404, 'Not Found')
	if event:
		extra = [(n, v) for n, v in headers if n.lower().startswith('x-')]
		notify(target, event, extra, body)
		return reply(headers, addr, 200, 'OK')
	text = body.decode('utf-8', 'replace')
	with api.LOCK:
		STORED.add((callid, get(headers, 'CSeq')))
		api.add_history(api.USERS[uid], 'MessageOut', target, callid, text, status=2)
		api.add_history(api.USERS[target], 'MessageIn', uid, callid, text)
	if online(target):
		return forward(start, headers, body, target, addr)
	push(target, uid, callid, text)
	reply(headers, addr, 200, 'OK')


def group_message(uid, gid, headers, body, addr):
	callid, text = get(headers, 'Call-ID'), body.decode('utf-8', 'replace')
	group = api.GROUPS[gid]
	if uid not in group['members']:
		return reply(headers, addr, 403, 'Forbidden')
	with api.LOCK:
		STORED.add((callid, get(headers, 'CSeq')))
		api.add_history(api.USERS[uid], 'MessageOut', gid, callid, text, status=2)
	for m in group['members'] - {uid}:
		if m not in api.USERS:
			continue
		with api.LOCK:
			api.add_history(api.USERS[m], 'MessageIn', gid, callid, text, sender=uid)
		r = online(m)
		if r is None:
			push(m, uid, callid, text)
			continue
		out = [('Via', MY_VIA + ';branch=z9hG4bKsrv%s;rport' % secrets.token_hex(8)), ('Max-Forwards', '70'),
		       ('From', '<sip:%s@%s>;tag=%s' % (gid, HOST, secrets.token_hex(4))), ('To', '<sip:%s@%s>' % (m, HOST)),
		       ('Call-ID', callid), ('CSeq', '1 MESSAGE'), ('X-PushType', '1'), ('X-OSender', uid)]
		out += [(n, v) for n, v in headers if n.lower() in ('x-rmkey', 'x-action', 'x-callerid', 'content-type')]
		send(build('MESSAGE sip:%s@%s:%d SIP/2.0' % (m, r['addr'][0], r['addr'][1]), out, body), r['addr'])
	reply(headers, addr, 200, 'OK')


def push(uid, frm, callid, text, kind=0):
	"""Queues an alert push (pt 0; mt 0 chat, 2 incoming call) to each device token the user registered
	(CMD_REGISTER_APS), where portal.py's GCM side hands them to the host."""
	import portal
	with portal.LOCK:
		for token in api.USERS[uid]['tokens']:
			portal.QUEUES.setdefault(token, []).append({'msg': text, 'uid': frm, 'mid': callid, 'pt': '0', 'mt': str(kind)})


def on_invite(start, headers, body, addr):
	uid = sender(headers, addr)
	if uid is None:
		return reply(headers, addr, 403, 'Forbidden')
	target, callid = resolve(user_of(start.split(' ')[1])), get(headers, 'Call-ID')
	if target not in api.USERS:
		return reply(headers, addr, 404, 'Not Found')
	if callid not in CALLS:
		CALLS[callid] = {'caller': uid, 'callee': target, 'start': time.time(), 'answered': None}
		with api.LOCK:
			api.add_history(api.USERS[uid], 'CallOut', target, callid)
			api.add_history(api.USERS[target], 'CallIn', uid, callid, missed=True)
	if not online(target):
		caller = api.USERS[uid]
		push(target, uid, callid, 'Incoming call %s...' % (('%s %s' % (caller['firstname'], caller['lastname'])).strip() or caller['email']), 2)
		return reply(headers, addr, 480, 'Temporarily Unavailable')
	forward(start, headers, body, target, addr)


def end_call(callid):
	call = CALLS.pop(callid, None)
	if call and call['answered']:
		duration = int(time.time() - call['answered'])
		with api.LOCK:
			for u in (call['caller'], call['callee']):
				for e in api.USERS[u]['history']:
					if e['EventId'] == callid:
						e['Duration'], e['Missed'] = duration, False


def on_in_dialog(start, headers, body, addr):
	method, uri = start.split(' ')[:2]
	target = next((u for u in (user_of(uri), user_of(get(headers, 'To'))) if online(u)), None)
	if method == 'BYE':
		end_call(get(headers, 'Call-ID'))
	if target is None:
		return None if method == 'ACK' else reply(headers, addr, 404, 'Not Found')
	forward(start, headers, body, target, addr)


def on_response(start, headers, body):
	vias = [i for i, (n, _) in enumerate(headers) if n.lower() == 'via']
	if not vias or 'z9hG4bKsrv' in headers[vias[0]][1]:
		return                                    # an answer to this server's own NOTIFY or MESSAGE
	if 'z9hG4bKpx' not in headers[vias[0]][1] or len(vias) < 2:
		return
	code, cseq = int(start.split(' ')[1]), get(headers, 'CSeq') or ''
	call = CALLS.get(get(headers, 'Call-ID'))
	if call and cseq.endswith('INVITE'):
		if code == 200 and call['answered'] is None:
			call['answered'] = time.time()
		elif code >= 300:
			CALLS.pop(get(headers, 'Call-ID'), None)
	del headers[vias[0]]
	send(build(start, headers, body), via_target(headers[vias[1] - 1][1]))


def on_packet(data, addr):
	if not data.strip():
		return                                    # keep-alive
	start, headers, body = parse(data)
	if start.startswith('SIP/2.0'):
		return on_response(start, headers, body)
	method = start.split(' ')[0]
	if method == 'OPTIONS':
		reply(headers, addr, 200, 'OK', [('Allow', 'INVITE, ACK, CANCEL, BYE, OPTIONS, MESSAGE, SUBSCRIBE, NOTIFY, REGISTER')])
	elif method == 'REGISTER':
		on_register(headers, addr)
	elif method == 'SUBSCRIBE':
		on_subscribe(headers, addr)
	elif method == 'MESSAGE':
		on_message(start, headers, body, addr)
	elif method == 'INVITE':
		on_invite(start, headers, body, addr)
	else:
		on_in_dialog(start, headers, body, addr)


def sip_loop():
	while True:
		data, addr = SOCK.recvfrom(65535)
		try:
			on_packet(data, addr)
		except Exception as exc:                  # one bad packet must not stop the server
			print('[sip] dropped packet from %s: %r' % (addr, exc), flush=True)


def portmapper_loop(sock):
	"""Answers the client's 8-byte probe (its local IPv4 and port) with the address it was seen from."""
	while True:
		data, addr = sock.recvfrom(64)
		if len(data) == 8:
			sock.sendto(socket.inet_aton(addr[0]) + struct.pack('>i', addr[1]), addr)


def start():
	global SOCK
	SOCK = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
	SOCK.bind(('', PORT))
	mapper = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
	mapper.bind(('', 19269))
	threading.Thread(target=sip_loop, daemon=True).start()
	threading.Thread(target=portmapper_loop, args=(mapper,), daemon=True).start()
