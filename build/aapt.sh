#!/usr/bin/env bash
# Makes R for com.rennoren.qss and com.rennoren.framework (and for each library with resources)
# and the resource package that Robolectric reads, from the app's res (first, so it wins) and the
# res of every AAR that build/libs unpacked. $1 is the app module's target folder.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
args=(-S "$root/src/main/res")
packages=com.rennoren.framework
for dir in "$root"/build/libs/target/aar/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    "${args[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --custom-package com.rennoren.qss --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.rennoren.qss
END
