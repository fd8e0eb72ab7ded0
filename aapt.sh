#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths, compiles the app's and the AARs' resources with Debian's aapt into R
# and target/app.ap_, and tells Robolectric where those are.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD/target
mkdir -p "$base/tmp" "$base/classes" "$base/test-classes/com/android/tools" "$base/generated-sources/r"
res=() packages=com.bumptech.glide
for aar in "$base"/aar/*/*.aar; do
  dir=$base/unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  classes=$base/classes
  [[ $aar == */test/* ]] && classes=$base/test-classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [[ $aar != */test/* ]]; then
    # aapt v1 doesn't know aapt2's <id name=".."/>.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$base/generated-sources/r" \
  --extra-packages "$packages" -F "$base/app.ap_"
cat > "$base/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$base/app.ap_
android_custom_package=org.jm.douyinboywallpaper
PROPS
