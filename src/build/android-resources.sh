#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars onto the class path, runs Debian's aapt over the app's
# and the libraries' resources, compiles the R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
target=target
stamp=$target/android-resources.stamp
inputs=$( (ls -l $target/aars; find src/main/res src/main/assets src/main/AndroidManifest.xml -type f -exec ls -l {} +) | md5sum)
if [ -f $stamp ] && [ "$(cat $stamp)" = "$inputs" ] && [ -f $target/classes/com/raldator/icon/changernew/R.class ]; then
    exit 0
fi
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
gen=$target/generated-r
rm -rf $unpacked $gen
mkdir -p $unpacked $gen $target/classes $target/test-classes/com/android/tools
res_args=()
packages=(com.aestheticicon.changertheme.creaticon.widgetschanger)
for aar in $target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $target/classes -x 'META-INF/*' > /dev/null
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $target/classes -x 'META-INF/*' > /dev/null
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know these aapt2 forms.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|(<attr [^>]*name="android:[^"]*")\s+format="[^"]*"|\1|g' \
            -e 's|(<attr )format="[^"]*"\s+(name="android:[^"]*")|\1\2|g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I $framework -J $gen -F $target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
find $gen -name '*.java' > $target/r-sources.txt
javac -nowarn -source 8 -target 8 -d $target/classes @$target/r-sources.txt 2>&1 | grep -v '^warning' || true
cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.raldator.icon.changernew
EOF
echo "$inputs" > $stamp
