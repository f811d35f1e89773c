"""Stand-in for the weather API (/data/2.5/weather?lat=..&lon=..): answers the temperature in Kelvin
of the nearest place in weather_data.json, as the real API answers for a position."""
import json, os, urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
PLACES = json.load(open(os.path.join(HERE, 'weather_data.json')))['places']


def handle(method, path, headers, body):
    url = urllib.parse.urlsplit(path)
    query = dict(urllib.parse.parse_qsl(url.query))
    if url.path != '/data/2.5/weather' or 'lat' not in query or 'lon' not in query:
        return 400, 'application/json', json.dumps({'cod': '400', 'message': 'wrong latitude or longitude'})
    lat, lon = float(query['lat']), float(query['lon'])
    place = min(PLACES, key=lambda p: (p['lat'] - lat) ** 2 + (p['lon'] - lon) ** 2)
    return 200, 'application/json', json.dumps({
        'coord': {'lat': lat, 'lon': lon}, 'name': place['name'],
        'main': {'temp': place['temp'], 'humidity': place['humidity']}})
