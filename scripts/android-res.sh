#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes where javac, kotlinc
# and the tests see them, and makes R and resources.ap_ with aapt for the app and each AAR.
# Usage: scripts/android-res.sh TARGET_DIR FRAMEWORK_RES_APK R_DIR
set -euo pipefail
out=$1 framework=$2 rdir=$3
rm -rf "$out/aar/unpacked" && mkdir -p "$out/aar/unpacked"
mkdir -p "$out/classes" "$out/test-classes" "$rdir"
res=(-S src/main/res)
packages=()
for aar in "$out"/aar/main/*.aar "$out"/aar/test/*.aar; do
    dir=$out/aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=$out/classes
    case $aar in */test/*) classes=$out/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    case $aar in */test/*) continue ;; esac
    if [ -d "$dir/res" ]; then
        # aapt 10 does not know the short <id name="x"/> form.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --max-res-version 29 -M src/main/AndroidManifest.xml \
    -I "$framework" "${res[@]}" -A src/main/assets -J "$rdir" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# Robolectric finds the app's resources, manifest and assets through this file.
mkdir -p "$out/test-classes/com/android/tools"
echo "android_resource_apk=$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
