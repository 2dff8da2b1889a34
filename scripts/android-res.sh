#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <target>/aars: their classes join <target>/classes,
# their res/ joins the app's in one aapt (v1) run, which makes R for the app and each library
# package, and the resource package (<target>/trackn.ap_) that Robolectric loads; their assets/
# go into that package from one folder (<target>/assets).
set -euo pipefail
target=$1
framework=$2
aars=$target/aars
unpacked=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
assets=$target/assets
rm -rf "$assets"
mkdir -p "$unpacked" "$classes" "$gen" "$assets"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # AAR values are written for aapt2: aapt v1 wants ids declared as items, and it links
        # against Android 10, which lacks android:lStar (API 31): core keeps a field of that name
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                    -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' {} +
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    done
    [ -d "$dir/assets" ] && cp -R "$dir/assets/." "$assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$assets" -I "$framework" -F "$target/trackn.ap_" -m -J "$gen" \
    --extra-packages "$extra"
