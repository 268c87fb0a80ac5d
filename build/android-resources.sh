#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# compiles src/main/res with their res/ through Debian's aapt into target/sy-resources.apk,
# generating R for the app's packages and for every AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-jars" "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-jars/main" "$T/aar-jars/test" "$T/aar-res" "$T/generated-sources/r" "$T/classes"

packages="com.torritor.sy.sdk.core:com.torritor.sy.sdk.demo.lib:com.t4f.tgs.sdkfileserver.profile"
res_args=(-S src/main/res)
for aar in "$T"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
        mv "$dir/classes.jar" "$T/aar-jars/main/$name.jar"
        unzip -q -o "$T/aar-jars/main/$name.jar" -d "$T/classes"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    # androidx.core repeats support-compat's resources with other attr formats: its R comes from those.
    case "$pkg" in androidx.*) ;; *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;; esac
done

rm -rf "$T/classes/META-INF"

for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o -p "$aar" classes.jar > "$T/aar-jars/test/$name.jar"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$packages" \
    -F "$T/sy-resources.apk"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$T")/sy-resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zyq.zjwg
EOF
