#!/usr/bin/env bash
# Unpacks the support library's AARs (their classes go to target/classes, the test ones to
# aar/test-classes) and links the app's resources with Debian's aapt, which writes R for the app
# and for each library package, and the resource APK that Robolectric reads.
# Arguments: project folder, build folder, framework-res.apk.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar
stamp=$aars/.linked

inputs=("$base/pom.xml" "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$aars/runtime" "$aars/test")
if [ -f "$stamp" ] && [ -z "$(find "${inputs[@]}" -newer "$stamp" 2>/dev/null | head -n 1)" ]; then
    exit 0
fi

mkdir -p "$target/classes" "$aars/test-classes" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for scope in runtime test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$aars/test-classes
    for aar in "$aars/$scope"/*.aar; do
        dir=$aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ "$scope" = runtime ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/gosu.ap_"
touch "$stamp"
