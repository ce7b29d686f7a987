#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar: its classes.jar and libs/*.jar go into
# target/classes (on the compile and test class paths), its res/ joins aapt's resource folders.
# aapt then makes R for the app and each library package, and the resource apk that Robolectric
# loads, named in com/android/tools/test_config.properties on the test class path.
set -e
framework=$1
cd "$(dirname "$0")/.."
top=$(pwd)
aars=target/aar; gen=target/generated-sources/r; classes=target/classes
rm -rf "$aars/x" "$gen"
mkdir -p "$aars/x" "$gen" "$classes" target/test-classes/com/android/tools
res=(); packages=()
for aar in "$aars"/*.aar; do
    dir="$aars/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    package=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    if [ -n "$package" ]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J "$gen" --extra-packages "$extra" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.ralralor.zygj
PROPS
