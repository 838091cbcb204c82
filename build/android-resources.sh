#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and compiles the resource table with
# Debian's aapt: the app's res plus every AAR's res into target/resources.ap_, with the R classes of
# the libraries in target/generated-sources/r. The app's own R (with its fixed ids, pinned by
# res/values/public.xml) and androidx/viewpager/R.java are committed, so aapt's copies are dropped.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
work="$target/aar-unpacked"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$work/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt reads neither aapt2's <id name=".."/> shorthand nor android:lStar.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
            -e 's|android:lStar|lStar|g' {} +
        if grep -rqs 'name="lStar"' "$dir/res"; then
            :
        elif grep -rqs '"lStar"\|lStar' "$dir/res"; then
            printf '<?xml version="1.0" encoding="utf-8"?>\n<resources><attr name="lStar" format="float"/></resources>\n' \
                > "$dir/res/values/lstar_attr.xml"
        fi
        res_args+=(-S "$dir/res")
        [ -n "$pkg" ] && [ "$pkg" != "androidx.viewpager" ] && packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
rm -f "$gen/cloud/bradalin/photos/R.java"
rm -rf "$gen/androidx/viewpager"
