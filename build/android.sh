#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) before compiling: puts the AARs' classes in target/classes, makes R and
# the resource package with Debian's aapt, and builds the native "Effects" library with gcc.
set -euo pipefail
java_home=$1
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/native"
res=() packages=()
for file in "$t"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || (mkdir "$aar" && cd "$aar" && "$java_home/bin/jar" xf "$file")
    [ -f "$aar/classes.jar" ] && (cd "$t/classes" && "$java_home/bin/jar" xf "$aar/classes.jar")
    if [ -d "$aar/res" ]; then
        # Debian's aapt rejects <id name="..."/> in values.
        find "$aar/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$aar/res")
    fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/blackwhite.ap_" \
    ${extra:+--extra-packages "$extra"}
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    src/main/c/effects.c -o "$t/native/libEffects.so" -lm
