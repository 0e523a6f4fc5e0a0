#!/bin/bash
# Run by the pom: unpacks the AARs it copied to target/aar, links the resources with Debian's aapt
# and compiles the R classes that library code reads; writes Robolectric's test_config.properties.
set -e
T=$PWD/target; X=$T/aar-x; G=$T/r
rm -rf $X $G; mkdir -p $X $G $T/classes $T/test-classes/com/android/tools
res=(); pkgs=()
for f in $T/aar/*.aar; do
  d=$X/$(basename $f .aar); unzip -qo $f -d $d
  out=$T/classes; [[ $f == */monitor-* ]] && out=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  if [ -d $d/res ]; then
    sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' $d/res/values*/*.xml 2>/dev/null || true
    res+=(-S $d/res)
  fi
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
for j in $T/aar/*.jar; do unzip -qo $j -d $T/classes; done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pkgs[*]}") -J $G -F $T/app.apk
rm $G/com/example/R.java
javac -nowarn -d $T/classes $(find $G -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example\n' \
  $PWD/src/main/AndroidManifest.xml $T/app.apk > $T/test-classes/com/android/tools/test_config.properties
