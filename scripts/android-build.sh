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
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$main/AndroidManifest.xml" \
    "${res[@]}" "${assets[@]}" -I "$framework" -F "$target/resources.ap_" \
    --extra-packages com.library.android.ui:com.library.android.widget

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$main/assets
android_custom_package=com.zennotec.wj.jcg
PROPS
