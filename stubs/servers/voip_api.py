"""Stand-in for the VoIP SDK's HTTP API (POST .../app-c2call/C2CallAPIRequest[;jsessionid=K], one
form field `command` per call). Accounts, sessions, profiles, friends and invitations, contacts,
groups and broadcasts, message and call history, relation events, call-me links, call forwarding
and push registrations live in memory; voip_data.json seeds the affiliates the requests are checked
against and a few accounts. A login hands out a session id (the SIP password) and points <Proxy> at
sip_server.py. Billing is not rebuilt: credit, payment, voucher, SMS price, DID, web-callback,
access-number and offer-wall commands answer as an unpaid account with no credit; a call to a phone
number costs the tariff of voip_data.json. The account level
is the SDK maker's licence tier: every affiliate gets the lowest, AT_FREE.
"""
import base64, hashlib, json, os, secrets, subprocess, threading, time, urllib.parse
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape, quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'voip_data.json')))
AFFILIATES = {a['affiliateid']: a for a in DATA['affiliates']}
SIP_PROXY = 'sip.voip.example:5060'
AWS_SALT = 'AUTH_SALT_PLACEHOLDER'      # the salt MD5Crypt.cryptAWSKey hashes the session id with
BUCKETS = {'image': 'com.belmevia.friendcaller.message.images', 'userimage': 'com.belmevia.friendcaller.userimages',
           'video': 'com.belmevia.friendcaller.message.videos', 'audio': 'com.belmevia.friendcaller.message.audio',
           'vcard': 'com.belmevia.friendcaller.message.files', 'file': 'com.belmevia.friendcaller.message.files'}
LOCK = threading.RLock()
USERS = {}        # userid -> account
BY_EMAIL = {}     # lower-case e-mail -> userid
SESSIONS = {}     # session id -> userid
GROUPS = {}       # group id -> {'xml', 'owner', 'members', 'broadcast', 'created'}
AWS_KEYS = {}     # S3 access key -> session id
ONLINE = {}       # userid -> X-OnlineStatus of its SIP registration (kept by sip_server)
ENCRYPTION = '1#%s#%d' % (secrets.token_hex(16), int(time.time() * 1000) + 30 * 86400000)
NO_BILLING = 'not available: this account has no credit and purchases are not offered'


def md5(text):
	return hashlib.md5(text.encode('utf-8')).hexdigest()


def authkey(email, password, secret):
	return md5(('%s:%s:%s' % (email, password, secret)).lower())


def now():
	return int(time.time() * 1000)


def api(status=0, comment=None, session=None, proxies=(), infos=()):
	parts = ['<APIResponse><StatusCode>%d</StatusCode>' % status]
	if comment:
		parts.append('<Comment>%s</Comment>' % escape(comment))
	if session:
		parts.append('<SessionId>%s</SessionId>' % session)
	parts += ['<Proxy>%s</Proxy>' % p for p in proxies]
	parts += ['<Info><name>%s</name><value>%s</value></Info>' % (escape(k), escape(str(v))) for k, v in infos]
	return 200, 'text/xml', ''.join(parts) + '</APIResponse>'


def text(body, status=200):
	return status, 'text/plain', body


def new_user(email, password, affiliateid, firstname='', lastname='', country='', phone='', uid=None):
	uid = uid or secrets.token_hex(10)
	secret = AFFILIATES[affiliateid]['secret']
	USERS[uid] = {'userid': uid, 'email': email, 'authkey': authkey(email, password, secret), 'affiliateid': affiliateid,
	              'firstname': firstname, 'lastname': lastname, 'country': country, 'phones': {'mobile': phone} if phone else {},
	              'ownnumber': phone, 'street': '', 'zipcode': '', 'city': '', 'title': '', 'status': '', 'statusts': 0,
	              'imagesmall': '', 'imagelarge': '', 'userdata': [], 'dbts': now(), 'callme': {'linkid': secrets.token_hex(6), 'active': False},
	              'callforward': None, 'friends': {}, 'invites': {}, 'contacts': {}, 'history': [], 'relations': set(),
	              'tokens': {}, 'ipaddr': None}
	BY_EMAIL[email.lower()] = uid
	return USERS[uid]


