#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar: unpacks their classes onto
# the class paths, makes R and the compiled resources with Debian's aapt, and tells Robolectric where
# they are.
set -euo pipefail
cd "$(dirname "$0")"
top=$(pwd)
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for aar in $(find $t/aar -name '*.aar' | sort); do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$t/classes
    case "$aar" in $t/aar/androidx/test/*) out=$t/test-classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages in.srain.cube.views.ptr:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $t/resources.ap_
# The committed Manifest.java is the only Manifest class.
rm -f $t/generated-sources/r/com/welrelia/orangedrivesafe/Manifest.java
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$top/$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.welrelia.orangedrivesafe
EOF
