#!/usr/bin/env bash
# Lays out what javac and Robolectric read: the sources less the excludes list, aapt's R classes,
# the resource apk and its test config, the hosts file of the tests, the classes of the AAR libraries, and the framework jar
# that Robolectric runs, less the platform's older Apache HttpClient classes.
# Usage: build/prepare.sh TARGET_DIR EXCLUDES_FILE
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$(mkdir -p "$1" && cd "$1" && pwd)
excludes=$2
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/src" "$target/gen"
mkdir -p "$target/src" "$target/gen" "$target/classes" "$target/res-config/com/android/tools" "$target/test-aar-classes"
(cd "$root/src/main/java" && find . -name '*.java') | sed 's|^\./||' | sort > "$target/sources.txt"
grep -v '^\s*\(#\|$\)' "$excludes" | sort > "$target/excluded.txt" || true
comm -23 "$target/sources.txt" "$target/excluded.txt" > "$target/included.txt"
(cd "$root/src/main/java" && tar cf - -T "$target/included.txt") | (cd "$target/src" && tar xf -)
if [ -d "$root/stubs/src" ]; then cp -r "$root/stubs/src/." "$target/src/"; fi

rm -rf "$target/aar-res"; mkdir -p "$target/aar-res"
res=()
[ -d "$root/src/main/res" ] && res=(-S "$root/src/main/res")
packages=com.belmevia.sdk
for aar in "$target"/aar/*.aar; do
	[ -e "$aar" ] || continue
	name=$(basename "$aar" .aar)
	case "$name" in *monitor-*|*espresso-*) continue;; esac
	unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$target/aar-res/$name" 2>/dev/null || true
	if [ -d "$target/aar-res/$name/res" ]; then
		res+=(-S "$target/aar-res/$name/res")
		package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar-res/$name/AndroidManifest.xml" | head -1)
		# android-crop's classes come relocated from build/relocated: its R and the views its layouts name go with them
		if [ "$package" = com.soundcloud.android.crop ]; then
			package=com.belmevia.sdk.thirdparty.soundcloud.android.crop
			sed -i "s/com\.soundcloud\.android\.crop\./$package./g" "$target/aar-res/$name"/res/layout/*.xml
		fi
		packages=$packages:$package
	fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
	-M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
	-I "$framework" -J "$target/gen" -F "$target/resources.ap_"
# the project has its own com.mobile.android.sdnd.Manifest: compile that one
rm -f "$target/gen/com/mobile/android/sdnd/Manifest.java"
cp -r "$target/gen/." "$target/src/"

# the server stand-ins' names, and this machine's own name, all at this machine (-Djdk.net.hosts.file)
{ cat "$root/stubs/servers/hosts"; echo "127.0.0.1 $(hostname)"; } > "$target/hosts"

cat > "$target/res-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mobile.android.sdnd
PROPS

for aar in "$target"/aar/*.aar; do
	[ -e "$aar" ] || continue
	dest="$target/classes"
	case "$(basename "$aar")" in
	*monitor-*|*espresso-*) dest="$target/test-aar-classes";;
	*android-crop-*) continue;;
	esac
	unzip -qo -p "$aar" classes.jar > "$target/aar/classes.tmp.jar"
	unzip -qo "$target/aar/classes.tmp.jar" -d "$dest" -x 'META-INF/*' > /dev/null 2>&1 || [ $? -eq 11 ]
done
rm -f "$target/aar/classes.tmp.jar"

for jar in "$target"/android-all/android-all-*.jar; do
	[ -e "$jar" ] || continue
	if unzip -l "$jar" 'org/apache/http/*' > /dev/null 2>&1; then
		zip -q -d "$jar" 'org/apache/http/*'
	fi
done
