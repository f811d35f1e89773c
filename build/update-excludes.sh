#!/usr/bin/env bash
# Rewrites build/excludes.txt with the files that don't compile yet: starts from every file,
# then excludes each file with an error until the rest compiles. Usage: build/update-excludes.sh [OUT_DIR]
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-/tmp/sdnd-excludes}
: > "$root/build/excludes.txt"
while true; do
	bash "$root/build/check.sh" "$out" > /dev/null
	grep -o "^$out/src/[^:]*\.java:[0-9]*: error" "$out/javac.log" | sed "s|^$out/src/||; s|:[0-9]*: error||" \
		| grep -v '/R\.java$' | sort -u > "$out/failing.txt"
	[ -s "$out/failing.txt" ] || break
	sort -u "$root/build/excludes.txt" "$out/failing.txt" -o "$root/build/excludes.txt"
	echo "excluded $(wc -l < "$root/build/excludes.txt") files"
done
echo "compiles with $(wc -l < "$root/build/excludes.txt") files excluded"
