#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin has copied the AARs to
# target/aar/main (compile scope) and target/aar/test (test scope).
#  1. unpacks each AAR into a folder of its own (target/aar/<main|test>/<groupId>.<artifactId>/);
#  2. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test AARs): javac and Surefire always have those folders
#     on their class path, so no class path has to be listed by hand;
#  3. runs aapt (v1, Debian's) over the app's res/ and every AAR's res/, writing
#     R.java for the app package and for each library package (--extra-packages)
#     to target/generated-sources/r, and the compiled resources to target/resources.ap_
#     (given to Robolectric by com/android/tools/test_config.properties).
set -euo pipefail

basedir=$1
target=$2
framework_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "$framework_res not found: apt-get install android-framework-res" >&2; exit 1; }

extract() { # <zip file> <folder>: unzip when the machine has it (fast), else the JDK's jar
    mkdir -p "$2"
    if command -v unzip >/dev/null; then
        unzip -q -o "$1" -d "$2"
    else
        (cd "$2" && jar xf "$1")
    fi
}

unpack() { # <folder holding *.aar> <folder the classes go to>
    local dir=$1 classes=$2 aar name jarfile
    mkdir -p "$classes"
    for aar in "$dir"/*.aar; do
        [ -e "$aar" ] || continue
        name=${aar%.aar}
        rm -rf "$name"
        extract "$aar" "$name"
        for jarfile in "$name/classes.jar" "$name"/libs/*.jar; do
            if [ -f "$jarfile" ]; then extract "$jarfile" "$classes"; fi
        done
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
}

unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res_args=(-S "$basedir/src/main/res")
packages=()
for dir in "$target"/aar/main/*/; do
    dir=${dir%/}
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
asset_args=()
if [ -d "$basedir/src/main/assets" ]; then asset_args=(-A "$basedir/src/main/assets"); fi

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$basedir/src/main/AndroidManifest.xml" \
    "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework_res" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
echo "aapt: $((${#res_args[@]} / 2)) res folders; R classes for the app and ${#packages[@]} library packages"
