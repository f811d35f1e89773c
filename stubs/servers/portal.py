"""Stand-in for the delivery portal (a WordPress admin-ajax endpoint, Common.url) and its push side.
Kiosks and their orders come from portal_data.json and live in memory. The portal queues pushes per
device token (as it would send them through GCM); the host fetches them from /gcm/poll?token=T.
/admin?action=...&pdin=... plays the portal's own side: it records what the action creates and
queues the push that tells the kiosk (quickcreate_delivery, generate_utility_otp, remote_door_open,
owner_message_push, digital_signature, enablekioskmode, disablekioskmode...). Each kiosk's
digital_signature_url (from the data, or the one the admin side set) serves signature.png, a plain
placeholder image.
"""
import cgi, io, json, os, threading, urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'portal_data.json')))
KIOSKS = DATA['kiosks']
TOKENS = {}        # pdin -> device token
QUEUES = {}        # token -> [push, ...]
EVENTS = []        # critical kit events
MEDIA = []         # uploaded session media
LOCK = threading.Lock()
ALREADY_SET_UP = ('use secret key to reinitiate setup (OR) reset the key in SDD portal '
                  '(OR) contact SDDAdmin')
SETUP_FIELDS = ('first_name', 'last_name', 'company', 'address_1', 'address_2', 'city', 'state',
                'postcode', 'country', 'max_door_open_duration', 'digital_signature_url')


def reply(obj, status=200):
    return status, 'application/json', json.dumps(obj)


def push(pdin, data):
    with LOCK:
        token = TOKENS.get(pdin)
        if token is None:
            return False
        QUEUES.setdefault(token, []).append(dict(data, pdin=pdin))
        return True


def initialize_device_setup(form):
    pdin, token = form.get('pdin', ''), form.get('dtoken', '')
    kiosk = KIOSKS.get(pdin)
    if kiosk is None or not token:
        return reply({'success': 'false', 'data': 'unknown pdin'})
    with LOCK:
        if TOKENS.get(pdin) not in (None, token):
            return reply({'success': 'false', 'data': ALREADY_SET_UP})
        TOKENS[pdin] = token
    data = {k: kiosk.get(k, '') for k in SETUP_FIELDS}
    data.update(action='initialize_device_setup', sdd_service_secretkey=os.urandom(8).hex())
    push(pdin, data)
    return reply({'success': 'true', 'data': ''})


def fetch_trackinglist(form):
    kiosk = KIOSKS.get(form.get('pdin', ''))
    return reply(kiosk['orders'] if kiosk else [])


def notify_critical_sdd_kit_events(form):
    EVENTS.append({k: form.get(k, '') for k in ('pdin', 'event_type', 'event_data')})
    return reply({'success': 'true', 'data': form.get('event_type', '')})


def upload_session_media(form, files):
    media = files.get('uploaded_media')
    if not form.get('pdin') or media is None:
        return reply({'success': 'false', 'data': 'missing pdin or media'})
    MEDIA.append({'pdin': form['pdin'], 'name': media[0], 'size': len(media[1])})
    return reply({'success': 'true', 'data': media[0]})


def admin(form):
    """The portal's own side: records what the action makes and pushes it to the kiosk."""
    pdin, action = form.get('pdin', ''), form.get('action', '')
    kiosk = KIOSKS.get(pdin)
    if kiosk is None:
        return reply({'success': 'false', 'data': 'unknown pdin'}, 404)
    data = dict(form)
    if action == 'quickcreate_delivery':
        orders = json.loads(form.get('orderdata', '[]'))
        for order in orders:
            kiosk['orders'].append({'orderid': order['orderid'], 'trackno': order['trackno'],
                                    'ordergroupid': form.get('ordergroupid', ''), 'ccode': form.get('ccode', ''),
                                    'ordertype': [form.get('ordertype', '')], 'active': form.get('active', '1')})
    elif action in ('generate_utility_otp', 'crawl_extract_package', 'schedule_pickup'):
        kiosk['orders'].append({'orderid': form.get('orderid', ''), 'trackno': form.get('trackno', ''),
                                'ordergroupid': form.get('orderid', ''), 'ccode': form.get('ccode', ''),
                                'ordertype': [form.get('ordertype', '')], 'active': form.get('active', '1')})
    elif action == 'digital_signature':
        kiosk['digital_signature_url'] = form.get('digital_signature_url', '')
    if not push(pdin, data):
        return reply({'success': 'false', 'data': 'kiosk not set up'}, 409)
    return reply({'success': 'true', 'data': action})


def poll(form):
    with LOCK:
        pushes = QUEUES.pop(form.get('token', ''), [])
    lines = [urllib.parse.urlencode(p) for p in pushes]
    return 200, 'text/plain', ''.join(line + '\n' for line in lines)


ACTIONS = {'initialize_device_setup': initialize_device_setup, 'fetch_trackinglist': fetch_trackinglist,
           'notify_critical_sdd_kit_events': notify_critical_sdd_kit_events}


def handle(method, path, headers, body):
    url = urllib.parse.urlsplit(path)
    form = dict(urllib.parse.parse_qsl(url.query))
    files = {}
    ctype = headers.get('Content-Type') or ''
    if ctype.startswith('application/x-www-form-urlencoded'):
        form.update(urllib.parse.parse_qsl(body.decode('utf-8')))
    elif ctype.startswith('multipart/form-data'):
        fields = cgi.FieldStorage(fp=io.BytesIO(body), headers=headers,
                                  environ={'REQUEST_METHOD': 'POST', 'CONTENT_TYPE': ctype})
        for name in fields.keys():
            item = fields[name]
            if item.filename:
                files[name] = (item.filename, item.value)
            else:
                form[name] = item.value
    if url.path == '/gcm/poll':
        return poll(form)
    if url.path == '/admin':
        return admin(form)
    if any(urllib.parse.urlsplit(k.get('digital_signature_url', '')).path == url.path for k in KIOSKS.values()):
        return 200, 'image/png', open(os.path.join(HERE, 'signature.png'), 'rb').read()
    if url.path != '/wp-admin/admin-ajax.php':
        return 404, 'text/plain', 'not found'
    action = form.get('action', '')
    if action == 'upload_session_media':
        return upload_session_media(form, files)
    if action not in ACTIONS:
        return 400, 'text/plain', '0'
    return ACTIONS[action](form)
