#!/usr/bin/env bash
# The Android steps Maven has no plug-in for: unpacks the classes of every AAR dependency,
# makes every R class and the resource package with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds the app's resources.
# Usage: android.sh <work dir> <main classes dir>
# The test-only AARs' classes and test_config.properties go to <work dir>/test-classpath, which
# surefire adds to the test class path (kept out of test-classes, where surefire looks for tests).
set -euo pipefail
out=$1 classes=$2 testclasses=$1/test-classpath
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/unpacked" "$out/gen" "$testclasses"
mkdir -p "$out/unpacked" "$out/gen" "$classes" "$testclasses/com/android/tools" "$base/src/main/assets"
res=() packages=()

unpack() { # <aar> <classes dir>
    local dir
    dir=$out/unpacked/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know the <id name="x"/> tag
        find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}

for aar in "$out"/aar/main/*.aar; do unpack "$aar" "$classes"; done
for aar in "$out"/aar/test/*.aar; do
    [ -f "$out/aar/main/$(basename "$aar")" ] || unpack "$aar" "$testclasses"
done

aapt package -f -m --auto-add-overlay -J "$out/gen" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"

cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=ua.garsarex.remembery
PROPS
