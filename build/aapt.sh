#!/bin/bash
# Unpacks the AARs' classes onto the class path, the apklib's sources beside the project's,
# and packs the app's and the libraries' resources with aapt.
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/apklib
for a in $t/aar-test/*.aar; do [ -f "$a" ] || continue; unzip -qo "$a" classes.jar -d $t/aar-test/x && unzip -qo $t/aar-test/x/classes.jar -d $t/test-classes; done
res=(-S src/main/res) pkgs=com.galbeto.sdk
for a in $t/aar/*.apklib; do
  unzip -qo "$a" 'src/*' 'res/*' 'AndroidManifest.xml' -d $t/apklib
  # Its private hasDividerBeforeChildAt clashes with the protected one of later Android versions.
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' $t/apklib/src/com/viewpagerindicator/IcsLinearLayout.java
  res+=(-S $t/apklib/res)
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/apklib/AndroidManifest.xml | head -1)
done
for a in $t/aar/*.aar; do
  d=${a%.aar}; unzip -qo "$a" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
