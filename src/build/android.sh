#!/usr/bin/env bash
# Run by the build (exec-maven-plugin) from the project's root: unzips each AAR that
# maven-dependency-plugin copied, puts its classes.jar into the class output folder, then runs
# Debian's aapt over the app's and the AARs' resources to write the R classes and the resource apk
# that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
dir=$1
classes=$2
mkdir -p "$classes" "$dir/gen"
res=()
packages=()
for aar in "$dir"/aar/*.aar; do
    out="$dir/unpacked/$(basename "$aar" .aar)"
    rm -rf "$out"
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    if [ -f "$out/classes.jar" ]; then
        unzip -q -o "$out/classes.jar" -d "$classes"
    fi
    if [ -d "$out/res" ]; then
        res+=(-S "$out/res")
    fi
    if [ -s "$out/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$dir/gen" -F "$dir/resources.ap_"
