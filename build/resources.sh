#!/usr/bin/env bash
# Makes tuba.tools.hexfull.R and the packaged resources with Debian's aapt, copies the machine's busybox in as
# the raw busybox resources, compiles the native stand-in of tuba.tools.shell.Exec, and writes Robolectric's
# test_config.properties. Run by Maven in generate-sources: bash build/resources.sh target
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
mkdir -p "$target/generated-sources/r" "$target/generated-res/raw" "$target/native" "$target/aapt"

# Robolectric runs on the host's CPU, so both raw names get the host's busybox.
for abi in arm x86; do cp /bin/busybox "$target/generated-res/raw/busybox_$abi"; done

# aapt takes attributes in the namespace .../apk/res/tuba.tools only from a manifest of package tuba.tools;
# the app keeps its package name through --rename-manifest-package.
sed 's/package="tuba.tools.hexfull"/package="tuba.tools"/' AndroidManifest.xml > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" -M "$target/aapt/AndroidManifest.xml" \
  -S src/main/res -S "$target/generated-res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package tuba.tools.hexfull --rename-manifest-package tuba.tools.hexfull \
  -F "$target/hexfull.ap_"

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libjackpal-androidterm3.so" stubs/native/exec.c -lutil

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/AndroidManifest.xml
android_resource_apk=$PWD/$target/hexfull.ap_
android_custom_package=tuba.tools.hexfull
PROPS
