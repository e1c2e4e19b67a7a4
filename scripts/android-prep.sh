#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied every AAR to target/aar.
# Args: <basedir> <build dir>
# 1. unpacks the AARs: classes.jar + libs/*.jar -> target/classes (so Kotlin, javac and Surefire see them),
#    res/ + AndroidManifest.xml -> target/aar-unpacked/<name>/
# 2. runs Debian's aapt (aapt1): R.java for the app package, for every library package and for alias
#    packages (identical, final ids) + the compiled resource apk target/android/resources.ap_
# 3. writes com/android/tools/test_config.properties for Robolectric's binary resources mode
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd)
APP_PKG=com.aliyun.iot.demo
ALIAS_PKGS="com.peichengzhongxing.bms"   # packages that also need the app's R
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR="$OUT/aar"; UNP="$OUT/aar-unpacked"; CLS="$OUT/classes"; GEN="$OUT/generated-sources/r"; APKDIR="$OUT/android"
mkdir -p "$AAR" "$APKDIR"

# --- 1. unpack (again only when the set of AAR files changed) ---
set_id=$(cd "$AAR" && ls *.aar 2>/dev/null | sort | sha1sum | cut -d' ' -f1)
if [ "$(cat "$UNP/.set" 2>/dev/null)" != "$set_id" ]; then
  # a changed set may leave classes of a removed AAR behind: start target/classes afresh (javac/kotlinc recompile)
  rm -rf "$UNP" "$CLS"; mkdir -p "$UNP" "$CLS"
  for aar in "$AAR"/*.aar; do
    [ -e "$aar" ] || continue
    d="$UNP/$(basename "$aar" .aar)"; mkdir -p "$d"
    unzip -qq -o "$aar" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'assets/*' 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$CLS" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*' 2>/dev/null
    done
    # aapt1 does not know aapt2's <id name="x"/> shorthand in values files
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e 's/<id(\s+name="[^"]*")\s*\/>/<item type="id"$1\/>/g; s/<id(\s+name="[^"]*")\s*>\s*<\/id>/<item type="id"$1\/>/g' {} +
    fi
  done
  echo "$set_id" > "$UNP/.set"
fi
# copy-dependencies never deletes: drop the copies so that the next build sees only current AARs
rm -rf "$AAR"

# --- 2. aapt ---
resargs=(); pkgs=()
for d in "$UNP"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resargs+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" $ALIAS_PKGS | grep -v -x -e "$APP_PKG" -e '' | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${resargs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$GEN" -F "$APKDIR/resources.ap_"

# --- 3. Robolectric build-system properties ---
TC="$OUT/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$TC"
cat > "$TC/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APKDIR/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(( ${#resargs[@]} / 2 )) library res dirs, R for $APP_PKG:$extra"
