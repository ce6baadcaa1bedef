#!/bin/bash
# Build step called by pom.xml (generate-sources): unpacks the libraries' AARs (classes into
# target/aar-classes and target/classes), merges their manifests into the app's, and runs Debian's
# aapt to make the R classes and the resource package that Robolectric loads.
# Arguments: the project folder, the manifest merger's class path.
set -euo pipefail
base=$1
mergercp=$2
t=$base/target
mkdir -p "$t/aars" "$t/aar-classes" "$t/classes" "$t/merged" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

IFS=: read -ra all < "$t/aars.txt" || true
for f in "${all[@]}"; do
  d=$t/aars/$(basename "$f" .aar)
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -x 'META-INF/*' -d "$t/aar-classes" || [ $? -eq 11 ]
    done
    touch "$d/.done"
  fi
done
cp -r "$t/aar-classes/." "$t/classes/"

# Resources and manifests of the app's own (runtime) libraries; material's res before appcompat's.
IFS=: read -ra main < "$t/aars-main.txt" || true
res=(); libs=(); pkgs=()
for f in "${main[@]}"; do
  d=$t/aars/$(basename "$f" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    case "$d" in *material*) res=(-S "$d/res" "${res[@]}");; *) res+=(-S "$d/res");; esac
  fi
  [ -f "$d/AndroidManifest.xml" ] && libs+=("$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

java -cp "$mergercp" com.android.manifmerger.Merger --main "$base/src/main/AndroidManifest.xml" \
  --libs "$(IFS=:; echo "${libs[*]}")" --property PACKAGE=app.alvatia --out "$t/merged/AndroidManifest.xml" >/dev/null

rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
status=0
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/merged/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_" > "$t/aapt.log" 2>&1 || status=$?
grep -v "nothing matches overlay file" "$t/aapt.log" || true
[ $status -eq 0 ] || { echo "aapt failed" >&2; exit 1; }

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$t/merged/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=app.alvatia
PROPS