for _u in DATA['users']:
	new_user(_u['email'], _u['password'], _u['affiliateid'], _u['firstname'], _u['lastname'], _u['country'], _u['phone'], _u['userid'])


def find_user(address):
	"""A user by id, e-mail or phone number (as an address book entry names it)."""
	address = (address or '').strip()
	if address in USERS:
		return USERS[address]
	if address.lower() in BY_EMAIL:
		return USERS[BY_EMAIL[address.lower()]]
	digits = ''.join(c for c in address if c.isdigit())
	for u in USERS.values():
		if digits and any(''.join(c for c in p if c.isdigit()) == digits for p in list(u['phones'].values()) + [u['ownnumber']]):
			return u
	return None


def el(name, value):
	return '<%s>%s</%s>' % (name, escape(str(value)), name) if value not in (None, '') else ''


def user_xml(u, root='C2CallUser', extra=''):
	phones = ''.join('<Phone numberType=%s>%s</Phone>' % (quoteattr(t), escape(n)) for t, n in u['phones'].items() if n)
	data = ''.join('<UserData Key=%s Public=%s>%s</UserData>' % (quoteattr(k), quoteattr(p), escape(v)) for k, p, v in u['userdata'])
	return ('<%s DBTStamp="%d">' % (root, u['dbts']) + el('Userid', u['userid']) + el('Firstname', u['firstname'])
	        + el('Name', u['lastname']) + el('EMail', u['email']) + el('EMailHash', md5(u['email'].lower())) + phones
	        + el('Street', u['street']) + el('ZipCode', u['zipcode']) + el('City', u['city']) + el('Country', u['country'])
	        + el('Title', u['title']) + '<confirmed>true</confirmed>' + el('OwnNumber', u['ownnumber'])
	        + el('ImageSmall', u['imagesmall']) + el('ImageLarge', u['imagelarge']) + el('Status', u['status'])
	        + el('StatusTStamp', u['statusts'] or '') + data + extra + '</%s>' % root)


def friend_xml(me, fid):
	if fid in GROUPS:
		g = GROUPS[fid]
		name = ET.fromstring(g['xml']).get('GroupName', '')
		return ('<User DBTStamp="%d">' % g['created'] + el('Userid', fid) + el('Firstname', name)
		        + '<OnlineStatus>0</OnlineStatus><ConfirmedToUser>true</ConfirmedToUser><UserType>2</UserType><GroupInfo/></User>')
	f = USERS[fid]
	return ('<User DBTStamp="%d">' % f['dbts'] + el('Userid', fid) + el('EMail', f['email']) + el('Firstname', f['firstname'])
	        + el('Name', f['lastname']) + el('Country', f['country']) + el('City', f['city']) + el('Street', f['street'])
	        + el('ZipCode', f['zipcode']) + '<OnlineStatus>%d</OnlineStatus>' % ONLINE.get(fid, 0) + el('Status', f['status'])
	        + el('StatusTStamp', f['statusts'] or '') + '<ConfirmedToUser>%s</ConfirmedToUser>' % str(me['friends'][fid]).lower()
	        + '<UserType>0</UserType>' + el('ImageSmall', f['imagesmall']) + el('ImageLarge', f['imagelarge'])
	        + el('OwnNumber', f['ownnumber']) + ''.join('<UserData Key=%s Public="true">%s</UserData>' % (quoteattr(k), escape(v))
	                                                    for k, p, v in f['userdata'] if p == 'true') + '</User>')


def add_history(u, kind, contact, event_id, description='', status=0, missed=False, duration=0, sender=None):
	u['history'].append({'EventId': event_id, 'EventType': kind, 'Contact': contact, 'Timevalue': now(), 'Duration': duration,
	                     'Missed': missed, 'Status': status, 'Description': description, 'OriginalSender': sender or ''})
	return u['history'][-1]


def history_xml(u, kinds, deleted=False):
	items = []
	for e in u['history']:
		if e['EventType'] in kinds and (deleted or e['Status'] != 5):
			items.append('<C2CallEvent>' + ''.join(el(k, str(v).lower() if isinstance(v, bool) else v) for k, v in e.items()) + '</C2CallEvent>')
	return 200, 'text/xml', '<C2CallHistory>%s</C2CallHistory>' % ''.join(items)


def befriend(a, b):
	a['friends'][b['userid']] = True
	b['friends'][a['userid']] = True
	a['relations'].add(b['userid'])
	b['relations'].add(a['userid'])


