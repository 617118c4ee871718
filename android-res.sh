#!/usr/bin/env bash
# Builds the Android side that Maven cannot: puts each AAR's classes on the class path, links the
# app's and the AARs' resources with Debian's aapt into R classes and a resource APK, and tells
# Robolectric where the app's resources and manifest are.
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for file in "$target"/aar/*.aar; do
    aar="$target/aar/$(basename "$file" .aar)"
    unzip -qo "$file" -d "$aar"
    unzip -qo "$aar/classes.jar" -d "$target/classes"
    if [ -d "$aar/res" ]; then res_args+=(-S "$aar/res"); fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for file in "$target"/test-aar/*.aar; do
    unzip -p "$file" classes.jar > "$target/test-aar/classes.jar"
    unzip -qo "$target/test-aar/classes.jar" -d "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solteto.linkmanager
PROPS
