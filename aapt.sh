#!/usr/bin/env bash
# Called by the pom in generate-sources with the build directory. Unpacks the AARs that
# maven-dependency-plugin copied to target/aars and target/test-aars, generates R.java for the
# app and every AAR package plus the resource apk with Debian's aapt, and writes Robolectric's
# com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
T=$(cd "$1" && pwd); B=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
RES=(-S "$B/src/main/res"); PKGS=()
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  case "$aar" in "$T"/test-aars/*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
ASSETS="$B/src/main/assets"; [ -d "$ASSETS" ] || { ASSETS="$T/assets"; mkdir -p "$ASSETS"; }
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -A "$ASSETS" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
rm -f "$T/generated-sources/r/in/calbevio/Manifest.java"  # the project keeps its own Manifest.java
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
P
