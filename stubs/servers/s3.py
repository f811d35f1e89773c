"""Stand-in for Amazon S3 as the AWS client uses it for rich media and user pictures: objects PUT and GET
in memory under bucket and key, the bucket taken from the host (<bucket>.s3.amazonaws.com, as the client
addresses DNS-style bucket names) or from the path (s3.amazonaws.com/<bucket>/<key>). Writes must carry
an access key the API handed out in a session's AWSToken; reads are open (rich message URLs are links).
"""
import hashlib, re, threading, urllib.parse
import voip_api

SUFFIX = '.s3.amazonaws.com'
OBJECTS = {}     # (bucket, key) -> (content type, bytes)
LOCK = threading.Lock()


def dechunk(body):
	"""Undoes the aws-chunked encoding of a streaming-signed upload ("<hex>;chunk-signature=..\\r\\n<data>\\r\\n")."""
	out, pos = b'', 0
	while pos < len(body):
		end = body.index(b'\r\n', pos)
		size = int(body[pos:end].split(b';')[0], 16)
		out += body[end + 2:end + 2 + size]
		pos = end + 4 + size
		if size == 0:
			break
	return out


def handle(method, path, headers, body):
	host = (headers.get('Host') or '').split(':')[0]
	url = urllib.parse.urlsplit(path)
	parts = urllib.parse.unquote(url.path).lstrip('/')
	if host.endswith(SUFFIX):
		bucket, key = host[:-len(SUFFIX)], parts
	else:
		bucket, _, key = parts.partition('/')
	if not bucket or not key:
		return 400, 'application/xml', '<Error><Code>InvalidRequest</Code></Error>'
	if method == 'PUT':
		auth = headers.get('Authorization') or ''
		if not any(k in auth for k in list(voip_api.AWS_KEYS)):
			return 403, 'application/xml', '<Error><Code>InvalidAccessKeyId</Code></Error>'
		if headers.get('x-amz-content-sha256', '').startswith('STREAMING-') or 'aws-chunked' in (headers.get('Content-Encoding') or ''):
			body = dechunk(body)
		with LOCK:
			OBJECTS[(bucket, key)] = (headers.get('Content-Type') or 'application/octet-stream', body)
		return 200, 'application/xml', b'', {'ETag': '"%s"' % hashlib.md5(body).hexdigest()}
	if method in ('GET', 'HEAD'):
		with LOCK:
			obj = OBJECTS.get((bucket, key))
		if obj is None:
			return 404, 'application/xml', '<Error><Code>NoSuchKey</Code><Key>%s</Key></Error>' % re.sub('[<>&]', '', key)
		return 200, obj[0], obj[1] if method == 'GET' else b'', {'ETag': '"%s"' % hashlib.md5(obj[1]).hexdigest()}
	if method == 'DELETE':
		with LOCK:
			OBJECTS.pop((bucket, key), None)
		return 204, 'application/xml', b''
	return 405, 'application/xml', '<Error><Code>MethodNotAllowed</Code></Error>'
