#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that maven-dependency-plugin copied into
# $1 and their classes into $2. "main" also runs aapt over the app's res and every AAR's res (R
# classes and target/resources.ap_); "test" writes the settings Robolectric reads.
set -euo pipefail
aars=$(realpath -m "$1") out=$(realpath -m "$2") mode=$3
mkdir -p "$out"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir.tmp"; (cd "$dir.tmp" && jar xf "$aar"); mv "$dir.tmp" "$dir"; }
  [ -f "$out/.${dir##*/}" ] && continue
  (cd "$out" && for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ ! -f "$jar" ] || jar xf "$jar"; done)
  touch "$out/.${dir##*/}"
done
if [ "$mode" = test ]; then
  mkdir -p "$out/com/android/tools"
  printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
    "android_resource_apk=$PWD/target/resources.ap_" \
    "android_custom_package=com.ixmedor.gunshooter" > "$out/com/android/tools/test_config.properties"
  exit 0
fi
apk=target/resources.ap_
if [ -f $apk ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $apk)" ]; then exit 0; fi
res=(-S src/main/res) packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  # aapt1 rejects aapt2's shorthand <id name="x"/>
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/aapt -F $apk
