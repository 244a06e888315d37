#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AAR dependencies, puts their classes on the class path and
# runs Debian's aapt (v1) over the app's and the libraries' resources: R.java for the app and each library package, and
# the compiled resources (resources.ap_) that Robolectric loads; then the server stand-in's data for the tests.
set -euo pipefail
base=$1; target=$2; framework=$3
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/aapt-ids/values" "$target/generated-sources/r" \
  "$target/generated-test-resources/com/android/tools"

unpack() { # aar-folder classes-folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$aars/$(basename "$f" .aar)
    if [ ! "$d/.done" -nt "$f" ]; then
      rm -rf "$d"; unzip -qo "$f" -d "$d"
      if [ -d "$d/res" ]; then
        # aapt v1 rejects <id name=".."/> inside values and a format on attributes of the android namespace.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*"([^>]*name="android:)#<attr\1#g' {} +
      fi
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
      touch "$d/.done"
    fi
  done
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/test-aar-files" "$target/test-classes"

resdirs=(-S "$base/src/main/res")
packages=()
ids=$target/aapt-ids/values/ids.xml
echo '<resources>' > "$ids.tmp"
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' "$d/R.txt" >> "$ids.tmp"
  fi
done
sort -u "$ids.tmp" | grep -v '^<resources>' | { echo '<resources>'; cat; echo '</resources>'; } > "$ids"; rm "$ids.tmp"
resdirs+=(-S "$target/aapt-ids")
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$target/r-new"; mkdir -p "$target/r-new"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${resdirs[@]}" \
  -J "$target/r-new" --extra-packages "$extra" -F "$target/resources.ap_"
# Only changed R files are replaced, so an unchanged build does not recompile everything.
(cd "$target/r-new" && find . -name R.java) | while read -r r; do
  mkdir -p "$(dirname "$target/generated-sources/r/$r")"
  cmp -s "$target/r-new/$r" "$target/generated-sources/r/$r" || cp "$target/r-new/$r" "$target/generated-sources/r/$r"
done
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" > "$target/generated-test-resources/com/android/tools/test_config.properties"

# The server stand-in's data for the tests: a copy of stubs/server/data in which each app-update placeholder
# (store/docs-bucket/AppManagement/ELearningApp/<version>/eLearning.apk) becomes a real APK of that version: the
# app's own manifest, compiled against its resources, without code or resources of its own (about 2.5 KB).
rm -rf "$target/stub-data"; cp -r "$base/stubs/server/data" "$target/stub-data"
for apk in "$target"/stub-data/store/docs-bucket/AppManagement/ELearningApp/*/eLearning.apk; do
  [ -e "$apk" ] || continue
  version=$(basename "$(dirname "$apk")")
  aapt package -f -M "$base/src/main/AndroidManifest.xml" -I "$framework" -I "$target/resources.ap_" \
    --version-code "$version" --version-name "$version" --replace-version -F "$apk"
done
