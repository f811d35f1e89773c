precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D videoTex_y;
uniform sampler2D videoTex_u;
uniform sampler2D videoTex_v;

void main() {
	float y = texture2D(videoTex_y, v_texCoord).r;
	float u = texture2D(videoTex_u, v_texCoord).r - 0.5;
	float v = texture2D(videoTex_v, v_texCoord).r - 0.5;
	y = 1.1643 * (y - 0.0625);
	gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.8129 * v, y + 2.017 * u, 1.0);
}
