#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources): unpacks the AndroidX AARs, compiles the resources
# with Debian's aapt into R.java and target/resources.ap_, and writes Robolectric's test config.
# $1: the compile AARs, $2: the test AARs (space-separated paths).
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar, folder its classes go to
    local dir=$target/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
    # support-compat gives FlashlightActivity its classes only: its res repeats androidx core's.
    if [ -d "$dir/res" ] && [[ $dir != */support-compat-* ]]; then
        # aapt 10 reads <id name=…/> in values only as <item type="id" …/>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_dirs+=(-S "$dir/res")
    fi
}

res_dirs=()
for aar in $1; do unpack "$aar" "$target/classes"; done
main_res=("${res_dirs[@]}")
for aar in ${2:-}; do unpack "$aar" "$target/test-classes"; done

if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${main_res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
        -F "$target/resources.ap_" \
        --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:com.elbevio.commons \
        2> "$target/aapt.log"; then
    cat "$target/aapt.log" >&2
    exit 1
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elbevio.yikhgreduj
END