def aws_token(session):
	"""S3 credentials for this session, AES-CBC encrypted the way AwsExtra.decryptToken reads them: key =
	hex of MD5(lower(session + ':' + salt)), a first block it skips, then the JSON."""
	access = 'AK' + secrets.token_hex(8).upper()
	AWS_KEYS[access] = session
	creds = json.dumps({'accessKey': access, 'secretkey': secrets.token_hex(20), 'securityToken': secrets.token_hex(24),
	                    'expirationDate': now() + 86400000})
	key = md5(('%s:%s' % (session, AWS_SALT)).lower())
	out = subprocess.run(['openssl', 'enc', '-aes-128-cbc', '-K', key, '-iv', secrets.token_hex(16)],
	                     input=secrets.token_bytes(16) + creds.encode('utf-8'), capture_output=True, check=True).stdout
	return base64.b64encode(out).decode('ascii')


def session_reply(uid, session):
	return api(0, session=session, proxies=[SIP_PROXY],
	           infos=[('EncryptionKey', ENCRYPTION), ('AWSToken', aws_token(session)), ('UseLocalOfferwall', 'false')])


def ids(form):
	return [form[k] for k in sorted((k for k in form if k.startswith('userid') and k[6:].isdigit()), key=lambda k: int(k[6:]))]


def parse(xml):
	try:
		return ET.fromstring(xml)
	except (ET.ParseError, TypeError):
		return None


def group_of(xml, me, broadcast):
	root = parse(xml)
	if root is None:
		return None
	gid = root.get('Groupid') or secrets.token_hex(10)
	root.set('Groupid', gid)
	if gid not in GROUPS:
		root.set('GroupOwner', me['userid'])
	members = {m.text.strip() for m in root.iter('MemberId') if m.text} | {me['userid']}
	old = GROUPS.get(gid, {})
	GROUPS[gid] = {'xml': ET.tostring(root, encoding='unicode'), 'owner': old.get('owner', me['userid']),
	               'members': members, 'broadcast': broadcast, 'created': old.get('created', now()), 'alive': True}
	for m in members:
		if m in USERS:
			USERS[m]['friends'][gid] = True
	return gid


# ---- commands without a session -------------------------------------------------------------

def cmd_usersession(form, me, aff):
	if form.get('type') == 'fb':
		return api(-1, 'Facebook sign-in is not available')
	if 'loginToken' in form:
		return api(-1, 'unknown login token')
	u = USERS.get(BY_EMAIL.get(form.get('email', '').lower(), ''))
	if u is None or u['affiliateid'] != aff['affiliateid'] or u['authkey'] != form.get('authkey', '').lower():
		# 2: a refused login, which the client reports at once (below 0 it takes for a failure and tries again)
		return api(2, 'wrong e-mail or password')
	session = secrets.token_hex(16)
	SESSIONS[session] = u['userid']
	return session_reply(u['userid'], session)


def cmd_sessioninfo(form, me, aff):
	if me is None:
		return api(-1, 'session expired')
	return session_reply(me['userid'], form['_session'])


def cmd_userregistration(form, me, aff):
	reg = parse(form.get('xmlobject', ''))
	if reg is None:
		return api(-2, 'registration data missing')
	val = lambda n: (reg.findtext(n) or '').strip()
	email, password = val('EMail'), val('Password')
	if not email or not password:
		return api(-2, 'e-mail and password are required')
	secret = aff['secret']
	if val('Token') != md5(('%s:%s:%s' % (email, authkey(email, secret, secret), secret)).lower()):
		return api(-3, 'invalid registration token')
	if email.lower() in BY_EMAIL:
		return api(-4, 'e-mail is already registered')
	u = new_user(email, password, aff['affiliateid'], val('Firstname'), val('Lastname'), val('Country'), val('OwnNumber'))
	return api(0, infos=[('Userid', u['userid'])])


def cmd_existinguser(form, me, aff):
	if 'phone' in form:
		u = find_user(form['phone'])
		return text(u['email'] if u else 'false')
	return text('true' if form.get('email', '').lower() in BY_EMAIL else 'false')


def cmd_sendforgotpassword(form, me, aff):
	return text('true' if form.get('email', '').lower() in BY_EMAIL else 'false')


