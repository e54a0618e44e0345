#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Lays out what kotlinc, javac and Robolectric
# read: the sources less the files the pom still leaves out, the classes of every AAR, the R
# classes and the resources apk made by Debian's aapt, and Robolectric's test_config.properties.
# Usage: prepare.sh BASEDIR "EXCLUDED FILES"
set -euo pipefail
base=$1
excluded=$2
t=$base/target
cd "$base"

# 1. Sources: src/main/java less the files still outside the build.
rm -rf "$t/src-main"
mkdir -p "$t/src-main"
cp -r src/main/java/. "$t/src-main/"
for f in $excluded; do
    rm -f "$t/src-main/$f"
done

# 2. AARs: classes on the class paths, resources kept for aapt.
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes"
unpack() { # folder with AARs, class folder
    [ -d "$1" ] || return 0
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        local d="$t/aar/$(basename "$a" .aar)"
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
        for j in "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
        done
        true
    done
}
unpack "$t/aars" "$t/classes"
unpack "$t/aars-test" "$t/test-classes"

# 3. Rewrite the AAPT2-era forms that aapt 1 rejects, and declare every id the AARs use.
ids="$t/aar-ids/values/ids.xml"
mkdir -p "$(dirname "$ids")"
find "$t/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
    -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g'
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    find "$t/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r grep -ohE '@\+?id/[A-Za-z0-9_]+' |
        sed -E 's#@\+?id/##' | sort -u | sed -E 's#(.*)#    <item type="id" name="\1"/>#'
    echo '</resources>'
} > "$ids"

# 4. R classes and the resources apk.
res=(-S src/main/res)
pkgs=()
ordered=$( (ls -d "$t"/aar/material-* "$t"/aar/preference-* "$t"/aar/appcompat-* 2>/dev/null;
            ls -d "$t"/aar/*) | awk '!seen[$0]++')
for d in $ordered; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
res+=(-S "$t/aar-ids")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.peldevia.makilite$' | paste -sd: -)
rm -rf "$t/generated-sources/aapt"
mkdir -p "$t/generated-sources/aapt" "$t/android"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --min-sdk-version 21 --target-sdk-version 29 \
    -J "$t/generated-sources/aapt" --extra-packages "$extra" -F "$t/android/resources.apk"

# 5. What Robolectric reads to find them.
mkdir -p "$t/generated-test-resources/com/android/tools"
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.apk
android_custom_package=com.peldevia.makilite
EOF
