#!/usr/bin/env bash
# Build step called by pom.xml: puts each AAR's classes into target/aar-classes, then links the
# app's and the AARs' resources with Debian's aapt against framework-res.apk ($1), in the build folder ($2): R.java for the
# app and for each library package, and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
build=$2
mkdir -p $build/classes $build/generated-sources/r $build/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for a in $build/aar/*.aar; do
  d=${a%.aar}/
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    # aapt2 spellings that Debian's aapt (aapt1) does not read
    find "$d" -path '*/res/values*/*.xml' -exec sed -i -E 's|<id name=("[^"]*")/>|<item type="id" name=\1/>|; s|<attr format="[a-z]*" name="(android:[^"]*)"/>|<attr name="\1"/>|' {} +
    find "$d" -path '*/res/layout*/*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
  fi
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $build/aar-classes
  done
  # API 29's aapt knows no attributes of API 31+
  rm -rf "$d"res/values-v31 "$d"res/values-night-v31 "$d"res/values-v33 "$d"res/values-v34
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "$d"res)
  p=$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$1" -J $build/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $build/resources.ap_
cat > $build/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$build/resources.ap_
android_custom_package=com.velvelix.zhuo.das
P
