#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (its classes onto the class path, its resources beside the
# app's), compiles all resources with aapt into one resource table and generates R in the app's
# package and in each library's. Arguments: the project folder, the build folder.
set -euo pipefail
base=$1
out=$2
pkg=aaaaaaaaa.cyber.asdcca.pingmaster
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
extra=()
for aar in "$out"/aar-files/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 wants ids as items, and does not know android:lStar (API 31).
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
        fi
    fi
    lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # The old support library is there for its classes alone: its resources clash with androidx's.
    case $lib in android.support.*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    extra+=("$lib")
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_" -J "$out/generated-sources/r" \
    --custom-package "$pkg" --extra-packages "$(IFS=:; echo "${extra[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
