#!/usr/bin/env bash
# Android steps of the Maven build (run by antrun at generate-sources):
# unpack the support AARs (classes into target/classes, test-only ones into target/test-classes),
# run aapt for R.java and the resource package, and write Robolectric's test_config.properties.
# Usage: android-build.sh <build dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aars/$name"
  [ "$dir/.done" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
  case "$name" in androidx.test.*) out="$target/test-classes";; *) out="$target/classes";; esac
  [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF)
  touch "$dir/.done"
done
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --min-sdk-version 19 -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" \
  -S "$target/aars/com.android.support.appcompat-v7/res" -S "$target/aars/com.android.support.support-compat/res" -S "$target/aars/com.android.support.coordinatorlayout/res" \
  -I "$framework" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.base.fun \
  -F "$target/app.ap_"
# The project keeps its own Manifest classes.
find "$gen" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.soldelor.app
PROPS
