#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources with the
# build directory as $1, after the libraries' AARs were copied to $1/aars:
# - each AAR's classes.jar is unpacked into $1/classes, where javac and Robolectric find it;
# - the app's resources are linked with the libraries' by Debian's aapt2 into $1/resources.ap_,
#   keeping the ids of src/main/java/com/pelmero/iptv/R.java, and the libraries' R classes are
#   written to $1/r (no second com.pelmero.iptv.R);
# - com/android/tools/test_config.properties tells Robolectric where the resources are.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/flat" "$target/r"
mkdir -p "$target/aar" "$target/flat" "$target/r" "$target/classes" "$target/test-classes/com/android/tools"

packages=()
overlays=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    work="$target/aar/$name"
    mkdir -p "$work"
    (cd "$work" && jar xf "$aar")
    if [ -f "$work/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$work/classes.jar")
    fi
    if [ -s "$work/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml")")
    fi
    if [ -d "$work/res" ]; then
        aapt2 compile --dir "$work/res" -o "$target/flat/$name.zip"
        overlays+=(-R "$target/flat/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$target/flat/app.zip"

# "public static int btn_login = 2131361885;" in class id -> "com.pelmero.iptv:id/btn_login = 0x7f0a005d";
# a style's field has "_" where its name has ".".
awk '/static final class/ { type = $5 }
     /public static int/ {
         name = $4; if (type == "style") gsub("_", ".", name)
         value = $6; sub(";", "", value)
         printf "com.pelmero.iptv:%s/%s = 0x%08x\n", type, name, value
     }' src/main/java/com/pelmero/iptv/R.java > "$target/stable-ids.txt"

aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    "${overlays[@]}" -R "$target/flat/app.zip" --stable-ids "$target/stable-ids.txt" \
    --java "$target/r" --custom-package "${packages[0]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]:1}")" -o "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelmero.iptv
PROPERTIES
