#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars(-test) onto the class path and links the app's
# resources with Debian's aapt: R.java for the app and every AAR package, target/resources.ap_,
# and the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-unpacked

unpack() { # aar, destination of its classes
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar-unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qqo "$jar" -d "$2" -x "META-INF/*" 2>&1 | grep -v "^caution" || true; }
    done
    return 0
}

res_args=() packages=()
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in $T/aars-test/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.teldera.salescentre
PROPS
