#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): puts every AAR's classes on the class path,
# makes R (the app's com.elviro.hospital.szykyy.R and each library's) and the binary resources with aapt,
# and writes Robolectric's test config. Usage: android-res.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # AAR_DIR CLASSES_DIR -> prints "res_dir package" for each AAR with resources
  local dir=$1 out=$2
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    local x="$target/aar-x/$name"
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
      rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
    fi
    [ -f "$x/classes.jar" ] && unzip -qq -o "$x/classes.jar" -d "$out"
    for jar in "$x"/libs/*.jar; do [ -e "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/*'; done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      echo "$x/res $pkg"
    fi
  done
}

unpack "$target/aar-test" "$target/aar-test/classes" >/dev/null
res_args=(); pkgs=""
while read -r res pkg; do
  res_args+=(-S "$res"); pkgs="$pkgs${pkgs:+:}$pkg"
done < <(unpack "$target/aar" "$target/classes")
# A stand-in in stubs/ that takes the place of a served library class (e.g. Volley's JsonObjectRequest):
# drop the served class (and its inner classes) so the compiler writes the stand-in's in its place.
while read -r src; do
  cls=${src#"$base/stubs/"}; cls=${cls%.java}
  rm -f "$target/classes/$cls.class" "$target/classes/$cls"\$*.class
done < <(find "$base/stubs" -name '*.java' 2>/dev/null)

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "com.elviro.annetconsultation${pkgs:+:$pkgs}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.elviro.hospital.szykyy
android_merged_assets=$base/src/main/assets
PROPS
