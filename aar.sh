#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies onto the class path and compiles the
# app's resources together with theirs with Debian's aapt, writing R for the app and each library package, and the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
T=$1
P=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$T/classes/com/android/tools" "$T/aar-x" "$T/generated-sources/r"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$P/src/main/assets" ] && assets=(-A "$P/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -J "$T/generated-sources/r" -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
{
  echo "android_merged_manifest=$P/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$T/resources.ap_"
  echo "android_custom_package=com.fenvitor.player.library"
  if [ -d "$P/src/main/assets" ]; then echo "android_merged_assets=$P/src/main/assets"; fi
} > "$T/classes/com/android/tools/test_config.properties"
