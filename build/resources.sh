#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aars and target/test-aars, puts their classes into target/classes (a class path can't
# hold an AAR), and makes R and the resource apk (target/resources.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/test-aar-classes

res=(-S src/main/res -S stubs/libs/res)
packages=()
for aar in target/aars/*/*.aar; do
    dir=$(dirname "$aar")
    unzip -qqo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    for lib in "$dir"/libs/*.jar; do
        [ -f "$lib" ] && unzip -qqo "$lib" -d target/classes -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

for aar in target/test-aars/*/*.aar; do
    dir=$(dirname "$aar")
    unzip -qqo "$aar" classes.jar -d "$dir"
    unzip -qqo "$dir/classes.jar" -d target/test-aar-classes -x 'META-INF/*'
done
(cd target/test-aar-classes && jar cf ../test-aars.jar .)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A src/main/assets \
    -J target/generated-sources/r --extra-packages "$extra" \
    -F target/resources.ap_