def cmd_affiliate_info(form, me, aff):
	return 200, 'text/xml', ('<C2CallAffiliate AffiliateId=%s AccountType="AT_FREE"><AffiliateApp AppTitle=%s AppMode="production" '
	                         'AppPlatform="Android"><AppIdentifier>%s</AppIdentifier>%s</AffiliateApp></C2CallAffiliate>'
	                         % (quoteattr(aff['affiliateid']), quoteattr(aff['title']), escape(aff['appid']),
	                            ''.join('<AppUse>%s</AppUse>' % escape(u) for u in aff.get('appuse', ()))))


def cmd_gettstamp(form, me, aff):
	return api(0, infos=[('tstamp', now())])


def cmd_checkandroiddevice(form, me, aff):
	return text('')


# ---- account ----------------------------------------------------------------------------------

def cmd_getuser(form, me, aff):
	return 200, 'text/xml', user_xml(me)


def cmd_updateuserprofile(form, me, aff):
	root = parse(form.get('userxml', ''))
	if root is None:
		return 400, 'text/plain', 'profile data missing'
	for tag, key in (('Firstname', 'firstname'), ('Name', 'lastname'), ('Street', 'street'), ('ZipCode', 'zipcode'),
	                 ('City', 'city'), ('Country', 'country'), ('Title', 'title'), ('ImageSmall', 'imagesmall'),
	                 ('ImageLarge', 'imagelarge'), ('OwnNumber', 'ownnumber')):
		if root.find(tag) is not None:
			me[key] = root.findtext(tag) or ''
	if root.find('Status') is not None and (root.findtext('Status') or '') != me['status']:
		me['status'], me['statusts'] = root.findtext('Status') or '', now()
	if root.find('Phone') is not None:
		me['phones'] = {p.get('numberType', ''): p.text or '' for p in root.iter('Phone')}
	if root.find('UserData') is not None:
		me['userdata'] = [(d.get('Key', ''), d.get('Public', ''), d.text or '') for d in root.iter('UserData')]
	me['dbts'] = now()
	return 200, 'text/xml', user_xml(me)


def cmd_changepassword(form, me, aff):
	if not form.get('password'):
		return api(-1, 'password missing')
	me['authkey'] = authkey(me['email'], form['password'], AFFILIATES[me['affiliateid']]['secret'])
	return api(0)


def cmd_getuserinfo(form, me, aff):
	u = USERS.get(form.get('userid', '')) or find_user(form.get('email'))
	return (200, 'text/xml', user_xml(u)) if u else api(-1, 'no such user')


def cmd_getcallmelink(form, me, aff):
	c = me['callme']
	return 200, 'text/xml', '<CallMeLink linkid="%s" active="%s"/>' % (c['linkid'], str(c['active']).lower())


def cmd_setcallmelinkactive(form, me, aff):
	me['callme']['active'] = form.get('active', '').lower() == 'true'
	return api(0)


def cmd_callforward(form, me, aff):
	if form.get('callforward') == 'set':
		if not form.get('number'):
			return api(-1, 'number missing')
		me['callforward'] = form['number']
	else:
		me['callforward'] = None
	return api(0, infos=[('CallForward', me['callforward'] or '')])


def cmd_renewsession(form, me, aff):
	me['ipaddr'] = form.get('ipaddr')
	return api(0)


def cmd_register_aps(form, me, aff):
	if not form.get('deviceToken'):
		return api(-1, 'device token missing')
	me['tokens'][form['deviceToken']] = (form.get('appId'), form.get('notificationType'), form.get('notificationService'))
	return api(0)


def cmd_unregister_aps(form, me, aff):
	me['tokens'].pop(form.get('deviceToken', ''), None)
	return api(0)


def cmd_getc2dm_id(form, me, aff):
	return text(aff['gcmid'])


def cmd_getrichmsgurl(form, me, aff):
	scheme, _, path = form.get('key', '').partition('://')
	if scheme not in BUCKETS or not path:
		return api(-1, 'unknown media key')
	return api(0, infos=[('URL', 'https://%s.s3.amazonaws.com/%s' % (BUCKETS[scheme], urllib.parse.quote(path)))])


# ---- friends, invitations, contacts, relations ------------------------------------------------------

