#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AndroidX AARs that Maven fetched into target/aars,
# puts their classes in target/classes and builds the resource table and the libraries' R classes
# with Debian's aapt. The app keeps its committed R.java.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for f in $t/aars/*; do
  case $f in
    *.jar) unzip -qo "$f" -d $t/classes ;;
    *.aar)
      d=$t/aar/$(basename "$f" .aar)
      unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
      done
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
      if [ -d "$d/res" ]; then
        # aapt 10 knows neither the <id name=…/> shorthand nor API 31's android:lStar.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
          -e '/<attr name="android:lStar"/d' {} +
        res+=(-S "$d/res")
      fi
      ;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
rm $t/generated-sources/r/be/torrarex/driver/R.java
