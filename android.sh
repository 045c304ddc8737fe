#!/bin/sh
# Run by Maven: gets Capacitor, unpacks the AARs, packages all resources and makes R but the app's.
set -e
T=target C=target/lib/package/capacitor/src/main
[ -d $C ] || (mkdir -p $T/lib && cd $T/lib && npm pack -q @capacitor/android@9.1.0 && tar xzf *.tgz)
cp -r $C/java/. $T/gen
S="-S $C/res" P=com.getcapacitor.android
for a in $(sed -n 's/^[^=]*aar=//p' $T/deps.properties); do
  d=$T/lib/$(basename $a .aar)
  unzip -qo $a -d $d; unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] || continue
  find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  S="$S -S $d/res" P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -A $C/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/gen --custom-package ${P%%:*} \
  --extra-packages ${P#*:} -F $T/app.apk