def cmd_getfriends(form, me, aff):
	return 200, 'text/xml', '<UserList>%s</UserList>' % ''.join(
		friend_xml(me, f) for f in me['friends'] if f in USERS or f in GROUPS)


def cmd_invite(form, me, aff):
	inv = parse(form.get('xmlobject', ''))
	if inv is None or not inv.findtext('EMail'):
		return api(-1, 'invitation without e-mail')
	other = find_user(inv.findtext('EMail'))
	if other is None:
		return api(8, 'not registered yet: invitation kept for this e-mail')
	if other is me or me['friends'].get(other['userid']):
		return api(9, 'already a friend')
	me['friends'][other['userid']] = False
	other['invites'][me['userid']] = inv.findtext('Comment') or ''
	return api(0)


def cmd_getfriendsnotconfirmed(form, me, aff):
	items = ''.join('<FriendInfo>%s%s%s%s%s</FriendInfo>' % (el('UserID', uid), el('FirstName', USERS[uid]['firstname']),
	                el('LastName', USERS[uid]['lastname']), el('Email', USERS[uid]['email']), el('Msg', msg))
	                for uid, msg in me['invites'].items() if uid in USERS)
	return 200, 'text/xml', '<FriendsNotConfirmed><FriendNotConfirmedList>%s</FriendNotConfirmedList></FriendsNotConfirmed>' % items


def cmd_confirmfriends(form, me, aff):
	for uid in ids(form):
		if me['invites'].pop(uid, None) is not None and uid in USERS:
			befriend(me, USERS[uid])
	return api(0)


def cmd_removefriends(form, me, aff):
	for uid in ids(form):
		if me['invites'].pop(uid, None) is not None and uid in USERS:
			USERS[uid]['friends'].pop(me['userid'], None)
	return api(0)


def cmd_removefriend(form, me, aff):
	fid = form.get('friendid', '')
	if me['friends'].pop(fid, None) is None:
		return api(-1, 'not a friend')
	if fid in USERS:
		USERS[fid]['friends'].pop(me['userid'], None)
	elif fid in GROUPS:
		GROUPS[fid]['members'].discard(me['userid'])
	return api(0)


def cmd_getcontacts(form, me, aff):
	return 200, 'text/xml', '<ContactList>%s</ContactList>' % ''.join(me['contacts'].values())


def cmd_writecontact(form, me, aff):
	root = parse(form.get('contact', ''))
	if root is None:
		return 400, 'text/plain', 'contact missing'
	cid = root.findtext('ContactId') or secrets.token_hex(8)
	if root.find('ContactId') is None:
		ET.SubElement(root, 'ContactId').text = cid
	me['contacts'][cid] = ET.tostring(root, encoding='unicode')
	return api(0)


def cmd_removecontact(form, me, aff):
	root = parse(form.get('contact', ''))
	if root is None or me['contacts'].pop(root.findtext('ContactId') or '', None) is None:
		return 404, 'text/plain', 'no such contact'
	return api(0)


def cmd_commitaddresses(form, me, aff):
	root = parse(form.get('addresses', ''))
	if root is None:
		return api(-1, 'addresses missing')
	for a in root.iter('Address'):
		other = find_user(a.text)
		if other is not None and other is not me:
			befriend(me, other)
	return api(0)


def cmd_getrelationevents(form, me, aff):
	return 200, 'text/xml', '<EventSet>%s</EventSet>' % ''.join(
		'<Event eventType="GENERATEDRELATION"><Parameter name="uid"><value>%s</value></Parameter></Event>' % uid
		for uid in sorted(me['relations']))


def cmd_updaterelationevents(form, me, aff):
	root = parse(form.get('eventset', ''))
	if root is not None and (root.findtext('Userid') or '') in (me['userid'], ''):
		me['relations'].clear()
	return api(0)


# ---- history ------------------------------------------------------------------------------------

def cmd_getmsghistory(form, me, aff):
	return history_xml(me, ('MessageIn', 'MessageOut'), form.get('useDeletedAPI') == 'true')


def cmd_getc2history(form, me, aff):
	return history_xml(me, ('CallIn', 'CallOut'))


def remove_events(u, event_ids, kinds):
	"""A removed event stays as deleted (status 5): the deleted API lists it, so the user's device drops it too."""
	for e in u['history']:
		if e['EventId'] in event_ids and e['EventType'] in kinds:
			e['Status'] = 5


