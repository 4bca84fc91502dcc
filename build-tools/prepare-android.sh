#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and target/aar-test (their classes.jar
# and libs/*.jar go onto the class path), then runs Debian's aapt over the app's and the
# AARs' resources: it writes the R classes and target/resources.ap_, and the file through
# which Robolectric finds the manifest and the resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # $1 aar, $2 folder, $3 classes dir
  rm -rf "$2"; mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
  for j in "$2/classes.jar" "$2"/libs/*.jar; do
    [ -f "$j" ] || continue
    if command -v unzip >/dev/null; then unzip -qo "$j" -d "$3"; else (cd "$3" && jar xf "$j"); fi
  done
}

res_args=(); packages=()
for aar in "$t"/aar/*.aar; do
  [ -f "$aar" ] || continue
  d="${aar%.aar}"
  unpack "$aar" "$d" "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages+=("$p")
done
for aar in "$t"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "${aar%.aar}" "$t/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
[ -n "${EXTRA_R_PACKAGES:-}" ] && extra="$extra:$EXTRA_R_PACKAGES"
app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cfg="$t/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zalratec.books
CFG
