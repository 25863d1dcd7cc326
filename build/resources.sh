#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml, exec-maven-plugin): puts the classes of the AndroidX and
# Glide AARs on the class paths, compiles and links the resources with Debian's aapt2 (R.java for the
# app and each AAR package), and writes the file through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/res $T/generated-sources/r

# classes.jar of each AAR into the class path folder it belongs to
extract() { # aar, destination
  local name; name=$(basename "$1" .aar)
  if [ ! -f "$2/.aar-$name" ]; then
    rm -rf "$T/aar/$name" && mkdir -p "$T/aar/$name"
    unzip -q -o "$1" -d "$T/aar/$name"
    [ -f "$T/aar/$name/classes.jar" ] && unzip -q -o "$T/aar/$name/classes.jar" -d "$2" -x 'META-INF/*'
    touch "$2/.aar-$name"
  fi
}
packages=()
libs=()
for aar in $T/aars/main/*.aar; do
  extract "$aar" $T/classes
  name=$(basename "$aar" .aar)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)")
  if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
    [ -f "$T/res/$name.zip" ] || aapt2 compile --dir "$T/aar/$name/res" -o "$T/res/$name.zip"
    libs+=("$T/res/$name.zip")
  fi
done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || extract "$aar" $T/test-classes
done

# the app's resources over the libraries', with the ids pinned in res/values/public.xml
rm -f $T/res/app.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --package-id 0x70 --allow-reserved-package-id --auto-add-overlay \
  --java $T/generated-sources/r --extra-packages "$extra" \
  "${libs[@]}" -R $T/res/app.zip -o $T/cartoonreader.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/cartoonreader.apk
android_custom_package=com.torbedor.cartoonreader
P
