#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (target/classes) and makes, in one aapt run,
# the R classes of the app, its libraries and the flavour package, and the resource apk that
# Robolectric reads through com/android/tools/test_config.properties.
# It also writes the public view of android.content.Context that the main code compiles against.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
repo=${1:-$HOME/.m2/repository}
python3 build/public_api.py "$repo/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar" $t/public-api
mkdir -p $t/classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=com.obmenex.luoshu.xycharge
for a in $t/aars/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs+=":$p"
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/res.ap_
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/res.ap_
android_custom_package=com.jalrodex.yunkuaichong
P