def cmd_removecallhistory(form, me, aff):
	remove_events(me, {v for k, v in form.items() if k.startswith('callid')}, ('CallIn', 'CallOut'))
	return api(0)


def cmd_removemsghistory(form, me, aff):
	msgids = {v for k, v in form.items() if k.startswith('msgid')}
	if 'remoteUser' in form:          # recall: the sender takes the message back from both histories
		if not any(e['EventId'] in msgids and e['EventType'] == 'MessageOut' and e['Status'] != 5 for e in me['history']):
			return api(-1, 'no such sent message')
		if form['remoteUser'] in USERS:
			remove_events(USERS[form['remoteUser']], msgids, ('MessageIn',))
	remove_events(me, msgids, ('MessageIn', 'MessageOut'))
	return api(0)


def cmd_removechathistory(form, me, aff):
	me['history'] = [e for e in me['history'] if not (e['Contact'] == form.get('friendid') and e['EventType'].startswith('Message'))]
	return api(0)


# ---- groups and broadcasts ---------------------------------------------------------------------

def cmd_creategroup(form, me, aff):
	broadcast = 'bcastxml' in form
	root = parse(form.get('bcastxml') or form.get('groupxml', ''))
	if root is None:
		return api(-1, 'group data missing')
	root.attrib.pop('Groupid', None)
	gid = group_of(ET.tostring(root, encoding='unicode'), me, broadcast)
	return api(0, infos=[('GroupId', gid)])


def cmd_updategroup(form, me, aff):
	root = parse(form.get('groupxml', ''))
	g = GROUPS.get(root.get('Groupid', '') if root is not None else '')
	if g is None or me['userid'] not in g['members']:
		return 404, 'text/plain', 'no such group'
	group_of(form['groupxml'], me, g['broadcast'])
	return api(0)


cmd_createbroadcast = cmd_updategroup     # the client updates a broadcast with this command


def cmd_deletegroup(form, me, aff):
	g = GROUPS.get(form.get('groupid', ''))
	if g is None or g['owner'] != me['userid']:
		return api(-1, 'only the owner deletes a group')
	for m in g['members']:
		if m in USERS:
			USERS[m]['friends'].pop(form['groupid'], None)
	del GROUPS[form['groupid']]
	return api(0)


cmd_deletebroadcast = cmd_deletegroup


def cmd_getgroup(form, me, aff):
	g = GROUPS.get(form.get('groupid', ''))
	if g is None:
		return 404, 'text/plain', 'no such group'
	return 200, 'text/xml', g['xml']


cmd_getbroadcast = cmd_getgroup


def cmd_joingroup(form, me, aff):
	g = GROUPS.get(form.get('groupid', ''))
	if g is None:
		return api(-1, 'no such group')
	g['members'].add(me['userid'])
	root = ET.fromstring(g['xml'])
	if me['userid'] not in {m.text for m in root.iter('MemberId')}:
		ET.SubElement(root, 'MemberId').text = me['userid']
		g['xml'] = ET.tostring(root, encoding='unicode')
	me['friends'][form['groupid']] = True
	return api(0)


cmd_joinbroadcast = cmd_joingroup


def cmd_creategrouplink(form, me, aff):
	if form.get('groupid') not in GROUPS:
		return api(-1, 'no such group')
	return text('https://www.voip.example/app-c2call/join?groupid=%s' % form['groupid'])


def cmd_listbroadcast(form, me, aff):
	after, limit = int(form.get('after') or 0), int(form.get('limit') or 0) or None
	alive = form.get('isAlive', 'false').lower() == 'true'
	items = [g for g in GROUPS.values() if g['broadcast'] and me['userid'] in g['members']
	         and g['created'] > after and (g['alive'] or not alive)]
	return 200, 'text/xml', '<BroadcastList>%s</BroadcastList>' % ''.join(g['xml'] for g in items[:limit])


def cmd_addbroadcastmember(form, me, aff):
	g = GROUPS.get(form.get('groupid', ''))
	if g is None or g['owner'] != me['userid'] or form.get('userid') not in USERS:
		return api(-1, 'no such broadcast or user')
	g['members'].add(form['userid'])
	return api(0)


