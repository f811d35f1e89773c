"""Plain stand-in for the Aarki ad network (an ad network is not rebuilt), on HTTP: its offer feed
(ar.aarki.net, POST /offers) holds no offers, and its install postback (postback.aarki.net,
GET /pbn/install?ofr=..&device_id=..) credits no install, since no offer was ever shown."""
import urllib.parse


def handle(method, path, headers, body):
    page = urllib.parse.urlsplit(path).path
    if page == '/offers':
        return 200, 'application/json', '[]'
    if page == '/pbn/install':
        return 200, 'text/plain', 'no'
    return 404, 'text/plain', 'no such page'
