#!/usr/bin/env bash
# Quick compile outside Maven, for work in progress: build/check.sh OUT_DIR [all]
# Compiles the included sources (or, with "all", every source) into OUT_DIR/classes;
# the log is OUT_DIR/javac.log (count it with python3 ../shared/errors-by-part.py OUT_DIR/javac.log).
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
excludes=$root/build/excludes.txt
[ "${2:-}" = all ] && excludes=/dev/null
if [ ! -s "$out/classpath.txt" ] || [ "$root/pom.xml" -nt "$out/classpath.txt" ]; then
	(cd "$root" && mvn -q dependency:build-classpath -Dmdep.excludeScope=test -Dmdep.outputFile="$out/classpath.txt" >/dev/null)
	rm -rf "$out/aar"; mkdir -p "$out/aar"
	tr ':' '\n' < "$out/classpath.txt" | grep '\.aar$' | while read -r f; do
		cp "$f" "$out/aar/$(basename "$(dirname "$(dirname "$(dirname "$f")")")").$(basename "$f")"
	done
fi
bash "$root/build/prepare.sh" "$out" "$excludes" || exit 1
rm -rf "$out/javac-classes"; mkdir -p "$out/javac-classes"
cp -r "$out/classes/." "$out/javac-classes/" 2>/dev/null
find "$out/src" -name '*.java' > "$out/javac-files.txt"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none \
	-cp "$(cat "$out/classpath.txt"):$out/javac-classes" -sourcepath "$out/src" \
	-d "$out/javac-classes" @"$out/javac-files.txt" > "$out/javac.log" 2>&1
rc=$?
echo "javac exit $rc; $(grep -c ': error:' "$out/javac.log") errors (log: $out/javac.log)"
exit $rc
