"""Plain stand-in for the Google Maps web services (Maps is not rebuilt): a nearby search of the Places
API (/maps/api/place/nearbysearch/json) finds no places, and a static map (/maps/api/staticmap?size=WxH)
is a plain placeholder image of that size, one solid colour."""
import struct, urllib.parse, zlib


def png(width, height, rgb):
	def chunk(kind, data):
		return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
	rows = b''.join(b'\x00' + bytes(rgb) * width for _ in range(height))
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
	        + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def handle(method, path, headers, body):
	url = urllib.parse.urlsplit(path)
	query = dict(urllib.parse.parse_qsl(url.query))
	if url.path == '/maps/api/place/nearbysearch/json':
		return 200, 'application/json', '{"status": "ZERO_RESULTS", "results": []}'
	if url.path == '/maps/api/staticmap':
		width, _, height = query.get('size', '100x100').partition('x')
		return 200, 'image/png', png(min(int(width), 640), min(int(height), 640), (0x9c, 0xc8, 0x9c))
	return 404, 'text/plain', 'no such page'
