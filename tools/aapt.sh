#!/bin/sh
# Unpacks the support libraries' AARs and compiles src/main/res with their resources;
# resource ids stay those of the committed R.java.
set -e
T=target; G=$T/generated-sources/aapt
mkdir -p $T/aapt $G $T/classes $T/test-classes/com/android/tools
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' || test $? -eq 11
done
awk '/public static final class/ {t = $5} /public static final int [A-Za-z0-9_]+ = [0-9]+;/ && t != "styleable" {v = $7; sub(";", "", v); printf "com.tj.telecom:%s/%s = 0x%08x\n", t, $5, v}' src/main/java/com/tj/telecom/R.java > $T/aapt/stable-ids.txt
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
libs=""
for lib in com.android.support.recyclerview-v7 com.android.support.support-compat; do aapt2 compile --dir $T/aar/$lib/res -o $T/aapt/$lib.zip; libs="$libs -R $T/aapt/$lib.zip"; done
aapt2 link -o $T/aapt/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --stable-ids $T/aapt/stable-ids.txt --auto-add-overlay --java $G --extra-packages android.support.v7.recyclerview:android.support.compat \
  $libs $T/aapt/app.zip
rm $G/com/tj/telecom/R.java
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s/aapt/resources.ap_\n' $T > $T/test-classes/com/android/tools/test_config.properties
