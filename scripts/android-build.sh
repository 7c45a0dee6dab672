#!/usr/bin/env bash
# Android steps that Maven has no plugin for: puts the AARs' classes on the classpath,
# makes R (for com.library.android.ui and .widget) and the resource APK with aapt, and
# tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
target="$base/target"
main="$base/src/main"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    unzip -qo "$aar" classes.jar -d "$target/aar-tmp" 2>/dev/null || continue
    unzip -qo "$target/aar-tmp/classes.jar" -d "$target/classes"
    rm -f "$target/aar-tmp/classes.jar"
done

res=()
[ -d "$main/res" ] && res=(-S "$main/res")
# A run may lay asset files of its own over the app's, as a build variant's assets do
# (mvn ... -Dassets.overlay=<dir>, e.g. a config.properties with other settings).
assetDir="$main/assets"
if [ -n "${2:-}" ]; then
    overlay=$(cd "$base" && cd "$2" && pwd)
    rm -rf "$target/assets" && mkdir -p "$target/assets"
    [ -d "$main/assets" ] && cp -r "$main/assets/." "$target/assets/"
    cp -r "$overlay/." "$target/assets/"
    assetDir="$target/assets"
fi
assets=()
[ -d "$assetDir" ] && assets=(-A "$assetDir")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$main/AndroidManifest.xml" \
    "${res[@]}" "${assets[@]}" -I "$framework" -F "$target/resources.ap_" \
    --extra-packages com.library.android.ui:com.library.android.widget

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assetDir
android_custom_package=com.zennotec.wj.jcg
PROPS
