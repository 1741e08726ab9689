#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
#  1. the classes of every AAR (classes.jar + libs/*.jar) are unpacked into target/classes (main AARs)
#     or target/test-classes (test-only AARs), which are on kotlinc's, javac's and Surefire's class paths;
#  2. the AARs' res/ folders are copied (with a filter for framework symbols newer than API 29),
#     then aapt (Debian's aapt 10, -I the Debian framework-res.apk) packages app + library resources into
#     target/android/resources.ap_ and generates R.java for the LIBRARY packages only
#     (non-final ids); the app's own R.java is hand-written, its ids pinned by res/values/public.xml;
#  3. com/android/tools/test_config.properties tells Robolectric where the manifest and the resource APK are
#     (Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk, android_custom_package).
set -euo pipefail
BASE=${1:?basedir}
T="$BASE/target"
W="$T/android"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# AAR classes are unpacked into target/classes and target/test-classes: when the set of AARs changes,
# start those two folders afresh so that no class of a removed or older AAR stays behind.
stamp=$( (cd "$T/aars" && ls main all) | cksum)
if [ "$(cat "$T/aars.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$T/classes" "$T/test-classes"; echo "$stamp" > "$T/aars.stamp"
fi
rm -rf "$W"; mkdir -p "$W/res" "$W/gen" "$T/classes" "$T/test-classes" "$T/generated-sources/android-r"

pkgs=(); resargs=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$T/test-classes"; [ -f "$T/aars/main/$name.aar" ] && dest="$T/classes"
  x="$W/x/$name"; mkdir -p "$x"
  unzip -q -o "$aar" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  rm -f "$dest/module-info.class"
  if [ -d "$x/res" ] && [ -n "$(find "$x/res" -type f)" ]; then
    cp -r "$x/res" "$W/res/$name"
    # aapt 1 knows only <item type="id" name=".."/>, not the short <id name=".."/> that newer AARs ship
    find "$W/res/$name" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    resargs+=(-S "$W/res/$name")
  fi
  if [ -s "$x/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# Debian's framework-res.apk is API 29: library resources that use framework symbols added later
# (android:lStar, android:clipToOutline, @android:color/system_accent1_*, @android:dimen/system_app_widget_*)
# do not compile. Drop them: in values* files the (one-line) element that mentions the symbol (a styleable
# entry <attr name="android:X"/> becomes a local <attr name="android_X"/>, so that R.styleable keeps the
# field R.styleable.Foo_android_X), elsewhere the XML attribute that names or references it.
# Robolectric then simply sees the pre-API-31 fallbacks of those resources.
aapt dump resources "$FRAMEWORK_RES" \
  | sed -nE 's/.*spec resource 0x[0-9a-f]+ android:([a-z-]+\/[^:]+): flags=0x[4-7c-f][0-9a-f]{7}.*/\1/p' | sort -u > "$W/fw-public.txt"
{ grep -rhoE '[@?]android:([a-z]+/)?[A-Za-z_][A-Za-z0-9_.]*' "$W/res" | sed -E 's/^[@?]android://; /\//!s/^/attr\//'
  grep -rhoE '(name="|[[:space:]])android:[A-Za-z_][A-Za-z0-9_]*' "$W/res" | sed -E 's/.*android:/attr\//'
} | sort -u > "$W/fw-used.txt"
comm -23 "$W/fw-used.txt" "$W/fw-public.txt" > "$W/fw-missing.txt"
while IFS=/ read -r type sym; do
  [ -n "$sym" ] || continue
  q=${sym//./\\.}
  if [ "$type" = attr ]; then pat="(android:$q|android:attr/$q)([^A-Za-z0-9_.]|\$)"; else pat="@android:$type/$q([^A-Za-z0-9_.]|\$)"; fi
  grep -rlE "$pat" "$W/res" | while read -r f; do
    case "$f" in
      */values*/*)
        # keep the declare-styleable index (R.styleable.X_android_lStar is read by library code) with a
        # local stand-in attr "android_lStar", delete any other line that mentions the symbol
        [ "$type" = attr ] && sed -i -E "s#<attr name=\"android:$q\"[[:space:]]*/>#<attr name=\"android_$sym\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g" "$f"
        sed -i -E "/$(printf '%s' "$pat" | sed 's#/#\\/#g')/d" "$f" ;;
      *) sed -i -E "s#[[:space:]]+[A-Za-z_:]+=\"[^\"]*(android:$q|@android:$type/$q)[^\"]*\"##g; s#[[:space:]]+android:$q=\"[^\"]*\"##g" "$f" ;;
    esac
    echo "filtered $type/$sym in ${f#$W/res/}" >> "$W/dropped.txt"
  done
done < "$W/fw-missing.txt"

# The manifest packaged into the test resource APK (Robolectric reads the binary one in it): the app's, plus what androidx.compose.ui:ui-test-manifest would merge in
# (createComposeRule() starts androidx.activity.ComponentActivity, which must be declared), less
# android:dataExtractionRules (API 31), which the API 29 framework-res.apk does not know.
mkdir -p "$W/manifest"
sed -e '/android:dataExtractionRules=/d' -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$BASE/src/main/AndroidManifest.xml" > "$W/manifest/AndroidManifest.xml"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$W/manifest/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${resargs[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$W/gen" --extra-packages "$extra" \
  -F "$W/resources.ap_"

app_pkg=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
rm -rf "$W/gen/${app_pkg//.//}/R.java"
rm -rf "$T/generated-sources/android-r"; cp -r "$W/gen" "$T/generated-sources/android-r"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$W/manifest/AndroidManifest.xml
android_resource_apk=$W/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-res: $(ls "$T"/aars/all/*.aar | wc -l) AARs; R.java for ${#pkgs[@]} library packages;" \
     "$(wc -l < "$W/fw-missing.txt") framework symbols newer than API 29 filtered (see target/android/dropped.txt)"
