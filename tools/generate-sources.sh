#!/usr/bin/env bash
# Run by Maven in generate-sources. Puts the classes of each AAR dependency (listed in
# target/aars.txt) into target/classes, makes R and the resources apk with Debian's aapt, and takes
# the Cordova WeChat plugin's Java sources from the npm registry as its install step would.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
res=()
packages=com.wedone.camplayer
mkdir -p $target/aar $target/classes $target/generated-sources/r
for file in $(tr : " " < $target/aars.txt); do
  dir=$target/aar/$(basename "$file" .aar)
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  unzip -qqn "$dir/classes.jar" -d $target/classes
  if [ -s "$dir/R.txt" ]; then
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J $target/generated-sources/r -F $target/resources.apk

wechat=$target/wechat
if [ ! -d $wechat/package ]; then
  mkdir -p $wechat
  (cd $wechat && npm pack --silent cordova-plugin-wechat@2.9.0 >/dev/null && tar xzf cordova-plugin-wechat-*.tgz)
fi
out=$target/generated-sources/wechat
mkdir -p $out/com/norrovel/smarthic/app/wxapi $out/xu/li/cordova/wechat
sed '1s/__PACKAGE_NAME__/com.norrovel.smarthic.app.wxapi/' $wechat/package/src/android/EntryActivity.java \
  > $out/com/norrovel/smarthic/app/wxapi/EntryActivity.java
cp $wechat/package/src/android/Wechat.java $wechat/package/src/android/Util.java $out/xu/li/cordova/wechat/