def cmd_setbroadcastoption(form, me, aff):
	g = GROUPS.get(form.get('groupid', ''))
	if g is None or g['owner'] != me['userid']:
		return api(-1, 'no such broadcast')
	if form.get('option') == 'alive':
		g['alive'] = form.get('enabled') == 'true'
	return api(0)


# ---- billing: an unpaid account ------------------------------------------------------------

def cmd_getcredits(form, me, aff):
	return 200, 'text/xml', '<Credit Credits="0" Currency="EUR" VAT="false"/>'


def cmd_getpricefornumber(form, me, aff):
	"""A call to a phone number costs the tariff's price a minute, whatever the currency asked for."""
	price = DATA['tariff']['per_minute']
	return 200, 'text/xml', '<Billing Currency=%s Costs="%s" Charges="%s" Interval="60" IntervalUnit="sec"/>' % (
		quoteattr(form.get('currency') or 'EUR'), price, price)


def refused(form, me, aff):
	return api(-1, NO_BILLING)


def cmd_getsaferpayurl(form, me, aff):
	return 402, 'text/plain', NO_BILLING


def cmd_get_accessnumber_countries(form, me, aff):
	return api(0)


NO_SESSION = {'CMD_USERSESSION', 'CMD_SESSIONINFO', 'CMD_USERREGISTRATION', 'CMD_EXISTINGUSER', 'CMD_SENDFORGOTPASSWORD',
              'CMD_AFFILIATE_INFO', 'CMD_GETTSTAMP', 'CMD_CHECKANDROIDDEVICE'}
REFUSED = ('CMD_GETPRICEFORSMS', 'CMD_REDEEMVOUCHER', 'CMD_ADD_CREDIT', 'CMD_BTCLIENT_TOKEN',
           'CMD_BTPAYMENT_TRANSACTION', 'CMD_NUMBER_VERIFY', 'CMD_EXTERNAL_NUMBER_VERIFY', 'CMD_DID_ORDER_NUMBER',
           'CMD_DID_ORDER_RESERVED_NUMBER', 'CMD_DID_EXTEND_NUMBER', 'CMD_DID_CANCEL_NUMBER', 'CMD_DID_REORDER_NUMBER',
           'CMD_DID_RESERVE_NUMBER', 'CMD_DID_GET_TARIFINFO', 'CMD_DID_GET_INFO', 'CMD_GET_SMARTDIALNUMBER',
           'CMD_WEB_CALLBACK', 'CMD_CANCEL_WEB_CALLBACK', 'CMD_SETOFFERXML')
COMMANDS = {'CMD_' + n[4:].upper(): f for n, f in list(globals().items()) if n.startswith('cmd_')}
COMMANDS.update({c: refused for c in REFUSED})
COMMANDS['CMD_GET_TOLLFREE_ACCESSNUMBERS'] = cmd_get_accessnumber_countries


def handle(method, path, headers, body):
	url = urllib.parse.urlsplit(path)
	route, _, params = url.path.partition(';')
	if route != '/app-c2call/C2CallAPIRequest' or method != 'POST':
		return 404, 'text/plain', 'not found'
	pairs = urllib.parse.parse_qsl(body.decode('utf-8'), keep_blank_values=True)
	form = dict(pairs)
	for k in ('sessionkey', 'affiliateid', 'appid', 'secret'):     # the client encodes these twice
		if k in form:
			form[k] = urllib.parse.unquote_plus(form[k])
	aff = AFFILIATES.get(form.get('affiliateid', ''))
	if aff is None or aff['appid'] != form.get('appid') or aff['secret'] != form.get('secret'):
		return 403, 'text/plain', 'unknown affiliate credentials'
	command = form.get('command', '')
	if command not in COMMANDS:
		return 400, 'text/plain', 'unknown command'
	keys = [urllib.parse.unquote_plus(v) for k, v in pairs if k == 'sessionkey'] + [params.partition('jsessionid=')[2]]
	with LOCK:
		session = next((k for k in keys if k in SESSIONS), None)
		me = USERS.get(SESSIONS.get(session)) if session else None
		if me is not None and me['affiliateid'] != aff['affiliateid']:
			me = None
		if me is None and command not in NO_SESSION:
			return 403, 'text/plain', 'no valid session'
		form['_session'] = session
		return COMMANDS[command](form, me, aff)
